/*
 * Holds the message, an optional button label with its listener, and a height for an empty-content
 * placeholder. bindUi stores the view. hasButton reports whether a button label was given.
 */
package com.velrizo.moment.vm;

import android.text.TextUtils;
import android.view.View;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.moment.widget.ContentEmptyWithButtonView;

public class ContentEmptyWithButtonViewModel implements IViewModel {

    /**
     * Defaults to 102dp, converted to pixels when the object is built. Only the two-argument
     * constructor replaces it, and its value is used as pixels directly.
     */
    private int height = UnitUtils.dipToPx(102.0);
    private String text;
    private String buttonText;
    private View.OnClickListener buttonListener;
    private ContentEmptyWithButtonView view;

    @Override
    public void bindUi(IUI ui) {
        setView((ContentEmptyWithButtonView) ui);
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    /**
     * Text only: buttonText stays null, so hasButton returns false.
     */
    public ContentEmptyWithButtonViewModel(String text) {
        this.text = text;
    }

    public ContentEmptyWithButtonViewModel(String text, int height) {
        this.text = text;
        this.height = height;
    }

    public ContentEmptyWithButtonViewModel(String text, String buttonText, View.OnClickListener buttonListener) {
        this.text = text;
        this.buttonText = buttonText;
        this.buttonListener = buttonListener;
    }

    public ContentEmptyWithButtonView getView() {
        return view;
    }

    public void setView(ContentEmptyWithButtonView view) {
        this.view = view;
    }

    @Override
    public void release() {

    }

    public int getHeight() {
        return height;
    }

    public String getText() {
        return text;
    }

    public String getButtonText() {
        return buttonText;
    }

    public View.OnClickListener getButtonListener() {
        return buttonListener;
    }

    /**
     * Both null and an empty label count as no button, even if a listener was passed.
     */
    public boolean hasButton() {
        return !TextUtils.isEmpty(buttonText);
    }
}
