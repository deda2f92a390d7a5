/*
 * Draws a vertical wheel of strings that the user can drag or fling. Rather than moving an index,
 * the code rotates the items list (first to end, or last to front), so the centre slot keeps its
 * index while scrollOffset shifts the drawing by pixels. Touch moves add to the offset and rotate
 * once it passes half an item pitch. On release a Timer posts to scrollHandler every 10 ms, which
 * glides or settles the offset to zero and then reports the centre item. onMeasure must run before
 * anything is drawn, since it sets the sizes.
 */
package com.velrizo.editevent.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.velrizo.R;
import com.velrizo.base.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@Deprecated
public class PickerView extends View {

    public static final String TAG = "PickerView";

    /**
     * Item pitch is minTextSize times this factor; at a measured height of 480 px, minTextSize is
     * 40 and adjacent items sit 112 px apart.
     */
    public static final float ITEM_SPACING_FACTOR = 2.8f;
    /**
     * Pixels moved per 10 ms tick when settling, the distance under which the offset snaps to
     * zero, and the per-tick multiplier of fling speed.
     */
    public static final float SCROLL_STEP = 5.0f;

    public interface OnSelectListener {
        void onSelected(String selected, int backCount, int forwardCount);
    }

    public boolean fiveStepMode = false;
    public int stepSize = 5;

    private OnSelectListener listener;
    private Paint selectedPaint;
    private Paint highlightPaint;
    private Paint otherPaint;

    /**
     * setData keeps the caller's list rather than a copy, so rotations reorder that list too, and
     * it must allow remove and add.
     */
    private List<String> items;

    private int selectedIndex;
    private Timer timer;
    private float maxTextSize = 80;
    private float minTextSize = 40;
    private float maxAlpha = 255;
    private float minAlpha = 120;
    private float lastTouchY;

    private VelocityTracker velocityTracker;


    private MyTimerTask scrollTask;

