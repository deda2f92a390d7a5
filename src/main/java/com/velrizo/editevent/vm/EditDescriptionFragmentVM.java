package com.velrizo.editevent.vm;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;

/**
 * Has no UI of its own: getUi returns null and bindUi ignores its argument. Subclasses take the
 * text (onTextChanged) and close the editor (closeEditor).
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
     * 关闭编辑页 (the left button; the text is not passed on)
     */
    public abstract boolean closeEditor();

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
