/*
 * Drives a screen of hot activities paged by event type. getTopBar builds a top bar with a back
 * button once. getPagerAdapter builds an adapter once over eleven fixed event types, with one
 * page, tab title and tab icon per type. The activity must be bound through bindUi first, because
 * the adapter takes its fragment manager from it and the back button calls its onBackPressed.
 */
package com.velrizo.moment.vm.secondary;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.velrizo.R;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.list.BaseListFragment;
import com.velrizo.base.utils.CalendarColorUtils;
import com.velrizo.base.widget.tab.PagerSlidingTabStrip;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.calendar.model.EventType;
import com.velrizo.moment.activity.HotActsGroupedByTypeActivity;
import com.velrizo.moment.model.HotActSortByTypeModel;
import com.velrizo.moment.vm.HotActListViewModel;

public class HotActsGroupedByTypeActivityVM implements IViewModel{


    private TopBarViewModel topBar;
    private HotActsGroupedByTypeActivity activity;

    @Override
    public void bindUi(IUI iui) {
        setActivity((HotActsGroupedByTypeActivity) iui);
    }


    @Override
    public IUI getUi() {
        return getActivity();
    }

    public void setActivity(HotActsGroupedByTypeActivity activity) {
        this.activity = activity;
    }

    public HotActsGroupedByTypeActivity getActivity() {
        return activity;
    }

    @Override
    public void release() {

    }


    public TopBarViewModel getTopBar() {

        if (topBar == null) {
            // The factory receives the back icon, a fixed title, the click listener and a null
            // final argument. The listener looks up the activity only when clicked.
            topBar = TopBarViewModel.Factory.create(R.drawable.icon_back_gray,"按分类", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    getActivity().onBackPressed();
                }
            }, null);
        }
        return topBar;
    }



    private PagerAdapter pagerAdapter;

    public PagerAdapter getPagerAdapter() {
        if (pagerAdapter == null) {
            // Created on the first call only; later calls return the same adapter even if a
            // different activity has been bound since.
            pagerAdapter = new MyPagerAdapter(getActivity().getSupportFragmentManager());
        }

        return  pagerAdapter;
    }


    private class MyPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

        /**
         * Array order sets the tab order, and every method below indexes this array by position,
         * so positions run from 0 to 10. Adding a type here adds a page, a title and an icon.
         */
        private EventType[] eventTypes = {EventType.Reading, EventType.Live, EventType.Movie, EventType.Match, EventType.Conference, EventType.Training, EventType.Evening, EventType.Party, EventType.Outdoor, EventType.Exhibition, EventType.Other};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title is the display name CalendarColorUtils gives for the type's numeric
            // value.
            return CalendarColorUtils.getEventTypeName(eventTypes[position].getValue());
        }

        @Override
        public Fragment getItem(int position) {


            BaseListFragment fragment = new BaseListFragment();
            // Each page gets a new list fragment whose view model loads hot acts of this page's
            // event type and uses the SortByType display.
            fragment.bindViewModel(new HotActListViewModel(null,
                    new HotActSortByTypeModel(eventTypes[position]),
                    HotActListViewModel.ActDisplayType.SortByType)
            );
            return fragment;
        }

        @Override
        public int getCount() {
            return eventTypes.length;
        }

        @Override
        public int getPageIconResId(int position) {
            // Lets PagerSlidingTabStrip draw an icon on each tab, taken from the type's moment
            // icon mapping in CalendarColorUtils.
            return CalendarColorUtils.EventTypeUtils.getTypeMomentIcon(eventTypes[position]);
        }
    }
}
