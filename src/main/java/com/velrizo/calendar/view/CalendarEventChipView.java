/*
 * Renders one calendar instance as a horizontal chip: a small color dot, then a text view, over a
 * striped or dark background, with a translucent border in the event's main color. setInstance
 * builds everything: it clips the instance's times to the chip's date, picks how much of time,
 * title and organizer fits the chip's height, and after the first layout trims overflowing lines
 * with an ellipsis. setDate must be called before setInstance, which reads the date, and
 * setCalendarViewController must be called before the chip can be clicked.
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
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.utils.EventTypeUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StyleUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.calendar.CalendarViewController;
import com.velrizo.models.CalendarInstance;
import com.velrizo.utils.ZXDate;

public class CalendarEventChipView extends LinearLayout implements View.OnClickListener {

    TextView textView;
    private View colorDot;
    private Paint strokePaint;
    private CalendarInstance instance;
    private ZXDate date;

    private CalendarViewController viewController;

    /**
     * The chip is its own click listener. Children are created here but only added at the end of
     * setInstance.
     */
    @SuppressWarnings("ResourceType")
    public CalendarEventChipView(Context context) {
        super(context);
        setClickable(true);
        setOnClickListener(this);

        // 设置排列方向
        setOrientation(HORIZONTAL);

        // 创建圆点视图
        colorDot = new View(context);
        // A 4 dp square dot, created hidden.
        int dimension = UnitUtils.dipToPx(4.0);
        colorDot.setLayoutParams(new LinearLayout.LayoutParams(dimension, dimension));

        ViewUtils.setVisibilityIfChanged(colorDot, GONE);

        // 创建日历视图上的文本
        textView = new AppCompatTextView(context);

        // Border paint; its color and alpha are set per instance in setInstance, and drawBorder
        // strokes the outline with it.
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(UnitUtils.dipToPx(0.5));
    }

    public void setCalendarViewController(CalendarViewController viewController) {
        this.viewController = viewController;
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the chip itself are forwarded; viewController must already be set, or the
        // call fails with a null reference.
        if (v == this) {
            viewController.onInstanceClick(instance);
        }
    }

    /**
     * Call once per chip: the end of this method adds colorDot and textView, and Android rejects
     * adding a view that already has a parent.
     */
    public void setInstance(final CalendarInstance instance) {
        this.instance = instance;

        // 条纹背景或纯色背景
        if (instance.hasStripeBackground()) {
            setBackgroundDrawable(EventTypeUtils.getEventStripeDrawable(instance.eventType));
        } else {
            setBackgroundColor(EventTypeUtils.getInstanceDarkColor(instance));
        }
        // Alpha 63 of 255 makes the border about a quarter opaque; the same resolved color fills
        // the dot.
        strokePaint.setColor(EventTypeUtils.getInstanceColorIndex(instance));
        strokePaint.setAlpha(63);

        colorDot.setBackgroundColor(EventTypeUtils.getInstanceColorIndex(instance));

        // Clips a multi-day instance to this chip's day: the real begin or end time is used only
        // on the instance's own first or last day, and the day boundary otherwise.
        long startTime = instance.startDay == date.getJulianDay() ? instance.beginTime : date.startOfDaySeconds();
        long endTime = instance.endDay == date.getJulianDay() ? instance.endTime : date.startOfNextDaySeconds();

        ZXDate startDate = new ZXDate(startTime);
        String strTime = new ZXDate(endTime).format("HH:mm");
        // An end clipped to the next day's start formats as 00:00 and is shown as 24:00, so a
        // block running to midnight reads e.g. 22:00 - 24:00.
        strTime = strTime.equals("00:00")? "24:00" : strTime;
        String stringDate = startDate.format("HH:mm") + " - " + strTime;

        Paint paint = textView.getPaint();
        // 时间段的宽度
        float dateWidth = paint.measureText(stringDate);
        // 图形容器的高度
        float wrapHeight = instance.revision - instance.sequence;
        // 每行的高度
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Full line height from the font's top to bottom, used for every height estimate here and
        // in the layout listener.
        float lineHeight = fm.bottom - fm.top;
        // 以下显示的文本总高度=标题总高度 + 时间段高度（一行） + 地点总高度
        // 标题换行次数
        float titleLineNum = (int) paint.measureText(instance.title) / instance.flags + 1;
        // instance.flags serves as the usable line width, so the line count is measured width over
        // flags plus one; a title shorter than one line still counts as one line.
        float titleTotalHeight = titleLineNum * lineHeight;
        String address = "";
        if (!TextUtils.isEmpty(instance.organizerName)) {
            address = "\n" + instance.organizerName;
        }
        // 地点换行次数
        float addressLineNum = (int) paint.measureText(address) / instance.flags + 1;
        // With no organizer the address is empty but still counts as one line, so the estimate
        // always reserves a line for it.
        float addressTotalHeight = addressLineNum * lineHeight;

        String content;
        // When flags exceeds the time string's width the time takes its own line; the options are
        // then tried from most to least content against revision minus sequence as the available
        // height.
        if (instance.flags > dateWidth) {
            if (lineHeight + titleTotalHeight + addressTotalHeight < wrapHeight) {
                // 时间 + 标题 + 地点
                content = stringDate + "\n" + instance.title + address;
            } else if (lineHeight + titleTotalHeight < wrapHeight) {
                // 时间 + 标题
                content = stringDate + "\n" + instance.title;
            } else {
                // 保证至少显示标题
                content = instance.title;
            }
        } else {
            // 标题 + 地点
            if (titleTotalHeight + addressTotalHeight < wrapHeight) {
                content = instance.title + address;
            } else {
                content = instance.title;
            }
        }

        textView.setTextColor(ResUtils.getColor(R.color.calendar_event_chip_title_text));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResUtils.getDimension(R.dimen.calendar_event_chip_title_text_size));
        textView.setTypeface(Typeface.SANS_SERIF);
        int paddingSize = getResources().getDimensionPixelSize(R.dimen.calendar_event_chip_title_padding_horizontal);
        textView.setPadding(paddingSize, 10, paddingSize, 0);

        // 定位标题的位置
        int start = content.indexOf(instance.title);
        // start locates the title inside content and end is taken from the title's length; both
        // feed the strikethrough applied when hasAlarm is set.
        int end = instance.title.length();
        if (instance.hasAlarm) {
            ViewUtils.setStrikethroughRange(textView, content, start, end);
        } else {
            ViewUtils.setTextIfChanged(textView, content);
        }
        // The whole chip is dimmed under the same hasAlarm flag.
        StyleUtils.setDimmed(this, instance.hasAlarm);

        // Copied under other names because the listener declares its own local end, which would
        // hide the outer one.
        final int finalEnd = end;
        final int finalStart = start;
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressWarnings("all")
            public void onGlobalLayout() {
                // Removed first so the trim runs only once, after the text has a layout.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Lines that fit in the height less 30; e.g. height 100 and lineHeight 20 give 70
                // / 20 + 1 = 4.5, truncated to 4.
                int maxLines = Math.max((int) ((instance.revision - instance.sequence - 30) / lineHeight + 1), 0);
                // 超出可显示的行数时截断并加省略号
                if (textView.getLineCount() > maxLines) {
                    Layout layout = textView.getLayout();
                    if (layout != null) {
                        int end = layout.getLineEnd(maxLines - 1);
                        // end > 2 keeps end - 2 positive, so the last two characters of the final
                        // visible line can be replaced by the ellipsis.
                        if (end > 2) {
                            CharSequence text = textView.getText();
                            String newStr = text.subSequence(0, end - 2) + "...";
                            if (instance.hasAlarm) {
                                ViewUtils.setStrikethroughRange(textView, newStr, finalStart, finalEnd);
                            } else {
                                ViewUtils.setTextIfChanged(textView, newStr);
                            }
                            StyleUtils.setDimmed(CalendarEventChipView.this, instance.hasAlarm);
                        }
                    }
                }
            }
        });

        // The text fills the chip after the fixed-size dot.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(lp);

        addView(colorDot);
        addView(textView);
    }

    public void setDate(ZXDate date) {
        this.date = date;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The border is drawn after super.onDraw so it sits over the background.
        drawBorder(canvas);
    }

    private void drawBorder(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), strokePaint);
    }
}
