/*
 * Holds a reminder card's text, its ColorButtonViewModel and a click listener, with the source
 * message kept in the inherited assistantMessage field. bindContent detaches the card the first
 * time it runs: it clears the button's listener and drops its own listener. The disposed flag
 * makes later calls do nothing.
 */
package com.velrizo.message.vm;

import android.view.View;

import com.velrizo.base.widget.bottombar.BottomBarViewModel;
import com.velrizo.message.vm.abs.IAWithBottomButtonsCardItemViewModel;
import com.velrizo.message.widget.IAChatLeftReminderTimeCardItemView;
import com.velrizo.models.AssistantMessageModel;
import com.velrizo.moment.vm.ColorButtonViewModel;

/**
 * 助理出发时间提醒消息的左侧卡片
 */
public class IAChatLeftReminderTimeCardItemViewModel extends IAWithBottomButtonsCardItemViewModel<IAChatLeftReminderTimeCardItemView> {

    private ColorButtonViewModel button;

    private BottomBarViewModel.FullColorButtonItemVM[] bottomBarButtons;

    private CharSequence text;
    private View.OnClickListener clickListener;

    private boolean disposed;

    public IAChatLeftReminderTimeCardItemViewModel(AssistantMessageModel message, ColorButtonViewModel button, CharSequence onTimeText, View.OnClickListener clickListener) {
        this.assistantMessage = message;
        this.button = button;
        this.text = onTimeText;
        this.clickListener = clickListener;
    }

    public ColorButtonViewModel getButton() {
        return button;
    }

    public void setButton(ColorButtonViewModel button) {
        this.button = button;
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void bindContent() {
        // The button must be non-null here; afterwards getClickListener returns null until
        // setClickListener is called again.
        if (!disposed) {
            disposed = true;
            button.setClickListener((View.OnClickListener) null);
            clickListener = null;
        }
    }

}
