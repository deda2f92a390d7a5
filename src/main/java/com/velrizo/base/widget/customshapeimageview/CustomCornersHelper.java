/*
 * Builds corner shapes for an ImageView from styled attributes: four per-corner radii, an optional
 * stroke width and a stroke color. readAttributes or setCornerRadii must supply the radii before
 * createCornerPath runs. createCornerPath traces a rounded rectangle over the view's padded
 * content area. insetPath shrinks that outline so a stroke drawn on it stays inside the clip, and
 * hasStroke tells callers whether to draw a stroke at all.
 */
package com.velrizo.base.widget.customshapeimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velrizo.R;

public class CustomCornersHelper {
    ImageView view;
    /**
     * Radii in the order top-left, top-right, bottom-right, bottom-left; createCornerPath reads
     * the first four entries.
     */
    private int[] cornerRadii;
    private int strokeWidth;
    private int strokeColor;

    private CustomCornersHelper(ImageView view) {
        this.view = view;
    }

    public static CustomCornersHelper create(ImageView view) {
        return new CustomCornersHelper(view);
    }

    /**
     * Index 0 is a shared default radius, used for any corner that indexes 1 to 4 leave unset. A
     * missing stroke width becomes -1, which hasStroke reads as no stroke. The TypedArray is
     * recycled only after all reads.
     */
    void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomCornersHelper);
        int defaultRadius =  array.getDimensionPixelOffset(0,0);
        int cornerRadiusTopLeft = array.getDimensionPixelOffset(1,defaultRadius);
        int cornerRadiusTopRight = array.getDimensionPixelOffset(2,defaultRadius);
        int cornerRadiusBottomRight = array.getDimensionPixelOffset(3,defaultRadius);
        int cornerRadiusBottomLeft = array.getDimensionPixelOffset(4,defaultRadius);
        strokeWidth = array.getDimensionPixelOffset(5,-1);
        strokeColor = array.getColor(6,0);
        cornerRadii = new int[] {cornerRadiusTopLeft, cornerRadiusTopRight, cornerRadiusBottomRight, cornerRadiusBottomLeft};
        array.recycle();
    }

    public void setCornerRadii(int[] radius) {
        // Stores the caller's array itself, so later writes to that array show up in the next path
        // built.
        cornerRadii = radius;
    }

    @NonNull
    Path createCornerPath () {
        Rect rect = getContentBounds();
        Path path = new Path();
        int radius0 = cornerRadii[0];
        int radius1 = cornerRadii[1];
        int radius2 = cornerRadii[2];
        int radius3 = cornerRadii[3];
        // Each corner is a quadratic curve whose control point is the rectangle corner. With left
        // 0, top 0 and radius0 10, the path starts at (0,10) and bends through (0,0) to (10,0). A
        // radius of 0 gives a square corner.
        path.moveTo(rect.left, rect.top + radius0);
        path.quadTo(rect.left, rect.top, rect.left + radius0, rect.top);
        path.lineTo(radius0 + rect.left, rect.top);

        path.lineTo(rect.right-radius1, rect.top);
        path.quadTo(rect.right, rect.top, rect.right, radius1 + rect.top);
        path.lineTo(rect.right, rect.bottom - radius2);
        path.quadTo(rect.right, rect.bottom, rect.right - radius2, rect.bottom);
        path.lineTo(rect.left + radius3, rect.bottom);
        path.quadTo(rect.left, rect.bottom, rect.left, rect.bottom - radius3);
        path.close();
        return path;
    }


    public Rect getContentBounds() {
        // Padding is excluded. Before layout, width and height are 0, so the rectangle can have
        // zero or negative size.
        return new Rect(
                view.getPaddingLeft(),
                view.getPaddingTop(),
                view.getWidth() - view.getPaddingRight(),
                view.getHeight() - view.getPaddingBottom()
        );
    }

    public boolean hasStroke() {
        // A width of 0 still counts as a stroke; only a negative width, such as the -1 default,
        // turns it off.
        return strokeWidth >= 0;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public Path insetPath(Path clipPath) {
        Path insetPath = new Path(clipPath);
        Matrix matrix = new Matrix();
        Rect bounds = getContentBounds();
        // Points, measured from the content origin, become (x + stroke/2) × scale. For width 200
        // and stroke 4 that is (x + 2) × 0.98,
        // so 0 maps to 1.96 and 200 to 197.96. This keeps the stroke, which is centered on the
        // path, mostly inside the clip.
        float scaleX = (bounds.width() - strokeWidth) * 1f / bounds.width();
        float scaleY = (bounds.height() - strokeWidth) * 1f / bounds.height();
        matrix.preScale(scaleX, scaleY, bounds.left, bounds.top);
        matrix.preTranslate(strokeWidth / 2f, strokeWidth / 2f);
        insetPath.transform(matrix);

        return insetPath;
    }

    public void setStroke(int color, int width) {
        strokeColor = color;
        strokeWidth = width;
    }
}
