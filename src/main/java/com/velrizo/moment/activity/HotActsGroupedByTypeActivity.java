/*
 * Shows hot acts split into tabs by type, with a tab strip over a ViewPager. It takes no intent
 * data: onCreate builds a new view model each time and binds it once. onUiRefresh is empty, so
 * later view model updates do not rebind the views.
 */
package com.velrizo.moment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.velrizo.R;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IActivity;
import com.velrizo.base.widget.LargeIconTextPagerSlidingTabStrip;
import com.velrizo.base.widget.TopBar;
import com.velrizo.moment.vm.secondary.HotActsGroupedByTypeActivityVM;

public class HotActsGroupedByTypeActivity extends BaseActivity implements IActivity<HotActsGroupedByTypeActivityVM> {

    private TopBar topBar;
    private LargeIconTextPagerSlidingTabStrip tabStrip;
    private ViewPager pager;

    private HotActsGroupedByTypeActivityVM viewModel;

    public static void start(Activity context) {
        Intent intent = new Intent(context, HotActsGroupedByTypeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_acts_grouped_by_type);

        findViews();
        // No null check is needed here because the model is constructed on this line.
        bindViewModel(new HotActsGroupedByTypeActivityVM());
    }

    private void findViews() {
        topBar = findViewById(R.id.cc_top_bar);
        tabStrip = findViewById(R.id.cc_tabs);
        pager = findViewById(R.id.vp_acts_categorized_by_time);
    }

    @Override
    public void bindViewModel(HotActsGroupedByTypeActivityVM viewModel) {
        this.viewModel = viewModel;

        viewModel.bindUi(this);

        topBar.bindViewModel(viewModel.getTopBar());

        // The tab strip is attached only when the adapter changes. setViewPager must come after
        // setAdapter, because the strip builds its tabs from the pager that is passed in.
        if (pager.getAdapter() != viewModel.getPagerAdapter()) {
            pager.setAdapter(viewModel.getPagerAdapter());
            tabStrip.setViewPager(pager);
        }
    }

    @Override
    public void onUiRefresh() {

    }

}
