/*
 * Carries the text of one left-side chat bubble and the optional AssistantMessageModel it came
 * from, kept in the inherited assistantMessage field. An IAWithBottomButtonsCardItemViewModel can
 * be attached afterwards through setButtonsCard; until then it is null.
 */
package com.velrizo.message.vm;

import android.support.annotation.Nullable;

import com.velrizo.message.vm.abs.AbsIAChatContentViewModel;
import com.velrizo.message.vm.abs.IAWithBottomButtonsCardItemViewModel;
import com.velrizo.message.widget.IAChatLeftItemView;
import com.velrizo.models.AssistantMessageModel;

public class IAChatLeftItemViewModel extends AbsIAChatContentViewModel<IAChatLeftItemView> {

    private CharSequence text;
    private IAWithBottomButtonsCardItemViewModel buttonsCard;

    public IAChatLeftItemViewModel(CharSequence text, @Nullable AssistantMessageModel model) {
        this.text = text;
        this.assistantMessage = model;
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    /**
     * 设置附带底部按钮的卡片
     */
    public void setButtonsCard(IAWithBottomButtonsCardItemViewModel buttonsCard) {
        this.buttonsCard = buttonsCard;
    }

    public IAWithBottomButtonsCardItemViewModel getButtonsCard() {
        return buttonsCard;
    }
}
