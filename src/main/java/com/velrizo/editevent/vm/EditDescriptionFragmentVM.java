package com.velrizo.editevent.vm;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;

/**
 * Has no UI of its own: getUi returns null and bindUi ignores its argument. Subclasses decide what
 * counts as valid text.
 */
public abstract class EditDescriptionFragmentVM implements IViewModel {
    private String text;

    @Override
    public IUI getUi() {
        return null;
    }

    @Override
    public void bindUi(IUI iUi) {

    }

    @Override
    public void release() {

    }

    public abstract void onTextChanged(String text);

    /**
     * 输入合法
     */
    public abstract boolean isValid();

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
