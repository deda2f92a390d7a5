/*
 * Hosts a list screen whose content, top bar, optional bottom bar, background and swipe refresh
 * all come from a BaseListViewModel passed in through CentralDataPivot. The static launchers store
 * the view model and put its token in the intent. onCreate inflates the layout, finds views and
 * sets a linear layout manager before reading the view model back and binding it, so every view
 * exists at bind time. The view model then calls back through the SwipeRefreshableListUI methods
 * to rebind, show or hide the alternate view in the container, and update the spinner, while
 * resume-after-pause and destroy are forwarded to it.
 */
package com.velrizo.base.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.velrizo.R;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IView;
import com.velrizo.base.data.CentralDataPivot;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.widget.BottomBar;
import com.velrizo.base.widget.MyRecyclerView;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.bottombar.BottomBarViewModel;

public class BaseListActivity<T extends BaseListViewModel> extends BaseActivity implements SwipeRefreshableListUI<T> {

    private TopBar topBar;

    private SwipeRefreshLayout refreshLayout;

    private MyRecyclerView recyclerView;

    private T viewModel;

    private BottomBar bottomBar;

    private FrameLayout container;

    private IView currentView;

    private Integer backgroundColor;

    private boolean wasPaused;

    /**
     * The intent carries only the token returned by CentralDataPivot, under the key that onCreate
     * reads back through getIntentDataFromCentralPivot.
     */
    public static void startActivity2(Activity activity, BaseListViewModel viewModel) {
        Intent intent = new Intent(activity, BaseListActivity.class);
        intent.putExtra("intent_key_data_token", CentralDataPivot.storeData(viewModel));
        activity.startActivity(intent);
    }

