/*
 * Shows a four-column grid filling a frame and connects it to a view model's adapter. createView
 * must run before bindViewModel, because binding uses the recycler view and layout manager that
 * createView builds. After the adapter is attached, the first and last visible positions are
 * passed back to the view model's refreshRange.
 */
package com.velrizo.editevent.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.fp.VoidOneParamMethod;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.recyclerview.scrollable.ScrollableGridLayoutManager;
import com.velrizo.editevent.vm.BottomGridPanelViewModel;

public class BottomGridPanel extends IViewDefault<BottomGridPanelViewModel> {

    public BottomGridPanel(Context viewContext) {
        super(viewContext);
    }

    /**
     * Public so callers can reach the grid and its layout manager. Both stay null until createView
     * runs.
     */
    public RecyclerView recyclerView;
    public ScrollableGridLayoutManager layoutManager;

    @Override
    public IView createView(Context context, ViewGroup parent) {
        FrameLayout fl = new FrameLayout(context);
        recyclerView = new RecyclerView(context);
        // 4 is the span count, so items fill four to a row.
        layoutManager = new ScrollableGridLayoutManager(context, 4);
        recyclerView.setBackgroundColor(ResUtils.getColor(R.color.bg_white));
        recyclerView.setLayoutManager(layoutManager);
        fl.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.view = fl;
        // The frame is also given match-parent params, so it fills whatever container it is added
        // to.
        this.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    private BottomGridPanelViewModel viewModel;

    @Override
    public void bindViewModel(BottomGridPanelViewModel viewModel) {
        this.viewModel = viewModel;
        // The adapter comes from the view model, built with this view's context. The callback
        // ignores the adapter it is given and asks the layout manager for the visible positions
        // instead.
        ViewUtils.setRecyclerAdapterWithCallback(recyclerView, viewModel.getAdapter(getViewContext()), new VoidOneParamMethod<RecyclerView.Adapter>() {
            @Override
            public void accept(RecyclerView.Adapter adapter) {
                int firstVisibleIndex = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleIndex = layoutManager.findLastVisibleItemPosition();
                // Reads the field set just above, so the range goes to the most recently bound
                // view model.
                BottomGridPanel.this.viewModel.refreshRange(firstVisibleIndex, lastVisibleIndex);
            }
        });
    }

}
