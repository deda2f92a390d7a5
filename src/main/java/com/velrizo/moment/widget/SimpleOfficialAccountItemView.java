/*
 * Compact recommended official-account item with an avatar, a name and a follow button. createView
 * inflates the layout, looks up the views and attaches click listeners once; those listeners read
 * the viewModel field when tapped, so they follow rebinds. bindViewModel stores the model,
 * registers this view with it, sets the name, styles the follow button by follow state, draws a
 * thin ring behind the avatar and loads the avatar image; onUiRefresh repeats the bind with the
 * stored model.
 */
package com.velrizo.moment.widget;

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
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StyleUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.utils.XsColorUtils;
import com.velrizo.moment.vm.SimpleOfficialAccountItemViewModel;

/**
 * 朋友圈，推荐关注，公众号
 */
public class SimpleOfficialAccountItemView implements IView<SimpleOfficialAccountItemViewModel> {

    private View rootView;
    private TextView nameText, followButton;
    private ImageView avatarImage;

    private SimpleOfficialAccountItemViewModel viewModel;

    /**
     * The context is not used; views are built in createView.
     */
    public SimpleOfficialAccountItemView(Context context) {
    }

    @Override
    public IView createView(Context context, ViewGroup parent) {
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_item_simple_official_account, parent, false);
        bindViews();
        bindListeners();
        return this;
    }

    private void bindViews() {
        nameText = (TextView) rootView.findViewById(R.id.tv_official_account_name);
        followButton = (TextView) rootView.findViewById(R.id.tv_follow_status);
        avatarImage = (ImageView) rootView.findViewById(R.id.iv_official_account_avatar);
    }

    private void bindListeners() {
        // The follow button calls loadDetail; a tap elsewhere on the item calls openDetail.
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.loadDetail();
            }
        });
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.openDetail();
            }
        });
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    @Override
    public void bindViewModel(SimpleOfficialAccountItemViewModel viewModel) {
        this.viewModel = viewModel;
        // The model keeps a reference to this view through setView.
        viewModel.setView(this);

        nameText.setText(viewModel.getAccount().getName());

        // Each branch sets both the text and the style, so a reused item switches cleanly between
        // followed (gray at 0.7 alpha) and unfollowed (white text on blue).
        if (viewModel.getAccount().isFollowed()) {
            followButton.setText(ResUtils.getString(R.string.followed));
            StyleUtils.applyBtnStyle(followButton, XsColorUtils.applyAlpha(ResUtils.getColor(R.color.text_btn_gray), 0.7));
        } else {
            followButton.setTextColor(ResUtils.getColor(R.color.text_white));
            followButton.setText(ResUtils.getString(R.string.follow));
            followButton.setBackgroundDrawable(StyleUtils.createBtnDrawable(ResUtils.getColor(R.color.bg_btn_blue)));
        }
        // The oval has fill color 0 and a 0.5 dp stroke in 8 percent black, giving the avatar a
        // thin outline; it is rebuilt on every bind.
        avatarImage.setBackgroundDrawable(ViewUtils.createOval(0, UnitUtils.dipToPx(0.5), ResUtils.getColor(R.color._08_percent_black)));
        // Unlike the full account row, the URL is passed to the loader unchanged.
        ZXImageLoader.displayImageWithOptions(viewModel.getAccount().getAvatarUrl(), avatarImage, ImageConfig.getOfficialDefaultOptions());
    }

    @Override
    public void onUiRefresh() {
        // Does nothing until a model has been bound.
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }
}
