/*
 * A banner that shows a list of images in a looping, auto-scrolling pager with dot indicators
 * below it. bindViewModel takes the items from the view model, pads the list for looping, creates
 * one ImageView per padded item, sizes the banner from the parent width and the view model's
 * aspect ratio, and then rebuilds the pager and its page-change listener. The parent width is
 * recorded in createView, so height is set only when that ran with a laid-out parent. bannerItems
 * and imageViews are shared with the adapter and page-change listener, which receive the same
 * lists.
 */
package com.velrizo.base.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.ZXImageLoader;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.banner.BannerPagerAdapter;
import com.velrizo.base.widget.banner.BannerViewPager;
import com.velrizo.base.widget.banner.OnBannerPageChangeListener;
import com.velrizo.base.widget.banner.vm.BannerItemViewModel;
import com.velrizo.base.widget.banner.vm.BannerViewModel;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends RelativeLayout implements IView<BannerViewModel> {

    private BannerViewPager viewPager;
    private LinearLayout indicatorContainer;
    private List<BannerItemViewModel> bannerItems = new ArrayList<>();
    private BannerPagerAdapter pagerAdapter;
    private ArrayList<ImageView> imageViews = new ArrayList<>();
    private BannerViewModel viewModel;
    /**
     * -1 until createView records the parent width; setHeightByRatio skips any value of zero or
     * below.
     */
    private int parentWidth = -1;

    /**
     * Auto-scroll interval in milliseconds for banners with more than one item.
     */
    private static final int AUTO_SCROLL_INTERVAL = 5000;

    public BannerView(Context context) {
        super(context);
        init();
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        viewPager = new BannerViewPager(getContext());
        addView(viewPager, params);

        LayoutParams indicatorParams =
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(CENTER_HORIZONTAL);
        indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
        // The indicator row sits centered 10dp above the bottom edge; its right padding of 5dp
        // balances the 5dp left margin of each dot.
        indicatorParams.bottomMargin = UnitUtils.dipToPx(10.0);

        indicatorContainer = new LinearLayout(getContext());
        indicatorContainer.setGravity(Gravity.CENTER);
        int padding = UnitUtils.dipToPx(5.0);
        indicatorContainer.setPadding(0, 0, padding, 0);
        addView(indicatorContainer, indicatorParams);
    }

    @Override
    public void bindViewModel(BannerViewModel viewModel) {
        BannerViewModel prevViewModel = this.viewModel;
        this.viewModel = viewModel;
        if (!BannerViewModel.areDifferent(prevViewModel, viewModel)) {
            return;
        }

        bannerItems.clear();
        bannerItems.addAll(viewModel.getItems());

        if (bannerItems == null || bannerItems.isEmpty()) {
            // An empty list hides the banner; a later non-empty list shows it again.
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        indicatorContainer.removeAllViews();

        // Indicators match the real item count, added before the loop padding changes the list
        // size.
        if (bannerItems.size() > 1) {
            addIndicators(bannerItems.size());
        }

        // Example: items A, B, C become C, A, B, C, A, giving three indicators but five
        // ImageViews.
        addLoopItems(bannerItems);

        imageViews.clear();
        for (BannerItemViewModel bannerItemViewModel : bannerItems) {
            addImageView(bannerItemViewModel);
        }

        setHeightByRatio(parentWidth, viewModel.getAspectRatio());
        setupPager();
    }

    /**
     * Example: a parent width of 1080 px with ratio 2.5 gives a height of 432 px; the layout
     * params are set only when the height actually changes.
     */
    private void setHeightByRatio(int parentWidth, float ratio) {
        if (parentWidth <= 0 || ratio == 0) {
            return;
        }

        int height = (int) (parentWidth / ratio);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams == null) {
            // Without existing params, new ones with MATCH_PARENT width are created before the
            // height is applied.
            layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        if (height != layoutParams.height) {
            layoutParams.height = height;
            setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onUiRefresh() {

    }

    /**
     * Waits for a global layout in which the pager has a width, then sets height from that width
     * and the ratio; it keeps listening while the width is still zero.
     */
    @Deprecated
    private void adjustHeightOnLayout(final float ratio) {
        viewPager.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (viewPager.getWidth() != 0) {
                            viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        if (ratio != 0) {
                            int height = (int) (viewPager.getWidth() / ratio);
                            ViewGroup.LayoutParams layoutParams = getLayoutParams();
                            if (height != layoutParams.height) {
                                layoutParams.height = height;
                                requestLayout();
                            }
                        }
                    }
                });
    }

    public void setBannerList(List<BannerItemViewModel> bannerList) {
        bannerItems = bannerList;
    }

    /**
     * Copies the last item to the front and the first item to the end, so the pager can wrap from
     * either edge; lists of zero or one item are left unchanged.
     */
    private void addLoopItems(List<BannerItemViewModel> bannerList) {

        if (bannerList == null || bannerList.size() <= 1) {
            return;
        }
        BannerItemViewModel first = bannerList.get(0);
        bannerList.add(0, bannerList.get(bannerList.size() - 1));
        bannerList.add(first);
    }

    private void setupPager() {

        // The listener and adapter share the same list objects as this view, so later changes to
        // bannerItems or imageViews are visible to them.
        viewPager.setOnPageChangeListener(
                new OnBannerPageChangeListener(viewPager, indicatorContainer, imageViews, bannerItems));
        pagerAdapter = new BannerPagerAdapter(imageViews, bannerItems);
        viewPager.setAdapter(pagerAdapter);
        if (bannerItems.size() > 1) {
            // Example: five ImageViews for three items give an offscreen limit of 2; page 1 is the
            // first real item, since page 0 is the copied last item.
            viewPager.setOffscreenPageLimit(imageViews.size() / 2);
            viewPager.setCurrentItem(1, false);
            viewPager.setAutoScrollInterval(AUTO_SCROLL_INTERVAL);
            viewPager.startAutoScroll();
        } else if (bannerItems.size() == 1) {
            viewPager.setCurrentItem(0);
            if (bannerItems.get(0) != null) {
                ZXImageLoader.displayImageWithOptions(bannerItems.get(0).getText(),
                        imageViews.get(0), ImageConfig.getImageOptions());
            }
        }
    }

    /**
     * Items with a click listener get it on their image through setClickListenerNoFast; items
     * without one get no listener.
     */
    private void addImageView(BannerItemViewModel itemViewModel) {

        ImageView view = new ImageView(getContext());
        view.setId(R.id.banner_item_image_id);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        if (itemViewModel.getClickListener() != null) {
            ViewUtils.setClickListenerNoFast(view, itemViewModel.getClickListener());
        }
        imageViews.add(view);
    }

    /**
     * Each indicator is a 6dp white square drawn from a solid rectangle drawable.
     */
    private void addIndicators(int size) {
        for (int i = 0; i < size; ++i) {
            ImageView indicator = new ImageView(getContext());
            indicator.setImageDrawable(ViewUtils.createSolidRect(ResUtils.getColor(R.color.bg_white)));
            indicator.setScaleType(ImageView.ScaleType.FIT_XY);
            indicatorContainer.addView(indicator, getIndicatorViewLayoutParams());
        }
    }

    private LinearLayout.LayoutParams getIndicatorViewLayoutParams() {

        LinearLayout.LayoutParams indicatorViewLayoutParams =
                new LinearLayout.LayoutParams(UnitUtils.dipToPx(6.0), UnitUtils.dipToPx(6.0));

        indicatorViewLayoutParams.gravity = Gravity.CENTER;
        indicatorViewLayoutParams.leftMargin = UnitUtils.dipToPx(5.0);

        return indicatorViewLayoutParams;
    }

    /**
     * Records the parent's current width for the height calculation and returns this view itself
     * rather than creating a new one.
     */
    @Override
    public IView createView(Context context, ViewGroup parent) {
        parentWidth = parent.getWidth();
        return this;
    }

    @Override
    public View getAndroidView() {
        return this;
    }
}
