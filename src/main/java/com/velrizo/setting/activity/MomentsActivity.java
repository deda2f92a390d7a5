/*
 * Hosts a list screen whose content, top bar, optional bottom bar and pull-to-refresh are all
 * driven by a BaseListViewModel. onCreate looks up the views, gives the RecyclerView a vertical
 * linear layout, then creates a MomentPagerFragmentVM and binds it. bindViewModel copies the
 * model's properties onto the views and registers this activity as the model's UI, which exposes
 * onUiRefresh, updateRefreshing, setCurrentView, showView and hideView to the model. onUiRefresh
 * re-runs the whole bind, so binding has to tolerate repeats: the adapter is swapped only when it
 * changes, the bottom bar is created once, and the background colour is reapplied only when it
 * differs. Lifecycle callbacks forward release and resume to the model and log them through
 * CrashUtils.
 */
package com.velrizo.setting.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.velrizo.R;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IView;
import com.velrizo.base.list.BaseListViewModel;
import com.velrizo.base.list.SwipeRefreshableListUI;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.widget.BottomBar;
import com.velrizo.base.widget.MyRecyclerView;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.bottombar.BottomBarViewModel;
import com.velrizo.moment.vm.MomentPagerFragmentVM;

/**
 * T only parameterises the SwipeRefreshableListUI interface; the activity itself stores and binds
 * the model as a plain BaseListViewModel.
 */
