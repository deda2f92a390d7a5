/*
 * Builds a full-size RecyclerView for the channel list and shows or hides it from its view model,
 * moving the soft keyboard the opposite way. inflate must run first, because it creates the list
 * that every other method uses. refresh does nothing, so updates come only through bindViewModel.
 */
package com.velrizo.editevent.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.editevent.vm.ChooseChannelViewModel;

public class ChooseChannelView implements IView<ChooseChannelViewModel> {

    private RecyclerView recyclerView;

    public ChooseChannelView(Context context) {
    }

    @Override
    public ChooseChannelView inflate(Context context, ViewGroup parent) {


        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setBackgroundColor(ResUtils.getColor(R.color.choose_channel_background));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        return this;
    }

    @Override
    public View getAndroidView() {
        return recyclerView;
    }

    @Override
    public void bindViewModel(ChooseChannelViewModel viewModel) {

        viewModel.setChannelView(this);

        // Keyboard handling runs only when the visibility actually changes. Showing the list hides
        // the keyboard from the focused view, and hiding the list brings the keyboard back to that
        // view.
        if (viewModel.getVisibilityValue() != this.getAndroidView().getVisibility()) {
            ViewUtils.setVisibilityIfChanged(getAndroidView(), viewModel.getVisibilityValue());

            View keyboardFocusView = viewModel.getEditViewModel().getActivity().getCurrentFocus();
            if (viewModel.getVisibilityValue() == View.VISIBLE) {
                KeyboardUtils.hideKeyboard(keyboardFocusView);
            } else {
                KeyboardUtils.showKeyboard(keyboardFocusView);
            }

        }

        // The adapter is attached only while the list is visible, so a hidden list keeps whatever
        // adapter it had before.
        if (viewModel.getVisibilityValue() == View.VISIBLE) {
            ViewUtils.setRecyclerAdapter(recyclerView, viewModel.getAdapter());
        }
    }

    @Override
    public void refresh() {
    }
}
