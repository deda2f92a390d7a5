/*
 * Hosts a scrolling detail page whose header look follows the view model's OrganizerStyle: a
 * floating avatar (FAB), a text-only header, or an avatar with name and attendee count. The view
 * is inflated once and cached, with an ActDetailScrollableContent or EventDetailScrollableContent
 * body chosen by the view model's type. A view model must be bound before the view is created.
 * bindViewModel then pushes header colors, visibility, pull limits, body content and the bottom
 * bar into the views, and onUiRefresh repeats it. All scroll sources and header resizes feed
 * updateScrollProgress, which drives header fades, offsets, background colors and an optional
 * external listener.
 */
package com.velrizo.detail.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.BaseFragment;
import com.velrizo.base.IFragment;
import com.velrizo.base.ZXImageLoader;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.fp.Provider;
import com.velrizo.base.image.VerticalBiColorDrawable;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.opensourcemodified.com.handmark.pulltorefresh.library.OverScrollScrollView;
import com.velrizo.base.opensourcemodified.com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.MathUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ScreenUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.utils.XsColorUtils;
import com.velrizo.base.widget.AlertDialog;
import com.velrizo.base.widget.BottomBar;
import com.velrizo.base.widget.InformAlertDialog;
import com.velrizo.base.widget.TopToast;
import com.velrizo.base.widget.bottombar.BottomBarViewModel;
import com.velrizo.base.widget.dialog.AlertDialogVM;
import com.velrizo.base.widget.dialog.abs.BaseFullScreenAnimDialog;
import com.velrizo.base.widget.lifecyclelistenable.ListenableFrameLayout;
import com.velrizo.base.widget.lifecyclelistenable.ListenableLinearLayout;
import com.velrizo.base.widget.lifecyclelistenable.ListenableScrollView;
import com.velrizo.base.widget.lifecyclelistenable.SizeChangedListener;
import com.velrizo.base.widget.voice.VoicePlayingAnimHelper;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.detail.vm.ActDetailContentFragmentVM;
import com.velrizo.detail.vm.BottomChoicePanel1VM;
import com.velrizo.detail.vm.abs.DetailContentFragmentVM;
import com.velrizo.detail.widget.ActDetailScrollableContent;
import com.velrizo.detail.widget.BottomChoicesPanel1;
import com.velrizo.detail.widget.EventDetailScrollableContent;
import com.velrizo.detail.widget.abs.IDetailScrollableContent;
import com.velrizo.editevent.audioplayer.AudioParam;
import com.velrizo.editevent.audioplayer.AudioPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class DetailContentFragment extends BaseFragment implements IFragment<DetailContentFragmentVM> {
    public static final String TAG = "xs[EventDetailF]";

    private static final boolean ALWAYS_TRUE = true;

    /**
     * Lower bound for the placeholder below the scrollable body, so it never collapses below 66dp
     * even when the body is taller than the main container.
     */
    private static final int MIN_CONTENT_HEIGHT = UnitUtils.dipToPx(66.0);

    // 一旦置为 true，就不再改变
    private boolean keyboardHeightApplied;

    View mainContainer;
    OverScrollScrollView scrollContainer;
    ListenableLinearLayout contentContainer;
    private ListenableLinearLayout headerContainer;
    // AVATAR_IN_HEADER 样式下才显示 组织者头像，名字，参加人数
    private ListenableLinearLayout centralMemberContainer;
    private View rootView;
    View fragmentContainer;
    private ListenableLinearLayout infoHeaderContainer;

    /**
     * Set only through bindViewModel; createContentView throws if it is still null, and most
     * methods dereference it without a null check.
     */
    private DetailContentFragmentVM viewModel;

    /**
     * Two-color background on mainContainer. The top color is set by refreshHeader and
     * updateHeaderColor, and the split point follows the visible part of the header via
     * updateHeaderBackground.
     */
    private VerticalBiColorDrawable headerBackground;

    private BottomBar bottomBar;

    private LinearLayout markToastContainer;

    private ListenableScrollView scrollView;
    TextView ownerNameView;
    TextView attendeesCountView;
    ImageView ownerPhotoView;

    private DetailActivity.ShowMode showMode;

    /**
     * Optional observer of header collapse; it receives every updateScrollProgress result except
     * when the remaining header height is exactly 0.
     */
    private OnHeaderHeightChangedListener headerHeightListener;

    private ImageView avatarFab;
    private BottomChoicesPanel1 bottomChoicesPanel;

    private View fabContainer;
    private TextView infoTitleView;
    private TextView infoOrganizerView;
    private View inviteStatement;
    private AlertDialog alertDialog;
    private FrameLayout audioButton;
    private AudioPlayer audioPlayer;
    private Handler audioHandler;
    /**
     * Last playback state delivered to AudioCallbackHandler; it starts at 0, and the audio
     * button's click handler branches on it.
     */
    private int audioState;

    private View voiceAnimContainer;
    private View autoCompletionPlaceholder;
    private View scrollableContentView;
    private IDetailScrollableContent scrollableContent;
    /**
     * Measured height of the scrollable body from the last adjustContentHeight pass; despite the
     * name it tracks the body view, not the header, and prevents recomputing the placeholder when
     * the body size is unchanged.
     */
    private int lastHeaderMeasuredHeight;
    private ListenableFrameLayout rootFrameLayout;

    @Override
    public void showToast(String msg) {
        super.showToast(msg);
    }

    @Deprecated
    private TextView organizerNameFabView;
    /**
     * Both providers are supplied by the host through setTopBarProviders and stay null otherwise;
     * animateInfoHeader falls back to its own title view when the title provider is absent.
     */
    private Provider<TextView> topBarTitleProvider;
    private Provider<ViewGroup> extraScrollProvider;

    /**
     * Receives playback callbacks for the audio player. Holding the fragment through a
     * WeakReference means pending messages do not keep a destroyed fragment reachable, and
     * messages arriving after it is collected are dropped.
     */
    private static class AudioCallbackHandler extends Handler {
        private WeakReference<DetailContentFragment> fragmentRef;

        public AudioCallbackHandler(DetailContentFragment f) {
            fragmentRef = new WeakReference<>(f);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null) return;
            DetailContentFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            // Only message code 16 is handled; its obj must be an Integer state, otherwise the
            // cast throws.
            switch (msg.what) {
                case 16:
                    fragment.audioState = (Integer) msg.obj;
                    // State 2 starts the blue voice animation; 0, 1 and 3 stop it; any other value
                    // only updates audioState.
                    switch (fragment.audioState) {
                        case 0:
                        case 1:
                        case 3:
                            VoicePlayingAnimHelper.stopAnim(fragment.voiceAnimContainer,
                                    VoicePlayingAnimHelper.ColorStyle.BLUE);
                            break;
                        case 2:
                            VoicePlayingAnimHelper.startAnim(fragment.voiceAnimContainer,
                                    VoicePlayingAnimHelper.ColorStyle.BLUE);
                            break;
                    }
                    break;
            }
        }
    }

    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view lets the fragment survive view re-creation without
        // re-inflating or rebinding listeners twice.
        if (rootView != null) return rootView;

        // 检查完整性，缺失 ViewModel 则抛异常
        checkViewModel();
        // The order below matters: bindViews fills the fields that initScrollableContent needs
        // (contentContainer, mainContainer), and bindViewModel relies on scrollableContent and
        // headerBackground created there.
        rootView = inflater.inflate(R.layout.fragment_event_detail, container, false);
        bindViews(rootView);
        bindListeners();
        initScrollableContent();
        bindViewModel(getViewModel());
        return rootView;
    }

    private void initScrollableContent() {
        // 在 ViewModel 设置之前，先布局上基本的子页面
        if (getViewModel() instanceof ActDetailContentFragmentVM) {
            scrollableContent = new ActDetailScrollableContent(getContext())     // 简单封装「需要滚动的部分」，方便动态布局
                    .inflate(getContext(), contentContainer);
        } else {
            scrollableContent = new EventDetailScrollableContent(getContext()) // 简单封装「需要滚动的部分」，方便动态布局
                    .inflateView(getContext(), contentContainer);
        }

        scrollableContentView = scrollableContent.getAndroidView();
        // Index 1 places the body after the first child of contentContainer, so the layout must
        // provide at least one child there.
        contentContainer.addView(scrollableContentView, 1);

        headerBackground = new VerticalBiColorDrawable();
        mainContainer.setBackgroundDrawable(headerBackground);
    }

    /**
     * 绑定视图
     *
     * @param rootView
     */
    private void bindViews(View rootView) {
        rootFrameLayout = (ListenableFrameLayout) rootView.findViewById(R.id.fl_event_detail);
        contentContainer = (ListenableLinearLayout) rootView.findViewById(R.id.ll_event_detail_content_container);

        headerContainer = (ListenableLinearLayout) rootView.findViewById(R.id.ll_container_header);
        // OrganizerStyle.AVATAR_IN_HEADER 样式下才显示的 组织者信息 (组织者头像，组织者名字 。。。)
        centralMemberContainer = (ListenableLinearLayout) rootView.findViewById(R.id.ll_container_header_central_member__in_event_detail);
        // 组织者头像
        ownerPhotoView = (ImageView) rootView.findViewById(R.id.iv_event_detail_owner_photo);
        ownerNameView = (TextView) rootView.findViewById(R.id.tv_event_detail_owner_name);
        attendeesCountView = (TextView) rootView.findViewById(R.id.tv_btn_attendees_count__in_event_detail);
        inviteStatement = rootView.findViewById(R.id.tv_invite_statement);
        // 仅用于 OrganizerStyle.ONLY_TEXT_IN_HEADER 样式
        infoHeaderContainer = (ListenableLinearLayout) rootView.findViewById(R.id.ll_container_info_header);
        infoTitleView = (TextView) rootView.findViewById(R.id.tv_info_title);
        infoOrganizerView = (TextView) rootView.findViewById(R.id.tv_info_organizer);

        bottomBar = (BottomBar) rootView.findViewById(R.id.cc_bottom_bar__in_event_detail_fragment);

        scrollContainer = (OverScrollScrollView) rootView.findViewById(R.id.ossv_content_container);
        // The inner scroll view lives inside the over-scroll container; both report scroll
        // offsets, and updateScrollProgress sums them.
        scrollView = (ListenableScrollView) scrollContainer.getRefreshableView();
        fragmentContainer = rootView.findViewById(R.id.fl_event_detail_fragment_container);
        mainContainer = rootView.findViewById(R.id.rl_event_detail_main_container);
        audioButton = (FrameLayout) rootView.findViewById(R.id.fl_btn_event_audio);
        voiceAnimContainer = rootView.findViewById(R.id.v_voice_reading_anim_container);
        markToastContainer = (LinearLayout) rootView.findViewById(R.id.ll_event_detail_mark_toast);

        fabContainer = rootView.findViewById(R.id.rl_fab_container);
        avatarFab = (ImageView) rootView.findViewById(R.id.iv_avatar_fab);
        organizerNameFabView = (TextView) rootView.findViewById(R.id.tv_name_organizer_beside_fab);

        autoCompletionPlaceholder = rootView.findViewById(R.id.fl_auto_completion_and_bottom_placeholder);
    }

    public void showOnlyForRegisterDialog() {
        String title = ResUtils.getString(R.string.event_detail_only_for_register);
        InformAlertDialog.show(getBaseActivity(), title, null, ResUtils.getString(R.string.close), null);
    }

    /**
     * 刷新Fab头的内容
     */
    private void updateFabHeader() {
        // Header height is derived from screen width: a 1080px-wide screen gives 1080 / 1.6875 =
        // 640, from which setHeaderHeight then subtracts the top bar height.
        setHeaderHeight((int) (ScreenUtils.getScreenWidth() / 1.6875f));
        // The title doubles as the avatar image address, so a null title means no FAB at all.
        if (getViewModel().getTitle() == null) {
            ViewUtils.setVisibilityRestoringAlpha(fabContainer, View.GONE);
        } else {
            ViewUtils.setVisibilityRestoringAlpha(fabContainer, View.VISIBLE);
            ZXImageLoader.displayImageWithOptions(getViewModel().getTitle(), avatarFab, ImageConfig.getOfficialDefaultOptions());
            ViewUtils.setTextIfChanged(organizerNameFabView, getViewModel().getSubtitle());
        }
    }

    private int getTopBarHeight() {
        return ResUtils.getDimensionPixelSize(R.dimen.top_bar_default_height);
    }

    /**
     * 按组织者样式切换头部的显示：
     * 1. FAB 悬浮头像
     * 2. ONLY_TEXT_IN_HEADER 纯文本信息头
     * 3. AVATAR_IN_HEADER 组织者头像、名字、参加人数
     */
    private void applyOrganizerStyle() {
        // Each branch shows exactly one of the three header variants and hides the other two; any
        // style not listed falls through to the avatar-in-header layout.
        switch (getViewModel().getOrganizerStyle()) {
            case ONLY_TEXT_IN_HEADER:
                showInfoHeader();
                hideFabContainer();
                hideCentralMember();
                break;

            case FAB:
                updateFabHeader();
                hideCentralMember();
                hideInfoHeader();
                break;

            case AVATAR_IN_HEADER:
            default:
                showCentralMemberInfo();
                hideFabContainer();
                hideInfoHeader();
                break;
        }
    }

    private void hideInfoHeader() {
        ViewUtils.setVisibilityRestoringAlpha(infoHeaderContainer, View.GONE);
    }

    private void hideFabContainer() {
        ViewUtils.setVisibilityRestoringAlpha(fabContainer, View.GONE);
    }

    private void showInfoHeader() {
        ViewUtils.setVisibilityRestoringAlpha(infoHeaderContainer, View.VISIBLE);
        ViewUtils.setTextIfChanged(infoTitleView, getViewModel().getEventTitle());
        ViewUtils.setTextIfChanged(infoOrganizerView, "来自  " + getViewModel().getSubtitle());
    }

    private void hideCentralMember() {
        ViewUtils.setVisibilityRestoringAlpha(centralMemberContainer, View.GONE);
    }

    private void bindListeners() {
        // One listener is shared so a header resize re-runs the scroll effects, because progress
        // is computed relative to the header height.
        SizeChangedListener l = new SizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                updateScrollProgress();
            }
        };
        headerContainer.setOnSizeChangedListener(l);
        attendeesCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getViewModel().onAttendeesClick();
            }
        });

        // Pull-to-refresh over-scroll and normal content scroll are tracked separately, and both
        // must trigger an update so the header reacts to either gesture.
        scrollContainer.addOnScrollChangedListener(new PullToRefreshBase.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(View view, int l, int t, int oldl, int oldt) {
                updateScrollProgress();
            }
        });
        scrollView.setOnScrollChangedListener(new ListenableScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
                updateScrollProgress();
            }
        });

        avatarFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getViewModel().onOrganizerAvatarClick();
            }
        });

        // Whenever the content container changes size, the placeholder below the body is resized
        // so short content still reaches the bottom of mainContainer.
        contentContainer.setOnSizeChangedListener(new SizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                adjustContentHeight(scrollableContentView, autoCompletionPlaceholder, mainContainer);
            }
        });

        rootFrameLayout.setOnSizeChangedListener(new SizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // Only editable view models freeze the root height; read-only pages let
                // mainContainer follow the window.
                if (getViewModel() != null) {
                    if (getViewModel().isEditable()) {
                        solidateRootHeight();
                    }
                }
            }
        });

        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while the fragment is detached or there is no audio URL.
                if (TextUtils.isEmpty(getViewModel().getAudioUrl()) || getContext() == null)
                    return;
                AppDebugLog.logEventAudio(getViewModel().getAudioUrl());
                // 0：未开始；2：播放中
                if (audioState != 0) {
                    switch (audioState) {
                        case 2:
                            audioPlayer.pause();
                            break;
                        default:
                            audioPlayer.play();
                            break;
                    }
                }
            }
        });
    }

    private void refreshRootHeight() {
        solidateRootHeight();
    }

    /***
     * 凝固根布局高度
     * <p/>把 mainContainer 的高度固定为 rootFrameLayout 当前的高度。
     * <p/>用户弹出键盘可能造成高度变化。
     */
    private void solidateRootHeight() {
        // Takes the root frame's current height as the target for mainContainer's fixed layout
        // height.
        int desireHeight = rootFrameLayout.getHeight();
        AppDebugLog.logDetailContentHeight("solidateRootHeight() called with: desireHeight = [" + desireHeight + "], ScreenUtils.getWindowContentHeight(getActivity()) = [" + ScreenUtils.getWindowContentHeight(getActivity()) + "], getTopBarHeight() = [" + getTopBarHeight() + "], fl_event_detail_main_container.getLayoutParams().height = [" + mainContainer.getLayoutParams().height + "]");

        // Heights smaller than the window content area minus the top bar are treated as transient
        // (for example while a keyboard is shown) and are ignored.
        boolean isCurrentHeightValid = desireHeight >= ScreenUtils.getWindowContentHeight(getActivity()) - getTopBarHeight();
        if (isCurrentHeightValid) {
            int currentHeight = mainContainer.getLayoutParams().height;
            if (currentHeight == desireHeight) {
                AppDebugLog.logDetailContentHeight("currentHeight == desireHeight = [" + currentHeight + "], return.");
            } else {
                boolean isKeyboardChanged = KeyboardUtils.notifyKeyboardStatus(desireHeight, currentHeight, null);
                AppDebugLog.logDetailContentHeight("isKeyboardChanged = [" + isKeyboardChanged + "]");

                // 首次、高度变大、或键盘未变化时才固定高度
                boolean needToSolidateHeight = !keyboardHeightApplied || desireHeight > currentHeight || !isKeyboardChanged;

                if (needToSolidateHeight) {
                    // 一旦为true，就不再改变
                    keyboardHeightApplied = true;
                    final int finalDesireHeight = desireHeight;
                    // The layout change is posted instead of run inline, because this method is
                    // reached from a size-change callback.
                    ThreadUtils.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mainContainer.getLayoutParams().height = finalDesireHeight;
                            mainContainer.requestLayout();
                        }
                    });
                }
            }
        } else {
            AppDebugLog.logDetailContentHeight("isCurrentHeightValid = [" + isCurrentHeightValid + "]");
        }
    }

    /**
     * 显示组织者信息
     */
    private void showCentralMemberInfo() {
        ViewUtils.setVisibilityRestoringAlpha(centralMemberContainer, View.VISIBLE);
        // The attendee count is shown as the number followed by a localized suffix string. The
        // title serves as the avatar image address and the subtitle as the truncated owner name.
        int attendeesCount = getViewModel().getAttendeeCount();
        ZXImageLoader.displayImageWithOptions(getViewModel().getTitle(), ownerPhotoView, ImageConfig.getAvatarFadeOptions());

        ViewUtils.setTextIfChanged(ownerNameView, StringUtils.truncate(getViewModel().getSubtitle()));
        attendeesCountView.setText(attendeesCount + ResUtils.getString(R.string.event_detail_attends));

        // A non-empty empty text replaces the attendee count with the invite statement; the two
        // are never shown together.
        if (TextUtils.isEmpty(getViewModel().getEmptyText())) {
            ViewUtils.setVisibilityRestoringAlpha(inviteStatement, View.GONE);
            ViewUtils.setVisibilityRestoringAlpha(attendeesCountView, View.VISIBLE);
        } else {
            ViewUtils.setVisibilityRestoringAlpha(inviteStatement, View.VISIBLE);
            ViewUtils.setVisibilityRestoringAlpha(attendeesCountView, View.GONE);
        }

    }

    /**
     * Sizes the placeholder to the space left under the body: with a 1800px main container and a
     * 1500px body it becomes 300px, while a 1780px body would give 20px, which is raised to
     * MIN_CONTENT_HEIGHT.
     */
    private void adjustContentHeight(View view, View emptyPlaceholderContainer, View mainContainer) {
        int placeHolderViewMeasuredHeight = emptyPlaceholderContainer.getMeasuredHeight();
        int viewMeasuredHeight = view.getMeasuredHeight();

        // Skips all work when the body height has not changed since the previous call, so repeated
        // size callbacks do not keep requesting layout.
        if (viewMeasuredHeight != lastHeaderMeasuredHeight) {
            final int finalViewMeasuredHeight = viewMeasuredHeight;

            lastHeaderMeasuredHeight = viewMeasuredHeight;

            int desireHeight = mainContainer.getHeight() - finalViewMeasuredHeight;
            int maxHeight = Math.max(MIN_CONTENT_HEIGHT, desireHeight);
            final View finalEmptyPlaceholderContainer = emptyPlaceholderContainer;
            final ViewGroup.LayoutParams lp = emptyPlaceholderContainer.getLayoutParams();

            if (lp.height != maxHeight) {
                // The new height is written at once, but the layout request is posted through
                // ThreadUtils.postToMainThread rather than issued inside the size-change callback.
                lp.height = maxHeight;

                ThreadUtils.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        finalEmptyPlaceholderContainer.requestLayout();
                    }
                });
            }
        }
    }

    /**
     * 根据两层滚动容器的滚动距离，刷新头部效果并通知外部监听
     */
    private void updateScrollProgress() {
        if (scrollView != null && scrollContainer != null) {
            // Combined offset of both scroll layers. Pulling the outer container can make it
            // negative, which the animation methods treat as zero progress.
            int totalScroll = scrollView.getScrollY() + scrollContainer.getScrollY();
            int headerHeight = getHeaderHeight();
            // Progress is scroll relative to header height; for 150px scrolled with a 600px header
            // it is 0.25 and the remaining header height is 450. Only the clamped value drives
            // colors, but the listener also receives the raw one.
            float scrollProgress = totalScroll * 1.0f / headerHeight;
            float clampedProgress = MathUtils.clamp(scrollProgress, 0, 1);

            int remainHeaderHeight = getHeaderHeight() - totalScroll;
            onScrollOffset(totalScroll);
            updateHeaderColor(clampedProgress);

            if (headerHeightListener != null && remainHeaderHeight != 0) {
                headerHeightListener.onHeaderHeightChanged(
                        remainHeaderHeight, headerHeight, scrollProgress, clampedProgress);
            }
        }
    }

    /**
     * @param progress 0 ~ 1 的滚动进度
     */
    private void updateHeaderColor(float progress) {
        // FAB style leaves the header colors untouched while scrolling.
        if (getViewModel().getOrganizerStyle() == OrganizerStyle.AVATAR_IN_HEADER ||
                getViewModel().getOrganizerStyle() == OrganizerStyle.ONLY_TEXT_IN_HEADER) {
            int topColor = getViewModel().getInstanceColor();
            switch (getViewModel().getOrganizerStyle()) {
                case ONLY_TEXT_IN_HEADER:
                    topColor = getViewModel().getInstanceColor();
                    break;

                case AVATAR_IN_HEADER:
                default:
                    // In avatar style the top color goes from 90% to full opacity as the header
                    // collapses: progress 0 gives 0.9, 0.5 gives 0.95, and 1 gives 1.0.
                    float alpha = 0.9f + (1f - 0.9f) * progress;
                    topColor = XsColorUtils.applyAlpha(topColor, alpha);
                    break;
            }
            int bottomColor = ResUtils.getColor(R.color.bg_white);
            headerBackground.setColors(topColor, bottomColor);
        }
    }

    private void onScrollOffset(int totalScroll) {
        updateHeaderBackground(totalScroll);
        applyScrollEffects(totalScroll);
    }


    /**
     * Each animation checks its own container's visibility, so only the header variant chosen by
     * applyOrganizerStyle actually moves.
     */
    private void applyScrollEffects(int totalScroll) {
        animateCentralMember(totalScroll);
        animateFab(totalScroll);
        animateInfoHeader(totalScroll);
    }

    public void setTopBarProviders(Provider<TextView> pTvTitle, Provider<ViewGroup> pContainer) {
        topBarTitleProvider = pTvTitle;
        extraScrollProvider = pContainer;
    }

    /**
     * 信息头随滚动的位移、透明度及标题缩放动画
     *
     * @param totalScroll 滚动像素距离，第一次按下，没有滚动过，就是0
     */
    private void animateInfoHeader(int totalScroll) {
        // Skipped unless the text-only header is showing.
        if (infoHeaderContainer.getVisibility() == View.VISIBLE) {
            // 0.5 表示以一半的速度位移
            int animatedY = (int) (totalScroll < 0 ? -totalScroll * 0.5 : -totalScroll * 0.5);

            TextView tvTopBarTitle;
            if (topBarTitleProvider != null) {
                tvTopBarTitle = topBarTitleProvider.provide();
                // 由顶部栏的标题接替显示
                ViewUtils.setVisibilityRestoringAlpha(infoTitleView, View.INVISIBLE);

            } else {
                tvTopBarTitle = infoTitleView;
            }
            ViewUtils.setVisibilityRestoringAlpha(tvTopBarTitle, View.VISIBLE);
            infoHeaderContainer.setScrollY(animatedY);

            if (extraScrollProvider != null) {
                // Adding totalScroll back gives the extra container a net offset of half the
                // scroll in the opposite direction: 200px scrolled yields +100.
                extraScrollProvider.provide().setScrollY(animatedY + totalScroll);
            }

            float progress;
            if (totalScroll <= 0) {
                progress = 0;
            } else {
                // Fading starts after 20% of the header has scrolled and completes at 40%: with a
                // 500px header, 100px gives progress 0, 150px gives 0.5, and 200px gives 1.
                float ratio = totalScroll / (getHeaderHeight() * 0.4f);
                ratio = ratio * 2 - 1;
                progress = MathUtils.clamp(ratio, 0, 1);
            }
            float alpha = 1 - progress;

            infoHeaderContainer.setAlpha(alpha);
            if (extraScrollProvider != null) {
                extraScrollProvider.provide().setAlpha(alpha);
            }

            double countValue = 0.6366197723675814;

            double t = progress / countValue;
            // The title scale is cos of a value that grows with progress, so it is exactly 1 at
            // progress 0 and shrinks as the header fades.
            float scale = (float) Math.cos(t / 3);
            tvTopBarTitle.setScaleX(scale);
            tvTopBarTitle.setScaleY(scale);
        }
    }

    /**
     * 对FAB的滚动动画。
     */
    private void animateFab(int totalScroll) {
        if (fabContainer.getVisibility() == View.VISIBLE) {

            // Moves the FAB with the scroll, starting offset by the header height minus 35dp.
            int scrollY = totalScroll - getHeaderHeight() + UnitUtils.dipToPx(35.0);
            fabContainer.setScrollY(scrollY);

            float alphaProgress;

            // The FAB and the name beside it fade over 80% of the header height: with a 500px
            // header, 200px gives alpha 0.5, and 400px or more gives 0.
            alphaProgress = totalScroll <= 0 ? 0 : totalScroll * 1.0f / (getHeaderHeight() * 0.8f);
            float alpha = 1 - Math.min(alphaProgress, 1);

            avatarFab.setAlpha(alpha);
            organizerNameFabView.setAlpha(alpha);
        }
    }

    private void updateHeaderBackground(int totalScroll) {

        // Places the color split at the bottom edge of the still-visible header: a 600px header
        // scrolled 150px splits at 450.
        headerBackground.setDividers(getHeaderHeight() - totalScroll);

    }

    private int getHeaderHeight() {
        // Uses the laid-out height, so it is 0 until the header has been measured.
        return headerContainer.getHeight();

    }

    private void setHeaderHeight(int targetHeight) {
        ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
        // Positive targets are reduced by the top bar height and floored at 0. Non-positive values
        // such as layout-param constants pass through unchanged.
        if (targetHeight > 0) targetHeight = Math.max(targetHeight - getTopBarHeight(), 0);


        // Negative heights always trigger a layout request, even when they equal the current
        // value.
        if (lp.height != targetHeight || targetHeight < 0) {
            lp.height = targetHeight;
            headerContainer.requestLayout();
        }
    }

    private void animateCentralMember(int totalScroll) {

        if (centralMemberContainer.getVisibility() == View.VISIBLE) {
            // Same half-speed parallax as the info header. The fade completes at 40% of header
            // height: with a 500px header, 100px scrolled gives alpha 0.5.
            centralMemberContainer.setScrollY((int) (-totalScroll * 0.5));
            float alphaProgress;
            alphaProgress = totalScroll <= 0 ? 0 : totalScroll * 1.0f / (getHeaderHeight() * 0.4f);
            float alpha = 1 - Math.min(alphaProgress, 1);
            centralMemberContainer.setAlpha(alpha);
        }
    }


    public void showMarkToast(boolean isCollect) {
        if (isCollect) {
            showToast(true, ResUtils.getString(R.string.event_detail_mark_success));
        } else {
            showToast(false, ResUtils.getString(R.string.event_detail_cancel_mark));
        }
    }

    private void checkViewModel() {
        if (viewModel == null) {
            // Enforces that bindViewModel has been called before the view is created.
            throw new IllegalArgumentException("ViewModel must pass to " + getClass().getSimpleName() + " before createView().");
        }
    }

    private void showToast(boolean isCollect, String message) {
        // Green and gray styles differ only in background color. The same container is reused for
        // every toast, and the text is replaced on each call.
        final TextView collectToastContainer = (TextView) rootView.findViewById(R.id.tv_event_detail_mark_toast);
        if (isCollect) {
            markToastContainer.setBackgroundColor(ResUtils.getColor(R.color.bg_btn_blue));
        } else {
            markToastContainer.setBackgroundColor(Color.argb(255, 30 + 114, 46 + 112, 57 + 112));
        }
        collectToastContainer.setText(message);
        ObjectAnimator showTipAnimator = ObjectAnimator.ofFloat(markToastContainer, "alpha", 1); // 实现 透明度 变化动画
        ObjectAnimator hideTipAnimator = ObjectAnimator.ofFloat(markToastContainer, "alpha", 0);
        AnimatorSet animatorSet = new AnimatorSet();
        // Fade-in runs first, then fade-out. setDuration on the set applies 800ms to each child
        // animation, so one toast lasts about 1.6 seconds.
        animatorSet.play(showTipAnimator).before(hideTipAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Resetting alpha to 0 before showing makes each toast fade in from transparent,
                // even if a previous one left it partly visible.
                markToastContainer.setAlpha(0);
                markToastContainer.setVisibility(View.VISIBLE);
            }
        });
        animatorSet.setDuration(800);
        // 先显示，再淡出
        animatorSet.start();
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only when a view model is bound.
        if (getViewModel() != null) {
            getViewModel().onActivityResult(requestCode, resultCode, data);
        }
    }

    public DetailContentFragmentVM getViewModel() {
        return viewModel;
    }

    @Override
    public void bindViewModel(DetailContentFragmentVM vm) {
        // The view model is stored and linked back to this fragment even before a view exists, so
        // createContentView can finish the binding later.
        this.viewModel = vm;
        viewModel.setFragment(this);
        if (rootView == null) {
            // 下次 initView 时，记得调用 bindViewModel
            return;
        }

        // 1. 刷新头部背景色
        refreshHeader();

        applyOrganizerStyle();

        // The audio button is hidden on every bind, whatever the view model holds.
        hideAudioButton();

        applyStyle(vm.getOrganizerStyle());

        // 3. 刷新子页面
        scrollableContent.bindViewModel(vm);

        // 4. 设置底部栏
        BottomBarViewModel barVM = vm.getBottomBar();
        setBottomBarModel(barVM);

        // A read-only page shows a progress indicator only in MULTIPLE_LEFT and SINGLE_WITH_TITLE
        // modes and leaves it unchanged in other modes; a writable page always dismisses it.
        if (vm.isReadOnly()) {

            if (vm.getActivityVM() != null && vm.getActivityVM().getShowMode() != null) {
                switch (vm.getActivityVM().getShowMode()) {
                    case MULTIPLE_LEFT:
                    case SINGLE_WITH_TITLE:
                        showProgress("");
                        break;

                    default:
                        break;
                }
            }
        } else {
            dismissProgress();
        }

    }


    @Override
    public void dismissProgress() {
        super.dismissProgress();
    }

    private void applyStyle(OrganizerStyle style) {
        int h;
        // Every non-FAB style caps the pull distance at the remaining header space with a flat
        // final slope. FAB doubles the container's default pull distance and uses a slope of -1.
        switch (style) {
            default:
                // 头图高度 - 顶部栏高度 - 头图容器高度
                h = DetailActivity.headerHeight - getTopBarHeight() - centralMemberContainer.getLayoutParams().height;
                scrollContainer.setMaxPullScrollFromStart(h);
                scrollContainer.setFinalSlopeForStart(0);
                break;

            case FAB:
                h = scrollContainer.getDefaultMaxPullScrollDistance() * 2;
                scrollContainer.setMaxPullScrollFromStart(h);

                scrollContainer.setFinalSlopeForStart(-1f);

                break;
        }
    }

    private void setBottomBarModel(BottomBarViewModel barVM) {
        if (barVM != null) {
            // Any non-null bottom bar model is forced visible before binding; a null model is
            // passed to the bar as is.
            barVM.setVisible(true);
        }
        bottomBar.bindViewModel(barVM);
    }

    private void refreshHeader() {
        // Only the avatar-in-header style gets the view model's color on top; the text-only and
        // FAB styles start with a transparent top color.
        int color = Color.TRANSPARENT;

        switch (getViewModel().getOrganizerStyle()) {
            case ONLY_TEXT_IN_HEADER:
                break;

            case AVATAR_IN_HEADER:
                color = getViewModel().getInstanceColor();
                break;
        }
        int bottomColor = ResUtils.getColor(R.color.bg_white);
        headerBackground.setColors(color, bottomColor);
        updateScrollProgress();
    }

    @Override
    public void onUiRefresh() {
        // The view model refreshes its data first, then the views are rebound from it only if they
        // already exist.
        if (getViewModel() != null) {
            getViewModel().onRefresh();
        }
        if (rootView != null) {
            bindViewModel(getViewModel());
        }
    }

    public void reloadBottomBar() {
        setBottomBarModel(getViewModel().getBottomBar());
    }

    public void showDeclineDialog() {
        String message = ResUtils.getString(R.string.event_detail_decline_ask);

        AlertDialog dialog = new AlertDialog(getBaseActivity());
        // Only the positive button triggers deleteEvent; the dialog's input text is not used.
        dialog.setViewModel(new AlertDialogVM()
                .setCancelable(true)
                .setMessage(message)
                .setNegativeButtonText(ResUtils.getString(R.string.cancel))
                .setPositiveButtonText(ResUtils.getString(R.string.event_detail_confirm), new AlertDialog.OnBtnClickWithInputListener() {
                    @Override
                    public void onClick(AlertDialog dialog, String input) {
                        getViewModel().deleteEvent();
                    }
                }));

        dialog.show();
    }

    public void setHeaderHeightListener(OnHeaderHeightChangedListener headerHeightListener) {
        this.headerHeightListener = headerHeightListener;
        updateScrollProgress(); // 外部监听 即时呼应
    }

    public void showBottomChoices(BottomChoicePanel1VM model) {
        if (bottomChoicesPanel == null) {
            // The panel is created once and reused. Its offset comes from the bottom bar height at
            // that first creation, and later bar size changes do not update it.
            bottomChoicesPanel = new BottomChoicesPanel1(getBaseActivity());
            bottomChoicesPanel.setOffset(bottomBar.getHeight());
            bottomChoicesPanel.setOnDismissAnimStartListener(new BaseFullScreenAnimDialog.OnDismissAnimStartListener() {
                @Override
                public void onDismissAnimStart() {
                    // The view model is told the panel is hiding as soon as the dismiss animation
                    // starts, not when it ends.
                    getViewModel().onHide();
                }
            });
        }
        bottomChoicesPanel.bindViewModel(model);
        bottomChoicesPanel.show();
    }

    public void dismissBottomChoices() {
        if (bottomChoicesPanel != null) bottomChoicesPanel.dismiss();
    }

    /**
     * 显示对话框
     *
     * @param model
     */
    public void showAlert(AlertDialogVM model) {
        if (alertDialog == null) {
            // A single dialog instance is reused; each call replaces its view model before showing
            // it.
            alertDialog = new AlertDialog(getBaseActivity());
        }


        alertDialog.setViewModel(model);
        alertDialog.show();
    }

    public void dismissAlert() {
        if (alertDialog != null) alertDialog.dismiss();
    }

    /**
     * 顶部浮动提示
     *
     * @param topToastText
     */
    public void showTopToast(String topToastText) {
        TopToast.showToastWithColors(getActivity(),
                topToastText,
                ResUtils.getColor(R.color.text_white),
                ResUtils.getColor(R.color.bg_top_toast_red),
                TopToast.SHORT_DURATION);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player exists only after startAudio has run, hence the null check.
        if (audioPlayer != null) audioPlayer.release();

        if (scrollableContent != null) scrollableContent.resetScroll();
    }

    private void hideAudioButton() {
        ViewUtils.setVisibilityRestoringAlpha(audioButton, View.GONE);
    }

    private void startAudio(String path) {
        // A new handler and player are created on each call. Playback waits for the handler to
        // report a nonzero state before the button can control it.
        audioHandler = new AudioCallbackHandler(this);
        audioPlayer = new AudioPlayer(audioHandler);
        AudioParam param = createAudioParam();
        audioPlayer.setAudioParam(param);
        // The whole file is read into memory; if reading fails the data source receives null.
        byte[] data = readFileBytes(path);
        audioPlayer.setDataSource(data);

        audioPlayer.prepare();
    }

    private AudioParam createAudioParam() {
        AudioParam param = new AudioParam();
        // Fixed playback format values are handed to AudioPlayer as they are.
        param.sampleRate = 8000;
        param.channelConfig = 4;
        param.audioFormat = 2;
        return param;
    }

    /***
     * 根据文件名读取整个文件的内容
     * @param filename 文件路径
     * @return 文件内容，读取失败时为 null
     */
    private static byte[] readFileBytes(String filename) {
        byte[] buffer = null;
        FileInputStream fis = null;
        File file = new File(filename);
        if (file != null) {
            try {
                fis = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (fis != null) {
                // The buffer is sized from the file length, so an empty file yields a zero-length
                // array, and the cast truncates lengths beyond int range.
                buffer = new byte[(int) file.length()];
                try {
                    int offset = 0;
                    int count;
                    // Reads repeatedly, because a single read may return fewer bytes than
                    // requested. The loop stops when the buffer is full or the stream reports no
                    // more data, leaving any unfilled tail as zeros.
                    while (offset < buffer.length
                            && (count = fis.read(buffer, offset, buffer.length - offset)) > 0) {
                        offset += count;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A missing file and a read error both produce null. The stream is still
                    // closed in finally, even on the read-error path.
                    return null;
                } finally {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return buffer;
    }

    public void scrollContentToTop() {
        if (scrollableContent != null) scrollableContent.scrollToTop();
    }

    public interface OnHeaderHeightChangedListener {
        /**
         * remainHeaderHeight is the header height minus combined scroll and can be negative;
         * scrollProgress is unclamped, while clampedProgress is limited to 0..1.
         */
        void onHeaderHeightChanged(int remainHeaderHeight, int headerHeight, float scrollProgress, float clampedProgress);

    }

    /**
     * Chooses which of the three header layouts applyOrganizerStyle shows and which scroll effects
     * apply.
     */
    public enum OrganizerStyle {

        AVATAR_IN_HEADER,

        FAB,

        ONLY_TEXT_IN_HEADER,
    }

}
