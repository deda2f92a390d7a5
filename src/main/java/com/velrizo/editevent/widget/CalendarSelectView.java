/*
 * Draws one month as a 7x6 grid of day numbers under a weekday header, marks the selected start
 * and end days with circles and an optional band, and lets the user tap days or swipe vertically
 * to change month. Each onDraw runs computeMonthDays first; drawRange, drawDayText and onPressAt
 * then map grid indices to dates through the values it leaves. On release, onTouch either picks a
 * date or starts a fling, whose timer posts to handler every 10 ms to animate scrollY and flip
 * months. Surface.layout, run from onLayout, must precede drawing, and callers hear of changes
 * through OnItemClickListener and OnViewScrollListener.
 */
package com.velrizo.editevent.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.velrizo.R;
import com.velrizo.base.utils.DateTimeUtils;
import com.velrizo.base.utils.DisplayUtil;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.utils.ZXDate;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CalendarSelectView extends View implements View.OnTouchListener {
    private static final String TAG = "CalendarSelectView";

    /**
     * Set once in init and used only to colour today's cell.
     */
    private Date today;
    private Date startDate, endDate, displayDate; // 选中的起止日期, 显示的日期

    /**
     * touchedDate is the date under the last press inside the month, or null; a null anchorDate
     * makes applySelection select a single day.
     */
    private Date touchedDate, anchorDate;
    private Date monthStartDate, monthEndDate;
    /**
     * Grid indices run 0..41; firstDayOffset is the cell of the 1st (0 when it falls on Sunday),
     * lastDayIndex is one past the last day, and selectedIndex is written by drawRange and read by
     * drawDayText.
     */
    private int touchIndex, firstDayOffset, lastDayIndex, selectedIndex = -1;

    private boolean isAllDay;
    private boolean flingDown;

    /**
     * Pixels of vertical drag beyond which a release counts as a swipe instead of a tap.
     */
    private int touchSlop = 95;
    private float lastY, textOffset, headerOffset, textBaseline;
    /**
     * scrollY is the vertical pixel offset added to every drawn row; velocity is in px per ms from
     * the last release; friction is the per-tick step the handler derives from it.
     */
    private float scrollY, velocity, friction;
    public static final float BASE_SPEED = 25;

    /**
     * Day-of-month for each of the 42 cells, including the tail of the previous month and the head
     * of the next, which are never drawn as text.
     */
    private int[] dayNumbers = new int[42];

    /**
     * When true, taps go through applySelection and the range band is drawn; when false, a tap
     * moves the whole start-end span.
     */
    private boolean selectMore = false;
    private boolean flinging, rangeMode, scrolling;

    private VelocityTracker velocityTracker;

    private Timer timer;
    private MyTimerTask scrollTask;

    private Calendar calendar;
    private Surface surface; // The area to draw calendar
    private OnItemClickListener itemClickListener;
    private OnViewScrollListener scrollListener;

    public CalendarSelectView(Context context) {
        super(context);
        init();
    }

    public CalendarSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        today = new Date();
        // All three share one Date instance, and copyTimeOfDay changes startDate in place, which
        // also changes the others while they are still the same object.
        endDate = startDate = displayDate = today;
        calendar = Calendar.getInstance();
        calendar.setTime(displayDate);
        surface = new Surface();
        timer = new Timer();

        // 获取屏幕密度
        surface.density = getResources().getDisplayMetrics().density;
        setBackgroundColor(surface.backgroundColor);
        setOnTouchListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A cancelled Timer cannot schedule again, so a new one is made when the view returns
        // after onDetachedFromWindow nulled it.
        if (timer == null) {
            timer = new Timer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the fling ticks so no more messages reach handler after detach.
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        scrollY = 0;
        flinging = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the parent's width and 37.5% of screen height. For example, 1080x1920 gives
        // 1080x720 in a full-width page.
        surface.width = MeasureSpec.getSize(widthMeasureSpec);
        surface.height = (int) ((getResources().getDisplayMetrics().heightPixels) * 0.375);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(surface.width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(surface.height, MeasureSpec.EXACTLY);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Surface.layout derives cells and paints from the size set in onMeasure, so onDraw
        // depends on at least one changed layout having happened.
        if (changed) {
            surface.layout();
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // draw week string
        float baseY = surface.topPadding + surface.headerHeight * 3 / 4;
        // The header is offset by scrollY so it slides together with the grid during a drag or
        // fling.
        float textY = scrollY + baseY;
        for (int i = 0; i < surface.weekdayNames.length; i++) {
            float textX = i * surface.cellWidth + (surface.cellWidth - surface.weekdayPaint.measureText(surface.weekdayNames[i])) / 2;
            // Columns 0 and 6 are Sunday and Saturday and are drawn gray.
            if (i != 0 && i != 6) {
                surface.weekdayPaint.setColor(surface.textColor);
            } else {
                surface.weekdayPaint.setColor(surface.grayColor);
            }
            if (scrollY != 0) {
                // Fades as the grid moves: with height 720 and scrollY 450, scale is |720 - 360| /
                // 720 = 0.5, giving alpha 90 of 180.
                float scale = Math.abs(surface.height - 0.8f * Math.abs(scrollY)) / surface.height;
                surface.weekdayPaint.setAlpha((int) (scale * 180));
            }
            canvas.drawText(surface.weekdayNames[i], textX, textY, surface.weekdayPaint);
        }

        // Must run before drawRange and the day text, which read the offsets, day numbers and
        // month bounds it sets.
        computeMonthDays();

        drawRange(canvas);

        calendar.setTime(displayDate);
        // Year and month are joined only to compare the displayed month with today's; todayIndex
        // stays -1 for any other month.
        String dateStr = "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH);
        calendar.setTime(today);
        String todayStr = "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH);
        int todayIndex = -1;
        if (dateStr.equals(todayStr)) {
            // calendar now holds today, so the 15th in a month whose 1st has offset 2 lands at
            // index 16.
            todayIndex = (calendar.get(Calendar.DATE) + firstDayOffset) - 1;
        }

        // draw calendar days
        for (int i = 0; i < 42; i++) {
            int color = surface.textColor;
            if ((i + 1) % 7 == 1 || (i + 1) % 7 == 0) {
                color = surface.grayColor;
            }

            // Assigned after the weekend check, so today's colour wins on a weekend.
            if (todayIndex != -1 && i == todayIndex) {
                color = surface.todayColor;
            }
            // Only cells of the displayed month get text; the padding days from adjacent months
            // stay blank.
            if (!isBeforeMonth(i) && !isAfterMonth(i)) {
                drawDayText(canvas, i, lunar ? lunarDays[i] : "" + dayNumbers[i], color);
            }
        }
        super.onDraw(canvas);
    }

    // 是否显示农历 以及农历的文案
    private boolean lunar = false;
    /**
     * Filled by computeMonthDays only while lunar is true.
     */
    private String[] lunarDays = new String[42];

    private void setIsLunar(boolean lunar) {
        this.lunar = lunar;
    }

    /**
     * Lays out the 6-week grid of displayDate's month and sets firstDayOffset, lastDayIndex,
     * monthStartDate and monthEndDate. It leaves calendar moved, so every other user calls setTime
     * before reading it.
     */
    private void computeMonthDays() {
        calendar.setTime(displayDate);
        calendar.set(Calendar.DATE, 1);

        int noOfDays = 0;
        // DAY_OF_WEEK is 1 for Sunday, so the grid starts on Sunday and the offset ranges 0..6.
        firstDayOffset = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        dayNumbers[firstDayOffset] = 1;
        if (firstDayOffset > 0) {
            // 本月1号不是周日/第一天，所以要补上上个月的日期
            calendar.set(Calendar.DATE, 0);
            int day = calendar.get(Calendar.DATE);
            int offset = firstDayOffset - 1;
            while (offset >= 0) {
                dayNumbers[offset] = day;
                offset--;
                day--;
            }
            calendar.set(Calendar.DATE, dayNumbers[0]);
        }
        calendar.setTime(displayDate);
        calendar.add(Calendar.MONTH, 1);
        // One month ahead and then DATE 0 lands on the last day of displayDate's month, so DATE
        // reads the month's length; a 31st rolls to the next month's last day first and still
        // comes back correctly.
        calendar.set(Calendar.DATE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        noOfDays = calendar.get(Calendar.DATE);
        // Index firstDayOffset already holds 1, so the loop writes 2..noOfDays after it.
        for (int i = 1; i < noOfDays; i++) {
            dayNumbers[firstDayOffset + i] = i + 1;
        }
        // Exclusive bound: offset 3 with 31 days gives 34, so indices 3..33 are the month.
        lastDayIndex = firstDayOffset + noOfDays;
        calendar.set(Calendar.DATE, dayNumbers[firstDayOffset]);
        // calendar is at the month's last day with the time zeroed, so this is the 1st at
        // midnight, and monthEndDate is midnight after the last day, an exclusive bound.
        monthStartDate = calendar.getTime();
        calendar.set(Calendar.DATE, dayNumbers[lastDayIndex - 1]);
        calendar.add(Calendar.DATE, 1);
        monthEndDate = calendar.getTime();
        calendar.add(Calendar.DATE, -1);

        // Remaining cells count up from 1 for the next month; lastDayIndex 34 fills indices 34..41
        // with 1..8.
        for (int i = firstDayOffset + noOfDays; i < 42; i++) {
            dayNumbers[i] = i - (firstDayOffset + noOfDays) + 1;
        }
        if (lastDayIndex < 42)
            calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.DATE, dayNumbers[41]);

        // Each cell is converted with the displayed year and month plus its day number;
        // getCurrentYear and getCurrentMounth reset calendar to displayDate.
        if (lunar) {
            for (int i = 0; i < 42; i++) {
                ZXDate date = new ZXDate(getCurrentYear(), getCurrentMounth(), dayNumbers[i]);
                lunarDays[i] = date.getLunarDayName();

            }
        }
    }

    /**
     * Does nothing unless the span from startDate to endDate overlaps the displayed month, from
     * monthStartDate up to but not including monthEndDate.
     */
    private void drawRange(Canvas canvas) {
        if (endDate.before(monthStartDate) || !startDate.before(monthEndDate)) {
            return;
        }
        int[] range = new int[] { -1, -1 };
        calendar.setTime(displayDate);
        calendar.add(Calendar.MONTH, -1);
        if (range[1] == -1) {
            calendar.setTime(displayDate);
            // Matches startDate and endDate by calendar day within the month's cells; a side that
            // falls outside this month stays -1.
            findDayIndices(firstDayOffset, lastDayIndex, calendar, range);
        }
        // A start before this month clamps to the 1st's cell; an end after it clamps to
        // lastDayIndex, one past the last day, which drawDayCircle then skips.
        if (range[0] == -1) {
            range[0] = firstDayOffset;
        }
        if (range[1] == -1) {
            range[1] = lastDayIndex;
        }
        // draw range band
        if (selectMore && range[0] != range[1]) {
            int startRow = getRow(range[0]), startCol = getColumn(range[0]);
            int endRow = getRow(range[1]), endCol = getColumn(range[1]);
            for (int i = endRow - startRow; i >= 0; i--) {
                if (i == 0) {
                    // first line, draw from start to end of line
                    if (i == endRow - startRow) {
                        // also last line
                        drawRangeBand(canvas, startCol, startRow == endRow ? endCol : 7, startRow + i, true, true);
                    } else {
                        drawRangeBand(canvas, startCol, startRow == endRow ? endCol : 7, startRow + i, true, false);
                    }
                } else {
                    if (i == endRow - startRow) {
                        // last line, draw from beginning of line to end
                        drawRangeBand(canvas, 1, endCol, startRow + i, false, true);
                    } else {
                        // middle line
                        drawRangeBand(canvas, 1, 7, startRow + i, false, false);
                    }
                }
            }
        }
        // In range mode the end day gets the selected circle and the start the lighter one;
        // otherwise the reverse, and selectedIndex follows the selected circle.
        if (rangeMode) {
            selectedIndex = range[1];
            drawDayCircle(canvas, range[1], surface.selectColor);
            if (range[0] != range[1]) {
                drawDayCircle(canvas, range[0], surface.rangeColor);
            }
        } else {
            selectedIndex = range[0];
            drawDayCircle(canvas, range[0], surface.selectColor);
            if (range[0] != range[1]) {
                drawDayCircle(canvas, range[1], surface.rangeColor);
            }
        }
    }

    /**
     * Fills a strip behind columns startCol..endCol of a 1-based row, as tall as the day circles
     * and centred on them; first and last pull the ends in by half a cell so the band starts or
     * stops at a circle's centre.
     */
    private void drawRangeBand(Canvas canvas, int startCol, int endCol, int row, boolean first, boolean last) {
        float startX = surface.lineWidth + surface.cellWidth * (startCol - 1); // start x position
        // Each cell adds cellWidth minus lineWidth: with cellWidth 150 and lineWidth 1, columns
        // 1..7 run from x 1 to x 1044.
        float endX = startX + (surface.cellWidth - surface.lineWidth) * (endCol - startCol + 1); // end x position
        if (first) {
            startX += surface.cellWidth / 2;
        }
        if (last) {
            endX -= surface.cellWidth / 2;
        }
        if (textBaseline == 0) {
            Paint.FontMetrics fontMetrics = surface.dayPaint.getFontMetrics();
            // Cached on first use as the midpoint of the font's top and bottom relative to the
            // baseline, which moves the baseline to the glyphs' vertical middle.
            textBaseline = fontMetrics.bottom / 2 + fontMetrics.top / 2;
        }

        // 圆形背景大小
        float radius = DisplayUtil.dip2px(getContext(), 16.25f);

        // Same baseline as drawDayText uses for that row.
        float baseY = (row - 1) * surface.cellHeight + headerOffset + scrollY;
        float top = baseY + textBaseline - radius;
        float bottom = top + radius * 2;

        canvas.drawRect(startX, top, endX, bottom, surface.selectPaint);
    }

    private void drawDayCircle(Canvas canvas, int index, int color) {
        // Skips cells outside the month, including the clamped end at lastDayIndex.
        if (isAfterMonth(index) || isBeforeMonth(index)) {
            return;
        }
        int col = getColumn(index);
        int row = getRow(index);

        surface.circlePaint.setColor(color);

        if (textBaseline == 0) {
            Paint.FontMetrics fontMetrics = surface.dayPaint.getFontMetrics();
            textBaseline = fontMetrics.bottom / 2 + fontMetrics.top / 2;
        }

        // 圆形背景大小
        float radius = DisplayUtil.dip2px(getContext(), 16.25f);

        // cx is the centre of the cell; cy is the text baseline, shifted by textBaseline so the
        // circle sits behind the digits.
        float cx = (col - 1) * surface.cellWidth + surface.cellWidth / 2;
        float cy = (row - 1) * surface.cellHeight + headerOffset + scrollY;

        float circleCenterY = cy + textBaseline;

        canvas.drawCircle(cx, circleCenterY, radius, surface.circlePaint);
    }

    private void drawDayText(Canvas canvas, int index, String day, int color) {

        int col = getColumn(index);
        int row = getRow(index);
        surface.dayPaint.setColor(color);
        // The selected day's number takes the background colour so it reads on the filled circle,
        // but only while the selection overlaps this month, because selectedIndex keeps its last
        // value otherwise.
        if (!endDate.before(monthStartDate) && startDate.before(monthEndDate) && index == selectedIndex) {
            surface.dayPaint.setColor(surface.backgroundColor);
        }
        if (scrollY != 0) {
            // Same fade as the header but on the full range: scrollY 450 with height 720 gives
            // alpha 127.
            float scale = Math.abs(surface.height - 0.8f * Math.abs(scrollY)) / surface.height;
            surface.dayPaint.setAlpha((int) (scale * 255));
        }
        float textWidth = surface.dayPaint.measureText(day);
        textOffset = (surface.cellWidth - surface.dayPaint.measureText(day)) / 2;
        // Centres the text in its column.
        float x = (col - 1) * surface.cellWidth + surface.cellWidth / 2 - textWidth / 2;
        float y = (row - 1) * surface.cellHeight + headerOffset + scrollY;
        canvas.drawText(day, x, y - 1, surface.dayPaint);
    }

    /**
     * Walks cells from startIndex up to endIndex, sets the passed calendar's DATE to each day
     * number and compares year, month and day with startDate and endDate, so time of day is
     * ignored; it stops at the first end match.
     */
    private void findDayIndices(int startIndex, int endIndex, Calendar calendar, int[] range) {
        ZXDate startZXDate = new ZXDate(startDate);
        ZXDate endZXDate = new ZXDate(endDate);
        for (int i = startIndex; i < endIndex; i++) {
            calendar.set(Calendar.DATE, dayNumbers[i]);
            Date date = calendar.getTime();
            ZXDate zxDate = new ZXDate(date);
            if (zxDate.getYear() == startZXDate.getYear() && zxDate.getMonth() == startZXDate.getMonth() && zxDate.getDay() == startZXDate.getDay()) {
                range[0] = i;
            }
            if (zxDate.getYear() == endZXDate.getYear() && zxDate.getMonth() == endZXDate.getMonth() && zxDate.getDay() == endZXDate.getDay()) {
                range[1] = i;
                break;
            }
        }
    }

    public Date getSelectedStartDate() {
        return startDate;
    }

    public Date getSelectedEndDate() {
        return endDate;
    }

    private boolean isBeforeMonth(int position) {
        return position < firstDayOffset;
    }

    /**
     * lastDayIndex is exclusive, so that index itself counts as after the month.
     */
    private boolean isAfterMonth(int position) {
        return position >= lastDayIndex;
    }

    private int getColumn(int index) {
        // 1-based column and row: index 16 gives column 3, row 3.
        return (index) % 7 + 1;
    }

    private int getRow(int index) {
        return (index) / 7 + 1;
    }

    public String getYearAndmonth() {
        calendar.setTime(displayDate);
        // MONTH is 0-based, so March shows as 3, with no zero padding.
        return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1);
    }

    public int getCurrentYear() {
        calendar.setTime(displayDate);
        return calendar.get(Calendar.YEAR);
    }

    public int getCurrentMounth() {
        calendar.setTime(displayDate);
        // Returns the 0-based Calendar month.
        return calendar.get(Calendar.MONTH);
    }

    /**
     * @return 显示区的日期月份
     */
    public String prevMonth() {
        // Calendar.add keeps the day where it can and clamps otherwise, so the 31st moving into a
        // 30-day month becomes the 30th.
        calendar.setTime(displayDate);
        calendar.add(Calendar.MONTH, -1);
        displayDate = calendar.getTime();
        if (scrollListener != null) {
            scrollListener.onScroll(displayDate);
        }
        invalidate();
        return getYearAndmonth();
    }

    /**
     * @return 显示区的日期月份
     */
    public String nextMonth() {
        calendar.setTime(displayDate);
        calendar.add(Calendar.MONTH, +1);
        displayDate = calendar.getTime();
        if (scrollListener != null) {
            scrollListener.onScroll(displayDate);
        }
        invalidate();
        return getYearAndmonth();
    }

    /**
     * Changes only the shown month; the selection dates stay as they were.
     */
    public void setCalendarData(Date date) {
        calendar.setTime(date);
        displayDate = date;
        invalidate();
    }

    public void getCalendatData() {
        calendar.getTime();
    }

    public boolean isSelectMore() {
        return selectMore;
    }

    public void setSelectMore(boolean mSelectMore) {
        selectMore = mSelectMore;
    }

    private void onPressAt(float x, float y) {
        // Presses in the header are ignored apart from the redraw.
        if (y > surface.topPadding + surface.headerHeight) {
            int col = (int) (Math.floor(x / surface.cellWidth) + 1);
            int row = (int) (Math.floor((y - (surface.topPadding + surface.headerHeight)) / Float.valueOf(surface.cellHeight)) + 1);
            // Column 3 in row 2 gives index 3 + 7 - 1 = 9; rows ignore scrollY, which ACTION_DOWN
            // has just reset to 0.
            touchIndex = col + (row - 1) * 7 - 1;
            calendar.setTime(displayDate);
            if (isBeforeMonth(touchIndex) || isAfterMonth(touchIndex)) {
                touchedDate = null;
                return;
            }
            // Only DATE changes, so touchedDate keeps displayDate's time of day.
            calendar.set(Calendar.DATE, dayNumbers[touchIndex]);
            touchedDate = calendar.getTime();
        }
        invalidate();
    }

    /**
     * Sets the selection without redrawing or notifying listeners; a null current makes the next
     * applySelection select a single day.
     */
    public void initDates(Date current, Date start, Date end) {
        anchorDate = current;
        startDate = start;
        endDate = end;
    }

    public void updateDates(Date current, Date start, Date end) {
        anchorDate = current;
        startDate = start;
        endDate = end;
    }

    public void initDatesWithPending(Date start, Date end, Date anchor, Date pending) {
        anchorDate = anchor;
        touchedDate = pending;
        startDate = start;
        endDate = end;
    }

    /**
     * Treats the date as a tap: applySelection moves start or end according to the mode, the shown
     * month jumps to it, then the scroll and click listeners fire in that order.
     */
    public void setStartDate(Date touchedDate) {
        this.touchedDate = touchedDate;
        applySelection();
        displayDate = this.touchedDate;
        if (scrollListener != null) {
            scrollListener.onScroll(displayDate);
        }
        if (itemClickListener != null) {
            itemClickListener.onItemClick(startDate, endDate, this.touchedDate);
        }
        invalidate();
    }

    /**
     * Runs the same steps as setStartDate; applySelection, not the method name, decides which end
     * moves.
     */
    public void setEndDate(Date touchedDate) {
        this.touchedDate = touchedDate;
        applySelection();
        displayDate = this.touchedDate;
        if (scrollListener != null) {
            scrollListener.onScroll(displayDate);
        }
        if (itemClickListener != null) {
            itemClickListener.onItemClick(startDate, endDate, this.touchedDate);
        }
        invalidate();
    }

    public void setRangeMode(boolean mode) {
        rangeMode = mode;
    }

    private void applySelection() {
        // Has no effect while touchedDate is null.
        if (touchedDate != null) {

            if (anchorDate == null) {
                endDate = startDate = touchedDate;
            }
            else if (!rangeMode) {
                // Outside range mode the span moves: start takes the touched day with its own time
                // of day, and end becomes start plus the day count from DateTimeUtils plus one
                // hour, so 9:00 with a two-day span ends at 10:00 two days after the touched day.
                int days = (int) DateTimeUtils.daysBetweenMillis(startDate.getTime(), endDate.getTime());
                copyTimeOfDay(startDate, touchedDate);
                calendar.setTime(startDate);
                calendar.add(Calendar.DATE, days);
                endDate = new Date(calendar.getTimeInMillis() + ZXDate.SECONDS_PER_HOUR * 1000L);
            } else if (startDate.before(touchedDate)) {
                anchorDate = endDate = touchedDate;
            } else {
                anchorDate = startDate = endDate = touchedDate;
            }
        }
    }

    /**
     * Moves target to source's instant, then restores target's hours, minutes and seconds;
     * milliseconds come from source, and the Date setters work in the default time zone.
     */
    private static void copyTimeOfDay(Date target, Date source) {
        // save time.
        int hours = target.getHours();
        int minutes = target.getMinutes();
        int seconds = target.getSeconds();

        target.setTime(source.getTime());
        target.setHours(hours);
        target.setMinutes(minutes);
        target.setSeconds(seconds);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed = false;

        if (velocityTracker == null) {
            // Obtained on the first touch and reused for later gestures.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (scrollTask == null) {
                scrollY = 0;
                lastY = event.getY();
                onPressAt(event.getX(), event.getY());
            } else {
                // A press while a fling task is running is ignored and returns false.
                return consumed;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            float currentY = event.getY();
            float dy = currentY - lastY;
            // scrollY accumulates the drag so rows follow the finger; past touchSlop the release
            // is treated as a swipe.
            scrollY += dy;
            if (Math.abs(scrollY) > touchSlop) {
                scrolling = true;
            }
            lastY = currentY;
            // Redraws whenever the finger moves.
            if (dy != 0) {
                invalidate();
            }
            break;
        case MotionEvent.ACTION_UP:
            velocityTracker.computeCurrentVelocity(1, 0.01f);
            velocityTracker.computeCurrentVelocity(1000);
            // computeCurrentVelocity(1000) gives px per second, so dividing by 1000 yields px per
            // ms, positive for downward movement.
            velocity = velocityTracker.getYVelocity() / 1000;

            // A swipe hands scrollY to startFling; a tap snaps back to 0 and applies the pressed
            // date if onPressAt found one.
            if (scrolling) {
                startFling();
                scrolling = false;
            } else {
                scrollY = 0;
                if (touchedDate != null) {
                    if (selectMore) {
                        applySelection();
                        
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(startDate, endDate, touchedDate);
                        }
                    } else {
                        // Moves start to the tapped date and shifts end by the same number of
                        // days and the same hour and minute differences. For example, 9:00 to
                        // 11:30 keeps the end 2h30m after the new start.
                        ZXDate start = new ZXDate(startDate);
                        ZXDate end = new ZXDate(endDate);
                        int days = (int) DateTimeUtils.daysBetween(start, end);
                        calendar.setTime(touchedDate);
                        calendar.add(Calendar.DATE, days);
                        calendar.add(Calendar.HOUR, end.getHour() - start.getHour());
                        calendar.add(Calendar.MINUTE, end.getMinute() - start.getMinute());

                        endDate = calendar.getTime();
                        // startDate takes touchedDate as is, whose time of day comes from
                        // displayDate.
                        startDate = touchedDate;
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(startDate, endDate, touchedDate);
                        }
                    }

                    invalidate();
                }
            }
            break;
        }

        return true;
    }

    public void setIsAllDay(boolean isAllDay) {
        this.isAllDay = isAllDay;
    }

    public boolean getIsAllDay() {
        return isAllDay;
    }

    /**
     * A near-zero offset just resets; otherwise any running task is replaced and ticks are
     * scheduled at once, then every 10 ms.
     */
    private void startFling() {
        if (Math.abs(scrollY) < 0.0001) {
            scrollY = 0;
        } else {
            if (scrollTask != null) {
                scrollTask.cancel();
                scrollTask = null;
            }
            // A downward drag later flips to the previous month, an upward drag to the next.
            flingDown = scrollY > 0 ? true : false;
            flinging = true;
            scrollTask = new MyTimerTask(handler);
            timer.schedule(scrollTask, 0, 10);
        }
    }

    /**
     * Created with the Looper of the thread that builds the view, so each tick updates scrollY and
     * invalidates on that thread. friction is |velocity| * 1.4 + 25 px per tick, so 2 px/ms gives
     * 27.8. While flinging, scrollY grows away from 0 until it passes the height, then the month
     * flips and scrollY jumps to the opposite edge, 730 becoming -720 for height 720; after that
     * it shrinks toward 0 and snaps there, cancelling the task, once under one step.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            friction = Math.abs(velocity) * 1.4f + BASE_SPEED;
            if (Math.abs(scrollY) > surface.height && flinging) {
                flinging = false;
                scrollY = -scrollY / Math.abs(scrollY) * surface.height;
                if (flingDown) {
                    prevMonth();
                } else {
                    nextMonth();
                }
            } else if (Math.abs(scrollY) < friction) {
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                }
                scrollY = 0;
            } else if (Math.abs(scrollY) <= surface.height) {
                if (flinging) {
                    scrollY = scrollY + scrollY / Math.abs(scrollY) * friction;
                } else {
                    scrollY = scrollY - scrollY / Math.abs(scrollY) * friction;
                }
            }
            else if (Math.abs(scrollY) >= surface.height && !flinging) {
                scrollY = scrollY - scrollY / Math.abs(scrollY) * friction;
            }
            invalidate(); // 然后触发onDraw()
        }
    };

    /**
     * Runs on the Timer's background thread and only posts an empty message, leaving every state
     * change to handler.
     */
    private class MyTimerTask extends TimerTask {
        Handler handler;

        public MyTimerTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            handler.sendMessage(msg);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnViewScrollListener(OnViewScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * touchTime is the date that was tapped or passed to setStartDate or setEndDate.
     */
    public interface OnItemClickListener {
        void onItemClick(Date startTime, Date endTime, Date touchTime);
    }

    public interface OnViewScrollListener {
        void onScroll(Date showTime);
    }

    /**
     * Holds the measured size, derived cell metrics, colours and paints; width and height come
     * from onMeasure and the rest from layout.
     */
    private class Surface {
        public float density;

        public int width;
        public int height;

        public float topPadding;
        public float headerHeight;
        public float cellWidth;
        public float cellHeight;
        public float lineWidth;

        public int backgroundColor = ResUtils.getColor(R.color.bg_white);
        private int textColor = ResUtils.getColor(R.color.text_valid);

        private int grayColor = ResUtils.getColor(R.color.text_gray);
        public int todayColor = ResUtils.getColor(R.color.text_blue);
        public int selectColor = ResUtils.getColor(R.color.bg_btn_blue);
        public int rangeColor = ResUtils.getColor(R.color.blue_def0ff);

        public Path gridPath;
        public Paint weekdayPaint;
        public Paint borderPaint;
        public Paint dayPaint;
        public Paint circlePaint; // 选中圆点
        public Paint selectPaint; // 选中效果的paint

        public String[] weekdayNames = { "日", "一", "二", "三", "四", "五", "六" };

        float smallTextSize;

        public void layout() {

            // Height splits into 7 parts: the header takes 0.8 of one part and the rest spreads
            // over 6.1 rows, so 720 px gives a header of 82.3 and rows of 104.5.
            float workHeightTotal = height / 7f;

            topPadding = 0;
            headerHeight = (float) (workHeightTotal * 0.8);
            cellHeight = (height - topPadding - headerHeight) / 6.1f; // make
                                                                      // calendar
                                                                      // area
                                                                      // 'shorter'
            cellWidth = width / 7f;

            borderPaint = new Paint();
            borderPaint.setColor(grayColor);
            borderPaint.setStyle(Paint.Style.STROKE);

            lineWidth = (float) (0.5 * density);
            // Half a dp, but never under 1 px; density 3 gives 1.5.
            lineWidth = lineWidth < 1 ? 1 : lineWidth;
            borderPaint.setStrokeWidth(lineWidth);

            weekdayPaint = new Paint();
            weekdayPaint.setColor(textColor);
            weekdayPaint.setAntiAlias(true);
            float normalTextSize = headerHeight * 0.5f;
            weekdayPaint.setTextSize(normalTextSize);
            weekdayPaint.setTypeface(Typeface.SANS_SERIF);

            dayPaint = new Paint();
            dayPaint.setColor(textColor);
            dayPaint.setAntiAlias(true);
            // Day numbers are 0.4 of the row height, about 41.8 px for 104.5 px rows.
            smallTextSize = cellHeight * 0.4f;
            dayPaint.setTextSize(smallTextSize);
            dayPaint.setTypeface(Typeface.SANS_SERIF);

            gridPath = new Path();
            gridPath.rLineTo(width, 0);
            // first line
            gridPath.moveTo(0, topPadding + headerHeight);
            gridPath.rLineTo(width, 0);
            // the inner grid lines
            for (int i = 1; i < 6; i++) {
                gridPath.moveTo(0, topPadding + headerHeight + i * cellHeight);
                gridPath.rLineTo(width, 0);
                gridPath.moveTo(i * cellWidth, topPadding);
                gridPath.rLineTo(0, height - topPadding);
            }

            gridPath.moveTo(6 * cellWidth, topPadding);
            gridPath.rLineTo(0, height - topPadding);

            circlePaint = new Paint();
            circlePaint.setAntiAlias(true);
            circlePaint.setStyle(Paint.Style.FILL);
            circlePaint.setColor(selectColor);
            selectPaint = new Paint();
            selectPaint.setAntiAlias(true);
            selectPaint.setStyle(Paint.Style.FILL);
            selectPaint.setColor(rangeColor);
            // 加载完后才能得到
            headerOffset = surface.topPadding + surface.headerHeight + surface.cellHeight * 3 / 4;
        }
    }
}
