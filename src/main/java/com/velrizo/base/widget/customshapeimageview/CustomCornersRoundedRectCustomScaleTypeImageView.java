/*
 * Supplies the mask for MaskedImageView as an opaque path from CustomCornersHelper, giving images
 * per-corner rounding. The radii come from XML attributes or from setCornerRadii.
 */
package com.velrizo.base.widget.customshapeimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

public class CustomCornersRoundedRectCustomScaleTypeImageView extends CustomScaleTypeMaskedImageView {
    private CustomCornersHelper cornersHelper;

    public CustomCornersRoundedRectCustomScaleTypeImageView(Context context) {
        super(context);
        init(null);
    }

    public CustomCornersRoundedRectCustomScaleTypeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomCornersRoundedRectCustomScaleTypeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        cornersHelper = CustomCornersHelper.create(this);
        if (attrs != null) {
            cornersHelper.readAttributes(getContext(), attrs);
        }
    }

    @Override
    protected Bitmap getMaskBitmap() {
        Rect rect = cornersHelper.getContentBounds();
        // The mask is sized to the content bounds and starts fully transparent. The opaque black
        // path marks the only pixels DST_IN keeps, and only its alpha matters.
        Bitmap mask = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF000000);
        canvas.drawPath(cornersHelper.createCornerPath(), paint);
        return mask;
    }
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    public void setCornerRadii(int[] radius) {
        cornersHelper.setCornerRadii(radius);
        // Dropping the mask only takes effect when the cached image is rebuilt, which happens
        // after invalidate or once its soft reference is cleared.
        maskBitmap = null;
    }
}
