package com.velrizo.editevent.view;

import android.widget.EditText;

import com.velrizo.base.IView;
import com.velrizo.editevent.vm.QuickEditViewModel;

/**
 * Description 快速编辑文本界面<br/>
 */
public interface IQuickEditView extends IView<QuickEditViewModel> {

    /**
     * 绑定一个 {@link QuickEditViewModel} 到当前的 View 上<br/>
     * @param quickEditViewModel 同上
     */
    void bindViewModel(QuickEditViewModel quickEditViewModel);

    /**
     * 往当前视图中添加文字
     * @param text 要添加的文字
     */
    void setText(String text);

    /**
     * Gives callers the input field itself, for work beyond appending text through setText.
     */
    EditText getInputText();
}
