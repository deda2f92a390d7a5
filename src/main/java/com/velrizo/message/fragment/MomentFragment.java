/*
 * Shows a top bar and a tabbed ViewPager with a badge strip, all driven by a
 * MomentFragmentViewModel. bindViewModel always stores the model and calls bindUi, but it wires
 * the adapter, top bar and badges only once rootView exists. For that reason createContentView
 * rebinds a model that was stored before the view was created. Page selections go back to the
 * model through the page-change listener. Pending tab requests from the model are applied by
 * syncTabSelection on each refresh that has both a view and a model.
 */
package com.velrizo.message.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.R;
import com.velrizo.base.BaseFragment;
import com.velrizo.base.IFragment;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.WithBadgeTextPagerSlidingTabStrip;
import com.velrizo.log.LogManager;
import com.velrizo.message.vm.MomentFragmentViewModel;
import com.velrizo.models.LogRequest;

public class MomentFragment extends BaseFragment implements IFragment<MomentFragmentViewModel> {

  	public static final String LOG_TAG = "xs[MessageF]";

  	private TopBar topBar;

  	private MomentFragmentViewModel viewModel;
  	private View rootView;

  	/**
  	 * Created lazily by either getTabStrip or createContentView, so a host can take the strip
  	 * before this fragment's view exists.
  	 */
  	WithBadgeTextPagerSlidingTabStrip tabStrip = null;

  	ViewPager viewPager = null;

	public static final int INFO_TAB_INDEX = 0;
	public static final int DYNAMICS_TAB_INDEX = 1;

	@Override public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			onUiRefresh();
		}
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container,
	                              Bundle savedInstanceState) {
      	Log.d(LOG_TAG, "->onCreateView is called");

      	// The inflated view is cached and returned on later calls, so the views and the page
      	// listener are set up only once.
      	if (rootView != null) {
          	return rootView;
      	}

       	rootView = inflater.inflate(R.layout.fragment_message, container, false);
      	// bindViews must run first, because setupViewPager adds its listener to the viewPager
      	// field that bindViews fills.
      	bindViews(rootView);
        setupViewPager(rootView);
      	if (tabStrip == null) createTabStrip();
      	if (getViewModel() != null) {
            bindViewModel(getViewModel());
        }
      	return rootView;
	}

	public View getTabStrip() {
      		if (tabStrip == null) createTabStrip();

			return tabStrip;
	}

	private void createTabStrip() {
      	tabStrip = (WithBadgeTextPagerSlidingTabStrip) LayoutInflater.from(getActivity()).inflate(R.layout.tab_message_style, null);
	}

	private MomentFragmentViewModel getViewModel() {
		return viewModel;
	}

    private void setupViewPager(View view) {
      	viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
          	@Override
          	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

          	}

          	@Override
          	public void onPageSelected(int position) {

                // Selecting a page marks its visible friend rows read and logs which tab was viewed.
                getViewModel().markVisibleFriendsRead(position);
                logTabEvent(position);
          	}

          	@Override
          	public void onPageScrollStateChanged(int state) {

          	}
      	});
    }

    private void bindViews(View view) {
      topBar = (TopBar) view.findViewById(R.id.cc_top_bar);

      viewPager = (ViewPager) view.findViewById(R.id.vp_message_viewpager);
    }

	public int getCurrentTabIndex() {
        // Returns -1 when no view has been created yet.
        return viewPager == null ? -1 : viewPager.getCurrentItem();
    }

  	@Override
  	public void bindViewModel(MomentFragmentViewModel viewModel) {
      	this.viewModel = viewModel;
      	viewModel.bindUi(this);

      	if (rootView != null) {
          	// The adapter is replaced only when it differs, so binding the same model again does
          	// not reset the pager. The strip is re-attached after each adapter change.
          	if (viewPager.getAdapter() != viewModel.getPagerAdapter()) {
                viewPager.setAdapter(viewModel.getPagerAdapter());
                tabStrip.setViewPager(viewPager);
            }

          	topBar.bindViewModel(viewModel.getTopBar());

          	updateTabs(viewModel);
      	}
  	}

    public void syncTabSelection() {
		// -1 means no tab is pending. Reading the index consumes it, so a request is applied only
		// once.
		int index = getViewModel().consumePendingTab();
        if (index != -1) {
            // Switching pages fires onPageSelected, which writes the log entry. When the requested
            // tab is already showing, no page event fires, so the log is written here instead.
            // Example: pending 1 while on tab 0 moves without animation and is logged by the
            // listener; pending 0 while on tab 0 is logged directly.
            if (index != getCurrentTabIndex()) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(index, false);
                }
            } else {
                logTabEvent(index);
            }
        }
    }

    public void selectTab(int index) {
      	if (viewPager != null && index != viewPager.getCurrentItem()) {
            viewPager.setCurrentItem(index);
        }
    }

	public void logTabEvent(int index) {
        switch (index) {
            case INFO_TAB_INDEX:
                LogManager.logCalendarEvent(LogRequest.EventLogType.Info);
                break;
            case DYNAMICS_TAB_INDEX:
                LogManager.logCalendarEvent(LogRequest.EventLogType.Dynamics);
                break;
        }
    }

    private void updateTabs(MomentFragmentViewModel viewModel) {
      	tabStrip.setBadgeCounts(viewModel.getBadgeCounts());

        syncTabSelection();
	}

  	@Override
  	public void onUiRefresh() {
      	// Skips refreshes that arrive before a model is bound or before the view is created.
      	if (viewModel != null && rootView != null) {
          	updateTabs(viewModel);
      	}
  	}

}
