/*
 * Wraps one view and exposes its layout width, height, square size and alpha as get/set pairs.
 * Each size setter edits the view's existing LayoutParams in place and then calls requestLayout so
 * the new size is measured. Getters return the stored LayoutParams values, which can be
 * MATCH_PARENT or WRAP_CONTENT constants rather than pixels.
 */
package com.velrizo.main.view;

import android.view.View;
import android.view.ViewGroup;

import com.velrizo.base.annotation.NoProguard;

@NoProguard
public class ViewSizeHelper {

    private View mWrappedView;

    public ViewSizeHelper(View view) {
        // The view must also already have LayoutParams, because every size method reads and
        // mutates them and never creates them.
        if (view == null) throw new NullPointerException();
        mWrappedView = view;
    }

    public void setWidth(int width) {
        ViewGroup.LayoutParams lp = mWrappedView.getLayoutParams();
        lp.width = width;
        mWrappedView.requestLayout();
    }

    public int getWidth() {
        ViewGroup.LayoutParams lp = mWrappedView.getLayoutParams();
        return lp.width;
    }

    public void setHeight(int height) {
        ViewGroup.LayoutParams lp = mWrappedView.getLayoutParams();
        lp.height = height;
        mWrappedView.requestLayout();
    }

    public int getHeight() {
        ViewGroup.LayoutParams lp = mWrappedView.getLayoutParams();
        return lp.height;
    }

    public void setSize(int size) {
        // The cast requires MarginLayoutParams; a view with plain ViewGroup.LayoutParams makes
        // setSize throw ClassCastException.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)
                mWrappedView.getLayoutParams();
        lp.height = size;
        lp.width = size;
        mWrappedView.requestLayout();
    }

    public int getSize() {
        // Returns the height alone, so after separate setWidth and setHeight calls it does not
        // reflect the width.
        return getHeight();
    }

    public void setAlpha(float alpha) {
        mWrappedView.setAlpha(alpha);
    }

    public float getAlpha() {
        return mWrappedView.getAlpha();
    }
}
