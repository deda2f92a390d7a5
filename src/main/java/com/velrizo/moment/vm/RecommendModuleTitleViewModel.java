/*
 * Carries a module heading for the recommendation feed: its title text, whether a "more" entry is
 * shown, and an optional click handler. bindUi casts the IUI to RecommendModuleTitleView and
 * stores it for getUi. RecommendSubscribeListViewModel builds one per module, passing a listener
 * that opens the full account list.
 */
package com.velrizo.moment.vm;

import android.view.View;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.moment.widget.RecommendModuleTitleView;

public class RecommendModuleTitleViewModel implements IViewModel {
    private RecommendModuleTitleView view;
    private String title;
    private boolean showMore;
    private View.OnClickListener clickListener;

    /**
     * Leaves clickListener null, as RecommendSubscribeListViewModel does for its section title
     * that has showMore false.
     */
    public RecommendModuleTitleViewModel(String title, boolean showMore) {
        this.title = title;
        this.showMore = showMore;
    }

    public RecommendModuleTitleViewModel(String title, boolean showMore, View.OnClickListener clickListener) {
        this.title = title;
        this.showMore = showMore;
        this.clickListener = clickListener;
    }

    @Override
    public void bindUi(IUI iui) {
        setView((RecommendModuleTitleView) iui);
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    @Override
    public void release() {

    }

    public void setView(RecommendModuleTitleView view) {
        this.view = view;
    }

    public RecommendModuleTitleView getView() {
        return view;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }
}
