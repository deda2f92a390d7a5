/*
 * A centered alert dialog whose title, icon, message, input field, custom view and up to three
 * buttons are all driven by an AlertDialogVM. createContentView inflates the layout, binds the
 * child views and sizes the dialog, and setViewModel then fills those views, so it depends on the
 * content view having been created. A view model must be set before showing, because onPreShow
 * throws without one, then logs the dialog state and, for input dialogs, opens the keyboard.
 * Dismissal of input dialogs hides the keyboard first and waits a short animation time before the
 * real dismiss.
 */
package com.velrizo.base.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ScreenUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.dialog.AlertDialogVM;
import com.velrizo.base.widget.dialog.BaseCentralDialog;
import com.velrizo.base.widget.ripple.OnRippleEndClickListener;

/**
 * Each part of the dialog is shown or hidden from the view model on every setViewModel call, so
 * reusing one dialog with a new view model resets all sections.
 */
public class AlertDialog extends BaseCentralDialog {

    /**
     * Button callback that also receives the current text of the input field.
     */
    public interface OnBtnClickWithInputListener {

        void onClick(AlertDialog dialog, String input);
    }

    private View titleContainer;
    private ImageView iconView;
    private TextView titleView;

    private TextView messageView;

    private ViewGroup customContainer;

    private EditText inputView;
    private Button negativeButton;
    private Button positiveButton;
    private Button neutralButton;

    private AlertDialogVM viewModel;

    public AlertDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void initDialog(Activity activity, int themeResId) {
        super.initDialog(activity, themeResId);
        // Dimming is off by default; setViewModel turns it on again only when the view model
        // supplies a dim amount.
        setDimEnabled(false);
    }


    /**
     * Inflated against the dialog container without attaching, so the layout params from the XML
     * exist and can be resized before the view is added.
     */
    @Override protected View createContentView(Activity activity, FrameLayout dialogContainer) {

        View contentView =
                LayoutInflater.from(activity).inflate(R.layout.dialog_alert, dialogContainer, false);
        bindViews(contentView);
        setDialogWidth(contentView);

        return contentView;
    }

    /**
     * Example: on a 1080 px wide screen at density 3.0, 80dp is 240 px, giving a 840 px wide
     * dialog.
     */
    private void setDialogWidth(View contentView) {
        // The dialog is the screen width minus 80dp wide. The layout params are written only when
        // the value differs.
        int width = ScreenUtils.getScreenWidth() - UnitUtils.dipToPx(80.0);
        if(contentView.getLayoutParams().width != width) {
            contentView.getLayoutParams().width = width;
        }
    }

    /**
     * The order matters: the null check must come first, since both logging and the keyboard step
     * read the view model.
     */
    @Override protected void onPreShow() {
        checkViewModel();
        logDialogState();
        showInputKeyboard();
    }

    /** Binds views contained within the Alert Dialog View */
    private void bindViews(View rootView) {
        titleContainer = rootView.findViewById(R.id.ll_container_title);
        iconView = (ImageView) rootView.findViewById(R.id.iv_icon_in_title);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        messageView = (TextView) rootView.findViewById(R.id.tv_message);
        customContainer = (ViewGroup) rootView.findViewById(R.id.fl_container_custom_widget);
        inputView = (EditText) rootView.findViewById(R.id.et_input);
        negativeButton = (Button) rootView.findViewById(R.id.btn_negative);
        positiveButton = (Button) rootView.findViewById(R.id.btn_positive);
        neutralButton = (Button) rootView.findViewById(R.id.btn_neutral);
    }

