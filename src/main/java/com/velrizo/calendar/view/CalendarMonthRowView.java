/*
 * Draws one week of a month grid and the instance bars over it, straight onto the canvas with no
 * child views. The owner sets the row's first date, the month's first date and a controller, then
 * calls refresh to build each cell's date text, label text and colors; update only redraws. Each
 * onDraw paints the grid lines, the selected column and the date cells, then re-queries the
 * instances from the controller, sorts them per column and lays them out with positionInstances,
 * showing an overflow count where a column runs out of room. smoothScrollTo and smoothScrollBy
 * move the whole view with a Scroller by laying it out again each frame, and tell the page view
 * when the move ends.
 */
package com.velrizo.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.utils.CalendarColorUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.utils.XsColorUtils;
import com.velrizo.calendar.CalendarViewController;
import com.velrizo.models.CalendarInstance;
import com.velrizo.utils.ZXDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One week row of the month grid: seven equal cells drawn directly on the canvas, with date and
 * label text, today's frame, the selected column, and instance bars placed by positionInstances.
 */
public class CalendarMonthRowView extends View {
    /**
     * Scroll animation length in milliseconds, passed to Scroller.startScroll.
     */
    public static final int SCROLL_DURATION = 500;
    private static final String TAG = "CalendarMonthRowView";
    /**
     * Line thickness in pixels for today's frame, the instance stroke and the strike line over
     * instances that have an alarm.
     */
    private static final int LINE_WIDTH = UnitUtils.dipToPx(0.5);
    /**
     * Width of StringUtils.ELLIPSIS. It is measured once, on the first instance drawn by any row,
     * and then shared by every row; -1 means it has not been measured yet.
     */
    private static float ellipsisWidth = -1;
    private CalendarMonthPageView monthPageView;
    /**
     * Stays None until the first smoothScrollBy; computeScroll does work only while the status is
     * Scrolling.
     */
    private ScrollStatus scrollStatus = ScrollStatus.None;
    private ZXDate rowStartDate;
    private ZXDate monthFirstDate;
    private int viewWidth;
    private int cellWidth;
    private int viewHeight;
    /**
     * -1 means no column is selected; drawSelection, drawGrid and drawDates all check this value.
     */
    private int selectedCol = -1;
    private Paint selectionPaint;
    private Paint eventBluePaint;
    private Paint borderPaint;
    private TextPaint datePaint;
    private Paint festivalPaint;
    private Paint instanceFillPaint;
    private Paint instanceStrokePaint;
    private TextPaint instanceTextPaint;
    private Paint instanceShadowPaint;
    private Rect selectionRect = new Rect();
    private int typeFlagWidth;
    private int typeFlagHeight;
    private int instanceNumMarginLeft;
    private int instanceNumMarginTop;
    private int selectedCursorHeight;
    private int eventTitleTextSize;
    private Scroller scroller;
    private int dateColor;
    private int noColor;
    private int todayColor;
    private int weekendColor;
    private int dateTextSize;
    private int dateMarginLeft;
    private int dateMarginTop;
    private float festivalTextSize;
    private int festivalMarginTop;
    private int instanceMarginTop;
    private int instanceBetweenMargin;
    private int lunarColor;
    private int festivalColor;
    private Paint backgroundPaint;
    private Paint todayBackgroundPaint;
    private Paint todayBorderPaint;
    private Paint fillPaint;
    private Paint eventNumPaint;
    private String[] dayNumberTexts;
    private String[] cellLabelTexts;
    /**
     * Per-cell date color set by refresh. noColor marks a day outside the month, and drawDates
     * recognizes today only by todayColor, so todayColor must differ from dateColor and
     * weekendColor.
     */
    private int[] cellDateColors;
    private int[] cellFestivalColors;
    private int firstEventMarginTop;
    private int eventMarginLeft;
    private int eventMarginRight;
    private int eventPaddingHorizontal;
    private int eventHeight;
    private int eventSpacing;
    private Paint workLogoPaint;
    private Paint holidayLogoPaint;
    private int logoSideLength;
    private int logoMarginRight;
    private int logoMarginTop;
    private Paint logoTextPaint;
    private Paint dropdownShadowPaint;
    /**
     * One list per column, index 0 being rowStartDate, as returned by the controller;
     * loadInstances replaces it on each draw.
     */
    private List<List<CalendarInstance>> instanceRows;
    private int logoTextSize;
    private CalendarViewController calendarViewController;