    private int shiftBackCount = 0;
    private int shiftForwardCount = 0;
    private boolean flinging = false;
    private float scrollOffset = 0;
    private boolean measured = false;

    Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Within one step of rest the offset snaps to zero; the listener is told only when a
            // running task is stopped here.
            if (Math.abs(scrollOffset) < SCROLL_STEP) {
                scrollOffset = 0;
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    notifySelected();
                }
            } else if (flinging) {
                // 滚动或惯性滚动超过一个选项，惯性滚动可以多滚动几个item
                if (Math.abs(scrollOffset) < (minTextSize * ITEM_SPACING_FACTOR *
                        0.5f * Math.abs(flingVelocity))) {
                    scrollOffset += (flingVelocity * SCROLL_STEP);
                } else {
                    // A positive offset means the column moved down, which brings the last item to
                    // the front.
                    boolean forward = scrollOffset > 0 ? true : false;
                    final int steps = (int) Math.abs(scrollOffset / (minTextSize * ITEM_SPACING_FACTOR));
                    for (int i = 0; i < steps; i++) {
                        if (forward) {
                            moveLastToFront();
                            shiftForwardCount++;
                            scrollOffset -= minTextSize * ITEM_SPACING_FACTOR;
                        } else {
                            moveFirstToEnd();
                            shiftBackCount++;
                            scrollOffset += minTextSize * ITEM_SPACING_FACTOR;
                        }
                    }
                    flinging = false;
                }
            } else {
                // Settle phase: step toward zero by SCROLL_STEP, for example -23, -18, -13, -8,
                // -3, after which the snap above applies.
                scrollOffset -= scrollOffset / Math.abs(scrollOffset) * SCROLL_STEP;
                flinging = false;
            }
            PickerView.this.invalidate();
        }
    };

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public PickerView(Context context) {
        super(context);
        initPaints();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    private void notifySelected() {
        if (listener != null) {
            listener.onSelected(items.get(selectedIndex), shiftBackCount, shiftForwardCount);
        }
    }

    /**
     * The middle element becomes the centre: 7 items give index 3, and an empty list gives 0.
     */
    public void setData(List<String> items) {
        this.items = items;
        selectedIndex = items.size() / 2;
        invalidate();
    }

    /**
     * index is first divided by stepSize (35 becomes 7 in fiveStepMode), then the list is rotated
     * until that element sits at size / 2. With 10 items and index 7, move is -2, so two
     * moveFirstToEnd calls bring it to index 5. The index counts positions in the current, already
     * rotated order.
     */
    public void setSelected(int index) {
        stepSize = (fiveStepMode) ? 5 : 1;

        selectedIndex = (index / stepSize);
        int move = items.size() / 2 - selectedIndex;
        if (move < 0) {
            for (int i = 0; i < -move; i++) {
                moveFirstToEnd();
                selectedIndex--;
            }
        } else if (move > 0) {
            for (int i = 0; i < move; i++) {
                moveLastToFront();
                selectedIndex++;
            }
        }
        invalidate();
    }

    /**
     * Matches with equals against the current, already rotated order. The position found is
     * scaled by the step first, so the stepSize division brings it back to that position, and an
     * unknown name changes nothing.
     */
    public void setSelected(String name) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(name)) {
                setSelected(i * ((fiveStepMode) ? 5 : 1));
                break;
            }
        }
    }

    private void moveFirstToEnd() {
        String first = items.get(0);
        items.remove(0);
        items.add(first);
    }

    private void moveLastToFront() {
        String last = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, last);
    }

    /**
     * Besides the paints, this creates the timer and an empty item list, so both constructors
     * start with them.
     */
    private void initPaints() {

        timer = new Timer();
        items = new ArrayList<>();
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setColor(ResUtils.getColor(R.color.text_blue));
        selectedPaint.setTypeface(Typeface.SANS_SERIF);

        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(ResUtils.getColor(R.color.event_type_blue_bg));

        otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        otherPaint.setStyle(Paint.Style.FILL);
        otherPaint.setTextAlign(Paint.Align.CENTER);
        otherPaint.setColor(ResUtils.getColor(R.color.text_gray));
        otherPaint.setTypeface(Typeface.SANS_SERIF);
    }

    private float middleScale = 1.0f;
    private float otherScale = 1.0f;
    private boolean highlighted = false;

    public void setMiddleTextSizeScale(float scale) {
        middleScale = scale;
    }

    public void setOtherTextSizeScale(float scale) {
        otherScale = scale;
    }

    /**
     * Whatever the flag, this resets both colours and shrinks both text scales to 0.8; only the
     * circle behind the centre item depends on it.
     */
    public void setHighlighted(boolean isHighlighted) {
        highlighted = isHighlighted;
        selectedPaint.setColor(ResUtils.getColor(R.color.text_blue));
        otherPaint.setColor(ResUtils.getColor(R.color.text_valid));
        setOtherTextSizeScale(0.8f);
        setMiddleTextSizeScale(0.8f);
    }

    private void drawMiddleItem(Canvas canvas) {
        // Centre text shrinks with the offset over a range of a quarter of the height: at height
        // 480 and offset 60 the scale is 0.75, giving size 55 between 40 and 60, which is then
        // multiplied by middleScale and 0.9.
        float scale = computeScale(viewHeight / 4.0f, scrollOffset);
        float size = (scale * (maxTextSize - minTextSize) + minTextSize);
        selectedPaint.setTextSize(size * middleScale * 0.9f);
        selectedPaint.setAlpha((int) (scale * (maxAlpha - minAlpha) + minAlpha));
        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + scrollOffset);
        Paint.FontMetricsInt fm = selectedPaint.getFontMetricsInt();
        // Subtracting the mean of the font's top and bottom centres the glyphs vertically on y.
        float baseline = (float) (y - (fm.bottom / 2.0 + fm.top / 2.0));

        if (highlighted)
            canvas.drawCircle(x, viewHeight / 2.0f, size * 1.2f, highlightPaint);
        if (items.size() != 0) {
            canvas.drawText(items.get(selectedIndex), x, baseline, selectedPaint);
        } else {
            canvas.drawText("0", x, baseline, selectedPaint);
        }

        // Every remaining item above and below is drawn; those beyond the range get scale 0, hence
        // minimum size and alpha.
        for (int i = 1; selectedIndex - i >= 0; i++) {
            drawItem(canvas, i, -1);
        }

        for (int i = 1; selectedIndex + i < items.size(); i++) {
            drawItem(canvas, i, 1);
        }

    }

    private float itemBaseline;

    private void drawItem(Canvas canvas, int position, int direction) {
        float itemSpacing = minTextSize * ITEM_SPACING_FACTOR * position;
        // Distance from the centre is the item's pitch multiple plus the offset in its direction:
        // above (direction -1), with offset 20 and pitch 112, the first item is 92 px away and
        // drawn at y = height / 2 - 92.
        float spacing = direction * scrollOffset + itemSpacing;
        float scale = computeScale(viewHeight / 4.0f, spacing);
        float size = (scale * (maxTextSize - minTextSize) + minTextSize);
        otherPaint.setTextSize(size * otherScale);
        // In compact mode neighbours keep the paint's current alpha instead of fading.
        if (compactMode == false) {
            otherPaint.setAlpha((int) (scale * (maxAlpha - minAlpha) + minAlpha));
        }
        float x = (float) (viewWidth / 2.0);
        float y = (float) (spacing * direction + viewHeight / 2.0);
        Paint.FontMetricsInt fm = otherPaint.getFontMetricsInt();
        float baseline = (float) (y - (fm.bottom / 2.0 + fm.top / 2.0));
        itemBaseline = (float) ((minTextSize * ITEM_SPACING_FACTOR) - (fm.bottom / 2.0 + fm.top / 2.0));

        canvas.drawText(items.get(selectedIndex + direction * position), x, baseline, otherPaint);
    }

    private float computeScale(float range, float spacing) {
        // 1 - (spacing / range)^2, clamped at 0: half the range gives 0.75, and the full range or
        // beyond gives 0.
        float scale = (float) (1 - Math.pow((spacing / range), 2));
        if (scale < 0) {
            scale = 0;
        }
        return scale;
    }

    private float flingVelocity = 0;
    private boolean compactMode = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // ACTION_CANCEL is handled like ACTION_UP. flingVelocity is the vertical speed
                // from the 1000-unit computation divided by 1000, that is pixels per millisecond,
                // positive downward.
                velocityTracker.computeCurrentVelocity(1, 0.01f);
                velocityTracker.computeCurrentVelocity(1000);
                flingVelocity = velocityTracker.getYVelocity() / 1000;
                onTouchUp(event);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!measured) {
            return;
        }
        drawMiddleItem(canvas);
    }

    /**
     * Compact mode sets maxTextSize to height / 4.5 instead of height / 8 and skips the alpha
     * fading of neighbours.
     */
    public void setShowTextCountToThree(boolean isShowTextCountToThree) {
        compactMode = isShowTextCountToThree;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The timer is null only after a detach; a scroll that was pending then is restarted with
        // a new task.
        if (timer == null) {
            timer = new Timer();
            if (scrollTask != null) {
                scrollTask = new MyTimerTask(scrollHandler);
                timer.schedule(scrollTask, 0, 10);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling the timer stops any scheduled ticks; scrollTask is left set so that a later
        // attach can resume.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }

    private int viewHeight;
    private int viewWidth;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        this.viewHeight = getMeasuredHeight();
        this.viewWidth = getMeasuredWidth();
        // Sizes follow the measured height on each pass: 480 px gives max 60 and min 40, or about
        // 106.7 and 71.1 in compact mode.
        if (compactMode == false) {
            maxTextSize = viewHeight / 8f;
        } else {
            maxTextSize = viewHeight / 4.5f;
        }
        minTextSize = maxTextSize * 2f / 3;
        measured = true;
        invalidate();
    }

    /**
     * A new touch stops a glide mid-way without notifying, keeps the current offset and resets the
     * rotation counters.
     */
    private void onTouchDown(MotionEvent event) {
        if (scrollTask != null)

        {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastTouchY = event.getY();
        shiftBackCount = 0;
        shiftForwardCount = 0;
    }

    private void onTouchMove(MotionEvent event) {
        if (items.isEmpty()) {
            return;
        }
        // Passing half a pitch rotates one item and shifts the offset by a full pitch to the other
        // side: with pitch 112, an offset of 60 becomes -52. At most one rotation happens per move
        // event.
        scrollOffset += event.getY() - lastTouchY;
        if (scrollOffset > minTextSize * ITEM_SPACING_FACTOR * 0.5f) {
            moveLastToFront();
            shiftForwardCount++;
            scrollOffset -= minTextSize * ITEM_SPACING_FACTOR;
        } else if (scrollOffset < -minTextSize * ITEM_SPACING_FACTOR * 0.5f) {
            moveFirstToEnd();
            shiftBackCount++;
            scrollOffset += minTextSize * ITEM_SPACING_FACTOR;
        }
        lastTouchY = event.getY();
        invalidate();
    }

    private void onTouchUp(MotionEvent event) {
        // A release at rest starts no task and so reports nothing; otherwise the fling-then-settle
        // task runs every 10 ms on the timer, which exists only while the view is attached.
        if (Math.abs(scrollOffset) < 0.0001) {
            scrollOffset = 0;
        } else {
            if (scrollTask != null) {
                scrollTask.cancel();
                scrollTask = null;
            }
            flinging = true;
            scrollTask = new MyTimerTask(scrollHandler);
            timer.schedule(scrollTask, 0, 10);
        }
    }

    /**
     * Runs on the Timer thread and only posts a message, so every state change happens in
     * scrollHandler, on the thread whose looper it was created with.
     */
    class MyTimerTask extends TimerTask {
        Handler handler;

        public MyTimerTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }

    }
}
