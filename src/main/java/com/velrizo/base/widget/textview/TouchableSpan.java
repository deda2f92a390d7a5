/*
 * A ClickableSpan whose colours follow a pressed flag and whose click can be cancelled. The
 * movement methods call setPressed on touch. On a long press, updateClickSuppressed stores the
 * subclass's shouldSuppressClick answer, and onClick skips onTouchClick if that answer was true.
 * Each new press clears the flag, so every gesture starts out clickable.
 */
package com.velrizo.base.widget.textview;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public abstract class TouchableSpan extends ClickableSpan {
    private int normalTextColor;
    private int pressedTextColor;
    private int normalBackgroundColor;
    private int pressedBackgroundColor;
    private boolean pressed;
    private boolean clickSuppressed;

    public TouchableSpan(int normalTextColor, int pressedTextColor, int normalBackgroundColor, int pressedBackgroundColor) {
        this.normalTextColor = normalTextColor;
        this.pressedTextColor = pressedTextColor;
        this.normalBackgroundColor = normalBackgroundColor;
        this.pressedBackgroundColor = pressedBackgroundColor;
    }

    public TouchableSpan(LinkColorSpec linkColorSpec) {
        this(linkColorSpec.textColor, linkColorSpec.pressedTextColor, linkColorSpec.backgroundColor,
                linkColorSpec.pressedBackgroundColor);
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;

        if (pressed) {
            clearClickSuppressed();
        }
    }

    private void clearClickSuppressed() {
        this.clickSuppressed = false;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(pressed ? pressedTextColor : normalTextColor);
        // bgColor paints behind the span's text; with a transparent colour nothing shows.
        ds.bgColor = pressed ? pressedBackgroundColor : normalBackgroundColor;
        ds.setUnderlineText(false);
    }

    @Override
    public final void onClick(View widget) {
        if (!clickSuppressed) {
            onTouchClick();
        }
    }

    public void updateClickSuppressed() {
        clickSuppressed = shouldSuppressClick();
    }

    /* 由子类实现，用于决定是否要取消click */
    protected abstract boolean shouldSuppressClick();

    protected abstract void onTouchClick();
}
