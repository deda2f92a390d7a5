/*
 * Carries the recommended-account rows for a MomentRecommendAccountListView; the setter stores the
 * given list reference, and getAccounts returns null until it is set.
 */
package com.velrizo.moment.vm;

import com.velrizo.base.mvvm.IViewModelNoRefDefault;
import com.velrizo.moment.widget.MomentRecommendAccountListView;

import java.util.List;

public class MomentRecommendAccountListViewModel extends
        IViewModelNoRefDefault<MomentRecommendAccountListView> {
    private List<MomentRecommendAccountItemViewModel> accounts;

    public List<MomentRecommendAccountItemViewModel> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<MomentRecommendAccountItemViewModel> accounts) {
        this.accounts = accounts;
    }
}