    /**
     * Paints and dimensions are resolved once here. The four 7-slot arrays are filled by refresh,
     * and until then cellDateColors is all 0 (noColor), so drawDates draws no cells.
     */
    public CalendarMonthRowView(Context context, CalendarMonthPageView monthPageView) {
        super(context);
        this.selectionPaint = new Paint();
        this.eventBluePaint = new Paint();
        this.borderPaint = new Paint();
        this.datePaint = new TextPaint();
        this.festivalPaint = new Paint();
        this.instanceFillPaint = new Paint();
        this.instanceStrokePaint = new Paint();
        this.instanceTextPaint = new TextPaint();
        this.instanceShadowPaint = new Paint();
        this.backgroundPaint = new Paint();
        this.todayBackgroundPaint = new Paint();
        this.todayBorderPaint = new Paint();
        this.fillPaint = new Paint();
        this.eventNumPaint = new Paint();
        this.workLogoPaint = new Paint();
        this.holidayLogoPaint = new Paint();
        this.logoTextPaint = new Paint();
        this.dropdownShadowPaint = new Paint();
        this.setBackgroundResource(com.velrizo.R.color.calendar_month_row_background);

        this.monthPageView = monthPageView;
        this.selectionPaint.setColor(context.getResources().getColor(com.velrizo.R.color.calendar_month_dropdown_background));
        this.selectionPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.typeFlagWidth = this.getResources().getDimensionPixelSize(com.velrizo.R.dimen.calendar_month_cell_instance_type_flag_width);
        this.typeFlagHeight = this.getResources().getDimensionPixelSize(com.velrizo.R.dimen.calendar_month_cell_instance_type_flag_height);
        this.instanceNumMarginLeft = this.getResources().getDimensionPixelSize(com.velrizo.R.dimen.calendar_month_cell_instance_num_margin_left);
        this.instanceNumMarginTop = this.getResources().getDimensionPixelSize(com.velrizo.R.dimen.calendar_month_cell_instance_num_margin_top);
        this.selectedCursorHeight = this.getResources().getDimensionPixelSize(com.velrizo.R.dimen.calendar_month_cell_selected_cursor_height);
        this.eventBluePaint.setColor(this.getResources().getColor(com.velrizo.R.color.event_type_blue));
        this.borderPaint.setColor(context.getResources().getColor(com.velrizo.R.color.calendar_month_border));
        this.borderPaint.setStrokeWidth(UnitUtils.dipToPx(0.5));
        this.eventTitleTextSize = context.getResources().getDimensionPixelSize(com.velrizo.R.dimen.calendar_month_cell_event_title_text_size);
        this.instanceFillPaint.setAntiAlias(true);
        this.instanceStrokePaint.setAntiAlias(true);
        this.instanceStrokePaint.setStyle(Paint.Style.STROKE);
        this.instanceStrokePaint.setStrokeWidth((float) LINE_WIDTH);
        this.instanceTextPaint.setAntiAlias(true);
        this.instanceTextPaint.setTextAlign(Paint.Align.LEFT);
        this.instanceTextPaint.setTextSize((float) this.eventTitleTextSize);
        this.dropdownShadowPaint.setColor(this.getResources().getColor(com.velrizo.R.color.calendar_month_dropdown_shadow_line));
        this.instanceShadowPaint.setAntiAlias(true);
        this.backgroundPaint.setAntiAlias(true);
        this.backgroundPaint.setColor(this.getContext().getResources().getColor(com.velrizo.R.color.calendar_month_row_background));
        this.workLogoPaint.setColor(this.getResources().getColor(com.velrizo.R.color.calendar_month_cell_work_logo));
        this.holidayLogoPaint.setColor(this.getResources().getColor(com.velrizo.R.color.calendar_month_cell_holiday_logo));
        this.logoTextPaint.setColor(Color.WHITE);
        this.logoTextPaint.setAntiAlias(true);
        this.logoTextSize = this.getResources().getDimensionPixelSize(com.velrizo.R.dimen.calendar_month_cell_day_logo_cell_text_size);
        this.logoTextPaint.setTextSize((float) this.logoTextSize);
        this.scroller = new Scroller(context);
        this.dateColor = context.getResources().getColor(com.velrizo.R.color.calendar_month_date);
        this.noColor = 0;
        this.todayColor = context.getResources().getColor(com.velrizo.R.color.event_type_blue);
        this.weekendColor = context.getResources().getColor(com.velrizo.R.color.calendar_month_weekend);
        this.dateTextSize = context.getResources().getDimensionPixelSize(com.velrizo.R.dimen.calendar_month_cell_date_text_size);
        this.dateMarginTop = context.getResources().getDimensionPixelSize(com.velrizo.R.dimen.calendar_month_cell_date_margin_top);
        this.dateMarginLeft = context.getResources().getDimensionPixelSize(com.velrizo.R.dimen.calendar_month_cell_date_margin_left);
        this.festivalTextSize = context.getResources().getDimensionPixelSize(com.velrizo.R.dimen.calendar_month_cell_festival_text_size);
        this.festivalMarginTop = context.getResources().getDimensionPixelSize(com.velrizo.R.dimen.calendar_month_cell_festival_margin_top);
        this.instanceMarginTop = context.getResources().getDimensionPixelSize(com.velrizo.R.dimen.calendar_month_cell_instance_margin_top);
        this.instanceBetweenMargin = context.getResources().getDimensionPixelSize(com.velrizo.R.dimen.calendar_month_cell_instance_between_margin);
        this.datePaint.setFakeBoldText(false);
        this.datePaint.setAntiAlias(true);
        this.datePaint.setTextSize((float) this.dateTextSize);
        this.datePaint.setTextAlign(Paint.Align.LEFT);
        this.eventNumPaint.setAntiAlias(true);
        this.eventNumPaint.setTextSize(this.getResources().getDimensionPixelSize(com.velrizo.R.dimen.calendar_month_cell_instance_num_text_size));
        this.eventNumPaint.setTextAlign(Paint.Align.LEFT);
        this.eventNumPaint.setColor(this.getResources().getColor(com.velrizo.R.color.calendar_month_cell_event_num));
        this.lunarColor = context.getResources().getColor(com.velrizo.R.color.calendar_month_lunar);
        // Festival labels share the lunar label color.
        this.festivalColor = this.lunarColor;
        this.festivalPaint.setFakeBoldText(false);
        this.festivalPaint.setAntiAlias(true);
        this.festivalPaint.setTextSize(this.festivalTextSize);
        this.festivalPaint.setTextAlign(Paint.Align.LEFT);
        this.todayBackgroundPaint.setStyle(Paint.Style.FILL);
        this.todayBackgroundPaint.setColor(context.getResources().getColor(com.velrizo.R.color.calendar_month_today_bg));
        this.todayBorderPaint.setStyle(Paint.Style.FILL);
        this.todayBorderPaint.setColor(context.getResources().getColor(com.velrizo.R.color._25_percent_main_blue));
        this.dayNumberTexts = new String[7];
        this.cellLabelTexts = new String[7];
        this.cellDateColors = new int[7];
        this.cellFestivalColors = new int[7];
        this.firstEventMarginTop = context.getResources().getDimensionPixelSize(com.velrizo.R.dimen.calendar_month_cell_first_event_margin_top);
        this.eventMarginLeft = context.getResources().getDimensionPixelSize(com.velrizo.R.dimen.calendar_month_event_margin_left);
        this.eventMarginRight = context.getResources().getDimensionPixelSize(com.velrizo.R.dimen.calendar_month_event_margin_right);
        this.eventPaddingHorizontal = ResUtils.getDimensionPixelSize(com.velrizo.R.dimen.calendar_month_event_padding_horizontal);
        this.eventHeight = this.getResources().getDimensionPixelSize(com.velrizo.R.dimen.calendar_month_event_height);
        this.eventSpacing = this.getResources().getDimensionPixelSize(com.velrizo.R.dimen.calendar_month_event_spacing);
        this.logoSideLength = context.getResources().getDimensionPixelSize(com.velrizo.R.dimen.calendar_month_cell_day_logo_side_length);
        this.logoMarginTop = context.getResources().getDimensionPixelSize(com.velrizo.R.dimen.calendar_month_cell_day_logo_cell_margin_top);
        this.logoMarginRight = context.getResources().getDimensionPixelSize(com.velrizo.R.dimen.calendar_month_cell_day_logo_cell_margin_right);
    }

