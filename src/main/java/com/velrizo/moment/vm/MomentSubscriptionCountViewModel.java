/*
 * Wraps one text string, set only in the constructor and never changed, for display by a
 * MomentSubscriptionCountView.
 */
package com.velrizo.moment.vm;

import com.velrizo.base.mvvm.IViewModelNoRefDefault;
import com.velrizo.moment.widget.MomentSubscriptionCountView;

public class MomentSubscriptionCountViewModel extends
        IViewModelNoRefDefault<MomentSubscriptionCountView> {
    private String text;

    public MomentSubscriptionCountViewModel(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
