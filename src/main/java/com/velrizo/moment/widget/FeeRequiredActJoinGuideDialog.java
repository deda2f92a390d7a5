/*
 * Builds a centered, cancelable dialog card showing an activity's header image and title, its
 * price, an optional coupon row, a detail button and two areas that close the dialog. initDialog
 * sets the cancel and dim behaviour. createContentView inflates the card, caches its children,
 * wires the closing taps and styles the corners, in that order. bindViewModel later fills the card
 * from a FeeRequiredActJoinGuideDialogVM and wraps the model's detail listener so that the dialog
 * closes first.
 */
package com.velrizo.moment.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.ZXImageLoader;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.customshapeimageview.CustomCornersRoundedRectCustomScaleTypeImageView;
import com.velrizo.base.widget.dialog.BaseCentralDialog;
import com.velrizo.moment.vm.FeeRequiredActJoinGuideDialogVM;

public class FeeRequiredActJoinGuideDialog extends BaseCentralDialog {
    /**
     * The radii are converted from dp to pixels once, when the class loads. The top radius rounds
     * the header and title and the bottom radius rounds the body, so the pieces join into one
     * card.
     */
    private static final int topCornerRadius = UnitUtils.dipToPx(4.0);
    private static final int bottomCornerRadius = UnitUtils.dipToPx(6.0);
    private View dialogView;
    private View backTapArea;
    private View topGap;
    private View couponContainer;
    private View bodyContainer;
    private TextView titleView;
    private TextView priceView;
    private TextView detailButton;
    private CustomCornersRoundedRectCustomScaleTypeImageView headerImage;

    public FeeRequiredActJoinGuideDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void initDialog(Activity context, int xmlVmLayoutId) {
        super.initDialog(context, xmlVmLayoutId);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setDimAmount(0.72f);
    }

    @Override
    protected View createContentView(Activity activity, FrameLayout xmlBaseContainer) {
        dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_join_guide_fee_required_act, xmlBaseContainer, false);

        // bindViews must run first, because the listener wiring and the styling both read the
        // cached fields.
        bindViews();
        bindDismissListeners();
        styleCard();

        return dialogView;
    }

    private void styleCard() {
        // The header image and the title background both use the top radius in their first two
        // entries and zero in the last two. The body uses the opposite pattern, so only the outer
        // corners of the card are rounded.
        headerImage.setCornerRadii(new int[]{topCornerRadius, topCornerRadius, 0, 0});
        titleView.setBackgroundDrawable(ViewUtils.createRoundedRectByCorners(ResUtils.getColor(R.color._60_percent_black),
                new float[]{topCornerRadius, topCornerRadius, 0, 0}));

        // The detail button gets a blue rounded background with a 22.5dp radius, wrapped by
        // ViewUtils.wrapWithRippleSelf.
        detailButton.setBackgroundDrawable(ViewUtils.wrapWithRippleSelf(ViewUtils.createRoundedRect(ResUtils.getColor(R.color.bg_btn_blue), UnitUtils.dipToPx(22.5))));
        bodyContainer.setBackgroundDrawable(ViewUtils.createRoundedRectByCorners(ResUtils.getColor(R.color.bg_white),
                new float[]{0, 0, bottomCornerRadius, bottomCornerRadius}));


        // The header's target height is the width divided by 1.6875 and then truncated to an int,
        // so a width of 270px gives 160px. The dimension resource for header height is passed as a
        // separate argument.
        int headerWidth = ResUtils.getDimensionPixelSize(R.dimen.width_dialog_fee_join_guide_required_act);
        int headerHeight = ResUtils.getDimensionPixelSize(R.dimen.header_height_dialog_fee_join_guide_required_act);
        headerImage.fitToAspect(headerWidth, (int) (headerWidth / (1.6875f)), headerWidth, headerHeight);
    }

    /**
     * A single listener closes the dialog and is shared by the top gap and the "back" tap area.
     */
    private void bindDismissListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        ViewUtils.setClickListenerNoFast(topGap, listener);
        ViewUtils.setClickListenerNoFast(backTapArea, listener);
    }

    private void bindViews() {
        topGap = dialogView.findViewById(R.id.v_top_gap);
        headerImage = (CustomCornersRoundedRectCustomScaleTypeImageView) dialogView.findViewById(R.id.iv_bg_header);
        titleView = (TextView) dialogView.findViewById(R.id.tv_title);
        bodyContainer = dialogView.findViewById(R.id.ll_container_body);
        priceView = (TextView) dialogView.findViewById(R.id.tv_price);
        couponContainer = dialogView.findViewById(R.id.ll_container_coupon_available);
        detailButton = (TextView) dialogView.findViewById(R.id.tv_btn_go_detail);
        backTapArea = dialogView.findViewById(R.id.tv_tap_to_back);
    }

    /**
     * This writes into views cached by createContentView, so that method must already have run.
     */
    public void bindViewModel(final FeeRequiredActJoinGuideDialogVM viewModel) {
        ViewUtils.setTextIfChanged(titleView, viewModel.getTitle());

        ZXImageLoader.displayImageWithOptions(viewModel.getHeaderImageUrl(), headerImage, ImageConfig.getFadeDefaultOptions());

        // The raw price goes through StringUtils.formatYuan before it is shown.
        ViewUtils.setTextIfChanged(priceView, StringUtils.formatYuan(viewModel.getPrice()));

        boolean hasAvailableCoupon = viewModel.hasCouponAvailable();
        // The coupon row is GONE when no coupon is available, so the body shrinks rather than
        // leaving a blank gap.
        ViewUtils.setVisibilityRestoringAlpha(couponContainer, hasAvailableCoupon ? View.VISIBLE : View.GONE);

        // A tap closes the dialog first and then forwards to the model's detail listener. The
        // listener is read at tap time, and if it is null the tap only closes the dialog.
        ViewUtils.setClickListenerNoFast(detailButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (viewModel.getDetailClickListener() != null) {
                    viewModel.getDetailClickListener().onClick(v);
                }
            }
        });
    }
}
