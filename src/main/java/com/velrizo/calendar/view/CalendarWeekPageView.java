/*
 * Renders one week of a calendar as seven day columns. Hour labels and grid lines run down the
 * left, timed events appear as chips placed side by side where they overlap, and multi-day or
 * all-day events are packed into rows of a strip above, with a line marking the current moment.
 * setDate stores the leftmost day and calls refresh, which builds chips day by day through
 * addChipsForDate and layoutInstances, then the all-day strip through the nested parser. timeToY
 * and snapTimeForY convert between Y and time for the chip layout, the tap-to-add chip and the
 * drag time label. The controller and date must be set before the first layout pass or refresh,
 * and the dragging suit before a tap or chip click.
 */
package com.velrizo.calendar.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.utils.MathUtils;
import com.velrizo.base.utils.ObjectsCompat;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ScreenUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.utils.XsColorUtils;
import com.velrizo.base.view.OnClickWithCoordinatesListener;
import com.velrizo.base.widget.dragndrop.DraggingSuit;
import com.velrizo.base.widget.dragndrop.DraggingSuitUI;
import com.velrizo.calendar.CalendarViewController;
import com.velrizo.calendar.model.WeekdayHelper;
import com.velrizo.calendar.vm.CalendarWeekDateBarViewModel;
import com.velrizo.calendar.vm.EventChipViewModel;
import com.velrizo.calendar.widget.EventChipAddView;
import com.velrizo.editevent.EditEventActivity;
import com.velrizo.models.CalendarInstance;
import com.velrizo.setting.vm.SimpleTextViewModel;
import com.velrizo.utils.ZXDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.TimeUnit;

public class CalendarWeekPageView extends FrameLayout implements DraggingSuitUI {
    /**
     * These static dimensions are read once, when the class loads. oneHourHeight is the grid's
     * pixels per hour, so timeToY and snapTimeForY treat one minute as oneHourHeight / 60 pixels.
     */
    public static final int timeLabelHeight = ResUtils.getDimensionPixelSize(R.dimen.calendar_time_label_height);
    public static final int chipEventSpacing = ResUtils.getDimensionPixelSize(R.dimen.calendar_chip_event_spacing);
    public static final int timeLineMarginLeft = ResUtils.getDimensionPixelSize(R.dimen.calendar_time_line_margin_left);
    private static final int oneHourHeight = ResUtils.getDimensionPixelSize(R.dimen.calendar_one_hour_height);
    private static final int timeLineMarginRight = ResUtils.getDimensionPixelSize(R.dimen.calendar_time_line_margin_right);
    public final int timeLineRightMargin = getResources().getDimensionPixelSize(R.dimen.calendar_time_line_margin_right);
    private final String logTag;
    private FrameLayout allDayContainer;
    private FrameLayout timeLineContainer;
    /**
     * Width in pixels of one day column, set once in setupViews from the screen width. Every x
     * position and column index below multiplies or divides by it.
     */
    private int columnWidth;
    private FrameLayout chipContainer;
    private RelativeLayout currentTimeLine;
    private CalendarViewController viewController;
    /**
     * Day shown in the leftmost column; refresh draws it and the six days after it.
     */
    private ZXDate date;
    private ScrollView scrollView;
    private RelativeLayout allDayLayout;
    private View shadowView;
    private View todayBgView;
    private Context context;
    private int allDayMarginTop;
    private int allDayMarginBottom;
    private int allDayMarginLeft;
    private int allDayMarginRight;
    private int allDayEventHeight;
    private int allDayEventSpacing;
    /**
     * Reused holder for the current moment, created on the first updateCurrentTimeLine and
     * refreshed with now() after that.
     */
    public ZXDate today;
    public CalendarWeekDateBarViewModel dateBarViewModel = new CalendarWeekDateBarViewModel();
    private DraggingSuit draggingSuit;
    private TextView draggingTimeValue;
    private View timeValueScrollContainer;
    private float draggingScale;
    private CalendarWeekDateBarView dateBarView;
    /**
     * findViews must run first because addListeners and setupViews both use the fields it fills.
     * Controller, date and dragging suit are still unset here and must be supplied by their
     * setters.
     */
    public CalendarWeekPageView(Context context) {
        super(context);
        this.logTag = "CalendarDayBodyPageView";
        LayoutInflater.from(context).inflate(R.layout.page_calendar_day_body, this, true);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.context = context;
        this.findViews();
        this.addListeners();
        this.setupViews(context);
    }

