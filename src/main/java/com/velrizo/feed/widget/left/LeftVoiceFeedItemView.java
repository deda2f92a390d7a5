/*
 * Inflates the left-side voice bubble layout and renders a VoiceFeedItemViewModel into it.
 * createView must run first, because it fills every view field that the rest of the code reads.
 * bindVoiceModel is the single rendering path. It sets the read-state look, drives the loading
 * mask, fills in the duration text and the unread dot, and sets root clickability, the nested text
 * view and the bottom bar. onUiRefresh just re-runs it with the current model. The bubble's click
 * handler changes the model's read state and then refreshes, so each state change is drawn by the
 * same bind code.
 */
package com.velrizo.feed.widget.left;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IRecyclableView;
import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.utils.DataBindingUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.voice.VoicePlayingAnimHelper;
import com.velrizo.feed.vm.VoiceFeedItemViewModel;
import com.velrizo.feed.widget.FeedItemBottomBar;

/**
 * 左侧展示的语音气泡
 */
public class LeftVoiceFeedItemView implements IRecyclableView {
    private static final String TAG = "xs[LeftTextFeedIV]";
    private View rootView;
    private TextView durationText;
    private View bgView;
    private View playingProgressBar;
    /**
     * Last clickability written to rootContainer, kept so setRootClickable can skip redundant
     * writes.
     */
    private boolean clickable;
    /**
     * Stays false until the first setRootClickable call, so that first call always writes, even
     * when the value is false.
     */
    private boolean clickableApplied;
    private LeftTextFeedItemView textFeedView;
    private View unreadMark, rootContainer;
    private FeedItemBottomBar bottomBar;
    private VoiceFeedItemViewModel viewModel;
    /**
     * Null until startLoadingMask first needs it; stopLoadingMask checks for null, so stopping
     * never creates it.
     */
    private ObjectAnimator loadingAnimator;
    private View loadingMask;

    @Override
    public IViewModel getViewModel() {
        return getVoiceViewModel();
    }

    @Override
    public void bindViewModel(IViewModel viewModel) {
        bindVoiceModel((VoiceFeedItemViewModel) viewModel);
    }

    /**
     * The context is ignored; views are built later in createView.
     */
    public LeftVoiceFeedItemView(Context context) {

    }