    public ZXDate getStartZXDateOfTheRow() {
        return this.rowStartDate;
    }

    /**
     * 更新view中的日期数据
     *
     * @param startDateOfTheRow 这一行的起始日期
     */
    public void setStartZXDateOfTheRow(ZXDate startDateOfTheRow) {
        AppDebugLog.logMonthView("CalendarMonthRowView: setStartDateOfTheRow() called with: startDateOfTheRow = [" + startDateOfTheRow + "]");
        // Only stores the date; the texts and colors change on the next refresh, and the instances
        // on the next draw.
        this.rowStartDate = startDateOfTheRow;
    }

    public ZXDate getFirstDateOfTheMonth() {
        return this.monthFirstDate;
    }

    public void setFirstDateOfTheMonth(ZXDate startDateOfTheRow) {
        AppDebugLog.logMonthView("CalendarMonthRowView: setFirstDateOfTheMonth() called with: startDateOfTheRow = [" + this.rowStartDate + "]");
        // Besides the month check in refresh, this date bounds the instance query and limits the
        // holiday, workday and count marks in drawInstances.
        this.monthFirstDate = startDateOfTheRow;
    }

    // Queries the instances of this row, limited to the days that fall inside the given month.
    private void loadInstances(ZXDate date) {
        // With no rowStartDate, instanceRows keeps whatever it held before.
        if (this.rowStartDate != null) {
            int startDayOfYear = this.rowStartDate.getJulianDay();
            int d1 = startDayOfYear;
            int d2 = date.getJulianDay();
            // Clamps the row's seven days to the month. Example: the row starts on Julian day 89
            // and the month spans 91..120, so the available range is 91..95 and the month range
            // passed on is 91..120.
            int firstDay = Math.max(d1, d2);
            int firstDayAvailable = firstDay;
            d1 = startDayOfYear + 6;
            d2 = date.lastDayOfMonth().getJulianDay();
            int lastDay = Math.min(d1, d2);
            int lastDayAvailable = lastDay;
            int day = date.getJulianDay();
            int firstDayOfNextMonth = date.addMonths(1).getJulianDay();
            firstDay = day;
            lastDay = firstDayOfNextMonth - 1;
            // The arguments are the row's first Julian day, the clamped range of row days inside
            // the month, and then the month range; the shape of the returned lists comes from the
            // controller.
            this.instanceRows = this.calendarViewController.queryInstances(startDayOfYear, firstDayAvailable, lastDayAvailable, firstDay, lastDay);
        }

    }

