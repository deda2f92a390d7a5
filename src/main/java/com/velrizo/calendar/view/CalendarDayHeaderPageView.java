/*
 * Draws one week of a calendar header: seven equal columns, each with a short weekday name, the
 * day number and a dot when the controller reports instances that day. Callers set the start date,
 * then updateDayTexts fills the text arrays and requests a redraw. Each draw recomputes the
 * per-day instance flags, draws the dates (which read those flags for the selected circle) and
 * then the dots. Selection follows the controller's focus date at draw time, and a single tap
 * passes the tapped column's date to the controller's setDate. The controller, start date and day
 * texts must be set before the first draw.
 */
package com.velrizo.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.velrizo.R;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.calendar.CalendarViewController;
import com.velrizo.models.CalendarInstance;
import com.velrizo.utils.ZXDate;

import java.util.List;

/**
 * 负责绘制周天数、日期和已存在的日程
 */
public class CalendarDayHeaderPageView extends View {

    /**
     * 日历控制器
     */
    private CalendarViewController calendarViewController;

    /**
     * 日历起始日期
     */
    private ZXDate startDate;

    /**
     * 日历宽、高
     */
    private int viewWidth, viewHeight;

    /**
     * 每列的宽度
     */
    private int dayWidth;

    /**
     * 周天数离顶部的距离
     */
    private int weekdayMarginTop;

    /**
     * 周天数字体大小
     */
    private int weekdayTextSize;

    /**
     * 日期距离顶部的距离
     */
    private int dateMarginTop;

    /**
     * 日期字体大小
     */
    private int dateTextSize;

    /**
     * 日程小点离顶部的距离
     */
    private int instanceMarginTop;

    /**
     * 周天数
     */
    private String[] weekdayTexts;

    /**
     * 日期
     */
    private String[] dateTexts;

    /**
     * 被选中日期背景园半径
     */
    private int circleBackgroundRadius;
    /**
     * 每一天是否有日程
     */
    private final boolean[] hasInstances = new boolean[7];

    private int maxInstanceImages;

    /**
     * 小点的半径
     */
    private float dotRadius;

    /**
     * 小点的间隔
     */
    private float dotInterval;

    /**
     * 列的中间位置
     */
    private float columnCenterX;

    /**
     * 手势识别器
     */
    private GestureDetector gestureDetector;

    /**
     * Forwards every touch on this view to gestureDetector; it is installed as the view's touch
     * listener at the end of initFromContext.
     */
    private View.OnTouchListener touchListener;

    private final String TAGCH = "CalendarDayHeaderPageView";

    /**
     * 周天数的画笔
     */
    private Paint weekdayPaint = new Paint();

    /**
     * Paint for the day numbers. drawDates sets its color again for every column, so the color set
     * in initFromContext only lasts until the first draw. The order of precedence is white on the
     * selected circle, then today, then weekend, then weekday.
     */
    private Paint datePaint = new Paint();

    /**
     * Fills the circle behind the selected day; drawDates picks one color resource when the
     * selected day is also today and another otherwise.
     */
    private Paint selectedDatePaint = new Paint();

    /**
     * 今天的背景
     */
    private Paint todayPaint = new Paint();

    /**
     * 日程小点的画笔
     */
    private Paint instancePaint = new Paint();

    public CalendarDayHeaderPageView(Context context) {
        super(context);
        initFromContext(context);
    }

