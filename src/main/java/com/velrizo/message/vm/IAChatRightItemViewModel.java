/*
 * Carries one right-side chat bubble: its text, the AssistantMessageModel kept in the inherited
 * assistantMessage field, and a SendState. The constructor does not set the send state, so it
 * stays null until setSendState is called.
 */
package com.velrizo.message.vm;

import com.velrizo.feed.SendState;
import com.velrizo.message.vm.abs.AbsIAChatContentViewModel;
import com.velrizo.message.widget.IAChatRightItemView;
import com.velrizo.models.AssistantMessageModel;

public class IAChatRightItemViewModel extends AbsIAChatContentViewModel<IAChatRightItemView> {

    private CharSequence text;

    /**
     * 当前消息发送状态
     */
    private SendState sendState;

    public IAChatRightItemViewModel(CharSequence text, AssistantMessageModel model) {
        this.text = text;
        this.assistantMessage = model;
    }

    public SendState getSendState() {
        return sendState;
    }

    public void setSendState(SendState sendState) {
        this.sendState = sendState;
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }
}
