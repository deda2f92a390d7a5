/*
 * Pager page showing a pull-to-refresh list whose adapter comes from a view model, and which
 * registers its list with an outer scroller. bindViewModel must run before the view is created.
 * createContentView then inflates once, wires the list to the outer scroller and the empty view,
 * and attaches the model's adapter. Later calls return the same root view after detaching it from
 * its old parent. bindOuterScroller may arrive before or after the view exists, and the stored
 * scroller and position are applied once the list exists. Resuming after a pause asks the view
 * model to update its count.
 */
package com.velrizo.officialaccount.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velrizo.R;
import com.velrizo.base.BaseFragment;
import com.velrizo.base.IFragment;
import com.velrizo.base.opensourcemodified.com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.velrizo.base.opensourcemodified.com.xs.mhvp.core.InnerListView;
import com.velrizo.base.opensourcemodified.com.xs.mhvp.core.InnerScroller;
import com.velrizo.base.opensourcemodified.com.xs.mhvp.core.InnerScrollerContainer;
import com.velrizo.base.opensourcemodified.com.xs.mhvp.core.OuterScroller;
import com.velrizo.base.opensourcemodified.com.xs.mhvp.integrated.ptr.OverScrollInnerListView;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.moment.vm.ContentEmptyWithButtonViewModel;
import com.velrizo.moment.widget.ContentEmptyWithButtonView;
import com.velrizo.officialaccount.vm.OfficialAccountActListFVM;

public class OfficialAccountActListFragment extends BaseFragment implements IFragment<OfficialAccountActListFVM>, InnerScrollerContainer {


    protected OverScrollInnerListView pullToRefreshView;
    protected InnerListView listView;
    private OfficialAccountActListFVM viewModel;
    protected OuterScroller outerScroller; // nullable
    protected int pagePosition;
    protected View rootView;

    private boolean wasPaused;

    private BaseAdapter adapter;


    public static final String TAG = "xs[InnerPullToRefresh]";


    @Override
    public View createContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Without an attached, non-finishing activity nothing is built and null is returned.
        if (getActivity() != null && !getActivity().isFinishing()) {
            View root = null;
            // A view can have only one parent, so the retained root is detached from its previous
            // container before being handed back for reuse.
            if (listView != null && rootView != null) { // reuse the already created view
                if (rootView.getParent() != null) {
                    ((ViewGroup) rootView.getParent()).removeView(rootView);
                }
                root = rootView;
            } else {
                // Inflated with no parent so the caller can attach it.
                rootView = inflater.inflate(R.layout.fragment_overscroll_list, null);
                // Order matters: findViews sets listView, which setupListView and bindViewModel
                // use. checkViewModel throws before bindViewModel would use a null model.
                findViews();
                setupListView();
                checkViewModel();
                bindViewModel(viewModel);
                root = rootView;
            }
            return root;

        }
        return null;

    }

    private void checkViewModel() {
        if (viewModel == null) {
            throw new NullPointerException("ViewModel must be initialized before fragment create view!");
        }
    }

    private void setupListView() {
        pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Allows pulling from the start up to twice the default maximum distance.
        pullToRefreshView.setMaxPullScrollFromStart(pullToRefreshView.getDefaultMaxPullScrollDistance() * 2);

        attachOuterScroller();

        setupEmptyView();
    }

    private void applyBackgroundColor() {
        listView.setContentAutoCompletionColor(ResUtils.getColor(R.color.bg_white));
    }

    private void attachOuterScroller() {
        // Passes whatever bindOuterScroller has stored so far, which may still be null and
        // position 0.
        listView.registerOuterScroller(outerScroller, pagePosition);
    }

    private void findViews() {
        pullToRefreshView = (OverScrollInnerListView) rootView.findViewById(R.id.cc_over_scroll_inner_listview);
        listView = pullToRefreshView.getRefreshableView();
    }

    @Override
    public void bindOuterScroller(final OuterScroller scroller, final int position) {
        // Repeated calls with the same scroller and position do nothing. Before the view exists
        // getInnerScroller is null, so the values are only stored, and attachOuterScroller picks
        // them up during view creation.
        if (scroller != outerScroller || position != pagePosition) {
            outerScroller = scroller;
            pagePosition = position;
            if (getInnerScroller() != null) {
                getInnerScroller().registerOuterScroller(outerScroller, pagePosition);
            }
        }
    }

    @Override
    public InnerScroller getInnerScroller() {
        return listView;
    }

    @Override
    public void bindViewModel(OfficialAccountActListFVM vm) {
        viewModel = vm;
        // Before the view exists only the reference is kept, and createContentView attaches the
        // adapter later. If the adapter object is unchanged, the list is only notified of a change
        // instead of getting the adapter again.
        if (rootView != null) {
            viewModel.setFragment(this);
            if (vm.getAdapter() != adapter) {
                adapter = vm.getAdapter();
                listView.setAdapter(vm.getAdapter());
            } else {
                vm.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    public void setupEmptyView() {
        ContentEmptyWithButtonView emptyView = new ContentEmptyWithButtonView(getContext());
        // The empty-acts text and 82 dp, converted to pixels, configure the placeholder.
        ContentEmptyWithButtonViewModel contentEmptyWithButtonViewModel = new ContentEmptyWithButtonViewModel(ResUtils.getString(R.string.text_empty_acts), UnitUtils.dipToPx(82d));
        emptyView.createView(getContext(), listView);
        emptyView.bindViewModel(contentEmptyWithButtonViewModel);
        listView.setCustomEmptyView(emptyView.getAndroidView());
    }

    public OfficialAccountActListFVM getViewModel() {
        return viewModel;
    }

    @Override
    public void onPause() {
        // Set on every pause and never cleared, so the first resume after creation skips
        // updateCount and every later resume runs it.
        wasPaused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wasPaused) {
            getViewModel().updateCount();
        }
    }
}
