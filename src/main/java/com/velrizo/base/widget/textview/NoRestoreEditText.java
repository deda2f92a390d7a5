/*
 * An AppCompatEditText that passes null instead of its saved state when restoring, so whatever
 * state was saved before recreation is not applied.
 */
package com.velrizo.base.widget.textview;

import android.content.Context;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class NoRestoreEditText extends AppCompatEditText {

    public NoRestoreEditText(Context context) {
        super(context);
    }

    public NoRestoreEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoRestoreEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(null);
    }
}
