/*
 * Shows the add-friend empty state as a view whose height is set when it is inflated, filling the
 * screen space left below the status bar and a fixed 288dp. createView must run before
 * getAndroidView; bindViewModel links the view model back to this view, and onUiRefresh repeats
 * that link for the last bound model.
 */
package com.velrizo.setting.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ScreenUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.setting.vm.AddFriendEmptyViewModel;

public class AddFriendEmptyView implements IView<AddFriendEmptyViewModel> {
    private View rootView;
    private AddFriendEmptyViewModel viewModel;

    public AddFriendEmptyView(Context context) {
    }

    @Override
    public IView createView(Context context, ViewGroup parent) {
        rootView = LayoutInflater.from(context).inflate(R.layout.empty_view_add_friend, parent, false);
        adjustHeight();
        return this;
    }

    // Stretch the empty view over the screen height left below the status bar and the 288dp above it
    private void adjustHeight() {
        int heightSpace = (ScreenUtils.getScreenHeight() - ScreenUtils.getStatusBarHeight() - UnitUtils.dipToPx(288));
        // The params exist because the layout is inflated against a non-null parent; a null parent
        // would leave them null. Example: a 1920px screen, a 72px status bar and 288dp at density
        // 3 (864px) give 984px.
        ViewGroup.LayoutParams lp = rootView.getLayoutParams();
        if (lp.height != heightSpace) {
            lp.height = heightSpace;
            rootView.requestLayout();
        }
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    @Override
    public void bindViewModel(AddFriendEmptyViewModel viewModel) {
        this.viewModel = viewModel;
        viewModel.setView(this);
    }

    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }
}
