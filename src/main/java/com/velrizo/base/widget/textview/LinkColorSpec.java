/*
 * Bundles the four colours a link span draws with: text and background, each in a normal and a
 * pressed state. Factory supplies a shared default spec built from resources and single-colour
 * specs.
 */
package com.velrizo.base.widget.textview;

import android.graphics.Color;

import com.velrizo.R;
import com.velrizo.base.utils.ResUtils;

public class LinkColorSpec {
    public int textColor;
    public int pressedTextColor;
    public int backgroundColor;
    public int pressedBackgroundColor;

    public LinkColorSpec(int textColor, int pressedTextColor, int backgroundColor, int pressedBackgroundColor) {
        this.textColor = textColor;
        this.pressedTextColor = pressedTextColor;
        this.backgroundColor = backgroundColor;
        this.pressedBackgroundColor = pressedBackgroundColor;
    }

    public static class Factory {

        public static LinkColorSpec DEFAULT;

        public static LinkColorSpec getDefault() {
            // Built from resources on the first call and then cached; because DEFAULT is a public
            // field, assigning it changes what later calls return.
            if (DEFAULT == null) {
                DEFAULT = new LinkColorSpec(
                        ResUtils.getColor(R.color.text_blue),
                        ResUtils.getColor(R.color.text_blue),
                        Color.TRANSPARENT,
                        ResUtils.getColor(R.color.feed_item_link_pressed_bg));
            }

            return DEFAULT;
        }

        public static LinkColorSpec create(int color) {
            // Same colour pressed and unpressed, with transparent backgrounds, so a press shows no
            // visual change.
            return new LinkColorSpec(color, color, Color.TRANSPARENT, Color.TRANSPARENT);
        }
    }
}
