/*
 * Models one top bar slot. Each subclass sets type in its constructor to TEXT, ICON or
 * CUSTOM_CONTROL, so code holding a TopBarItemVM can switch on getType and cast to the matching
 * subclass. All of them share an optional click listener. Text items hold text, colour and size;
 * icon items wrap a TintDrawableResVM; custom items hold a ready-made view. The icon Factory makes
 * back buttons that call Activity.onBackPressed.
 */
package com.velrizo.base.widget.topbar.vm;

import android.app.Activity;
import android.view.View;

import com.velrizo.R;
import com.velrizo.base.image.TintDrawableResVM;
import com.velrizo.base.utils.ResUtils;

public abstract class TopBarItemVM {
    protected Type type;
    protected View.OnClickListener clickListener;

    public Type getType() {
        return type;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public static class TopBarTextItemVM extends TopBarItemVM {

        /**
         * Read through ResUtils once, when the class initializes, and used by both constructors
         * that take no colour.
         */
        private static final int TITLE_COLOR = ResUtils.getColor(R.color.text_title);

        private String text;
        private int textColor;
        private int textSize = -1;//default

        public TopBarTextItemVM(String text) {
            // Chains to the listener constructor with null, which gives no click action and
            // TITLE_COLOR.
            this(text, null);
        }

        public TopBarTextItemVM(String text, View.OnClickListener listener) {
            this(text, TITLE_COLOR, listener);
        }

        public TopBarTextItemVM(String text, int textColor, View.OnClickListener clickListener) {
            this.text = text;
            this.textColor = textColor;
            this.clickListener = clickListener;
            type = Type.TEXT;
        }

        public String getText() {
            return text;
        }

        public int getTextColor() {
            return textColor;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public int getTextSize() {
            return textSize;
        }

        public void setTextSize(int textSize) {
            this.textSize = textSize;
        }
    }

    public static class TopBarIconItemVM extends TopBarItemVM {
        private TintDrawableResVM drawable;

        public TopBarIconItemVM(int icon, View.OnClickListener clickListener) {
            // Wraps the resource in a new TintDrawableResVM, passing null as its second argument.
            this.drawable = new TintDrawableResVM(icon, null);
            this.clickListener = clickListener;
            this.type = Type.ICON;
        }

        public TopBarIconItemVM(TintDrawableResVM drawable, View.OnClickListener clickListener) {
            this.drawable = drawable;
            this.clickListener = clickListener;
            this.type = Type.ICON;
        }

        public int getIconRes() {
            // Reads through the wrapped drawable. setIconRes writes to the same object that
            // getDrawable returns, so a drawable shared by several items changes for all of them.
            return drawable.getResId();
        }

        public void setIconRes(int iconRes) {
            drawable.setResId(iconRes);
        }

        public TintDrawableResVM getDrawable() {
            return drawable;
        }

        public static class Factory {
            public static TopBarIconItemVM createBackIcon(int icon, final Activity activity) {
                return new TopBarIconItemVM(icon, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener keeps the Activity reference for as long as the item lives.
                        activity.onBackPressed();
                    }
                });
            }

            public static TopBarIconItemVM createDefaultBackIcon(Activity activity) {
                // Uses the gray back icon resource.
                return createBackIcon(R.drawable.icon_back_gray, activity);
            }
        }
    }

    public static class TopBarCustomControlItemVM extends TopBarItemVM {
        private View customView;

        public TopBarCustomControlItemVM(View customView, View.OnClickListener clickListener) {
            this.customView = customView;
            this.clickListener = clickListener;
            this.type = Type.CUSTOM_CONTROL;
        }

        public View getCustomView() {
            return customView;
        }
    }

    public enum Type {
        ICON,
        TEXT,
        CUSTOM_CONTROL
    }
}
