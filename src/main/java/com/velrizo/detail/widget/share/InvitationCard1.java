/*
 * Inflates an invitation card layout, looks up its avatar, sender, title, time and QR code views,
 * and fills them from an InvitationCardViewModel. createView or inflate must run before
 * bindViewModel or setScale, because both use the views found during inflation. Subclasses swap
 * the layout through getLayoutResId and may replace or empty the background step in
 * bindBackground. setScale shrinks or grows the whole card to fit a given height.
 */
package com.velrizo.detail.widget.share;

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
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.detail.vm.share.InvitationCardViewModel;
import com.velrizo.detail.widget.ScalableFrameLayout;

public class InvitationCard1 implements IView<InvitationCardViewModel> {

    private ScalableFrameLayout rootContainer;
    private View rootView;
    private ImageView avatarView;
    private TextView fromView;
    private TextView titleView;
    private TextView timeView;
    private ImageView qrCodeView;

    /**
     * Last background resource applied, so bindBackground calls setBackgroundResource only when
     * the view model's id differs from it.
     */
    private int backgroundResId;

    @Override
    public IView createView(Context context, ViewGroup parent) {
        // Delegates to inflate, so subclasses change the card only through getLayoutResId and
        // bindBackground.
        return inflate(context, parent);
    }

    public InvitationCard1(Context context) {
    }

    public InvitationCard1 inflate(Context context, ViewGroup parent) {
        // Inflated without attaching, so parent only supplies layout params for the root, and the
        // caller adds getAndroidView itself.
        rootView = LayoutInflater.from(context).inflate(getLayoutResId(), parent, false);
        bindViews();
        return this;
    }

    protected int getLayoutResId() {
        return R.layout.widget_invitation_card_1;
    }

    private void bindViews() {
        rootContainer = (ScalableFrameLayout) rootView.findViewById(R.id.fl_root_container);
        avatarView = (ImageView) rootView.findViewById(R.id.iv_avatar);
        fromView = (TextView) rootView.findViewById(R.id.tv_from);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        timeView = (TextView) rootView.findViewById(R.id.tv_time);
        qrCodeView = (ImageView) rootView.findViewById(R.id.iv_qr_code);
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    @Override
    public void bindViewModel(InvitationCardViewModel vm) {
        bindBackground(vm);
        ZXImageLoader.displayImageWithOptions(vm.getAvatarUrl(), avatarView, ImageConfig.getAvatarCircleOptions());
        ViewUtils.setTextIfChanged(fromView, vm.getFromText());
        ViewUtils.setTextIfChanged(titleView, vm.getTitle());
        ViewUtils.setTextIfChanged(timeView, vm.getTimeStr());
        // The view model supplies the QR code loading step, which receives the QR image view to
        // fill.
        vm.getQRCodeLoader().accept(qrCodeView);
    }

    protected void bindBackground(InvitationCardViewModel vm) {
        if (backgroundResId != vm.getBgDrawableResId()) {
            backgroundResId = vm.getBgDrawableResId();
            rootContainer.setBackgroundResource(vm.getBgDrawableResId());
        }
    }

    @Override
    public void onUiRefresh() {

    }

    public void setScale(int containerHeight) {
        // The 1f forces float division: a 600 px container over a layout height of 1200 px gives
        // 0.5, where integer division would give 0. The root's layout params must hold a fixed
        // positive height.
        float scale = 1f * containerHeight / rootContainer.getLayoutParams().height;
        rootContainer.setScaleX(scale);
        rootContainer.setScaleY(scale);
    }
}
