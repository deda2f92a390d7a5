/*
 * Holds the parts of a recommended-subscriptions page: banner view models, hot and latest account
 * lists, and the main account list. It only stores references and has no logic of its own.
 */
package com.velrizo.moment.model;

import com.velrizo.base.widget.banner.vm.BannerItemViewModel;
import com.velrizo.models.OfficialAccount;

import java.util.List;

public class RecommendSubscribePagingListData {
    /**
     * The fields are package-private, so classes in this package can read or set them without the
     * accessors.
     */
    List<BannerItemViewModel> banners;
    List<OfficialAccount> hotAccounts;
    List<OfficialAccount> latestAccounts;
    List<OfficialAccount> accounts;

    /**
     * Leaves banners, hotAccounts and latestAccounts null, so a consumer must allow for that when
     * only the main list is supplied.
     */
    public RecommendSubscribePagingListData(List<OfficialAccount> accounts) {
        this.accounts = accounts;
    }

    public RecommendSubscribePagingListData(List<BannerItemViewModel> banners, List<OfficialAccount> hotAccounts, List<OfficialAccount> latestAccounts, List<OfficialAccount> accounts) {
        this.banners = banners;
        this.hotAccounts = hotAccounts;
        this.latestAccounts = latestAccounts;
        this.accounts = accounts;
    }

    public List<BannerItemViewModel> getBanners() {
        return banners;
    }

    public void setBanners(List<BannerItemViewModel> banners) {
        this.banners = banners;
    }

    public List<OfficialAccount> getHotAccounts() {
        return hotAccounts;
    }

    public void setHotAccounts(List<OfficialAccount> hotAccounts) {
        this.hotAccounts = hotAccounts;
    }

    public List<OfficialAccount> getLatestAccounts() {
        return latestAccounts;
    }

    public void setLatestAccounts(List<OfficialAccount> latestAccounts) {
        this.latestAccounts = latestAccounts;
    }

    public List<OfficialAccount> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<OfficialAccount> accounts) {
        this.accounts = accounts;
    }
}