    private void setupClickListener() {
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped when no model is bound, and also while the voice is LOADING, so
                // the read state cannot change mid-load.
                if (viewModel != null) {
                    if (viewModel.getLoadingState() != VoiceFeedItemViewModel.LoadingState.LOADING) {
                        viewModel.toggleReadState();
                        onUiRefresh();
                    }
                }
            }
        });
    }

    private void findViews() {
        rootContainer = rootView.findViewById(R.id.rl_root_container);
        textFeedView = (LeftTextFeedItemView) rootView.findViewById(R.id.cc_view_item_feed_text_left);
        bgView = rootView.findViewById(R.id.fl_bg_item_feed_voice);
        durationText = (TextView) rootView.findViewById(R.id.tv_duration_feed_voice);
        playingProgressBar = rootView.findViewById(R.id.v_progressbar_playing_feed_voice);
        unreadMark = rootView.findViewById(R.id.v_mark_unread);
        loadingMask = rootView.findViewById(R.id.v_loading_mask);
        bottomBar = (FeedItemBottomBar) rootView.findViewById(R.id.cc_item_bottom_bar);
    }

    @Override
    public IView createView(Context context, ViewGroup parent) {
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_item_feed_voice_left, parent, false);
        findViews();
        setupClickListener();
        initViews();
        return this;
    }

    private void createLoadingAnimator() {
        // Each cycle fades the mask from transparent to opaque and back, repeating until
        // cancelled; the cycle length comes from an integer resource.
        loadingAnimator = ObjectAnimator.ofFloat(loadingMask, "alpha", 0, 1, 0);
        loadingAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        loadingAnimator.setDuration(ResUtils.getInteger(R.integer.config_veryLongAnimTime));
        loadingAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The mask is only shown while the animation runs; a cancel hides it again.
                loadingMask.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                loadingMask.setVisibility(View.GONE);
            }
        });

    }

    private void initViews() {

    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    public void bindVoiceModel(VoiceFeedItemViewModel viewModel) {
        AppDebugLog.logInfo("bind() called with: " + "this = [" + this + "], viewModel = [" + viewModel + "]");
        // The previous model is kept so both the old and the new one can be passed to
        // DataBindingUtils.unbindModel.
        VoiceFeedItemViewModel oldModel = this.viewModel;
        this.viewModel = viewModel;
        DataBindingUtils.unbindModel(this, oldModel, viewModel);
        if (viewModel != null) {
            viewModel.setView(this);
            // READING gets the selected background, 70% white duration text and the white playing
            // animation; every other read state gets the plain background and blue text, and stops
            // the blue-style animation.
            switch (viewModel.getReadState()) {
                case READING:
                    bgView.setBackgroundResource(R.drawable.shape_bg_feed_voice_selected);
                    durationText.setTextColor(ResUtils.getColor(R.color._70_percent_white));
                    showWhitePlayingAnim();
                    break;
                default:
                    bgView.setBackgroundResource(R.drawable.shape_bg_feed_voice_plain);
                    durationText.setTextColor(ResUtils.getColor(R.color.event_type_blue));
                    stopBluePlayingAnim();
                    break;
            }

            // UNLOAD is moved to LOADING, and onUiRefresh re-enters this method, where the LOADING
            // branch starts the mask; the rest of this outer call then runs as well. Any other
            // state stops the mask.
            switch (viewModel.getLoadingState()) {
                case UNLOAD:
                    viewModel.setLoadingState(VoiceFeedItemViewModel.LoadingState.LOADING);
                    onUiRefresh();
                    break;
                case LOADING: {
                    startLoadingMask();
                    break;
                }
                default:
                    stopLoadingMask();
                    break;
            }

            // The position is shown followed by a double-quote mark, so 12 becomes 12".
            String duration = String.format("%d\"", viewModel.getPosition());
            ViewUtils.setTextIfChanged(durationText, duration);
            //未读的画红点
            if (viewModel.getReadState() == VoiceFeedItemViewModel.ReadState.UNREAD) {
                // The red dot drawable is created before the mark is made visible.
                showUnreadDot();
                ViewUtils.setVisibilityRestoringAlpha(unreadMark, View.VISIBLE);
            } else {
                ViewUtils.setVisibilityRestoringAlpha(unreadMark, View.GONE);
            }
            // The whole row is clickable only while the model reports it is expanded.
            setRootClickable(viewModel.isExpanded());
            textFeedView.bindViewModel(viewModel.getTextViewModel());
            // Done last so the bottom bar reflects the same model as the rest of the bubble.
            updateBottomBar(viewModel);
        }
    }

    private void showUnreadDot() {
        // The dot background is built once; later binds reuse the drawable already on the view.
        if (unreadMark.getBackground() == null) {
            Drawable dotDrawable = ViewUtils.createSolidRect(ResUtils.getColor(R.color.bg_dot_red));
            unreadMark.setBackgroundDrawable(dotDrawable);
        }
    }

    private void updateBottomBar(VoiceFeedItemViewModel viewModel) {
        // The bar is bound only when it will be shown; when hidden it keeps its previous binding.
        if (viewModel.isBottomBarStyle()) {
            bottomBar.bindViewModel(viewModel.getBottomBarViewModel());
            ViewUtils.setVisibilityRestoringAlpha(bottomBar, View.VISIBLE);
        } else {
            ViewUtils.setVisibilityRestoringAlpha(bottomBar, View.GONE);
        }
    }

    /**
     * 动态设置rootView的是否可以点击<br/>
     * 优化性能，不点击不设置，也不要在clickable相同时设置
     *
     * @param clickable 是否可以点击
     */
    private void setRootClickable(boolean clickable) {
        // For example, a first call with false applies false and a transparent background; later
        // false calls do nothing, and a call with true switches to the selector background.
        if (!clickableApplied || clickable != this.clickable) {
            clickableApplied = true;
            this.clickable = clickable;
            rootContainer.setClickable(clickable);
            rootContainer.setBackgroundResource(clickable ? R.drawable.selector_bg_item_feed : R.color.transparent);
        }
    }

    private void showWhitePlayingAnim() {
        VoicePlayingAnimHelper.startAnim(playingProgressBar, VoicePlayingAnimHelper.ColorStyle.WHITE);
    }

    private void stopBluePlayingAnim() {
        VoicePlayingAnimHelper.stopAnim(playingProgressBar, VoicePlayingAnimHelper.ColorStyle.BLUE);
    }

    @Override
    public void onUiRefresh() {
        AppDebugLog.logInfo("refresh() called with: " + "this = [" + this + "], mViewModel = [" + viewModel + "]");
        if (viewModel != null) {
            bindVoiceModel(viewModel);
        }
    }

    public VoiceFeedItemViewModel getVoiceViewModel() {
        return viewModel;
    }

    private void startLoadingMask() {
        // Checking isRunning keeps repeated binds in LOADING from restarting the fade.
        if (!getLoadingAnimator().isRunning()) {
            getLoadingAnimator().start();
        }
    }

    private void stopLoadingMask() {
        // Cancelling fires onAnimationCancel, which also hides the mask; the extra GONE just
        // repeats that.
        if (null != loadingAnimator && loadingAnimator.isRunning()) {
            loadingAnimator.cancel();
            loadingMask.setVisibility(View.GONE);
        }
    }

    private Animator getLoadingAnimator() {
        if (null == loadingAnimator) {
            createLoadingAnimator();
        }
        return loadingAnimator;
    }
}
