/*
 * Builds and shows an old-style alert dialog with an optional icon and title header, a message, a
 * text input, a custom view, an item list and up to three buttons. Callers either set properties
 * on the dialog directly or fill a Builder, whose Params copies its values onto a new dialog in
 * create(). The property setters only store fields, and initViews reads them during onCreate to
 * bind each section, hiding any section that has nothing to show. The owning Activity gates show()
 * and dismiss(), and button clicks pass through onClick to the stored DialogInterface listeners.
 */
package com.velrizo.base.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.base.utils.ViewUtils;

/**
 * Simple alert dialog style for application
 */
@Deprecated
public class ZXAlertDialogOld extends Dialog implements View.OnClickListener {

    /**
     * Checked by show() and dismiss(); it is the activity passed to the constructor unless
     * attachActivity is called again later.
     */
    private Activity activity;
    private Drawable icon;
    private CharSequence title, message;
    private boolean showInput;
    private CharSequence inputHint;
    private CharSequence positiveText;
    private DialogInterface.OnClickListener positiveListener;
    /**
     * Default text colour of the positive button. setPositiveColor replaces it only with a nonzero
     * value, so a Builder that never set a colour (its Params field left at 0) keeps this default.
     */
    public int positiveColor = android.graphics.Color.parseColor("#55acee");
    private Button positiveButton;

    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;

    /**
     * Default negative button colour; setNegativeColor keeps it when given 0.
     */
    public int negativeColor = android.graphics.Color.parseColor("#7e8c97");
    private Button negativeButton;

    private CharSequence neutralText;
    private DialogInterface.OnClickListener neutralListener;
    /**
     * Default neutral button colour; setNeutralTextColor keeps it when given 0.
     */
    public int neutralColor = android.graphics.Color.parseColor("#7e8c97");
    private Button neutralButton;
    /**
     * Cached from getWindow() in attachActivity; show, setDecorPadding, onCreate and initViews all
     * work through this reference.
     */
    private Window window;

    /**
     * -1 means no custom background, because initViews and Params.apply only use values of 0 or
     * more.
     */
    private int backgroundRes = -1;
    /**
     * Applied to the window on every show(), so a setGravity call takes effect from the next show.
     */
    private int gravity = Gravity.CENTER;

    /**
     * Uses the dialog's own style resource as its theme.
     */
    public ZXAlertDialogOld(Activity activity) {
        // default dialog theme
        super(activity, R.style.ZXAlertDialogOld);
        attachActivity(activity);
    }

    public ZXAlertDialogOld(Activity activity, int theme) {
        super(activity, theme);
        attachActivity(activity);
    }

    public ZXAlertDialogOld(Activity activity, boolean cancelable, OnCancelListener cancelListener) {
        super(activity, cancelable, cancelListener);
        attachActivity(activity);
    }

    /**
     * Being public, it can point the dialog at another activity, and it re-reads the window each
     * time; Dialog has already created its window by the time the constructors call this.
     */
    public void attachActivity(Activity activity) {
        this.activity = activity;
        this.window = getWindow();
    }

    @Override
    public void show() {
        // When the activity is null or finishing the call does nothing at all: no log line, no
        // gravity or dim change, and no window shown.
        if (activity != null && !activity.isFinishing()) {
            logShowInfo();
            window.setGravity(gravity);

            // The dim behind the window is set to 0.3 on every show, over whatever the theme sets.
            window.setDimAmount(0.3f);

            super.show();
        }
    }

    /**
     * Logs the title, message and the negative and positive button texts through CrashUtils; a
     * field that is null appears as the text null inside its brackets.
     */
    private void logShowInfo() {
        CrashUtils.logMessage("Inform Alert Dialog showed: title = [" + title + "], message = [" + message + "], negative btn = [" + negativeText + "], positive btn = [" + positiveText + "]");
    }

    /**
     * Pads the window's decor view, and does nothing while window is null.
     */
    public void setDecorPadding(int left, int top, int right, int bottom) {
        if (window != null) window.getDecorView().setPadding(left, top, right, bottom);
    }

    @Override
    public void dismiss() {
        // Dismissal is skipped for a missing activity or when the dialog is not showing, so
        // calling this twice is harmless. A finishing activity still dismisses to release the window.
        if (activity != null) {
            if (isShowing()) {
                super.dismiss();
            }
        }
    }

    /**
     * The custom view and the list items are only held here until initViews adds them to the
     * layout.
     */
    private View customView;
    private CharSequence[] items;
    private DialogInterface.OnClickListener itemsListener;

    /* Start Properties*/
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setIconResource(int res) {

    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public void setCustomView(View v) {
        customView = v;
    }

    /**
     * A null items array leaves the list unbound in initViews; the listener receives the index of
     * the clicked row.
     */
    public void setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        this.items = items;
        this.itemsListener = listener;
    }

