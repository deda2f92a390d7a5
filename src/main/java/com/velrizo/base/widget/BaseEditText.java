/*
 * Adds no behavior of its own; it passes each of the three standard view constructors straight to
 * NoRestoreEditText.
 */
package com.velrizo.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.velrizo.base.widget.textview.NoRestoreEditText;

public class BaseEditText extends NoRestoreEditText {

    public BaseEditText(Context context) {
        super(context);
    }

    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
