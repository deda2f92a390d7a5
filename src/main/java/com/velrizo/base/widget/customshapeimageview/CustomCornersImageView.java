/*
 * A deprecated image view that clips its whole drawing to the rounded corner path and then draws
 * an optional stroke along an inset copy of that path. It keeps its own CustomCornersHelper,
 * separate from the one the superclass builds from the same attributes. The clip path is built
 * lazily on draw and cleared on invalidate, so it follows size changes.
 */
package com.velrizo.base.widget.customshapeimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

@Deprecated
public class CustomCornersImageView extends CustomCornersRoundedRectCustomScaleTypeImageView {
    private Path clipPath;
    private Paint strokePaint;
    private CustomCornersHelper cornersHelper;

    public CustomCornersImageView(Context context) {
        super(context);
        init(null);
    }

    public CustomCornersImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomCornersImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        strokePaint = new Paint();
        cornersHelper = CustomCornersHelper.create(this);
        if(attrs != null) {
            cornersHelper.readAttributes(getContext(), attrs);
        }
    }
    @Override
    public void draw(Canvas canvas) {
        // The path is cached until invalidate clears it, so the first draw must come after the
        // view has its size.
        if (clipPath == null) {
            clipPath = cornersHelper.createCornerPath();
        }
        canvas.clipPath(clipPath);
        super.draw(canvas);

        if (cornersHelper.hasStroke()) {
            strokePaint.setColor(cornersHelper.getStrokeColor());
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setAntiAlias(true);
            strokePaint.setStrokeWidth(cornersHelper.getStrokeWidth());
            canvas.drawPath(cornersHelper.insetPath(clipPath), strokePaint);
        }
    }

    @Override
    public void invalidate() {
        clipPath = null;
        super.invalidate();
    }

    public void setStroke(int color, int width) {
        cornersHelper.setStroke(color, width);
        // Calling the superclass invalidate rather than this class's keeps the cached clip path,
        // since the size has not changed, while still dropping the masked image and redrawing.
        super.invalidate();
    }
}
