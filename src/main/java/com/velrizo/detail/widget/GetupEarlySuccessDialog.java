/*
 * A cancellable central dialog announcing a successful check-in. createContentView inflates the
 * content, looks up the views, attaches click handlers and applies backgrounds. bindViewModel then
 * stores the model and registers this dialog with it through setDialog. It also shows either the
 * reward panel or the default panel and rebuilds the row of description cells. Close dismisses the
 * dialog, the two share areas call shareToWechat with false or true, and the reward button and
 * coupon background both call openReward.
 */
package com.velrizo.detail.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.ZXImageLoader;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.dialog.BaseCentralDialog;
import com.velrizo.base.widget.ripple.OnRippleEndClickListener;
import com.velrizo.detail.vm.GetupEarlySuccessDialogVM;
import com.velrizo.detail.vm.RewardViewModel;
import com.velrizo.detail.vm.getupearly.GetupEarlyPunchInSuccessDescItemVM;

public class GetupEarlySuccessDialog extends BaseCentralDialog implements IView<GetupEarlySuccessDialogVM> {

    /**
     * Pixel radius computed once at class load from 7dp and used for the bottom panel's background
     * corners.
     */
    public static final int cornerRadius = UnitUtils.dipToPx(7.0);

    private TextView successTitleText;
    private View closeView;
    private LinearLayout descsContainer;
    private ViewGroup bottomContainer;
    private ImageView shareToWechatIcon;
    private ImageView shareToMomentIcon;

    private View rootView;
    private GetupEarlySuccessDialogVM viewModel;
    private View wechatClickArea;
    private View momentClickArea;
    private View defaultContainer;
    private View rewardContainer;
    private TextView rewardTitleText;
    private TextView rewardContentText;
    private TextView getRewardButton;
    private ImageView rewardImage;
    private View rewardCouponBg;

    public GetupEarlySuccessDialog(Activity activity) {
        super(activity);
    }

    /**
     * Both the back key and a touch outside the dialog dismiss it.
     */
    @Override protected void initDialog(Activity activity, int themeResId) {
        super.initDialog(activity, themeResId);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Views must be found before bindClicks and applyStyles, since both dereference them.
     */
    @Override protected View createContentView(Activity activity, FrameLayout container) {
        rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_success_getup_early, container, false);

        bindViews();
        bindClicks();
        applyStyles();

        return rootView;
    }

    /**
     * Only the last two of the four corner values get cornerRadius. The reward button gets a red
     * 2dp rounded rectangle and the coupon background gets its icon drawable, both wrapped in a
     * ripple. The title is set to a fixed string.
     */
    private void applyStyles() {
        Drawable drawable = ViewUtils.createRoundedRectByCorners(ResUtils.getColor(R.color.bg_white), new float[]{0, 0, cornerRadius, cornerRadius});
        bottomContainer.setBackgroundDrawable(drawable);

        int color = ResUtils.getColor(R.color.bg_btn_red);
        Drawable toAdd = ViewUtils.createRoundedRect(color, UnitUtils.dipToPx(2.0));
        drawable = ViewUtils.wrapWithRippleSelf(toAdd);
        getRewardButton.setBackgroundDrawable(drawable);

        Drawable wrappedDrawable = ResUtils.getDrawable(R.drawable.icon_reward_bg);
        wrappedDrawable = ViewUtils.wrapWithRippleSelf(wrappedDrawable);
        rewardCouponBg.setBackgroundDrawable(wrappedDrawable);
        ViewUtils.setTextIfChanged(successTitleText, "打卡成功");
    }

