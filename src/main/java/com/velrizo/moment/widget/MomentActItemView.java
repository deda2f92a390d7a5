/*
 * Renders one activity card in a moment feed from a MomentActItemViewModel. createView inflates
 * the layout, finds the child views and wires click listeners that forward to the view model.
 * bindViewModel then registers this view on the model and sets visibility, images and text.
 * onUiRefresh repeats that bind with the stored model. Each dialog method creates its dialog on
 * first use, keeps it, and rebinds it to the given dialog view model before showing it.
 */
package com.velrizo.moment.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.ZXImageLoader;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.detail.vm.ActJoinSuccessDialogVM;
import com.velrizo.detail.widget.ActJoinSuccessDialog;
import com.velrizo.moment.vm.FeeRequiredActJoinGuideDialogVM;
import com.velrizo.moment.vm.MomentActItemViewModel;

public class MomentActItemView implements IView<MomentActItemViewModel> {

    private View rootView;
    private ImageView statusIcon;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView avatarView;
    private ImageView coverView;
    private ImageView joinButton;
    private RelativeLayout detailLayout;
    private RelativeLayout actionLayout;
    private View bgView;
    private ActJoinSuccessDialog joinSuccessDialog;

    /**
     * Background for bgView: a filled triangle with its tip pointing left, in the gray main
     * background color. With offset at 5dp, on a screen where that is 10px, the vertices are
     * (10,0), (0,10) and (10,20), so the shape is 10px wide and 20px tall from the canvas origin.
     */
    private Drawable arrowDrawable = new Drawable() {
        Path path = new Path();
        Paint paint = new Paint();

        @Override
        public void draw(Canvas canvas) {
            int offset = UnitUtils.dipToPx(5.0);
            paint.setColor(ResUtils.getColor(R.color.main_bg_gray));
            path.moveTo(offset, 0);
            path.lineTo(0, offset);
            path.lineTo(offset, offset * 2);
            path.close();
            canvas.drawPath(path, paint);
        }

        @Override
        public void setAlpha(int i) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return 0;
        }
    };
    private FeeRequiredActJoinGuideDialog feeGuideDialog;

    public MomentActItemView(Context context) {
    }

    @Override
    public IView createView(Context context, ViewGroup container) {
        return inflateView(context, container);
    }


    /**
     * Must run before bindViewModel, getAndroidView or getActivity, since they all read rootView
     * or the child views it fills in. The view is inflated with attachToRoot false, so it is not
     * added to viewGroup here.
     */
    public MomentActItemView inflateView(Context context, ViewGroup viewGroup) {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_moment_act_item, viewGroup, false);
        bindViews();
        bindListeners();
        return this;
    }

    private void bindViews() {
        bgView = rootView.findViewById(R.id.moment_act_bg_view);
        avatarView = (ImageView) rootView.findViewById(R.id.public_favter);
        statusIcon = (ImageView) rootView.findViewById(R.id.moment_act_item_status_icon);
        titleView = (TextView) rootView.findViewById(R.id.public_title);
        coverView = (ImageView) rootView.findViewById(R.id.moment_cover_view);
        joinButton = (ImageView) rootView.findViewById(R.id.join_button);
        subtitleView = (TextView) rootView.findViewById(R.id.subtitle_view);
        detailLayout = (RelativeLayout) rootView.findViewById(R.id.moment_act_item_detail_layout);
        actionLayout = (RelativeLayout) rootView.findViewById(R.id.moment_act_item_action_layout);
    }

    /**
     * Each listener reads the viewModel field at click time, not when it is set, so a model must
     * be bound before any of these views is tapped.
     */
    private void bindListeners() {
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.onJoinClick();
            }
        });

        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.openDetail();
            }
        });

        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.openOfficialAccount();
            }
        });
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    /**
     * Set by bindViewModel and reused by onUiRefresh; it is null until the first bind.
     */
    MomentActItemViewModel viewModel;
    @Override
    public void bindViewModel(MomentActItemViewModel viewModel) {
        this.viewModel = viewModel;
        viewModel.setView(this);
        bgView.setBackgroundDrawable(arrowDrawable);

        // With participants, the status icon shows and the join button hides. With none, the
        // status icon hides and the join button shows only if canJoin() is true, so no
        // participants and canJoin() false leaves both hidden.
        if (viewModel.hasParticipants()) {
            ViewUtils.setVisibilityIfChanged(statusIcon , View.VISIBLE);
            ViewUtils.setVisibilityIfChanged(joinButton , View.GONE);
        } else {
            ViewUtils.setVisibilityIfChanged(statusIcon ,View.GONE);
            if (!viewModel.canJoin()) {
                ViewUtils.setVisibilityIfChanged(joinButton , View.GONE);
            } else {
                ViewUtils.setVisibilityIfChanged(joinButton , View.VISIBLE);
            }
        }
        // A new border drawable is built on every bind from 0, 0.5dp and the border color.
        coverView.setBackgroundDrawable(ViewUtils.createRoundedRectStroke(0, UnitUtils.dipToPx(0.5), ResUtils.getColor(R.color.border)));
        // The cover loads from the string returned by getEndTimeText() with poster options, and
        // the avatar loads from getTimeText() with the regular loading options.
        ZXImageLoader.displayImageWithOptions(viewModel.getEndTimeText(), coverView, ImageConfig.getPosterOptions());
        ZXImageLoader.displayImageWithOptions(viewModel.getTimeText(), avatarView, ImageConfig.getImageLoadingOptions());
        subtitleView.setText(viewModel.getLocation());
        titleView.setText(viewModel.getTitle());
    }

    /**
     * Before any bind there is no model, so the call does nothing.
     */
    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    /**
     * Created on the first call and reused after that; each call rebinds it to vm before showing
     * it.
     */
    public void showJoinSuccessDialog(ActJoinSuccessDialogVM vm) {
        if (joinSuccessDialog == null) {
            joinSuccessDialog = new ActJoinSuccessDialog(getActivity());
        }

        joinSuccessDialog.bindViewModel(vm);
        joinSuccessDialog.show();
    }

    public void showFeeRequiredDialog(FeeRequiredActJoinGuideDialogVM vm) {
        if (feeGuideDialog == null) {
            feeGuideDialog = new FeeRequiredActJoinGuideDialog(getActivity());
        }

        feeGuideDialog.bindViewModel(vm);
        feeGuideDialog.show();
    }

    /**
     * Casts the root view's context, so createView must have run with an Activity context;
     * otherwise the null rootView or the cast throws.
     */
    public Activity getActivity() {
        return (Activity) getAndroidView().getContext();
    }
}
