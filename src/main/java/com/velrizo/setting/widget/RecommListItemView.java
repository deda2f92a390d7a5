/*
 * Renders a recommended-contact row with an avatar, name, phone text and an action label whose
 * style depends on whether the contact can still be applied to. createView inflates and caches the
 * children; bindViewModel stores the model, registers this view on it and rewrites every child,
 * and onUiRefresh rebinds the stored model. The header section in the layout is hidden on every
 * bind.
 */
package com.velrizo.setting.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StyleUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.editevent.widget.TextHeaderView;
import com.velrizo.setting.vm.RecommListItemViewModel;

public class RecommListItemView implements IView<RecommListItemViewModel> {

    private View rootView;
    private ImageView avatarImage;
    private TextHeaderView avatarHeader;
    private TextView nameView;
    private TextView phoneView;
    private TextView statusView;
    private RecommListItemViewModel viewModel;
    private LinearLayout headerLayout;

    public RecommListItemView(Context context) {

    }

    @Override
    public IView createView(Context context, ViewGroup parent) {
        rootView = LayoutInflater.from(context).inflate(R.layout.item_detail_add_invite_phone_contact, parent, false);
        bindViews();
        return this;
    }

    private void bindViews() {
        avatarImage = (ImageView) rootView.findViewById(R.id.civ_avatar);
        avatarHeader = (TextHeaderView) rootView.findViewById(R.id.tv_avatar);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        phoneView = (TextView) rootView.findViewById(R.id.tv_phone);
        statusView = (TextView) rootView.findViewById(R.id.tv_status);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.ll_header);
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    @Override
    public void bindViewModel(RecommListItemViewModel viewModel) {
        this.viewModel = viewModel;
        viewModel.setView(this);

        // getName holds the avatar image address here: when it is empty, a text header built from
        // getSecondaryText replaces the image; otherwise the image view is shown and loaded from
        // that address.
        if (TextUtils.isEmpty(viewModel.getName())) {
            ViewUtils.setVisibilityRestoringAlpha(avatarImage, View.GONE);
            ViewUtils.setVisibilityRestoringAlpha(avatarHeader, View.VISIBLE);
            avatarHeader.setName(viewModel.getSecondaryText());
        } else {
            ViewUtils.setVisibilityRestoringAlpha(avatarImage, View.VISIBLE);
            ViewUtils.setVisibilityRestoringAlpha(avatarHeader, View.GONE);

            //显示头像
            ImageLoader.getInstance().displayImage(viewModel.getName(), avatarImage, ImageConfig.getAvatarFadeOptions());
        }

        // The secondary text doubles as the displayed name, and getRemark fills the phone line.
        nameView.setText(viewModel.getSecondaryText());
        phoneView.setText(viewModel.getRemark());
        // When canApply is true the label gets blue text and an inverted button style; otherwise
        // it shows the waiting label in gray with the background cleared, so no earlier button
        // style remains.
        if (viewModel.canApply()) {
            statusView.setText("添加");
            statusView.setTextColor(ResUtils.getColor(R.color.text_blue));
            StyleUtils.applyInvertedBtnStyle(statusView, ResUtils.getColor(R.color.text_blue));
        } else {
            statusView.setText("等待答复");
            statusView.setTextColor(ResUtils.getColor(R.color.text_btn_gray));
            statusView.setBackgroundDrawable(null);
        }

        // Set with a plain listener after both branches, so the model's listener stays attached in
        // the waiting state too.
        statusView.setOnClickListener(viewModel.getClickListener());

        ViewUtils.setVisibilityRestoringAlpha(headerLayout, View.GONE);
    }

    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }
}
