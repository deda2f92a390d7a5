/*
 * Draws one recommended official account as an avatar with a name below, filling one slot of the
 * recommendation row. Inflation binds the views and applies the static drawables once: a loading
 * icon, a gray placeholder bar and a ripple layer. Binding a model shows the slot, loads the
 * avatar, sets the name and wires clicks. Binding null hides the slot but keeps its space, so a
 * row with fewer accounts keeps its layout.
 */
package com.velrizo.moment.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.moment.vm.MomentRecommendAccountItemViewModel;

/**
 * 时光流中，带有图标和底部文字的单个公众号推荐item
 */
public class MomentRecommendAccountItemView
        extends IViewDefault<MomentRecommendAccountItemViewModel> {

    private ImageView avatarView;        // 公众号图标
    private TextView nameView;           // 公众号名称
    private View namePlaceholderView;    // 公众号名称没有时的占位View
    private View rippleView;             // 点击效果的图层

    public MomentRecommendAccountItemView(Context context) {
        super(context);
    }

    @Override
    public IView createView(Context context, ViewGroup viewGroup) {
        return inflateView(context, viewGroup);
    }

    public MomentRecommendAccountItemView inflateView(Context context, ViewGroup viewGroup) {
        view = LayoutInflater.from(context)
                .inflate(R.layout.widget_item_moment_recommend_account, viewGroup, false);
        bindViews();
        // Must follow bindViews, since every drawable goes onto a view found there.
        applyDrawables();
        return this;
    }

    private void applyDrawables() {
        // Shown until the image loader replaces it, so an empty slot never appears blank.
        avatarView.setImageResource(R.drawable.icon_official_account_loading);

        namePlaceholderView.setBackgroundDrawable(ViewUtils.createRoundedRect(
                ResUtils.getColor(R.color.bg_gray),
                UnitUtils.dipToPx(4.0)
        ));

        // The ripple layer sits over the item as its touch feedback; its base is a black rounded
        // rect using ImageConfig.cornerRadius.
        rippleView.setBackgroundDrawable(ViewUtils.wrapWithRippleNoMask(
                ViewUtils.createRoundedRect(Color.BLACK, ImageConfig.cornerRadius)));
    }

    private void bindViews() {
        avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
        rippleView = view.findViewById(R.id.v_ripple);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        namePlaceholderView = view.findViewById(R.id.v_name_placeholder);
    }

    @Override
    public void bindViewModel(@Nullable MomentRecommendAccountItemViewModel viewModel) {
        // A null model marks an unused slot: it is made non-clickable and set INVISIBLE rather
        // than GONE, so in a weighted row it still takes its share of width.
        if (viewModel == null) {
            view.setClickable(false);
            ViewUtils.setVisibilityRestoringAlpha(getAndroidView(), View.INVISIBLE);
            return;
        }

        // Registers this view with the model only when a model is present.
        viewModel.setView(this);

        // Restores visibility, since this view may have been hidden by an earlier null bind.
        ViewUtils.setVisibilityRestoringAlpha(getAndroidView(), View.VISIBLE);

        ZXImageLoader.displayImageWithOptions(
                viewModel.getTitle(), avatarView, ImageConfig.getOfficialLoadingOptions());

        ViewUtils.setTextIfChanged(nameView, viewModel.getSubtitle());

        // The gray placeholder bar stands in for the name only while the subtitle is empty, e.g.
        // "" shows the bar and any text hides it.
        ViewUtils.setVisibilityRestoringAlpha(
                namePlaceholderView,
                TextUtils.isEmpty(viewModel.getSubtitle())
                        ? View.VISIBLE
                        : View.GONE
        );

        // The same model listener goes on both the root and the ripple layer, so a tap on either
        // surface triggers it.
        ViewUtils.setClickListenerOrClear(view, viewModel.getOnClickListener());
        ViewUtils.setClickListenerOrClear(rippleView, viewModel.getOnClickListener());
    }
}