public class MomentsActivity<T extends BaseListViewModel>
        extends BaseActivity
        implements SwipeRefreshableListUI<T> {

    private static final String TAG = "MomentsActivity";

    private TopBar topBar;

    private MyRecyclerView recyclerView;

    private FrameLayout container;

    private IView contentView;

    /**
     * The model currently bound, null until bindViewModel runs; every callback except
     * updateRefreshing checks it for null before use.
     */
    private BaseListViewModel viewModel;

    /**
     * Last colour applied to the list, so a re-bind can skip setBackgroundColor when the model's
     * colour is unchanged; null means no colour has been applied yet.
     */
    private Integer backgroundColor;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Created lazily by addBottomBar the first time a model supplies a BottomBarViewModel, and
     * never removed afterwards.
     */
    private BottomBar bottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        initViews();
        initRecyclerView();

        // Binding comes last because it dereferences topBar, recyclerView and swipeRefreshLayout,
        // which must already be looked up.
        initViewModel();
    }

    private void initViews() {
        topBar = (TopBar) findViewById(R.id.cc_top_bar);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        recyclerView = (MyRecyclerView) findViewById(R.id.rv_list_content);
        container = (FrameLayout) findViewById(R.id.fl_container_recycler_and_empty_view);
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initViewModel() {
        BaseListViewModel viewModel = new MomentPagerFragmentVM();

        bindViewModel(viewModel);
    }

    @Override
    public void bindViewModel(BaseListViewModel viewModel) {
        // Assigned before the null check, so after a null bind the guarded callbacks skip the
        // model while finish() takes effect.
        this.viewModel = viewModel;
        if (viewModel == null) {
            finish();
            return;
        }

        viewModel.bindUi(this);
        topBar.bindViewModel(viewModel.createTopBarViewModel());
        bindBottomBar(viewModel.getBottomBarViewModel());

        // The identity comparison stops the same adapter from being attached again on a re-bind;
        // in that case it is instead told that its whole data set changed.
        if (recyclerView.getAdapter() != viewModel.getAdapter()) {
            recyclerView.setAdapter(viewModel.getAdapter());
        } else {
            recyclerView.getAdapter().notifyDataSetChanged();
        }

        // Example: a model colour of 0xFFFFFFFF on the first bind differs from the null field and
        // is applied; a second bind with the same value is skipped. A null model colour leaves the
        // current background as it is.
        if (viewModel.getBackgroundColor() != null
                && !viewModel.getBackgroundColor().equals(backgroundColor)) {
            backgroundColor = viewModel.getBackgroundColor();
            recyclerView.setBackgroundColor(viewModel.getBackgroundColor());
        }

        // When the model turns refresh off, the colours, spinner state and listener are not
        // touched, so they keep whatever an earlier bind set.
        swipeRefreshLayout.setEnabled(viewModel.isSwipeRefreshEnabled());
        if (viewModel.isSwipeRefreshEnabled()) {
            if (viewModel.getColorPalette() != null) {
                swipeRefreshLayout.setColorSchemeColors(viewModel.getColorPalette());
            }
            swipeRefreshLayout.setRefreshing(viewModel.isRefreshing());
            swipeRefreshLayout.setOnRefreshListener(viewModel.getOnRefreshListener());
        }
    }

    /**
     * A non-null model makes sure the bar exists. Once it exists, it is bound on every call,
     * including calls with a null model after a bar was shown earlier.
     */
    private void bindBottomBar(BottomBarViewModel viewModel) {
        if (viewModel != null) {
            addBottomBar();
        }
        if (bottomBar != null) {
            bottomBar.bindViewModel(viewModel);
        }
    }

    private void addBottomBar() {
        if (bottomBar == null) {
            // The bar is full width and 56dp tall, laid over the bottom edge of the container by
            // the BOTTOM gravity.
            bottomBar = new BottomBar(getActivity2());
            container.addView(bottomBar, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    UnitUtils.dipToPx(56.0),
                    Gravity.BOTTOM));
        }
    }

    @Override
    public void updateRefreshing() {
        // Reads the model's flag rather than the layout's state; unlike the other callbacks, it
        // assumes a model is bound.
        swipeRefreshLayout.setRefreshing(viewModel.isRefreshing());
    }

    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            // 意思是重走一遍 Bind 流程
            bindViewModel(viewModel);
        }
    }

    /**
     * Only detaches the old content view. The new one is added to the container later by showView,
     * whenever its Android view is not already attached.
     */
    @Override
    public void setCurrentView(IView iView) {
        // Passing the view that is already current does nothing, so its Android view stays
        // attached.
        if (contentView != iView) {
            if (contentView != null && contentView.getAndroidView() != null) {
                container.removeView(contentView.getAndroidView());
            }
            contentView = iView;
        }
    }

    /**
     * Creates the content lazily: first the IView from the view model, then its Android view,
     * which is added to the container whenever it has no parent. Later calls only make it
     * visible.
     */
    @Override
    public void showView() {
        if (viewModel != null) {
            if (contentView == null) {
                contentView = viewModel.createView(getActivity2());
            }

            if (contentView != null) {
                if (contentView.getAndroidView() == null) {
                    contentView.createView(getActivity2(), container);
                }
                // The parent check keeps addView from throwing IllegalStateException when the view
                // is already in the container, for example if createView attached it to the
                // container it was given.
                if (contentView.getAndroidView().getParent() == null) {
                    container.addView(contentView.getAndroidView());
                }

                contentView.getAndroidView().setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void hideView() {
        // GONE makes the content take no space, but the view stays attached, so showView only has
        // to make it visible again.
        if (contentView != null && contentView.getAndroidView() != null) {
            contentView.getAndroidView().setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (viewModel != null) {
            viewModel.onRelease();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // paused is declared outside this class; onResume forwards to the model only after this
        // flag has been set, so the first resume after creation does not reach viewModel.onResume.
        paused = true;
        if (viewModel != null) {
            // Logs through CrashUtils the simple names of the model's class and of its direct
            // superclass.
            CrashUtils.logMessage("   " + viewModel.getClass().getSimpleName() + "(vm): onPause()");
            CrashUtils.logMessage("        " + viewModel.getClass().getSuperclass().getSimpleName()
                + "(super vm): onPause()");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (paused && viewModel != null) {
            viewModel.onResume();
        }

        if (viewModel != null) {
            CrashUtils.logMessage("    " + viewModel.getClass().getSimpleName() + "(vm): onResume()");
            CrashUtils.logMessage("        " + viewModel.getClass().getSuperclass().getSimpleName()
                + "(super vm): onResume()");

        }
    }

    public int getFirstVisiblePosition() {
        return recyclerView.getFirstPosition();
    }

    public int getLastVisiblePosition() {
        return recyclerView.getLastPosition();
    }

    @Override
    public boolean isActivityReady() {
        return isAlive();
    }

    @Override
    public boolean isRefreshing() {
        // Reports the spinner's own state, which can differ from viewModel.isRefreshing() until
        // updateRefreshing copies the flag over.
        return swipeRefreshLayout.isRefreshing();
    }


}
