/*
 * Builds a route card with exactly three route rows stacked in the root container, with a divider
 * after the first and second, giving five children: row, divider, row, divider, row. Rows are
 * created once in inflate and reused, bindViewModel hands route i of the view model to row i, and
 * onUiRefresh rebinds the last view model.
 */
package com.velrizo.message.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.widget.DividerView;
import com.velrizo.base.widget.divider.DividerViewModel;
import com.velrizo.message.vm.IAChatLeftRouteCardItemViewModel;
import com.velrizo.message.vm.RouteItemViewModel;

public class IAChatLeftRouteCardItemView extends IViewDefault<IAChatLeftRouteCardItemViewModel> {
    /**
     * Shared by every divider and resolved once when the class loads; the int array holds 45dp
     * converted to pixels followed by three zeros.
     */
    private static final DividerViewModel dividerStyle
            = new DividerViewModel(
            ResUtils.getDimensionPixelSize(R.dimen.divider_line_width),
            new int[] {UnitUtils.dipToPx(45.0), 0, 0, 0},
            ResUtils.getColor(R.color.divider_gray_full),
            0
    );

    private RouteItemView[] routeViews;
    private ViewGroup routeContainer;
    private IAChatLeftRouteCardItemViewModel viewModel;

    public IAChatLeftRouteCardItemView(Context context) {
        super(context);
    }

    @Override
    public IView createView(Context context, ViewGroup parent) {
        return inflate(context, parent);
    }

    public IAChatLeftRouteCardItemView inflate(Context context, ViewGroup parent) {
        view = LayoutInflater.from(context)
                .inflate(R.layout.widget_item_ia_chat_left_route_card, parent, false);

        findContainer();
        createRouteItems();

        return this;
    }

    private void createRouteItems() {
        int routeItemCount = 3;
        routeViews = new RouteItemView[routeItemCount];
        for (int i = 0; i < routeItemCount; i++) {
            RouteItemView routeView = new RouteItemView(getViewContext()).inflate(getViewContext(), routeContainer);
            routeContainer.addView(routeView.getAndroidView());
            routeViews[i] = routeView;

            // Skipping the last index keeps a divider from appearing under the third row.
            if (i != 2) {
                DividerView divider = new DividerView(getViewContext()).bindView(getViewContext(), routeContainer);
                divider.bindViewModel(dividerStyle);
                routeContainer.addView(divider.getAndroidView());
            }
        }
    }

    private void findContainer() {
        routeContainer = ((ViewGroup) view.findViewById(R.id.ll_root_container));
    }

    @Override
    public void bindViewModel(IAChatLeftRouteCardItemViewModel vm) {
        viewModel = vm;
        vm.bindUi(this);
        // The loop is driven by the three rows, so getRoutes() must hold at least three entries or
        // an ArrayIndexOutOfBoundsException follows, and extra entries are ignored; calling this
        // before inflate fails because routeViews is still null.
        for (int i = 0; i < routeViews.length; i++) {
            RouteItemViewModel rvm = vm.getRoutes()[i];
            routeViews[i].bindViewModel(rvm);
        }
    }

    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }
}
