/*
 * Holds the title text for a group header row; bindUi casts the UI to GoogleGroupTitleView and
 * hands it to bindView, and getUi returns getView.
 */
package com.velrizo.setting.vm;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.setting.widget.GoogleGroupTitleView;

/**
 * Google 控件组 头
 */
public class GoogleGroupTitleViewModel implements IViewModel {
    private String title;

    @Override
    public void bindUi(IUI ui) {
        // The cast throws ClassCastException if the UI is any other type.
        bindView((GoogleGroupTitleView) ui);
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    public GoogleGroupTitleViewModel(String googleName) {
        this.title = googleName;
    }

    public GoogleGroupTitleView getView() {
        return null;
    }

    @Override
    public void release() {
    }

    public void bindView(GoogleGroupTitleView view) {
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
