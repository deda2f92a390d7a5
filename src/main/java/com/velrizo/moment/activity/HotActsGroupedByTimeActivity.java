/*
 * Shows hot acts paged by day, with a calendar day header kept in step with a ViewPager. start
 * puts the view model into CentralDataPivot and sends only the returned token in the intent.
 * onCreate reads the model back through getIntentDataFromCentralPivot and binds it. Swiping a page
 * tells the header which day is selected. bindViewModel connects the top bar, header and pager
 * adapter, and onUiRefresh repeats it with the same model.
 */
package com.velrizo.moment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.velrizo.R;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IActivity;
import com.velrizo.base.data.CentralDataPivot;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.calendar.view.CalendarDayHeaderPageView;
import com.velrizo.moment.controller.HotActsGroupedByTimeHeaderAdapter;
import com.velrizo.moment.vm.secondary.HotActsGroupedByTimeActivityVM;
import com.velrizo.moment.vm.secondary.HotActsGroupedByTimeHeaderVM;

public class HotActsGroupedByTimeActivity extends BaseActivity implements IActivity<HotActsGroupedByTimeActivityVM> {

    private HotActsGroupedByTimeActivityVM viewModel;
    private View rootView;
    private TopBar topBar;
    private CalendarDayHeaderPageView dayHeader;
    private ViewPager actsPager;

    public static void start(Activity context, HotActsGroupedByTimeActivityVM viewModel) {
        Intent intent = new Intent(context, HotActsGroupedByTimeActivity.class);
        // The view model is not serialized into the intent. The token is what lets onCreate look
        // the same object up again.
        intent.putExtra("intent_key_data_token", CentralDataPivot.storeData(viewModel));

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_acts_grouped_by_time);

        findViews();

        // The listener is registered before binding, so a page change made by bindViewModel's
        // setCurrentItem also reaches the header.
        listenPageChange();

        // If the lookup yields null, bindViewModel finishes the activity instead of binding.
        bindViewModel((HotActsGroupedByTimeActivityVM) getIntentDataFromCentralPivot());
    }

    private void listenPageChange() {
        actsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                final HotActsGroupedByTimeActivityVM activityVM = getViewModel();
                if (activityVM != null) {
                    // Page index and header day index are treated as the same number, so page 3
                    // selects day 3.
                    activityVM.getHeader().selectDay(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
    }

    private void findViews() {
        topBar = findViewById(R.id.cc_top_bar);
        dayHeader = findViewById(R.id.cc_calendar_day_header);
        actsPager = findViewById(R.id.vp_acts_categorized_by_time);
    }

    @Override
    public void bindViewModel(HotActsGroupedByTimeActivityVM viewModel) {
        this.viewModel = viewModel;

        // Without a model there is nothing to show, so the screen closes. The null is still stored
        // first, so getViewModel returns null afterwards.
        if (viewModel == null) {
            finish();
            return;
        }

        viewModel.bindUi(this);

        bindTopBar(viewModel.getTopBar());
        bindHeader(viewModel.getHeader());

        // onUiRefresh calls this method again. The check keeps an unchanged adapter in place
        // instead of setting it anew on every refresh.
        if (actsPager.getAdapter() != viewModel.getPagerAdapter()) {
            actsPager.setAdapter(viewModel.getPagerAdapter());
        }

        // The pager is moved to the index equal to the header's day count, so 7 days puts it on
        // item 7. It is skipped when the pager is already there, so a refresh does not reselect
        // the page.
        final int pageCount = viewModel.getHeader().getDayCount();
        if (actsPager.getCurrentItem() != pageCount) {
            actsPager.setCurrentItem(pageCount);
        }
    }

    private void bindTopBar(TopBarViewModel topBarVM) {
        topBar.bindViewModel(topBarVM);
    }

    private void bindHeader(HotActsGroupedByTimeHeaderVM headerVM) {
        dayHeader.setStartDate(headerVM.getStartDate());

        // The controller is created only on the first bind and keeps the header VM it was given
        // then. Later binds update the start date and texts through that same controller.
        if (dayHeader.getCalendarViewController() == null) {
            dayHeader.setCalendarViewController(new HotActsGroupedByTimeHeaderAdapter(headerVM));
        }

        dayHeader.updateDayTexts();
    }

    @Override
    public void onUiRefresh() {
        // Refresh does nothing until a model has been bound.
        if (this.viewModel != null) {
            this.bindViewModel(this.viewModel);
        }
    }

    public HotActsGroupedByTimeActivityVM getViewModel() {
        return this.viewModel;
    }

}
