/*
 * Builds its layout in code: a vertical LinearLayout holding a top bar and a ChooseCalendarView. A
 * view model bound before the view exists is only stored, and is passed on to the calendar list
 * when createContentView runs onUiRefresh; a bindViewModel call after that passes it on at once.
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
import com.velrizo.editevent.vm.ChooseCalendarViewModel;
import com.velrizo.editevent.widget.ChooseCalendarView;

/**
 * Full-form screen for picking the event's calendar: a top bar above the calendar list, which
 * fills the remaining height. Back hides the fragment through the editor activity.
 */
public class ChooseCalendarFragment extends BaseFragment implements IFragment<ChooseCalendarViewModel> {
    private LinearLayout container;
    public ChooseCalendarView calendarView;
    private ChooseCalendarViewModel viewModel;

    @Override
    @Nullable
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        buildLayout(inflater.getContext());
        // Binds a view model that arrived before the layout existed.
        onUiRefresh();
        return this.container;
    }

    private void buildLayout(Context context) {
        container = new LinearLayout(context);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setOrientation(LinearLayout.VERTICAL);
        addTopBar(context);
        calendarView = new ChooseCalendarView(context).inflate(context, container);
        // Height 0 with weight 1 makes the list take all the space left under the top bar.
        container.addView(calendarView.getAndroidView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    private void addTopBar(Context context) {
        TopBar topBar = new TopBar(context);
        // The return icon's click runs the same path as the back key.
        topBar.bindViewModel(TopBarViewModel.Factory.create(R.drawable.v5_topbar_return, "选择日历", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackKeyPressed();
            }
        }, null));
        topBar.setBackgroundColor(ResUtils.getColor(R.color.v5_bg_white_color));
        container.addView(topBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void bindViewModel(ChooseCalendarViewModel viewModel) {
        this.viewModel = viewModel;
        // container is null until createContentView has run, and calendarView is created together
        // with it, so this check keeps the call off a list that does not exist yet.
        if (container != null) {
            calendarView.bindViewModel(viewModel);
        }
    }

    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    @Override
    protected boolean onBackKeyPressed() {
        // Returns whatever the editor activity's hideFragment reports, and false when no view
        // model is bound, in which case nothing is hidden.
        if (viewModel != null) {
            return viewModel.getEditEventViewModel().getActivity().hideFragment();
        }
        return false;
    }
}
