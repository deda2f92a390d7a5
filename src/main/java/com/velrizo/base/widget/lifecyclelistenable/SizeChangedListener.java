package com.velrizo.base.widget.lifecyclelistenable;

import com.velrizo.base.widget.sizesensitive.SizeSensitiveViewGroup;

/**
 * Told of a view's size change: the new width and height, then the previous ones.
 */
public interface SizeChangedListener extends SizeSensitiveViewGroup.SizeChangedListener {
}
