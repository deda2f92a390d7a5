/*
 * Shows a full-screen, dimmed share dialog with an invitation card, a title, an optional check
 * box, page indicators and a horizontal list of share ways, all filled from a
 * BiFormatSharePanelViewModel. The base dialog calls createContentView, which goes through
 * createView to inflate the layout, find the views, attach listeners and build the share-ways
 * list. bindViewModel must come after that, since it writes into those views. Binding draws the
 * current page, the indicators and the card, and indicator and check-box clicks change the view
 * model and rebind. Showing and dismissing run scroll-and-fade animations on the bottom area, the
 * card and the close button.
 */
package com.velrizo.detail.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ImageUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.utils.XsColorUtils;
import com.velrizo.base.widget.dialog.abs.BaseFullScreenAnimDialog;
import com.velrizo.base.widget.lifecyclelistenable.ListenableFrameLayout;
import com.velrizo.base.widget.lifecyclelistenable.SizeChangedListener;
import com.velrizo.detail.vm.BiFormatSharePanelViewModel;
import com.velrizo.detail.vm.share.FormatSharePagerItemViewModel;
import com.velrizo.detail.vm.share.InvitationCardViewModel;
import com.velrizo.detail.widget.share.InvitationCard1;
import com.velrizo.detail.widget.share.InvitationCard3;
import com.velrizo.detail.widget.share.InvitationCard4;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享面板, 包含邀请卡片和分享方式的横向列表
 */

