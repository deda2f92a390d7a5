/*
 * A FrameLayout that holds a full-size recycler list for recommendations, using the adapter its
 * view model provides. A red alert bar 48dp high can be laid over the bottom of the list. The bar
 * is created on first use and then reused; added after the list, it draws above it. Binding stores
 * the model, registers this view with it and sets the adapter. onUiRefresh repeats that bind.
 */
package com.velrizo.editevent.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.image.VerticalBiColorDrawable;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.MyRecyclerView;
import com.velrizo.editevent.vm.IRcmdListVM;

public class RecommendListView extends FrameLayout implements IView<IRcmdListVM> {
    private static final String TAG = "RecommendListView";
    private MyRecyclerView listView;
    private IRcmdListVM viewModel;
    private AppCompatTextView alertView;

    public RecommendListView(Context context) {
        super(context);
        initViews();
    }

    public RecommendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RecommendListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        createListView();
        setupLayoutManager();
    }

    private void createListView() {
        listView = new MyRecyclerView(getContext());
        addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void setupLayoutManager() {
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void bindViewModel(IRcmdListVM viewModel) {
        this.viewModel = viewModel;
        viewModel.bindUi(this);
        ViewUtils.setRecyclerAdapter(listView, viewModel.getAdapter());
    }

    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    @Override
    public IView createView(Context context, ViewGroup container) {
        return this;
    }

    @Override
    public View getAndroidView() {
        return this;
    }

    public void showAlert(String value) {
        if (alertView == null) {
            alertView = new AppCompatTextView(getContext());
            // The bar background combines the divider red and the alert red with a 0.5dp size
            // value.
            VerticalBiColorDrawable background = new VerticalBiColorDrawable(new int[]{
                    ResUtils.getColor(R.color.divider_red),
                    ResUtils.getColor(R.color.bg_alert_red)
            }, new int[]{UnitUtils.dipToPx(0.5)});
            alertView.setBackgroundDrawable(background);
            alertView.setGravity(Gravity.CENTER);
            alertView.setTextColor(ResUtils.getColor(R.color.text_red));

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, UnitUtils.dipToPx(48.0));
            layoutParams.gravity = Gravity.BOTTOM;
            addView(alertView, layoutParams);
        }

        // Later calls reuse the same bar and only change its text and show it again.
        ViewUtils.setTextIfChanged(alertView, value);
        ViewUtils.setVisibilityRestoringAlpha(alertView, VISIBLE);
    }

    public void hideAlert() {
        // Before the first showAlert there is no bar, so this does nothing.
        if (alertView != null) {
            ViewUtils.setVisibilityRestoringAlpha(alertView, GONE);
        }
    }

    public void setListVisibility(int visibility) {
        listView.setVisibility(visibility);
    }

    /**
     * Scrolls with animation rather than jumping.
     */
    public void scrollToPosition(int value) {
        listView.smoothScrollToPosition(value);
    }
}
