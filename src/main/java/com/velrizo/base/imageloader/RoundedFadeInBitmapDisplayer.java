/*
 * Displays a bitmap with rounded corners through the parent RoundedBitmapDisplayer, then fades the
 * view in only for the load sources enabled in the constructor. The two-argument constructor
 * enables fading for network loads alone, so images from the disc or memory cache appear at once.
 */
package com.velrizo.base.imageloader;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class RoundedFadeInBitmapDisplayer extends RoundedBitmapDisplayer {

    private final int fadeDuration;
    private final boolean fadeOnNetwork;
    private final boolean fadeOnDiscCache;
    private final boolean fadeOnMemoryCache;

    public RoundedFadeInBitmapDisplayer(int durationMillis, int cornerRadius) {
        this(durationMillis, cornerRadius, true, false, false);
    }

    public RoundedFadeInBitmapDisplayer(int durationMillis,
                                        int cornerRadius,
                                        boolean fadeOnNetwork,
                                        boolean fadeOnDisc,
                                        boolean fadeOnMemory) {
        super(cornerRadius);
        fadeDuration = durationMillis;
        this.fadeOnNetwork = fadeOnNetwork;
        this.fadeOnDiscCache = fadeOnDisc;
        this.fadeOnMemoryCache = fadeOnMemory;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // The rounded bitmap is set first, so the animation fades in the new image rather than the
        // old one.
        super.display(bitmap, imageAware, loadedFrom);
        if ((fadeOnNetwork && loadedFrom == LoadedFrom.NETWORK) ||
                (fadeOnDiscCache && loadedFrom == LoadedFrom.DISC_CACHE) ||
                (fadeOnMemoryCache && loadedFrom == LoadedFrom.MEMORY_CACHE)) {
            fadeIn(imageAware.getWrappedView(), fadeDuration);
        }
    }

    /**
     * Animates the view's alpha from 0 to 1, and the accelerate interpolator keeps it faint early
     * and brightens it toward the end. A null view, for example when the wrapped view is gone, is
     * skipped.
     */
    public static void fadeIn(View view, int durationMillis) {
        if (view != null) {
            AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
            fadeImage.setDuration(durationMillis);
            fadeImage.setInterpolator(new AccelerateInterpolator());
            view.startAnimation(fadeImage);
        }
    }

}
