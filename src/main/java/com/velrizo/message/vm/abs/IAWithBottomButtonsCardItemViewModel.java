/*
 * Card item for an assistant message with an optional row of color buttons below its content.
 * Subclasses bind the content and can forward a travel-type change to the message.
 */
package com.velrizo.message.vm.abs;

import com.velrizo.base.IView;
import com.velrizo.moment.vm.ColorButtonViewModel;

/**
 * 底部有按钮的IA卡片
 */
public abstract class IAWithBottomButtonsCardItemViewModel<T extends IView> extends AbsIAChatContentViewModel<T> {

    // ------------------------ 对象变量 --------------------------
    protected ColorButtonViewModel[] buttons;

    // ------------------------ 便捷获取 部分 --------------------------

    public ColorButtonViewModel[] getButtons() {
        return buttons;
    }

    public void setButtons(ColorButtonViewModel[] buttons) {
        this.buttons = buttons;
    }

    /**
     * 是否有按钮部分
     */
    public static boolean hasButtons(IAWithBottomButtonsCardItemViewModel viewModel) {
        // True only for a non-null view model with a non-empty button array, so a null array and a
        // zero-length array both count as having no buttons.
        return viewModel != null && viewModel.getButtons() != null && viewModel.getButtons().length > 0;
    }

    // ------------------------ 显示 部分 --------------------------

    /**
     * 绑定卡片内容
     */
    public abstract void bindContent();

    // ------------------------ 处理回调 部分 --------------------------

    /**
     * 修改出行方式
     */
    public void changeTravelType(int type) {
        // Dereferences assistantMessage directly, so it must be set before this is called.
        assistantMessage.changeTravelType(type);
    }
}
