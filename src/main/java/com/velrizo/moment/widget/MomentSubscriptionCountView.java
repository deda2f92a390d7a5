/*
 * Shows a single line of subscription-count text as a white bar 43dp tall, with the TextView built
 * in code rather than inflated. Binding only replaces the text, and only when it has changed.
 */
package com.velrizo.moment.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.moment.vm.MomentSubscriptionCountViewModel;

public class MomentSubscriptionCountView
    extends IViewDefault<MomentSubscriptionCountViewModel> {

    TextView countView;

    public MomentSubscriptionCountView(Context context){
        super(context);
    }

    @Override
    public IView createView(Context context, ViewGroup viewGroup) {
        return inflateView(context, viewGroup);
    }

    public MomentSubscriptionCountView inflateView(Context context, ViewGroup viewGroup) {
        // The TextView is both the content and the root, so countView and the inherited view field
        // refer to the same object.
        countView = new TextView(context);
        view = countView;

        countView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, UnitUtils.dipToPx(43d)));
        // 16dp left and 3dp top padding; right and bottom stay 0.
        countView.setPadding(UnitUtils.dipToPx(16d), UnitUtils.dipToPx(3d), 0, 0);
        countView.setSingleLine(true);
        countView.setBackgroundColor(ResUtils.getColor(R.color.bg_white));
        // spToPx converts first, so the size is applied in pixels and still follows the user's
        // font scale.
        ViewUtils.setTextSizePx(countView, UnitUtils.spToPx(20d));
        return this;
    }

    @Override
    public void bindViewModel(MomentSubscriptionCountViewModel viewModel) {
        ViewUtils.setTextIfChanged(countView, viewModel.getText());
    }
}
