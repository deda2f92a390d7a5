/*
 * Shows a non-scrolling five-column grid of type items whose visibility is tied to the keyboard.
 * When the view model makes the grid visible, the keyboard is hidden for the focused view; when it
 * hides the grid, the keyboard is shown again. bindViewModel registers this view with its view
 * model, and onUiRefresh just rebinds the stored model. The adapter is created the first time the
 * grid becomes visible.
 */
package com.velrizo.editevent.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.recyclerview.SingleTypeAdapter;
import com.velrizo.base.widget.recyclerview.scrollable.ScrollableGridLayoutManager;
import com.velrizo.editevent.view.choosetype.TypeView;
import com.velrizo.editevent.vm.ChooseTypeViewModel;

@Deprecated
public class ChooseTypeView implements IView<ChooseTypeViewModel> {

    private RecyclerView recyclerView;
    private ChooseTypeViewModel viewModel;

    @Override
    public IView createView(Context context, ViewGroup parent) {
        return setupRecyclerView(context, parent);
    }

    /**
     * Saved by setupRecyclerView so that refreshList can build the adapter later.
     */
    private Context context;

    @Override
    public View getAndroidView() {
        return getRecyclerView();
    }

    public ChooseTypeView setupRecyclerView(Context context, ViewGroup parent) {
        this.context = context;
        recyclerView = new RecyclerView(context);
        // 5 is the span count, and scrolling is turned off on the layout manager.
        ScrollableGridLayoutManager layoutManager = new ScrollableGridLayoutManager(context, 5);
        layoutManager.setScrollEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setBackgroundColor(ResUtils.getColor(R.color.bg_white));
        return this;
    }


    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void bindViewModel(ChooseTypeViewModel viewModel) {
        this.viewModel = viewModel;
        this.viewModel.setView(this);
        // Work happens only when the requested visibility differs from the current one. Repeated
        // refreshes with the same visibility leave the keyboard and the list untouched.
        if (viewModel.getVisibility() != this.getRecyclerView().getVisibility()) {
            ViewUtils.setVisibilityRestoringAlpha(this.getRecyclerView(), viewModel.getVisibility());
            // The keyboard is shown or hidden for whichever view currently has focus in the
            // edit-event activity.
            View currentFocus = viewModel.getEditEventViewModel().getActivity().getCurrentFocus();
            if (viewModel.getVisibility() == View.VISIBLE) {
                KeyboardUtils.hideKeyboard(currentFocus);
            } else {
                KeyboardUtils.showKeyboard(currentFocus);
            }
            if (viewModel.getVisibility() == View.VISIBLE) {
                // The list is filled or updated only when the grid becomes visible, not when it is
                // hidden.
                this.refreshList();
            }
        }
    }

    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            this.bindViewModel(viewModel);
        }
    }

    private void refreshList() {
        // The adapter is built once from the view model's type list. Later calls reuse it and only
        // notify a data change.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(
                    new SingleTypeAdapter<>(
                            context,
                            viewModel.getTypeViewModels(),
                            TypeView.class
                    ));
        }
        if (viewModel.getVisibility() == View.VISIBLE) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
