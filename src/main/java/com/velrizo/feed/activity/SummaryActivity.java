/*
 * Full-screen list driven by a SummaryActivityViewModel that is handed over through
 * CentralDataPivot. start() stores the view model and passes the returned token as an extra. It
 * opens this class for mode 0 and SummaryActivity1 for any other mode. initViews binds the views
 * and listeners, then reads the model back and calls bindViewModel, which attaches the model's
 * header adapter to the pull-to-refresh list and builds a transparent top bar. Header scroll
 * callbacks fade and shift the header and darken the top bar, while a list scroll listener resizes
 * the divider item. Back presses go through the view model, and EDIT and ADD types slide in from
 * the bottom and slide back out on finish.
 */
package com.velrizo.feed.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.velrizo.R;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IActivity;
import com.velrizo.base.data.CentralDataPivot;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.opensourcemodified.com.handmark.pulltorefresh.library.HeaderScrollListenableAdapter;
import com.velrizo.base.opensourcemodified.com.handmark.pulltorefresh.library.OverScrollListView;
import com.velrizo.base.opensourcemodified.com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.velrizo.base.style.EnterDirection;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.MathUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ScreenUtils;
import com.velrizo.base.utils.StyleUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.AlertDialog;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.dialog.AlertDialogVM;
import com.velrizo.base.widget.divider.DividerViewModel;
import com.velrizo.base.widget.lifecyclelistenable.ListenableFrameLayout;
import com.velrizo.base.widget.lifecyclelistenable.SizeChangedListener;
import com.velrizo.base.widget.listview.ScrollAwareListView;
import com.velrizo.feed.vm.SummaryActivityViewModel;
import com.velrizo.feed.vm.SummaryDetailItemViewModel;
import com.velrizo.feed.widget.SummaryItemEditPanel;
import com.velrizo.feed.widget.SummaryTitleItemView;

public class SummaryActivity extends BaseActivity implements IActivity<SummaryActivityViewModel> {

    /**
     * A null view model shows a "not supported" toast and opens nothing.
     */
    public static void start(Activity activity, SummaryActivityViewModel viewModel) {
        if (viewModel == null) {
            ViewUtils.showShortToast(ResUtils.getString(R.string.feed_not_supported_in_current_version_text));
            return;
        }
        // The model itself is not put into the intent. Only the token from CentralDataPivot is
        // passed, and initViews reads the model back with it.
        int token = CentralDataPivot.storeData(viewModel);
        Intent intent;
        switch (viewModel.getMode()) {
            case 0:
                intent = new Intent(activity, SummaryActivity.class);
                break;
            default:
                intent = new Intent(activity, SummaryActivity1.class);
                break;
        }
        intent.putExtra("intent_key_data_token", token);
        activity.startActivity(intent);
        applyEnterAnimation(activity, viewModel.getType());
    }

    /**
     * Only EDIT and ADD get the bottom-to-top transition. Every other type keeps the default one.
     */
    private static void applyEnterAnimation(Activity activity, SummaryActivityViewModel.Type type) {
        switch (type) {
            case EDIT:
            case ADD:
                StyleUtils.overridePageTransition(activity, EnterDirection.BOTTOM2TOP, true);
                break;
        }
    }

    /**
     * Null when nothing was found under the token, in which case bindViewModel finishes the
     * screen.
     */
    protected SummaryActivityViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Views must be bound before setupListeners and setupListView, which use rootContainer,
     * scrollListView, listView and topBar. bindViewModel runs last because it needs the list and
     * top bar ready.
     */
    protected void initViews() {
        setContentView(R.layout.activity_summary_type_0);
        bindViews();
        setupListeners();
        setupListView();

        bindViewModel((SummaryActivityViewModel) getIntentDataFromCentralPivot());
    }

    private ListenableFrameLayout rootContainer;
    private View contentContainer;
    private TopBar topBar;
    private OverScrollListView listView;
    /**
     * While true, onScroll skips resizing the divider.
     */
    private boolean keyboardShown;
    private HeaderScrollListenableAdapter<SummaryTitleItemView> headerAdapter;