public class BiFormatSharePanel extends BaseFullScreenAnimDialog
        implements IView<BiFormatSharePanelViewModel> {
    /**
     * Root of the inflated layout; it is null until createView runs, and getAndroidView and
     * getHostContext both depend on it.
     */
    private View rootView;
    private TextView titleView;
    private TextView hintView;
    private TextView extraTextView;
    private ViewGroup waysContainer;
    private ViewGroup indicatorsContainer;
    private ListenableFrameLayout cardContainer;

    /**
     * Card currently placed in cardContainer; it is replaced only when the bound card style
     * changes, and its scale follows the container height.
     */
    public InvitationCard1 invitationCard;
    private View closeButton;

    public ShareWaysHorizontalListView shareWaysView;
    private BiFormatSharePanelViewModel viewModel;
    private View checkBoxContainer;
    private TextView checkBoxDescView;

    private View rootContainer;
    private ViewGroup bottomContainer;
    private View bottomAnimView;
    private View closeAnimView;
    private View spacerView;
    private View extraView;
    private View compatCheckBox;

    /**
     * Animators built by the slide-and-fade helpers, stored under string keys made from the view's
     * toString and the direction flag.
     */
    private Map<String, ObjectAnimator> animatorCache = new HashMap<>();
    /**
     * Alpha a view starts from when sliding in and ends at when sliding out, so content never
     * becomes fully transparent during these animations.
     */
    private static final float HIDDEN_ALPHA = 0.3f;

    @Override
    @NonNull
    protected TimeInterpolator createInterpolator() {
        // The dialog's own animation uses the decelerate curve with factor 3 from
        // createDecelerateInterpolator.
        return createDecelerateInterpolator();
    }

    public BiFormatSharePanel(Activity activity) {
        super(activity);
    }

    @Override
    protected void initDialog(Activity activity, int theme) {
        super.initDialog(activity, theme);

        // Dims the area behind the panel with black at 70 percent alpha; touching outside the
        // panel or pressing back cancels the dialog.
        setBackgroundColor(XsColorUtils.applyAlpha(Color.BLACK, 0.7));
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    protected View createContentView(Activity activity, FrameLayout root) {
        // Builds the whole panel through createView and hands the inflated root to the base
        // dialog.
        return createView(activity, root).getAndroidView();
    }

    @Override
    public IView createView(Context context, ViewGroup group) {
        // Not attached to the group here; createContentView returns the root to the base dialog
        // instead.
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_share_panel_bi_format, group, false);
        // Order matters: the listeners and the share-ways list use the views that findViews looks
        // up.
        findViews();
        bindListeners();
        initWaysList();

        return this;
    }

    private void bindListeners() {
        // 卡片大小变化时, 按比例调整大小
        cardContainer.setOnSizeChangedListener(new SizeChangedListener() {
            // Converts a card height to the width that keeps the 640 by 1136 card ratio, e.g. 568
            // px high gives 320 px wide.
            private int toCardWidth(int scaledCardHeight) {
                return (int) (1.0f
                        * scaledCardHeight
                        * 640.0f
                        / 1136.0f);
            }

            @Override
            public void onSizeChanged(int w, int h, int oldW, int oldH) {
                // Only height changes drive the resize, so the width change requested below does
                // not trigger another resize while the height stays the same. Example: h of 600
                // with 16 px top and bottom padding gives 568, and the container width is set to
                // 320.
                if (h != oldH) {
                    // 高度变化则调整: 宽度
                    int verticalPadding = cardContainer.getPaddingTop() + cardContainer
                            .getPaddingBottom();
                    int scaledHeight = h - verticalPadding;

                    // invitationCard is null until the first card has been bound; in that case
                    // only the container width is adjusted.
                    if (invitationCard != null) {
                        invitationCard.setScale(scaledHeight);
                    }

                    int cardWidth = toCardWidth(scaledHeight);
                    // Skips the extra layout pass when the width already matches.
                    if (w != cardWidth) {
                        cardContainer.getLayoutParams().width = cardWidth;
                        cardContainer.requestLayout();
                    }
                }
            }
        });

        checkBoxContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 修改check状态, 重新绑定页面
                if (getViewModel() != null && getViewModel().getCurrentPage() != null) {
                    // 置反
                    boolean toChecked = !getViewModel().getCurrentPage().isChecked();
                    getViewModel().getCurrentPage().setChecked(toChecked);

                    // 重新绑定相关元素
                    bindPagerItem(getViewModel().getCurrentPage());
                    // The auto-show flag is the opposite of the new checked state, so checking the
                    // box turns off automatic showing of the invite panel.
                    getViewModel().setAutoShowInvitePanel(!toChecked);
                }
            }
        });

        // each page indicator shows its page
        for (int i = 0; i < indicatorsContainer.getChildCount(); i++) {
            // Each listener holds its child index, and that index is the page it selects.
            indicatorsContainer.getChildAt(i).setOnClickListener(new OnIndicatorClickListener(i));
        }

        ViewUtils.setClickListenerNoFast(closeButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public View getCardView() {
        // Fails if called before any card has been bound, since invitationCard is null until then.
        return invitationCard.getAndroidView();
    }

    /**
     * 按640x1136处理卡片图片, 暂没有使用
     */
    private void saveCardImageToFile() {
        ImageUtils.saveViewToFile(getCardView(),
                640,
                1136);
    }

    private void initWaysList() {
        // Needs getHostContext, so rootView must already be inflated.
        shareWaysView = new ShareWaysHorizontalListView
                (getHostContext())
                .inflate(getHostContext(), waysContainer);
        // The list's view goes into the placeholder container from the layout.
        waysContainer.addView(shareWaysView.getAndroidView());
    }

    private void findViews() {
        rootContainer = rootView.findViewById(R.id.rl_root_container);
        cardContainer = (ListenableFrameLayout) rootView.findViewById(R.id.fl_container_card);
        closeButton = rootView.findViewById(R.id.iv_close);
        closeAnimView = rootView.findViewById(R.id.fl_container_iv_close_anim);
        bottomContainer = (ViewGroup) rootView.findViewById(R.id.ll_container_bottom);
        bottomAnimView = rootView.findViewById(R.id.fl_container_bottom_anim);
        titleView = (TextView) rootView.findViewById(R.id.tv_title_panel);
        checkBoxContainer = rootView.findViewById(R.id.ll_cb_container);
        compatCheckBox = rootView.findViewById(R.id.v_compat_cb_desc);
        checkBoxDescView = (TextView) rootView.findViewById(R.id.cb_desc_text);
        waysContainer = (ViewGroup) rootView.findViewById(R.id.fl_ways_horizontal_list_view);
        indicatorsContainer = (ViewGroup) rootView.findViewById(R.id.ll_container_share_page_indicators);
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    public Context getHostContext() {
        // Uses the inflated root's context, so this only works after createView.
        return getAndroidView().getContext();
    }

    @Override
    public void bindViewModel(final BiFormatSharePanelViewModel viewModel) {
        this.viewModel = viewModel;
        // Gives the view model a reference back to this panel.
        this.viewModel.setPanel(this);

        // The title, the check box and the share ways all come from the current page.
        bindPagerItem(viewModel.getCurrentPage());

        // an indicator a page, when there is more than one; the current one stands out
        for (int i = 0; i < indicatorsContainer.getChildCount(); i++) {
            View indicator = indicatorsContainer.getChildAt(i);
            // Indicators show only when there are several pages, and only for indexes inside the
            // page array. With 3 pages and 5 indicator children, children 0 to 2 show and children
            // 3 and 4 are gone; with 1 page, all are gone.
            ViewUtils.setVisibilityRestoringAlpha(indicator, viewModel.getPages().length > 1 && i < viewModel.getPages().length ? View.VISIBLE : View.GONE);
            // The current page's indicator is fully opaque and the others are at 0.4.
            indicator.setAlpha(i == viewModel.getCurrentIndex() ? 1f : 0.4f);
        }

        bindInvitationCard(viewModel.getCurrentPage().getInvitationCard());
    }

    /**
     * Style of the card now in the container; it is null before the first card, so the first card
     * model always builds a view.
     */
    public InvitationCardViewModel.Style cardStyle;

    private void bindInvitationCard(InvitationCardViewModel invitationCardViewModel) {
        // Hiding keeps the existing card and cardStyle, so a later card of the same style reuses
        // that view.
        if (invitationCardViewModel == null) {
            // 没有卡片, 隐藏
            ViewUtils.setVisibilityRestoringAlpha(cardContainer, View
                    .GONE);
            return;
        }

        // 样式变化时才重新创建卡片view, 否则重用已经生成的view
        if (cardStyle != invitationCardViewModel.getStyle()) {
            cardStyle = invitationCardViewModel.getStyle();
            // Drops the old card's view before the new card is inflated into the container.
            cardContainer.removeAllViews();

            switch (cardStyle) {
                case ONE:
                    invitationCard = new InvitationCard1(getContext());
                    break;
                case THREE:
                    invitationCard = new InvitationCard3(getContext());
                    break;
                case FOUR:
                    invitationCard = new InvitationCard4(getContext());
                    break;
                default:
                    break;
            }

            cardContainer.addView(
                    invitationCard.inflate(getContext(), cardContainer)
                            .getAndroidView());
        }

        ViewUtils.setVisibilityRestoringAlpha(cardContainer, View
                .VISIBLE);

        // Bound on every call, whether the card view was reused or newly created.
        invitationCard.bindViewModel(invitationCardViewModel);
    }

    /**
     * 绑定: title, check box text的显示和分享方式列表
     */
    private void bindPagerItem(FormatSharePagerItemViewModel inner) {
        // 绑定title
        ViewUtils.setTextOrHide(titleView, (CharSequence) inner.getTitle());

        String checkBoxDesc = inner.getSubtitle();
        // An empty or null subtitle hides the whole check-box row. Otherwise the row shows the
        // subtitle text and a checkbox drawable matching the page's checked flag.
        if (!TextUtils.isEmpty(checkBoxDesc)) {
            ViewUtils.setVisibilityRestoringAlpha(checkBoxContainer, View
                    .VISIBLE);
            ViewUtils.setTextIfChanged(checkBoxDescView, checkBoxDesc);

            if (inner.isChecked()) {
                compatCheckBox.setBackgroundResource(R.drawable.icon_checkbox_on);
            } else {
                compatCheckBox.setBackgroundResource(R.drawable.icon_checkbox_off);
            }
        } else {
            ViewUtils.setVisibilityRestoringAlpha(checkBoxContainer, View
                    .GONE);
        }

        // 绑定分享方式列表
        shareWaysView.bindViewModel(inner.getShareWays());
    }

    @Override
    public void onUiRefresh() {
        // Before the first bindViewModel there is nothing to redraw; after it, the whole model is
        // rebound, including the indicators and the card.
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    //<editor-fold tag Animation相关的接口和细节>
    @Override
    protected int getAnimDuration() {
        return super.getAnimDuration();
    }

    @Override
    @CallSuper
    protected void animateShow() {
        // The base dialog animation starts first, then the content animations start right after it
        // in the same call.
        super.animateShow();
        animateShowContent();
    }

    private void animateShowContent() {
        animateContent(true);
    }

    @Override
    @CallSuper
    protected void animateDismiss() {
        super.animateDismiss();
        animateOut();
    }

    private void animateOut() {
        animateContent(false);
    }

    private void animateContent(boolean animateIn) {
        // 底部, 卡片, 关闭图标依次弹出
        animateBottom(animateIn);
        animateCard(animateIn);
        animateCloseButton(animateIn);
    }

    private void animateCloseButton(boolean animateIn) {
        // 关闭图标弹出
        int closeImageHeight = (int) (
                closeAnimView.getHeight() * 0.8);
        // Animating in goes from the offset to 0, and animating out goes from 0 back to the
        // offset.
        int from = animateIn ? closeImageHeight : 0;
        int to = animateIn ? 0 : closeImageHeight;
        animateSlideAndFade(closeAnimView, animateIn, from, to);
    }

    private void animateCard(boolean animateIn) {
        // The card content moves over the container's full height, read at this moment; a
        // container not yet laid out gives 0, so it only fades.
        int from = animateIn ? cardContainer.getHeight() : 0;
        int to = animateIn ? 0 : cardContainer.getHeight();
        animateSlideAndFade(cardContainer, animateIn, from, to);
    }

    @NonNull
    protected Interpolator createDecelerateInterpolator() {
        // Factor 3 makes the curve start faster and slow down more sharply than the default factor
        // of 1.
        return new DecelerateInterpolator(3.0f);
    }

    private void animateBottom(boolean animateIn) {
        // 底部背景弹出
        int bgHeight = bottomAnimView.getHeight();
        // Negative scrollY is used here, the opposite sign to the card and close button, so the
        // bottom content comes in from the other side.
        int from = animateIn ? -bgHeight : 0;
        int to = animateIn ? 0 : -bgHeight;
        animateSlideAndFadeSeparately(bottomAnimView, animateIn, from, to);
    }

    private void animateSlideAndFadeSeparately(View view, boolean animateIn, int from, int to) {
        // The key joins the view's toString with the direction, e.g. the bottom view's string
        // followed by "true" when showing.
        String key = view.toString() + animateIn;
        ObjectAnimator translateAnim, alphaAnim;
        if (animatorCache.get(key) == null) {
            // Scroll and alpha are built as two animators so each can have its own curve: the
            // scroll uses getInterpolator and the fade uses an accelerate-decelerate curve, both
            // with the same duration.
            PropertyValuesHolder parentSlideIn = PropertyValuesHolder.ofInt
                    ("scrollY", from, to);
            PropertyValuesHolder parentFadeIn = PropertyValuesHolder.ofFloat("alpha",
                    animateIn ? HIDDEN_ALPHA : 1.0f,
                    animateIn ? 1.0f : HIDDEN_ALPHA);

            // 父容器slide
            translateAnim = ObjectAnimator.ofPropertyValuesHolder(view, parentSlideIn);
            translateAnim.setInterpolator(getInterpolator());
            translateAnim.setDuration(
                    getAnimDuration());
            animatorCache.put("translate:" + key, translateAnim);

            // 父容器fade
            alphaAnim = ObjectAnimator.ofPropertyValuesHolder(view, parentFadeIn);
            alphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            alphaAnim.setDuration(
                    getAnimDuration());
            animatorCache.put("alpha:" + key, alphaAnim);
        } else {
            translateAnim = animatorCache.get("translate:" + key);
            alphaAnim = animatorCache.get("alpha:" + key);
        }

        // 同时开始动画
        translateAnim.start();
        alphaAnim.start();
    }

    private void animateSlideAndFade(View view, boolean animateIn, int from, int to) {
        String key = view.toString() + animateIn;
        ObjectAnimator anim;
        // The first call for a view and direction builds and stores the animator. Later calls
        // reuse it unchanged, including the from and to values taken on that first call.
        if (animatorCache.get(key) == null) {
            // scrollY shifts the view's content inside its bounds, not the view itself, so the
            // view's layout box stays in place.
            PropertyValuesHolder parentSlideIn = PropertyValuesHolder.ofInt
                    ("scrollY", from, to);
            PropertyValuesHolder parentFadeIn = PropertyValuesHolder.ofFloat("alpha",
                    animateIn ? HIDDEN_ALPHA : 1.0f,
                    animateIn ? 1.0f : HIDDEN_ALPHA);
            // One animator carries both scroll and alpha, so the two share one interpolator.
            anim = ObjectAnimator.ofPropertyValuesHolder(view, parentSlideIn, parentFadeIn);
            anim.setInterpolator(getInterpolator());
            anim.setDuration(
                    getAnimDuration());
            animatorCache.put(key, anim);
        } else {
            anim = animatorCache.get(key);
        }
        anim.start();
    }
    //</editor-fold>

    public BiFormatSharePanelViewModel getViewModel() {
        return viewModel;
    }

    private class OnIndicatorClickListener implements View.OnClickListener {
        /**
         * Page index this indicator selects.
         */
        private int index;

        public OnIndicatorClickListener(int i) {
            this.index = i;
        }

        @Override
        public void onClick(View v) {
            // 通过模型修改当前索引, 然后刷新UI
            if (getViewModel() != null) {
                // Changes the page in the model, then onUiRefresh redraws the page, the indicators
                // and the card for it.
                getViewModel().setCurrentIndex(index);

                onUiRefresh();
            }
        }
    }

}
