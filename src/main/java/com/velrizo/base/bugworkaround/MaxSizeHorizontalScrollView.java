/*
 * HorizontalScrollView that caps its measured width and height at set pixel limits by shrinking
 * the sizes in the measure specs before normal measuring. A limit of 0 or less turns that cap off.
 */
package com.velrizo.base.bugworkaround;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MaxSizeHorizontalScrollView extends HorizontalScrollView {

    // Unit: Pixel
    private int maxWidth;
    private int maxHeight;

    public MaxSizeHorizontalScrollView(Context context) {
        super(context);
    }

    public MaxSizeHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxSizeHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public MaxSizeHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Takes effect on the next measure pass; no new layout is requested here.
     */
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A limit is used only when it is smaller than the offered size, and the mode is kept:
        // AT_MOST 1080 with maxWidth 600 becomes AT_MOST 600, while maxWidth 1200 leaves 1080. A
        // spec size of 0 is never replaced.
        int maxWidthSpec = MeasureSpec.getSize(widthMeasureSpec);
        if (maxWidth > 0 && maxWidth < maxWidthSpec) {
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, mode);
        }
        int maxHeightSpec = MeasureSpec.getSize(heightMeasureSpec);
        if (maxHeight > 0 && maxHeight < maxHeightSpec) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
