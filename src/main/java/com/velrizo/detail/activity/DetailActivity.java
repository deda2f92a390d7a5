/*
 * Shows the detail screen for a calendar event, optionally tied to an ActInstance. The static
 * start overloads store a DetailActivityIntentData in CentralDataPivot and pass only an int token
 * in the Intent. onCreate reads that data back, builds a DetailActivityVM and hands it to
 * bindViewModel. bindViewModel places the content fragment either alone in a frame or inside a
 * two-page ViewPager, and applies one of three background modes (info header, full background
 * image, or a half-height header image with a loading bar). After that, header-height callbacks
 * from the fragment and pager scrolling drive the header scale and the top bar alpha through the
 * shared fields headerAlpha and savedHeaderAlpha, and posted runnables handle a one-time swipe
 * tutorial.
 */
package com.velrizo.detail.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IActivity;
import com.velrizo.base.SharedPreferencesManager;
import com.velrizo.base.ZXImageLoader;
import com.velrizo.base.data.CentralDataPivot;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.fp.Provider;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.style.EnterDirection;
import com.velrizo.base.utils.ClipboardUtils;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.MathUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.StyleUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.AnimProgressBar;
import com.velrizo.base.widget.BgIndicatorSlidingTabStrip;
import com.velrizo.base.widget.InformAlertDialog;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.lifecyclelistenable.SizeChangedListener;
import com.velrizo.detail.fragment.DetailContentFragment;
import com.velrizo.detail.fragment.EditReminderFragment;
import com.velrizo.detail.transferdata.DetailActivityIntentData;
import com.velrizo.detail.vm.ActJoinSuccessDialogVM;
import com.velrizo.detail.vm.BiFormatSharePanelViewModel;
import com.velrizo.detail.vm.CalendarEventViewModel;
import com.velrizo.detail.vm.EditReminderFragmentVM;
import com.velrizo.detail.vm.ShareWayChoiceViewModel;
import com.velrizo.detail.vm.abs.DetailActivityVM;
import com.velrizo.detail.widget.ActJoinSuccessDialog;
import com.velrizo.detail.widget.BiFormatSharePanel;
import com.velrizo.detail.widget.DetailActivityRightSlidableTutorialDialog;
import com.velrizo.detail.widget.ScalableFrameLayout;
import com.velrizo.detail.widget.ShareWayChoicePanel;
import com.velrizo.log.LogManager;
import com.velrizo.models.ActInstance;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.models.LogRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DetailActivity extends BaseActivity implements IActivity<DetailActivityVM>
{
    /**
     * Full-background image height in pixels, computed once from 185dp when the class loads;
     * showFullBg forces fullBgImage to this height.
     */
    public static final int headerHeight = UnitUtils.dipToPx(185.0);
    public static String logTag = "xs[EventDetailA]";
    /**
     * Tag given to the content fragment when it is added to onlyDetailFragmentContainer;
     * bindViewModel compares the fragment's current tag against it to tell whether the fragment
     * already sits in the single-page container.
     */
    private static String onlyDetailFragmentTag = "only_detail_content_fragment";
    /**
     * 两页的时候滑动的视图
     */
    private ViewPager viewPager;
    /**
     * 只有一页的时候放置详情内容的视图
     */
    private FrameLayout onlyDetailFragmentContainer;
    private RelativeLayout rootContainer;
    private ImageView fullBgImage;
    private TopBar topBar;
    private BgIndicatorSlidingTabStrip tabStrip;
    private int pageIndex = 0;
    private DetailActivityVM viewModel;
    private EditReminderFragment editReminderFragment;
    private ShareWayChoicePanel shareWayChoicePanel;
    private BiFormatSharePanel biFormatSharePanel;
    private DetailActivityRightSlidableTutorialDialog rightSlidableTutorialDialog;
    private ActJoinSuccessDialog actJoinSuccessDialog;

    public static void start(Activity activity, CalendarEventModel calendarEventModel, CalendarInstance calendarInstance, ShowMode showMode, EnterDirection enterDirection)
    {
        start(activity, calendarEventModel, calendarInstance, null, showMode, enterDirection);
    }

    /**
     * Bundles every argument into one DetailActivityIntentData; null showMode, actInstance or
     * enterDirection are carried through unchanged.
     */
    public static void start(Activity activity, CalendarEventModel calendarEventModel, CalendarInstance instance, ActInstance actInstance, ShowMode showMode, EnterDirection enterDirection)
    {
        DetailActivityIntentData intentData = new DetailActivityIntentData(calendarEventModel, instance, actInstance, showMode, enterDirection);
        startWithData(activity, intentData);
    }


    /**
     * Does nothing but show a toast unless transferData, its event model and its instance are all
     * non-null.
     */
    public static void startWithData(Activity activity, DetailActivityIntentData transferData)
    {
        if (transferData != null && transferData.getEventModel() != null && transferData.getInstance() != null)
        {
            Intent intent = new Intent();
            intent.setClass(activity, DetailActivity.class);

            //put data
            int token = CentralDataPivot.storeData(transferData);
            // The Intent never carries the model objects, only the token returned by
            // CentralDataPivot.storeData; the new activity turns it back into the same
            // DetailActivityIntentData in initViewModelFromIntent.
            intent.putExtra("intent_key_data_token", token);

            //go
            CalendarEventModel calendarEventModel = transferData.getEventModel();
            CalendarInstance calendarInstance = transferData.getInstance();
            ActInstance actInstance = transferData.getActInstance();
            EnterDirection enterDirection = transferData.getEnterDirection();
            ShowMode showMode = transferData.getShowMode();

            AppDebugLog.logStep("DetailActivity's startMe() called with: " +
                            "activity = [" + activity + "], " +
                            "calendarEventModel = [" + calendarEventModel + "], " +
                            "calendarInstance = [" + calendarInstance + "], " +
                            "actInstance = [" + actInstance + "], " +
                            "showMode = [" + showMode + "], " +
                            "enterDirection = [" + enterDirection + "], " +
                            "transferData = [" + transferData + "], token = [" + token + "]"
            );
            activity.startActivity(intent);
            // Applies the entering transition to the calling activity straight after
            // startActivity, with the enter flag set to true; applyExitStyle makes the matching
            // call with false.
            applyEnterStyle(activity, transferData.getEnterDirection());

            //log
            if (calendarEventModel.isImported())
            {
                // Imported events log an act Enter entry, but only when an ActInstance was
                // supplied; non-imported events go to the calendar-event log instead.
                if (actInstance != null)
                {
                    LogManager.logAct(LogRequest.ActLogType.Enter, actInstance);
                }
            }
            else
            {
                // The state code sent with the Enter log comes from the event's view mode:
                // NOT_ACCEPTED gives "0", LOCAL gives "2", and every other mode gives "1".
                CalendarEventViewModel calendarEventViewModel = new CalendarEventViewModel(calendarEventModel);
                String state;
                switch (calendarEventViewModel.getViewMode())
                {
                    case NOT_ACCEPTED:
                        state = "0";
                        break;
                    case LOCAL:
                        state = "2";
                        break;
                    default:
                        state = "1";
                        break;
                }
                LogManager.logCalendarEvent(LogRequest.EventLogType.Enter, calendarEventModel.uid, calendarEventModel.originalTime, state);
            }
        }
        else
        {
            Toast.makeText(activity, "暂时无法显示日程详情，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Convenience overloads fill the missing arguments with null, so the view model decides the
     * default show mode or exit direction later.
     */
    public static void start(Activity activity, CalendarEventModel calendarEventModel, CalendarInstance calendarInstance, EnterDirection enterDirection)
    {
        start(activity, calendarEventModel, calendarInstance, null, null, enterDirection);
    }

    public static void start(Activity activity, CalendarEventModel calendarEventModel, CalendarInstance calendarInstance, ShowMode showMode)
    {
        start(activity, calendarEventModel, calendarInstance, null, showMode, null);
    }

    public static void start(Activity activity, CalendarEventModel calendarEventModel, CalendarInstance calendarInstance)
    {
        start(activity, calendarEventModel, calendarInstance, null, null, null);
    }

    /**
     * Entry point for an activity item: the calendar event is resolved from the ActInstance, its
     * instance is derived from that event, and the transition is always right-to-left.
     */
    public static void start(Activity activity, ActInstance actInstance)
    {
        CalendarEventModel calendarEventModel = actInstance.resolveCalendarEvent();
        start(activity, calendarEventModel, CalendarInstance.fromEventModel(calendarEventModel), actInstance, null, EnterDirection.RIGHT2LEFT);
    }

    /**
     * Writes the caller's class name into the Intent under "intent_key_previous_activity_class".
     */
    @Deprecated
    private static void putPreviousActivity(Activity activity, Intent intent)
    {
        String previousActivityClassName = activity.getClass().getName();
        intent.putExtra("intent_key_previous_activity_class", previousActivityClassName);
    }

    /**
     * Delegates to StyleUtils with enter=true, so the transition depends only on the given
     * direction, which may be null.
     */
    public static void applyEnterStyle(Activity activity, EnterDirection enterDirection)
    {
        StyleUtils.overridePageTransition(activity, enterDirection, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Views must be found before setupListeners, because the listeners are attached to
        // viewPager and mutableHeaderContainer. The view model comes last so that bindViewModel
        // finds every view ready.
        super.onCreate(savedInstanceState);

        AppDebugLog.logStep("onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");

        setContentView(R.layout.activity_detail);

        findViews();
        setupListeners();
        setupPlaceholder();

        // init viewmodel
        DetailActivityVM viewModel = initViewModelFromIntent();
        // When initViewModelFromIntent has already called finish and returned null, bindViewModel
        // only stores the null and skips all binding.
        bindViewModel(viewModel);
    }

    /**
     * 弹框确认后把日程的标识信息（JSON）复制到剪贴板
     */
    private void showCopyDialog(DetailActivityVM viewModel)
    {
        // Builds a small JSON object (senderName, uid, originalTime) identifying the event; the
        // clipboard copy happens only when the dialog's confirm button is clicked.
        CalendarEventModel e = viewModel.getDetailModel().getEventModel();

        Map<String, Object> type2format = new HashMap<>();
        type2format.put("senderName", "哇哈哈哈");
        type2format.put("uid", e.uid);
        type2format.put("originalTime", e.originalTime);

        final String json = new JSONObject(type2format).toString();
        InformAlertDialog.show(this, json + ", 确定复制到剪贴板", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ClipboardUtils.copyText(json);
            }
        });
    }

    /**
     * Reads the DetailActivityIntentData stored under the token and casts it; when nothing is
     * found, the activity finishes at once and null is returned.
     */
    private DetailActivityVM initViewModelFromIntent()
    {
        //extract data
        DetailActivityIntentData initialFormater = (DetailActivityIntentData) getIntentDataFromCentralPivot();
        AppDebugLog.logStep("initViewModelFromIntentData() called with: intentData = [" + initialFormater + "]");
        if (initialFormater == null)
        {
            finish();
            return null;
        }
        else
        {
            return DetailActivityVM.createViewModel(initialFormater);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        AppDebugLog.logStep("onNewIntent() called with: intent = [" + intent + "]");
    }

    private void setupPlaceholder()
    {

    }

    /**
     * Shows the full background image, sets its height to headerHeight only when it differs so no
     * extra layout pass is requested, and then picks a drawable by name.
     */
    private void showFullBg()
    {
        ViewUtils.setVisibilityRestoringAlpha(fullBgImage, View.VISIBLE);
        {
            ViewGroup.LayoutParams layoutParams = fullBgImage.getLayoutParams();
            if (layoutParams.height != headerHeight)
            {
                layoutParams.height = headerHeight;
                fullBgImage.requestLayout();
            }
        }

        {
            // The drawable name is "bg0" followed by the account's background mode plus one; for
            // example, mode 0 resolves the drawable named "bg01".
            int i = (AccountManager.getBackgroundMode(getApplicationContext()) + 1);
            String imageIndex = "bg0" + i;
            int resId = getResources().getIdentifier(imageIndex, "drawable", getPackageName());
            fullBgImage.setImageResource(resId);
        }
    }

    /**
     * Besides hiding the view, it clears the drawable so the image no longer holds the background
     * bitmap.
     */
    private void hideFullBg()
    {
        ViewUtils.setVisibilityRestoringAlpha(fullBgImage, View.GONE);
        fullBgImage.setImageDrawable(null);
    }

    private FragmentTransaction beginFragmentTransaction()
    {
        return getSupportFragmentManager().beginTransaction();
    }

    private void setupListeners()
    {
        // This listener stays attached for the activity's lifetime; the tutorial adds a second,
        // separate listener of its own.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                updateBackgroundOffset(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position)
            {
                // handleAction gets (new page, previous page) only on a real change. currentPage
                // starts at -1, so the first reported selection is always forwarded.
                if (position != currentPage)
                {
                    getViewModel().handleAction(position, currentPage);

                    currentPage = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                resetHalfBgOffset(state);
            }

            // In HALF_BG, once scrolling settles on page 0, the saved alpha baseline is set back
            // to -1 so the next drag captures a fresh starting value.
            private void resetHalfBgOffset(int state) {
                if (backgroundMode == BackgroundMode.HALF_BG
                    && state == ViewPager.SCROLL_STATE_IDLE
                    && currentPage == 0)
                {
                    savedHeaderAlpha = -1;
                }
            }
        });

        // Whenever the scalable header changes size, the loading bar's top margin is recomputed so
        // the bar stays vertically centred.
        mutableHeaderContainer.setOnSizeChangedListener(new SizeChangedListener()
        {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh)
            {
                updateLoadingBarMargin();
            }
        });
    }

    /**
     * Only dragging out of page 0 changes the top bar alpha. The first frame captures the current
     * progress as a baseline, and later frames blend from it toward 1.
     */
    private void updateBackgroundOffset(int position, float positionOffset)
    {
        if (position == 0)
        {
            if (savedHeaderAlpha < 0)
            {
                savedHeaderAlpha = getHeaderAlpha();
            }
            // The baseline is captured once because setHeaderAlpha overwrites headerAlpha;
            // blending from the live value would compound. Example: baseline 0.4, offset 0.5 gives
            // 0.4 + 0.6 * 0.5 = 0.7.
            float v = savedHeaderAlpha + (1 - savedHeaderAlpha) * positionOffset;
            setHeaderAlpha(v);
        }
    }

    /**
     * Both start null, so the first bindViewModel always treats the show mode and background mode
     * as changed.
     */
    private ShowMode showMode;
    private BackgroundMode backgroundMode;

    /**
     * HALF_BG only. The container height is fixed at top bar height plus bottomHeight, and the
     * overshoot of the larger height is turned into a scale factor.
     */
    private void updateHeaderScale(int topHeight, int bottomHeight)
    {
        if (backgroundMode == BackgroundMode.HALF_BG)
        {
            int maxHeight = Math.max(topHeight, bottomHeight);
            int topBarHeight = getTopBarHeight();
            int maxCandidateHeight = maxHeight + topBarHeight;
            int referenceHeight = topBarHeight + bottomHeight;

            if (mutableHeaderContainer.getHeight() != referenceHeight)
            {
                mutableHeaderContainer.getLayoutParams().height = referenceHeight;
                mutableHeaderContainer.requestLayout();
            }

            // Example: topHeight 300, bottomHeight 200, top bar 50 gives candidate 350 and
            // reference 250, so factor = 100 / 250 * 2 + 1 = 1.8. When bottomHeight is at least
            // topHeight, the factor is exactly 1.
            float factor = (1f * (maxCandidateHeight - referenceHeight)) / referenceHeight * 2+1;

            mutableHeaderContainer.setScale(factor);
        }
    }

    /**
     * Switches on showMode, so it expects bindViewModel to have set that field. The no-title mode
     * counts the top bar as zero height; every other mode uses top_bar_default_height.
     */
    private int getTopBarHeight()
    {
        int topBarHeight;
        switch (showMode)
        {
            case SINGLE_NO_TITLE:
                topBarHeight = 0;
                break;
            default:
                topBarHeight = ResUtils.getDimensionPixelSize(R.dimen.top_bar_default_height);
                break;
        }
        return topBarHeight;
    }

    public DetailActivityVM getViewModel()
    {
        return viewModel;
    }

    private ImageView headerImage;
    private ScalableFrameLayout mutableHeaderContainer;
    private AnimProgressBar headerLoadingBar;
    private View headerContainer;
    private TextView infoTitleView;
    private ViewGroup infoHeaderContainer;

    /**
     * All lookups go to activity_detail. The tab strip is not part of this layout; getTabStrip
     * inflates it lazily.
     */
    private void findViews()
    {
        rootContainer = (RelativeLayout) findViewById(R.id.rl_root_container__of_detail_activity);
        fullBgImage = (ImageView) findViewById(R.id.iv_full_bg);
        onlyDetailFragmentContainer = (FrameLayout) findViewById(R.id.fl_only_detail_fragment_container);
        topBar = (TopBar) findViewById(R.id.cc_top_bar);
        infoTitleView = (TextView) findViewById(R.id.tv_info_title_workaround);
        infoHeaderContainer = (ViewGroup) findViewById(R.id.ll_container_info_header_workaround);
        viewPager = (ViewPager) findViewById(R.id.vp_container__in_activity_detail);
        headerContainer = findViewById(R.id.fl_container_bg_header__in_detail_activity);
        headerImage = (ImageView) findViewById(R.id.iv_bg_header__in_detail_activity);
        mutableHeaderContainer = (ScalableFrameLayout) findViewById(R.id.fl_mutable_contaner_bg_header__in_detail_activity);
        headerLoadingBar = (AnimProgressBar) findViewById(R.id.pb_header_img_loading);
    }

    /**
     * Chosen by the view model. It decides which one of the info header, the full background and
     * the half header image is visible, and it sets the baseline alpha in setHeaderAlpha.
     */
    public enum BackgroundMode
    {
        FULL_BG,
        HALF_BG,
        NO_BG
    }

    /**
     * SINGLE modes put the content fragment alone in onlyDetailFragmentContainer. MULTIPLE modes
     * use the two-page ViewPager, opening on page 0 for LEFT and page 1 for RIGHT.
     */
    public enum ShowMode
    {
        /**
         * bindViewModel's layout and page switches have no case for this value, so it changes
         * neither container nor page.
         */
        BASE_ON_DATA,
        /**
         * @deprecated 废弃
         */
        @Deprecated
        SINGLE_NO_TITLE,
        SINGLE_WITH_TITLE,
        MULTIPLE_LEFT,
        MULTIPLE_RIGHT
    }


    /**
     * The exit transition is overridden after super.finish so that it replaces the default closing
     * animation.
     */
    @Override
    public void finish()
    {
        super.finish();
        applyExitStyle();
    }


    /**
     * The view model may be null here when onCreate finished early for lack of intent data, hence
     * the check before refreshing the feed.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (getViewModel() != null)
        {
            getViewModel().refreshFeedIfNeeded();
        }
    }

    /**
     * Reads the live page from the ViewPager, not the currentPage field that the page listener
     * keeps.
     */
    public int getCurrentPage()
    {
        return viewPager.getCurrentItem();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Hides the soft keyboard using whichever view holds focus when the activity stops.
        KeyboardUtils.hideKeyboard(getCurrentFocus());
    }


    /**
     * 设置对应的出场动画
     */
    private void applyExitStyle()
    {
        // The exit animation reuses the direction the screen was entered with, falling back to
        // BOTTOM2TOP when there is no view model or no direction.
        EnterDirection exitDirection = getViewModel() == null ? null : getViewModel().getEnterDirection();
        StyleUtils.overridePageTransition(this, exitDirection == null ? EnterDirection.BOTTOM2TOP : exitDirection, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the view model, which decides how to handle it.
        getViewModel().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posted by scheduleBootstrap when the view model reports ready. It shares the QR code and
     * then clears the ready flag, so a later rebind takes the tutorial branch instead of sharing
     * again.
     */
    public final Runnable refreshRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (viewModel != null)
            {
                viewModel.shareQrCode(true);
                viewModel.setReady(false);
            }
        }
    };
    /**
     * Limits the tutorial to one scheduling per activity instance; the persisted preference limits
     * it across launches.
     */
    private boolean tutorialShown;
    public final Runnable showTutorialRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Checked again when the post runs, because the show mode or page may have changed
            // since scheduling.
            if (showMode == ShowMode.MULTIPLE_LEFT
                && currentPage != 1)
            {
                showTutorial();
            }
        }
    };
    /**
     * Last page forwarded to handleAction; -1 means no page has been reported yet.
     */
    private int currentPage = -1;
    /**
     * Cached tutorial listener; dismissTutorial needs this same instance to remove it from the
     * pager.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Called from onCreate and from every onUiRefresh. Fragment placement happens only when the
     * show mode changes, background setup only when the background mode changes or is HALF_BG, and
     * the top bar, fragment refresh and scheduling run on every call.
     */
    @Override
    public void bindViewModel(DetailActivityVM viewModel)
    {
        this.viewModel = viewModel;

        if (viewModel != null)
        {
            viewModel.attachActivity(this);

            final DetailContentFragment contentFragment = getViewModel().getContentFragment();

            if (showMode != viewModel.getShowMode())
            {
                showMode = viewModel.getShowMode();
                Log.d("detail", showMode + "");
                switch (viewModel.getShowMode())
                {
                    case SINGLE_NO_TITLE:
                    case SINGLE_WITH_TITLE:
                        // The fragment is removed and the removal executed at once, so it can be
                        // re-added under onlyDetailFragmentTag in the same call. A tag that
                        // already matches means it is in place and nothing moves.
                        if (!onlyDetailFragmentTag.equals(contentFragment.getTag()))
                        {
                            beginFragmentTransaction().remove(contentFragment).commitAllowingStateLoss();
                            getSupportFragmentManager().executePendingTransactions();

                            //ui
                            {
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) onlyDetailFragmentContainer.getLayoutParams();
                                switch (viewModel.getShowMode())
                                {
                                    case SINGLE_NO_TITLE:
                                        layoutParams.addRule(RelativeLayout.BELOW);
                                        onlyDetailFragmentContainer.requestLayout();
                                        break;
                                    case SINGLE_WITH_TITLE:
                                        layoutParams.addRule(RelativeLayout.BELOW, topBar.getId());
                                        onlyDetailFragmentContainer.requestLayout();
                                        break;
                                }

                                viewPager.setVisibility(View.GONE);
                            }

                            // Adding with the tag is what lets the next bind recognise the
                            // fragment as already placed in the single container.
                            beginFragmentTransaction().add(onlyDetailFragmentContainer.getId(), contentFragment, onlyDetailFragmentTag).commit();
                        }
                        break;
                    case MULTIPLE_LEFT:
                    case MULTIPLE_RIGHT:
                        // Leaving single mode removes the fragment from its frame. If an adapter
                        // already exists, it is detached and the view model drops its fragment so
                        // that a fresh adapter is built below.
                        if (onlyDetailFragmentTag.equals(contentFragment.getTag()))
                        {
                            beginFragmentTransaction().remove(contentFragment).commitAllowingStateLoss();
                            getSupportFragmentManager().executePendingTransactions();

                            // adapter related
                            if (viewPager.getAdapter() != null)
                            {
                                viewPager.setAdapter(null);
                                getViewModel().clearContentFragment();
                            }
                        }
                        // The adapter is created only once per multi-page layout, and the tab
                        // strip is attached to the pager at the same time.
                        if (viewPager.getAdapter() == null)
                        {
                            PagerAdapter pagerAdapter = getViewModel().getPagerAdapter();
                            viewPager.setAdapter(pagerAdapter);
                            getTabStrip().setViewPager(viewPager);
                            ViewUtils.setVisibilityRestoringAlpha(viewPager, View.VISIBLE);
                        }
                        break;
                }
                // Jumps without animation to the page named by the mode: 0 for MULTIPLE_LEFT, 1
                // for MULTIPLE_RIGHT.
                switch (viewModel.getShowMode())
                {
                    case MULTIPLE_LEFT:
                        viewPager.setCurrentItem(0, false);
                        break;
                    case MULTIPLE_RIGHT:
                        viewPager.setCurrentItem(1, false);
                        break;
                    case SINGLE_NO_TITLE:
                    case SINGLE_WITH_TITLE:
                        break;
                }


                // Only the titled single mode lends the fragment the info title view and header
                // container; the providers return the fields when called. Every other mode clears
                // them with nulls.
                switch (viewModel.getShowMode())
                {
                    case SINGLE_WITH_TITLE:
                        contentFragment.setTopBarProviders(
                            new Provider<TextView>()
                            {
                                @Override
                                public TextView provide()
                                {
                                    return titleView();
                                }

                                public TextView titleView()
                                {
                                    return infoTitleView;
                                }
                            },
                            new Provider<ViewGroup>()
                            {
                                @Override
                                public ViewGroup provide()
                                {
                                    return headerView();
                                }

                                public ViewGroup headerView()
                                {
                                    return infoHeaderContainer;
                                }
                            });
                        break;
                    default:
                        contentFragment.setTopBarProviders(null, null);
                        break;
                }
            }

            // The top bar model is rebuilt and the fragment refreshed on every bind, even when no
            // mode changed.
            topBar.bindViewModel(viewModel.buildTopBar());
            contentFragment.onUiRefresh();


            // HALF_BG is redone on every bind even when unchanged, so the header image is reloaded
            // and the height listener registered again. Each branch leaves exactly one of the
            // three header styles visible.
            if (backgroundMode != getViewModel().getBackgroundMode() || getViewModel().getBackgroundMode() == BackgroundMode.HALF_BG)
            {
                backgroundMode = getViewModel().getBackgroundMode();
                switch (getViewModel().getBackgroundMode())
                {
                    case NO_BG:
                        hideHeaderBg();
                        hideFullBg();
                        showInfoHeader();
                        break;
                    case FULL_BG:
                        hideHeaderBg();
                        hideInfoHeader();
                        showFullBg();
                        break;
                    case HALF_BG:
                        hideInfoHeader();
                        hideFullBg();
                        showHalfBg();
                        break;
                }

                // Registered for every background mode; updateHeaderScale ignores every mode
                // except HALF_BG, while the alpha updates still apply.
                registerHeaderHeightListener();
            }
            // HALF_BG paints the top bar 50% black and reapplies the last stored alpha progress.
            // Other modes use a transparent bar in SINGLE_NO_TITLE and the calendar's colour
            // otherwise.
            switch (getViewModel().getBackgroundMode())
            {
                case HALF_BG:
                    int black50PercentColor = ResUtils.getColor(R.color._50_percent_black);
                    topBar.setBackgroundColor(black50PercentColor);
                    setHeaderAlpha(headerAlpha);
                    break;
                default:
                    int color = 0;
                    switch (getViewModel().getShowMode())
                    {
                        // 无标题模式下 topBar 透明
                        case SINGLE_NO_TITLE:
                            color = Color.TRANSPARENT;
                            break;
                        default:
                            color = getViewModel().getCalendarColor();
                            break;
                    }
                    topBar.setBackgroundColor(color);
                    break;
            }

            // Runs last, so the refresh or tutorial runnable sees the finished layout.
            scheduleBootstrap(viewModel);
        }
    }

    /**
     * The event title is written only when it differs from the current text.
     */
    private void showInfoHeader()
    {
        ViewUtils.setVisibilityRestoringAlpha(infoHeaderContainer, View.VISIBLE);
        ViewUtils.setTextIfChanged(infoTitleView, getViewModel().getEventTitle());
    }

    private void hideInfoHeader()
    {
        ViewUtils.setVisibilityRestoringAlpha(infoHeaderContainer, View.GONE);
    }


    /**
     * A ready view model gets the refresh runnable, with any pending copy removed first so only
     * one runs; otherwise the tutorial may be scheduled.
     */
    private void scheduleBootstrap(DetailActivityVM viewModel)
    {
        if (viewModel.isReady())
        {
            removeRunnable(refreshRunnable);
            postRunnable(refreshRunnable);
        }
        else
        {
            scheduleTutorial();
        }
    }

    /**
     * Shows only in MULTIPLE_LEFT, only once per activity, and only while the
     * "detail_right_slidable_gduided" preference is false; dismissTutorial sets it to true.
     */
    private void scheduleTutorial()
    {
        if (showMode == ShowMode.MULTIPLE_LEFT
            && !tutorialShown
            && !SharedPreferencesManager.getDefaultPreferences().getBoolean("detail_right_slidable_gduided", false))
        {
            tutorialShown = true;
            removeRunnable(showTutorialRunnable);
            postRunnable(showTutorialRunnable);
        }
    }

    /**
     * The dialog is built once: it is configured for imported events or not, anchored to the
     * pager, and paired with the tutorial page listener, which is added only at creation.
     */
    private void showTutorial()
    {
        if (rightSlidableTutorialDialog == null)
        {
            rightSlidableTutorialDialog = new DetailActivityRightSlidableTutorialDialog(getActivity2());
            CalendarEventModel calendarEventModel = getViewModel().getDetailModel().getEventModel();
            rightSlidableTutorialDialog.setActivityTutorial(calendarEventModel.isImported());
            rightSlidableTutorialDialog.attachToAnchor(viewPager);

            viewPager.addOnPageChangeListener(getTutorialPageListener());
        }

        rightSlidableTutorialDialog.show();
    }


    /**
     * The guided flag is stored even when no dialog was created, so calling this always stops
     * future tutorials.
     */
    private void dismissTutorial()
    {
        if (rightSlidableTutorialDialog != null)
        {
            rightSlidableTutorialDialog.dismiss();

            if (pageChangeListener != null)
            {
                viewPager.removeOnPageChangeListener(pageChangeListener);
            }
        }
        SharedPreferencesManager.getDefaultPreferences().putBoolean("detail_right_slidable_gduided", true);
    }

    private void hideHeaderBg()
    {
        ViewUtils.setVisibilityRestoringAlpha(headerContainer, View.GONE);
    }


    /**
     * Holds the pending progress update so a newer call can cancel it.
     */
    private Runnable headerProgressRunnable;

    /**
     * Posts the bar update to run later, replacing any update still pending, so only the latest
     * progress value is applied.
     */
    public void setHeaderProgress(final int progress)
    {
        removeRunnable(headerProgressRunnable);
        headerProgressRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                headerLoadingBar.setProgress(progress);
            }
        };
        postRunnable(headerProgressRunnable);
    }

    /**
     * The header container is shown before loading starts so the loading bar inside it is visible
     * during the download.
     */
    private void showHalfBg()
    {
        ViewUtils.setVisibilityRestoringAlpha(headerContainer, View.VISIBLE);


        loadHeaderImage();
    }

    /**
     * Loads the header image whose URI is getExtraTitle. It first decides whether the result will
     * arrive quickly, which controls how the loading bar leaves.
     */
    private void loadHeaderImage()
    {
        final boolean hasCache;
        // The URI counts as cached when the memory cache or the disk cache holds an entry for it,
        // or when it is not a web URL at all.
        boolean hasDiskCache = ImageLoader.getInstance().getMemoryCache().get(getViewModel().getExtraTitle()) != null;
        if (hasDiskCache)
        {
            hasCache = true;
        }
        else
        {
            boolean inMem = ImageLoader.getInstance().getDiskCache().get(getViewModel().getExtraTitle()) != null;
            if (inMem)
            {
                hasCache = true;
            }
            else
            {
                boolean isUrl = StringUtils.isWebUrl(getViewModel().getExtraTitle());
                hasCache = isUrl ? false : true;
            }
        }
        // The same string that served as the cache key is passed to the loader as the URI.
        String uri = getViewModel().getExtraTitle();

        ZXImageLoader.displayImageFull(uri,
            headerImage,
            ImageConfig.getFadeDefaultOptions(),
            new ImageLoadingListener()
            {
                @Override
                public void onLoadingStarted(String imageUri, View view)
                {
                    // Each start resets progress to 0 and shows the bar.
                    AppDebugLog.logFileFeed((Object) ("onLoadingStarted() called with: imageUri = [" + imageUri + "], view = [" + view + "]"));
                    setHeaderProgress(0);
                    ViewUtils.setVisibilityRestoringAlpha(headerLoadingBar, View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    AppDebugLog.logFileFeed((Object) ("onLoadingComplete() called with: imageUri = [" + imageUri + "], view = [" + view + "], loadedImage = [" + loadedImage + "]"));
                    final Runnable runnable = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ViewUtils.setVisibilityRestoringAlpha(headerLoadingBar, View.GONE);
                        }
                    };
                    // Cached loads hide the bar at once. Network loads first fill the bar to its
                    // maximum and hide it only after its completion animation ends.
                    if (hasCache)
                    {
                        runnable.run();
                    }
                    else
                    {
                        headerLoadingBar.setProgress(headerLoadingBar.getMax());
                        headerLoadingBar.runWhenComplete(runnable);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view)
                {
                }
            },
            new ImageLoadingProgressListener()
            {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total)
                {
                    AppDebugLog.logFileFeed((Object) ("onProgressUpdate() called with: imageUri = [" + imageUri + "], view = [" + view + "], current = [" + current + "], total = [" + total + "]"));
                    // Once the activity is no longer alive, the image display task for the header
                    // is cancelled.
                    if (!isAlive())
                    {
                        ImageLoader.getInstance().cancelDisplayTask(headerImage);
                    }


                    // 最小进度限制
                    if (headerLoadingBar.getWidth() >= 1)
                    {
                        // The bar never shows less than the width of 5dp. Example: max 100, width
                        // 300px, 5dp = 15px gives 100 * 15 / 300 = 5, so 10 of 1000 bytes (real
                        // value 1) still shows 5. Multiplying before dividing keeps small integer
                        // fractions from dropping to 0, and the width check avoids dividing by
                        // zero before layout.
                        int minStopProgress = Math.max(
                            headerLoadingBar.getMax() * current / total,
                            headerLoadingBar.getMax() * UnitUtils.dipToPx(5.0) / headerLoadingBar.getWidth());
                        setHeaderProgress(minStopProgress);
                    }
                }
            }
        );
    }


    /**
     * 更新loadingbar初始位置
     */
    private void updateLoadingBarMargin()
    {
        // Centres the bar vertically using layout-param heights, not measured sizes: top margin =
        // container height / 2 - bar height / 2, so 250 and 6 give 122.
        ViewGroup.MarginLayoutParams loadingBarLayoutParams = (ViewGroup.MarginLayoutParams) headerLoadingBar.getLayoutParams();
        // Layout is requested only when the margin really changes; this stops the size-change
        // listener from setting off repeated layouts.
        int expectedTopMargin = mutableHeaderContainer.getLayoutParams().height / 2 - loadingBarLayoutParams.height / 2;
        if (loadingBarLayoutParams.topMargin != expectedTopMargin)
        {
            loadingBarLayoutParams.topMargin = expectedTopMargin;
            headerLoadingBar.requestLayout();
        }
    }

    /**
     * Public entry so other classes can ask for the same re-centring.
     */
    public void updateLoadingBar()
    {
        updateLoadingBarMargin();
    }

    private void clearHeaderHeightListener()
    {
        // The null is cast to pick the OnHeaderHeightChangedListener overload of
        // setHeaderHeightListener.
        getViewModel().getContentFragment().setHeaderHeightListener((DetailContentFragment.OnHeaderHeightChangedListener) null);
    }

    /**
     * Each header-height callback from the fragment updates, in order, the HALF_BG header scale,
     * the top bar alpha and the title alpha.
     */
    private void registerHeaderHeightListener()
    {
        getViewModel().getContentFragment().setHeaderHeightListener(new DetailContentFragment.OnHeaderHeightChangedListener()
        {
            @Override
            public void onHeaderHeightChanged(int headerHeight, int overScrollHeight, float zoomRatio, float alphaProgress)
            {
                updateHeaderScale(headerHeight, overScrollHeight);
                applyHeaderAlpha(alphaProgress);
                updateTitleAlpha(alphaProgress);
            }
        });
    }

    /**
     * Only in SINGLE_WITH_TITLE does the top bar's centre view fade with scroll progress.
     */
    private void updateTitleAlpha(float alphaProgress)
    {
        if (showMode == ShowMode.SINGLE_WITH_TITLE)
        {
            View candidate = topBar.getCurrentCenterView();

            if (candidate != null)
            {
                // The title stays hidden up to progress 1/3 and is fully visible from 2/3; for
                // example, progress 0.5 gives 0.5.
                candidate.setAlpha(MathUtils.clamp(alphaProgress * 3 - 1, 0f, 1f));
            }
        }
    }

    /**
     * Last alpha progress (0 to 1) given to setHeaderAlpha, not the final alpha; bindViewModel
     * reapplies it in HALF_BG, and pager drags use it as their baseline.
     */
    private float headerAlpha;

    private void applyHeaderAlpha(float alphaProgress)
    {
        setHeaderAlpha(alphaProgress);

        // A scroll-driven change invalidates the drag baseline, so the next pager drag starts from
        // this new value.
        savedHeaderAlpha = -1;// reset savedHeaderAlpha
    }

    /**
     * Does nothing until a view model with a background mode exists. The progress is mapped onto a
     * mode-specific floor: 1 for NO_BG, 0.9 for FULL_BG and 0 for HALF_BG.
     */
    private void setHeaderAlpha(float alphaProgress)
    {
        if (getViewModel() != null && getViewModel().getBackgroundMode() != null)
        {
            float startAlpha = 0;
            switch (getViewModel().getBackgroundMode())
            {
                case NO_BG:
                    startAlpha = 1;
                    break;
                case FULL_BG:
                    startAlpha = 0.9f;
                    break;
                case HALF_BG:
                    break;
            }
            // Example: FULL_BG with progress 0.5 gives 0.9 + 0.1 * 0.5 = 0.95, written as (int)
            // (255 * 0.95) = 242; NO_BG always yields 255.
            float aim = startAlpha + (1 - startAlpha) * alphaProgress;

            headerAlpha = alphaProgress;
            topBar.getBackground().setAlpha((int) (255 * aim));
        }
    }

    /**
     * -1 means no drag baseline has been captured; updateBackgroundOffset fills it, and alpha
     * resets clear it.
     */
    private float savedHeaderAlpha = -1;

    private float getHeaderAlpha()
    {
        return headerAlpha;
    }

    /**
     * A refresh simply reruns bindViewModel, which performs the layout and background work only
     * when the modes have changed.
     */
    @Override
    public void onUiRefresh()
    {
        if (viewModel != null)
        {
            bindViewModel(viewModel);
        }
    }

    /**
     * Inflated on first use with no parent; bindViewModel attaches it to the pager when it sets
     * the adapter.
     */
    public BgIndicatorSlidingTabStrip getTabStrip()
    {
        if (tabStrip == null)
        {
            tabStrip = (BgIndicatorSlidingTabStrip) LayoutInflater.from(this).inflate(R.layout.tab_event_detail_style, null);
        }
        return tabStrip;
    }


    /**
     * One EditReminderFragment is reused: the first call adds it to fl_fragment_container, and
     * later calls show it again after hideFragment hid it. The view model is rebound each time,
     * with a bottom-to-top transition.
     */
    public void showEditReminder(EditReminderFragmentVM vm)
    {
        boolean freshOne = editReminderFragment == null;
        if (freshOne)
        {
            editReminderFragment = new EditReminderFragment();
        }
        editReminderFragment.bindViewModel(vm);

        if (freshOne)
        {
            StyleUtils.beginTransition(getBaseActivity(), EnterDirection.BOTTOM2TOP, true)
                .add(R.id.fl_fragment_container, editReminderFragment)
                .commit();
        }
        else
        {
            StyleUtils.beginTransition(getBaseActivity(), EnterDirection.BOTTOM2TOP, true)
                .show(editReminderFragment)
                .commit();
        }
    }

    /**
     * Hides the fragment instead of removing it, so showEditReminder can show the same instance
     * again.
     */
    public void hideFragment(Fragment fragment)
    {
        StyleUtils.beginTransition(getBaseActivity(), EnterDirection.BOTTOM2TOP, false)
            .hide(fragment)
            .commit();
    }

    /**
     * The panel is created on first use and rebound to the new view model before each show.
     */
    public void showShareWayChoice(ShareWayChoiceViewModel vm)
    {
        if (shareWayChoicePanel == null)
        {
            shareWayChoicePanel = new ShareWayChoicePanel(getBaseActivity());
        }
        shareWayChoicePanel.bindViewModel(vm);
        shareWayChoicePanel.show();
    }

    /**
     * Same lazy create, rebind and show pattern as the share-way panel.
     */
    public void showBiFormatShare(BiFormatSharePanelViewModel vm)
    {
        if (biFormatSharePanel == null)
        {
            biFormatSharePanel = new BiFormatSharePanel(getActivity2());
        }
        biFormatSharePanel.bindViewModel(vm);
        biFormatSharePanel.show();
    }

    /**
     * Animated page change; the permanent page listener then forwards the change to handleAction.
     */
    public void setCurrentPage(int currentPage)
    {
        viewPager.setCurrentItem(currentPage);
    }

    /**
     * Tutorial swipe listener, created once. Dragging from page 0 fades the dialog content,
     * reaching page 1 enables dismissal, and the next settled state then dismisses the tutorial.
     */
    public ViewPager.OnPageChangeListener getTutorialPageListener()
    {
        if (pageChangeListener == null)
        {
            pageChangeListener = new ViewPager.OnPageChangeListener()
            {
                private float lastPositionOffset;
                private boolean canDismiss;

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {
                    // The latest offset is kept so that onPageScrollStateChanged can tell whether
                    // the pager settled exactly on a page.
                    lastPositionOffset = positionOffset;

                    if (position == 0 && rightSlidableTutorialDialog != null)
                    {
                        rightSlidableTutorialDialog.setContentAlpha(1 - positionOffset);
                    }

                    AppDebugLog.logObjectQuiet((Object) ("onPageScrolled() called with: position = [" + position + "], positionOffset = [" + positionOffset + "], positionOffsetPixels = [" + positionOffsetPixels + "]"));
                }

                @Override
                public void onPageSelected(int position)
                {
                    AppDebugLog.logObjectQuiet((Object) ("onPageSelected() called with: position = [" + position + "]"));

                    // Reaching page 1 detaches the dialog from the pager and enables dismissal,
                    // which happens at the next settle.
                    if (position == 1)
                    {
                        canDismiss = true;
                        rightSlidableTutorialDialog.attachToAnchor(null);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state)
                {
                    // An offset of at most 0.001 at idle means the pager rests exactly on a page,
                    // either page 0 or page 1, so the tutorial is dismissed there once page 1 has
                    // been reached.
                    if (state == ViewPager.SCROLL_STATE_IDLE && lastPositionOffset <= 0.001f)
                    {
                        if (canDismiss)
                        {
                            dismissTutorial();
                        }
                    }

                    AppDebugLog.logObjectQuiet((Object) ("onPageScrollStateChanged() called with: state = [" + state + "]"));
                }
            };
        }
        return pageChangeListener;
    }

    /**
     * Same lazy pattern: the dialog is created once, then rebound with the new view model and
     * shown on each call.
     */
    public void showJoinSuccess(ActJoinSuccessDialogVM actJoinSuccessDialogVM)
    {
        if (actJoinSuccessDialog == null)
        {
            actJoinSuccessDialog = new ActJoinSuccessDialog(getActivity2());
        }
        actJoinSuccessDialog.bindViewModel(actJoinSuccessDialogVM);
        actJoinSuccessDialog.show();
    }
}
