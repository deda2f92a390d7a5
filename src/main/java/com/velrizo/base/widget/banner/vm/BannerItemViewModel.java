/*
 * Holds one banner entry's text and click listener. getText passes the stored text through
 * StringUtils.withBannerSuffix, and the banner adapter uses the result as the image address.
 */
package com.velrizo.base.widget.banner.vm;

import android.view.View;

import com.velrizo.base.utils.StringUtils;

public class BannerItemViewModel {
    private String text;

    private View.OnClickListener clickListener;

    public BannerItemViewModel(String text, View.OnClickListener clickListener) {
        this.text = text;
        this.clickListener = clickListener;
    }

    public String getText() {
        // The stored text stays unchanged and the suffix is applied on every read, so text passed
        // to setText comes back transformed from getText.
        return StringUtils.withBannerSuffix(text);
    }

    private String getRawText(){
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
