/*
 * Holds the placeholder text for the empty-list view; binding only casts the UI to
 * ContentEmptyView, and getUi always returns null because getView does.
 */
package com.velrizo.message.vm;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.message.widget.ContentEmptyView;

public class ContentEmptyViewModel implements IViewModel {
    private String emptyText;

    public ContentEmptyViewModel(String emptyText) {
        this.emptyText = emptyText;
    }

    public String getEmptyText() {
        return emptyText;
    }

    @Override
    public void bindUi(IUI ui) {
        // A UI of another type throws ClassCastException here.
        bindView((ContentEmptyView) ui);
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    @Override
    public void release() {

    }

    public ContentEmptyView getView() {
        return null;
    }

    public void bindView(ContentEmptyView view) {

    }
}
