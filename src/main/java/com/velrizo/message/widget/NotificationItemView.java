/*
 * Shows a deprecated notification row made of an icon, a title and an embedded left-aligned text
 * feed item, all filled from a notification view model. createView inflates the layout, finds the
 * views, attaches a root click handler that asks the current view model to open its event, and
 * makes the root clickable with a selector background. bindViewModel stores the model and then
 * sets title, icon and nested feed item; onUiRefresh rebinds the stored model.
 */
package com.velrizo.message.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.feed.widget.left.LeftTextFeedItemView;
import com.velrizo.message.vm.NotificationItemViewModel;

@Deprecated
public class NotificationItemView implements IView<NotificationItemViewModel> {
    private final static String TAG = "xs[NotificationIV]";

    private ImageView iconView;
    private TextView titleView;
    private View rootContainer;

    private View androidView;
    private NotificationItemViewModel viewModel;
    private LeftTextFeedItemView feedItemView;

    /**
     * The context is ignored; the views exist only after createView, so binding and setClickable
     * need createView to have run first.
     */
    public NotificationItemView(Context context) {
    }

    /**
     * 让用户可以点击打开
     */
    private void setupClickListener() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view model is read at click time, so a tap after rebinding opens the newest
                // model's event and a tap before any bind does nothing.
                if (getViewModel() != null) {
                    getViewModel().openEvent();
                }
            }
        };
        rootContainer.setOnClickListener(onClickListener);
    }

    private void findViews() {
        feedItemView = (LeftTextFeedItemView) androidView.findViewById(R.id.cc_view_item_feed_text_left__in_notification_item);
        iconView = ((ImageView) this.androidView.findViewById(R.id.iv_icon__in_notification_item));
        titleView = ((TextView) this.androidView.findViewById(R.id.tv_title__in_notification_item));
        rootContainer = this.androidView.findViewById(R.id.ll_root_container__in_notification_item);
    }

    @Override
    public IView createView(Context context, ViewGroup parent) {
        // load view
        this.androidView = LayoutInflater.from(context).inflate(R.layout.widget_item_notification, parent, false);
        findViews();
        setupClickListener();
        initClickable();
        return this;
    }

    private void initClickable() {
        setClickable(true);
    }

    @Override
    public View getAndroidView() {
        return this.androidView;
    }

    /**
     * 通知信息里有什么？
     *
     * 1. 图标
     * 2. 标题
     */
    @Override
    public void bindViewModel(NotificationItemViewModel newViewModel) {
        NotificationItemViewModel oldViewModel = this.viewModel;

        this.viewModel = newViewModel;
        newViewModel.bindUi(this);

        String newTitle = newViewModel.getTitle();
        ViewUtils.setTextIfChanged(titleView, newTitle);
        // The icon drawable is replaced on every bind, unlike the title, which is set only if it
        // changed.
        iconView.setImageDrawable(newViewModel.getIcon());
        feedItemView.bindViewModel(newViewModel.getFeedItem());
    }

    private boolean clickable;
    /**
     * False until the first setClickable call, so that call always applies, even when the
     * requested value equals the default false of clickable.
     */
    private boolean clickableInitialized;
    private void setClickable(boolean value) {
        if (clickableInitialized && value == clickable) {
            return;
        }
        clickableInitialized = true;
        clickable = value;

        rootContainer.setClickable(value);
        if (value) {
            // Clickable rows get the feed item selector as background; non-clickable rows get a
            // transparent color resource.
            rootContainer.setBackgroundResource(R.drawable.selector_bg_item_feed);
        } else {
            rootContainer.setBackgroundResource(R.color.transparent);
        }
    }
    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            NotificationItemViewModel realViewModel = getViewModel();
            this.bindViewModel(realViewModel);
        }
    }

    public NotificationItemViewModel getViewModel() {
        return viewModel;
    }

    public BaseActivity getActivity() {
        // Assumes the inflating context is a BaseActivity; any other context makes this cast throw
        // ClassCastException.
        return (BaseActivity) this.getAndroidView().getContext();
    }
}
