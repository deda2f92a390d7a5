/*
 * Lays out three recommended-account items side by side in a white row 145dp tall, built in code
 * instead of from a layout file. The three item views are created once at inflation and kept in a
 * fixed array. Binding hands the model's accounts to them in order, and slots with no account are
 * bound with null so they turn invisible while keeping their width.
 */
package com.velrizo.moment.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.moment.vm.MomentRecommendAccountListViewModel;

/**
 * 时光流中，推荐的公众号列表
 */
public class MomentRecommendAccountListView
        extends IViewDefault<MomentRecommendAccountListViewModel> {

    /**
     * Fixed slot count; accounts past the third are never shown.
     */
    private static final int ITEM_COUNT = 3;

    /**
     * Holds the same object as the inherited view field, typed as LinearLayout for adding
     * children.
     */
    public LinearLayout listContainer;
    private final MomentRecommendAccountItemView[] itemViews
            = new MomentRecommendAccountItemView[ITEM_COUNT];

    public MomentRecommendAccountListView(Context context) {
        super(context);
    }

    @Override
    public IView createView(Context context, ViewGroup viewGroup) {
        return inflateView(context, viewGroup);
    }

    public MomentRecommendAccountListView inflateView(Context context, ViewGroup viewGroup) {
        listContainer = new LinearLayout(context);
        view = listContainer;
        // Full width and a fixed 145dp height; a default LinearLayout is horizontal, so children
        // line up left to right.
        listContainer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, UnitUtils.dipToPx(145d)));
        listContainer.setBackgroundColor(ResUtils.getColor(R.color.bg_white));
        addItemViews();
        return this;
    }

    private void addItemViews() {
        for (int i = 0; i < ITEM_COUNT; i++) {
            // Inflated against listContainer only for layout parameters; the item is attached
            // explicitly below.
            MomentRecommendAccountItemView itemView = new MomentRecommendAccountItemView(getViewContext())
                    .inflateView(getViewContext(), listContainer);

            // Width 0 with weight 1.0 gives each of the three items exactly a third of the row,
            // e.g. 360px wide yields 120px each.
            listContainer.addView(
                    itemView.getAndroidView(),
                    new LinearLayout.LayoutParams(
                            0,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            1.0f)
            );
            itemViews[i] = itemView;
        }
    }

    @Override
    public void bindViewModel(MomentRecommendAccountListViewModel viewModel) {
        final int len = viewModel.getAccounts().size();
        // Every slot is rebound on each bind. With 2 accounts, slots 0 and 1 get them and slot 2
        // gets null, which clears any account left from an earlier bind.
        for (int i = 0; i < ITEM_COUNT; i++) {
            if (i < len) {
                itemViews[i].bindViewModel(viewModel.getAccounts().get(i));
            } else {
                itemViews[i].bindViewModel(null);
            }
        }
    }
}
