/*
 * Holds the settings an alert dialog is built from: icon, title, subtitle, message, whether an
 * input field is shown, up to three buttons, cancel behaviour, dim amount and an optional custom
 * view. Every setter on the outer class stores its value and returns the same instance, so calls
 * can be chained. Nothing here is checked or applied to a window; the values are only kept for
 * whatever builds the dialog to read later. Buttons are described by the nested
 * AlertDialogButtonVM, which pairs text with an input-aware click listener and an integer type,
 * where type 0 counts as the default kind.
 */
package com.velrizo.base.widget.dialog;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.velrizo.base.widget.AlertDialog;

public class AlertDialogVM {
    private Drawable icon;
    private CharSequence title;
    private CharSequence message;
    private boolean showInput;
    private CharSequence subtitle;
    private AlertDialogButtonVM positiveButton;
    private AlertDialogButtonVM negativeButton;
    private AlertDialogButtonVM neutralButton;
    private boolean cancelable;
    /**
     * Starts true, unlike cancelable, which starts false, so a fresh model closes on an outside
     * tap but not through the cancelable flag.
     */
    private boolean canceledOnTouchOutside = true;
    /**
     * Starts at -1, outside the 0 to 1 range a window dim amount takes, and keeps that value until
     * setDimAmount stores another.
     */
    private float dimAmount = -1;
    private View customView;

    public Drawable getIcon() {
        return icon;
    }

    public AlertDialogVM setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    public CharSequence getTitle() {
        return title;
    }

    public AlertDialogVM setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public CharSequence getMessage() {
        return message;
    }

    public AlertDialogVM setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public boolean isShowInput() {
        return showInput;
    }

    public AlertDialogVM setShowInput(boolean showInput) {
        this.showInput = showInput;
        return this;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public AlertDialogVM setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public AlertDialogButtonVM getPositiveButton() {
        return positiveButton;
    }

    public AlertDialogVM setPositiveButton(AlertDialogButtonVM positiveButton) {
        this.positiveButton = positiveButton;
        return this;
    }

    public AlertDialogButtonVM getNegativeButton() {
        return negativeButton;
    }

    public AlertDialogVM setNegativeButton(AlertDialogButtonVM negativeButton) {
        this.negativeButton = negativeButton;
        return this;
    }

    public AlertDialogButtonVM getNeutralButton() {
        return neutralButton;
    }

    public AlertDialogVM setNeutralButton(AlertDialogButtonVM neutralButton) {
        this.neutralButton = neutralButton;
        return this;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public AlertDialogVM setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public boolean isCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    public AlertDialogVM setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public float getDimAmount() {
        return dimAmount;
    }

    public AlertDialogVM setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public View getCustomView() {
        return customView;
    }

    public AlertDialogVM setCustomView(View customView) {
        this.customView = customView;
        return this;
    }

    /**
     * Builds a button of type 0 with no click listener and replaces any negative button set
     * earlier.
     */
    public AlertDialogVM setNegativeButtonText(String text) {
        return setNegativeButton(new AlertDialogButtonVM(text));
    }

    /**
     * Replaces any earlier positive button with a new type-0 button that carries the given
     * listener, which may be null.
     */
    public AlertDialogVM setPositiveButtonText(String text, AlertDialog.OnBtnClickWithInputListener listener) {
        return setPositiveButton(new AlertDialogButtonVM(text, listener));
    }

    /**
     * A single button's text, click listener and type; the fields are public, so they can be read
     * or written without the accessors.
     */
    public static class AlertDialogButtonVM {
        public CharSequence text;
        public AlertDialog.OnBtnClickWithInputListener listener;
        // 按钮类型
        public int type;

        /**
         * Starts false and is only stored here; setting it changes nothing else in this class.
         */
        private boolean dismissOnClick;
        /**
         * The type that isDefault compares against; both shorter constructors assign it.
         */
        private static final int DEFAULT_TYPE = 0;

        public AlertDialogButtonVM(CharSequence text) {
            this.text = text;
            type = DEFAULT_TYPE;
        }

        public AlertDialogButtonVM(CharSequence text, AlertDialog.OnBtnClickWithInputListener listener) {
            this(text);
            this.listener = listener;
        }

        /**
         * Sets the type directly, so a button built here counts as default only when type is 0;
         * for example, type 1 makes isDefault return false.
         */
        public AlertDialogButtonVM(CharSequence text, AlertDialog.OnBtnClickWithInputListener listener, int type) {
            this.text = text;
            this.listener = listener;
            this.type = type;
        }

        public CharSequence getText() {
            return text;
        }

        public AlertDialogButtonVM setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public AlertDialog.OnBtnClickWithInputListener getListener() {
            return listener;
        }

        public AlertDialogButtonVM setListener(AlertDialog.OnBtnClickWithInputListener listener) {
            this.listener = listener;
            return this;
        }

        public int getType() {
            return type;
        }

        public AlertDialogButtonVM setType(int type) {
            this.type = type;
            return this;
        }

        public boolean isDismissOnClick() {
            return dismissOnClick;
        }

        /**
         * Unlike the other setters it returns void, so it cannot sit inside a setter chain.
         */
        public void setDismissOnClick(boolean dismissOnClick) {
            this.dismissOnClick = dismissOnClick;
        }

        /**
         * Reads the type through getType, so a subclass that overrides getType also changes this
         * answer; for example, type 0 returns true.
         */
        public boolean isDefault() {
            return getType() == DEFAULT_TYPE;
        }
    }
}
