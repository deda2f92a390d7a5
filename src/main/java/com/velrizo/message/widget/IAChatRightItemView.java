/*
 * Shows a right-side chat bubble holding the view model's text. inflate finds the bubble, text and
 * send-state views and paints the bubble once with a blue rounded rectangle; bindViewModel records
 * the send state when it changes and updates the text only if it differs.
 */
package com.velrizo.message.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.feed.SendState;
import com.velrizo.message.activity.IAChatActivity;
import com.velrizo.message.vm.IAChatRightItemViewModel;

public class IAChatRightItemView extends IViewDefault<IAChatRightItemViewModel> {

    private TextView messageText;
    /**
     * Holds the last send state seen, starting as null, so the first bind with a non-null state
     * always counts as a change.
     */
    SendState sendState;
    private View bubbleContainer;
    private View sendStateView;

    public IAChatRightItemView(Context context) {
        super(context);
    }

    @Override
    public IView createView(Context context, ViewGroup parent) {
        return inflate(context, parent);
    }

    public IAChatRightItemView inflate(Context context, ViewGroup parent) {
        view = LayoutInflater.from(context).inflate(R.layout.widget_item_ia_chat_right, parent, false);
        this.findViews();
        this.applyBubbleBackground();
        return this;
    }

    private void applyBubbleBackground() {
        // The rounded rectangle is built from the blue background color with
        // IAChatActivity.cardPaddings passed as the corner argument.
        bubbleContainer.setBackgroundDrawable(ViewUtils.createRoundedRectByCorners(ResUtils.getColor(R.color.bg_blue), IAChatActivity.cardPaddings));
    }

    private void findViews() {
        bubbleContainer = view.findViewById(R.id.fl_container_bubble);
        messageText = ((TextView) view.findViewById(R.id.tv));
        sendStateView = view.findViewById(R.id.v_send_state);
    }

    @Override
    public void bindViewModel(IAChatRightItemViewModel vm) {
        SendState actualSendState = vm.getSendState();
        if (actualSendState != sendState) {
            sendState = actualSendState;
            switch (actualSendState) {
                default:
                    break;
            }
        }
        // Runs on every bind whether or not the send state changed.
        ViewUtils.setTextIfChanged(messageText, vm.getText());
    }

}
