package com.velrizo.detail.vm.abs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.attendee.activity.AddParticipantActivity;
import com.velrizo.attendee.activity.MemberInfoActivity;
import com.velrizo.attendee.vm.EventMemberInfoViewModel;
import com.velrizo.attendee.vm.abs.AbsMemberInfoViewModel;
import com.velrizo.base.BaseFragment;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.style.EnterDirection;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.CalendarColorUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.detail.fragment.DetailContentFragment;
import com.velrizo.detail.model.ActDetailModel;
import com.velrizo.detail.model.abs.DetailModel;
import com.velrizo.detail.transferdata.DetailActivityIntentData;
import com.velrizo.detail.vm.ActDetailActivityVM;
import com.velrizo.detail.vm.CalendarEventViewModel;
import com.velrizo.detail.vm.EventDetailActivityVM;
import com.velrizo.detail.vm.GetupEarlyActDetailActivityVM;
import com.velrizo.detail.vm.InfoActDetailActivityVM;
import com.velrizo.detail.vm.ShareWayChoiceViewModel;
import com.velrizo.detail.vm.shareadapter.EventBiFormatShareFactory;
import com.velrizo.detail.vm.shareadapter.EventShareFactory;
import com.velrizo.feed.fragment.FeedFragment;
import com.velrizo.feed.vm.FeedFragmentViewModel;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.log.LogManager;
import com.velrizo.message.MessageManager;
import com.velrizo.models.ActInstance;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.models.LogRequest;

import org.json.JSONObject;

public abstract class DetailActivityVM implements IViewModel, ShareWayChoiceViewModel.ConcreteHandler {
    /**
     * Set only through attachActivity and bindUi. Most methods dereference it without a null
     * check, so they need an attached activity; showFeedPage and release are the exceptions.
     */
    private DetailActivity activity;
    protected DetailModel model;
    /**
     * Created lazily by ensureContentFragment. clearContentFragment nulls it so the next ensure
     * call builds a new fragment and a new contentFragmentVM.
     */
    private DetailContentFragment contentFragment;
    private FeedFragment feedFragment;
    private EnterDirection enterDirection;
    private DetailActivity.ShowMode showMode;
    private FeedFragmentViewModel feedViewModel;
    /**
     * Taken from intentData.isConsumed() in createViewModel.
     */
    private boolean ready;
    /**
     * Built once, on the first getPagerAdapter call, from the attached activity's support fragment
     * manager, so the activity must already be attached by then.
     */
    private FragmentPagerAdapter pagerAdapter;
    private BackStyle backStyle = BackStyle.CROSS;
    private DetailContentFragmentVM contentFragmentVM;
    private static final long STAMP_ID = 6780034150201076182L;
    private String imageUrl;
    private CalendarEventViewModel calendarEventViewModel;
    /**
     * One counter is shared by both QR fetch paths and every caller of loadQrImage. It is reset to
     * 0 only after a final failure.
     */
    private Integer retryCount = 0;
    private static final boolean ENABLED_FLAG = true;
    private static final int STATE_IDLE = 0;
    private static final int STATE_ACTIVE = 1;

    @Override
    public void bindUi(IUI ui) {
        // Casting means any IUI other than DetailActivity throws ClassCastException. Binding also
        // runs buildContent through attachActivity.
        attachActivity((DetailActivity) ui);
    }

    @Override
    public IUI getUi() {
        return getActivity();
    }

