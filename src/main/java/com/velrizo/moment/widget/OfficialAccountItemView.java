/*
 * List row for a followed official account, showing its name, description, follower count, avatar
 * and a follow button. createView inflates the layout, looks up the child views and attaches two
 * click listeners once; those listeners read the viewModel field at click time, so they act on
 * whichever model was bound last. bindViewModel stores the model, registers this view with it,
 * fills the texts, styles the button by follow state and loads the avatar. onUiRefresh re-runs
 * that bind with the stored model.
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
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.StyleUtils;
import com.velrizo.base.utils.XsColorUtils;
import com.velrizo.moment.vm.OfficialAccountItemViewModel;

/**
 * (桌面)朋友圈：关注的公众号列表，列表项
 */
public class OfficialAccountItemView implements IView<OfficialAccountItemViewModel> {

    private TextView nameText, followButton, describeText, followersText;
    private ImageView avatarImage;
    private View rootView;

    // ------ extras ------

    private OfficialAccountItemViewModel viewModel;

    /**
     * The context is ignored here; all views are created in createView.
     */
    public OfficialAccountItemView(Context context) {

    }

    @Override
    public IView createView(Context context, ViewGroup parent) {
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_item_official_account, parent, false);

        bindViews();
        bindListeners();

        return this;
    }

    private void bindViews() {
        nameText = (TextView) rootView.findViewById(R.id.tv_official_account_name);
        followButton = (TextView) rootView.findViewById(R.id.tv_follow_status);
        describeText = (TextView) rootView.findViewById(R.id.tv_official_account_describe);
        followersText = (TextView) rootView.findViewById(R.id.tv_official_account_followers);
        avatarImage = (ImageView) rootView.findViewById(R.id.iv_official_account_avatar);
    }

    private void bindListeners() {
        // Attached once per view, so rebinding with another model does not add new listeners.
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The follow button calls loadDetail, while a tap anywhere else on the row calls
                // openDetail.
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
    public void bindViewModel(OfficialAccountItemViewModel viewModel) {
        this.viewModel = viewModel;
        // The model keeps a reference to this view through setView.
        viewModel.setView(this);

        nameText.setText(viewModel.getAccount().getName());
        describeText.setText(viewModel.getAccount().getDescription());
        // The %d format needs an integer count, e.g. 1200 gives "1200 人关注".
        followersText.setText(String.format("%d 人关注", viewModel.getAccount().getFollowerCount()));

        // Both branches set text and style, so a reused row does not keep the other state's look:
        // followed uses the gray button color at 0.7 alpha, unfollowed uses white text on a blue
        // button drawable.
        if (viewModel.getAccount().isFollowed()) {
            StyleUtils.applyBtnStyle(followButton, XsColorUtils.applyAlpha(ResUtils.getColor(R.color.text_btn_gray), 0.7));
            followButton.setText(ResUtils.getString(R.string.followed));
        } else {
            followButton.setTextColor(ResUtils.getColor(R.color.text_white));
            followButton.setBackgroundDrawable(StyleUtils.createBtnDrawable(ResUtils.getColor(R.color.bg_btn_blue)));
            followButton.setText(ResUtils.getString(R.string.follow));
        }

        // The avatar URL goes through StringUtils.withListSuffix before loading, with the
        // official-account default image options.
        ZXImageLoader.displayImageWithOptions(StringUtils.withListSuffix(viewModel.getAccount().getAvatarUrl()), avatarImage, ImageConfig.getOfficialDefaultOptions());
    }

    @Override
    public void onUiRefresh() {
        // Before any bind there is no model, so the refresh does nothing.
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }
}
