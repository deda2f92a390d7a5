/*
 * Shows the channel picker screen: a vertical layout with a top bar, whose back button closes the
 * picker, above a ChooseChannelView that fills the rest. createView builds the views first and
 * then pushes any view model bound earlier. bindViewModel forwards to the channel view only once
 * the layout exists, so the model may be bound before or after the view is created. Back closes
 * the chooser through the edit view model.
 */
package com.velrizo.editevent.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velrizo.R;
import com.velrizo.base.BaseFragment;
import com.velrizo.base.IFragment;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.editevent.vm.ChooseChannelViewModel;
import com.velrizo.editevent.widget.ChooseChannelView;

public class ChooseChannelFragment extends BaseFragment implements IFragment<ChooseChannelViewModel> {
    private LinearLayout container;
    public ChooseChannelView channelView;
    private ChooseChannelViewModel viewModel;

    @Override
    @Nullable
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        buildLayout(inflater.getContext());
        updateView();
        return this.container;
    }

    private void buildLayout(Context context) {
        container = new LinearLayout(context);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setOrientation(LinearLayout.VERTICAL);
        // The top bar is added first so it sits above the channel list.
        addTopBar(context);
        addChannelView(context);
    }

    private void addChannelView(Context context) {
        channelView = new ChooseChannelView(context).build(context, container);
        // Height 0 with weight 1 lets the list take all the height left below the top bar.
        container.addView(channelView.getAndroidView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    private void addTopBar(Context context) {
        TopBar topBar = new TopBar(context);
        topBar.bindViewModel(TopBarViewModel.Factory.create(R.drawable.v5_topbar_return, "选择日历", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        }, null));
        topBar.setBackgroundColor(ResUtils.getColor(R.color.v5_bg_white_color));
        container.addView(topBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void bindViewModel(ChooseChannelViewModel viewModel) {
        this.viewModel = viewModel;
        // container is null before createView, and channelView is created in the same pass, so
        // this guard also keeps channelView non-null here.
        if (container != null) {
            channelView.bindViewModel(viewModel);
        }
    }

    @Override
    public void updateView() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    @Override
    protected boolean handleBack() {
        // Without a view model nothing is closed and the press is reported as not handled.
        boolean handled = false;
        if (viewModel != null) {
            ChooseChannelViewModel vm = viewModel;
            vm.getEditViewModel().setChannelChooserVisible(false);
            handled = true;
        }

        return handled;
    }
}
