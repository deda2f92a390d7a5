/*
 * Holds the data for a detail-section title row: a title string, a title resource id, and
 * optionally a trailing count, a subtitle and a click listener. The IViewModel hooks delegate to
 * bindView and createView. Here bindView does nothing and createView returns null, so getUi yields
 * null. release does nothing either.
 */
package com.velrizo.detail.vm;

import android.view.View;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.detail.widget.DetailContentBlockTitleView;

public class DetailContentBlockTitleViewModel implements IViewModel {

    private String title;
    /**
     * -1 marks an absent count. The two-argument constructor passes it.
     */
    private int trailingCount = -1;
    private String subtitle = null;
    private View.OnClickListener clickListener;
    private int titleResId;

    @Override
    public void bindUi(IUI ui) {
        // Any UI that is not a DetailContentBlockTitleView makes this cast throw
        // ClassCastException.
        DetailContentBlockTitleView view = (DetailContentBlockTitleView) ui;
        bindView(view);
    }

    @Override
    public IUI getUi() {
        return createView();
    }

    public DetailContentBlockTitleViewModel(int titleResId, String title, int trailingCount, String subtitle, View.OnClickListener clickListener) {
        this.titleResId = titleResId;
        this.title = title;
        this.trailingCount = trailingCount;
        this.subtitle = subtitle;
        this.clickListener = clickListener;
    }

    /**
     * Builds a title row with no trailing count, subtitle or click listener.
     */
    public DetailContentBlockTitleViewModel(int titleResId, String title) {
        this(titleResId, title, -1, null, null);
    }

    public void bindView(DetailContentBlockTitleView view) {

    }

    public DetailContentBlockTitleView createView() {
        return null;
    }

    @Override
    public void release() {

    }

    public String getTitle() {
        return title;
    }

    public int getTrailingCount() {
        return trailingCount;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTrailingCount(int trailingCount) {
        this.trailingCount = trailingCount;
    }

    public int getTitleResId() {
        return titleResId;
    }
}