    private void setupListeners() {
        final KeyboardUtils.OnKeyboardStatusChangedListener keyboardListener = new KeyboardUtils.OnKeyboardStatusChangedListener() {
            @Override
            public void onKeyboardShown() {
                AppDebugLog.logTrace("Keyboard in SummaryActivity's onDismiss() called with: ");
                keyboardShown = false;
            }

            @Override
            public void onKeyboardHidden() {
                keyboardShown = true;
            }
        };

        // Each size change of the root is passed to KeyboardUtils to detect the keyboard. The
        // content container is also grown to the root's height, for example from 1600 to 1800 for
        // a root of 1800, but it is never shrunk here.
        rootContainer.setOnSizeChangedListener(new SizeChangedListener() {
            @Override
            public void onSizeChanged(int currentWidth, int currentHeight, int oldWidth, int oldHeight) {
                KeyboardUtils.notifyKeyboardStatus(currentHeight, oldHeight, keyboardListener);
                if (currentHeight > contentContainer.getHeight() && contentContainer.getLayoutParams().height != currentHeight) {
                    contentContainer.getLayoutParams().height = currentHeight;
                    contentContainer.requestLayout();
                }
            }
        });

        scrollListView.setContentAutoCompletionViewOffset(-UnitUtils.dipToPx(108.0));
        scrollListView.addOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (keyboardShown) {
                    return;
                }
                if (scrollListView.getHeight() < (ScreenUtils.getScreenHeight(getActivity2()) - topBar.getHeight())) {
                    return;
                }
                if (viewModel == null) {
                    return;
                }
                scrollListView.getListViewScrollY();
                DividerViewModel vm = viewModel.getDivider();
                int indexOf = viewModel.getItems().indexOf(vm);
                int headbarHeight = Math.max(1, scrollListView.getItemOffset(indexOf));
                if (vm.getHeight() != headbarHeight) {
                    vm.setHeight(headbarHeight);
                    onUiRefresh();
                }
            }
        });
    }

    /**
     * The reported position is firstVisibleItem plus scrollOffset, and only a value of 0 or less
     * has any effect in handleHeaderScroll.
     */
    private void bindHeaderAdapter(final HeaderScrollListenableAdapter adapter) {
        adapter.setScrollHandler(new HeaderScrollListenableAdapter.OnListScrollChangedHandler() {
            @Override
            public void onScrolled(int firstVisibleItem, int scrollOffset) {
                int totalScrollY = firstVisibleItem + scrollOffset;
                handleHeaderScroll(totalScrollY);
            }
        });
        adapter.attachPullToRefresh(listView);
    }

    /**
     * Worked example: header height 400 and total -100 give scrollY -50 (half the pull, capped at
     * the height), header alpha 1 - 100/200 = 0.5, and top bar alpha 100/400 = 0.25, which is 63
     * out of 255.
     */
    private void handleHeaderScroll(int headerTotalScrollY) {
        AppDebugLog.logTrace("handleHeaderScrollAndAlpha() called with: totalScrollY = [" + headerTotalScrollY + "]");
        if (headerTotalScrollY > 0) {
            return;
        }

        if (headerAdapter == null) {
            return;
        }
        SummaryTitleItemView headerView = headerAdapter.getHeaderView();
        headerView.setScrollY(-MathUtils.clamp(-headerTotalScrollY / 2, 0, headerView.getHeight()));
        int headerHideDistance = headerView.getHeight() / 2;
        // 透明度设置；滚动距离等于HeaderView高度的一半时，彻底透明
        headerView.setAlpha(1.0f - MathUtils.clamp(-1.0f * headerTotalScrollY / headerHideDistance, 0.0f, 1.0f));
        // TopBar的背景色在headerView滑动距离与高度相等时完全不透明
        float topBarAlpha = MathUtils.clamp(-1.0f * headerTotalScrollY / headerView.getHeight(), 0.0f, 1.0f);
        topBar.getBackground().setAlpha((int) (255.0f * topBarAlpha));
    }

    /**
     * Pulling is allowed only from the end. The 50% black background set here is the drawable
     * whose alpha handleHeaderScroll changes later.
     */
    private void setupListView() {
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        int targetValue = ResUtils.getColor(R.color._50_percent_black);
        topBar.setBackgroundColor(targetValue);
    }

    private ScrollAwareListView scrollListView;

    private void bindViews() {
        rootContainer = (ListenableFrameLayout) findViewById(R.id.fl_root_container);
        contentContainer = findViewById(R.id.rl_content_container);
        topBar = (TopBar) findViewById(R.id.cc_top_bar);
        listView = (OverScrollListView) findViewById(R.id.oslv_summary_item_list);
        scrollListView = (ScrollAwareListView) listView.getRefreshableView();
    }

    @Override
    public void bindViewModel(SummaryActivityViewModel viewModel) {
        this.viewModel = viewModel;
        if (viewModel == null) {
            finish();
            return;
        }
        viewModel.setActivity(this);
        if (headerAdapter != viewModel.getAdapter()) {
            if (headerAdapter != null) {
                unbindHeaderAdapter(headerAdapter);
            }
            headerAdapter = viewModel.getAdapter();
            bindHeaderAdapter(viewModel.getAdapter());
            listView.setAdapter(viewModel.getAdapter());
        } else {
            headerAdapter.notifyDataSetChanged();
        }
        topBar.bindViewModel(viewModel.buildTopBar(SummaryActivityViewModel.TopBarStyle.TRANSPARENT));
    }

    private void unbindHeaderAdapter(HeaderScrollListenableAdapter headerAdapter) {
        headerAdapter.setScrollHandler((HeaderScrollListenableAdapter.OnListScrollChangedHandler) null);
        headerAdapter.detachPullToRefresh(listView);
    }

    @Override
    public void onUiRefresh() {
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    private SummaryItemEditPanel editPanel;

    /**
     * The panel is created on first use and then reused, with the new model bound before each
     * show.
     */
    public void showEditPanel(SummaryDetailItemViewModel model) {
        if (editPanel == null) {
            editPanel = new SummaryItemEditPanel(getActivity2());
        }
        editPanel.bindViewModel(model);
        editPanel.show();
    }

    @Override
    public void onBackPressed() {
        if (viewModel != null) {
            viewModel.close();
        } else {
            superOnBackPressed();
        }
    }

    public void superOnBackPressed() {
        super.onBackPressed();
    }

    private AlertDialog alertDialog3;

    /**
     * The dialog is created once and reused, taking the new view model before each show.
     */
    public void showAlertDialog2(AlertDialogVM dialogVM) {
        if (alertDialog3 == null) {
            alertDialog3 = new AlertDialog(getActivity2());
        }
        alertDialog3.setViewModel(dialogVM);
        alertDialog3.show();
    }

    @Override
    public void finish() {
        super.finish();
        applyExitAnimation();
    }

    private void applyExitAnimation() {
        if (viewModel != null && viewModel.getType() != null) {
            switch (viewModel.getType()) {
                case EDIT:
                case ADD:
                    StyleUtils.overridePageTransition((Activity) this, EnterDirection.BOTTOM2TOP, false);
                    break;
            }
        }
    }
}