    /**
     * True when both dates fall in the same year and month; the day is not compared. refresh uses
     * it to blank out days outside the month.
     */
    private static boolean isSameDay(ZXDate a, ZXDate b) {
        return a.getYear() == b.getYear() && a.getMonth() == b.getMonth();
    }

    public void setCalendarViewController(CalendarViewController controller) {
        // Once rowStartDate is set, drawInstances queries through this controller on every draw,
        // so the controller must be set before then.
        this.calendarViewController = controller;
    }

    /**
     * Values above 6 are ignored.
     */
    public void setSelectedCol(int gridviewCol) {
        if (gridviewCol <= 6) {
            // Passing -1 clears the selection.
            this.selectedCol = gridviewCol;
            this.invalidate();
        }
    }

    public void update() {
        AppDebugLog.logMonthView("CalendarMonthRowView: update() called with: startDateOfTheRow = [" + this.rowStartDate + "]");
        // Redraws only. onDraw still re-queries instances, so changed instances appear without a
        // refresh.
        this.invalidate();
    }

    /**
     * Needs rowStartDate and monthFirstDate set. It rebuilds the per-cell texts and colors, while
     * update only redraws with what is already there.
     */
    public void refresh() {
        AppDebugLog.logMonthView("CalendarMonthRowView: refresh() called with: startDateOfTheRow = [" + this.rowStartDate + "]");
        for (int i = 0; i < 7; ++i) {
            // Each column's date is rowStartDate plus the column index; drawInstances uses the
            // same mapping.
            ZXDate theDate = this.rowStartDate.addDays(i);
            int weekDay = theDate.getWeekDay();

            this.dayNumberTexts[i] = Integer.toString(theDate.getDay());
            ArrayList<String> festivals = theDate.getFestivals();
            // A festival takes the label in place of the lunar text.
            if (festivals.size() > 0) {
                this.cellLabelTexts[i] = festivals.get(0);
                this.cellFestivalColors[i] = this.festivalColor;
            } else {
                // On the first lunar day the lunar month name is shown instead of the day name.
                if (theDate.getLunarDay() == 1) {
                    this.cellLabelTexts[i] = theDate.getLunarMonthName();
                } else {
                    this.cellLabelTexts[i] = theDate.getLunarDayName();
                }

                // Week days 7 and 1 give the lunar label weekendColor; festival labels keep
                // festivalColor on any day.
                if (weekDay != 7 && weekDay != 1) {
                    this.cellFestivalColors[i] = this.lunarColor;
                } else {
                    this.cellFestivalColors[i] = this.weekendColor;
                }
            }

            // The checks run in order. Today wins over the weekend color, and a day outside the
            // month gets noColor even when it is today.
            if (!isSameDay(this.monthFirstDate, theDate)) {
                this.cellDateColors[i] = this.noColor;
            } else if (theDate.isToday()) {
                this.cellDateColors[i] = this.todayColor;
            } else if (weekDay != 7 && weekDay != 1) {
                this.cellDateColors[i] = this.dateColor;
            } else {
                this.cellDateColors[i] = this.weekendColor;
            }
        }

        this.update();
    }

    public void smoothScrollTo(int selectedLeft, int selectedTop) {
        // The distance is the target minus the view's current left and top. A target equal to the
        // current position still runs a zero-length animation and ends with onRowScrollDone.
        int scrollStartX = getLeft();
        int scrollStartY = getTop();
        int scrollDistanceX = selectedLeft - scrollStartX;
        int scrollDistanceY = selectedTop - scrollStartY;
        this.smoothScrollBy(scrollDistanceX, scrollDistanceY);
    }