    /**
     * Same as startActivity2, but launched from the fragment, so the result goes to the fragment's
     * onActivityResult with requestCode.
     */
    public static void startFragmentForResult(Fragment fragment, int requestCode, BaseListViewModel viewModel) {
        Intent intent = new Intent(fragment.getActivity(), BaseListActivity.class);
        intent.putExtra("intent_key_data_token", CentralDataPivot.storeData(viewModel));
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startActivityForResult2(Activity activity, int requestCode, BaseListViewModel viewModel) {
        Intent intent = new Intent(activity, BaseListActivity.class);
        intent.putExtra("intent_key_data_token", CentralDataPivot.storeData(viewModel));
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        findViews();
        initRecyclerView();
        initViewModel();
    }

    private void initViewModel() {
        // Unchecked cast of whatever the pivot returns for this intent's token; a null result
        // makes bindViewModel finish the screen.
        viewModel = (T) getIntentDataFromCentralPivot();
        bindViewModel(viewModel);
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void findViews() {
        topBar = (TopBar) findViewById(R.id.cc_top_bar);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        recyclerView = (MyRecyclerView) findViewById(R.id.rv_list_content);
        container = (FrameLayout) findViewById(R.id.fl_container_recycler_and_empty_view);
    }

    @Override
    public void bindViewModel(T viewModel) {
        this.viewModel = viewModel;
        // The field is set to null before finishing, so onUiRefresh, showView and the lifecycle
        // hooks skip their work afterwards.
        if (viewModel == null) {
            finish();
            return;
        }
        // On the first attach setListUi runs onContentChanged, and getAdapter can only create the
        // adapter once a UI is set, so this must come before the adapter lines.
        viewModel.setListUi(this);
        topBar.bindViewModel(viewModel.createTopBarViewModel());
        updateBottomBar(viewModel.getBottomBarViewModel());
        // Compared by identity: a new adapter instance is attached, while the same one is told its
        // whole data set changed, which is how onUiRefresh redraws the list.
        if (recyclerView.getAdapter() != viewModel.getAdapter()) {
            recyclerView.setAdapter(viewModel.getAdapter());
        } else {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        // The last applied colour is cached so repeated binds with the same colour skip
        // setBackgroundColor; a null colour leaves the current background unchanged.
        if (viewModel.getBackgroundColor() != null && !viewModel.getBackgroundColor().equals(backgroundColor)) {
            backgroundColor = viewModel.getBackgroundColor();
            recyclerView.setBackgroundColor(viewModel.getBackgroundColor());
        }
        refreshLayout.setEnabled(viewModel.isSwipeRefreshEnabled());
        // Colours, listener and spinner state are only touched while swipe refresh is enabled, so
        // disabling it leaves any earlier listener set on the layout.
        if (viewModel.isSwipeRefreshEnabled()) {
            if (viewModel.getColorPalette() != null) {
                refreshLayout.setColorSchemeColors(viewModel.getColorPalette());
            }
            refreshLayout.setOnRefreshListener(viewModel.getOnRefreshListener());
            updateRefreshing();
        }
    }

    /**
     * The bar is created only when a non-null bottom-bar view model arrives; once it exists, later
     * binds pass the value on even when it is null, leaving that case to BottomBar.
     */
    private void updateBottomBar(BottomBarViewModel bottomBarVm) {
        if (bottomBarVm != null)
            ensureBottomBar();
        if (bottomBar != null)
            bottomBar.bindViewModel(bottomBarVm);
    }

    private void ensureBottomBar() {
        if (bottomBar == null) {
            bottomBar = new BottomBar(getActivity2());
            // Added to the same frame as the list, full width, 56dp tall and pinned to the bottom.
            container.addView(bottomBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UnitUtils.dipToPx(56.0), Gravity.BOTTOM));

        }
    }

    @Override
    public void updateRefreshing() {
        refreshLayout.setRefreshing(viewModel.isRefreshing());
    }

    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    @Override
    public void setCurrentView(IView newView) {
        // Swapping only detaches the old view's Android view from the container; the new one is
        // not added here, showView builds and adds it when its Android view is still missing.
        if (currentView != newView) {
            if (currentView != null && currentView.getAndroidView() != null)
                container.removeView(currentView.getAndroidView());
            currentView = newView;
        }
    }

    @Override
    public void showView() {
        if (viewModel != null) {
            // With no view set, one is requested from the view model, which returns null by
            // default; then nothing is shown.
            if (currentView == null) {
                currentView = viewModel.createView(getActivity2());
            }
            if (currentView != null) {
                // The Android view is built and added to the container once; later calls only make
                // it visible again.
                if (currentView.getAndroidView() == null) {
                    currentView.createView(getActivity2(), container);
                    container.addView(currentView.getAndroidView());
                }
                currentView.getAndroidView().setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void hideView() {
        // Hides without removing, so showView can reveal it again without rebuilding; requires
        // showView to have built the current view's Android view.
        if (currentView != null)
            currentView.getAndroidView().setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (viewModel != null)
            viewModel.onRelease();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set on the first pause so the onResume that follows onCreate does not call
        // viewModel.onResume; only returns from a pause do.
        wasPaused = true;
        if (isLifecycleLogEnabled() && viewModel != null) {
            CrashUtils.logMessage("    " + viewModel.getClass().getSimpleName() + "(vm): onPause()");
            CrashUtils.logMessage("        " + viewModel.getClass().getSuperclass().getSimpleName() + "(super vm): onPause()");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wasPaused && viewModel != null) {
            viewModel.onResume();
        }
        if (isLifecycleLogEnabled() && viewModel != null) {
            CrashUtils.logMessage("    " + viewModel.getClass().getSimpleName() + "(vm): onResume()");
            CrashUtils.logMessage("        " + viewModel.getClass().getSuperclass().getSimpleName() + "(super vm): onResume()");
        }
    }

    // 生命周期日志开关
    private boolean isLifecycleLogEnabled() {
        // Lifecycle logging is off, so the log calls in onPause and onResume never run.
        return false;
    }

    @Override
    public boolean isActivityReady() {
        // The view model's isUiAttached reads this to decide whether adapter notifications are
        // sent.
        return isAlive();
    }

    public int getFirstVisiblePosition() {
        return recyclerView.getFirstPosition();
    }

    public int getLastVisiblePosition() {
        return recyclerView.getLastPosition();
    }

    public T getViewModel() {
        return viewModel;
    }

    @Override
    public boolean isRefreshing() {
        return refreshLayout.isRefreshing();
    }

    @Override
    public void onBackPressed() {
        // A back press that the view model consumes does not close the screen.
        if (viewModel == null || !viewModel.consumeBackPress())
            super.onBackPressed();
    }

}