    /**
     * Resolves the string resource and stores it through setTitle(CharSequence), so it is also
     * shown only once initViews runs.
     */
    @Override
    public void setTitle(int res) {
        setTitle(getContext().getString(res));
    }

    /**
     * A null text is ignored and leaves any earlier text and listener in place, so Params.apply
     * passing null for a button never set on the Builder changes nothing; an empty text is stored,
     * but bindButtons then hides the button.
     */
    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        if (text != null) {
            this.negativeText = text;
            this.negativeListener = listener;
        }
    }

    /**
     * Zero counts as unset and keeps the current colour.
     */
    public void setNegativeColor(int color) {
        if (color != 0) this.negativeColor = color;
    }

    public void setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        if (text != null) {
            this.neutralText = text;
            this.neutralListener = listener;
        }
    }

    public void setNeutralTextColor(int color) {
        if (color != 0) this.neutralColor = color;
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        if (text != null) {
            this.positiveText = text;
            this.positiveListener = listener;
        }
    }

    /**
     * Zero keeps the current default colour; Params.apply calls this even when the Builder never
     * set a positive colour.
     */
    final void setPositiveColor(int color) {
        if (color != 0) this.positiveColor = color;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setShowInput(boolean showInput) {
        this.showInput = showInput;
    }

    public void setInputHint(CharSequence inputHint) {
        this.inputHint = inputHint;
    }

    /* End Properties*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the content on the cached window before binding, so the layout's views exist when
        // initViews looks them up.
        window.setContentView(R.layout.dialog_zx_alert_old);
        initViews();
    }

    /**
     * A null or empty message hides the TextView; otherwise the text is set and the view made
     * visible.
     */
    private void bindMessage(TextView viewMessage) {
        if (TextUtils.isEmpty(message)) {
            ViewUtils.setVisibilityIfChanged(viewMessage, View.GONE);
        } else {
            viewMessage.setText(message);
            ViewUtils.setVisibilityIfChanged(viewMessage, View.VISIBLE);
        }
    }

    /**
     * Each button is shown only with non-empty text, and then gets its colour and this dialog as
     * click listener. The whole row is hidden when all three texts are empty; for example a
     * Builder that sets only a message yields no button row.
     */
    private void bindButtons(LinearLayout viewButtonLayout) {
        negativeButton = (Button) viewButtonLayout.findViewById(R.id.button_negative);
        positiveButton = (Button) viewButtonLayout.findViewById(R.id.button_positive);
        neutralButton = (Button) viewButtonLayout.findViewById(R.id.button_neutral);

        if (TextUtils.isEmpty(negativeText)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(negativeText);
            negativeButton.setTextColor(negativeColor);
            ViewUtils.setClickListenerOrClear(negativeButton, this);
            negativeButton.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(positiveText)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(positiveText);
            positiveButton.setTextColor(positiveColor);
            ViewUtils.setClickListenerOrClear(positiveButton, this);
            positiveButton.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(neutralText)) {
            neutralButton.setVisibility(View.GONE);
        } else {
            neutralButton.setText(neutralText);
            neutralButton.setTextColor(neutralColor);
            ViewUtils.setClickListenerOrClear(neutralButton, this);
            neutralButton.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(negativeText) && TextUtils.isEmpty(positiveText) && TextUtils.isEmpty(neutralText)) {
            viewButtonLayout.setVisibility(View.GONE);
        } else {
            viewButtonLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The icon and the title are hidden independently, and the header row as a whole only when
     * both are missing.
     */
    private void bindHeader(LinearLayout viewHeader) {
        ImageView viewIcon = (ImageView) viewHeader.findViewById(R.id.alert_dialog_icon);
        TextView viewTitle = (TextView) viewHeader.findViewById(R.id.alert_dialog_title);

        if (icon == null) {
            viewIcon.setVisibility(View.GONE);
        } else {
            viewIcon.setImageDrawable(icon);
            viewIcon.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(title)) {
            viewTitle.setVisibility(View.GONE);
        } else {
            viewTitle.setText(title);
            viewTitle.setVisibility(View.VISIBLE);
        }

        if(icon == null && TextUtils.isEmpty(title)) {
            viewHeader.setVisibility(View.GONE);
        }else {
            viewHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the sections from the stored fields in layout order; inputView is assigned here, so
     * getInputText depends on onCreate having run.
     */
    private void initViews() {
        // The default backgroundRes of -1 leaves the layout's own background in place.
        if(backgroundRes >= 0) {
            View viewDialog = window.findViewById(R.id.alert_dialog_wrapper);
            viewDialog.setBackgroundResource(backgroundRes);
        }

        LinearLayout viewHeader = (LinearLayout) window.findViewById(R.id.alert_dialog_header);
        bindHeader(viewHeader);

        TextView viewMessage = (TextView) window.findViewById(R.id.dialog_content);
        bindMessage(viewMessage);

        inputView = (EditText) window.findViewById(R.id.dialog_input);
        bindInput(inputView);

        // The custom view and the items sit below the message, above the buttons.
        if (customView != null) ((FrameLayout) window.findViewById(R.id.alert_dialog_custom)).addView(customView);
        if (items != null) bindItems((ListView) window.findViewById(R.id.alert_dialog_items));

        LinearLayout viewButtonLayout = (LinearLayout) window.findViewById(R.id.button_layout);
        bindButtons(viewButtonLayout);
    }

    private EditText inputView;

    /**
     * Reads the input field even when it is hidden; inputView stays null until onCreate, so this
     * needs the dialog to have been created first.
     */
    public String getInputText() {
        return inputView.getText().toString();
    }

    /**
     * The hint is applied only while the field is visible, that is when showInput is true.
     */
    private void bindInput(EditText inputView) {
        ViewUtils.setVisibilityIfChanged(inputView, showInput ? View.VISIBLE : View.GONE);
        if (inputView.getVisibility() == View.VISIBLE) {
            inputView.setHint(inputHint);
        }
    }

    /**
     * Each item is shown with the platform simple_list_item_1 row, and a click passes this dialog
     * and the row's position to itemsListener.
     */
    private void bindItems(ListView viewItems) {
        viewItems.setAdapter(new ArrayAdapter<CharSequence>(getContext(), android.R.layout.simple_list_item_1, items));
        viewItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemsListener != null) itemsListener.onClick(ZXAlertDialogOld.this, position);
            }
        });
    }

    public int getGravity() {
        return gravity;
    }

    /**
     * Only stored; show() applies it to the window.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * Only the negative button dismisses the dialog itself. The positive, neutral and items
     * listeners must dismiss it if they want it closed, and those do nothing without a listener.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_positive) {
            if (positiveListener != null) positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        } else if (v.getId() == R.id.button_negative) {
            if (negativeListener != null) negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            dismiss();
        } else if (v.getId() == R.id.button_neutral) {
            if (neutralListener != null) neutralListener.onClick(this, DialogInterface.BUTTON_NEUTRAL);
        }
    }

    /**
     * Collects values in Params without touching any dialog; each setter returns the builder for
     * chaining, and create() applies them to a new dialog.
     */
    public static class Builder {
        protected ZXAlertDialogOld.Builder.Params params = null;

        public Builder(Activity activity) {
            this.activity = activity;
            this.params = new ZXAlertDialogOld.Builder.Params(activity);
        }

        private Activity activity;

        /*Start builder method*/
        public ZXAlertDialogOld.Builder setIcon(Drawable icon) {
            params.icon = icon;
            return this;
        }

        /**
         * The resource-id setters resolve through the builder's activity and then call the
         * matching Drawable or CharSequence setter.
         */
        public ZXAlertDialogOld.Builder setIconRes(int resId) {
            return setIcon(activity.getResources().getDrawable(resId));
        }

        public ZXAlertDialogOld.Builder setBackgroundRes(int backgroundRes) {
            params.backgroundRes = backgroundRes;
            return this;
        }

        public ZXAlertDialogOld.Builder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        public ZXAlertDialogOld.Builder setTitleRes(int resId) {
            return setTitle(activity.getString(resId));
        }

        public ZXAlertDialogOld.Builder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

        public ZXAlertDialogOld.Builder setShowInput(boolean showInput) {
            params.showInput = showInput;
            return this;
        }

        public ZXAlertDialogOld.Builder setInputHint(CharSequence inputHint) {
            params.inputHint = inputHint;
            return this;
        }

        public ZXAlertDialogOld.Builder setMessageRes(int resId) {
            return setMessage(activity.getString(resId));
        }


        public ZXAlertDialogOld.Builder setNegativeButton(CharSequence text,
                                          OnClickListener listener) {
            params.negativeText = text;
            params.negativeListener = listener;
            return this;
        }

        /**
         * Sets only the text and keeps any earlier listener; without a listener the negative
         * button still dismisses through the dialog's onClick.
         */
        public ZXAlertDialogOld.Builder setNegativeText(CharSequence text) {
            params.negativeText = text;
            return this;
        }

        public ZXAlertDialogOld.Builder setNegativeColor(int color) {
            params.negativeColor = color;
            return this;
        }

        public ZXAlertDialogOld.Builder setNegativeButtonRes(int textId,
                                             OnClickListener listener) {
            return setNegativeButton(activity.getString(textId), listener);
        }

        public ZXAlertDialogOld.Builder setNeutralButton(CharSequence text,
                                         OnClickListener listener) {
            params.neutralText = text;
            params.neutralListener = listener;
            return this;
        }

        public ZXAlertDialogOld.Builder setNeutralColor(int color) {
            params.neutralColor = color;
            return this;
        }

        public ZXAlertDialogOld.Builder setNeutralButtonRes(int textId,
                                            OnClickListener listener) {
            return setNeutralButton(activity.getString(textId), listener);
        }


        public ZXAlertDialogOld.Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        public ZXAlertDialogOld.Builder setOnCancelListener(OnCancelListener onCancelListener) {
            params.cancelListener = onCancelListener;
            return this;
        }

        public ZXAlertDialogOld.Builder setOnKeyListener(OnKeyListener onKeyListener) {
            params.keyListener = onKeyListener;
            return this;
        }

        public ZXAlertDialogOld.Builder setPositiveButton(CharSequence text,
                                          OnClickListener listener) {
            params.positiveText = text;
            params.positiveListener = listener;
            return this;
        }

        public ZXAlertDialogOld.Builder setPositiveColor(int color) {
            params.positiveColor = color;
            return this;
        }

        public ZXAlertDialogOld.Builder setPositiveButtonRes(int textId,
                                             OnClickListener listener) {
            return setPositiveButton(activity.getString(textId), listener);
        }

        /**
         * Stores a list of items and their listener in the params.
         */
        public ZXAlertDialogOld.Builder setItems(CharSequence[] items,
                                     OnClickListener listener) {
            params.items = items;
            params.itemsListener = listener;
            return this;
        }

        public ZXAlertDialogOld.Builder setCustomView(View customView) {
            params.customView = customView;
            return this;
        }


        /**
         * Creates a {@link ZXAlertDialogOld} with the arguments supplied to this
         * builder. Calling this method does not display the dialog.
         */
        public ZXAlertDialogOld create() {
            // Uses the single-argument constructor, so the dialog gets the default style;
            // cancelability and the cancel listener come from Params instead.
            final ZXAlertDialogOld dialog = new ZXAlertDialogOld(activity);
            params.apply(dialog);
            return dialog;
        }

        /**
         * Plain holder of builder values; colours default to 0 and backgroundRes to -1, both of
         * which the dialog treats as unset.
         */
        public static class Params {
            public Drawable icon;
            public CharSequence title;
            public CharSequence message;
            public boolean showInput;
            public CharSequence inputHint;
            public CharSequence positiveText;
            public DialogInterface.OnClickListener positiveListener;
            public int positiveColor;

            public CharSequence negativeText;
            public DialogInterface.OnClickListener negativeListener;
            public int negativeColor;

            public CharSequence neutralText;
            public DialogInterface.OnClickListener neutralListener;
            public int neutralColor;
            public View customView;
            public boolean cancelable = true;
            public DialogInterface.OnCancelListener cancelListener;

            public DialogInterface.OnKeyListener keyListener;
            public CharSequence[] items;
            public DialogInterface.OnClickListener itemsListener;
            public int backgroundRes = -1;

            public final Activity activity;
            public final LayoutInflater inflater;

            /**
             * Looks up the LayoutInflater through the activity, so the activity must not be null.
             */
            public Params(Activity activity) {
                this.activity
                        = activity;
                this.cancelable = true;
                this.inflater
                        = (LayoutInflater) this.activity.
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            }

            /**
             * Copies the fields onto the dialog. The key listener and the background are set only
             * when present, while the other setters are called unconditionally: the dialog's
             * button setters ignore null text and its colour setters ignore 0, so unset buttons
             * and colours keep the dialog's defaults.
             */
            public void apply(ZXAlertDialogOld dialog) {
                if (keyListener != null) {
                    dialog.setOnKeyListener(keyListener);
                }

                if (backgroundRes >= 0) dialog.setBackgroundRes(backgroundRes);

                dialog.setIcon(icon);
                dialog.setTitle(title);
                dialog.setMessage(message);
                dialog.setShowInput(showInput);
                dialog.setInputHint(inputHint);
                dialog.setCustomView(customView);
                dialog.setItems(items, itemsListener);
                // cancelable starts as true, so a builder that never calls setCancelable yields a
                // dialog that the back key can cancel.
                dialog.setCancelable(cancelable);
                dialog.setOnCancelListener(cancelListener);
                dialog.setPositiveButton(positiveText, positiveListener);
                dialog.setPositiveColor(positiveColor);
                dialog.setNegativeButton(negativeText, negativeListener);
                dialog.setNegativeColor(negativeColor);
                dialog.setNeutralButton(neutralText, neutralListener);
                dialog.setNeutralTextColor(neutralColor);


            }
        }
    }
}
