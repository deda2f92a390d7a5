package com.velrizo.moment.vm;

import android.view.View;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;

/**
 * View model of the guide dialog shown before joining an act that costs money: title, header
 * image, price in cents, whether a coupon can be used, and the listener that opens the detail.
 */
public class FeeRequiredActJoinGuideDialogVM implements IViewModel {

    private String title;
    private String headerImageUrl;
    private int price;
    private boolean couponAvailable;
    private View.OnClickListener detailClickListener;
    private IUI ui;

    public FeeRequiredActJoinGuideDialogVM(String title, String headerImageUrl, int price,
                                           boolean couponAvailable, View.OnClickListener detailClickListener) {
        this.title = title;
        this.headerImageUrl = headerImageUrl;
        this.price = price;
        this.couponAvailable = couponAvailable;
        this.detailClickListener = detailClickListener;
    }

    public CharSequence getTitle() {
        return title;
    }

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public int getPrice() {
        return price;
    }

    public boolean hasCouponAvailable() {
        return couponAvailable;
    }

    public View.OnClickListener getDetailClickListener() {
        return detailClickListener;
    }

    @Override
    public void release() {
    }

    @Override
    public IUI getUi() {
        return ui;
    }

    @Override
    public void bindUi(IUI ui) {
        this.ui = ui;
    }
}
