/*
 * Lets a caller place the drawable at explicit bounds instead of the full-view bounds
 * MaskedImageView uses. fitToAspect scales an image size down to the parent's width and centers it
 * vertically when it is taller than the parent. It stores the result in scaledBounds and resizes
 * the view's layout params to match. applyBounds then uses those bounds on each rebuild of the
 * masked image unless blockScaleTypeInDraw is set.
 */
package com.velrizo.base.widget.customshapeimageview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public abstract class CustomScaleTypeMaskedImageView extends MaskedImageView {
    /**
     * Null until fitToAspect first runs; the same Rect is reused afterwards.
     */
    private Rect scaledBounds;
    private boolean blockScaleTypeInDraw;

    public CustomScaleTypeMaskedImageView(Context context) {
        super(context);
    }

    public CustomScaleTypeMaskedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScaleTypeMaskedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        super.setScaleType(scaleType);
    }

    @Override
    protected void applyBounds(Drawable drawable) {
        // Falls back to filling the whole view when no bounds were computed or when blocking is
        // on.
        if (scaledBounds == null || isBlockScaleTypeInDraw()) {
            super.applyBounds(drawable);
        } else {
            drawable.setBounds(scaledBounds);
        }
    }

    private Rect computeFitBounds(Drawable drawable) {
        int width = getLayoutParams().width;
        int height = getLayoutParams().height;
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();

        double drawableAspectRatio = drawableWidth * 1.0 / drawableHeight;
        double viewAspectRatio = width * 1.0 / height;

        int scaledWidth;
        int scaledHeight;
        if (drawableAspectRatio > viewAspectRatio) {
            float scaleRatio = width * 1f / drawableWidth;
            scaledWidth = width;
            scaledHeight = (int) (drawableHeight * scaleRatio);
        } else {
            float scaleRatio = height * 1f / drawableHeight;
            scaledWidth = (int) (drawableWidth * scaleRatio);
            scaledHeight = height;
        }
        int offsetX = (width - scaledWidth) / 2;
        int offsetY = (height - scaledHeight) / 2;
        return new Rect(offsetX, offsetY, width - offsetX, height - offsetY);
    }



    /**
     * Worked case: 400x800 in a 200x300 parent scales to 200x400, which is taller than 300.
     * startHeight is then (int)(-49.5) = -49 and the bounds are (0,-49,200,351); the view becomes
     * 200x300 and {200,300} is returned. A 100x50 image in the same parent keeps its size, with
     * bounds (0,0,100,50).
     */
    public int[] fitToAspect(int width, int height, int parentWidth, int parentHeight) {
        int newWidth = width;
        int newHeight = height;
        if (width > parentWidth) {
            float scale = (float) height / width;
            newWidth = parentWidth;
            newHeight = (int) (scale * newWidth);
        }

        // vertical offset of the drawable when it is taller than the parent
        int startHeight;
        if (newHeight > parentHeight) {
            startHeight = (int) ((parentHeight - newHeight) * 0.5f + 0.5f);
        } else {
            startHeight = 0;
        }

        int endHeight = startHeight + newHeight;
        if (scaledBounds == null) {
            scaledBounds = new Rect();
        }
        scaledBounds.set(0, startHeight, newWidth, endHeight);
        // Drops the cached image and mask, so the next draw uses the new bounds and size.
        invalidate();

        int realHeight = Math.min(newHeight, parentHeight);

        // The layout params must be MarginLayoutParams, or the cast throws a ClassCastException.
        // Layout is requested only when the size actually changes.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        if (params.width != newWidth || params.height != realHeight) {
            params.width = newWidth;
            params.height = realHeight;
            requestLayout();
        }
        return new int[]{newWidth, realHeight};
    }

    public boolean isBlockScaleTypeInDraw() {
        return blockScaleTypeInDraw;
    }

    /**
     * When true, applyBounds ignores scaledBounds; the change shows on the next rebuild of the
     * cached image.
     */
    public void setBlockScaleTypeInDraw(boolean blockScaleTypeInDraw) {
        this.blockScaleTypeInDraw = blockScaleTypeInDraw;
    }
}