    /**
     * Constructor used when the view is inflated from layout XML; both constructors run the same
     * setup.
     */
    public CalendarDayHeaderPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromContext(context);
    }

    /**
     *
     * @param context
     *            The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     */
    public void initFromContext(Context context) {
        // 初始化画笔
        weekdayPaint.setColor(context.getResources().getColor(R.color.text_gray));
        weekdayPaint.setAntiAlias(true);
        weekdayPaint.setTextAlign(Paint.Align.CENTER);

        datePaint.setColor(context.getResources().getColor(R.color.calendar_day_header_date));
        datePaint.setAntiAlias(true);
        datePaint.setTextAlign(Paint.Align.CENTER);

        selectedDatePaint.setColor(context.getResources().getColor(R.color.calendar_day_header_selected_date_background));
        selectedDatePaint.setAntiAlias(true);
        selectedDatePaint.setTextAlign(Paint.Align.CENTER);

        instancePaint.setColor(context.getResources().getColor(R.color.calendar_day_header_instances));
        instancePaint.setAntiAlias(true);

        todayPaint.setColor(context.getResources().getColor(R.color.calendar_day_header_today_background));
        todayPaint.setAntiAlias(true);
        todayPaint.setTextAlign(Paint.Align.CENTER);

        // 从配置文件中获取字体大小、启点位置等
        weekdayTextSize = context.getResources().getDimensionPixelSize(R.dimen.calendar_day_header_weekday_text_size);
        // These pixel sizes double as layout. The weekday baseline sits at weekdayMarginTop +
        // weekdayTextSize, and the selected circle is centered at dateMarginTop + dateTextSize.
        weekdayMarginTop = context.getResources().getDimensionPixelSize(R.dimen.calendar_day_header_weekday_margin_top);
        dateMarginTop = context.getResources().getDimensionPixelSize(R.dimen.calendar_day_header_date_margin_top);
        dateTextSize = context.getResources().getDimensionPixelSize(R.dimen.calendar_day_header_date_text_size);
        instanceMarginTop = context.getResources().getDimensionPixelSize(R.dimen.calendar_day_header_instance_margin_top);

        weekdayPaint.setTextSize(weekdayTextSize);
        datePaint.setTextSize(dateTextSize);

        // 初始化周天数和日期
        weekdayTexts = new String[7];
        // Index i of both arrays belongs to startDate plus i days. They stay null until
        // updateDayTexts runs, and drawDates measures dateTexts[0], so updateDayTexts must precede
        // the first draw.
        dateTexts = new String[7];

        // getContext() returns the context handed to super in the constructor, so these reads use
        // the same resources as the lines above.
        circleBackgroundRadius = getContext().getResources().getDimensionPixelSize(R.dimen.calendar_day_header_circle_background_radius);

        maxInstanceImages = getContext().getResources().getInteger(R.integer.calendar_day_header_max_schedule_image_number_per_day);
        dotRadius = getContext().getResources().getDimensionPixelSize(R.dimen.calendar_day_header_dot_radius);
        dotInterval = getContext().getResources().getDimensionPixelSize(R.dimen.calendar_day_header_dot_interval);

        // 初始化事件监听器
        gestureDetector = new GestureDetector(context, new CalendarGestureListener());
        // Touches flow from the view to touchListener, then to gestureDetector, then to
        // CalendarGestureListener.
        touchListener = new GestureListener(gestureDetector);
        this.setOnTouchListener(touchListener);
    }

    public ZXDate getStartDate() {
        return startDate;
    }

    /**
     * Only stores the date; texts and drawing change after updateDayTexts, which the header page
     * adapter calls right after this setter.
     */
    public void setStartDate(ZXDate date) {
        this.startDate = date;
    }

    /**
     * 根据日期起始日期，更新周天数和日期
     */
    public void updateDayTexts() {
        // Column i shows startDate plus i days, the same mapping that drawDates, drawInstanceDots
        // and the tap handler use.
        for (int i = 0; i < 7; i++) {
            ZXDate date = startDate.addDays(i);
            dateTexts[i] = Integer.toString(date.getDay());

            weekdayTexts[i] = date.getWeekDayShortName();
        }

        // Requests a redraw so onDraw paints the new texts.
        invalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        viewWidth = width;
        viewHeight = height;

        // Integer division: a width of 1080 gives columns of 154 pixels and leaves a 2-pixel strip
        // at the right that belongs to no column.
        dayWidth = viewWidth / 7;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Order matters: drawDates reads hasInstances to move and enlarge the selected circle, and
        // drawInstanceDots skips unflagged days, so the flags must be filled first. Instances are
        // fetched from the controller on every draw, so the dots follow the controller's data
        // without a separate refresh call.
        computeInstanceFlags(hasInstances);
        drawDates(canvas);
        drawInstanceDots(canvas);
    }

    /**
     * 判断日程是否存在
     */
    private void computeInstanceFlags(boolean[] hasInstances) {
        for (int i = 0; i < 7; i++) {
            ZXDate date = startDate.addDays(i);
            List<CalendarInstance> instances = calendarViewController.getInstancesOn(date);
            // A day is flagged only when the list is non-null and non-empty; null counts as no
            // instances.
            hasInstances[i] = instances != null && instances.size() > 0;
        }
    }

    private void drawDates(Canvas canvas) {

        // 计算日期文字离 baseLine 的偏移，以保证日期文字的垂直居中
        Rect bounds = new Rect();
        // Measures just the first character of the first date. Half its height (15 for a
        // 30-pixel-high digit) is added to the baseline, so the digit's middle lands on
        // dateMarginTop + dateTextSize. That is the same y as the selected circle's center when
        // the day has no instances.
        datePaint.getTextBounds(dateTexts[0], 0, 1, bounds);
        float dateVerticalOffset = (float) bounds.height() / 2.0f;

        // A separate date built from the start time and advanced by one day at the end of each
        // pass, so startDate itself is never moved.
        ZXDate date = new ZXDate(startDate.getTimeInSeconds());
        for (int i = 0; i < 7; i++) {
            columnCenterX = (float) dayWidth / 2;
            // Column center: with dayWidth 154, column 2 is centered at 77 + 308 = 385.
            float textCenterX = columnCenterX + dayWidth * i;

            // 绘制周天数，周末用灰色
            int week = date.getWeekDay();
            boolean isWeekend = false;
            // Weekday values 1 and 7 count as the weekend and their names are drawn in the gray
            // color; the others use the regular text color.
            if (week == 1 || week == 7) {
                isWeekend = true;
            }
            if (isWeekend) {
                weekdayPaint.setColor(getContext().getResources().getColor(R.color.text_gray));
                canvas.drawText(weekdayTexts[i], textCenterX, weekdayMarginTop + weekdayTextSize, weekdayPaint);
            } else {
                weekdayPaint.setColor(getContext().getResources().getColor(R.color.text_valid));
                canvas.drawText(weekdayTexts[i], textCenterX, weekdayMarginTop + weekdayTextSize, weekdayPaint);
            }

            // 绘制日期
            boolean isSelected = this.calendarViewController.getFocusDate().isSameDay(date);
            boolean isToday = date.isToday();
            if (isSelected && isToday) {
                selectedDatePaint.setColor(ResUtils.getColor(R.color.event_type_blue));
            } else {
                selectedDatePaint.setColor(ResUtils.getColor(R.color.bg_circle_black));
            }
            if (isSelected) {
                // 有日程时背景圆略微下移并放大
                final float dotTopOffset = hasInstances[i] ? UnitUtils.dipToPx(1.5) : 0;
                // On days with instances, the center drops by 1.5 dp and the radius grows by 0.5
                // dp, both converted to pixels; otherwise both offsets are zero.
                final float centerY = dateMarginTop + dateTextSize + dotTopOffset;
                final float radiusOfCircleSandBisection = hasInstances[i] ? UnitUtils.dipToPx(0.5) : 0;
                canvas.drawCircle(textCenterX, centerY, circleBackgroundRadius + radiusOfCircleSandBisection,
                        selectedDatePaint);
                // The day number is drawn white over the circle; for unselected days, today takes
                // priority over the weekend color.
                datePaint.setColor(getContext().getResources().getColor(R.color.text_white));
            } else if (isToday) {
                datePaint.setColor(getContext().getResources().getColor(R.color.text_blue));
            } else if (isWeekend) {
                datePaint.setColor(getContext().getResources().getColor(R.color.text_gray));
            } else {
                datePaint.setColor(getContext().getResources().getColor(R.color.text_valid));
            }
            canvas.drawText(dateTexts[i], textCenterX, dateMarginTop + dateTextSize + dateVerticalOffset, datePaint);
            // Moves the copy forward by copying the next day's seconds into it.
            date.setTimeInSeconds(date.addDays(1).getTimeInSeconds());
        }
    }

    /**
     * 绘制日程小点
     */
    private    void drawInstanceDots(Canvas canvas) {
        // Recomputes each column's date from startDate and reads the flags filled earlier in the
        // same onDraw.
        for (int i = 0; i < 7; i++) {
            ZXDate date = startDate.addDays(i);
            boolean isSelected = this.calendarViewController.getFocusDate().isSameDay(date);

            this.calendarViewController.getInstancesOn(date);

            if (!hasInstances[i]) {
                continue;
            }
            columnCenterX = (float) dayWidth / 2;
            float textCenterX = columnCenterX + dayWidth * i;
            // Every flagged day gets exactly one dot at the same height, however many instances it
            // has.
            float centerY = instanceMarginTop;
            // The dot is white when the day is selected, so it shows against the selected circle,
            // and blue otherwise.
            if (isSelected == true) {
                instancePaint.setColor(ResUtils.getColor(R.color.text_white));
            } else {
                instancePaint.setColor(ResUtils.getColor(R.color.text_blue));
            }
            // 绘制小点
            canvas.drawCircle(textCenterX, centerY, dotRadius, instancePaint);
        }
    }

    public CalendarViewController getCalendarViewController() {
        return this.calendarViewController;
    }

    /**
     * Stores the controller that supplies instances and the focus date; nothing is redrawn until
     * the next invalidate.
     */
    public void setCalendarViewController(CalendarViewController calendarCalendarViewController) {
        this.calendarViewController = calendarCalendarViewController;
    }


    /**
     * onDown returns true so the detector keeps receiving the rest of the gesture and can report
     * the tap.
     */
    private class CalendarGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            // Column from the tap x, e.g. x = 400 with dayWidth 154 gives 2. An x in the spare
            // strip past seven columns counts as the last column.
            int index = Math.min((int)(e.getX() / dayWidth), 6);
            ZXDate date = startDate.addDays(index);
            // The date is handed to the controller; this view changes only when it is redrawn and
            // reads the focus date again.
            CalendarDayHeaderPageView.this.calendarViewController.setDate(date);
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Consumes the tap's up event; the date change waits for onSingleTapConfirmed, which
            // the detector delivers once the tap can no longer become a double tap.
            return true;
        }

    }

    /**
     * Bridges View.OnTouchListener to GestureDetector; the detector's return value decides whether
     * the touch counts as consumed.
     */
    private static class GestureListener implements View.OnTouchListener{

        private GestureDetector detector;
        public GestureListener(GestureDetector detector) {
            super();
            this.detector = detector;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return detector.onTouchEvent(event);
        }
    }



}
