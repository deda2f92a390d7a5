/*
 * Draws one feed item made of a rounded poster with a darkening overlay, an account name and an
 * activity name. The two static drawables are built once when the class loads and shared by every
 * instance, while the ripple background on the name is made per instance. Binding loads the
 * poster, sets both texts, shows a gray bar when the activity name is empty, and gives the root
 * and the name the same click listener.
 */
package com.velrizo.moment.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.velrizo.base.utils.XsColorUtils;
import com.velrizo.moment.vm.MomentTodayInfoItemViewModel;

/**
 * 时光流中，带有海报和底部文字的单个item
 */
public class MomentTodayInfoItemView
        extends IViewDefault<MomentTodayInfoItemViewModel> {

    /**
     * Black at 50% alpha with the largest corner radius, laid over the poster to darken it; one
     * instance serves every item.
     */
    private static final Drawable foregroundDrawable = ViewUtils.createRoundedRect(
            XsColorUtils.applyAlpha(Color.BLACK, 0.5d),
            ImageConfig.maxCornerRadius
    );

    /**
     * Gray 4dp-rounded bar shown in place of an empty activity name; also one shared instance.
     */
    private static final Drawable placeholderDrawable = ViewUtils.createRoundedRect(
            ResUtils.getColor(R.color.bg_gray),
            UnitUtils.dipToPx(4.0)
    );

    private ImageView posterView;
    private TextView officialAccountNameView;
    private View namePlaceholderView;
    private TextView actNameView;
    private View rootContainer;
    private View posterForegroundView;

    public MomentTodayInfoItemView(Context context) {
        super(context);
    }

    @Override
    public IView createView(Context context, ViewGroup viewGroup) {
        return inflateView(context, viewGroup);
    }

    public MomentTodayInfoItemView inflateView(Context context, ViewGroup viewGroup) {
        view = LayoutInflater.from(context)
                .inflate(R.layout.widget_item_moment_today_info, viewGroup, false);

        bindViews();
        // Must follow bindViews, since each drawable is applied to a view found there.
        applyDrawables();

        return this;
    }

    private void applyDrawables() {
        posterForegroundView.setBackgroundDrawable(foregroundDrawable);

        namePlaceholderView.setBackgroundDrawable(placeholderDrawable);

        // Built per instance, so each account name gets its own ripple wrapped around a black
        // rounded rect.
        officialAccountNameView.setBackgroundDrawable(
                ViewUtils.wrapWithRippleNoMask(ViewUtils.createRoundedRect(
                        Color.BLACK,
                        ImageConfig.maxCornerRadius
                )));
    }

    private void bindViews() {
        rootContainer = view.findViewById(R.id.fl_root_container);
        posterView = (ImageView) view.findViewById(R.id.iv_poster);
        posterForegroundView = view.findViewById(R.id.v_foreground_4_iv_poster);

        officialAccountNameView = (TextView) view.findViewById(R.id.tv_official_account_name);
        namePlaceholderView = view.findViewById(R.id.v_name_placeholder);
        actNameView = (TextView) view.findViewById(R.id.tv_act_name);
    }

    @Override
    public void bindViewModel(MomentTodayInfoItemViewModel viewModel) {
        viewModel.setView(this);

        ZXImageLoader.displayImageWithOptions(
                viewModel.getIconUri(),
                posterView,
                ImageConfig.getRoundedFadeOptions()
        );

        // The model's title fills the account name, while its subtitle fills the activity name
        // below.
        ViewUtils.setTextIfChanged(officialAccountNameView, viewModel.getTitle());

        // The placeholder appears only while the subtitle is empty, e.g. "" shows the gray bar and
        // any text hides it.
        ViewUtils.setVisibilityRestoringAlpha(
                namePlaceholderView,
                TextUtils.isEmpty(viewModel.getSubtitle())
                        ? View.VISIBLE
                        : View.GONE
        );

        ViewUtils.setTextIfChanged(actNameView, viewModel.getSubtitle());

        // The root and the account name share one listener, so a tap on the name acts the same as
        // a tap on the card; a null listener clears both.
        ViewUtils.setClickListenerOrClear(rootContainer, viewModel.getOnClickListener());
        ViewUtils.setClickListenerOrClear(officialAccountNameView, viewModel.getOnClickListener());
    }

}
