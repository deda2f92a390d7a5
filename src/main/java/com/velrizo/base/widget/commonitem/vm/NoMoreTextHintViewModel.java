/*
 * Holds the text and optional background color that NoMoreTextHintView shows. The color defaults
 * to 0, which the view reads as leaving its background alone.
 */
package com.velrizo.base.widget.commonitem.vm;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.widget.commonitem.NoMoreTextHintView;

public class NoMoreTextHintViewModel implements IViewModel {
    private String text;

    private int backgroundColor = 0;

    public NoMoreTextHintViewModel(String text) {
        this.text = text;
    }

    /**
     * bgcolor is a packed ARGB int; passing 0 behaves like the one-argument constructor.
     */
    public NoMoreTextHintViewModel(String text, int bgcolor) {
        this.text = text;
        this.backgroundColor = bgcolor;
    }

    @Override
    public void bindUi(IUI iui) {
        // Only a NoMoreTextHintView may be passed here; any other IUI fails the cast with a
        // ClassCastException.
        onAttach((NoMoreTextHintView)iui);
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    public void onAttach(NoMoreTextHintView iui) {

    }

    public NoMoreTextHintView getView() {
        return null;
    }

    @Override
    public void release() {

    }
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
