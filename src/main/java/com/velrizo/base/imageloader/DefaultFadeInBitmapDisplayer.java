/*
 * Fades images in over durationMillis only when loaded from the network; disk and memory cache
 * hits appear at once.
 */
package com.velrizo.base.imageloader;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * 只在从网络加载时淡入，从磁盘或内存缓存取得的图片直接显示。
 */
public class DefaultFadeInBitmapDisplayer extends FadeInBitmapDisplayer {

    public DefaultFadeInBitmapDisplayer(int durationMillis) {
        super(durationMillis, true, false, false);
    }
}
