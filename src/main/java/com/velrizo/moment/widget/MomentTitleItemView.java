/*
 * Renders a feed section header with an icon, title, description and an optional action that is
 * either a "more" button or a refresh button. The style field remembers the last applied style, so
 * the visibility of those two controls changes only when the model's style changes. Rotation and
 * click wiring are re-evaluated on every bind. Tapping refresh notifies the model's sub listener,
 * switches the model to REFRESHING and rebinds, which starts the spinner and disables the refresh
 * button until some later bind sets another style.
 */
package com.velrizo.moment.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.ZXImageLoader;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.moment.vm.MomentTitleItemViewModel;

/**
 * 时光流中的item标题控件
 */
public class MomentTitleItemView extends IViewDefault<MomentTitleItemViewModel> {

    private View rootView;
    private MomentTitleItemViewModel viewModel;

    private ViewGroup rootContainer;
    private ImageView iconView;
    private TextView titleView;
    private TextView descView;
    /**
     * Last style whose visibility was applied; null before the first bind, so the first bind
     * always applies one.
     */
    private Style style;
    private View moreView;
    private View refreshContainer;
    private View refreshIconView;
    /**
     * Non-null only while a rotation this view started may still run; the reference is cleared
     * when rotation stops.
     */
    public ObjectAnimator rotateAnimator;

    public MomentTitleItemView(Context context) {
        super(context);
    }

    @Override
    public IView createView(Context context, ViewGroup viewGroup) {
        return inflateView(context, viewGroup);
    }

    public MomentTitleItemView inflateView(Context context, ViewGroup viewGroup) {
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.widget_moment_title_item, viewGroup, false);
        bindViews();
        initListeners();
        initDefaults();

        return this;
    }

    private void initListeners() {

    }

    private void initDefaults() {

    }

    private void bindViews() {
        rootContainer = (ViewGroup) rootView.findViewById(R.id.ll_root_container);
        iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        descView = (TextView) rootView.findViewById(R.id.tv_desc);
        moreView = rootView.findViewById(R.id.iv_more);
        refreshContainer = rootView.findViewById(R.id.ll_container_refresh);
        refreshIconView = rootView.findViewById(R.id.v_icon_refresh);
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    @Override
    public void bindViewModel(final MomentTitleItemViewModel model) {
        this.viewModel = model;
        model.setView(this);

        ZXImageLoader.displayImageWithOptions(model.getIconUri(), iconView, ImageConfig.getFadeInOptions());

        ViewUtils.setTextIfChanged(titleView, model.getTitle());
        ViewUtils.setTextIfChanged(descView, model.getSubtitle());

        // Skips the visibility changes when the style is unchanged. REFRESH and REFRESHING share a
        // layout, so switching between them touches nothing here.
        if (viewModel.getStyle() != style) {
            style = model.getStyle();
            switch (viewModel.getStyle()) {
                case MORE:
                    ViewUtils.setVisibilityRestoringAlpha(moreView, View.VISIBLE);
                    ViewUtils.setVisibilityRestoringAlpha(refreshContainer, View.GONE);
                    break;
                case REFRESH:
                case REFRESHING:
                    ViewUtils.setVisibilityRestoringAlpha(moreView, View.GONE);
                    ViewUtils.setVisibilityRestoringAlpha(refreshContainer, View.VISIBLE);
                    break;
                default:
                    ViewUtils.setVisibilityRestoringAlpha(moreView, View.GONE);
                    ViewUtils.setVisibilityRestoringAlpha(refreshContainer, View.GONE);
                    break;
            }
        }

        // Runs on every bind whatever the cached style, so a REFRESHING model always spins and any
        // other style stops the spinner.
        switch (viewModel.getStyle()) {
            case REFRESHING:
                startRotation();
                break;
            default:
                stopRotation();
                break;
        }

        switch (viewModel.getStyle()) {
            case MORE:
                ViewUtils.setClickListenerNoFast(moreView, viewModel.getMoreClickListener());
                break;
            case REFRESH:
                // The listener is built per bind and captures this model, so the sub listener is
                // called before the style changes.
                ViewUtils.setClickListenerNoFast(refreshContainer, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (model.getSubClickListener() != null) {
                            model.getSubClickListener().onClick(v);
                        }
                        // Setting REFRESHING and rebinding starts the spin and leads to the branch
                        // that disables clicks; the model must later set another style and trigger
                        // a refresh to stop it.
                        model.setStyle(Style.REFRESHING);
                        onUiRefresh();
                    }
                });
                break;
            case REFRESHING:
                // Disables further taps while refreshing, so a repeated tap cannot fire the sub
                // listener again.
                refreshContainer.setClickable(false);
                break;
            default:
                break;
        }

        // The whole header takes the model's click listener, or has it cleared when the model has
        // none.
        ViewUtils.setClickListenerOrClear(rootContainer, viewModel.getClickListener());
    }

    private void stopRotation() {
        if (isRotating()) {
            // A repeat count of 0 ends repeating after the current turn; dropping the reference
            // lets the next startRotation create a fresh animator.
            rotateAnimator.setRepeatCount(0);
            rotateAnimator = null;
        }
    }

    private boolean isRotating() {
        return rotateAnimator != null && rotateAnimator.isRunning();
    }

    private void startRotation() {
        // Starts a new animator only if none is running, so repeated REFRESHING binds keep one
        // continuous spin.
        if (!isRotating()) {
            // One turn from 0 to 360 degrees per config_longAnimTime duration, restarting from 0
            // each time and repeating without end.
            rotateAnimator = ObjectAnimator.ofFloat(refreshIconView, "rotation", 0.0f, 360.0F);
            rotateAnimator.setDuration(ResUtils.getInteger(R.integer.config_longAnimTime));
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            // A null interpolator makes ValueAnimator use linear timing, so the icon spins at a
            // steady speed with no easing at each turn.
            rotateAnimator.setInterpolator(null);
            rotateAnimator.start();
        }
    }

    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    /**
     * Chooses the header's action: NONE hides both controls, MORE shows the more button, and both
     * REFRESH and REFRESHING show the refresh control.
     */
    public static enum Style {
        NONE,
        MORE,        // 显示更多按钮
        REFRESH,     // 显示刷新按钮
        REFRESHING   // 刷新中，会出现转动的小圈圈
    }

}
