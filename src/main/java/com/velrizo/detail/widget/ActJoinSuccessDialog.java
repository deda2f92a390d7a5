package com.velrizo.detail.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.dialog.BaseCentralDialog;
import com.velrizo.detail.vm.ActJoinSuccessDialogVM;

/**
 * Dialog shown after joining an event. It offers an optional follow checkbox and a row of share
 * actions. createContentView inflates the layout, finds the views, wires the clicks and builds the
 * share row, in that order. bindViewModel uses shareWaysView, which initContent creates, so the
 * content view must already exist when it is called. The checkbox only flips the view model's
 * followed flag; onDismiss is where the view model's toggleFollow is finally called.
 */
public class ActJoinSuccessDialog extends BaseCentralDialog {
    private View contentView;
    private View contentContainer;
    private View closeButton;
    private TextView titleView;
    private View checkboxContainer;
    private View compatDescView;
    private TextView followDescView;
    private ViewGroup waysContainer;
    public ShareWaysHorizontalListView shareWaysView;

    private ActJoinSuccessDialogVM viewModel;

    public ActJoinSuccessDialog(Activity owner) {
        super(owner);
    }

    @Override
    protected void initDialog(Activity owner, int theme) {
        // The dialog can be dismissed with the back key or by touching outside it, and both paths
        // end in onDismiss.
        super.initDialog(owner, theme);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected View createContentView(Activity owner, FrameLayout wrapper) {
        contentView = LayoutInflater.from(owner).inflate(R.layout.dialog_act_join_success, wrapper, false);
        findViews();
        bindListeners();
        initContent();
        return contentView;
    }

    private void initContent() {
        // The share row takes its item width from the width in the content view's layout params,
        // and uses the sized item inflater for its entries.
        shareWaysView = new ShareWaysHorizontalListView(getDialogContext()).inflate(getDialogContext(), waysContainer);
        shareWaysView.setItemWidth(contentView.getLayoutParams().width);
        waysContainer.addView(shareWaysView.getAndroidView());
        shareWaysView.setInflater(ShareWayItemView.sizedInflater);

        // Reuses GetupEarlySuccessDialog's corner radius, so both dialogs draw their content area
        // with the same corners.
        Drawable cornerCut = ViewUtils.createRoundedRectByCorners(
                ResUtils.getColor(R.color.bg_white),
                new float[]{0, 0, GetupEarlySuccessDialog.cornerRadius, GetupEarlySuccessDialog.cornerRadius});
        contentContainer.setBackgroundDrawable(cornerCut);

        ViewUtils.setTextIfChanged(titleView, "参加成功");
    }

    private void bindListeners() {
        ViewUtils.setClickListenerNoFast(closeButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ViewUtils.setClickListenerNoFast(checkboxContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null followed value means no follow choice is offered, so the tap is ignored.
                // Otherwise the value is flipped and the icon is redrawn.
                if (viewModel != null && viewModel.getFollowed() != null) {
                    Boolean followed = !viewModel.getFollowed();
                    viewModel.setFollowed(followed);
                    refreshCheckbox();
                }
            }
        });
    }

    private void findViews() {
        titleView = (TextView) contentView.findViewById(R.id.tv_success_title);
        contentContainer = contentView.findViewById(R.id.ll_content_and_bottom_container);
        checkboxContainer = contentView.findViewById(R.id.ll_cb_container);
        compatDescView = contentView.findViewById(R.id.v_compat_cb_desc);
        followDescView = (TextView) contentView.findViewById(R.id.tv_follow_desc);
        waysContainer = (ViewGroup) contentView.findViewById(R.id.fl_ways_horizontal_list_view);
        closeButton = contentView.findViewById(R.id.iv_close);
    }

    public void bindViewModel(ActJoinSuccessDialogVM viewModel) {
        this.viewModel = viewModel;
        updateCheckbox(viewModel);
        ViewUtils.setTextIfChanged(followDescView, viewModel.getMessage());
        shareWaysView.bindViewModel(viewModel.getShareViewModel());
    }

    /**
     * The followed value decides the checkbox: null makes the container unclickable, removes its
     * ripple and hides the icon; true or false enables it and shows the matching on or off icon.
     */
    public void updateCheckbox(ActJoinSuccessDialogVM viewModel) {
        if (viewModel.getFollowed() == null) {
            checkboxContainer.setClickable(false);
            checkboxContainer.setBackgroundDrawable(null);
            ViewUtils.setVisibilityRestoringAlpha(compatDescView, View.GONE);
        } else {
            checkboxContainer.setClickable(true);
            checkboxContainer.setBackgroundResource(R.drawable.ripple_bg_transparent_limited_default_radius);
            ViewUtils.setVisibilityRestoringAlpha(compatDescView, View.VISIBLE);
            if (viewModel.getFollowed()) {
                compatDescView.setBackgroundResource(R.drawable.icon_checkbox_on);
            } else {
                compatDescView.setBackgroundResource(R.drawable.icon_checkbox_off);
            }
        }
    }

    public void refreshCheckbox() {
        if (viewModel != null) {
            updateCheckbox(viewModel);
        }
    }

    private Context getDialogContext() {
        return getContext();
    }


    /**
     * Every dismissal calls toggleFollow, whether it comes from the close button or from
     * cancelling. The view model acts on the checkbox state here, not on each tap.
     */
    @Override
    public void onDismiss() {
        super.onDismiss();
        if (viewModel != null) {
            viewModel.toggleFollow();
        }
    }
}