    public void smoothScrollBy(int dx, int dy) {
        scrollStatus = ScrollStatus.Scrolling;
        int scrollStartX = getLeft();
        int scrollStartY = getTop();
        int scrollDistanceX = dx;
        int scrollDistanceY = dy;
        // The Scroller animates the view's layout position from its current left and top, not its
        // content scroll offset.
        this.scroller.startScroll(scrollStartX, scrollStartY, scrollDistanceX, scrollDistanceY, SCROLL_DURATION);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.getLayoutParams();
        // The margins jump to the end position at once, so a later layout pass keeps the view
        // where the animation ends. This requires FrameLayout.LayoutParams from the parent.
        lp.topMargin += dy;
        lp.leftMargin += dx;
        // The invalidate starts the draw passes that call computeScroll.
        this.invalidate();
    }

    @Override
    public void computeScroll() {
        if (scrollStatus == ScrollStatus.Scrolling) {
            if (this.scroller.computeScrollOffset()) {
                // Moves the view by laying it out at the Scroller's current position with the same
                // size, then asks for another frame.
                this.layout(this.scroller.getCurrX(), this.scroller.getCurrY(), this.scroller.getCurrX() + this.getWidth(), this.scroller.getCurrY() + this.getHeight());
                this.invalidate();
            } else {
                // Switching to Finished before the callback means onRowScrollDone fires only once
                // per scroll.
                scrollStatus = ScrollStatus.Finished;
                monthPageView.onRowScrollDone();
            }
        }
    }

