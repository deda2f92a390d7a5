/*
 * Holds the title text for a group header row in the channel picker list, which
 * ChooseChannelViewModel maps to ChooseChannelGroupTitleView.
 */
package com.velrizo.editevent.vm;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.editevent.widget.ChooseChannelGroupTitleView;

public class ChooseChannelGroupTitleViewModel implements IViewModel {
    private String title;

    public ChooseChannelGroupTitleViewModel(String title) {
        this.title = title;
    }

    @Override
    public void bindUi(IUI iui) {
        // The UI passed in must be a ChooseChannelGroupTitleView, or the cast throws
        // ClassCastException.
        bindView((ChooseChannelGroupTitleView) iui);
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    public ChooseChannelGroupTitleView getView() {
        return null;
    }

    public void bindView(ChooseChannelGroupTitleView view) {

    }

    @Override
    public void release() {

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
