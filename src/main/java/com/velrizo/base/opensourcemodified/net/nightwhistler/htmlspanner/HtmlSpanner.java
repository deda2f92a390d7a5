package com.velrizo.base.opensourcemodified.net.nightwhistler.htmlspanner;

import android.text.Html;
import android.text.SpannableStringBuilder;

/**
 * Turns HTML into styled text (bold, italics, links, line and paragraph breaks...).
 */
public class HtmlSpanner {

    public SpannableStringBuilder fromHtml(String html) {
        if (html == null) {
            return new SpannableStringBuilder();
        }
        return new SpannableStringBuilder(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
    }
}