    /**
     * Pixels past 7 * cellWidth count as the last column. Before onSizeChanged, cellWidth is 0.
     */
    public int getColumnAt(float x) {
        // Example: cellWidth 154 and x 500 give column 3. With cellWidth 0, any positive x divides
        // to infinity, which casts to Integer.MAX_VALUE, so the result is 6.
        return Math.min((int) (x / (float) this.cellWidth), 6);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.viewWidth = w;
        // Integer division can leave up to 6 pixels unused. Example: w 1080 gives cellWidth 154,
        // so the columns end at 1078.
        this.cellWidth = this.viewWidth / 7;
        this.viewHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The call order sets the layering: grid first, then the selection fill, then dates and
        // today's frame, with instance bars on top.
        drawGrid(canvas);
        drawSelection(canvas);
        drawDates(canvas);
        drawInstances(canvas);
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    private void drawSelection(Canvas canvas) {
        if (this.selectedCol != -1) {
            this.selectionRect.top = 0;
            this.selectionRect.bottom = this.viewHeight;
            this.selectionRect.left = this.selectedCol * this.cellWidth;
            // Column 6 runs to viewWidth and takes the pixels that integer division left over.
            this.selectionRect.right = this.selectedCol == 6 ? this.viewWidth : this.selectionRect.left + this.cellWidth;
            canvas.drawRect(this.selectionRect, this.selectionPaint);
        }
    }

    private void drawDates(Canvas canvas) {
        for (int i = 0; i < 7; ++i) {
            // noColor cells lie outside the month and get no text and no frame.
            if (this.cellDateColors[i] != this.noColor) {
                int startx = this.cellWidth * i;
                this.datePaint.setColor(this.cellDateColors[i]);
                // Today is recognized by its color. Its frame is a background fill plus left, top
                // and right bars LINE_WIDTH thick; the bottom bar is left out when today is the
                // selected column.
                if (this.cellDateColors[i] == this.todayColor) {
                    canvas.drawRect(startx, 0, startx + this.cellWidth - LINE_WIDTH, this.viewHeight, this.todayBackgroundPaint);
                    canvas.drawRect(startx, 0, (float) startx + LINE_WIDTH * 1.0F, this.viewHeight - LINE_WIDTH, this.todayBorderPaint);
                    canvas.drawRect((float) startx + LINE_WIDTH * 1.0F, 0, startx + this.cellWidth - LINE_WIDTH * 2, LINE_WIDTH, this.todayBorderPaint);
                    canvas.drawRect(startx + this.cellWidth - LINE_WIDTH * 2, 0, startx + this.cellWidth - LINE_WIDTH * 1.0F, this.viewHeight - LINE_WIDTH, this.todayBorderPaint);
                    if (this.selectedCol != i) {
                        canvas.drawRect((float) startx + LINE_WIDTH * 1, this.viewHeight - LINE_WIDTH * 2, startx + this.cellWidth - LINE_WIDTH * 2, this.viewHeight - LINE_WIDTH, this.todayBorderPaint);
                    }
                }

                // Each baseline is a top margin plus the text size, so the margins measure to the
                // top of the text. The date and the label share the left margin.
                canvas.drawText(this.dayNumberTexts[i], this.dateMarginLeft + startx, (float) this.dateMarginTop + this.datePaint.getTextSize(), this.datePaint);
                this.festivalPaint.setColor(this.cellFestivalColors[i]);
                canvas.drawText(this.cellLabelTexts[i], this.dateMarginLeft + startx, this.festivalMarginTop + this.festivalPaint.getTextSize(), this.festivalPaint);
            }
        }

    }

    private void drawGrid(Canvas canvas) {
        // The bottom border sits 0.5dp above the view's bottom edge.
        int bottom = this.viewHeight - UnitUtils.dipToPx(0.5);

        int startx;
        for (startx = 0; startx < 7; ++startx) {
            // The selected column gets no bottom border segment.
            if (this.selectedCol != startx) {
                canvas.drawLine(this.cellWidth * startx, bottom, this.cellWidth * (startx + 1), bottom, this.borderPaint);
            }
        }

        for (startx = 1; startx < 7; ++startx) {
            // Each of the six inner lines is shifted left by half the stroke width so it stays
            // inside the left cell. Example: cellWidth 100 and stroke 2 give x 99.
            int x = (int) ((float) (this.cellWidth * startx) - this.borderPaint.getStrokeWidth() / 2.0F);
            canvas.drawLine(x, 0, x, bottom, this.borderPaint);
        }

    }

    private void drawInstances(Canvas canvas) {
        // Instances are queried again on every draw, with monthFirstDate as the month.
        this.loadInstances(this.monthFirstDate);
        if (this.instanceRows != null) {
            // Sorting must come before positionInstances, which places instances in list order.
            for (int row = 0; row < this.instanceRows.size(); ++row) {
                Collections.sort(this.instanceRows.get(row));
            }

            // The number of whole slots below the first-event margin. Example: viewHeight 300,
            // margin 40, eventHeight 20 and spacing 6 give 260 / 26 = 10.
            int maxCount = (this.viewHeight - this.firstEventMarginTop) / (this.eventHeight + this.eventSpacing);
            // cursorHeight is used as both the logo's top and its gap from the column's right
            // edge.
            int cursorHeight = this.getResources().getDimensionPixelSize(com.velrizo.R.dimen.calendar_month_cell_selected_cursor_height);
            int plusFigurePerHeight = this.getResources().getDimensionPixelSize(com.velrizo.R.dimen.calendar_month_cell_plus_figure_margin_top);
            int plusFigurePerWidth = this.getResources().getDimensionPixelSize(com.velrizo.R.dimen.calendar_month_cell_plus_figure_margin_right);
            // Writes the column, the slot and the hidden count into the instances before the loop
            // below reads them.
            this.positionInstances(this.instanceRows, maxCount);

            int rowLeft;
            int logoLeft;
            for (int number = 0; number < this.instanceRows.size(); ++number) {
                List<CalendarInstance> eventsSorted = this.instanceRows.get(number);
                if (eventsSorted == null) {
                    continue;
                }

                // Stays 0 unless this column holds a hidden-count marker.
                int showEventNum = 0;

                for (rowLeft = 0; rowLeft < eventsSorted.size(); ++rowLeft) {
                    CalendarInstance instance = eventsSorted.get(rowLeft);
                    // An instance carrying a hidden count ends the visible list of this column
                    if (instance.colorIndex != -1) {
                        showEventNum = instance.colorIndex;
                        break;
                    }

                    // attendeeCount and reminderCount hold the column and slot set by
                    // positionInstances. Example: column 2, cellWidth 100 and a left margin of 4
                    // put the left edge at 204.
                    int rowRight = this.eventMarginLeft + instance.attendeeCount * this.cellWidth;
                    // logoLeft holds the bar's top here. Example: slot 2, firstEventMarginTop 40,
                    // eventHeight 20 and spacing 6 give 40 + 2 * 26 = 92.
                    logoLeft = this.firstEventMarginTop + instance.reminderCount * (this.eventHeight + this.eventSpacing);
                    int bgColor = CalendarColorUtils.getInstanceBackgroundColor(instance);
                    int borderColor;
                    // All-day and repeating instances get a solid bar in the background color with
                    // white text. Other instances get the instance color, outlined in the
                    // background color at 25% alpha.
                    if (instance.allDay || instance.isRepeating) {
                        this.instanceFillPaint.setColor(bgColor);
                        this.instanceTextPaint.setColor(ResUtils.getColor(com.velrizo.R.color.text_white));
                        this.instanceStrokePaint.setColor(bgColor);
                    } else {
                        this.instanceFillPaint.setColor(CalendarColorUtils.getInstanceColor(instance));
                        this.instanceTextPaint.setColor(ResUtils.getColor(com.velrizo.R.color.text_valid));
                        borderColor = XsColorUtils.applyAlpha(bgColor, 0.25);
                        this.instanceStrokePaint.setColor(borderColor);
                    }

                    // Instances with hasAlarm are drawn at half alpha and struck through. The
                    // halving does not build up from bar to bar, because setColor above resets
                    // each paint's alpha.
                    if (instance.hasAlarm) {
                        this.instanceFillPaint.setAlpha((int) ((double) this.instanceFillPaint.getAlpha() * 0.5));
                        this.instanceTextPaint.setAlpha((int) ((double) this.instanceTextPaint.getAlpha() * 0.5));
                        this.instanceStrokePaint.setAlpha((int) ((double) this.instanceStrokePaint.getAlpha() * 0.5));
                    }

                    // A bar spans displayOrder columns. Example: left edge 204, displayOrder 2,
                    // cellWidth 100 and right margin 4 give a right edge of 200 + 204 - 4 = 400.
                    Rect fillRect = new Rect(rowRight, logoLeft, instance.displayOrder * this.cellWidth + rowRight - this.eventMarginRight, this.eventHeight + logoLeft);
                    canvas.drawRect(fillRect, this.instanceFillPaint);
                    if (!instance.allDay && !instance.isRepeating) {
                        // borderColor is reused here as an inset of half the grid stroke width,
                        // truncated to whole pixels, so the outline stays inside the fill.
                        borderColor = (int) (this.borderPaint.getStrokeWidth() / 2.0F);
                        Rect strokeRect = new Rect(rowRight + borderColor, logoLeft + borderColor, instance.displayOrder * this.cellWidth + rowRight - this.eventMarginRight - borderColor, this.eventHeight + logoLeft - borderColor);
                        canvas.drawRect(strokeRect, this.instanceStrokePaint);
                    }

                    int maxTextWidth = fillRect.width();
                    // Measured once with this paint's current text size and cached in the static
                    // field for all rows.
                    if (ellipsisWidth < 0) ellipsisWidth = instanceTextPaint.measureText(StringUtils.ELLIPSIS);
                    // Room for the ellipsis is taken off the bar width before the title is
                    // shortened.
                    CharSequence title = StringUtils.ellipsizeText(instance.title, this.instanceTextPaint, (float) maxTextWidth - ellipsisWidth);
                    ViewUtils.drawTextCenteredVertically(canvas, title, rowRight + this.eventPaddingHorizontal, logoLeft, this.eventHeight, this.instanceTextPaint);
                    if (instance.hasAlarm) {
                        float textWidth = this.instanceTextPaint.measureText(title.toString());
                        int lineLeft = rowRight + this.eventPaddingHorizontal;
                        int lineTop = logoLeft + this.eventHeight / 2;
                        // The strike line is LINE_WIDTH high, sits at the bar's vertical middle
                        // and is as wide as the shortened title. It is painted with the
                        // already-halved text paint.
                        canvas.drawRect((float) lineLeft, (float) lineTop, (float) lineLeft + textWidth, (float) (lineTop + LINE_WIDTH), this.instanceTextPaint);
                    }
                }

                ZXDate theDate = this.rowStartDate.addDays(number);
                // Holiday and workday marks and the hidden count appear only on days of the
                // current month.
                if (theDate.getYear() == this.monthFirstDate.getYear() && theDate.getMonth() == this.monthFirstDate.getMonth()) {
                    // A square logo at the column's top right. Example: column 3, cellWidth 100,
                    // logoSideLength 16 and cursorHeight 4 give left 380, right 396, top 4 and
                    // bottom 20.
                    rowLeft = (number + 1) * this.cellWidth - this.logoSideLength - cursorHeight;
                    logoLeft = this.logoSideLength;
                    int logoRight = rowLeft + logoLeft;
                    int logoTop = cursorHeight;
                    int logoBottom = logoTop + logoLeft;
                    // A holiday mark wins over a workday mark, and either one hides the +N count.
                    if (theDate.isHoliday()) {
                        canvas.drawRect(rowLeft, logoTop, logoRight, logoBottom, this.holidayLogoPaint);
                        ViewUtils.drawTextCenteredHorizontally(canvas, "休", rowLeft, logoTop, logoLeft, this.logoSideLength, this.logoTextPaint);
                    } else if (theDate.isWorkday()) {
                        canvas.drawRect(rowLeft, logoTop, logoRight, logoBottom, this.workLogoPaint);
                        ViewUtils.drawTextCenteredHorizontally(canvas, "班", rowLeft, logoTop, logoLeft, this.logoSideLength, this.logoTextPaint);
                    } else if (showEventNum > 0) {
                        // Counts above 99 show as +99.
                        CharSequence plusText = "+" + Math.min(showEventNum, 99);
                        float textWidth = this.datePaint.measureText(plusText.toString());
                        // Right-aligned: the text ends plusFigurePerWidth pixels before the
                        // column's right edge.
                        int figureLeft = (number + 1) * this.cellWidth - plusFigurePerWidth - (int) textWidth;
                        // drawDates sets datePaint's color for each cell before using it, so this
                        // blue does not carry over into the date text.
                        this.datePaint.setColor(ResUtils.getColor(com.velrizo.R.color.event_type_blue));
                        canvas.drawText(plusText.toString(), (float) figureLeft, (float) plusFigurePerHeight + this.datePaint.getTextSize(), this.datePaint);
                    }
                }
            }

        }

    }

    public enum ScrollStatus {
        None,
        Scrolling,
        Finished
    }

    /**
     * Assigns each instance its column and slot. Instances that do not fit into the
     * last visible slot are replaced by one carrying the number of hidden instances.
     */
    public static void positionInstances(List<List<CalendarInstance>> instanceRows, int maxDisplayCount) {
        if (instanceRows != null) {
            // Works in two passes: first the totals per column, then placement slot by slot, left
            // to right.
            int instanceCount = 0;

            int eventsDisplayed = 0;
            final int DisplayCountRowSize = instanceRows.size();
            // baseReminderCount counts the slots already used in each column. totalDisplayCount
            // counts the instances occupying each column, including multi-day ones that start
            // earlier. preDisplayCount is the next unplaced index in each column's own list.
            int[] baseReminderCount = new int[DisplayCountRowSize];
            int[] totalDisplayCount = new int[DisplayCountRowSize];
            int[] preDisplayCount = new int[DisplayCountRowSize];
            for (int rowNum = DisplayCountRowSize - 1; rowNum >= 0; --rowNum) {
                int count = instanceRows.get(rowNum) != null ? instanceRows.get(rowNum).size() : 0;
                totalDisplayCount[rowNum] = count;
                instanceCount += count;

                List<CalendarInstance> instanceRow = instanceRows.get(rowNum);
                for (int i = 0; i < count; i++) {
                    CalendarInstance instance = instanceRow.get(i);
                    // A multi-day instance also counts toward each later column it covers.
                    if (instance.displayOrder > 1) {
                        for (int index = 1; index < instance.displayOrder; index++) {
                            if (rowNum + index >= DisplayCountRowSize) {
                                Log.d("CalendarMonthRowView", "positionInstances() called with: maxDisplayCount = [" + maxDisplayCount + "]");
                            }
                            totalDisplayCount[rowNum + index]++;
                        }
                    }
                }
            }

            int rowNum;
            CalendarInstance instance;
            // Each pass fills one slot level across the row. Passes stop after the one at
            // maxDisplayCount, or once every column's own instances are placed.
            for (rowNum = 0; rowNum <= maxDisplayCount && eventsDisplayed < instanceCount; ++rowNum) {
                for (int day = 0; day < DisplayCountRowSize; ) {
                    List<CalendarInstance> instanceRow = instanceRows.get(day);
                    // Columns with a null list or nothing left to place are skipped.
                    if (instanceRow == null || preDisplayCount[day] >= instanceRow.size()) {
                        day += 1;
                        continue;
                    }

                    instance = instanceRow.get(preDisplayCount[day]);
                    instance.colorIndex = -1;
                    preDisplayCount[day]++;
                    eventsDisplayed++;
                    instance.attendeeCount = day;
                    instance.reminderCount = baseReminderCount[day];
                    // At the limit pass, the instance becomes a marker carrying the number still
                    // hidden, and the pass moves on by one column. Example with maxDisplayCount 1:
                    // column 0 holds A spanning two days plus B, and column 1 holds C, so both
                    // totals are 2. Pass 0 puts A at slot 0 and uses one slot in columns 0 and 1.
                    // Pass 1 gives B and C each 2 - 1 = 1, so both columns show +1.
                    if (rowNum == maxDisplayCount && baseReminderCount[day] < totalDisplayCount[day]) {
                        instance.colorIndex = totalDisplayCount[day] - baseReminderCount[day];
                        day = day + 1;
                    } else {
                        // Otherwise the bar takes a slot in every column it spans, and the pass
                        // continues after its last column.
                        for (int k = 0; k < instance.displayOrder; k++) {
                            baseReminderCount[day + k]++;
                        }
                        day = day + instance.displayOrder;
                    }
                }
            }
        }
    }
}
