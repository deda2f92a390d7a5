/*
 * Hosts the calendar chooser: inflate builds a FrameLayout holding a full-size RecyclerView, and
 * bindViewModel then syncs that frame with ChooseCalendarViewModel. A visibility change also flips
 * the soft keyboard for the activity's focused view, and a style change swaps padding and
 * background. While the list is visible, the view model's adapter is attached with a callback that
 * reports the visible item range back through refreshRange. inflate or createView must run first,
 * because bindViewModel reads rootView and the RecyclerView fields that inflate sets.
 */
package com.velrizo.editevent.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.fp.VoidOneParamMethod;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.editevent.vm.ChooseCalendarViewModel;

public class ChooseCalendarView implements IView<ChooseCalendarViewModel> {

    /**
     * Resolved once when the class loads, and used as left, top and right padding in QUICK style.
     */
    private static final int padding = UnitUtils.dipToPx(16d);

    private ChooseCalendarViewModel viewModel;
    private View rootView;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;

    /**
     * Last applied style; null until the first visible bind, so that bind always applies padding
     * and background.
     */
    private ChooseCalendarViewModel.Style style;

    public ChooseCalendarView(Context context) {
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    @Override
    public void bindViewModel(ChooseCalendarViewModel vm) {
        viewModel = vm;
        viewModel.bindUi(this);
        // 刷新列表的可见性
        if (vm.getVisibility() != getAndroidView().getVisibility()) {
            ViewUtils.setVisibilityRestoringAlpha(getAndroidView(), vm.getVisibility());
            View focus = vm.getEditEventViewModel().getActivity().getCurrentFocus();
            if (vm.getVisibility() == View.VISIBLE) {
                KeyboardUtils.hideKeyboard(focus);
            } else {
                KeyboardUtils.showKeyboard(focus);
            }
        }

        // 刷新样式
        if (vm.getVisibility() == View.VISIBLE) {
            ChooseCalendarViewModel.Style newStyle = vm.getStyle();
            if (style != newStyle) {
                style = newStyle;
                switch (newStyle) {
                    case DETAIL:
                        rootView.setPadding(0, 0, 0, 0);
                        rootView.setBackgroundColor(ResUtils.getColor(R.color.bg_gray));
                        break;
                    case QUICK:
                        // 设置 padding
                        rootView.setPadding(padding, padding, padding, 0);
                        rootView.setBackgroundColor(ResUtils.getColor(R.color.bg_white));
                        break;
                }
            }
            ViewUtils.setRecyclerAdapterWithCallback(recyclerView,
                    vm.getAdapter(), new VoidOneParamMethod<RecyclerView.Adapter>() {
                        @Override
                        public void accept(RecyclerView.Adapter adapter) {
                            notifyVisibleRange();
                        }
                    });
        }
    }

    /**
     * Reads the first and last visible positions from the layout manager and passes them to the
     * view model; with no visible rows LinearLayoutManager reports RecyclerView.NO_POSITION (-1)
     * for both.
     */
    private void notifyVisibleRange() {
        if (viewModel != null) {
            int startIndex = layoutManager.findFirstVisibleItemPosition();
            int endIndex = layoutManager.findLastVisibleItemPosition();
            viewModel.refreshRange(startIndex, endIndex);
        }
    }

    @Override
    public void onUiRefresh() {
        if(viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    @Override
    public IView createView(Context context, ViewGroup viewGroup) {
        return inflate(context, viewGroup);
    }

    public ChooseCalendarView inflate(Context context, ViewGroup viewGroup) {
        FrameLayout rootLayout = new FrameLayout(context);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        rootLayout.addView(recyclerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        rootView = rootLayout;
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }
}
