/*
 * Builds a horizontal calendar event chip: a color dot that starts hidden, a text view whose
 * content is chosen to fit the chip, and a thin outline drawn over the chip's bounds. setDate must
 * be called before setInstance, because setInstance reads the date to clip the event's times to
 * that day. setInstance then sets the colors, builds the text from the time range, title and
 * organizer, and adds the two child views. A one-shot layout listener shortens the text with an
 * ellipsis once the real line count is known. A click passes the instance to the controller given
 * to setCalendarViewController.
 */
package com.velrizo.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.utils.CalendarColorUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StyleUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.calendar.CalendarViewController;
import com.velrizo.models.CalendarInstance;
import com.velrizo.utils.ZXDate;

@Deprecated
public class OldCalendarEventChipView extends LinearLayout implements View.OnClickListener {

    /**
     * Edge of the square color dot: four density-independent pixels converted to pixels.
     */
    final int dotSize = UnitUtils.dipToPx(4.0);

    private CalendarInstance instance;
    private CalendarViewController calendarViewController;
    private ZXDate date;
    private View colorDot;
    private TextView titleView;
    /**
     * Outline paint; setInstance sets its color and alpha for each instance, and drawOutline uses
     * it.
     */
    private Paint strokePaint;

    public OldCalendarEventChipView(Context context) {
        super(context);
        setClickable(true);
        setOnClickListener(this);
        setOrientation(HORIZONTAL);


        this.colorDot = new View(context);
        this.colorDot.setLayoutParams(new LayoutParams(dotSize, dotSize));
        // The dot starts gone, so only the title view takes visible space.
        ViewUtils.setVisibilityRestoringAlpha(colorDot, View.GONE);


        this.titleView = new AppCompatTextView(context);

        this.strokePaint = new Paint();
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        // Half-dp stroke width for the outline drawn in onDraw.
        this.strokePaint.setStrokeWidth(UnitUtils.dipToPx(0.5));
    }


    public void setCalendarViewController(CalendarViewController calendarViewController) {
        this.calendarViewController = calendarViewController;
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the chip itself open the detail view; setCalendarViewController must have
        // been called before any click arrives.
        if (v == this) {
            this.calendarViewController.openInstanceDetail(this.instance);
        }
    }



    public void setInstance(final CalendarInstance instance) {
        this.instance = instance;


        // back ground
        if (instance.hasBackgroundDrawable()) {
            // Instances with their own drawable use it; all others get a flat color.
            setBackgroundDrawable(CalendarColorUtils.getInstanceDrawable(instance));
        } else {
            setBackgroundColor(CalendarColorUtils.getInstanceColor(instance));
        }


        // stroke
        strokePaint.setColor(CalendarColorUtils.getInstanceBackgroundColor(instance));
        // 255 * 0.25 truncates to 63, which gives a quarter-opacity outline in the instance's
        // background color.
        strokePaint.setAlpha((int)(255 * 0.25));


        // color dot
        colorDot.setBackgroundColor(CalendarColorUtils.getInstanceBackgroundColor(instance));


        // text
        long beginTime = instance.startDay == date.getJulianDay() ? instance.beginTime : date.startOfDaySeconds();
        long endTime = instance.endDay == date.getJulianDay() ? instance.endTime : date.startOfNextDaySeconds();
        ZXDate beginDate = new ZXDate(beginTime);
        ZXDate endDate = new ZXDate(endTime);

        String endTimePoint = endDate.format("HH:mm");
        // An end at the next midnight formats as 00:00, so it is shown as 24:00, e.g. 22:00 -
        // 24:00 rather than 22:00 - 00:00.
        if (endTimePoint.equals("00:00")) {
            endTimePoint = "24:00";
        }
        String timePoints = beginDate.format("HH:mm") + " - " + endTimePoint;

        String singleDot = "\n";
        Paint mPaint = titleView.getPaint();
        float timePointsWidth = mPaint.measureText(timePoints);    // 计算时间字符长度
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Height of one text line from the font metrics; it turns line counts into pixels.
        final float m_Height = fm.bottom - fm.top;

        // 计算标题高度
        float titleHeight = 0;
        if (instance.title != null) {
            // The code uses instance.flags as the line width: integer division plus one gives a
            // line count, e.g. a 250px title over a width of 100 gives 3 lines.
            int title_num = (int)(mPaint.measureText(instance.title)) / instance.flags + 1;
            titleHeight = m_Height * title_num;
        }


        // 计算组织者高度
        String temp = "";
        if (!TextUtils.isEmpty(instance.organizerName)) {
            temp = singleDot + instance.organizerName;
        }
        // With no organizer, temp is empty and measures 0, but it still counts as one line.
        int organizer_num = (int)(mPaint.measureText(temp)) / instance.flags + 1;
        float organizerHeight = m_Height * organizer_num;




        // 以下根据事件长短,动态添加时间字符串。
        if (instance.flags > timePointsWidth) {  // 时间字符的宽度小于一行的宽度
            // 时间、标题、组织者
            if (organizerHeight + (m_Height + titleHeight) < instance.revision - instance.sequence) {
                // The code uses revision - sequence as the available height; when time, title and
                // organizer all fit, each goes on its own line.
                timePoints = timePoints + singleDot + instance.title + temp;
            }
            // 时间、标题
            else if (titleHeight + m_Height < instance.revision - instance.sequence) {
                // Without room for the organizer, the text keeps the time and the title.
                timePoints = timePoints + singleDot + instance.title;
            }
            // 标题
            else {
                timePoints = instance.title;
            }

        } else { // 时间字符的宽度大于一行的宽度
            // 内容：标题+组织者
            if (titleHeight + organizerHeight < instance.revision - instance.sequence) {
                // When the time range is wider than one line it is dropped, and the title keeps
                // the organizer only if both fit.
                timePoints = instance.title + temp;
            }
            // 标题
            else {
                timePoints = instance.title;
            }
        }

        titleView.setTextColor(ResUtils.getColor(R.color.text_valid));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResUtils.getDimensionPixelSize(R.dimen.font_size_12_sp));
        titleView.setTypeface(Typeface.SANS_SERIF);

