/*
 * Scales bitmaps down relative to the screen size, saves bitmaps and rendered views as JPEG files,
 * and builds drawables that react to being pressed through alpha or a color filter, along with
 * tinting, graying and a square crop launch. scaleBitmapByRate retries itself at half the rate
 * when scaling runs out of memory, and recycles its input once a scaled copy exists.
 * saveViewToFile renders the view through createViewBitmap, then passes the bitmap to
 * saveBitmapToFile, which writes into a file from FileUtils.createImageFile and announces it
 * through FileUtils.scanMediaFile.
 */
package com.velrizo.base.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;
import android.view.View;

import com.yalantis.ucrop.UCrop;
import com.velrizo.base.image.PressedAlphaStateListDrawable;
import com.velrizo.base.image.PressedColorFilterStateListDrawable;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtils {

    private static final String TAG = "xs[ImageUtils]";

    //TODO 不同的网格展示不同的scale rate好一些
    private static final float DEFAULT_SCALE_RATE = 0.5f;

    /**
     * Uses the default rate of 0.5 of the screen size.
     */
    public static Bitmap scaleBitmap(Bitmap image) {
        return scaleBitmapByRate(image, DEFAULT_SCALE_RATE);
    }

    /**
     * The rate must lie in (0, 1]. A bitmap is scaled only if either side exceeds the first value
     * from ScreenUtils.getScreenSize(); its longer side becomes screenSize * rate and the other
     * side keeps the proportion. For example, with a screen of 1080, a rate of 0.5 and a 3000x2000
     * image, newSize is 540, so the result is 540x360.
     */
    public static Bitmap scaleBitmapByRate(Bitmap image, float scaleRate) {

        if (scaleRate > 1 || scaleRate <= 0) {
            throw new IllegalArgumentException("ScaleRate must > 0 and <= 1 !");
        }

        //判断一下屏幕 屏幕也有长宽
        int screenSize = ScreenUtils.getScreenSize()[0];

        //如果宽或高大于屏幕
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        if (imageWidth > screenSize || imageHeight > screenSize) {
            //等比例压缩，最后的大小不能大于这个值
            int newSize = (int) (screenSize * scaleRate);
            int newHeight = newSize;
            int newWidth = newSize;
            //等比例缩小比例
            if (imageWidth > imageHeight) {
                //等比例 宽缩小到 newSize
                newHeight = (int) (newWidth * 1.0f / imageWidth * imageHeight);
            } else {
                //imageHeight >= imageWidth
                //等比例 高缩小到 newSize
                newWidth = (int) (newHeight * 1.0f / imageHeight * imageWidth);
            }
            Bitmap result;
            try {
                //需要缩放
                result = Bitmap.createScaledBitmap(image, newWidth, newHeight, true);
            } catch (OutOfMemoryError e) {
                //缩小成一半
                float tempRate = scaleRate / 2;
                Log.e(TAG, "OOM了一次，catch掉，然后降低scaleRate为:" + tempRate);
                return scaleBitmapByRate(image, tempRate); //缩小一半
            }

            // The input is recycled only after a successful scale, so callers must drop their old
            // reference; an image that needs no scaling is returned as the same object.
            recycleBitmap(image);
            return result;
        }

        return image;
    }

    public static void recycleBitmap(Bitmap image) {
        image.recycle();
        System.gc();
    }

    /**
     * 保存Bitmap到文件，文件名自己获取
     *
     * @param bitmap bitmap
     * @return 保存后的储存路径
     */
    public static String saveBitmapToFile(Bitmap bitmap) {
        // A null bitmap gives null. Otherwise the bitmap is written as a quality-100 JPEG to a new
        // unique file, scanned into the gallery, and its absolute path is returned; any exception
        // is printed and null is returned.
        if (bitmap != null) {
            File file = FileUtils.createImageFile();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                //并存入相册
                FileUtils.scanMediaFile(file);
                return file.getAbsolutePath();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return null;
    }

    public enum AutoSelectorType {
        ALPHA, DARK
    }

    /**
     * Passed to the PressedAlphaStateListDrawable constructor; the float literal is widened to
     * double.
     */
    public static final double PRESSED_ALPHA = 0.3f;
    /**
     * Used with MULTIPLY both as the pressed filter color and in createGrayDrawable.
     */
    public static final int GRAY_FILTER_COLOR = Color.LTGRAY;

    @Deprecated
    @NonNull
    private static StateListDrawable createStateListDrawable(Drawable pressedDrawable,
                                                             Drawable selectedDrawable, @Nullable Drawable defaultDrawable) {

        StateListDrawable stateListDrawable = new StateListDrawable();

        return stateListDrawable;
    }

    @Deprecated
    public static StateListDrawable createStateListDrawableFromRes(int pressedId, int selectedId, int defaultId) {
        Drawable pressedDrawable = null;
        Drawable selectedDrawable = null;
        Drawable defaultDrawable = null;

        // An id of -1 means no drawable for that state.
        if (pressedId != -1) {
            pressedDrawable = ResUtils.getDrawable(pressedId);
        }

        if (selectedId != -1) {
            selectedDrawable = ResUtils.getDrawable(selectedId);
        }

        if (defaultId != -1) {
            defaultDrawable = ResUtils.getDrawable(defaultId);
        }

        return createStateListDrawable(pressedDrawable, selectedDrawable, defaultDrawable);
    }

    @Deprecated
    private static StateListDrawable createPressedStateDrawable(int pressedId, int selectedId) {
        return createStateListDrawableFromRes(pressedId, selectedId, -1);
    }

    /**
     * Renders the view's drawing cache stretched into a new width x hight ARGB_8888 bitmap with
     * filtering and anti-aliasing, so a 300x200 view drawn at 600x400 is scaled twice over.
     */
    public static Bitmap createViewBitmap(View v, int width, int hight) {
        Bitmap bitmap = Bitmap.createBitmap(width, hight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        //获取当前View绘图缓存
        v.destroyDrawingCache();
        v.buildDrawingCache();
        Bitmap viewBitmap = v.getDrawingCache();
        canvas.setBitmap(bitmap);
        canvas.drawBitmap(viewBitmap,
                new Rect(0, 0, viewBitmap.getWidth(), viewBitmap.getHeight()),

                new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                paint);
        v.destroyDrawingCache();
        return bitmap;
    }

    public static String saveViewToFile(View v, int width, int hight) {
        Bitmap bitmap = createViewBitmap(v, width, hight);
        if (bitmap == null) {
            return "";
        }

        // The result is null if saving failed; the rendered bitmap is recycled either way.
        String filePath = saveBitmapToFile(bitmap);
        bitmap.recycle();
        return filePath;
    }

    public static Drawable getPressedAlphaDrawable(int drawableResIdId) {

        // A resource id of 0 or less gives a null drawable, which createPressedAlphaDrawable
        // passes back as null.
        return createPressedAlphaDrawable(drawableResIdId <= 0 ? null : ResUtils.getDrawable(drawableResIdId));
    }

    /**
     * @param pressedColor 如果非空，则对alpha选择器着色，否则只用alpha选择器
     */
    public static Drawable createPressedDrawable(Drawable drawable, @Nullable Integer pressedColor) {
        if(drawable == null) return null;
        if(pressedColor == null) {
            return createPressedAlphaDrawable(drawable);
        } else {
            // The tint is applied on top of the alpha state wrapper, so the pressed alpha behavior
            // is kept.
            return tintDrawable(createPressedAlphaDrawable(drawable), pressedColor);
        }
    }

    public static Drawable createPressedAlphaDrawable(Drawable drawable) {

        return drawable != null ? new PressedAlphaStateListDrawable(drawable, PRESSED_ALPHA) : drawable;
    }

    public static StateListDrawable createPressedColorStateDrawable(int iconResId) {
        Drawable iconDrawable = null;
        if (iconResId > 0) {
            iconDrawable = ResUtils.getDrawable(iconResId);
        }
        // A resource id of 0 or less passes a null drawable on to the color filter drawable.
        return createPressedColorFilterDrawable(iconDrawable);
    }

    public static PressedColorFilterStateListDrawable createPressedColorFilterDrawable(Drawable drawable) {

        // Built with Color.TRANSPARENT and GRAY_FILTER_COLOR, and switched to MULTIPLY mode.
        PressedColorFilterStateListDrawable pressedColorStateDrawable = new PressedColorFilterStateListDrawable(drawable, Color.TRANSPARENT, GRAY_FILTER_COLOR);
        pressedColorStateDrawable.setMode(PorterDuff.Mode.MULTIPLY);
        return pressedColorStateDrawable;
    }

    public static PressedColorFilterStateListDrawable createPressedColorFilterDrawableWithColor(Drawable drawable, int color) {
        if(drawable == null) {
            return null;
        }
        // The pressed colors come from a selector that XsColorUtils derives from the given color.
        return new PressedColorFilterStateListDrawable(drawable, XsColorUtils.createDarkerSelector(color));
    }


    public static Drawable copyDrawable(Drawable drawable) {
        // A new instance is made from the shared constant state, and mutate() keeps later filter
        // or tint changes from reaching other drawables loaded from the same resource.
        return drawable.getConstantState()
                .newDrawable(ApplicationUtils.getAppContext().getResources()).mutate();
    }

    public static void startCropActivity(Activity context, Uri sourceUri, Uri destUri, int width, int height) {
        // Starts uCrop with a fixed 1:1 aspect ratio, capping the result at width x height.
        UCrop.of(sourceUri, destUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(width, height)
                .start(context);
    }

    public static Drawable tintDrawable(Drawable target, int color) {
        // mutate() before wrapping keeps the tint local to this drawable instead of affecting
        // others that share its state.
        Drawable tintDrawable = DrawableCompat.wrap(target.mutate());
        DrawableCompat.setTint(tintDrawable, color);
        return tintDrawable;
    }

    public static Drawable createGrayDrawable(Drawable drawable) {
        // Filtering a copy leaves the caller's drawable without the gray filter.
        Drawable grayDrawable = drawable == null ? null : copyDrawable(drawable);
        if(grayDrawable != null) {
            grayDrawable.setColorFilter(GRAY_FILTER_COLOR, PorterDuff.Mode.MULTIPLY);
        }
        return grayDrawable;
    }
}