    private void bindClicks() {

        // The close handler is wrapped by OnRippleEndClickListener.wrap, while the other handlers
        // are plain listeners.
        View.OnClickListener listener = OnRippleEndClickListener.wrap(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });
        ViewUtils.setClickListenerNoFast(closeView, listener);
        View.OnClickListener onRippleEndClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                // getViewModel returns the bound view model. It is null before bind,
                // so a tap before bind does nothing. false here for the chat share, true for the
                // moment share.
                GetupEarlySuccessDialogVM viewModel = getViewModel();
                if(viewModel != null){
                    viewModel.shareToWechat(false);
                }
            }
        };
        ViewUtils.setClickListenerNoFast(wechatClickArea, onRippleEndClickListener);
        View.OnClickListener onRippleEndClickListener1 = new View.OnClickListener() {
            @Override public void onClick(View v) {
                GetupEarlySuccessDialogVM viewModel = getViewModel();
                if (viewModel != null) {
                    viewModel.shareToWechat(true);
                }
            }
        };
        ViewUtils.setClickListenerNoFast(momentClickArea, onRippleEndClickListener1);

        // One listener instance serves both the button and the coupon background, so both act the
        // same.
        View.OnClickListener rewardClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                GetupEarlySuccessDialogVM viewModel = getViewModel();
                if(viewModel != null){
                    viewModel.openReward();
                }
            }
        };
        ViewUtils.setClickListenerNoFast(getRewardButton, rewardClickListener);
        ViewUtils.setClickListenerNoFast(rewardCouponBg, rewardClickListener);
    }

    public void showNoShareDataToast(){
        ViewUtils.showShortToast("暂无数据可以分享");
    }

    private void bindViews() {
        defaultContainer = rootView.findViewById(R.id.fl_container_default);
        rewardContainer = rootView.findViewById(R.id.fl_reward);
        closeView = rootView.findViewById(R.id.iv_close);
        successTitleText = (TextView) rootView.findViewById(R.id.tv_success_title);
        rewardTitleText = (TextView) rootView.findViewById(R.id.tv_title_reward);
        rewardContentText = (TextView) rootView.findViewById(R.id.tv_content_reward);
        getRewardButton = (TextView) rootView.findViewById(R.id.tv_btn_get);
        rewardImage = (ImageView) rootView.findViewById(R.id.iv_reward_img);
        rewardCouponBg = rootView.findViewById(R.id.rl_coupon_bg_reward);


        descsContainer = (LinearLayout) rootView.findViewById(R.id.ll_container_descs);
        bottomContainer = (ViewGroup) rootView.findViewById(R.id.ll_container_bottom);
        shareToWechatIcon = (ImageView) rootView.findViewById(R.id.iv_icon_share_to_wechat);
        shareToMomentIcon = (ImageView) rootView.findViewById(R.id.iv_icon_share_to_moment);
        wechatClickArea = rootView.findViewById(R.id.v_click_area_wechat);
        momentClickArea = rootView.findViewById(R.id.v_click_area_moment);
    }


    /**
     * Returns this without inflating, because createContentView builds the content.
     */
    @Override public IView createView(Context context, ViewGroup container) {
        return this;
    }

    @Override public View getAndroidView() {
        return rootView;
    }

    /**
     * The model must be non-null, since it is dereferenced at once. A non-null reward hides the
     * default panel and fills the reward panel; a null reward does the reverse.
     */
    @Override public void bindViewModel(GetupEarlySuccessDialogVM viewModel) {
        this.viewModel = viewModel;
        viewModel.setDialog(this);

        RewardViewModel rewardViewModel = viewModel.getReward();
        if(rewardViewModel != null){
            ViewUtils.setVisibilityRestoringAlpha(defaultContainer, View.GONE);
            ViewUtils.setVisibilityRestoringAlpha(rewardContainer, View.VISIBLE);

            bindReward(rewardViewModel);
        }else{
            ViewUtils.setVisibilityRestoringAlpha(defaultContainer, View.VISIBLE);
            ViewUtils.setVisibilityRestoringAlpha(rewardContainer, View.GONE);
        }

        // Cleared first so that binding again replaces the cells instead of appending to them.
        descsContainer.removeAllViews();

        for (GetupEarlyPunchInSuccessDescItemVM item : viewModel.getItems()) {
            GetupEarlyPunchInSuccessDescItemView view = new GetupEarlyPunchInSuccessDescItemView(getActivity()).inflateView(getActivity(), descsContainer);
            view.bindViewModel(item);
            // Each cell was inflated with descsContainer as its parent, so its root carries
            // LinearLayout params and the cast holds. Weight 1 on every cell splits the
            // container's leftover space equally; for example, three cells each get a third.
            ViewGroup.LayoutParams layoutParams = view.getAndroidView().getLayoutParams();
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) layoutParams;
            layoutParams1.weight = 1;
            descsContainer.addView(view.getAndroidView());
        }
    }

    /**
     * Title and button text depend on whether the reward has already been claimed. The image URL
     * is taken from getRewardImageUrl as it stands.
     */
    public void bindReward(RewardViewModel reward) {
        if (!reward.isRewarded()) {
            ViewUtils.setTextIfChanged(rewardTitleText, "恭喜您获得奖励");
            ViewUtils.setTextIfChanged(getRewardButton, "立即领取");
        } else {
            ViewUtils.setTextIfChanged(rewardTitleText, "本次打卡奖励");
            ViewUtils.setTextIfChanged(getRewardButton, "马上查看");
        }
        // The image loads with ImageConfig's poster options.
        ZXImageLoader.displayImageWithOptions(reward.getRewardImageUrl(), rewardImage, ImageConfig.getPosterOptions());
        ViewUtils.setTextIfChanged(rewardContentText, reward.getRewardName());
    }

    @Override public void onUiRefresh() {
    }

    /**
     * Null until bindViewModel runs, which is why the click handlers check it.
     */
    public GetupEarlySuccessDialogVM getViewModel() {
        return viewModel;
    }


}
