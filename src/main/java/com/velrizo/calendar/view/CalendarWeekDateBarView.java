/*
 * Draws a one-row week header: seven columns, each labelled with a day number and short weekday
 * name, to the right of a margin of CalendarWeekPageView.timeLineMarginLeft. Paints and column
 * width are set once, the first time the view gets a nonzero height; until then, and until a view
 * model is bound, onDraw draws nothing. Each draw reads the week's start date and the selected
 * column from the view model. It shades the selected column and today's column, draws bottom
 * borders and dividers, with the selected column's edges in a stronger color, then draws the
 * labels. The static TEMP_DATE is scratch space shared by all instances and overwritten on every
 * draw.
 */
package com.velrizo.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ScreenUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.utils.XsColorUtils;
import com.velrizo.calendar.model.WeekdayHelper;
import com.velrizo.calendar.vm.CalendarWeekDateBarViewModel;
import com.velrizo.utils.ZXDate;

public class CalendarWeekDateBarView extends View implements IView<CalendarWeekDateBarViewModel> {

    private static final int WHITE_COLOR = Color.WHITE;
    /**
     * The bottom border uses 0.2 alpha black; dividers not beside the selection use the lighter
     * 0.1.
     */
    private static final int BORDER_COLOR = XsColorUtils.applyAlpha(Color.BLACK, .2);
    private static final int LIGHT_BORDER_COLOR = XsColorUtils.applyAlpha(Color.BLACK, .1);
    private static final int SELECTED_COLUMN_COLOR = XsColorUtils.applyAlpha(ResUtils.getColor(R.color.event_type_blue), .25);
    private static final int SELECTED_BG_COLOR = Color.parseColor("#eef6fd");
    private static final int TODAY_COLOR = ResUtils.getColor(R.color.event_type_blue);
    /**
     * Half a dip in pixels, used for every border and divider.
     */
    private static final int LINE_WIDTH = UnitUtils.dipToPx(.5);
    /**
     * Shared scratch date, reused so onDraw allocates no dates.
     */
    private static final ZXDate TEMP_DATE = new ZXDate();

    private Paint paint;
    private TextPaint textPaint;
    /**
     * Set once in initPaints by integer division. Example: width 1000 and margin 100 give 900 / 7
     * = 128, leaving 4 px that the last column's border and the right divider reach by extending
     * to the screen width.
     */
    private int columnWidth;

    private CalendarWeekDateBarViewModel viewModel;

    private WeekdayHelper weekdayHelper = WeekdayHelper.getInstance();

    private boolean initialized;

    public CalendarWeekDateBarView(Context context) {
        super(context);
    }

    public CalendarWeekDateBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarWeekDateBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CalendarWeekDateBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Set up the paints once, when the view first gets a height
        if (!initialized && h != 0 && oldh == 0) {
            initialized = true;
            initPaints();
        }
    }

    private void initPaints() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(UnitUtils.spToPx(10));
        columnWidth = (getWidth() - CalendarWeekPageView.timeLineMarginLeft) / 7;
        // Only invalidates, so a model bound before setup gets drawn now.
        onUiRefresh();
    }

    @Override
    public void bindViewModel(CalendarWeekDateBarViewModel viewModel) {
        this.viewModel = viewModel;
        // Registers this view so the model can call onUiRefresh.
        this.viewModel.bindUi(this);
        invalidate();
    }

    @Override
    public void onUiRefresh() {
        invalidate();
    }

    @Override
    public IView createView(Context context, ViewGroup container) {
        return this;
    }

    @Override
    public View getAndroidView() {
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (initialized && viewModel != null) {
            ZXDate date = viewModel.getDate();

            // A value from 0 to 6 is today's column; anything else means today is not in the shown
            // week, so nothing is highlighted.
            Integer todayPosition = date.daysSince(TEMP_DATE.now());
            if (todayPosition < 0 || todayPosition > 6) {
                todayPosition = null;
            }
            // Null means no column is selected.
            Integer selectedPosition = viewModel.getPosition();

            paint.setColor(WHITE_COLOR);
            // The white fill clears the whole bar before anything else is drawn.
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

            if (selectedPosition != null) {
                drawColumnBackground(canvas, selectedPosition, SELECTED_BG_COLOR);
            }
            // Drawn after the selection, so today's color covers the selected background when both
            // fall on the same column.
            if (todayPosition != null) {
                drawColumnBackground(canvas, todayPosition, TODAY_COLOR);
            }

            ViewUtils.setPaintColorIfChanged(paint, BORDER_COLOR);
            // Bottom border under the left margin.
            canvas.drawRect(0, getHeight() - LINE_WIDTH, CalendarWeekPageView.timeLineMarginLeft, getHeight(), paint);

            for (int i = 0;i <= 6;i++) {
                // Only the selected column's bottom edge uses the stronger color.
                int color = selectedPosition != null && i == selectedPosition ? SELECTED_COLUMN_COLOR : BORDER_COLOR;
                ViewUtils.setPaintColorIfChanged(paint, color);
                int left = CalendarWeekPageView.timeLineMarginLeft + columnWidth * i;
                // The last column's border runs to the screen edge, covering the pixels left over
                // from the integer column width.
                int right = i == 6 ? ScreenUtils.getScreenWidth() : left + columnWidth;
                canvas.drawRect(left, getHeight() - LINE_WIDTH, right, getHeight(), paint);
            }
            // Dividers 0 to 7 are column boundaries: column i lies between dividers i and i+1.
            // Example: selectedPosition 3 colors dividers 3 and 4 with SELECTED_COLUMN_COLOR and
            // the rest light.
            for (int i = 0; i <= 7; i++) {
                boolean light = selectedPosition == null || (i != selectedPosition && i != selectedPosition + 1);
                int color = light ? LIGHT_BORDER_COLOR : SELECTED_COLUMN_COLOR;
                ViewUtils.setPaintColorIfChanged(paint, color);
                // The last divider sits at the right screen edge, moved in by one line width so it
                // stays on screen.
                int left = i == 7 ? ScreenUtils.getScreenWidth() - LINE_WIDTH : CalendarWeekPageView.timeLineMarginLeft + columnWidth * i;
                canvas.drawRect(left, 0, left + LINE_WIDTH, getHeight(), paint);
            }

            // Steps one day before the week's start, so the step at the top of each loop pass
            // lands on column 0 first.
            TEMP_DATE.setTimeInSeconds(date.getTimeInSeconds()).withDay(-1);
            for (int i = 0; i < 7; i++) {
                TEMP_DATE.withDay(1);
                int color;
                // Today's label is white, to stand out on its blue background.
                if (todayPosition != null && i == todayPosition) {
                    color = ResUtils.getColor(R.color.text_white);
                } else if (weekdayHelper.isWorkday(i)) {
                    color = ResUtils.getColor(R.color.text_valid);
                } else {
                    color = ResUtils.getColor(R.color.text_gray);
                }
                textPaint.setColor(color);
                int left = CalendarWeekPageView.timeLineMarginLeft + columnWidth * i;
                ViewUtils.drawTextCenteredHorizontally(canvas, TEMP_DATE.getDay() + "/" + TEMP_DATE.getWeekDayShortName(), left, 0, columnWidth, getHeight(), textPaint);
            }
        }
    }

    /**
     * Fills column i over the full height, using the same margin and columnWidth as the borders
     * and labels.
     */
    private void drawColumnBackground(Canvas canvas, int i, int color) {
        paint.setColor(color);
        int left = CalendarWeekPageView.timeLineMarginLeft + columnWidth * i;
        canvas.drawRect(left, 0, left + columnWidth, getHeight(), paint);
    }
}
