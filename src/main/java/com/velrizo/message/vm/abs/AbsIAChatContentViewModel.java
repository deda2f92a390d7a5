/*
 * Base view model for an assistant chat item that holds the AssistantMessageModel it shows;
 * subclasses set the protected field, and others read it through the getter.
 */
package com.velrizo.message.vm.abs;

import com.velrizo.base.IView;
import com.velrizo.base.mvvm.IViewModelDefault;
import com.velrizo.models.AssistantMessageModel;

/**
 * IA聊天内容的ViewModel，持有对应的助手消息
 */
public class AbsIAChatContentViewModel<T extends IView> extends IViewModelDefault<T> {

    // ------------------------ 对象变量 --------------------------
    protected AssistantMessageModel assistantMessage;

    // ------------------------ 便捷获取 部分 --------------------------

    public AssistantMessageModel getAssistantMessage() {
        return assistantMessage;
    }
}
