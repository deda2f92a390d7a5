/*
 * Renders one calendar day as a scrollable page: a strip of all-day events on top and, below it,
 * an hourly grid with timed event chips placed by start and end time. The constructor inflates the
 * layout, finds the views and draws the 25 hour labels and lines; setCalendarViewController and
 * setDraggingSuit must then be called before setDate, because setDate calls reload, which reads
 * events from the controller. reload sorts events into all-day and timed, packs the timed ones
 * into side-by-side columns with layoutInstanceColumns, and maps times to pixels with timeToY and
 * yToTime. A tap on empty grid space adds a one-hour draggable chip, and onDragChanged keeps a
 * floating time label next to the edge being dragged.
 */
package com.velrizo.calendar.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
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
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ScreenUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.view.OnClickWithCoordinatesListener;
import com.velrizo.base.widget.dragndrop.DraggingSuit;
import com.velrizo.base.widget.dragndrop.DraggingSuitUI;
import com.velrizo.calendar.CalendarViewController;
import com.velrizo.calendar.vm.EventChipViewModel;
import com.velrizo.calendar.widget.EventChipAddView;
import com.velrizo.editevent.EditEventActivity;
import com.velrizo.models.CalendarInstance;
import com.velrizo.setting.vm.SimpleTextViewModel;
import com.velrizo.utils.ZXDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CalendarDayBodyPageView extends FrameLayout implements DraggingSuitUI{
    /**
     * Left inset of the grid lines and chips, shared with other classes; chip x positions start
     * from it.
     */
    public static final int timeLineMarginLeft = ResUtils.getDimensionPixelSize(R.dimen.calendar_time_line_margin_left);
    public final int timeLineMarginRightPx = getResources().getDimensionPixelSize(R.dimen.calendar_time_line_margin_right);
    private static final int timeLineMarginRight = ResUtils.getDimensionPixelSize(R.dimen.calendar_time_line_margin_right);
    /**
     * Pixel height of one hour; every time-to-y conversion in this class scales by it.
     */
    private static final int oneHourHeight=ResUtils.getDimensionPixelSize(R.dimen.calendar_one_hour_height);

    /**
     * Grid lines sit half this height below each label's top, so hour zero maps to y =
     * timeLabelHeight / 2 rather than 0.
     */
    public static final int timeLabelHeight= ResUtils.getDimensionPixelSize(R.dimen.calendar_time_label_height);
    private final String tag = "CalendarDayBodyPageView";
    /**
     * Horizontal gap added on the left of each chip and taken from its width, so that side-by-side
     * chips do not touch.
     */
    public static final int chipEventSpacing = ResUtils.getDimensionPixelSize(R.dimen.calendar_chip_event_spacing);
    /**
     * The day this page shows; timeToY, reload and scrollToCurrentTime all read it, so it must be
     * set before they run.
     */
    private ZXDate date;
    private FrameLayout allDayContainer;

    private FrameLayout timeLineContainer;
    private View placeholderView;
    private Context context;
    private FrameLayout chipContainer;
    private RelativeLayout allDayLayout;



    private int allDayMarginLeft;
    private int allDayMarginRight;
    private int allDayMarginTop;
    private int allDayMarginBottom;
    private int allDayEventHeight;
    private int allDayEventSpacing;
    /**
     * Grid width between the left and right time-line margins, taken from the screen width; it is
     * the total width that overlapping chips share.
     */
    private int contentWidth;
    private ScrollView scrollView;
    private RelativeLayout currentTimeLine;
    private CalendarViewController calendarViewController;
    private DraggingSuit draggingSuit;
    private TextView draggingTimeValue;

    private float dragAlpha;
    private View timeValueScrollContainer;

    public CalendarDayBodyPageView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.page_calendar_day_body,this,true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        this.context=context;

        bindViews();
        bindListeners();
        setupTimeLabels(context);

    }

    /**
     * Places overlapping timed events side by side, using the instance fields as scratch space:
     * sequence is the top y, revision the bottom y, priority becomes the left offset and flags
     * first the column count, then the pixel width. Worked example with width 900: A 0-100, B
     * 50-150, C 120-200. A opens column 0; B starts before A ends, so it opens column 1; C starts
     * at or after A's end, so it joins column 0. All three then get span 2, so A and C get 450; B
     * sits after A at offset 450 and, being rightmost, takes 900 - 450 = 450. Callers must zero
     * priority first, as reload does.
     */
    private static void layoutInstanceColumns(List<CalendarInstance> instances, int width) {
        if ((instances != null) && (instances.size() != 0)) {
            Collections.sort(instances);
            // Holds, for each column, the bottom y of the last event placed in it, so a later
            // event can reuse the first column that is already free.
            ArrayList<Integer> activeEndTimes = new ArrayList();
            ArrayList<ArrayList<CalendarInstance>> columns = new ArrayList();
            CalendarInstance firstInstance = instances.get(0);
            activeEndTimes.add(firstInstance.revision);
            ArrayList<CalendarInstance> col = new ArrayList();
            col.add(firstInstance);
            columns.add(col);
            int columnCount = 1;
            for (int i = 1; i < instances.size(); i++) {
                int j;
                CalendarInstance instance = instances.get(i);
                // First fit: the event goes into the leftmost column whose last event ends at or
                // before this event's top.
                for (j = 0; j < columnCount; j++) {
                    int factor = activeEndTimes.get(j);
                    if (instance.sequence >= factor) {
                        activeEndTimes.remove(j);
                        activeEndTimes.add(j, instance.revision);
                        columns.get(j).add(instance);
                        break;
                    }
                }
                // No column was free, so the loop ran to the end and a new column is appended on
                // the right.
                if (j == columnCount) {
                    columnCount++;
                    activeEndTimes.add(j, instance.revision);
                    col = new ArrayList();
                    col.add(instance);
                    columns.add(col);
                }
            }
            // Events in the last column are always in a group as wide as all the columns.
            Iterator<CalendarInstance> lastColumnIterator = columns.get(columns.size() - 1).iterator();
            while (lastColumnIterator.hasNext()) {
                lastColumnIterator.next().flags = columns.size();
            }
            // Walking right to left, each event takes the largest column count of any overlapping
            // event in the next column, so a whole chain of overlaps shares one column count.
            for (int i = columns.size() - 2; i >= 0; i--) {
                for (CalendarInstance instance1 : columns.get(i)) {
                    instance1.flags = (i + 1);
                    for (CalendarInstance instance2 : columns.get(i + 1)) {
                        if ((instance1.sequence < instance2.revision) && (instance1.revision > instance2.sequence) && (instance2.flags > instance1.flags)) {
                            instance1.flags = instance2.flags;
                        }
                    }
                }
            }
            // Column 0 starts at offset 0 and gets an even share of the width.
            for (CalendarInstance instance : columns.get(0)) {
                instance.priority = 0;
                instance.flags = width / instance.flags;
            }
            for (int i = 1; i < columns.size(); i++) {
                for (CalendarInstance instance1 : columns.get(i)) {
                    for (CalendarInstance instance2 : columns.get(i - 1)) {
                        // An event starts right after the furthest-reaching overlapping event in
                        // the column to its left.
                        if ((instance1.sequence < instance2.revision) && (instance1.revision > instance2.sequence) && (instance2.priority + instance2.flags > instance1.priority)) {
                            instance1.priority = (instance2.priority + instance2.flags);
                        }
                    }
                    // When no overlap chain reaches past this column, the event fills the rest of
                    // the row instead of taking an even share, which absorbs rounding left over
                    // from integer division.
                    if (instance1.flags == (i + 1)) {
                        instance1.flags = (width - instance1.priority);
                    } else {
                        instance1.flags = (width / instance1.flags);
                    }
                }
            }
        }
    }

    public void bindViews(){
        allDayContainer= (FrameLayout) findViewById(R.id.calendar_day_body_all_day_container);

        timeLineContainer= (FrameLayout) findViewById(R.id.time_line_container);
        chipContainer= (FrameLayout) findViewById(R.id.calendar_day_body_chip_container);
        currentTimeLine= (RelativeLayout) findViewById(R.id.calendar_day_body_current_time_line);
        scrollView= (ScrollView) findViewById(R.id.calendar_day_body_scrollview);
        allDayLayout= (RelativeLayout) findViewById(R.id.calendar_day_body_all_day_rl);
        draggingTimeValue= (TextView) findViewById(R.id.tv_dragging_time_value);
        timeValueScrollContainer=findViewById(R.id.fl_time_value_scroll_container);
    }


    /**
     * Besides the 25 labels and lines, this reads the all-day margins and heights used by reload
     * and sets contentWidth, so it has to run before the first reload.
     */
    public void setupTimeLabels(Context context) {
        allDayMarginLeft=this.getResources().getDimensionPixelSize(R.dimen.calendar_all_day_event_margin_left);
        allDayMarginRight=this.getResources().getDimensionPixelSize(R.dimen.calendar_all_day_event_margin_right);
        allDayMarginTop=this.getResources().getDimensionPixelSize(R.dimen.calendar_all_day_event_margin_top);
        allDayMarginBottom=this.getResources().getDimensionPixelSize(R.dimen.calendar_all_day_event_margin_bottom);
        allDayEventHeight=this.getResources().getDimensionPixelSize(R.dimen.calendar_all_day_event_height);
        allDayEventSpacing=this.getResources().getDimensionPixelSize(R.dimen.calendar_all_day_event_spacing);




        contentWidth= ScreenUtils.getScreenWidth() - timeLineMarginLeft - timeLineMarginRight;
        // Runs 25 times, labelling 0 through 24 so that the end of the day also has a line.
        for (int i = 0; i < 25; i++) {

            TextView tv = new AppCompatTextView(context);
            FrameLayout.LayoutParams timeLayoutParams = new FrameLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.calendar_time_text_view_width), FrameLayout.LayoutParams.WRAP_CONTENT);

            timeLayoutParams.topMargin=oneHourHeight*i;
            timeLayoutParams.leftMargin=context.getResources().getDimensionPixelSize(R.dimen.calendar_time_label_margin_left);
            tv.setGravity(Gravity.RIGHT);
            ViewUtils.setTextSizeRes(tv, R.dimen.font_size_12_sp);
            tv.setTextColor(context.getResources().getColor(R.color.text_calendar_time_label));
            tv.setText(i + "时");


            tv.setMaxLines(1);
            tv.setEllipsize(null);
            timeLineContainer.addView(tv, timeLayoutParams);

            View view = new View(context);
            FrameLayout.LayoutParams viewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.calendar_time_line_width));
            viewLayoutParams.leftMargin=timeLineMarginLeft;
            viewLayoutParams.rightMargin=timeLineMarginRight;

            // Lines are offset by half a label height so each one lines up with the vertical
            // centre of its label.
            viewLayoutParams.topMargin=timeLabelHeight/2+oneHourHeight*i;
            if (i == 24){
                viewLayoutParams.bottomMargin=40;
            }
            view.setLayoutParams(viewLayoutParams);
            view.setBackgroundResource(R.color.calendar_time_line);
            timeLineContainer.addView(view);

        }
        // The drag time label was inflated before the labels and lines were added; it is brought
        // forward so they do not draw over it.
        timeLineContainer.bringChildToFront(draggingTimeValue);

        // Room for 24 hours plus one label height, so the label for hour 24 is not cut off.
        timeLineContainer.getLayoutParams().height=timeLabelHeight+oneHourHeight*24;

    }

    /**
     * Hooks up a one-time scroll to the current time and the tap-to-add handling on the chip area.
     */
    private void bindListeners() {

        //首次布局完成后滚动到当前时间
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                scrollToCurrentTime();
                // Removing the listener keeps later layouts (for example after reload) from moving
                // the user's scroll position again.
                scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });


        chipContainer.setOnTouchListener(new OnClickWithCoordinatesListener() {
            @Override
            protected void onClickAt(View v, float x, float y) {
                showAddEventChip(x, y);

            }
        });
    }

    /**
     * Registers the drag suit with the controller and places a one-hour add chip at the tapped
     * hour. The tap y is turned into a time, cut down to the whole hour and turned back into y, so
     * a tap at 9:40 puts the chip's top on the 9:00 line. Requires draggingSuit and
     * calendarViewController to be set and the context to be an Activity.
     */
    private void showAddEventChip(final float touchX, final float touchY) {

        calendarViewController.addSuit(draggingSuit);

        EventChipAddView eventChipAddView = new EventChipAddView(context);
        eventChipAddView.createView(context, chipContainer);
        //以下采取几个方式设置文案，数据
        eventChipAddView.bindViewModel(new SimpleTextViewModel(CalendarDayBodyView.createAddEventHint("1小时"), new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // The new event's start and end come from the chip's current top and bottom, so
                // any drag or resize done before the tap is kept.
                EditEventActivity.startEvent((Activity) context, yToTime(draggingSuit.getSuitTop()), yToTime(draggingSuit.getSuitBottom()));
                draggingSuit.cancelEditing();
            }
        }));
        // The suit's view model is told the class of the draggable view before it refreshes.
        draggingSuit.getViewModel().setDraggableViewClass(eventChipAddView.getClass());
        draggingSuit.onUiRefresh();


        View view=eventChipAddView.getAndroidView();
        // The chip spans the grid width less 5 dp and exactly one hour of height.
        FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(contentWidth-UnitUtils.dipToPx(5.0),oneHourHeight);
        long calendarTime= yToTime((int) touchY);
        int toPositionY=timeToY(TimeUnit.HOURS.toSeconds(TimeUnit.SECONDS.toHours(calendarTime)));
        layoutParams.topMargin=toPositionY;
        layoutParams.leftMargin=timeLineMarginLeft;
        draggingSuit.setSuitAlpha(0.9f);
        draggingSuit.addDraggableItem(view,layoutParams);

    }

    public void setCalendarViewController(CalendarViewController calendarViewController) {
        this.calendarViewController = calendarViewController;
    }

    public ZXDate getDate() {
        return date;
    }

    public void setDate(ZXDate date) {
        this.date = date;
        reload(true);
    }

    /**
     * Converts an epoch-seconds time to a y offset in the grid: half a label height plus whole
     * minutes since the start of the day, scaled by oneHourHeight / 60. With oneHourHeight 60 and
     * label height 20, 9:30 gives 10 + 570 = 580. Seconds below a minute are dropped.
     */
    private int timeToY(long timeInSecond) {
        long diff = timeInSecond - date.startOfDaySeconds();
        return (int) (timeLabelHeight / 2.0 + (TimeUnit.SECONDS.toMinutes(diff) * oneHourHeight) / 60.0);
    }

    /**
     * Inverse of timeToY, rounded to the nearest 5 minutes and measured from the controller's
     * current date rather than from the date field. With the same sizes, y = 582 gives 572
     * minutes; adding 150 seconds and cutting to a multiple of 300 seconds gives 570 minutes, that
     * is 9:30.
     */
    public long yToTime(int y) {
        long timeInSecond = calendarViewController.getCurrentDate().startOfDaySeconds();
        // The inner cast cuts the pixel offset to an int before dividing, and the outer cast cuts
        // the result to whole minutes.
        y = (int) ((int) (y - timeLabelHeight / 2.0) / (oneHourHeight / 60.0));
        timeInSecond += TimeUnit.MINUTES.toSeconds(y);
        timeInSecond += TimeUnit.MINUTES.toSeconds(5) / 2;
        return timeInSecond - timeInSecond % TimeUnit.MINUTES.toSeconds(5);
    }

    /**
     * Rebuilds the whole page from the controller's events for the date: sizing of the all-day
     * strip, all-day rows, timed chips, the placeholder for an event being moved, and the
     * current-time line.
     */
    public void reload(boolean scrollToNow) {
        //1.重载数据
        List<CalendarInstance> instances = calendarViewController.getInstancesOn(date);
        List<CalendarInstance> allDayInstances = new ArrayList<>();
        List<CalendarInstance> timedInstances = new ArrayList<>();
        //2.分类instances
        int dayOfYear = date.getJulianDay();
        for (CalendarInstance instance : instances) {
            // Events marked all-day, and events that neither start nor end on this day (so they
            // cover it entirely), go to the all-day strip.
            if (instance.allDay || instance.startDay != dayOfYear && instance.endDay != dayOfYear) {
                allDayInstances.add(instance);
            } else {
                // Events that start before or end after this day are clipped to the day's bounds
                // before being mapped to y.
                long beginTime = instance.startDay == dayOfYear ? instance.beginTime : date.startOfDaySeconds();
                long endTime = instance.endDay == dayOfYear ? instance.endTime : date.startOfNextDaySeconds();
                instance.sequence = timeToY(beginTime);
                instance.revision = timeToY(endTime);
                // Priority and flags are reset because layoutInstanceColumns assumes they start
                // from zero.
                instance.priority = 0;
                instance.flags = 0;
                timedInstances.add(instance);
            }
        }

        int allDayCount = allDayInstances.size();

        if (allDayCount==0) {

            allDayLayout.getLayoutParams().height=0;

        }else {
            // Up to three rows are shown in full; with two rows the height is top margin + 2 rows
            // + 1 spacing + bottom margin.
            if (allDayCount < 4) {
                allDayLayout.getLayoutParams().height=allDayMarginTop +allDayEventHeight *allDayCount+(allDayCount-1)*allDayEventSpacing+allDayMarginBottom;
            }else {

                // From four rows on, the strip stops at three and a half rows, leaving the
                // half-shown row as a sign that the list scrolls.
                allDayLayout.getLayoutParams().height=allDayMarginTop +(int)(allDayEventHeight *3.5)+allDayEventSpacing*3;

            }

        }
        allDayLayout.requestLayout();

        //3.显示全天日程
        allDayContainer.removeAllViews();
        for (int i = 0; i < allDayCount; i++) {
            final CalendarInstance allDayInstance = allDayInstances.get(i);

            CalendarEventAllDayView calendarEventAllDayView = new CalendarEventAllDayView(context);
            calendarEventAllDayView.setCalendarViewController(calendarViewController);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,allDayEventHeight);
            layoutParams.leftMargin=allDayMarginLeft;
            if (i==0){
                layoutParams.topMargin=allDayMarginTop;
            }else {
                // Row i sits i row heights and i spacings below the top margin; for i = 0 this is
                // the same as the first branch.
                layoutParams.topMargin =allDayMarginTop + allDayEventHeight * i+i*allDayEventSpacing;
            }

            calendarEventAllDayView.setInstance(allDayInstance);
            allDayContainer.addView(calendarEventAllDayView, layoutParams);
        }

        //4.显示有时间的日程view
        chipContainer.removeAllViews();
        layoutInstanceColumns(timedInstances, contentWidth);

        for (final CalendarInstance instance : timedInstances) {
            // Events matched by the controller's invisible-instance descriptor get no chip here;
            // they are drawn below as a placeholder.
            if (!calendarViewController.getInvisibleInstanceDesc().matchesInstance(instance)) {
                EventChipView eventChipView = new EventChipView(context).createChipView(context, chipContainer);
                Rect rect = new Rect();
                // The chip rectangle comes from the column layout: offset and width are in
                // priority and flags, top and bottom in sequence and revision.
                rect.left = timeLineMarginLeft + instance.priority + chipEventSpacing;
                rect.top = instance.sequence;
                rect.right = rect.left + instance.flags - chipEventSpacing;
                rect.bottom = rect.top + (instance.revision - instance.sequence);
                eventChipView.bindViewModel(new EventChipViewModel(calendarViewController, rect, date, instance, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps open the event's details only while no drag edit is in progress.
                        if (!draggingSuit.isEditing()) {
                            calendarViewController.openInstanceDetail(instance);

                        }
                    }
                }));
                chipContainer.addView(eventChipView.getAndroidView());
                if (draggingSuit != null) {
                    // Chips receive the drag suit's touch listener only if a suit has been set.
                    eventChipView.getAndroidView().setOnTouchListener(draggingSuit.getItemTouchListener());
                }
            }
        }

        // When the hidden event belongs to this day, its chip model is drawn at half opacity as a
        // placeholder.
        if (calendarViewController.getInvisibleInstanceDesc().matchesDate(date)) {
            EventChipView eventChipView = new EventChipView(context).createChipView(context, chipContainer);
            eventChipView.bindViewModel(calendarViewController.getInvisibleInstanceDesc().getChipModel());
            chipContainer.addView(eventChipView.getAndroidView());
            eventChipView.getAndroidView().setAlpha(0.5f);
        }

        //5.处理当前时间线
        ZXDate now = new ZXDate();
        if (now.isSameDay(date)) {
            // The current-time line reaches past the content width by the offset on each side, and
            // its left edge moves left by the same offset.
            FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams(contentWidth + this.timeLineContainer.getResources().getDimensionPixelSize(R.dimen.calendar_day_body_current_moment_line_offset_x) * 2, this.timeLineContainer.getResources().getDimensionPixelSize(R.dimen.calendar_day_body_current_moment_line_height));
            lineParams.topMargin = this.timeToY(now.getTimeInSeconds());
            lineParams.leftMargin = this.timeLineMarginLeft - this.timeLineContainer.getResources().getDimensionPixelSize(R.dimen.calendar_day_body_current_moment_line_offset_x);
            lineParams.rightMargin = this.timeLineMarginRight;

            currentTimeLine.setLayoutParams(lineParams);
            currentTimeLine.setVisibility(VISIBLE);
        } else {
            currentTimeLine.setVisibility(INVISIBLE);
        }

        // Scrolling to now is skipped when this page's date equals the controller's current date,
        // leaving that page's scroll position unchanged.
        boolean safeScrollToNow=scrollToNow&&date.getJulianDay()!=calendarViewController.getCurrentDate().getJulianDay();
        if (safeScrollToNow) {
            this.scrollToCurrentTime();
        }
    }


    /**
     * On today, scrolls so the current time sits one hour below the top of the view; on other
     * days, scrolls to the 8:00 area.
     */
    public  void scrollToCurrentTime() {
        ZXDate instance = new ZXDate();
        if (instance.isSameDay(date)) {
            int i = this.timeToY(instance.getTimeInSeconds());
            scrollView.scrollTo(0, i - oneHourHeight);
        } else {
            scrollView.scrollTo(0, oneHourHeight * 8);
        }

    }

    @Override
    public ScrollView getMainAreaScrollView() {
        return scrollView;
    }

    @Override
    public ViewGroup getConcreteItemDirectContainer() {
        return chipContainer;
    }

    /**
     * Moves the floating time label beside the dragged edge and shows that edge's time, rounded to
     * 5 minutes by yToTime. The container is scrolled by a negative amount equal to the edge's y
     * minus half the label height, so its content moves down and the label's centre lines up with
     * the edge.
     */
    @Override
    public void onDragChanged(int draggingEdge, int left, int top, int right, int bottom) {
        // draggingEdge: -1 表示无拖动, 1 表示拖动底边
        ViewUtils.setVisibilityRestoringAlpha(draggingTimeValue, draggingEdge != -1 ? View.VISIBLE : View.GONE);
        if (draggingTimeValue.getVisibility() == View.VISIBLE) {
            int itemY = draggingEdge == 1 ? bottom : top;
            int scrollViewY = timeValueScrollContainer.getScrollY();
            int expectY = -itemY + (draggingTimeValue.getLayoutParams().height) / 2;
            //绝对定位
            expectY += getMainAreaScrollView().getScrollY();
            String str = StringUtils.formatTime(TimeUnit.SECONDS.toMillis(yToTime(itemY)));
            String labelStr;
            // A bottom edge at the end of the day rounds to the next day's 00:00, so it is shown
            // as 24:00.
            if (draggingEdge == 1 && str.equals(("00:00"))){
                labelStr="24:00";
            }else {
                labelStr=str;
            }
            ViewUtils.setTextIfChanged(draggingTimeValue,labelStr);

            // The container is only scrolled when its position actually changes.
            if (scrollViewY != expectY) {
                timeValueScrollContainer.setScrollY(expectY);
            }
        }
    }



    public void setDraggingSuit(DraggingSuit instanceDraggingSuit) {
        this.draggingSuit=instanceDraggingSuit;
    }
}