    /**
     * isImportedSpecialType is tested before isImported, so it wins over the two imported
     * branches. initWithIntentData must run before registerImageListener, because the QR fetch
     * reads the event model and getDetailModel throws until prepareData has set it.
     */
    public static DetailActivityVM createViewModel(DetailActivityIntentData intentData) {
        DetailActivityVM vm;
        CalendarEventModel eventModel = intentData.getEventModel();
        // Example: an imported event that is not special gets ActDetailActivityVM. A non-imported
        // event gets EventDetailActivityVM whatever its special flag is.
        if (eventModel.isImportedSpecialType()) {
            vm = new GetupEarlyActDetailActivityVM();
        } else if (eventModel.isImported()) {
            if (eventModel.isSpecialType()) {
                vm = new InfoActDetailActivityVM();
            } else {
                vm = new ActDetailActivityVM();
            }
        } else {
            vm = new EventDetailActivityVM();
        }
        vm.initWithIntentData(intentData);
        vm.registerImageListener();
        // The ready flag is copied from the intent data and is not changed by anything else shown
        // here except setReady.
        vm.setReady(intentData.isConsumed());
        return vm;
    }

    public void initWithIntentData(DetailActivityIntentData intentData) {
        enterDirection = intentData.getEnterDirection();

        BackStyle backStyle;

        // Only RIGHT2LEFT maps to LEFT_ARROW; every other direction maps to CROSS. The value is
        // handed to initialize, which stores it after building content.
        switch (enterDirection) {
            case RIGHT2LEFT:
                backStyle = BackStyle.LEFT_ARROW;
                break;
            default:
                backStyle = BackStyle.CROSS;
                break;
        }

        initialize(intentData, backStyle, intentData.getShowMode());
    }

    public int getCalendarColor() {
        // Throws before prepareData, like every other read of the event model.
        return CalendarColorUtils.getEventColor(getCalendarEventModel());
    }

    public void handleAction(int action, int subAction) {
        dispatchAction(action, subAction);
    }

    private void dispatchAction(int action, int subAction) {
        // Action 1 takes priority: (1, 1) logs and does not refresh, (0, 1) refreshes the feed,
        // and (2, 0) does nothing.
        if (action == 1) {
            logFeedsAction();
        } else if (subAction == 1) {
            refreshFeedFragment();
        }
    }

    public void refreshFeedIfNeeded() {
        // Page index 1 is the discussion feed tab in MyFragmentPagerAdapter.
        if (getActivity().getCurrentPage() == 1) {
            refreshFeedFragment();
        }
    }

    public PagerAdapter getPagerAdapter() {
        if (pagerAdapter == null) {
            pagerAdapter = new MyFragmentPagerAdapter(getActivity().getSupportFragmentManager());
        }
        return pagerAdapter;
    }

    public void clearContentFragment() {
        contentFragment = null;
    }

    protected abstract void buildContent();

    public void shareQrCode(final boolean needReferLink) {
        // A cached URL, remote or local, opens the share panel at once. Otherwise the QR image is
        // fetched first, with a progress indicator.
        if (hasQrImage()) {
            shareWithImage(needReferLink, imageUrl);
        } else {
            generateQrCodeAndShare(needReferLink);
        }
    }

