package com.velrizo.base;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.velrizo.R;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.base.utils.ImageUtils;
import com.velrizo.base.utils.ScreenUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.ViewUtils;

public class ZXImageLoader {

    private static final String LOG_TAG = "xs[ZXImageLoader]";
    public static final String LOCAL_PREFIX = "local://";
    public static final String DRAWABLE_PREFIX = "drawable://";

    public static void setQrCode(String data, ImageView imageView) {
        String qrNamePrefix = "qrcode://";
        String qrName = qrNamePrefix + data;

        String uriInTag = (String) imageView.getTag(R.id.tag_img_url);
        if (!StringUtils.equalsSafely(qrName, uriInTag)) {
            // The tag is set before drawing, and the bitmap is sized from the view's layout params
            // width and height.
            imageView.setTag(R.id.tag_img_url, qrName);

            // 生成二维码
            imageView.setImageBitmap(ViewUtils.createQrBitmap(data, imageView.getLayoutParams().width, imageView.getLayoutParams().height));
        }
    }

    /**
     * Both shorter overloads end in displayImageFull with no progress listener.
     */
    public static void displayImageWithListener(String imageUrI, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
        ZXImageLoader.displayImageFull(imageUrI, imageView, options, listener, null);
    }

    public static void displayImageWithOptions(String imageUrI, ImageView imageView, DisplayImageOptions options) {
        ZXImageLoader.displayImageWithListener(imageUrI, imageView, options, null);
    }

    /**
     * 加载原始版本的image，加载完成后将缩放过的Bitmap交给监听器
     *
     * @param imageUrI 目标图像的uri
     * @param listener 视图渲染加载的返回监听器
     */
    public static void loadOriginImage(String imageUrI, final ImageLoadingListener listener) {
        // Loaded with ImageConfig's no-scale options and no view, so no tag is checked or
        // recorded.
        ImageLoader.getInstance().loadImage(imageUrI, ImageConfig.getNoScaleOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (listener != null) listener.onLoadingStarted(imageUri, view);
                Log.d(LOG_TAG, "Start loading origin image, imageUri = " + imageUri + ", view = " + view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (listener != null) listener.onLoadingFailed(imageUri, view, failReason);
                Log.d(LOG_TAG, "Failed to load origin image, failReason = " + failReason + ", imageUri = " + imageUri + ", view = " + view);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The listener receives this scaled copy, not the bitmap the loader decoded.
                Bitmap scaledBitmap = ImageUtils.scaleBitmap(loadedImage);
                if (listener != null) listener.onLoadingComplete(imageUri, view, scaledBitmap);
                Log.d(LOG_TAG, "Complete loading origin image, imageUri = " + imageUri + ", loadedImage = [" + loadedImage.getWidth() + "," + loadedImage.getHeight() + "]");
                Log.d(LOG_TAG, "onLoadingComplete() origin loadedImage size = (" + loadedImage.getWidth() + " ," + loadedImage.getHeight() + ")");
                Log.d(LOG_TAG, "maxTextureSize = " + ScreenUtils.getMaxTextureSize());
                Log.d(LOG_TAG, "onLoadingComplete() scaledBitmap size = (" + scaledBitmap.getWidth() + " ," + scaledBitmap.getHeight() + ")");
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Log.d(LOG_TAG, "Cancelled loading origin image, imageUri = " + imageUri + ", view = " + view);
                if (listener != null) listener.onLoadingCancelled(imageUri, view);
            }
        });

    }

    public static void displayImageFull(String imageUrI, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
        // Runs before the null check, so a null uri is compared as null and recorded as a null
        // tag.
        if (isSameUriTagElseRecord(imageUrI, imageView)) {
            return;
        }
        if (null == imageUrI) {
            // Null becomes empty so the prefix checks below cannot throw.
            imageUrI = "";
        }
        if (imageUrI.startsWith(DRAWABLE_PREFIX)) {
            String drawableId = imageUrI.substring(DRAWABLE_PREFIX.length(), imageUrI.length());
            try {
                int resId = Integer.parseInt(drawableId);
                // An id of zero or below sets nothing, yet the listener still hears started and
                // complete.
                if (resId > 0) {
                    imageView.setImageResource(resId);
                }
                if (listener != null) {
                    listener.onLoadingStarted(imageUrI, imageView);
                    // No bitmap is decoded on this path, so completion reports null.
                    listener.onLoadingComplete(imageUrI, imageView, null);
                }
            } catch (NumberFormatException e) {
                CrashUtils.logException(e);
            }
        } else if (imageUrI.startsWith(LOCAL_PREFIX)) {
            String data = imageUrI.substring(LOCAL_PREFIX.length(), imageUrI.length());
            setQrCode(data, imageView);
        } else {
            // Captured as finals so the failure callback can compare against the uri this call
            // recorded.
            final String loadUri = imageUrI;
            final ImageView targetView = imageView;
            final ImageLoadingListener callerListener = listener;
            ImageLoader.getInstance().displayImage(imageUrI, imageView, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    if (callerListener != null) callerListener.onLoadingStarted(imageUri, view);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Clear the recorded uri so a later request for the same uri loads again.
                    if (StringUtils.equalsSafely(loadUri, (String) targetView.getTag(R.id.tag_img_url))) {
                        targetView.setTag(R.id.tag_img_url, null);
                    }
                    if (callerListener != null) callerListener.onLoadingFailed(imageUri, view, failReason);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (callerListener != null) callerListener.onLoadingComplete(imageUri, view, loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    if (callerListener != null) callerListener.onLoadingCancelled(imageUri, view);
                }
            }, progressListener);
        }

    }

    public static boolean isSameUriTagElseRecord(String imageUrI, ImageView imageView) {
        String uriInTag = (String) imageView.getTag(R.id.tag_img_url);
        AppDebugLog.logProgress("uriInTag = [" + uriInTag + "]");
        //如果imageView已经加载过当前资源，则直接跳过，不再加载
        if (!TextUtils.isEmpty(uriInTag) && uriInTag.equals(imageUrI)) {
            AppDebugLog.logProgress("jump load");
            return true;
        }
        // 记录当前要加载的uri
        imageView.setTag(R.id.tag_img_url, imageUrI);
        return false;
    }
}