    /**
     * This only opens the soft keyboard on the input field when isShowInput(). It is posted after
     * the short animation time so the dialog is on screen first.
     */
    private void showInputKeyboard() {
        // The delay is read from config_shortAnimTime, so the keyboard request is made after the
        // dialog's show animation would have had time to run.
        if (viewModel.isShowInput()) {
            ThreadUtils.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showKeyboard(inputView);
                }
            }, ResUtils.getInteger(R.integer.config_shortAnimTime));

        }
    }

    /**
     * With an input field, the keyboard is hidden right away and the actual dismiss is posted
     * after the short animation time; without one, the dialog is dismissed at once.
     */
    @Override
    public void dismiss() {

        if (viewModel.isShowInput()) {
            CrashUtils.logMessage("dismiss() called with: mViewModel.isShowInput() = [" + viewModel.isShowInput() + "]");
        }

        if (viewModel.isShowInput()) {
            hideKeyboard();
            ThreadUtils.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    // AlertDialog.super is needed inside the anonymous Runnable to reach the base
                    // dismiss instead of this overriding method.
                    AlertDialog.super.dismiss();
                }
            }, ResUtils.getInteger(R.integer.config_shortAnimTime));
        } else {
            AlertDialog.super.dismiss();
        }
    }

    /**
     * Does nothing for dialogs without an input field, since the input view is hidden in that
     * case.
     */
    public void hideKeyboard() {
        if (viewModel.isShowInput()) {
            KeyboardUtils.hideKeyboard(inputView);
        }
    }

    private void checkViewModel() {
        if (viewModel == null) {
            throw new NullPointerException("View Model must set before show!");
        }
    }

    /**
     * Builds one log line with only the sections that exist, e.g. "title = [T], message = [M],
     * positive btn = [OK]"; each optional section opens by closing the previous bracket, and the
     * final append closes the last one.
     */
    private void logDialogState() {

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("Alert Dialog showed: ")
                .append("title = ")
                .append("[")
                .append(viewModel.getTitle())
                .append("], ")
                .append("message = [")
                .append(viewModel.getMessage());

        if (viewModel.isShowInput()) {
            stringBuilder.append("], input hint = [")
                    .append(viewModel.getSubtitle());
        }

        if (viewModel.getNegativeButton() != null) {
            stringBuilder.append("], negative btn = [")
                    .append(viewModel.getNegativeButton().getText());
        }

        if (viewModel.getPositiveButton() != null) {
            stringBuilder.append("], positive btn = [")
                    .append(viewModel.getPositiveButton().getText());
        }

        if (viewModel.getNeutralButton() != null) {
            stringBuilder.append("], neutral btn = [")
                    .append(viewModel.getNeutralButton().getText());
        }

        stringBuilder.append("]");

        CrashUtils.logMessage(stringBuilder.toString());

    }

    /**
     * Must be called before show and after the content view is bound, because every step below
     * writes to views found in bindViews.
     */
    public void setViewModel(AlertDialogVM viewModel) {

        this.viewModel = viewModel;

        setCancelable(viewModel.isCancelable());

        // The title row is hidden only when there is neither an icon nor a title; either one alone
        // keeps the row visible.
        if (viewModel.getIcon() == null && TextUtils.isEmpty(viewModel.getTitle())) {
            ViewUtils.setVisibilityRestoringAlpha(titleContainer, View.GONE);
        } else {
            ViewUtils.setVisibilityRestoringAlpha(titleContainer, View.VISIBLE);
        }

        // The icon and title are handled separately inside the row, so a row with only an icon
        // hides the title text and vice versa.
        if (titleContainer.getVisibility() == View.VISIBLE) {
            if (viewModel.getIcon() == null) {
                ViewUtils.setVisibilityRestoringAlpha(iconView, View.GONE);
            } else {
                iconView.setImageDrawable(viewModel.getIcon());
                ViewUtils.setVisibilityRestoringAlpha(iconView, View.VISIBLE);
            }

            if (TextUtils.isEmpty(viewModel.getTitle())) {
                ViewUtils.setVisibilityRestoringAlpha(titleView, View.GONE);
            } else {
                ViewUtils.setTextIfChanged(titleView, viewModel.getTitle());
                ViewUtils.setVisibilityRestoringAlpha(titleView, View.VISIBLE);
            }
        }


        if (TextUtils.isEmpty(viewModel.getMessage())) {
            ViewUtils.setVisibilityRestoringAlpha(messageView, View.GONE);
        } else {
            messageView.setText(viewModel.getMessage());
            ViewUtils.setVisibilityRestoringAlpha(messageView, View.VISIBLE);
        }

        // The subtitle of the view model serves as the input hint.
        ViewUtils.setVisibilityRestoringAlpha(inputView, viewModel.isShowInput() ? View.VISIBLE : View.GONE);
        if (inputView.getVisibility() == View.VISIBLE) {
            inputView.setHint(viewModel.getSubtitle());
            // The input is cleared on every bind so text from a previous use of the dialog does
            // not carry over.
            inputView.setText(null);
        }


        ViewUtils.setVisibilityRestoringAlpha(customContainer, viewModel.getCustomView() != null ? View.VISIBLE : View.GONE);
        if (customContainer.getVisibility() == View.VISIBLE) {
            // The custom view is re-added only when it is not already the first child, so
            // rebinding the same view model does not detach and re-attach it.
            View firstChild = customContainer.getChildCount() > 0 ? customContainer.getChildAt(0) : null;
            if (firstChild != viewModel.getCustomView()) {
                customContainer.removeAllViews();
                customContainer.addView(viewModel.getCustomView());
            }
        } else {
            customContainer.removeAllViews();
        }

        // Each button gets its own default color, used when its view model is marked as default.
        bindButton(negativeButton, viewModel.getNegativeButton(), ResUtils.getColor(R.color.text_btn_negative_default));
        bindButton(positiveButton, viewModel.getPositiveButton(), ResUtils.getColor(R.color.text_btn_positive_default));
        bindButton(neutralButton, viewModel.getNeutralButton(), ResUtils.getColor(R.color.text_btn_neutral_default));

        // A dim amount below -0.0001 leaves the current dim setting unchanged; zero or any larger
        // value is applied.
        if(viewModel.getDimAmount() >= -0.0001) {
            setDimAmount(viewModel.getDimAmount());
        }

    }

    /**
     * A button is shown only when its view model exists and has non-empty text; the remaining
     * setup runs only for visible buttons, so vm is non-null there.
     */
    private void bindButton(final Button button, final AlertDialogVM.AlertDialogButtonVM vm,
            int defaultColor) {

        if (vm == null || TextUtils.isEmpty(vm.getText())) {
            ViewUtils.setVisibilityRestoringAlpha(button, View.GONE);
        } else {
            ViewUtils.setVisibilityRestoringAlpha(button, View.VISIBLE);
        }

        if (button.getVisibility() == View.VISIBLE) {
            ViewUtils.setTextIfChanged(button, vm.getText());
            // Text size is adjusted only for buttons that dismiss on click: a label of exactly
            // four characters gets the 14sp size, any other length gets 16sp.
            if(vm.isDismissOnClick()) {
                int textSize;

                switch (vm.getText().length()) {
                    case 4:
                        textSize = ResUtils.getDimensionPixelSize(R.dimen.font_size_14_sp);
                        break;
                    default:
                        textSize = ResUtils.getDimensionPixelSize(R.dimen.font_size_16_sp);
                        break;
                }

                // The current size is compared in whole pixels so the size is set only when it
                // actually changes.
                if(textSize != (int) button.getTextSize()) {
                    ViewUtils.setTextSizePx(button, textSize);
                }
            }

            if (vm.isDefault()) {
                button.setTextColor(defaultColor);
            } else {
                // Buttons that are not marked default use getType() as their text color.
                button.setTextColor(vm.getType());
            }

            ViewUtils.setClickListenerNoFast(button, OnRippleEndClickListener.wrap(
                    new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a listener exists, the input is logged, the dialog is dismissed only if
                    // isCanceledOnTouchOutside() is true, and then the listener receives the
                    // dialog and the input text.
                    if (vm.getListener() != null) {
                        if(viewModel.isShowInput()) {
                            CrashUtils.logMessage("Alert Dialog input content = [" + inputView.getText() + "]");
                        }

                        if (viewModel.isCanceledOnTouchOutside()) {
                            dismiss();
                        }

                        vm.getListener().onClick(AlertDialog.this, getInputText());
                    } else {
                        // A button without a listener simply closes the dialog.
                        dismiss();
                    }
                }

            }));
        }
    }

    /**
     * Reads the input field even when it is hidden, in which case it holds whatever text it last
     * had, cleared to empty by setViewModel.
     */
    private String getInputText() {
        return inputView.getText().toString();

    }

    public AlertDialogVM getViewModel() {
        return viewModel;
    }

}
