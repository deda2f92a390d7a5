/*
 * Displays a reminder card row in the left-side chat: a tappable time label whose text, click
 * handler and enabled look come from the view model's button, plus a navigation line whose text
 * and click target come from the view model itself. inflate must run before bindViewModel because
 * binding uses the views found there, and onUiRefresh repeats the binding with the last stored
 * view model.
 */
package com.velrizo.message.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.ripple.OnRippleEndClickListener;
import com.velrizo.message.vm.IAChatLeftReminderTimeCardItemViewModel;

public class IAChatLeftReminderTimeCardItemView extends IViewDefault<IAChatLeftReminderTimeCardItemViewModel> {

    private TextView outTimeView;
    private View navigationContainer;
    private TextView navigationInfoView;
    private ImageView navigationButton;
    private View navigationClickMask;
    private IAChatLeftReminderTimeCardItemViewModel viewModel;

    public IAChatLeftReminderTimeCardItemView(Context context) {
        super(context);
    }

    @Override
    public IView createView(Context context, ViewGroup parent) {
        return inflate(context, parent);
    }

    public IAChatLeftReminderTimeCardItemView inflate(Context context, ViewGroup parent) {
        view = LayoutInflater.from(context).inflate(R.layout.widget_item_ia_chat_left_reminder_time_card, parent, false);

        bindViews();
        return this;
    }

    private void bindViews() {
        outTimeView = ((TextView) view.findViewById(R.id.tv_out_time));
        navigationContainer = view.findViewById(R.id.rl_container_navigation_info);
        navigationInfoView = (TextView) view.findViewById(R.id.tv_navigation_info);
        navigationButton = (ImageView) view.findViewById(R.id.iv_navigation_btn);
        navigationClickMask = view.findViewById(R.id.v_click_mask_4_navigation_btn);
    }

    /**
     * Null until the first bind, so the first bindViewModel always applies a text color and
     * background; after that they are touched only when the presence of a button listener flips.
     */
    private Boolean btnHasClickListener;

    @Override
    public void bindViewModel(IAChatLeftReminderTimeCardItemViewModel vm) {
        viewModel = vm;
        vm.bindUi(this);

        ViewUtils.setTextIfChanged(outTimeView, vm.getButton().getText());
        ViewUtils.setClickListenerNoFast(outTimeView, OnRippleEndClickListener.wrap(vm.getButton().getClickListener()));
        {
            // Autoboxing yields the shared Boolean.TRUE or Boolean.FALSE, so the reference
            // comparison below acts as a value comparison; for example null then true differs,
            // while true then true does not.
            Boolean acutalBtnHasClickListener = vm.getButton().getClickListener() != null;
            int textColor = acutalBtnHasClickListener ? RouteItemView.blueColor : RouteItemView.grayColor;
            if (acutalBtnHasClickListener != btnHasClickListener) {
                btnHasClickListener = acutalBtnHasClickListener;
                outTimeView.setTextColor(textColor);
                // A listener gives blue text with a ripple background; no listener gives gray text
                // and no background.
                if (acutalBtnHasClickListener) {
                    outTimeView.setBackgroundResource(R.drawable.ripple_bg_transparent_limited);
                } else {
                    outTimeView.setBackgroundDrawable(null);
                }
            }
        }

        ViewUtils.setTextIfChanged(navigationInfoView, vm.getText());
        // The click target is the mask view rather than the text, and the listener passed may be
        // null.
        ViewUtils.setClickListenerOrClear(navigationClickMask, vm.getClickListener());
    }

    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }

}
