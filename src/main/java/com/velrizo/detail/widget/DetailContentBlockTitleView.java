/*
 * Shows a content-block header with an icon, a title and an optional tappable action area holding
 * an icon, a short text, or both. The constructors inflate the layout straight into this
 * FrameLayout, and bindViewModel fills it from DetailContentBlockTitleViewModel. onUiRefresh
 * redraws from the last bound model.
 */
package com.velrizo.detail.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.detail.vm.DetailContentBlockTitleViewModel;

public class DetailContentBlockTitleView extends FrameLayout implements IView<DetailContentBlockTitleViewModel> {

    private TextView titleView;
    private View root;
    private View actionContainer;
    private ImageView actionIcon;
    private TextView actionDesc;
    private View iconView;
    private DetailContentBlockTitleViewModel viewModel;

    public DetailContentBlockTitleView(Context context) {
        super(context);
        init(context);
    }

    public DetailContentBlockTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DetailContentBlockTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DetailContentBlockTitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void init(Context context) {
        inflateLayout(context, this);
    }

    private void findViews() {
        iconView = root.findViewById(R.id.v_icon);
        titleView = (TextView) root.findViewById(R.id.tv_block_title);
        actionContainer = root.findViewById(R.id.ll_container_action);
        actionIcon = (ImageView) root.findViewById(R.id.iv_icon_action);
        actionDesc = (TextView) root.findViewById(R.id.tv_desc_action);
    }

    @Override
    public IView createView(Context context, ViewGroup group) {
        return inflateLayout(context, group);
    }

    public DetailContentBlockTitleView inflateLayout(Context context, ViewGroup group) {
        // Two-argument inflate attaches the layout to group and returns group, so root is the
        // parent itself, which is this view when called from init. Calling createView with another
        // group inflates a second copy there and repoints root and every field.
        root = LayoutInflater.from(context).inflate(R.layout.widget_title_detail_content_block, group);
        findViews();

        return this;
    }

    @Override
    public View getAndroidView() {
        return root;
    }

    @Override
    public void bindViewModel(DetailContentBlockTitleViewModel vm) {
        viewModel = vm;

        iconView.setBackgroundResource(vm.getTitleResId());

        ViewUtils.setTextIfChanged(titleView, vm.getTitle());

        // The value from getTrailingCount is used as the drawable resource id for the action icon.
        int iconRes = vm.getTrailingCount();
        String desc = vm.getSubtitle();

        // 有图标或描述时才显示action区域
        boolean bindAction = ResUtils.isValidResId(iconRes) ||
                !TextUtils.isEmpty(desc);

        // E.g. no valid icon but a description of "More" gives a visible area showing only the
        // text.
        ViewUtils.setVisibilityRestoringAlpha(actionContainer,
                bindAction ? View.VISIBLE : View.GONE);

        // Reads the visibility back, so the icon and text are updated only while the area is
        // showing; while it is hidden they keep what was last bound.
        if (actionContainer.getVisibility() == View.VISIBLE) {
            if (ResUtils.isValidResId(iconRes)) {
                ViewUtils.setVisibilityRestoringAlpha(actionIcon, View.VISIBLE);
                actionIcon.setImageResource(iconRes);
            } else {
                ViewUtils.setVisibilityRestoringAlpha(actionIcon, View.GONE);
            }

            if (!TextUtils.isEmpty(desc)) {
                ViewUtils.setVisibilityRestoringAlpha((View) actionDesc, View.VISIBLE);
                ViewUtils.setTextIfChanged(actionDesc, desc);
            } else {
                ViewUtils.setVisibilityRestoringAlpha((View) actionDesc, View.GONE);
            }
        }

        // The listener is set even when the area is hidden.
        actionContainer.setOnClickListener(vm.getClickListener());
    }

    @Override
    public void onUiRefresh() {
        // Before the first bind there is nothing to redraw.
        if (viewModel != null) {
            bindViewModel(viewModel);
        }

    }
}
