/*
 * Fragment counterpart of the list screen: it inflates the same layout and binds a
 * BaseListViewModel given through bindViewModel, which may come before or after the view exists. A
 * model bound early is only stored and is bound for real when createContentView first inflates the
 * layout; the inflated root is cached and returned on later calls. Unlike the activity it has no
 * bottom bar and rejects view models that ask for one, and it logs pause and resume
 * unconditionally. The view model calls back through the same SwipeRefreshableListUI methods to
 * rebind, show or hide its alternate view and update refreshing.
 */
package com.velrizo.base.list;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velrizo.R;
import com.velrizo.base.BaseFragment;
import com.velrizo.base.IView;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.MyRecyclerView;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.bottombar.BottomBarViewModel;

public class BaseListFragment<T extends BaseListViewModel> extends BaseFragment implements SwipeRefreshableListUI<T> {

    private TopBar topBar;

    private SwipeRefreshLayout refreshLayout;

    private MyRecyclerView recyclerView;

    /**
     * Held as the raw base type rather than T, so getViewModel returns it without a cast.
     */
    private BaseListViewModel viewModel;

    private View rootView;

    private FrameLayout container;

    private IView currentView;

    private boolean paused;

    // last background color applied to the list
    private Integer backgroundColor;

    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i("BaseListFragment", "doCreateView: ");
        // Returning the cached root keeps the found views and current bindings when the fragment's
        // view is requested again, so setup and binding run only for the first inflation.
        if (rootView != null) {
            return rootView;
        } else {
            rootView = inflater.inflate(R.layout.activity_list, container, false);
            findViews();
            setupRecyclerView();
            // Binds a view model that was set before the views existed, now that findViews has
            // run.
            rebindViewModel();
            return rootView;
        }
    }

    protected BaseListViewModel getViewModel(){
        return viewModel;
    }

    public View getRootView() {
        return rootView;
    }

    private void rebindViewModel() {
        if (viewModel != null)
            bindViewModel(viewModel);
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The top bar starts hidden; each bind shows it when the view model supplies one (as the
        // Messages tab's does) and hides it for a null one.
        ViewUtils.setVisibilityRestoringAlpha(topBar, View.GONE);
    }

    private void findViews() {
        topBar = (TopBar) rootView.findViewById(R.id.cc_top_bar);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl);
        recyclerView = (MyRecyclerView) rootView.findViewById(R.id.rv_list_content);
        container = (FrameLayout) rootView.findViewById(R.id.fl_container_recycler_and_empty_view);
    }

    @Override
    public void bindViewModel(BaseListViewModel viewModel) {
        this.viewModel = viewModel;
        // Before createContentView runs there are no views, so the model is only remembered and
        // rebound later; a null view model is not checked, so callers must pass one.
        if (rootView == null) return;
        viewModel.setListUi(this);
        topBar.bindViewModel(viewModel.createTopBarViewModel());
        // Throws IllegalArgumentException for any non-null bottom-bar view model, since this
        // fragment adds no bottom bar.
        rejectBottomBar(viewModel.getBottomBarViewModel());
        // Identity check as in the activity: a new adapter is attached, the current one is told
        // all its data changed.
        if (recyclerView.getAdapter() != viewModel.getAdapter()) {
            recyclerView.setAdapter(viewModel.getAdapter());
        } else {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        if (viewModel.getBackgroundColor() != null && !viewModel.getBackgroundColor().equals(backgroundColor)) {
            backgroundColor = viewModel.getBackgroundColor();
            recyclerView.setBackgroundColor(viewModel.getBackgroundColor());
        }
        refreshLayout.setEnabled(viewModel.isSwipeRefreshEnabled());
        if (viewModel.isSwipeRefreshEnabled()) {
            if (viewModel.getColorPalette() != null) {
                refreshLayout.setColorSchemeColors(viewModel.getColorPalette());
            }
            refreshLayout.setRefreshing(viewModel.isRefreshing());
            refreshLayout.setOnRefreshListener(viewModel.getOnRefreshListener());
        }
    }

    private void rejectBottomBar(final BottomBarViewModel bottomBar) {
        if (bottomBar != null) {
            throw new IllegalArgumentException("Bottom bar hasn't been supported in BaseListFragment yet!");
        }
    }

    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    @Override
    public void setCurrentView(IView newView) {
        if (currentView != newView) {
            if (currentView != null && currentView.getAndroidView() != null)
                container.removeView(currentView.getAndroidView());
            currentView = newView;
        }
    }

    @Override
    public void showView() {
        if (viewModel != null) {
            if (currentView == null) {
                currentView = viewModel.createView(getActivity());
            }
            if (currentView != null) {
                if (currentView.getAndroidView() == null) {
                    currentView.createView(getActivity(), container);
                    container.addView(currentView.getAndroidView());
                }
                currentView.getAndroidView().setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void hideView() {
        if (currentView != null)
            currentView.getAndroidView().setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (viewModel != null)
            viewModel.onRelease();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set on the first pause so only later resumes, not the one after creation, reach
        // viewModel.onResume.
        paused = true;
        // Logs on every pause and resume, with no switch like the activity's.
        if (viewModel != null) {
            CrashUtils.logMessage("    " + viewModel.getClass().getSimpleName() + "(vm): onPause()");
            CrashUtils.logMessage("        " + viewModel.getClass().getSuperclass().getSimpleName() + "(super vm): onPause()");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused && viewModel != null) {
            viewModel.onResume();
        }
        if (viewModel != null) {
            CrashUtils.logMessage("    " + viewModel.getClass().getSimpleName() + "(vm): onResume()");
            CrashUtils.logMessage("        " + viewModel.getClass().getSuperclass().getSimpleName() + "(super vm): onResume()");
        }
    }

    @Override
    public void updateRefreshing() {
        // Requires a bound view model, since viewModel is read without a null check.
        refreshLayout.setRefreshing(viewModel.isRefreshing());
    }

    @Override
    public Activity getActivity2() {
        // Returns null while the fragment is not attached to an activity; the view model uses this
        // activity to create its adapter and alternate view.
        return super.getActivity();
    }

    @Override
    public boolean isRefreshing() {
        return refreshLayout.isRefreshing();
    }

    public int getFirstVisiblePosition() {
        return recyclerView.getFirstPosition();
    }

    public int getLastVisiblePosition() {
        return recyclerView.getLastPosition();
    }

}
