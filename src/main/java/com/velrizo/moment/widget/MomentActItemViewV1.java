/*
 * Renders one activity card in the moment feed: poster, title, publisher avatar and name, and a
 * join control whose state follows the view model. inflateView binds the child views and attaches
 * click handlers that forward to whichever view model was bound last, so a model must be bound
 * before the first click. bindViewModel registers this view with the model through bindUi. The
 * model can then call onUiRefresh to redraw everything from its current state, or call either show
 * method to open a dialog. Both dialogs are built lazily on the view's Activity and reused on
 * later calls.
 */
package com.velrizo.moment.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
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
import com.velrizo.moment.vm.MomentActItemViewModelV1;

public class MomentActItemViewV1
        implements IView<MomentActItemViewModelV1> {

    /**
     * Set by bindViewModel and read at click time and by onUiRefresh; null until the first bind.
     */
    private MomentActItemViewModelV1 viewModel;

    private View rootView;
    private View grayTriangleView;             // 左侧灰色小三角

    private ImageView actImageView;            // 活动海报
    private ImageView actAddedIcon;            // 已参加图标
    private TextView actTitleView;             // 活动主标题
    private ImageView publisherAvatarView;     // 发布者头像
    private ImageView actAddButton;            // +号按钮
    private TextView publisherNameView;        // 公众号名称

    private RelativeLayout actContentLayout;   // 点击链接到【活动详情】
    private RelativeLayout publisherLayout;    // 点击连接到【公众号详情】

    /**
     * Built on first use and reused, so repeated joins show the same dialog instance rebound to
     * the newest view model.
     */
    private ActJoinSuccessDialog actJoinSuccessDialog;

    private FeeRequiredActJoinGuideDialog feeRequiredGuideDialog;

    /**
     * The context is ignored here; no views exist until inflateView runs.
     */
    public MomentActItemViewV1(Context context) {
    }

    @Override
    public IView createView(Context context, ViewGroup viewGroup) {
        return inflateView(context, viewGroup);
    }

    /**
     * Inflates with attachToRoot false, so the caller decides where the view goes; returns this so
     * creation and inflation chain in one expression.
     */
    public MomentActItemViewV1 inflateView(Context context, ViewGroup viewGroup) {
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.widget_item_moment_act, viewGroup, false);
        bindViews();

        // Must follow bindViews, because the listeners are attached to the fields that bindViews
        // fills.
        setClickListeners();
        return this;
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        grayTriangleView = rootView.findViewById(R.id.v_gray_triangle);

        actImageView = (ImageView) rootView.findViewById(R.id.iv_act_img);
        actAddedIcon = (ImageView) rootView.findViewById(R.id.iv_act_added);
        actTitleView = (TextView) rootView.findViewById(R.id.tv_act_title);
        publisherAvatarView = (ImageView) rootView.findViewById(R.id.iv_act_publisher_avatar);
        actAddButton = (ImageView) rootView.findViewById(R.id.iv_act_add);
        publisherNameView = (TextView) rootView.findViewById(R.id.tv_act_publisher_name);

        actContentLayout = (RelativeLayout) rootView.findViewById(R.id.rl_act_content);
        publisherLayout = (RelativeLayout) rootView.findViewById(R.id.rl_act_publisher);
    }

    /**
     * 设置点击事件
     */
    private void setClickListeners() {
        // Each handler reads the viewModel field when clicked rather than capturing a model, so
        // rebinding to another model redirects all three handlers without reattaching them.
        actAddButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                viewModel.onJoinClicked();
            }
        });

        actContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                viewModel.openDetail();
            }
        });

        publisherLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                viewModel.openOfficialAccount();
            }
        });
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }


    @Override
    public void bindViewModel(final MomentActItemViewModelV1 model) {
        this.viewModel = model;

        // Lets the model call back into this view, through onUiRefresh or the two dialog methods.
        model.bindUi(this);

        // The same anonymous drawable instance is reapplied on every bind.
        grayTriangleView.setBackgroundDrawable(grayTriangleDrawable);

        // When the user has joined, the added icon wins and the add button hides.
        // Otherwise the add button shows only while the act has not expired.
        if (model.isJoined()) {
            ViewUtils.setVisibilityRestoringAlpha(actAddedIcon, View.VISIBLE);
            ViewUtils.setVisibilityRestoringAlpha(actAddButton, View.GONE);
        } else {
            ViewUtils.setVisibilityRestoringAlpha(actAddedIcon, View.GONE);
            if (model.isExpired()) {
                ViewUtils.setVisibilityRestoringAlpha(actAddButton, View.GONE);
            } else {
                ViewUtils.setVisibilityRestoringAlpha(actAddButton, View.VISIBLE);
            }
        }

        // The avatar's background is an oval built from a transparent color, a 0.5dp width and a
        // 10% black color, drawn behind the loaded logo.
        publisherAvatarView.setBackgroundDrawable(ViewUtils.createOval(
                Color.TRANSPARENT,
                UnitUtils.dipToPx(0.5),
                ResUtils.getColor(R.color._10_percent_black)
        ));

        ZXImageLoader.displayImageWithOptions(
                model.getAccountLogoUrl(), publisherAvatarView, ImageConfig.getOfficialDefaultOptions());

        // The poster and the logo load with different option sets: a fade for the poster and the
        // official default options for the logo.
        ZXImageLoader.displayImageWithOptions(
                model.getActImageUrl(), actImageView, ImageConfig.getPosterFadeOptions());

        publisherNameView.setText(model.getSubtitle());
        actTitleView.setText(model.getTitle());
    }

    /**
     * Draws the small gray pointer at the card's left edge; the shape is computed in draw from
     * dimensions only, not from the bounds.
     */
    private Drawable grayTriangleDrawable = new Drawable() {

        Path path = new Path();
        Paint paint = new Paint();

        @Override public void draw(Canvas canvas) {
            // With w as 5dp in pixels, e.g. 10px at 2x density, the path runs (10,0) to (0,10) to
            // (10,20) and closes: a left-pointing triangle 10px wide and 20px tall.
            final int w = UnitUtils.dipToPx(5.0d);

            paint.setColor(ResUtils.getColor(R.color.gray_f3f3f5));

            path.moveTo(w, 0f);
            path.lineTo(0f, w);
            path.lineTo(w, 2 * w);
            path.close();

            canvas.drawPath(path, paint);
        }

        // Alpha and color filters are ignored; the fill comes only from the color resource read on
        // each draw.
        @Override public void setAlpha(int alpha) {}

        @Override public void setColorFilter(ColorFilter colorFilter) {}

        @Override public int getOpacity() {
            return 0;
        }
    };

    @Override
    public void onUiRefresh() {
        // Reapplies every property from the model's current state; before the first bind there is
        // nothing to apply, so it does nothing.
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    /**
     * 显示活动加入成功的Dialog
     */
    public void showActJoinSuccessDialog(ActJoinSuccessDialogVM vm) {
        // Each call rebinds the passed view model before showing, so the dialog always reflects
        // the latest data even when reused.
        if (actJoinSuccessDialog == null) {
            actJoinSuccessDialog = new ActJoinSuccessDialog(getActivity());
        }
        actJoinSuccessDialog.bindViewModel(vm);
        actJoinSuccessDialog.show();
    }

    /**
     * 显示付费活动加入引导的Dialog
     */
    public void showFeeRequiredActJoinGuideDialog(FeeRequiredActJoinGuideDialogVM vm) {
        if (feeRequiredGuideDialog == null) {
            feeRequiredGuideDialog = new FeeRequiredActJoinGuideDialog(getActivity());
        }
        feeRequiredGuideDialog.bindViewModel(vm);
        feeRequiredGuideDialog.show();
    }

    /**
     * Casts the inflating context, so the view must have been inflated with an Activity context,
     * or this throws ClassCastException.
     */
    public Activity getActivity() {
        return (Activity) getAndroidView().getContext();
    }
}
