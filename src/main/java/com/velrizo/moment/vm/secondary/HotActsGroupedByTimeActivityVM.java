/*
 * Drives a screen of hot activities paged by day. It owns a header whose start and end dates both
 * begin as the initial date. The header calls back into release when the end date moves, and
 * release asks the bound activity to refresh. getPagerAdapter builds seven day pages counted from
 * the header's start date. getTopBar titles the screen with the year and month of the header's end
 * date. bindUi must run before getPagerAdapter or a back click, because both use the bound
 * activity.
 */
package com.velrizo.moment.vm.secondary;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.velrizo.R;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.list.BaseListFragment;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.moment.activity.HotActsGroupedByTimeActivity;
import com.velrizo.moment.model.HotActSortByDayModel;
import com.velrizo.moment.vm.HotActListViewModel;
import com.velrizo.utils.ZXDate;

public class HotActsGroupedByTimeActivityVM implements IViewModel {

    private TopBarViewModel topBar;
    private HotActsGroupedByTimeActivity activity;
    private PagerAdapter pagerAdapter;

    @Override
    public void bindUi(IUI iui) {
        setActivity((HotActsGroupedByTimeActivity)iui);
    }


    @Override
    public IUI getUi() {
        return getActivity();
    }
    private final HotActsGroupedByTimeHeaderVM header;

    public HotActsGroupedByTimeActivityVM(ZXDate initialDate) {

        // Passing this as owner is what lets the header reach release when a different day is
        // selected.
        header = new HotActsGroupedByTimeHeaderVM(initialDate, initialDate,this);
    }

    public void setActivity(HotActsGroupedByTimeActivity activity) {
        this.activity = activity;
    }

    public HotActsGroupedByTimeActivity getActivity() {
        return activity;
    }

    /**
     * The header calls this whenever its end date changes to a different day. It forwards to
     * onUiRefresh and does nothing while no activity is bound.
     */
    @Override
    public void release() {

        if (activity != null) {
            activity.onUiRefresh();
        }
    }

    /**
     * Built once and reused afterwards. The fragment manager comes from the activity bound at the
     * first call, so a null activity here throws NullPointerException.
     */
    public PagerAdapter getPagerAdapter() {
        if (pagerAdapter == null) {
            pagerAdapter = new FragmentPagerAdapter(getActivity().getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {

                    BaseListFragment fragment = new BaseListFragment();
                    // The page position is a day offset from the header's start date, read when
                    // the page is built. For example, position 2 with a start on the 10th lists
                    // the 12th. FragmentPagerAdapter calls getItem only for positions that have no
                    // fragment yet.
                    fragment.bindViewModel(new HotActListViewModel(null,
                            new HotActSortByDayModel(header.getStartDate().addDays(position)),
                            HotActListViewModel.ActDisplayType.SortByDay)
                    );
                    return fragment;
                }

                @Override
                public int getCount() {
                    // The page count is fixed at seven, so positions 0 to 6 cover the start day
                    // and the six days after it.
                    return 7;
                }
            };
        }

        return  pagerAdapter;
    }

    public HotActsGroupedByTimeHeaderVM getHeader() {
        return header;
    }

    public TopBarViewModel getTopBar() {

        if (topBar == null) {
            topBar = new TopBarViewModel();

            TopBarItemVM.TopBarIconItemVM leftItem = new TopBarItemVM.TopBarIconItemVM(R.drawable.icon_back_gray, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity is looked up at click time, so the listener uses whichever
                    // activity is bound when the click happens.
                    getActivity().onBackPressed();
                }
            });
            topBar.setLeftItem(leftItem);
            // titleItem is assigned only here, together with topBar, so once topBar exists the
            // text update below can rely on it.
            titleItem = new TopBarItemVM.TopBarTextItemVM("");
            topBar.setTitleItem(titleItem);
        }
        // Recomputed on every call, so fetching the top bar again after selectDay shows the new
        // end date's year and month while keeping the same TopBarViewModel.
        String yearMonthStr = StringUtils.formatYearMonthOf(header.getEndDate(), StringUtils.FormatStyle.DOT);
        titleItem.setText(yearMonthStr);
        return topBar;
    }

    private TopBarItemVM.TopBarTextItemVM titleItem;
}