    /**
     * Packs one day's timed instances side by side within availableWidth, using CalendarInstance
     * fields as scratch. On input, sequence and revision hold top and bottom Y; on output,
     * priority holds the left offset and flags the width in pixels. Null or empty lists are left
     * untouched. Instances are placed greedily, in their natural sort order, into the first column
     * whose last bottom is at or above their top; otherwise a new column opens.
     */
    private static void layoutInstances(List<CalendarInstance> instances, int availableWidth) {
        if (instances == null || instances.size() == 0) return;
        Collections.sort(instances);
        // lastUsedYs.get(c) is the bottom Y of the latest instance in column c, below which that
        // column is free.
        List<Integer> lastUsedYs = new ArrayList<>();
        CalendarInstance instance = instances.get(0);
        lastUsedYs.add(instance.revision);
        List<List<CalendarInstance>> instancesAtColumns = new ArrayList<>();
        List<CalendarInstance> instancesAtColumn = new ArrayList<>();
        instancesAtColumn.add(instance);
        instancesAtColumns.add(instancesAtColumn);
        int columns = 1;
        for(int i = 1; i < instances.size(); i++) {
            instance = instances.get(i);
            int col;
            for(col = 0; col < columns; col ++) {
                // Using >= lets an instance that starts exactly where the previous one ends reuse
                // the column.
                if (instance.sequence >= lastUsedYs.get(col)) {
                    lastUsedYs.remove(col);
                    lastUsedYs.add(col, instance.revision);
                    instancesAtColumns.get(col).add(instance);
                    break;
                }
            }
            // col equals columns only when the inner loop ended without a break, meaning no
            // existing column was free.
            if (col == columns) {
                lastUsedYs.add(col, instance.revision);
                instancesAtColumn = new ArrayList<>();
                instancesAtColumn.add(instance);
                instancesAtColumns.add(instancesAtColumn);
                columns++;
            }
        }
        // In this pass, flags holds a column count. Last-column instances get the total; each
        // earlier instance gets its own column number, raised to the count of any next-column
        // instance that strictly overlaps it, where touching ranges do not count. Columns are
        // visited right to left, so the next column is already final, and the count is at least 1,
        // so the divisions below never divide by zero.
        for(CalendarInstance instance0: instancesAtColumns.get(instancesAtColumns.size() - 1)) {
            instance0.flags = instancesAtColumns.size();
        }
        for(int colIndex = instancesAtColumns.size() - 2; colIndex >= 0; colIndex--) {
            for(CalendarInstance instance0: instancesAtColumns.get(colIndex)) {
                instance0.flags = colIndex + 1;
                for(CalendarInstance instance1: instancesAtColumns.get(colIndex + 1)) {
                    if (instance0.sequence < instance1.revision
                            && instance0.revision > instance1.sequence
                            && instance1.flags > instance0.flags) {
                        instance0.flags = instance1.flags;
                    }
                }
            }
        }
        // First-column instances start at offset 0 and take an equal share of the width for their
        // count.
        for(CalendarInstance instance0: instancesAtColumns.get(0)) {
            instance0.priority = 0;
            instance0.flags = availableWidth / instance0.flags;
        }
        for(int colIndex = 1; colIndex < instancesAtColumns.size(); colIndex++) {
            int expectedColMaxSpan = colIndex + 1;
            for(CalendarInstance instance0: instancesAtColumns.get(colIndex)) {
                // The left offset becomes the furthest right edge among strictly overlapping
                // instances in the previous column, so a chip starts after its left neighbour.
                for(CalendarInstance instance1: instancesAtColumns.get(colIndex - 1)) {
                    if (instance0.sequence < instance1.revision
                            && instance0.revision > instance1.sequence
                            && instance1.priority + instance1.flags > instance0.priority) {
                        instance0.priority = instance1.priority + instance1.flags;
                    }
                }
                // A count equal to colIndex + 1 means nothing to the right overlaps it, so it
                // stretches to the right edge. Example with width 120 and Y ranges A 0–100, B
                // 50–150, C 120–200: A and C share column 0, B opens column 1, and all counts are
                // 2. A and C become 0..60, and B starts at 60 and takes 120 − 60 = 60.
                if (instance0.flags == expectedColMaxSpan) {
                    instance0.flags = availableWidth - instance0.priority;
                } else {
                    instance0.flags = availableWidth / instance0.flags;
                }
            }
        }
    }

    /**
     * The casts expect the view types used in page_calendar_day_body; any other type there throws
     * ClassCastException here.
     */
    public void findViews() {
        this.allDayContainer = (FrameLayout) this.findViewById(R.id.calendar_day_body_all_day_container);
        this.timeLineContainer = (FrameLayout) this.findViewById(R.id.time_line_container);
        this.chipContainer = (FrameLayout) this.findViewById(R.id.calendar_day_body_chip_container);
        this.currentTimeLine = (RelativeLayout) this.findViewById(R.id.calendar_day_body_current_time_line);
        this.scrollView = (ScrollView) this.findViewById(R.id.calendar_day_body_scrollview);
        this.allDayLayout = (RelativeLayout) this.findViewById(R.id.calendar_day_body_all_day_rl);
        this.draggingTimeValue = (TextView) this.findViewById(R.id.tv_dragging_time_value);
        this.timeValueScrollContainer = this.findViewById(R.id.fl_time_value_scroll_container);
        this.dateBarView = (CalendarWeekDateBarView) this.findViewById(R.id.v_date_bar_of_calendar_week_view);
        this.shadowView = this.findViewById(R.id.v_shadow);
        this.todayBgView = this.findViewById(R.id.v_today_bg);
    }

