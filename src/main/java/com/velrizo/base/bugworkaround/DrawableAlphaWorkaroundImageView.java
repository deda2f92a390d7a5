/*
 * ImageView that sets its alpha to pressedAlpha on touch down and back to 1 on release or cancel.
 * onTouchEvent only records the state and sets the alpha, then hands the event to the superclass,
 * so click handling stays the same. With the default pressedAlpha of 1 nothing visibly changes
 * until setPressedAlpha is called.
 */
package com.velrizo.base.bugworkaround;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 按下时以设置的透明度显示的ImageView
 */
@Deprecated
public class DrawableAlphaWorkaroundImageView extends AppCompatImageView {

    private float pressedAlpha = 1F;
    private State state;

    public DrawableAlphaWorkaroundImageView(Context context) {
        super(context);
    }

    public DrawableAlphaWorkaroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableAlphaWorkaroundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setState(State.PRESSED);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setState(State.NORMAL);
                break;
        }
        return super.onTouchEvent(event);
    }

    private void setState(State state) {
        this.state = state;
        switch (state) {
            case NORMAL:
                // Release always writes 1, so any alpha set on this view from outside is
                // overwritten after each touch.
                setAlpha(1F);
                break;
            case PRESSED:
                setAlpha(getPressedAlpha());
                break;
        }
    }

    public float getPressedAlpha() {
        return pressedAlpha;
    }

    /**
     * Used on the next press only; a press already in progress keeps its alpha.
     */
    public void setPressedAlpha(float pressedAlpha) {
        this.pressedAlpha = pressedAlpha;
    }

    private enum State {
        NORMAL,
        PRESSED
    }


}