    /**
     * Prefetches the QR image when the view model is created, so a later share can skip the wait.
     * A failure only calls super and leaves imageUrl unset, so shareQrCode will fetch again.
     */
    private void registerImageListener() {
        loadQrImage(new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                imageUrl = imageUri;
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
            }
        });
    }

    /**
     * Both outcomes dismiss the progress indicator and open the share panel. The activity is
     * captured at call time, so the callbacks use that instance even if a different one is
     * attached later.
     */
    public void generateQrCodeAndShare(final boolean needReferLink) {
        final DetailActivity activity = (DetailActivity) getContextActivity();
        activity.showCentralProgress("正在为您生成二维码");
        loadQrImage(new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                activity.dismissCentralProgress();
                imageUrl = imageUri;
                shareWithImage(needReferLink, imageUrl);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                activity.dismissCentralProgress();
                // On failure the share falls back to a local URL built from the event model.
                // Because hasQrImage is then true, later shares skip the network.
                imageUrl = "local://" + createLocalShareContent();
                shareWithImage(needReferLink, imageUrl);
            }
        });
    }

    public void useLocalQrCode() {
        // Sets the local fallback directly, without any network request.
        imageUrl = "local://" + createLocalShareContent();
    }

    private String createLocalShareContent() {
        return EventShareFactory.buildShareUrl(getCalendarEventModel());
    }

    public void loadQrImage(final ImageLoadingListener listener) {
        CalendarEventModel eventModel = getCalendarEventModel();

        // Imported events go through fetchEventQrImage, which calls
        // CalendarManager.fetchActivityQRCode. All other events go through fetchActivityQrImage,
        // which calls fetchEventQRCode.
        if (eventModel.isImported()) {
            fetchEventQrImage(listener);
        } else {
            fetchActivityQrImage(listener);
        }

    }

    private void fetchActivityQrImage(final ImageLoadingListener listener) {
        CalendarManager.getInstance().fetchEventQRCode(getCalendarEventModel().uid, getCalendarEventModel().originalTime,
                new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // optString returns an empty string when "url" is missing. In that case,
                        // or when the value is empty, failure is reported with null arguments and
                        // no retry is made.
                        String url = response.optString("url");
                        if (!TextUtils.isEmpty(url)) {
                            // ImageLoader calls the listener's completion or failure callback once
                            // the image load ends.
                            ImageLoader.getInstance().loadImage(url, ImageConfig.getPlainOptionsCopy(), listener);
                        } else if (listener != null) {
                            listener.onLoadingFailed(null, null, null);
                        }
                    }

                    @Override
                    public void onFailure(HttpRequestError error) {
                        HttpErrorHandler.logError(error);
                        // Trace from 0: the first failure raises the count to 1 and retries, and
                        // the second raises it to 2 and retries. The third failure sees 2 > 1,
                        // reports the failure and resets to 0, giving three attempts in all.
                        if (retryCount > 1) {
                            if (listener != null) {
                                listener.onLoadingFailed(null, null, null);
                            }
                            retryCount = 0;
                        } else {
                            retryCount++;
                            final long delayMillis = 2000L;
                            // The no-argument Handler constructor binds to the current thread's
                            // Looper, so the thread running this callback must have one.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The retry goes back through loadQrImage, so it reads the
                                    // imported flag again and can switch fetch path if the model
                                    // has changed.
                                    loadQrImage(listener);
                                }
                            }, delayMillis);
                        }
                    }
                });
    }

    private void fetchEventQrImage(final ImageLoadingListener listener) {
        CalendarEventModel eventModel = getCalendarEventModel();
        // Mirrors fetchActivityQrImage, including the empty-URL failure and the retry count shared
        // with it.
        CalendarManager.getInstance().fetchActivityQRCode(eventModel.uid, eventModel.originalTime, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                String url = response.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    ImageLoader.getInstance().loadImage(url, ImageConfig.getPlainOptionsCopy(), listener);
                } else if (listener != null) {
                    listener.onLoadingFailed(null, null, null);
                }
            }

            @Override
            public void onFailure(HttpRequestError error) {
                HttpErrorHandler.logError(error);
                if (retryCount > 1) {
                    if (listener != null) {
                        listener.onLoadingFailed(null, null, null);
                    }
                    retryCount = 0;
                } else {
                    retryCount++;
                    final long delayMillis = 2000L;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadQrImage(listener);
                        }
                    }, delayMillis);
                }
            }
        });
    }

    public boolean hasQrImage() {
        // Both null and "" count as having no image.
        return !TextUtils.isEmpty(imageUrl);
    }

    public void shareWithImage(boolean needReferLink, String imgUrl) {
        getActivity().showBiFormatShare(EventBiFormatShareFactory.createSharePanel(getCalendarEventModel(),
                getCalendarInstance(), this, this, imgUrl, needReferLink));
    }

    @Override
    public void onConfirm() {
        // The result comes back through onActivityResult under FIRST_REQUEST_CODE.
        AddParticipantActivity.start(getContextActivity(), getCalendarEventModel(), getCalendarInstance(),
                RequestCode.FIRST_REQUEST_CODE);
    }

    public void showMessage(String message) {
        // The progress indicator is dismissed before the toast, so a message also ends any pending
        // "generating QR code" state.
        getActivity().dismissCentralProgress();
        ViewUtils.showShortToast(message);
    }

    /**
     * prepareData has to come first, since buildContent and the show-mode logic read the model.
     * backStyle is stored last, so buildContent still sees the previous value (CROSS on a new
     * instance).
     */
    public void initialize(DetailActivityIntentData intentData, BackStyle backStyle, DetailActivity.ShowMode showMode) {
        prepareData(intentData);

        // With BASE_ON_DATA this method leaves showMode untouched; only the other branch stores
        // it. buildTopBar switches on showMode, so it needs a non-null value by the time the top
        // bar is built.
        if (showMode == DetailActivity.ShowMode.BASE_ON_DATA) {
            buildContent();
        } else {
            setShowMode(showMode);
        }
        this.backStyle = backStyle;
    }

    /**
     * Every getCalendarEventModel/getCalendarInstance call goes through this, so all of them throw
     * before prepareData has run.
     */
    public DetailModel getDetailModel() {
        if (model == null) {
            throw new NullPointerException("Do you forget to call ViewModel's prepareData() ?");
        }
        return model;
    }

    protected abstract void prepareData(DetailActivityIntentData intentData);

    private void refreshContent() {
        // Runs again each time an activity is attached, so buildContent can run both in initialize
        // and here.
        buildContent();
    }

    public DetailActivity getActivity() {
        return activity;
    }

    public void attachActivity(DetailActivity activity) {
        this.activity = activity;
        refreshContent();
    }

    @Override
    public void release() {
        // Nothing happens unless an activity is attached and still alive. feedViewModel stays null
        // until the feed fragment has been created.
        if (activity != null  && activity.isAlive()) {
            activity.onUiRefresh();
            //如果活动已经有改变，刷新feedfragment
            if (feedViewModel != null) {
                feedViewModel.refreshIfActChanged();
            }

        }
    }

    protected Activity getContextActivity() {
        return getActivity();
    }

    protected abstract boolean isFeedEnabled();

    public TopBarViewModel buildTopBar() {
        TopBarViewModel vm = new TopBarViewModel();

        int backIconId = -1;

        // Only the two BackStyle values exist, and both set an icon. The close button always
        // finishes the attached activity.
        switch (backStyle) {
            case CROSS:
                backIconId = R.drawable.icon_close_white;
                break;
            case LEFT_ARROW:
                backIconId = R.drawable.icon_back_white;
                break;
        }

        vm.setLeftItem(new TopBarItemVM.TopBarIconItemVM(backIconId, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        }));

        // SINGLE_WITH_TITLE uses the title and right-item hooks. Both multiple modes put the
        // activity's tab strip in the title slot and the subclass's custom item on the right.
        // BASE_ON_DATA shows no title or right item.
        switch (showMode) {
            case SINGLE_WITH_TITLE:

                vm.setTitleItem(createTitleItem());
                vm.setRightItem(createRightItem());

                break;
            case MULTIPLE_LEFT:
            case MULTIPLE_RIGHT:
                vm.setTitleItem(new TopBarItemVM.TopBarCustomControlItemVM(getActivity().getTabStrip(),null));

                vm.setRightItem(createCustomItem());
                break;
            case BASE_ON_DATA:
            default:
                vm.setTitleItem(null);
                vm.setRightItem(null);
                break;
        }

        vm.setMode(View.GONE);

        return vm;
    }

    protected TopBarItemVM createRightItem() {
        // The default has no right item; subclasses may override it.
        return null;
    }

    protected TopBarItemVM.TopBarTextItemVM createTitleItem() {
        return new TopBarItemVM.TopBarTextItemVM(ResUtils.getString(R.string.calendar_event_details), ResUtils.getColor(R.color.text_title),
                null);
    }

    protected abstract TopBarItemVM.TopBarIconItemVM createCustomItem();

    public void refreshFeedFragment() {
        // Marks the discussion messages as read, then creates the feed fragment if it does not
        // exist yet, before switching it to browsing.
        clearMessageNotice();
        FeedFragment feedFragment = ensureFeedFragment();
        feedFragment.showBrowsing();
    }

    public void logFeedsAction() {
        clearMessageNotice();
        // getContentFragmentVM is null until ensureContentFragment has run. Logging happens only
        // when the content model is an ActDetailModel.
        if (getContentFragmentVM().getModel() instanceof ActDetailModel) {
            ActInstance actInstance = ((ActDetailModel) getContentFragmentVM().getModel()).getActInstance();
            LogManager.logAct(LogRequest.ActLogType.Feeds, actInstance);
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Two fixed tabs: position 0 is the detail content and position 1 is the discussion feed.
     * getCount returns 2, so the null returned for any other position is never requested.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        private final String[] tabTitles = {ResUtils.getString(R.string.detail),
                ResUtils.getString(R.string.event_detail_discuss)};

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Generate title based on item position
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // The ensure methods cache their fragments, so repeated getItem calls for a position
            // return the same instance.
            BaseFragment bFragment = null;
            switch (position) {
                case 0:
                    bFragment = ensureContentFragment();
                    break;

                case 1:
                    bFragment = ensureFeedFragment();
                    break;
                default:
                    break;
            }
            return bFragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Delegates to PagerAdapter, whose default reports every item as unchanged, so
            // notifyDataSetChanged does not recreate pages.
            return super.getItemPosition(object);
        }
    }

    private void clearMessageNotice() {
        // The notices are keyed by the current event's uid.
        MessageManager.getInstance().markDiscussMessageRead(getCalendarEventModel().uid, null);
    }

    public void showMemberInfo() {
        // A null act instance makes the member view model use the current event. The view model
        // passed on is null when a toast reported missing data.
        MemberInfoActivity.start(getContextActivity(), Integer.valueOf(1), createMemberInfoViewModel((ActInstance) null));
    }

    protected AbsMemberInfoViewModel createMemberInfoViewModel(ActInstance actInstance) {
        AbsMemberInfoViewModel viewModel = null;

        CalendarEventModel eventModel;

        // The act instance's first calendar event is preferred. The calendar instance always comes
        // from the detail model.
        if (actInstance != null) {
            eventModel = actInstance.getFirstCalendarEvent();
        } else {
            eventModel = getCalendarEventModel();
        }

        CalendarInstance instance = getCalendarInstance();

        // When either part is missing, a toast is shown and null is returned instead of a view
        // model.
        if (eventModel == null || instance == null) {
            Toast.makeText(getContextActivity(), "暂时无法显示成员信息，请稍后再试", Toast.LENGTH_SHORT).show();
        } else {
            viewModel = new EventMemberInfoViewModel();
            ((EventMemberInfoViewModel) viewModel).initFromEvent(eventModel, instance);

            ((EventMemberInfoViewModel) viewModel).setDetailVm(this);
        }

        return viewModel;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only FIRST_REQUEST_CODE is handled. Result 1 and RESULT_OK (-1) both apply the returned
        // data, result 2 closes the detail screen, and every other code is ignored.
        switch (requestCode) {
            case RequestCode.FIRST_REQUEST_CODE:
                switch (resultCode) {
                    case 1:
                    case Activity.RESULT_OK:
                        applyResultData(data);
                        break;
                    case 2:
                        getActivity().finish();
                        break;
                }
                break;
        }
    }

    private void applyResultData(Intent data) {
        getContextActivity().getIntent();

        // Reads the "calendarInstance" and "calendarEventModel" extras, so data must be non-null
        // for the result codes that reach this method.
        CalendarInstance instance = (CalendarInstance) data.getParcelableExtra("calendarInstance");
        CalendarEventModel eventModel = data.getParcelableExtra("calendarEventModel");
        // Updates the shared model in place, then asks the activity to redraw from it.
        getDetailModel().updateModels(eventModel, instance);
        getActivity().onUiRefresh();
    }

    public DetailContentFragment getContentFragment() {
        return ensureContentFragment();
    }

    public DetailContentFragment ensureContentFragment() {
        // The fragment and its view model are created together and stay paired until
        // clearContentFragment. That call does not reset contentFragmentVM, so the old one remains
        // until this method runs again.
        if (contentFragment == null) {
            contentFragment = new DetailContentFragment();
            contentFragmentVM = DetailContentFragmentVM.create(getDetailModel(), this);
            contentFragment.bindViewModel(contentFragmentVM);
        }
        return contentFragment;
    }

    public FeedFragment ensureFeedFragment() {
        if (feedFragment == null) {
            feedFragment = new FeedFragment();
            feedViewModel = new FeedFragmentViewModel(getCalendarEventModel(), isFeedEnabled(), this);
            // In MULTIPLE_RIGHT the feed's own scrolling is disabled. Because this is checked only
            // at creation, later show-mode changes do not affect it.
            if (getShowMode() == DetailActivity.ShowMode.MULTIPLE_RIGHT) {
                feedViewModel.setScrollEnabled(false);
            }
            feedFragment.bindViewModel(feedViewModel);
        }
        return feedFragment;
    }

    public FeedFragmentViewModel getFeedViewModel() {
        return feedViewModel;
    }

    public DetailContentFragmentVM getContentFragmentVM() {
        return contentFragmentVM;
    }

    public DetailActivity.ShowMode getShowMode() {
        return showMode;
    }

    public void setShowMode(DetailActivity.ShowMode showMode) {
        this.showMode = showMode;
    }

    protected CalendarInstance getCalendarInstance() {
        return getDetailModel().getInstance();
    }

    protected CalendarEventModel getCalendarEventModel() {
        return getDetailModel().getEventModel();
    }

    public EnterDirection getEnterDirection() {
        return enterDirection;
    }

    public void setEnterDirection(EnterDirection enterDirection) {
        this.enterDirection = enterDirection;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public DetailActivity.BackgroundMode getBackgroundMode() {
        // Special wins over imported. A special event gets NO_BG, an imported non-special event
        // gets HALF_BG, and any other event gets FULL_BG.
        return getCalendarEventModel().isSpecialType() ? DetailActivity.BackgroundMode.NO_BG :
                (getCalendarEventModel().isImported() ? DetailActivity.BackgroundMode.HALF_BG : DetailActivity.BackgroundMode.FULL_BG);
    }

    public String getExtraTitle() {
        // The default has no extra title; subclasses may override it.
        return null;
    }
    
    public enum BackStyle {
        CROSS,
        LEFT_ARROW
    }

    public interface RequestCode {
        /**
         * Value 1 is used both by onConfirm to start AddParticipantActivity and by
         * onActivityResult to match its result.
         */
        int FIRST_REQUEST_CODE = 1;
    }

    protected boolean isMultipleMode() {
        // True for either tabbed layout, left or right.
        return getShowMode() == DetailActivity.ShowMode.MULTIPLE_LEFT || getShowMode() == DetailActivity.ShowMode.MULTIPLE_RIGHT;
    }

    public void showFeedPage() {
        // Page 1 is the feed tab. The null check lets this run safely with no activity attached.
        if (getActivity() != null) {
            getActivity().setCurrentPage(1);
        }
    }

    public String getHostAvatarUrl() {
        String avatarUrl = getCalendarEventModel().getOrganizerAvatar();
        // Only null falls back to the signed-in account's avatar; an empty string is returned as
        // it is.
        if (avatarUrl == null) {
            avatarUrl = AccountManager.getAvatarUrl(ApplicationUtils.getAppContext());
        }
        return avatarUrl;
    }

    public String getHostName() {
        String name = getCalendarEventModel().getOrganizerName();
        // The same null-only fallback applies, here to the account name.
        if (name == null) {
            name = AccountManager.getName(ApplicationUtils.getAppContext());
        }
        return name;
    }

    public String getEventTitle() {
        // Returns the model's raw title field, with no fallback.
        return getCalendarEventModel().title;
    }

}
