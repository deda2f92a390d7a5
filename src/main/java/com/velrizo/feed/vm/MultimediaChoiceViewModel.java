/*
 * Holds a type code, a title and a click listener for one multimedia choice, and fits them to the
 * IViewModel contract. bindUi casts the incoming IUI to MultimediaChoiceView and passes it to
 * bindView, while getUi returns whatever getView returns.
 */
package com.velrizo.feed.vm;

import android.view.View;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.feed.widget.MultimediaChoiceView;

public class MultimediaChoiceViewModel implements IViewModel {
    private int type;
    private String title;
    private View.OnClickListener clickListener;

    public MultimediaChoiceViewModel(int type, String title, View.OnClickListener clickListener) {
        this.type = type;
        this.title = title;
        this.clickListener = clickListener;
    }

    public MultimediaChoiceView getView() {
        return null;
    }

    public void bindView(MultimediaChoiceView multimediaChoiceView) {

    }

    @Override
    public void release() {

    }

    @Override
    public void bindUi(IUI ui) {
        // The cast throws ClassCastException if ui is not a MultimediaChoiceView.
        bindView((MultimediaChoiceView) ui);
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }
}
