/*
 * Builds the DisplayImageOptions presets for Universal Image Loader, with one static getter per
 * preset. Each getter keeps its result behind its own SoftReference and returns the held object
 * while the garbage collector has not cleared it. Otherwise it builds a new object and stores it,
 * so callers usually share one instance per preset. Presets differ in placeholder images, bitmap
 * config, scaling, EXIF handling and displayer. A few getters simply forward to another getter and
 * return the same object.
 */
package com.velrizo.base.imageloader;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.velrizo.R;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;

import java.lang.ref.SoftReference;

public class ImageConfig {

    /**
     * Null until the first call. Its referent may be cleared under memory pressure, and the next
     * call then rebuilds the preset.
     */
    private static SoftReference<DisplayImageOptions> officialLoadingCache = null;
    /**
     * official account loading options
     */
    public static DisplayImageOptions getOfficialLoadingOptions() {
        DisplayImageOptions options;
        // Both checks are needed: the field is null before the first call, and get() returns null
        // once the collector has cleared the referent.
        if (officialLoadingCache != null && officialLoadingCache.get() != null) {
            options = officialLoadingCache.get();
        } else {
            // The loading icon also serves as the empty-uri and failure image. Corners use
            // cornerRadius (3dp), and the two-argument displayer fades only images fetched from
            // the network. RGB_565 takes 2 bytes per pixel, half of ARGB_8888, and keeps no alpha
            // channel.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_official_account_loading)
                    .showImageForEmptyUri(R.drawable.icon_official_account_loading)
                    .showImageOnFail(R.drawable.icon_official_account_loading)
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565)// RGB_565 is recommended.
                    .considerExifParams(true)
                    .displayer(new RoundedFadeInBitmapDisplayer(ImageConfig.fadeDuration, ImageConfig.cornerRadius))
                    .build();
            // Stores the new preset so later calls reuse it while memory allows.
            officialLoadingCache = new SoftReference<>(options);
        }
        return options;
    }

    private static SoftReference<DisplayImageOptions> fadeInCache = null;
    /**
     * fade in options.
     */
    public static DisplayImageOptions getFadeInOptions() {
        DisplayImageOptions options;
        if (fadeInCache != null && fadeInCache.get() != null) {
            options = fadeInCache.get();
        } else {
            // No placeholder images are set. An Integer.MAX_VALUE corner radius, far larger than
            // any image, asks for the fullest rounding the bitmap allows, and the fade runs only
            // for network loads. considerExifParams lets the loader orient images by their EXIF
            // data.
            options = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565)// RGB_565 is recommended.
                    .considerExifParams(true)
                    .displayer(new RoundedFadeInBitmapDisplayer(ImageConfig.fadeDuration, Integer.MAX_VALUE))
                    .build();
            fadeInCache = new SoftReference<>(options);
        }
        return options;
    }

    private static SoftReference<DisplayImageOptions> avatarFadeCache = null;
    /**
     * avatar options
     */
    public static DisplayImageOptions getAvatarFadeOptions() {
        DisplayImageOptions options;
        if (avatarFadeCache != null && avatarFadeCache.get() != null) {
            options = avatarFadeCache.get();
        } else {
            // Same shape as getFadeInOptions, plus icon_avatar for the loading, empty-uri and
            // failure slots.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_avatar)
                    .showImageForEmptyUri(R.drawable.icon_avatar)
                    .showImageOnFail(R.drawable.icon_avatar)
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565)// RGB_565 is recommended.
                    .considerExifParams(true)
                    .displayer(new RoundedFadeInBitmapDisplayer(fadeDuration, Integer.MAX_VALUE))
                    .build();
            avatarFadeCache = new SoftReference<>(options);
        }
        return options;
    }

    private static SoftReference<DisplayImageOptions> avatarCircleCache = null;
    /**
     * avatar Circle Options.
     */
    public static DisplayImageOptions getAvatarCircleOptions() {
        DisplayImageOptions options;
        if (avatarCircleCache != null && avatarCircleCache.get() != null) {
            options = avatarCircleCache.get();
        } else {
            // Uses the same placeholders and the same maximal rounding as getAvatarFadeOptions.
            // The plain RoundedBitmapDisplayer, however, shows every image at once with no fade,
            // whatever its source.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_avatar)
                    .showImageForEmptyUri(R.drawable.icon_avatar)
                    .showImageOnFail(R.drawable.icon_avatar)
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565)// RGB_565 is recommended.
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(Integer.MAX_VALUE))
                    .build();
            avatarCircleCache = new SoftReference<>(options);
        }
        return options;
    }

    private static SoftReference<DisplayImageOptions> avatarCache = null;
    /**
     * avatar options
     */
    public static DisplayImageOptions getAvatarOptions() {
        DisplayImageOptions options;
        if (avatarCache != null && avatarCache.get() != null) {
            options = avatarCache.get();
        } else {
            // Unlike getAvatarCircleOptions, this builder has no .showImageOnFail(R.drawable.icon_avatar) call,
            // and the displayer applies no fade.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_avatar)
                    .showImageForEmptyUri(R.drawable.icon_avatar)
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565)// RGB_565 is recommended.
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(Integer.MAX_VALUE))
                    .build();
            avatarCache = new SoftReference<>(options);
        }
        return options;
    }

    private static SoftReference<DisplayImageOptions> officialDefaultCache = null;
    /**
     * official account options
     */
    public static DisplayImageOptions getOfficialDefaultOptions() {
        DisplayImageOptions options;
        if (officialDefaultCache != null && officialDefaultCache.get() != null) {
            options = officialDefaultCache.get();
        } else {
            // Like getAvatarFadeOptions, but with the default official-account icon in all three
            // placeholder slots.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_official_account_default)
                    .showImageForEmptyUri(R.drawable.icon_official_account_default)
                    .showImageOnFail(R.drawable.icon_official_account_default)
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565)// RGB_565 is recommended.
                    .considerExifParams(true)
                    .displayer(new RoundedFadeInBitmapDisplayer(ImageConfig.fadeDuration, Integer.MAX_VALUE))
                    .build();
            officialDefaultCache = new SoftReference<>(options);
        }
        return options;
    }

    private static SoftReference<DisplayImageOptions> plainCache = null;
    /**
     * plain options
     */
    public static DisplayImageOptions getPlainOptions() {
        DisplayImageOptions options;
        if (plainCache != null && plainCache.get() != null) {
            options = plainCache.get();
        } else {
            // A bare preset: no placeholders, no EXIF handling and no displayer are set here.
            // getDefaultOptions and getPlainOptionsCopy return this same object.
            options = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565)// RGB_565 is recommended.
                    .build();
            plainCache = new SoftReference<>(options);
        }
        return options;
    }

    /**
     * default options
     */
    public static DisplayImageOptions getDefaultOptions() {
        // Returns the very object getPlainOptions holds, not a separate preset.
        return getPlainOptions();
    }

    private static SoftReference<DisplayImageOptions> noScaleCache = null;
    /**
     * no scale options
     */
    public static DisplayImageOptions getNoScaleOptions() {
        DisplayImageOptions options;
        if (noScaleCache != null && noScaleCache.get() != null) {
            options = noScaleCache.get();
        } else {
            // Decodes at full size with ImageScaleType.NONE, in ARGB_8888 at 4 bytes per pixel
            // with alpha, against 2 for RGB_565. resetViewBeforeLoading is not set, so the view is
            // not cleared before loading.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.NONE)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .considerExifParams(true)
                    .build();
            noScaleCache = new SoftReference<>(options);
        }
        return options;
    }

    private static SoftReference<DisplayImageOptions> fadeDefaultCache = null;
    /**
     * fade default options
     */
    public static DisplayImageOptions getFadeDefaultOptions() {
        DisplayImageOptions options;
        if (fadeDefaultCache != null && fadeDefaultCache.get() != null) {
            options = fadeDefaultCache.get();
        } else {
            // Full-color ARGB_8888 with EXIF handling. The fade comes from
            // DefaultFadeInBitmapDisplayer with fadeDuration, and no corner radius is passed.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .considerExifParams(true)
                    .displayer(new DefaultFadeInBitmapDisplayer(ImageConfig.fadeDuration))
                    .build();
            fadeDefaultCache = new SoftReference<>(options);
        }
        return options;
    }

    /**
     * Both radii are 3dp converted to pixels when the class initializes. cornerRadius serves the
     * official loading preset, and maxCornerRadius serves the rounded fade preset.
     */
    public static final int cornerRadius = UnitUtils.dipToPx(3.0);
    public static final int maxCornerRadius = UnitUtils.dipToPx(3.0);
    /**
     * Backs getImageOptions; imageCache below backs getImageLoadingOptions.
     */
    private static SoftReference<DisplayImageOptions> imageLoadingCache = null;
    /**
     * image options
     */
    public static DisplayImageOptions getImageOptions() {
        DisplayImageOptions options;
        if (imageLoadingCache != null && imageLoadingCache.get() != null) {
            options = imageLoadingCache.get();
        } else {
            // icon_image_default covers loading, empty uri and failure. This preset neither resets
            // the view nor sets considerExifParams or a displayer.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_image_default)
                    .showImageForEmptyUri(R.drawable.icon_image_default)
                    .showImageOnFail(R.drawable.icon_image_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565)// RGB_565 is recommended.
                    .build();
            imageLoadingCache = new SoftReference<>(options);
        }
        return options;
    }

    /**
     * Read from resources once during class initialization. The getters above use it only inside
     * method bodies, which run after initialization completes, so it is set before any of them
     * reads it.
     */
    private static final int fadeDuration = ResUtils.getInteger(R.integer.config_veryLongAnimTime);

    private static SoftReference<DisplayImageOptions> posterFadeCache = null;
    /**
     * 封面配图options, 带淡入效果
     */
    public static DisplayImageOptions getPosterFadeOptions() {
        DisplayImageOptions options;
        if (posterFadeCache != null && posterFadeCache.get() != null) {
            options = posterFadeCache.get();
        } else {
            // icon_poster_default fills all three placeholder slots, and the fade comes from
            // DefaultFadeInBitmapDisplayer. considerExifParams is not set here.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_poster_default)
                    .showImageForEmptyUri(R.drawable.icon_poster_default)
                    .showImageOnFail(R.drawable.icon_poster_default)
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565)// RGB_565 is recommended.
                    .displayer(new DefaultFadeInBitmapDisplayer(fadeDuration))
                    .build();
            posterFadeCache = new SoftReference<>(options);
        }
        return options;
    }

    /**
     * 默认取使用方式：getPosterFadeOptions
     */
    public static DisplayImageOptions getPosterOptions() {
        // Returns the same cached object as getPosterFadeOptions.
        return getPosterFadeOptions();
    }

    private static SoftReference<DisplayImageOptions> imageCache = null;
    /**
     * image options
     */
    public static DisplayImageOptions getImageLoadingOptions() {
        DisplayImageOptions options;
        if (imageCache != null && imageCache.get() != null) {
            options = imageCache.get();
        } else {
            // Differs from getImageOptions in three ways: it has no failure image, it resets the
            // view and it sets considerExifParams.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_image_default)
                    .showImageForEmptyUri(R.drawable.icon_image_default)
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565)// RGB_565 is recommended.
                    .considerExifParams(true)
                    .build();
            imageCache = new SoftReference<>(options);
        }
        return options;
    }

    private static SoftReference<DisplayImageOptions> roundedFadeCache = null;
    /**
     * 内置的图片加载options, 带淡入效果, 圆矩形效果
     */
    public static DisplayImageOptions getRoundedFadeOptions() {
        DisplayImageOptions options;
        if (roundedFadeCache != null && roundedFadeCache.get() != null) {
            options = roundedFadeCache.get();
        } else {
            // No placeholders. Corners use maxCornerRadius (3dp), and the fade, as with the other
            // two-argument displayers, runs only for network loads.
            options = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565)// RGB_565 is recommended.
                    .considerExifParams(true)
                    .displayer(new RoundedFadeInBitmapDisplayer(fadeDuration, maxCornerRadius))
                    .build();
            roundedFadeCache = new SoftReference<>(options);
        }
        return options;
    }

    /**
     * @return  getPlainOptions()的结果
     */
    public static DisplayImageOptions getPlainOptionsCopy() {
        // Returns the same instance that getPlainOptions returns; nothing is copied, so the object
        // is shared with getDefaultOptions callers as well.
        return getPlainOptions();
    }

}
