/*
 * Shows the moments list under three header buttons, with an empty view when there are no moments.
 * A view model can be bound before or after the views exist: bindViewModel always stores it and
 * hands it this fragment, but it touches views only once rootView is set. createContentView
 * replays that bind for a model that arrived early. onResume reloads moments when the day has
 * changed, and onDestroy unregisters the model.
 */
package com.velrizo.moment.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velrizo.R;
import com.velrizo.base.BaseFragment;
import com.velrizo.base.IFragment;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.MyRecyclerView;
import com.velrizo.moment.vm.MomentPagerFragmentVMV1;
import com.velrizo.moment.vm.OnlyLineViewModel;
import com.velrizo.moment.widget.OnlyLineView;
import com.velrizo.utils.ZXDate;

public class MomentPagerFragmentV1 extends BaseFragment implements IFragment<MomentPagerFragmentVMV1> {

    private MomentPagerFragmentVMV1 viewModel;

    private View rootView;

    private ViewGroup rootContainer;

    // 顶部按钮容器及其中的按钮：热门活动、推荐、我的订阅
    private LinearLayout headerButtons;
    private LinearLayout hotActsButton;
    private LinearLayout recommendButton;
    private LinearLayout mySubscriptionButton;

    private MyRecyclerView momentList;

    private LinearLayout emptyView;
    /**
     * This view is not found in the layout. addOnlyLine builds it in code and inserts it into
     * rootContainer.
     */
    private View onlyLineView;

    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_moment_pager_v_1, container, false);

        // The order matters: findViews fills the fields that bindClickListeners and setupList use,
        // and setupList must run before a bind touches the list's adapter.
        findViews();
        bindClickListeners();
        setupList();

        // This covers a model bound before the view existed, when bindViewModel stopped at its
        // rootView check.
        if (viewModel != null) {
            bindViewModel(viewModel);
        }

        return rootView;
    }

    private void bindClickListeners() {
        ViewUtils.setClickListenerNoFast(hotActsButton, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The buttons are clickable before any model is bound, so a click without a model
                // does nothing.
                if (getViewModel() != null) {
                    getViewModel().openHotActs();
                }
            }
        });

        ViewUtils.setClickListenerNoFast(recommendButton, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getViewModel() != null) {
                    getViewModel().openRecommendSubscribe();
                }
            }
        });

        ViewUtils.setClickListenerNoFast(mySubscriptionButton, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getViewModel() != null) {
                    getViewModel().openMySubscribe();
                }
            }
        });
    }

    private void setupList() {
        momentList.setLayoutManager(new LinearLayoutManager(getContext()));

        // This needs rootContainer, so it only works after findViews.
        addOnlyLine();
    }

    private void addOnlyLine() {
        final OnlyLineView lineView = new OnlyLineView(getContext()).inflateLine(getContext(), rootContainer);
        lineView.bindViewModel(new OnlyLineViewModel(-1));

        onlyLineView = lineView.getAndroidView();

        // Index 0 makes the line the container's first child, so later children draw over it.
        rootContainer.addView(onlyLineView, 0);
    }

    private void findViews() {
        rootContainer = rootView.findViewById(R.id.fl_root_container);
        headerButtons = rootView.findViewById(R.id.ll_container_header_buttons);
        mySubscriptionButton = rootView.findViewById(R.id.ll_btn_my_subscription);
        recommendButton = rootView.findViewById(R.id.ll_btn_recommend);
        hotActsButton = rootView.findViewById(R.id.ll_hot_acts);
        momentList = rootView.findViewById(R.id.rv_moments);
        emptyView = rootView.findViewById(R.id.ll_empty_moment);
    }

    private void updateEmptyState() {
        // A missing model counts as empty. The list and the added line are hidden along with it,
        // so only the empty view shows.
        if (viewModel == null || viewModel.isEmpty()) {
            ViewUtils.setVisibilityRestoringAlpha(emptyView, View.VISIBLE);
            ViewUtils.setVisibilityRestoringAlpha(momentList, View.GONE);
            ViewUtils.setVisibilityRestoringAlpha(onlyLineView, View.GONE);
        } else {
            ViewUtils.setVisibilityRestoringAlpha(this.emptyView, View.GONE);
            ViewUtils.setVisibilityRestoringAlpha(this.momentList, View.VISIBLE);
            ViewUtils.setVisibilityRestoringAlpha(this.onlyLineView, View.VISIBLE);
        }
    }

    @Override
    public void bindViewModel(MomentPagerFragmentVMV1 viewModel) {
        this.viewModel = viewModel;

        // This is called before the rootView check, so the model gets its fragment even when no
        // views exist yet.
        viewModel.setFragment(this);

        if (rootView == null) {
            return;
        }

        // A new adapter replaces the old one. When the adapter is the same, it is told to redraw,
        // so a refresh shows changed data.
        if (momentList.getAdapter() != viewModel.getAdapter()) {
            momentList.setAdapter(viewModel.getAdapter());
        } else {
            momentList.getAdapter().notifyDataSetChanged();
        }

        updateEmptyState();
    }

    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    public MomentPagerFragmentVMV1 getViewModel() {
        return viewModel;
    }

    @Override
    public void onDestroy() {
        if (viewModel != null) {
            // The model is unregistered before the base class tears the fragment down.
            viewModel.unregister();
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        if (viewModel != null) {
            // 日期已变更时重新加载
            ZXDate date = viewModel.getDate();
            // Only getDay of the stored date is compared with that of a fresh ZXDate. When they
            // differ, loadMoments runs. A null date never triggers a reload.
            if (date != null && date.getDay() != new ZXDate().getDay()) {
                viewModel.loadMoments();
            }
        }

        super.onResume();
    }

}
