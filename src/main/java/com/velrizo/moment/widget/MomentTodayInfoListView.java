/*
 * Builds a horizontally scrolling strip of "today" info items separated by dividers, rebuilt from
 * the view model's item list on every bind. createView (via inflateList) creates the scroll view
 * and its inner LinearLayout, so it must run before bindViewModel, which dereferences
 * itemContainer. On each bind the container is emptied, then each divider or info model is given a
 * view taken from the front of the pool saved by the previous bind, or a newly inflated one when
 * the pool is empty. The views used in this bind become the pools for the next one.
 */
package com.velrizo.moment.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.widget.DividerView;
import com.velrizo.base.widget.divider.DividerViewModel;
import com.velrizo.moment.vm.MomentTodayInfoItemViewModel;
import com.velrizo.moment.vm.MomentTodayInfoListViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈 今天 关键信息列表
 */
public class MomentTodayInfoListView extends IViewDefault<MomentTodayInfoListViewModel> {
    /**
     * Divider views used in the last bind, consumed from the front on the next bind; null until
     * the first bind finishes.
     */
    private List<DividerView> dividerViews;
    private List<MomentTodayInfoItemView> itemViews;
    public LinearLayout itemContainer;

    public MomentTodayInfoListView(Context context) {
        super(context);
    }

    @Override
    public IView createView(Context context, ViewGroup parent) {
        return inflateList(context, parent);
    }

    public MomentTodayInfoListView inflateList(Context context, ViewGroup parent) {
        HorizontalScrollView lv = new HorizontalScrollView(context);
        lv.setHorizontalScrollBarEnabled(false);//不显示滚动条
        // Width follows the parent, height is a fixed 183 dp converted to pixels.
        lv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitUtils.dipToPx(183.0)));
        lv.setBackgroundColor(ResUtils.getColor(R.color.bg_white));
        // Stretches the container to at least the viewport width when the items are narrower than
        // the screen.
        lv.setFillViewport(true);

        // Stores the scroll view as this widget's root in the inherited view field.
        view = lv;

        itemContainer = new LinearLayout(context);

        // WRAP_CONTENT width lets the row grow past the screen so the scroll view has something to
        // scroll.
        lv.addView(itemContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return this;
    }

    @Override
    public void bindViewModel(MomentTodayInfoListViewModel viewModel) {
        // Detaching every child first is what lets pooled views be added again, since Android's
        // addView throws IllegalStateException for a child that still has a parent.
        itemContainer.removeAllViews();

        // 复用上一次绑定时创建的子View
        List<DividerView> divs = new ArrayList<>();
        List<MomentTodayInfoItemView> items = new ArrayList<>();

        View to;

        // Example: models [divider, item, divider] with one pooled divider and no pooled items
        // reuse that divider, inflate a new item view and inflate a second divider; afterwards the
        // pools hold two dividers and one item.
        for (IViewModel vm : viewModel.getItems()) {

            if (vm instanceof DividerViewModel) {
                DividerViewModel dvm = (DividerViewModel) vm;
                DividerView divider;
                if (dividerViews != null && !dividerViews.isEmpty()) {
                    // Taking views from index 0 means each pooled view is reused at most once per
                    // bind.
                    divider = dividerViews.remove(0);
                } else {
                    divider = new DividerView(getViewContext()).bindView(getViewContext(), itemContainer);
                }
                divider.bindViewModel(dvm);
                to = divider.getAndroidView();
                divs.add(divider);
            } else if (vm instanceof MomentTodayInfoItemViewModel) {
                MomentTodayInfoItemViewModel ivm = (MomentTodayInfoItemViewModel) vm;
                MomentTodayInfoItemView item;
                if (itemViews != null && !itemViews.isEmpty()) {
                    item = itemViews.remove(0);
                } else {
                    item = new MomentTodayInfoItemView(getViewContext()).inflateView(getViewContext(), itemContainer);
                }
                item.bindViewModel(ivm);
                to = item.getAndroidView();
                items.add(item);
            } else {
                // Models of any other type get no view and are left out of the strip.
                continue;
            }

            itemContainer.addView(to);
        }

        // Replacing the pools with this bind's lists drops any pooled views this bind did not
        // reuse.
        dividerViews = divs;
        itemViews = items;
    }
}
