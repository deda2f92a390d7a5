/*
 * Describes the contents of an invitation card: a style, an avatar URL, sender text, a title, time
 * text, a background drawable and a callback that fills an ImageView with a QR code. Either the
 * caller supplies that callback, or the URL constructor builds one that hands the URL to
 * ZXImageLoader.setQrCode. Fields are set once in a constructor, and only the style can change
 * afterwards.
 */
package com.velrizo.detail.vm.share;

import android.widget.ImageView;

import com.velrizo.base.ZXImageLoader;
import com.velrizo.base.fp.VoidOneParamMethod;
import com.velrizo.base.mvvm.IViewModelNoRefDefault;

public class InvitationCardViewModel extends IViewModelNoRefDefault {

    /**
     * Layout variant of the card, and the only field that has a setter.
     */
    public enum Style {
        ONE,
        THREE,
        FOUR
    }

    private Style mStyle;

    private String mAvatarUrl;
    private String mFromText;
    private String mTitle;
    private String mTimeStr;
    private VoidOneParamMethod<ImageView> mQRCodeLoader;
    private int mBgDrawableResId;

    public InvitationCardViewModel(Style style, String avatarUrl, String fromText, String title, String timeStr, final String loadUrl, int bgDrawableResId) {
        this.mStyle = style;
        mAvatarUrl = avatarUrl;
        mFromText = fromText;
        mTitle = title;
        mTimeStr = timeStr;
        mBgDrawableResId = bgDrawableResId;
        // Wraps loadUrl in a callback, so the QR image is loaded only when a view later calls
        // accept with its ImageView, not at construction time.
        mQRCodeLoader = new VoidOneParamMethod<ImageView>() {
            // loadUrl is declared final so the anonymous class can capture it; the value is held
            // here for every later accept call.
            String url = loadUrl;

            @Override
            public void accept(ImageView imageView) {
                // A null ImageView is skipped quietly instead of being passed to the loader.
                if (imageView != null){
                    ZXImageLoader.setQrCode(url, imageView);
                }
            }
        };
    }

    /**
     * Lets the caller supply its own QR loader; it is stored as given, and getQRCodeLoader returns
     * it unchanged, null included.
     */
    public InvitationCardViewModel(Style style, String avatarUrl, String fromText, String title, String timeStr, VoidOneParamMethod<ImageView> qrcodeLoader, int bgDrawableResId){
        this.mStyle = style;
        mAvatarUrl = avatarUrl;
        mFromText = fromText;
        mTitle = title;
        mTimeStr = timeStr;
        mQRCodeLoader = qrcodeLoader;
        mBgDrawableResId = bgDrawableResId;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public String getFromText() {
        return mFromText;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getTimeStr() {
        return mTimeStr;
    }

    public VoidOneParamMethod<ImageView> getQRCodeLoader() {
        return mQRCodeLoader;
    }

    public int getBgDrawableResId() {
        return mBgDrawableResId;
    }

    public Style getStyle() {
        return mStyle;
    }

    public void setStyle(Style style) {
        this.mStyle = style;
    }

    @Override
    public String toString() {
        // Prints mQRCodeLoader through its own toString, so the URL held inside the built-in
        // callback does not appear in this output.
        return "InvitationCardViewModel{" +
                "mStyle=" + mStyle +
                ", mAvatarUrl='" + mAvatarUrl + '\'' +
                ", mFromText='" + mFromText + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mTimeStr='" + mTimeStr + '\'' +
                ", mQRCodeLoader=" + mQRCodeLoader +
                ", mBgDrawableResId=" + mBgDrawableResId +
                '}';
    }
}
