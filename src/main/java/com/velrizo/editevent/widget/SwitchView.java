/*
 * A pill-shaped toggle whose only state is the opened flag. Taps arrive through the click listener
 * set in the constructor, setOpened stores the flag and invalidates, and onDraw reads the flag to
 * choose the track colour and which end the knob sits at.
 */
package com.velrizo.editevent.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round on/off toggle. A tap asks the listener to switch (toggleToOn / toggleToOff); the listener
 * decides and calls setOpened. Without a listener the tap switches directly.
 */
public class SwitchView extends View {

    public interface OnStateChangedListener {
        void toggleToOn(SwitchView view);

        void toggleToOff(SwitchView view);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean opened;
    private OnStateChangedListener listener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // The current flag decides which request goes out: an open switch asks toggleToOff and a
        // closed one asks toggleToOn, and the flag itself stays unchanged until setOpened is
        // called.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    setOpened(!opened);
                } else if (opened) {
                    listener.toggleToOff(SwitchView.this);
                } else {
                    listener.toggleToOn(SwitchView.this);
                }
            }
        });
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // Nothing is drawn until the view has a real size.
        if (w <= 0 || h <= 0) return;
        paint.setColor(opened ? 0xFF4ADA64 : 0xFFE3E3E3);
        rect.set(0, 0, w, h);
        // A corner radius of h/2 turns both ends into semicircles; for example, a 100x40 view gets
        // 20px corners.
        canvas.drawRoundRect(rect, h / 2f, h / 2f, paint);
        paint.setColor(0xFFFFFFFF);
        // The knob's radius is 2px less than the track end's, leaving a rim. Its centre sits h/2
        // in from the left when closed or from the right when open; for example, in a 100x40 view
        // the centre is at x=20 or x=80 with r=18.
        float r = h / 2f - 2;
        canvas.drawCircle(opened ? w - h / 2f : h / 2f, h / 2f, r, paint);
    }
}
