/*
 * Holds the title, description, link and thumbnail source of a web-page share, which Wechat's
 * adapter reads to build the message. The thumbnail source is either a drawable resource id or an
 * image URL. loadThumbBitmap resolves it to a bitmap, falling back to a bundled drawable when the
 * URL's image is in neither image-loader cache.
 */
package com.velrizo.base.thirdparty.wechat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.velrizo.R;
import com.velrizo.base.thirdparty.wechat.abs.AbsWechatShareVM;
import com.velrizo.base.utils.FileUtils;
import com.velrizo.base.utils.ResUtils;

import java.io.File;

public class WechatShareWebUrlVM extends AbsWechatShareVM {
    /**
     * Selects how Thumb's value is read: as an Integer resource id or as a String URL.
     */
    public enum IconResType {
        DrawableResId,
        ImageUrl,
    }
    
    private String title;
    private String description;
    private String url;
    private Thumb thumb;

    public WechatShareWebUrlVM(String title, String description, String url, Thumb thumb) {
        this.title = title;
        this.description = description;
        this.url = url;
        this.thumb = thumb;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Thumb getThumb() {
        return thumb;
    }

    public void setThumb(Thumb thumb) {
        this.thumb = thumb;
    }

    /**
     * For a URL, the image loader's memory cache is tried first, then its disk cache decoded with
     * a 150x150 target size, then a default drawable. A memory-cached image wider than 150 px is
     * stretched to exactly 150x150, e.g. 600x400 becomes 150x150, while a 100x600 one passes
     * through unscaled because only the width is checked.
     */
    public Bitmap loadThumbBitmap() {
        Bitmap thumbBmp = null;

        switch (thumb.type) {
            case DrawableResId:
                int resId = (Integer) thumb.value;
                thumbBmp = BitmapFactory.decodeResource(ResUtils.getResources(), resId);
                break;
            case ImageUrl:
                String imageUrl = (String) thumb.value;
                thumbBmp = ImageLoader.getInstance().getMemoryCache().get(imageUrl);
                if (thumbBmp != null && thumbBmp.getWidth() > Wechat.THUMB_SIZE) {
                    Bitmap bmp = Bitmap.createScaledBitmap(thumbBmp, Wechat.THUMB_SIZE, Wechat.THUMB_SIZE, true);
                    thumbBmp = bmp;
                }

                if (thumbBmp == null) {
                    File imageFile = ImageLoader.getInstance().getDiskCache().get(imageUrl);
                    if (imageFile != null) {
                        String sourceImagePath = imageFile.getAbsolutePath();
                        thumbBmp = FileUtils.decodeBitmap(sourceImagePath, new ImageSize(Wechat.THUMB_SIZE, Wechat.THUMB_SIZE), FileUtils.BitmapCompressOption.SMALLER_ENOUGH);
                    }
                }

                if (thumbBmp == null) {
                    thumbBmp = BitmapFactory.decodeResource(ResUtils.getResources(), R.drawable.icon_share_official_account_default);
                }
                break;
            default:
                thumbBmp = BitmapFactory.decodeResource(ResUtils.getResources(), R.drawable.ic_launcher);
        }

        return thumbBmp;
    }

    @Override
    public final Wechat.MessageType getMessageType() {
        return Wechat.MessageType.WEB_URL;
    }

    /**
     * The value's runtime type must match type, or the cast in loadThumbBitmap fails.
     */
    public static class Thumb {
        private IconResType type;
        private Object value;

        public Thumb(IconResType type, Object value) {
            this.type = type;
            this.value = value;
        }
    }
}
