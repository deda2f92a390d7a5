/*
 * Renders the header row of a summary: a title, a description line, an avatar image and an edit
 * button whose parent frame is shown or hidden as a whole. The view must first be built through
 * inflateView or createView, whose findViews call fills the child references that bindViewModel
 * uses. bindViewModel registers this view with the item and fills the fields. It shows the edit
 * frame only when the item's type is not VIEW. Clicks on the head container and on the edit button
 * both go to the item's onItemClick, and the same type check decides whether they do anything.
 */
package com.velrizo.feed.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.ISelfAndroidView;
import com.velrizo.base.IView;
import com.velrizo.base.ZXImageLoader;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.feed.vm.SummaryActivityViewModel;
import com.velrizo.feed.vm.SummaryTitleItemViewModel;

public class SummaryTitleItemView extends FrameLayout implements ISelfAndroidView<SummaryTitleItemViewModel> {
    private View rootView;


    private View headContainer;
    private ImageView avatarView;
    private TextView descView;
    private ImageView editButton;
    private TextView titleView;
    private SummaryTitleItemViewModel viewModel;

    @Override
    public IView createView(Context context, ViewGroup parentView) {
        return inflateView(context, parentView);
    }

    public SummaryTitleItemView(Context context) {
        super(context);
    }

    public SummaryTitleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SummaryTitleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SummaryTitleItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SummaryTitleItemView inflateView(Context context, ViewGroup parentView) {
        // The layout is attached to this FrameLayout, so the view is its own root and
        // getAndroidView returns this.
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_item_summary_title, this);
        findViews();
        setupClickListener();
        return this;
    }

    private void setupClickListener() {
        // Reads the viewModel field at click time, so it always acts on the latest bound item and
        // does nothing while the type is VIEW.
        ViewUtils.setClickListenerNoFast(headContainer, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(canEdit()) {
                    viewModel.onItemClick();
                }
            }
        });
    }

    private boolean canEdit() {
        // False when no model is bound, so clicks before the first bind do nothing.
        return viewModel != null && viewModel.getType() != SummaryActivityViewModel.Type.VIEW;
    }

    private void findViews() {

        headContainer = rootView.findViewById(R.id.rl_container_head);
        avatarView = (ImageView) rootView.findViewById(R.id.iv_avatar);
        descView = (TextView) rootView.findViewById(R.id.tv_desc);
        editButton = (ImageView) rootView.findViewById(R.id.iv_btn_edit_title);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
    }

    @Override
    public View getAndroidView() {
        return this;
    }

    @Override
    public void bindViewModel(final SummaryTitleItemViewModel pItem) {
        this.viewModel = pItem;
        pItem.bindUi(this);
        ViewUtils.setTextIfChanged(titleView, pItem.getTitle());
        // Built by string concatenation, so a null from either getter shows up as the text "null".
        ViewUtils.setTextIfChanged(descView, pItem.getMeetingPlace() + "编辑于" + pItem.getParticipants());
        // The value from getMeetingTime() is passed as the image source, using the avatar fade
        // display options.
        ZXImageLoader.displayImageWithOptions(pItem.getMeetingTime(), avatarView, ImageConfig.getAvatarFadeOptions());
        if(canEdit()) {
            // A new listener is set on every bind and holds the item just bound.
            // the button and the word laid over it in its frame show and hide together
            ViewUtils.setVisibilityRestoringAlpha((View) editButton.getParent(), View.VISIBLE);
            ViewUtils.setClickListenerNoFast(editButton, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pItem.onItemClick();
                }
            });
        } else {
            // INVISIBLE rather than GONE, so the frame keeps its space and the layout does not
            // shift between editable and view-only items.
            ViewUtils.setVisibilityRestoringAlpha((View) editButton.getParent(), View.INVISIBLE);
        }
    }

    @Override
    public void onUiRefresh() {
        // Rebinds the stored item; before the first bind there is nothing to refresh.
        if(viewModel != null) {
            bindViewModel(viewModel);
        }
    }
}
