/*
 * Builds and binds one summary row in a feed list. createView inflates the layout, looks up the
 * child views, attaches the badge click handler and paints backgrounds, in that order, because the
 * later steps use the views found first. setViewModel swaps the bound SummaryFeedItemViewModel,
 * hands old and new to DataBindingUtils, and copies the cover image, title and nested text feed
 * model into the views. onUiRefresh reruns that binding with the current model. createView must
 * run before setViewModel, because setViewModel writes into the views it looks up.
 */
package com.velrizo.feed.widget.left;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IRecyclableView;
import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.DataBindingUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.feed.vm.SummaryFeedItemViewModel;
import com.velrizo.feed.widget.FeedItemBottomBar;

public class LeftSummaryFeedItemView implements IRecyclableView {

    private static final String TAG = "xs[LeftTextFeedIV]";

    private View rootView;
    private View headerView;

    private View badgeView;
    private ImageView coverImage;
    private TextView titleView;
    private LeftTextFeedItemView textFeedView;

    private FeedItemBottomBar bottomBar;

    private SummaryFeedItemViewModel viewModel;

    public SummaryFeedItemViewModel getViewModel() {
        return viewModel;
    }

    public IViewModel getModel() {
        return getViewModel();
    }

    @Override
    public void bindViewModel(IViewModel model) {
        setViewModel((SummaryFeedItemViewModel) model);
    }

    /**
     * No views exist after construction; they are only created in createView.
     */
    public LeftSummaryFeedItemView(Context context) {}

    private void setupClickListeners() {
        ViewUtils.setClickListenerOrClear(badgeView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is read at click time, so the click follows whichever model is bound
                // now, and a click with no model bound does nothing.
                if (getViewModel() != null) getViewModel().onSummaryClick();
            }
        });
    }

    private void findViews() {
        headerView = rootView.findViewById(R.id.header);

        badgeView = rootView.findViewById(R.id.summary_badge_container);
        coverImage = (ImageView) rootView.findViewById(R.id.summary_cover_image);
        titleView = (TextView) rootView.findViewById(R.id.summary_title);
        textFeedView = (LeftTextFeedItemView) rootView.findViewById(R.id.text_summary);
        bottomBar = (FeedItemBottomBar) rootView.findViewById(R.id.bottom_bar);
    }

    @Override
    public IView createView(Context context, ViewGroup parent) {
        rootView = LayoutInflater.from(context).inflate(R.layout.item_left_summary_feed, parent, false);

        findViews();
        setupClickListeners();
        setupBackgrounds();

        return this;
    }

    private void setupBackgrounds() {

        // A 3dp corner radius converted to pixels and used for all four entries of the radius
        // array below.
        float cr = UnitUtils.dipToPx(3.0);

        // The badge gets a rounded outline with a 0.5dp orange stroke, wrapped in a ripple for
        // touch feedback.
        badgeView.setBackgroundDrawable(
                ViewUtils.wrapWithRipple(
                    ViewUtils.createRoundedRectFull(
                        -1,
                        new float[]{cr, cr, cr, cr},
                        UnitUtils.dipToPx(0.5),
                        ResUtils.getColor(R.color.orange)
                    )
                )
        );

        // A 6dp rounded placeholder-colour background, visible behind or around the cover image.
        coverImage.setBackgroundDrawable(
                ViewUtils.createRoundedRect(
                        ResUtils.getColor(R.color.placeholder_background),
                        UnitUtils.dipToPx(6.0)
                )
        );
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    public void setViewModel(SummaryFeedItemViewModel viewModel) {
        // The previous model is captured before the field is replaced because updateBinding takes
        // both the old and the new one.
        SummaryFeedItemViewModel old = this.viewModel;
        this.viewModel = viewModel;

        DataBindingUtils.updateBinding(this, old, viewModel);

        // With a null model the binding is still updated, but the views keep whatever content they
        // last showed.
        if (viewModel != null) {
            viewModel.bind(this);
            coverImage.setImageResource(viewModel.getCoverImageRes());
            ViewUtils.setTextIfChanged(titleView, viewModel.getTitle());
            textFeedView.setViewModel(viewModel.getTextFeedViewModel());
        }
    }

    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            // Passing the same model again reruns the whole bind, including viewModel.bind(this)
            // and updateBinding with old equal to new.
            setViewModel(viewModel);
        }
    }
}