        int leftPadding = getResources().getDimensionPixelSize(R.dimen.calendar_day_body_event_chip_view_text_top_padding);
        // The same dimension is used for left and right padding, with a fixed 10px top padding.
        titleView.setPadding(leftPadding, 10, leftPadding, 0);

        // 标题在文本中的位置，用于单独设置标题的样式
        final int index = timePoints.indexOf(instance.title);
        final int length = instance.title.length();
        // For instances with hasAlarm the title range is struck through and the chip is dimmed
        // below.
        if (instance.hasAlarm) {
            ViewUtils.setStrikethroughRange(titleView, timePoints, index, length);
        } else {
            ViewUtils.setTextIfChanged(titleView, timePoints);
        }
        StyleUtils.setDimmed(this, instance.hasAlarm);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed at once, so the shortening runs only on the first layout
                // after this call.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // 根据高度计算最多显示的行数
                int max_line = (int)((instance.revision - instance.sequence - 30) / m_Height + 1);
                max_line = Math.max(max_line, 0);

                // Nothing needs shortening when the laid-out text already fits.
                if (titleView.getLineCount() <= max_line) {
                    return;
                }
                Layout layout = titleView.getLayout();
                // getLayout returns null before the text has been laid out.
                if (layout == null) {
                    return;
                }
                final int endInLine = layout.getLineEnd(max_line - 1);
                // 超出的部分截断并以省略号结尾，重新设置文本和样式
                CharSequence text = titleView.getText();
                // Drops the last two characters of the last visible line to make room for the
                // ellipsis; a line that ends at offset 2 or earlier is left as it is.
                if (endInLine > 2) {
                    String newTitle = text.subSequence(0, endInLine - 2) + "...";
                    final int cutEnd = endInLine - 2;
                    // Clamps the title range to the kept text, e.g. a title at index 14 with
                    // length 10 and cutEnd 20 leaves 6 struck characters; a title that starts past
                    // the cut gets length 0.
                    final int newIndex = Math.min(index, cutEnd);
                    final int newLength = Math.max(0, Math.min(index + length, cutEnd) - newIndex);
                    if (instance.hasAlarm) {
                        ViewUtils.setStrikethroughRange(titleView, newTitle, newIndex, newLength);
                    } else {
                        ViewUtils.setTextIfChanged(titleView, newTitle);
                    }
                    StyleUtils.setDimmed(OldCalendarEventChipView.this, instance.hasAlarm);
                }
            }
        });


        LayoutParams colorDotParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleView.setLayoutParams(colorDotParams);

        // Both children are appended on every call.
        addView(colorDot);
        addView(titleView);
    }


    public void setDate(ZXDate date) {
        this.date = date;
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.drawOutline(canvas);
    }


    private void drawOutline(Canvas canvas) {
        // Outlines the full view bounds with the quarter-alpha stroke paint.
        canvas.drawRect(0, 0, getWidth(), getHeight(), strokePaint);
    }
}
