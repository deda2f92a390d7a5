/*
 * Holds the item list and aspect ratio for a banner and exposes them through IViewModel. bindUi
 * casts the UI to BannerView before passing it on. areDifferent gives a shallow comparison of two
 * models.
 */
package com.velrizo.base.widget.banner.vm;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.widget.BannerView;

import java.util.List;

public class BannerViewModel implements IViewModel {
    private List<BannerItemViewModel> items;
    private float aspectRatio;

    @Override
    public void bindUi(IUI uiView) {
        // Throws ClassCastException if the UI is not a BannerView.
        bindView((BannerView)uiView);
    }

    @Override
    public IUI getUi() {
        return createView();
    }

    public BannerViewModel(List<BannerItemViewModel> items, float aspectRatio) {
        this.items = items;
        this.aspectRatio = aspectRatio;
    }

    public static boolean areDifferent(BannerViewModel previousViewModel,
                                       BannerViewModel newViewModel) {
        // Exactly one null means the models differ; two nulls mean they are the same.
        if (((previousViewModel == null) ^ (newViewModel == null))) {
            return true;
        } else if (previousViewModel == null && newViewModel == null) {
            return false;
        }

        // Only the clamped ratio and the item count are compared. Two lists of 3 items with
        // different texts therefore count as the same, and both lists must be non-null.
        return previousViewModel.getAspectRatio() != newViewModel.getAspectRatio() ||
                previousViewModel.getItems().size() != newViewModel.getItems().size();
    }

    public void bindView(BannerView view)
    {

    }

    public BannerView createView()
    {
        return null;
    }

    @Override
    public void release() {

    }

    public List<BannerItemViewModel> getItems() {
        return items;
    }

    public void setItems(List<BannerItemViewModel> items) {
        this.items = items;
    }

    public float getAspectRatio() {
        // Negative ratios read as 0; for example, −1.5 returns 0.
        return Math.max(aspectRatio, 0);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
}
