/*
 * A recyclable feed card for a summary attachment, showing a type icon, title, author avatar and
 * name, relative publish time, and a resend icon when sending has failed. createView inflates the
 * layout, finds the views, wires the click listeners and paints the backgrounds. bind then fills
 * the card from a SummaryFeedItemViewModel and registers this view on that model. The card click
 * calls onItemClick and the resend area calls refresh. Both listeners look up the current model at
 * click time, so they stay correct across rebinds.
 */
package com.velrizo.detail.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IRecyclableView;
import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;
import com.velrizo.base.ZXImageLoader;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StyleUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.feed.SendState;
import com.velrizo.feed.vm.SummaryFeedItemViewModel;

/**
 *
 * 汇总附件项目。<br/>
 */
public class SummaryAttachmentItemView implements IRecyclableView{
    private static final String TAG = "xs[LeftTextFeedIV]";

    public SummaryAttachmentItemView(Context context){}

    @Override
    public IViewModel getViewModel() {
        return getFeedItemViewModel();
    }

    public SummaryFeedItemViewModel getFeedItemViewModel(){
        return viewModel;
    }

    @Override
    public void bindViewModel(IViewModel viewModel) {
        // A model of any other type fails the cast. A null model passes through, and bind then
        // leaves the views untouched.
        bind((SummaryFeedItemViewModel) viewModel);
    }

    private void findViews(){
        rootView = itemView.findViewById(R.id.rl_root_container);
        summaryContainer = itemView.findViewById(R.id.rl_container_summary);
        contentContainer = itemView.findViewById(R.id.fl_content_container_summary);
        iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
        titleView = (TextView) itemView.findViewById(R.id.tv_content_title);
        avatarView = (ImageView) itemView.findViewById(R.id.iv_author_avatar);
        authorNameView = (TextView) itemView.findViewById(R.id.tv_author_name);
        publishTimeView = (TextView) itemView.findViewById(R.id.tv_publish_before_str);
        resendTouchArea = itemView.findViewById(R.id.fl_touch_area_resend_icon);
        resendIconView = itemView.findViewById(R.id.v_resend_icon);
    }

    private void applyBackgrounds(){
        float cornerRadius = UnitUtils.dipToPx (3);
        // Every entry in the radius array uses the same 3dp value.
        float[] rp =  new float [] {cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        // The summary container gets a white rounded shape with a 0.5dp divider-colored stroke,
        // passed through wrapWithRipple.
        summaryContainer.setBackgroundDrawable(
                ViewUtils.wrapWithRipple(
                        ViewUtils.createRoundedRectFull(Color.WHITE, rp,
                                UnitUtils.dipToPx(0.5), ResUtils.getColor(R.color.divider_gray_darker)))
        );

        iconView.setBackgroundDrawable(ViewUtils.createRoundedRect(
                ResUtils.getColor(R.color.event_type_blue), UnitUtils.dipToPx(6)));
    }

    @Override
    public IView createView(Context context, ViewGroup container) {
        itemView = LayoutInflater.from(context).inflate(R.layout.widget_item_attachment_summary,container,false);
        findViews();
        // Listeners are attached once here, since each one reads the bound model only when
        // clicked.
        bindClickListeners();
        applyBackgrounds();
        return this;
    }

    @Override
    public View getAndroidView() {
        return itemView;
    }

    public void bind(SummaryFeedItemViewModel viewModel){
        this.viewModel = viewModel;
        if( viewModel != null ){
            // Gives the model a reference to this view.
            viewModel.setAttachmentView(this);
            
            // The view type value is used directly as a drawable resource id.
            iconView.setImageResource(viewModel.getViewType());
            ViewUtils.setTextIfChanged (titleView, viewModel.getTitle());
            
            ZXImageLoader.displayImageWithOptions(viewModel.getModel().getCreatorAvatarUrl(), avatarView, ImageConfig.getAvatarFadeOptions());
            ViewUtils.setTextIfChanged (authorNameView, viewModel.getModel().getCreatorName());
            // The relative time string is suffixed with "发布".
            ViewUtils.setTextIfChanged (publishTimeView, viewModel.getRelativeTime() + "发布");

            // Because cards are recycled, both branches set the icon visibility, the touch area's
            // clickability and the pressed effect, so no state from a previous model remains.
            if(viewModel.getSendState() == SendState.FAILED){
                // ... 显示发送失败图标 ...
                ViewUtils.setVisibilityIfChanged (resendIconView, View.VISIBLE);
                ViewUtils.setClickListenerOrClear(resendTouchArea, resendClickListener);
                StyleUtils.setPressedEffectEnabled(contentContainer, false);
            } else {
                ViewUtils.setVisibilityIfChanged (resendIconView, View.GONE);
                // Turning off clickable stops taps from reaching the resend listener, even though
                // it may still be attached.
                resendTouchArea.setClickable(false);
                StyleUtils.setPressedEffectEnabled(contentContainer, true);
            }
        }
    }

    @Override
    public void onUiRefresh() {
        // Rebinds the current model; does nothing before the first non-null bind.
        if( viewModel != null ){
            bind(viewModel);
        }
    }

    private void bindClickListeners(){
        ViewUtils.setClickListenerOrClear(summaryContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( getFeedItemViewModel() != null ){
                    getFeedItemViewModel().onItemClick();
                }
            }
        });

        // Created here but attached only when bind sees a FAILED send state.
        resendClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( getFeedItemViewModel() != null ){
                    getFeedItemViewModel().refresh();
                }
            }
        };
    }

    private View rootView;

    private TextView titleView;
    private ImageView iconView;

    private TextView authorNameView;
    private ImageView avatarView;
    private TextView publishTimeView;
    private View resendIconView;
    private View resendTouchArea;
    private View contentContainer;
    private View summaryContainer;

    private SummaryFeedItemViewModel viewModel;
    private View.OnClickListener resendClickListener;

    private View itemView;
}
