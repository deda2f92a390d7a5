/*
 * Inflates the official account header layout, fills it from an OfficialAccountActivityVM, and
 * fades and shrinks it as the page scrolls. createView must run first, because findViews fills the
 * view fields that bindViewModel and onScroll use. bindViewModel keeps the view model so that
 * onUiRefresh can redraw from it, and the follow button sends its clicks back to the view model's
 * onFollowClick. onScroll remembers its last position, so a repeated value does no work.
 */
package com.velrizo.officialaccount.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.ZXImageLoader;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.utils.ImageUtils;
import com.velrizo.base.utils.MathUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StyleUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.officialaccount.vm.OfficialAccountActivityVM;

public class OfficialAccountHeaderView implements IView<OfficialAccountActivityVM> {

    public OfficialAccountHeaderView(Context context) {

    }

    private View rootView;
    @Override
    public IView createView(Context context, ViewGroup parent) {
        // Inflated with attachToRoot false, so the caller must add getAndroidView to its parent
        // itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_header_official_account, parent, false);
        findViews();
        initListeners();
        return this;
    }

    private void initListeners() {

    }

    private TextView followersCountView;
    private TextView descView;
    private TextView followButton;

    private void findViews() {
        avatarView = (ImageView) rootView.findViewById(R.id.iv_avatar__in_official_account_activity);
        avatarContainer = rootView.findViewById(R.id.fl_container_iv_avatar__in_official_account_activity);
        descView = (TextView) rootView.findViewById(R.id.tv_desc__in_official_account_activity);
        followButton = (TextView) rootView.findViewById(R.id.tv_btn_follow__in_official_account_activity);
        followersCountView = (TextView) rootView.findViewById(R.id.tv_followers_count__in_official_account_activity);
    }

    @Override
    public View getAndroidView() {
        return this.rootView;
    }

    @Override
    public void bindViewModel(final OfficialAccountActivityVM vm) {
        // Kept for onUiRefresh, which runs this whole method again with the same view model.
        this.viewModel = vm;

        // getLogoListUrl returns the account logo URL with the list suffix, so the logo is what
        // loads into the avatar.
        ZXImageLoader.displayImageWithOptions(vm.getLogoListUrl(), avatarView, ImageConfig.getOfficialDefaultOptions());
        ViewUtils.setTextIfChanged(descView, vm.getAccountSubtitle());

        Drawable drawable;
        // A followed account gets a 20% white background and the text "following"; any other gets
        // the blue background and "follow". Both backgrounds then go through the pressed colour
        // filter below.
        if (vm.isFollowed()) {
            drawable = StyleUtils.createBtnDrawable(ResUtils.getColor(R.color._20_percent_white));
            ViewUtils.setTextIfChanged(followButton, "已关注");
        } else {
            drawable = StyleUtils.createBtnDrawable(ResUtils.getColor(R.color.bg_btn_blue));
            ViewUtils.setTextIfChanged(followButton, "关注");
        }
        followButton.setBackgroundDrawable(ImageUtils.createPressedColorFilterDrawable(drawable));

        // The count is followed by the "people following" text, so a count of 12 gives "12 人关注".
        String followersCount = vm.getFollowerCount() + " 人关注";
        ViewUtils.setTextIfChanged(followersCountView, followersCount);

        // A new listener is set on every bind, so clicks always reach the view model passed most
        // recently.
        ViewUtils.setClickListenerNoFast(followButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vm.onFollowClick();
            }
        });
    }

    private OfficialAccountActivityVM viewModel;
    @Override
    public void onUiRefresh() {
        // Does nothing until bindViewModel has run once.
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    /**
     * 38dp converted to pixels once, when the class loads. This is the scroll distance over which
     * the header fully collapses.
     */
    private static final int MAX_SCROLL_HEIGHT = UnitUtils.dipToPx(38.0);

    private ImageView avatarView;
    private View avatarContainer;
    /**
     * Starts outside the clamped range 0..MAX_SCROLL_HEIGHT, so the first onScroll call always
     * applies its values.
     */
    private int lastScrollY = -9999;
    public void onScroll(int scrollY) {
        // After clamping, ratio runs from 0 at the top to 1 once the scroll reaches
        // MAX_SCROLL_HEIGHT. Scrolling further changes nothing.
        scrollY = MathUtils.clamp(scrollY, 0, MAX_SCROLL_HEIGHT);
        if (scrollY != lastScrollY) {
            float ratio = scrollY * 1f / MAX_SCROLL_HEIGHT;

            lastScrollY = scrollY;
            //set alpha
            getAndroidView().setAlpha(1 - ratio);
            // The header becomes INVISIBLE only when scrollY has reached MAX_SCROLL_HEIGHT. Any
            // smaller value keeps it VISIBLE.
            if (1 - ratio == 0) {
                ViewUtils.setVisibilityRestoringAlpha(getAndroidView(), View.INVISIBLE);
            } else {
                ViewUtils.setVisibilityRestoringAlpha(getAndroidView(), View.VISIBLE);
            }

            //set avatar size
            int reference = avatarView.getLayoutParams().height;
            // Scales the avatar about its centre, from full size at ratio 0 down to half size at
            // ratio 1. For a height of 80px and ratio 0.5: 80 - 80*0.5/2 = 60, giving a scale of
            // 0.75.
            int targetWidth = (int) (reference - reference * ratio / 2);
            avatarView.setPivotX(reference / 2);
            avatarView.setPivotY(reference / 2);
            avatarView.setScaleX(targetWidth * 1f / reference);
            avatarView.setScaleY(targetWidth * 1f / reference);

            //static
            avatarContainer.setScrollY(-scrollY);
        }
    }
}