    /**
     * Builds the fixed hour grid and the sizes derived from the screen. Relies on findViews having
     * filled the view fields.
     */
    public void setupViews(Context context) {
        this.allDayMarginLeft = this.getResources().getDimensionPixelSize(R.dimen.calendar_all_day_event_margin_left);
        this.allDayMarginRight = this.getResources().getDimensionPixelSize(R.dimen.calendar_all_day_event_margin_right);
        this.allDayMarginTop = this.getResources().getDimensionPixelSize(R.dimen.calendar_all_day_event_margin_top);
        this.allDayMarginBottom = this.getResources().getDimensionPixelSize(R.dimen.calendar_all_day_event_margin_bottom);
        this.allDayEventHeight = this.getResources().getDimensionPixelSize(R.dimen.calendar_all_day_event_height);
        this.allDayEventSpacing = this.getResources().getDimensionPixelSize(R.dimen.calendar_all_day_event_spacing);
        // Seven equal columns share the screen width left after both margins. Integer division
        // drops the remainder: (1080 − 120 − 30) / 7 = 132, with 6 pixels unused.
        this.columnWidth = (ScreenUtils.getScreenWidth() - timeLineMarginLeft - timeLineMarginRight) / 7;
        // Left padding equal to timeLineMarginLeft makes child margins start at the first column's
        // left edge.
        this.chipContainer.setPadding(timeLineMarginLeft, this.chipContainer.getPaddingTop(), this.chipContainer.getPaddingRight(), this.chipContainer.getPaddingBottom());
        // Twenty-five labels and lines, hour 0 through 24 inclusive, so the grid closes at the end
        // of the day. Each line sits half a label height below its label's top, which is the same
        // offset timeToY adds.
        for(int i = 0; i < 25; ++i) {
            AppCompatTextView timeView = new AppCompatTextView(context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.calendar_time_text_view_width), FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = CalendarWeekPageView.oneHourHeight * i;
            layoutParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.calendar_time_label_margin_left);
            timeView.setGravity(Gravity.RIGHT);
            ViewUtils.setTextSizeRes(timeView, R.dimen.font_size_12_sp);
            timeView.setTextColor(context.getResources().getColor(R.color.text_calendar_time_label));
            timeView.setText( i+ "时");
            timeView.setMaxLines(1);
            timeView.setEllipsize(null);
            this.timeLineContainer.addView(timeView, layoutParams);
            View timeLineView = new View(context);
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.calendar_time_line_width));
            layoutParams.leftMargin = timeLineMarginLeft;
            layoutParams.rightMargin = timeLineMarginRight;
            layoutParams.topMargin = CalendarWeekPageView.timeLabelHeight / 2 + CalendarWeekPageView.oneHourHeight * i;
            if (i == 24) layoutParams.bottomMargin = 40;
            timeLineView.setLayoutParams(layoutParams);
            timeLineView.setBackgroundResource(R.color.calendar_time_line);
            this.timeLineContainer.addView(timeLineView);
        }
        // Brought forward after the loop, so it draws over the labels and lines the loop added.
        timeLineContainer.bringChildToFront(draggingTimeValue);
        // Height is 24 hour spans plus one label height: half a label above the 0 line and half
        // below the 24 line.
        timeLineContainer.getLayoutParams().height = timeLabelHeight + oneHourHeight * 24;
        ViewUtils.setVisibilityRestoringAlpha(dateBarView, View.VISIBLE);
        shadowView.setBackgroundDrawable(ViewUtils.createGradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, XsColorUtils.applyAlpha(Color.BLACK, 0.1), 0));
        // One column wide minus chip spacing. It stays hidden until updateCurrentTimeLine finds
        // today within this week.
        todayBgView.getLayoutParams().width = columnWidth - chipEventSpacing;
        todayBgView.setBackgroundColor(XsColorUtils.applyAlpha(ResUtils.getColor(R.color.event_type_blue), 0.04));
        ViewUtils.setVisibilityRestoringAlpha(todayBgView, View.GONE);
    }

    /**
     * X offset of column col inside the chip container's padded area.
     */
    private int columnOffset(int col) {
        return columnWidth * col;
    }

    /**
     * The layout listener removes itself after its first call, so scrollToNow runs once, when the
     * scroll view first has a size; date and controller must be set by then.
     */
    private void addListeners() {
        this.scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                CalendarWeekPageView.this.scrollToNow();
                CalendarWeekPageView.this.scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // A tap on the chip container opens an add-event placeholder at the tap point.
        this.chipContainer.setOnTouchListener(new OnClickWithCoordinatesListener() {
            @Override
            protected void onClickAt(View v, float x, float y) {
                showAddEventChip(x, y);
            }
        });
    }

    /**
     * Creates a one-hour placeholder chip at the tapped point and hands it to the dragging suit.
     * Its add button later opens the editor for wherever the suit has since been moved or resized.
     * Needs viewController and draggingSuit set, and context must be an Activity for the cast
     * below.
     */
    private void showAddEventChip(float x, float y) {
        viewController.addSuit(draggingSuit);
        final EventChipAddView chipAddView = new EventChipAddView(context);
        chipAddView.createView(context, chipContainer);
        SimpleTextViewModel viewModel = new SimpleTextViewModel("添加", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The day comes from the suit's final column, counted from the start of the
                // controller's current week under the first-weekday setting. Start and end come
                // from the suit's top and bottom, snapped to 5 minutes.
                ZXDate date = viewController.getCurrentDate().firstDayOfWeek(WeekdayHelper.getInstance().getFirstWeekday().getCode()).addDays(
                        getColumnIndex(draggingSuit.getSuitLeft(), draggingSuit.getSuitRight())
                );
                EditEventActivity.startEvent((Activity) context, snapTimeForY(date, draggingSuit.getSuitTop()), snapTimeForY(date, draggingSuit.getSuitBottom()));
                draggingSuit.cancelEditing();
            }
        });
        chipAddView.bindViewModel(viewModel);
        TextView textView = (TextView) chipAddView.getAndroidView().findViewById(R.id.tv);
        ViewUtils.setTextSizePx(textView, UnitUtils.dipToPx(12.0));

        // Tells the suit which view class it drags, then lets it refresh its UI before the item is
        // added.
        draggingSuit.getViewModel().setDraggableViewClass(chipAddView.getClass());
        draggingSuit.onUiRefresh();

        View itemView = chipAddView.getAndroidView();
        // The placeholder is one column wide and one hour tall. Its left margin floors the tap x,
        // less the left margin, to a column edge: with margin 100 and column 130, x 400 gives 300
        // / 130 = 2 and a margin of 260.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(columnWidth, oneHourHeight);

        ZXDate date = this.date.addDays((int) x / columnWidth);
        long time = snapTimeForY(date, (int) y);
        // The tapped time is snapped, then truncated to a whole hour by converting seconds to
        // hours and back. A tap at 9:47 snaps to 9:45, and the chip is placed on the 9:00 line.
        layoutParams.topMargin = timeToY(date, TimeUnit.HOURS.toSeconds(TimeUnit.SECONDS.toHours(time)));
        // 表格以第1天的左边沿为起点，因此应将表格左边宽度减掉
        layoutParams.leftMargin = (int) (x - timeLineMarginLeft) / columnWidth * columnWidth;
        draggingSuit.setSuitAlpha(0.9f);
        draggingSuit.addDraggableItem(itemView, layoutParams);
    }

    /**
     * Must be called before setDate, because refresh reads instances through the controller.
     */
    public void setCalendarViewController(CalendarViewController calendarViewController) {
        this.viewController = calendarViewController;
    }

    public ZXDate getDate() {
        return date;
    }

    /**
     * Rebuilds the whole page and also rebinds the date bar and the current-time line, through
     * refresh(true).
     */
    public void setDate(ZXDate date) {
        this.date = date;
        this.refresh(true);
    }

    /**
     * Converts an absolute time in seconds to grid Y relative to the start of date's day. Whole
     * minutes are multiplied by pixels per minute, then half a label height is added to align with
     * the hour lines. With oneHourHeight 120 and timeLabelHeight 40, 9:30 gives 570 × 2 + 20 =
     * 1160. Times before the day start give negative values.
     */
    private int timeToY(ZXDate date, long timeInSeconds) {
        long secondsIntoDay = timeInSeconds - date.startOfDaySeconds();
        return (int) ((double) TimeUnit.SECONDS.toMinutes(secondsIntoDay) *
                ((double) CalendarWeekPageView.oneHourHeight) / 60d
                + timeLabelHeight / 2d);
    }

    /**
     * Snaps against the controller's current date, not this page's date.
     */
    public long getTimeForY(int y) {
        return snapTimeForY(viewController.getCurrentDate(), y);
    }

    /**
     * Inverse of timeToY, rounded to the nearest 5 minutes. y minus half a label is truncated to
     * whole pixels, divided by pixels per minute and truncated to minutes. Then 150 seconds are
     * added and the total is floored to a multiple of 300 seconds. With the numbers above, y 1167
     * gives 573 minutes, which rounds to 575, that is 9:35.
     */
    public long snapTimeForY(ZXDate date, int y) {
        long time = date.startOfDaySeconds()
                + TimeUnit.MINUTES.toSeconds((long) ((int) (y - timeLabelHeight / 2d) / (oneHourHeight / 60d)))
                + TimeUnit.MINUTES.toSeconds(5) / 2;
        time -= time % TimeUnit.MINUTES.toSeconds(5);
        return time;
    }

    /**
     * Rebuilds the seven chip columns and the all-day strip. With shouldScrollToNowPosition it
     * also rebinds the date bar and moves the current-time line.
     */
    public void refresh(boolean shouldScrollToNowPosition) {
        // 如果正在拖动某个日程chip，那就什么也不做
        if (draggingSuit != null && draggingSuit.getOriginalParentProvider() != null &&
                draggingSuit.getOriginalParentProvider().provide() == chipContainer) return;

        // The guard above compares the drag's original parent with this page's chip container, so
        // only a drag that began on this page blocks the rebuild.
        this.chipContainer.removeAllViews();
        // i runs from 0 to 6 inclusive, one pass per column, each offset by a whole column width.
        for(int i = 0; i <= 6; i++) {
            this.addChipsForDate(date.addDays(i), columnOffset(i));
        }
        this.layoutAllDayEvents();
        if (shouldScrollToNowPosition) {
            dateBarViewModel.setDate(date);
            dateBarView.bindViewModel(dateBarViewModel);
            updateCurrentTimeLine();
        }
        // scrollToNow goes to the current time only when isCurrentWeekShown is true, so on this
        // path it always takes its 8 o'clock branch.
        if (shouldScrollToNowPosition && !isCurrentWeekShown()) {
            scrollToNow();
        }
    }

    /**
     * Moves the dragged chip to the column under the drag while keeping its offset within its
     * original column. A chip whose bounds start at 2 × columnWidth + 10 keeps 10, so in column 4
     * its margin becomes 4 × columnWidth + 10. Returns early when the suit has no dragged view.
     */
    public void updateDraggingView(EventChipViewModel viewModel, int lastLeft, int lastRight) {
        View view = draggingSuit.getDraggedItemView();
        if (view == null) return;

        int colIndex = getColumnIndex(lastLeft, lastRight);
        MarginLayoutParams layoutParams = (MarginLayoutParams) view.getLayoutParams();

        // 保持 chip 在所在列中的左侧偏移
        int leftSpacingToTableLine = viewModel.getBounds().left % columnWidth;
        layoutParams.leftMargin = colIndex * columnWidth + leftSpacingToTableLine;

        view.requestLayout();
    }

    /**
     * Sizes the all-day strip from the parser's row count, then places one view per row model. The
     * controller supplies seven day lists starting at this page's date.
     */
    private void layoutAllDayEvents() {
        CalendarInstanceWeekAlldayVMParser.ParseResult parseResult = CalendarInstanceWeekAlldayVMParser.parse(viewController.getInstancesAt(date.getJulianDay()), date.getJulianDay());
        List<CalendarInstanceWeekAlldayViewModel> viewModels = parseResult.models;
        int rowCount = parseResult.rowCount;
        // Zero rows collapse the strip, and up to three rows fit exactly: with top 8, height 20,
        // spacing 4 and bottom 8, two rows take 8 + 40 + 4 + 8 = 60. Four or more rows cap the
        // strip at three and a half rows, cutting the fourth in half with no bottom margin.
        if(rowCount == 0) {
            allDayLayout.getLayoutParams().height = 0;
        }
        else if (rowCount < 4) {
            allDayLayout.getLayoutParams().height = allDayMarginTop + allDayEventHeight * rowCount + (rowCount - 1) * allDayEventSpacing + allDayMarginBottom;
        } else {
            allDayLayout.getLayoutParams().height = allDayMarginTop + (int)(allDayEventHeight * 3.5) + allDayEventSpacing * 3;
        }
        allDayLayout.requestLayout();

        this.allDayContainer.removeAllViews();
        for(CalendarInstanceWeekAlldayViewModel calendarInstanceWeekAlldayViewModel: viewModels) {
            CalendarEventAllDayView view = new CalendarEventAllDayView(context);
            view.setCalendarViewController(viewController);
            // Width covers span columns minus spacing on both sides, and left starts at the
            // model's column plus one spacing. Rows stack at event height plus spacing.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(columnWidth * calendarInstanceWeekAlldayViewModel.span - chipEventSpacing*2, allDayEventHeight);
            layoutParams.leftMargin = timeLineMarginLeft + columnWidth * calendarInstanceWeekAlldayViewModel.startDay + chipEventSpacing;
            layoutParams.topMargin = allDayMarginTop + calendarInstanceWeekAlldayViewModel.row * allDayEventHeight + calendarInstanceWeekAlldayViewModel.row * allDayEventSpacing;
            view.setInstance(calendarInstanceWeekAlldayViewModel.instance);
            allDayContainer.addView(view, layoutParams);
        }
    }

    /**
     * Shows the now line and today background only when daysSince from date to today is 0 to 6.
     * Otherwise both are hidden and their layout is left as it was.
     */
    private void updateCurrentTimeLine() {
        if (today == null) {
            today = new ZXDate();
        } else {
            today.now();
        }
        int visibility = View.VISIBLE;
        int daysSince = date.daysSince(today);
        if (daysSince < 0 || daysSince > 6) visibility = View.GONE;
        if (visibility == View.VISIBLE) {
            MarginLayoutParams layoutParams = (MarginLayoutParams) currentTimeLine.getLayoutParams();
            layoutParams.width = columnWidth - chipEventSpacing;
            layoutParams.height = ResUtils.getDimensionPixelSize(R.dimen.calendar_day_body_current_moment_line_height);
            // Y uses today's own day start, so it is purely the time of day; x moves over by
            // daysSince columns.
            layoutParams.topMargin = timeToY(today, today.getTimeInSeconds());
            int lineMarginLeft = timeLineMarginLeft;
            layoutParams.leftMargin = lineMarginLeft +  (daysSince * columnWidth);
            currentTimeLine.requestLayout();
            // 背景始终与线对齐
            ((MarginLayoutParams)todayBgView.getLayoutParams()).leftMargin = layoutParams.leftMargin + chipEventSpacing;
            todayBgView.requestLayout();
        }
        ViewUtils.setVisibilityRestoringAlpha(currentTimeLine, visibility);
        ViewUtils.setVisibilityRestoringAlpha(todayBgView, visibility);
    }

    /**
     * True when the controller's current date lies in the same week as this page's date, with
     * weeks starting on the controller's first weekday.
     */
    public boolean isCurrentWeekShown() {
        return date.isSameWeek(viewController.getCurrentDate(), viewController.getFirstWeekday());
    }

    /**
     * Builds the timed chips for one day. It collects instances that start or end on the day,
     * clips them to the day and converts them to Y ranges. It then packs them with layoutInstances
     * into columnWidth and adds one chip per instance at containerOffset. Layout values are
     * written into the CalendarInstance objects themselves.
     */
    public void addChipsForDate(ZXDate chipDate, int containerOffset) {
        ViewGroup container = this.chipContainer;
        List<CalendarInstance> instances = this.viewController.getInstancesOn(chipDate);
        List<CalendarInstance> temporaryInstances = new ArrayList<>();
        int chipDay = chipDate.getJulianDay();
        for(CalendarInstance instance: instances) {
            // && binds tighter than ||, so this skips all-day instances and those that neither
            // start nor end on this day. Days strictly inside a longer timed event are drawn by
            // the all-day parser instead.
            if (instance.allDay || instance.startDay != chipDay && instance.endDay != chipDay) continue;

            // An instance that starts earlier is clipped to this day's start, and one that ends
            // later is clipped to the next day's start, so no chip runs past the grid.
            long start = chipDate.startOfDaySeconds();
            long end = chipDate.startOfNextDaySeconds();
            if (instance.startDay == chipDay) start = instance.beginTime;
            if (instance.endDay == chipDay) end = instance.endTime;
            instance.sequence = this.timeToY(chipDate, start);
            instance.revision = this.timeToY(chipDate, end);
            // layoutInstances computes later columns' offsets starting from priority 0, so values
            // left by an earlier pass must be cleared.
            instance.priority = 0;
            instance.flags = 0;
            temporaryInstances.add(instance);
        }

        final int dayOfYear = chipDate.getJulianDay() - this.date.getJulianDay();
        layoutInstances(temporaryInstances, columnWidth);

        for(final CalendarInstance instance: temporaryInstances) {
            // Skipped here so it is not drawn twice alongside the block after the loop.
            if (viewController.getInvisibleInstanceDesc().matchesInstance(instance)) {
                continue;
            }
            EventChipView eventChipView = new EventChipView(context).createChipView(this.context, container);
            Rect instanceBounds = new Rect();
            // Bounds are in container coordinates. With offset 60, spacing 4 and column 2 of width
            // 130, left is 60 + 4 + 260 = 324; with width 60, right is 380. That leaves a spacing
            // gap left of each chip.
            instanceBounds.left = instance.priority + CalendarWeekPageView.chipEventSpacing + containerOffset;
            instanceBounds.top = instance.sequence;
            instanceBounds.right = instanceBounds.left + instance.flags - CalendarWeekPageView.chipEventSpacing;
            instanceBounds.bottom = instanceBounds.top + instance.revision - instance.sequence;
            EventChipViewModel chipViewModel = new EventChipViewModel(viewController, instanceBounds, chipDate, instance, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail only when no drag edit is in progress; draggingSuit must be
                    // set by the time a chip is clicked.
                    if (!draggingSuit.isEditing()) {
                        viewController.openInstanceDetail(instance);
                    }
                }
            });
            eventChipView.bindViewModel(chipViewModel);
            container.addView(eventChipView.getAndroidView());
            // Chips become draggable only if a suit was set before this refresh ran.
            if (draggingSuit != null) eventChipView.getAndroidView().setOnTouchListener(draggingSuit.getItemTouchListener());
        }
        // 不可见的日程只显示一个半透明的占位chip
        if (viewController.getInvisibleInstanceDesc().matchesDate(chipDate)) {
            EventChipView eventChipView = new EventChipView(context).createChipView(this.context, container);
            eventChipView.bindViewModel(viewController.getInvisibleInstanceDesc().getChipModel());
            container.addView(eventChipView.getAndroidView());
            eventChipView.getAndroidView().setAlpha(0.5f);
        }
    }

    /**
     * For the controller's current week, scrolls so the current moment sits one hour below the top
     * of the viewport.
     */
    public void scrollToNow() {
        ZXDate now = new ZXDate();
        if (isCurrentWeekShown()) {
            scrollView.scrollTo(0, timeToY(now, now.getTimeInSeconds()) - oneHourHeight);
        } else {
            // 默认应该显示上午 8 时
            scrollView.scrollTo(0, 8 * oneHourHeight);
        }
    }


    /***************** implementations for DraggingSuitUI ******************/
    @Override
    public ScrollView getMainAreaScrollView() {
        return scrollView;
    }

    @Override
    public ViewGroup getConcreteItemDirectContainer() {
        // Chips and the add placeholder live directly in this container, which refresh compares
        // with the drag's original parent.
        return chipContainer;
    }

    @Override
    public void onDragChanged(int draggingState, int left, int top, int right, int bottom) {
        // 拖动时竖向容器显示当前时间
        updateDraggingTimeLabel(draggingState, top, bottom);
        // Both helpers treat a draggingState of -1 as no drag: the label hides and the date-bar
        // highlight clears.
        updateDragTarget(draggingState, left, right);
    }

    /**
     * Highlights the column under the drag in the date bar, with a null position when
     * draggingState is -1. ObjectsCompat.isEqual lets null equal null, so the view model is only
     * touched when the column actually changes.
     */
    private void updateDragTarget(int draggingState, int left, int right) {
        Integer position = draggingState == -1 ? null : getColumnIndex(left, right);
        if (!ObjectsCompat.isEqual(position, dateBarViewModel.getPosition())) {
            dateBarViewModel.setPosition(position);
            dateBarViewModel.release();
        }
    }

    /**
     * Returns the column under the horizontal midpoint of left and right. For example, 300 and 430
     * give 365; less a margin of 100 that is 265, and 265 / 130 is column 2. The clamp keeps
     * points outside the grid within 0 to 6. The unsigned shift gives the right midpoint even when
     * the sum of two non-negative ints overflows.
     */
    public int getColumnIndex(int left, int right) {
        int x = (left + right)>>> 1;
        return MathUtils.clamp((x - timeLineMarginLeft) / columnWidth, 0, 6);
    }

    /**
     * Shows the time label while dragging and keeps it level with the dragged edge. State 1
     * follows the bottom edge; every other state follows the top.
     */
    public void updateDraggingTimeLabel(int draggingState, int top, int bottom) {
        ViewUtils.setVisibilityRestoringAlpha(draggingTimeValue, draggingState != -1 ? View.VISIBLE : View.GONE);
        if (draggingTimeValue.getVisibility() == View.VISIBLE) {
            int timeLabelBaseY = top;
            if (draggingState == 1) {
                timeLabelBaseY = bottom;
            }

            // This local shadows the static timeLabelHeight and holds the drag label's own height.
            int timeLabelHeight = draggingTimeValue.getLayoutParams().height;
            int translateY = timeValueScrollContainer.getScrollY();

            // 显示当前时间，始终位于拖动区所在位置垂直居中
            int newTranslateY = getMainAreaScrollView().getScrollY() - timeLabelBaseY + timeLabelHeight / 2;

            // The text is the edge's snapped time, formatted from milliseconds.
            String text = StringUtils.formatTime(TimeUnit.SECONDS.toMillis(getTimeForY(timeLabelBaseY)));
            // dragging 至表格底部上时显示为 24:00 而不是默认的 00:00
            if (draggingState == 1 && text.equals("00:00")) text = "24:00";
            ViewUtils.setTextIfChanged(draggingTimeValue, text);
            // Scrolling by S − base + h/2 shifts the content by base − S − h/2, placing the
            // label's middle at the edge's position in the viewport. The scroll is set only when
            // it differs.
            if (translateY != newTranslateY) {
                timeValueScrollContainer.setScrollY(newTranslateY);
            }
        }
    }

    /**
     * Must be set before a tap adds a chip or a chip is clicked. Chips get the suit's touch
     * listener only when refresh runs after this.
     */
    public void setDraggingSuit(DraggingSuit suit) {
        this.draggingSuit = suit;
    }

    /**
     * One bar in the all-day strip: its instance, first column, column count and assigned row.
     */
    private static class CalendarInstanceWeekAlldayViewModel {
        CalendarInstance instance;

        /**
         * 最左边起的一列
         */
        int startDay;

        /**
         * 当前日程从 startDay 到用户看来最后一天共占了多少列
         */
        int span = 1;

        /**
         * Row index in the strip, counted from 0 at the top. The parser creates each model with -1
         * and then assigns the real row.
         */
        int row;

        public CalendarInstanceWeekAlldayViewModel(CalendarInstance instance, int startDay, int row, int span) {
            this.instance = instance;
            this.startDay = startDay;
            this.row = row;
            this.span = span;
        }

        /**
         * Exclusive end column: startDay 2 with span 3 gives 5, the first column after the bar. A
         * bar starting in column 5 may therefore reuse its row.
         */
        int getEndDay() {
            return startDay + span;
        }
    }

    /**
     * Turns the week's instances into bars and assigns each bar the lowest row that is free across
     * its columns.
     */
    private static class CalendarInstanceWeekAlldayVMParser {
        private static class ParseResult {
            private List<CalendarInstanceWeekAlldayViewModel> models;
            public int rowCount;
        }

        /**
         * instances holds one list per column, read for indices 0 to 6, and frameDay is the Julian
         * day of column 0.
         */
        public static ParseResult parse(List<List<CalendarInstance>> instances, int frameDay) {
            ParseResult parseResult = new ParseResult();

            List<CalendarInstanceWeekAlldayViewModel> viewModels = new ArrayList<>();
            for(int i = 0; i < 7; i++) {
                for(CalendarInstance instance: instances.get(i)) {
                    int tmpStartDay;
                    int tmpEndDay;
                    if (instance.allDay) {
                        tmpStartDay = instance.startDay;
                        tmpEndDay = instance.endDay;
                    } else {
                        // 非整日日程只在整日区域显示其中间的整天
                        if (instance.endDay - instance.startDay < 2) {
                            continue;
                        }
                        // A timed event from day 10 to day 13 shows days 11 and 12 here, the days
                        // addChipsForDate leaves out. One that ends the next day has no whole day
                        // and is skipped above.
                        tmpStartDay = instance.startDay + 1;
                        tmpEndDay = instance.endDay - 1;
                    }
                    // Clips the bar to the frame's seven days. End days are inclusive, so span is
                    // end − start + 1, and an event entirely outside the frame gets a span below 1
                    // and is dropped.
                    tmpStartDay = Math.max(tmpStartDay, frameDay);
                    tmpEndDay = Math.min(tmpEndDay, frameDay + 7 - 1);
                    int tmpSpan = tmpEndDay - tmpStartDay + 1;
                    if (tmpSpan < 1) continue;
                    viewModels.add(new CalendarInstanceWeekAlldayViewModel(instance, tmpStartDay - frameDay, -1, tmpSpan));
                }
            }

            // The copy is taken before either sort, and both lists hold the same model objects, so
            // rows assigned through viewModels also appear in end order.
            List<CalendarInstanceWeekAlldayViewModel> viewModelsSortedByEndDay = new ArrayList<>(viewModels);
            // Raw Comparator: the Object overload casts and forwards to the typed overload. This
            // one orders by start column and the next by exclusive end column.
            Collections.sort(viewModels, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compare((CalendarInstanceWeekAlldayViewModel) o1, (CalendarInstanceWeekAlldayViewModel) o2);
                }

                public int compare(CalendarInstanceWeekAlldayViewModel ldap1, CalendarInstanceWeekAlldayViewModel ldap2) {
                    return ldap1.startDay - ldap2.startDay;
                }
            });
            Collections.sort(viewModelsSortedByEndDay, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compare((CalendarInstanceWeekAlldayViewModel) o1, (CalendarInstanceWeekAlldayViewModel) o2);
                }

                public int compare(CalendarInstanceWeekAlldayViewModel ldap1, CalendarInstanceWeekAlldayViewModel ldap2) {
                    return ldap1.getEndDay() - ldap2.getEndDay();
                }
            });

            // Interval partitioning. Taking bars in start order, each one first frees into a
            // min-heap the rows of every bar ending at or before its start column. It then takes
            // the lowest freed row, or opens a new one.
            PriorityQueue<Integer> availableRows = new PriorityQueue<>();
            int totalRowUsed = 0;
            int processedLdapCount = 0;
            for(CalendarInstanceWeekAlldayViewModel viewModel: viewModels) {
                // Any bar freed here starts strictly before the current one, so it already has its
                // row. The loop cannot pass the end of the list, because the current bar's own end
                // exceeds its start.
                while (viewModel.startDay >= viewModelsSortedByEndDay.get(processedLdapCount).getEndDay()) {
                    // 前一个日程右端在本日程左端的左边或相切，扫左边的直到无法扫有停下
                    availableRows.offer(viewModelsSortedByEndDay.get(processedLdapCount).row);
                    processedLdapCount ++;
                }

                // Example: A in columns 0–2, B in column 1, C in column 3. A takes row 0 and B row
                // 1; C frees both and polls row 0, so two rows are used.
                int row = 0;
                if (!availableRows.isEmpty()) {
                    // 有可用位置，占据一个可用位置即可
                    row = availableRows.poll();
                } else {
                    // 没有可用位置，则从最后一行增加一行，用它。
                    row = totalRowUsed;
                    totalRowUsed ++;
                }
                viewModel.row = row;
            }
            parseResult.models = viewModels;
            // The row count is the number of rows ever opened, which is 0 for a week with no bars
            // and collapses the strip.
            parseResult.rowCount = totalRowUsed;
            return parseResult;
        }
    }
}
