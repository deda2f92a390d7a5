/*
 * Lets a view group take a listener that receives its new and old width and height.
 */
package com.velrizo.base.widget.sizesensitive;

public interface SizeSensitiveViewGroup {

    interface SizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    void setSizeChangedListener(SizeChangedListener listener);

}
