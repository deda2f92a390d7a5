/*
 * Acts as the view model behind the calendar screen: it keeps the current date and view mode,
 * drives the title and top bar, loads calendar instances for a window of days, and feeds cached
 * results to the fragment. Navigation callbacks from the fragment move the date held by
 * CalendarLogic, update the title, and start a query for the newly needed days. Each query carries
 * a token, so results from older or paused queries are dropped. Accepted results are split into
 * week-aligned pieces, merged into a cache keyed by day number, and expanded into a per-day cache.
 * The result then picks which parts of the fragment to refresh. Local broadcast receivers,
 * registered in the constructor and dropped in onPause, trigger reloads when calendars, settings
 * or the account change.
 */
package com.velrizo.calendar.vm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.Config;
import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.account.enums.CalendarViewMode;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.image.TintDrawableResVM;
import com.velrizo.base.model.ObjectCallback;
import com.velrizo.base.style.EnterDirection;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.base.utils.DateTimeUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StyleUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.TokenUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.voice.model.RecognizeAndNlpResult;
import com.velrizo.base.widget.dragndrop.DraggingSuit;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.calendar.CalendarFragment;
import com.velrizo.calendar.CalendarLogic;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.calendar.CalendarQueryHelper;
import com.velrizo.calendar.CalendarViewController;
import com.velrizo.calendar.InstancesCursor;
import com.velrizo.calendar.model.WeekdayHelper;
import com.velrizo.calendar.view.CalendarTitleView;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.editevent.EditEventActivity;
import com.velrizo.http.HttpRequestError;
import com.velrizo.main.SearchActivity;
import com.velrizo.message.model.BufferBroadcastReceiver;
import com.velrizo.models.CalendarInstance;
import com.velrizo.nlp.DefaultTimeProvider;
import com.velrizo.setting.activity.SettingsActivity;
import com.velrizo.utils.ZXDate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CalendarFragmentViewModel implements IViewModel, CalendarViewController, DefaultTimeProvider {

    // general utils
    private static final String logTag = "xs[CalendarFVM]";
    /**
     * True when the two inclusive ranges share at least one day, for example [1,5] and [5,9] share
     * day 5.
     */
    private static boolean overlaps(int s1, int e1, int s2, int e2) {
        return overlapLength(s1, e1, s2, e2) > 0;
    }
    /**
     * Treats both end values as inclusive, which is why one is added to the raw difference. For
     * [1,5] and [5,9], maxStart is 5 and minEnd is 5, so 0 + 1 gives 1. For [1,4] and [5,9] the
     * raw value is -1, and clamping gives 0. A range whose end lies before its start is rejected
     * with IllegalArgumentException.
     */
    private static int overlapLength(int s1, int e1, int s2, int e2) {
        if (e1 < s1 || e2 < s2) throw new IllegalArgumentException();
        final int maxStart = Math.max(s1, s2);
        final int minEnd = Math.min(e1, e2);
        final int intersectResult = minEnd - maxStart;
        AppDebugLog.logWarning("intersect() called with: start1 = [" + s1 + "], end1 = [" + e1 + "], start2 = [" + s2 + "], end2 = [" + e2 + "], result = [" + intersectResult + "]");
        return Math.max(intersectResult + 1, 0);
    }

    // bindings
    private CalendarFragment fragment;
    /**
     * Parent view handed out as the dragging container; it stays null until setContainerView is
     * called.
     */
    private ViewGroup container;

    // vms
    private TopBarViewModel topBar;
    public TopBarItemVM topBarItem;
    private CalendarTitleViewModel titleViewModel;




    /**
     * Field initializers run before this body, so calendarLogic, viewMode and both tint icons
     * already exist when applyViewModeTheme reads them. Setting the theme here also creates the
     * top bar and the title view model lazily. The receivers are registered at once, so the first
     * onResume finds receiversRegistered set and does not register them twice.
     */
    public CalendarFragmentViewModel() {
        queryToken = TokenUtils.nextToken();

        // setup values:
        setInvisibleInstanceDesc(null);
        applyViewModeTheme(viewMode);
        registerReceivers();
    }

    /**
     * called when the title is clicked, jumps back to today
     */
    public void onTitleClick() {
        // The jump only applies while the list view is hidden, and it starts a full reload only
        // when the current date is not already today.
        if (!fragment.isListViewShown() ) {
            AppDebugLog.logMonthView("ontitleClick() called with: ");
            ZXDate dateNow = new ZXDate();
            ZXDate lastDate = getCurrentDate();
            int daysSince = lastDate.daysSince(dateNow);
            if (daysSince != 0) {
                titleViewModel.updateDate(new ZXDate(), titleViewModel.getAccuracy());
                titleViewModel.release();

                // calc data and update UI
                calendarLogic.setDate(dateNow);

                // Reset reloads the whole window around the new date, and
                // RefreshAndUpdateBasedOnData also makes loadAndUpdate end the fragment's current
                // rotation.
                loadAndUpdate(CalendarFragmentViewModel.LoadDataType.Reset, CalendarFragmentViewModel.LoadUIType.RefreshAndUpdateBasedOnData);
            }
        }
    }

    private void openSettings() {
        SettingsActivity.start(getActivity());
        StyleUtils.overridePageTransition((Activity) getActivity(), EnterDirection.BOTTOM2TOP, true);
    }

    /**
     * Binding requires a CalendarFragment; any other IUI fails the cast.
     */
    @Override
    public void bindUi(IUI fragment) {
        setFragment((CalendarFragment) fragment);
    }

    @Override
    public IUI getUi() {
        return getFragment();
    }

    private CalendarViewMode viewMode = AccountManager.getDefaultViewMode(ApplicationUtils.getAppContext());
    @Override
    public CalendarViewMode getViewMode() {
        return viewMode;
    }

    @Override
    public void setViewMode(CalendarViewMode mode) {
        // Setting the mode already in use does nothing, so the stored default is written only on a
        // real change.
        if (mode != viewMode) {
            viewMode = mode;
            applyViewModeTheme(mode);
            saveViewMode(mode);
        }
    }

    private void saveViewMode(CalendarViewMode mode) {
        AccountManager.setDefaultViewMode(ApplicationUtils.getAppContext(), mode);
    }

    /**
     * Runs in two steps: the mode picks the title accuracy (month, week or day), and then the
     * stored viewMode picks the colours. Both callers pass viewMode itself, or set it to mode
     * first, so the two switches agree. List view gets white icons, the dark-background title
     * theme and a hidden top bar. Every other mode gets black icons, the light theme and a visible
     * top bar.
     */
    private void applyViewModeTheme(CalendarViewMode mode) {

        CalendarTitleViewModel.Accuracy accuracy;
        switch (mode) {
            case ListView:
                accuracy = CalendarTitleViewModel.Accuracy.DAY;
                break;
            case WeekView:
                accuracy = CalendarTitleViewModel.Accuracy.WEEK;
                break;
            case DayView:
                accuracy = CalendarTitleViewModel.Accuracy.DAY;
                break;
            case MonthView:
            default:
                accuracy = CalendarTitleViewModel.Accuracy.MONTH;
                break;
        }

        final int iconColor;
        switch (viewMode) {
            case ListView:
                iconColor = ResUtils.getColor(R.color.icon_white);
                getTitleViewModel().setColorTheme(CalendarTitleView.TitleColorTheme.DARK_BG_THEME);
                getTopBar().setMode(View.GONE);
                break;
            default:
                iconColor = ResUtils.getColor(R.color.icon_black);
                getTitleViewModel().setColorTheme(CalendarTitleView.TitleColorTheme.LIGHT_BG_THEME);
                getTopBar().setMode(View.VISIBLE);
                break;
        }

        settingsIcon.setTintColor(iconColor);
        searchIcon.setTintColor(iconColor);
        // update views linked to ViewMode:
        getTitleViewModel().updateDate(getCurrentDate(), accuracy);
        getTitleViewModel().release();
    }

    /**
     * Adds the tappable title control only once, so repeated fragment bindings do not replace it.
     * It needs the fragment's title view, which is why it is called from setFragment and not from
     * the constructor.
     */
    private void ensureTopBarCustomItem() {
        if (getTopBar().getTitleItem() == null) {
            final TopBarItemVM titleVM = new TopBarItemVM.TopBarCustomControlItemVM(
                    getFragment().getTitleView().getAndroidView(),
                    new View.OnClickListener() { public void onClick(View v) { CalendarFragmentViewModel.this.onTitleClick();} });
            getTopBar().setTitleItem(titleVM);
        }
    }

    public CalendarFragment getFragment() {
        return fragment;
    }

    public void setFragment(CalendarFragment fragment) {
        this.fragment = fragment;

        ensureTopBarCustomItem();
    }

    /**
     * Forwards a refresh request to the bound fragment and does nothing while no fragment is
     * bound.
     */
    @Override
    public void release() {
        if (fragment != null) {
            fragment.onUiRefresh();
        }
    }

    /**
     * Both icons are fields so that applyViewModeTheme can re-tint them after the top bar items
     * have been built around them.
     */
    private final TintDrawableResVM searchIcon = new TintDrawableResVM(R.drawable.icon_search, null);

    private final TintDrawableResVM settingsIcon = new TintDrawableResVM(R.drawable.icon_settings, null);

    /**
     * Builds the top bar with settings on the left and search on the right. It is reached only
     * through the lazy getter.
     */
    private void initTopBar() {
        topBar = new TopBarViewModel();
        final TopBarItemVM.TopBarIconItemVM leftItem = new TopBarItemVM.TopBarIconItemVM(
                settingsIcon,
                new View.OnClickListener() { public void onClick(View v) {
                    openSettings();
                }});
        getTopBar().setLeftItem(leftItem);
        final TopBarItemVM.TopBarIconItemVM rightItem = new TopBarItemVM.TopBarIconItemVM(
                searchIcon,
                new View.OnClickListener() {
                    public void onClick(View v) { openSearch(); } });
        getTopBar().setRightItem(rightItem);
    }


    private void openSearch() {
        SearchActivity.start(getActivity());
    }

    /**
     * Lazily creates the top bar on first access, so every caller, the constructor's theme step
     * included, sees a non-null bar.
     */
    public TopBarViewModel getTopBar() {
        if (topBar == null) {
            initTopBar();
        }
        return topBar;
    }

    public void setTopBar(TopBarViewModel topBar) {
        this.topBar = topBar;
    }



    //table-like storages.
    private int queryToken = -1;

    /**
     * Both maps are keyed by the day number from getJulianDay. weekInstances holds the pieces
     * split by week, and dayInstances holds one entry per covered day.
     */
    private final Map<Integer, List<CalendarInstance>> weekInstances = new HashMap<>();
    private final Map<Integer, List<CalendarInstance>> dayInstances = new HashMap<>();

    /**
     * Requires a bound fragment, because getFragment returns null before bindUi or setFragment.
     */
    private BaseActivity getActivity() {
        return getFragment().getBaseActivity();
    }

    /**
     * Used by reload2 only, so a full reload starts from empty caches instead of merging into
     * stale days.
     */
    private void clearInstanceCaches() {
        weekInstances.clear();
        dayInstances.clear();
    }


    /**
     * Reset loads the previous, current and next month grids; Append loads only the days after the
     * current grid; Prepend loads only the days before it.
     */
    private enum LoadDataType { Reset, Append, Prepend }

    /**
     * Only the first two values are passed on to startLoad. The other values are either mapped
     * away in loadAndUpdate or produced by calcUpdateTypes to pick fragment refreshes.
     */
    private enum LoadUIType {
        RefreshAndUpdateBasedOnData, UpdateBasedOnData,
        @Deprecated UpdateCenterMonth, @Deprecated UpdateCurrentView,
        @Deprecated DidMoveToFollowingMonth, @Deprecated DidMoveToPreviousMonth,
        @Deprecated DidMoveToFollowingWeek, @Deprecated DidMoveToPreviousWeek,
        @Deprecated DidMoveToFollowingDay, @Deprecated DidMoveToPreviousDay }

    /**
     * Page index recorded by setDate and scrollToPosition (-1, 0 or 1 from setDate) and read back
     * through getScrollPosition.
     */
    private int pageIndex;
    private ZXDate pendingDate;
    /**
     * Day chosen through selectDate; in month view it sets the start time of new events.
     */
    private ZXDate anchorDate;
    /**
     * Current date captured by each will-move callback, so the matching did-move callback can skip
     * loading when the move ended on the same day.
     */
    private ZXDate selectedDate;

    /**
     * Carries the parameters of one query to its result. It holds the view model only weakly, so a
     * pending query does not keep it reachable. The token is copied when the callback is built,
     * which is what lets a later token change mark this result as stale.
     */
    private static class QueryCallback implements ObjectCallback<InstancesCursor> {

        /**
         *
         * @param firstDay first day of range to query
         * @param lastDay last day of range to query
         */
        public QueryCallback(CalendarFragmentViewModel viewModel, LoadDataType dataType,
                             @Deprecated LoadUIType uiType, int firstDay, int lastDay) {
            super();
            this.dataType = dataType;
            this.uiType = uiType;
            this.startJulianDay = firstDay;
            this.endJulianDay = lastDay;
            this.viewModelRef = new WeakReference<CalendarFragmentViewModel>(viewModel);
            this.queryToken = viewModel.queryToken;
        }

        final private LoadDataType dataType;
        @Deprecated
        final private LoadUIType uiType;
        final private int queryToken;
        private final int startJulianDay;
        private final int endJulianDay;
        private WeakReference<CalendarFragmentViewModel> viewModelRef;

        @Override
        public void onFailure(HttpRequestError error) { }
        @Override
        public void onSuccess2(InstancesCursor cursor) {
            // A collected view model or a changed token both end in closing the cursor without
            // reading it. Only a matching token passes the data on.
            CalendarFragmentViewModel vm = viewModelRef.get();
            if (vm == null) {
                cursor.close();
                AppDebugLog.logMonthView("CalendarFragmentVM: QueryCallback: check callback handler is empty once.");

            }
            else if (this.queryToken != vm.queryToken) {
                cursor.close();
                AppDebugLog.logMonthView("CalendarFragmentVM: QueryCallback: check query token expired once: mQueryToken = [" + this.queryToken
                        + "], and callbackHandler.mQueryExpiredToken = [" + vm.queryToken + "]");
            } else {
                AppDebugLog.logMonthView("onQuerySuccess() called with: cursor = [" + cursor + "]");

                viewModelRef.get().onQueryFinished(cursor, this.queryToken, dataType, uiType, this.startJulianDay, this.endJulianDay);
            }
        }
    }

    /**
     * Reads every row into CalendarInstance objects on the calling thread and skips rows that are
     * not visible, then closes the cursor. The token is checked again after reading, and the merge
     * is handed to the main thread through ThreadUtils, where processQueryResult checks it a third
     * time.
     */
    private void onQueryFinished(
            InstancesCursor cursor, int queryToken, LoadDataType dataType, @Deprecated LoadUIType uiType, int validStartJulianDay, int validEndJulianDay) {
        AppDebugLog.logMonthView("Valid query !!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        final ArrayList<CalendarInstance> instances = new ArrayList<>();
        while (cursor.moveToNext()) {
            final CalendarInstance instance = new CalendarInstance(cursor);
            // skip declined instances
            if (instance.selfAttendeeStatus == 2) continue;
            if (!instance.isVisible()) continue;
            instances.add(instance);
        }
        cursor.close();
        if (queryToken != this.queryToken) return;
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                processQueryResult(instances, queryToken, dataType, uiType, validStartJulianDay, validEndJulianDay);
            }
        });
    }

    private CalendarLogic calendarLogic = new CalendarLogic();
    private CalendarQueryHelper queryHelper = CalendarQueryHelper.getInstance();

    /**
     * A new token invalidates every query still in flight. The date is reset and both caches are
     * emptied before the fresh Reset load starts.
     */
    public void reload2() {
        queryToken = TokenUtils.nextToken();

        calendarLogic.resetDate();

        clearInstanceCaches();

        // start fetch data
        loadAndUpdate(LoadDataType.Reset, LoadUIType.RefreshAndUpdateBasedOnData);
    }

    /**
     * Runs before the page animation: it snapshots the current date, moves only the focus date,
     * and shows the target day in the title ahead of time.
     */
    @Override
    public void willMoveToPreviousDay() {
        selectedDate = getCurrentDate();

        ZXDate centerDate = calendarLogic.moveFocusToPreviousDay();
        updateTitleDate(centerDate);

        fragment.refreshForPreviousDay();
    }

    @Override
    public void willMoveToFollowingDay() {
        selectedDate = getCurrentDate();

        ZXDate dateNow = calendarLogic.moveFocusToNextDay();
        updateTitleDate(dateNow);

        fragment.refreshForFollowingDay();
    }

    /**
     * Commits the move in CalendarLogic, then prepends data only when the committed day differs
     * from the snapshot taken in willMoveToPreviousDay. An animation that returns to the same day
     * loads nothing.
     */
    @Override
    public void didMoveToPreviousDay() {
        calendarLogic.moveToPreviousDay();
        AppDebugLog.logTrace("didMoveToPreviousDay() called with: move to date = [" + getCurrentDate() + "]");
        syncTitleDate();

        fragment.updatePreviousDayHeader();

        if (!DateTimeUtils.isSameDay(selectedDate, getCurrentDate())) {
            loadAndUpdate(LoadDataType.Prepend, LoadUIType.DidMoveToPreviousDay);
        }
    }

    /**
     * Redraws the title from CalendarLogic's current date, keeping the accuracy already set.
     */
    public void syncTitleDate() {
        updateTitleDate(getCurrentDate());
    }

    /**
     * Mirror of didMoveToPreviousDay that appends data for days after the grid.
     */
    @Override
    public void didMoveToFollowingDay() {
        calendarLogic.moveToNextDay();
        AppDebugLog.logTrace("didMoveToFollowingDay() called with: move to date = [" + getCurrentDate() + "]");
        syncTitleDate();

        fragment.updateNextDayHeader();

        // load more info async :
        if (!DateTimeUtils.isSameDay(selectedDate, getCurrentDate())) {
            loadAndUpdate(LoadDataType.Append, LoadUIType.DidMoveToFollowingDay);
        }

    }

    /**
     * Week moves follow the same will and did pattern as day moves, using CalendarLogic's week
     * focus methods.
     */
    @Override
    public void willMoveToPreviousWeek() {
        selectedDate = getCurrentDate();
        ZXDate dateNow = calendarLogic.moveFocusToPreviousWeek();
        updateTitleDate(dateNow);

        fragment.refreshBodyPages();
    }

    @Override
    public void willMoveToFollowingWeek() {
        selectedDate = getCurrentDate();

        ZXDate dateNow = calendarLogic.moveFocusToNextWeek();
        updateTitleDate(dateNow);

        fragment.refreshBodyCurrentPage();
    }

    @Override
    public void didMoveToPreviousWeek() {
        calendarLogic.moveToPreviousWeek();
        AppDebugLog.logTrace("didMoveToPreviousWeek() called with: targetDate = [" + getCurrentDate() + "]");

        fragment.refreshActiveView();

        if (!DateTimeUtils.isSameDay(selectedDate, getCurrentDate())) {
            loadAndUpdate(LoadDataType.Prepend, LoadUIType.DidMoveToPreviousWeek);
        }
    }

    /**
     * The log line runs before the move, so it prints the date from before the week change.
     */
    @Override
    public void didMoveToFollowingWeek() {
        AppDebugLog.logTrace("didMoveToFollowingWeek() called with: targetDate = [" + getCurrentDate() + "]");

        calendarLogic.moveToNextWeek();

        fragment.reloadActiveView();

        if (!DateTimeUtils.isSameDay(selectedDate, getCurrentDate())) {
            loadAndUpdate(LoadDataType.Append, LoadUIType.DidMoveToFollowingWeek);
        }
    }

    /**
     * Syncs the title, then realigns CalendarLogic if the focus date has drifted from the current
     * date.
     */
    @Override
    public void refreshViews()  {
        syncTitleDate();

        resetIfOutOfRange();
    }

    /**
     * When the focus date and the current date name different days, CalendarLogic refreshes its
     * date and the fragment's current rotation is ended.
     */
    private void resetIfOutOfRange() {
        ZXDate lastDate = getCurrentDate();
        ZXDate centerDate = getFocusDate();
        if (!centerDate.isSameDay(lastDate)) {
            calendarLogic.refreshDate();
            fragment.endCurrentRotation();
        }
    }

    /**
     * Month moves do not move CalendarLogic until the did callback; the title just shows the
     * current date shifted by one month.
     */
    @Override
    public void willMoveToPreviousMonth() {
        selectedDate = getCurrentDate();
        ZXDate pendingSelectedDate = selectedDate.addMonths(-1);
        AppDebugLog.logMonthView("willMoveToPreviousMonth() called with: pendingSelectedDate = [" + pendingSelectedDate + "]");

        updateTitleDate(pendingSelectedDate);

        fragment.resetState();
    }

    @Override
    public void willMoveToFollowingMonth() {
        selectedDate = getCurrentDate();
        ZXDate pendingSelectedDate = selectedDate.addMonths(1);
        AppDebugLog.logMonthView("willMoveToFollowingMonth() called with: pendingSelectedDate = [" + pendingSelectedDate + "]");

        updateTitleDate(pendingSelectedDate);
        fragment.clearState();
    }

    /**
     * Unlike day and week moves, month moves always load, with no same-day check.
     */
    @Override
    public void didMoveToPreviousMonth() {
        calendarLogic.moveToPreviousMonth();
        AppDebugLog.logMonthView("didMoveToPreviousMonth() called with: date after move = [" + getCurrentDate() + "]");
        syncTitleDate();

        loadAndUpdate(LoadDataType.Prepend, LoadUIType.DidMoveToPreviousMonth);
    }

    @Override
    public void didMoveToFollowingMonth() {
        calendarLogic.moveToNextMonth();
        syncTitleDate();
        AppDebugLog.logMonthView("didMoveToFollowingMonth() called with: date after move = [" + getCurrentDate() + "]");

        loadAndUpdate(LoadDataType.Append, LoadUIType.DidMoveToFollowingMonth);
    }

    /**
     *
     * @param zxDate  target date of MonthView's pendingDate.
     */
    @Override
    public void setDate(ZXDate zxDate) {
        selectedDate = getCurrentDate();

        zxDate.clearTime();
        if (selectedDate.daysSince(zxDate) < 0) {
            calendarLogic.setDate(zxDate);
            scrollToPosition(1);
            fragment.refreshBodyPages();
        } else if (selectedDate.daysSince(zxDate) > 0) {
            calendarLogic.setDate(zxDate);
            scrollToPosition(-1);

            fragment.refreshBodyCurrentPage();
        } else {
            calendarLogic.setDate(zxDate);
            scrollToPosition(0);
        }
        fragment.startCurrentRotation();

        updateTitleDate(zxDate);

    }


    // -------------------------------------------------------------------------
    // CalendarViewController methods
    // -------------------------------------------------------------------------

    @Override
    public int getScrollPosition() {
        return pageIndex;
    }

    @Override
    public void scrollToPosition(int position) {
        pageIndex = position;
    }

    @Override
    public void setTopBarAlpha(float scale) {
        fragment.setTopBarAlpha(scale);
    }

    @Override
    public ZXDate getPendingDate() {
        return pendingDate;
    }

    @Override
    public void setPendingDate(ZXDate date) {
        this.pendingDate = date;
    }

    /**
     * The date getters that follow all delegate to CalendarLogic, so their values change only when
     * CalendarLogic's date is moved.
     */
    @Override
    public ZXDate getCurrentDate() {
        return calendarLogic.getCurrentDate();
    }

    @Override
    public ZXDate getFocusDate() {
        return calendarLogic.getFocusDate();
    }

    @Override
    public int getFirstWeekday() {
        return calendarLogic.getFirstWeekday();
    }

    @Override
    public ZXDate getMonthStart() {
        return calendarLogic.getMonthStart();
    }

    @Override
    public ZXDate getGridStart() {
        return calendarLogic.getGridStart();
    }

    @Override
    public ZXDate getGridEnd() {
        return calendarLogic.getGridEnd();
    }

    @Override
    public ZXDate getPrevMonthStart() {
        return calendarLogic.getPrevMonthStart();
    }

    @Override
    public ZXDate getPrevMonthGridStart() {
        return calendarLogic.getPrevMonthGridStart();
    }

    @Override
    public ZXDate getPrevMonthGridEnd() {
        return calendarLogic.getPrevMonthGridEnd();
    }

    @Override
    public ZXDate getNextMonthStart() {
        return calendarLogic.getNextMonthStart();
    }

    @Override
    public ZXDate getNextMonthGridStart() {
        return calendarLogic.getNextMonthGridStart();
    }

    @Override
    public ZXDate getNextMonthGridEnd() {
        return calendarLogic.getNextMonthGridEnd();
    }

    @Override
    public ZXDate getWeekStart() {
        return calendarLogic.getWeekStart();
    }

    @Override
    public ZXDate getNextWeekStart() {
        return calendarLogic.getWeekStartPlusWeek();
    }

    @Override
    public ZXDate getPrevWeekStart() {
        return calendarLogic.getWeekStartMinusWeek();
    }

    @Override
    public ZXDate getPreviousDay() {
        return calendarLogic.getPreviousDay();
    }

    @Override
    public ZXDate getNextDay() {
        return calendarLogic.getNextDay();
    }

    /**
     * A null date gives a new empty list. Otherwise the per-day cache is read, with the same
     * empty-list fallback.
     */
    @Override
    public List<CalendarInstance> getInstancesOn(ZXDate date)
    {
        if (date == null) {
            return new ArrayList<>();
        }
        else {
            return getDayInstances(date.getJulianDay());
        }
    }

    /**
     * A missing day yields a new empty list that is not stored, so adding to it does not change
     * the cache.
     */
    public List<CalendarInstance> getDayInstances(int julianDay)
    {
        List<CalendarInstance> instances = findDayInstances(julianDay);
        return instances == null ? new ArrayList<CalendarInstance>() : instances;
    }

    /**
     * Returns null for days outside the rebuilt window, and rebuildDayInstances relies on this
     * lookup to add to the stored lists directly.
     */
    public List<CalendarInstance> findDayInstances(int julianDay) {
        return dayInstances.get(julianDay);
    }

    /**
     * Returns seven consecutive days from the week-piece cache, starting at firstJulianDay. Each
     * entry is the cached list itself or a new empty list.
     */
    @Override
    public List<List<CalendarInstance>> getInstancesAt(int firstJulianDay) {
        final int count = 7;
        final List<List<CalendarInstance>> instances = new ArrayList<>();
        for (int day = firstJulianDay, fj = firstJulianDay + count - 1; day <= fj; ++day)
            instances.add(getInstancesForJulianDay(day));
        return instances;
    }

    /**
     * Combines begin time and event id into one key: the time shifted left by 32 bits plus the low
     * 31 bits of the id. Two instances of the same event with the same begin time give the same
     * key, which queryInstances uses to drop duplicates.
     */
    private static Long packKey(long eventId, long time) {
        return (time << 32) + (0x7fffffffL & eventId);
    }

    /**
     * to query all the instances in a week.
     *
     * @param firstDay first day of the week
     * @param start    first day of the range to be queried
     * @param end      last day of the range
     */
    @Override
    public List<List<CalendarInstance>> queryInstances(int firstDay, int start, int end, int preQueriedFirstDay, int preQueriedLastDay){
        // Result is null when either pre-queried boundary day is missing from the week cache,
        // which callers can read as data not loaded yet. A range covering the whole week returns
        // the cached pieces directly. A partial range builds seven fresh column lists from clones,
        // so the cached pieces keep their displayOrder.
        int firstInstanceDay = start;

        List<List<CalendarInstance>> results=null;

        if (!weekInstances.containsKey(preQueriedFirstDay) || !weekInstances.containsKey(preQueriedLastDay)) {
            return null;
        }

        int lastWeekDay = firstDay + 6;

        // For firstDay 100, the week runs to day 106, so start 100 with end 106 or more takes the
        // fast path, while start 102 does not.
        boolean isWeekQuery = start <= firstDay && end >= lastWeekDay;
        if (isWeekQuery) {
            // fast query using pre-formatted result instances
            results = getInstancesAt(firstDay);//fast load.
        }
        else if (end >= start) {
            Set<Long> uniqueMap = new HashSet<>();

            final int count = 7;

            results = new ArrayList<>();
            for (int week = 0; week < count; ++week)
            {
                results.add(new ArrayList<CalendarInstance>());
            }

            try {
                // Picks up pieces stored on days before the visible start that still reach into
                // it, and moves them to the start column. With firstDay 100, start 102 and a piece
                // ending on day 104, endThisWeek is 104, displayOrder is 104 - 102 + 1 = 3, and
                // the clone goes into column 2.
                for (int day = firstDay; day < firstInstanceDay; ++day) {
                    if (day < 0) continue; //do not fill instances before the first day
                    for (CalendarInstance instance : getInstancesForJulianDay(day)) {
                        // Discard events that end before the start of the visible region.
                        if (instance.endDay < firstInstanceDay) continue;

                        if (uniqueMap.add(packKey(instance.eventId, instance.beginTime)))
                        {
                            CalendarInstance instanceClone = (CalendarInstance) instance.clone();
                            int endDay = instance.endDay;
                            int endThisWeek = endDay < lastWeekDay ? endDay : lastWeekDay;

                            instanceClone.displayOrder = endThisWeek - firstInstanceDay + 1;
                            results.get(firstInstanceDay - firstDay).add(instanceClone);
                        }
                    }
                }

                // Adds pieces that begin inside the visible range. Any piece running past end is
                // cut back: starting on day 103 with end 105 gives displayOrder 105 - 103 + 1 = 3.
                // Pieces already added by the first loop are skipped through the shared key set.
                for (int day = firstInstanceDay; day < end + 1; ++day) {
                    for (CalendarInstance instance : getInstancesForJulianDay(day)) {
                        if (uniqueMap.add(packKey(instance.eventId, instance.beginTime)))
                        {
                            CalendarInstance instanceClone = (CalendarInstance) instance.clone();
                            int startMax = Math.max(instance.startDay, firstInstanceDay);
                            if (instance.endDay > end)
                            {
                                instanceClone.displayOrder = end - startMax + 1;
                            }

                            results.get(day - firstDay).add(instanceClone);
                        }
                    }
                }
            } catch (CloneNotSupportedException ex) {
                ex.printStackTrace();
            }
        }

        return results;
    }

    //key: julianDay
    public List<CalendarInstance> findWeekInstances(int julianDay) {
        return weekInstances.get(julianDay);
    }

    /**
     * Never returns null; days with no cached entry give a new, unstored empty list.
     */
    @NonNull
    public List<CalendarInstance> getInstancesForJulianDay(int julianDay) {
        final List<CalendarInstance> instances = findWeekInstances(julianDay);

        return instances == null ? new ArrayList<CalendarInstance>() : instances;
    }

    @Override
    public void openInstanceDetail(CalendarInstance instance) {
        DetailActivity.start(getActivity(), CalendarManager.getInstance().getEventByInstance(instance), instance, EnterDirection.BOTTOM2TOP);
    }

    /**
     * Kept non-null: a null argument is replaced by InvisibleInstanceDesc.EMPTY, and the
     * constructor sets it that way at the start.
     */
    private InvisibleInstanceDesc invisibleDesc;
    @Override
    public void setInvisibleInstanceDesc(InvisibleInstanceDesc instance) {
        invisibleDesc = instance == null ? InvisibleInstanceDesc.EMPTY : instance;
    }
    @Override
    public InvisibleInstanceDesc getInvisibleInstanceDesc() {
        return invisibleDesc;
    }

    @Override
    public ViewGroup getDraggingContainer() {
        return this.container;
    }
    public void setContainerView(ViewGroup mainView) {
        this.container = mainView;
    }
    /**
     * Shows the added view and hides every other child of its parent ViewGroup. The view must
     * already be attached to a ViewGroup parent.
     */
    @Override
    public void addSuit(DraggingSuit addingSuit) {
        final View addingView = addingSuit.getAndroidView();
        final ViewGroup mainView = (ViewGroup)addingView.getParent();
        for (int i = 0; i < mainView.getChildCount(); ++i) {
            final View view = mainView.getChildAt(i);
            ViewUtils.setVisibilityRestoringAlpha(view, view == addingView ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Re-registers receivers only if onPause dropped them. It repaints the list-view background,
     * then posts a full reload to the main thread. The posted UpdateCurrentView is turned into
     * UpdateBasedOnData by loadAndUpdate.
     */
    public void onResume() {
        AppDebugLog.logMonthView("onResume() called with: ");

        if (!receiversRegistered) {
            registerReceivers();
        }

        if (viewMode == CalendarViewMode.ListView)
        {
            fragment.updateBackground();
        }

        ThreadUtils.postToMainThread(new Runnable() {
            @Override
            public void run() {
                loadAndUpdate(LoadDataType.Reset, LoadUIType.UpdateCurrentView);
            }
        });
    }

    /**
     * Setting the token to -1 makes results of queries issued under an earlier token fail the
     * check when they arrive. Clearing the flag makes the next onResume register the receivers
     * again.
     */
    public void onPause() {
        queryToken = -1;
        receiversRegistered = false;

        try {
            LocalBroadcastManager instance = LocalBroadcastManager.getInstance(ApplicationUtils.getAppContext());
            if (calendarChangedReceiver != null) {
                instance.unregisterReceiver(calendarChangedReceiver);
            }
            if (firstWeekdayReceiver != null) {
                instance.unregisterReceiver(firstWeekdayReceiver);
            }
            if (weatherReceiver != null) {
                instance.unregisterReceiver(weatherReceiver);
            }
            if (pm25Receiver != null) {
                instance.unregisterReceiver(pm25Receiver);
            }
            if (loginReceiver != null) {
                instance.unregisterReceiver(loginReceiver);
            }
            if (logoutReceiver != null) {
                instance.unregisterReceiver(logoutReceiver);
            }
            if (eventAddedReceiver != null) {
                instance.unregisterReceiver(eventAddedReceiver);
            }
        } catch(IllegalArgumentException e) {
            // cancel broadcast receiver which don't register
            CrashUtils.logExceptionWithMessage("取消广播时取消了未注册的广播", e);
        }
    }

    /**
     * Every ui type except RefreshAndUpdateBasedOnData becomes UpdateBasedOnData, so the DidMoveTo
     * values passed by navigation never reach the query. The actual refreshes are chosen later by
     * calcUpdateTypes from the loaded range. Only the refresh variant ends the current rotation,
     * right after the query starts.
     */
    private void loadAndUpdate(LoadDataType dataType, LoadUIType uiType) {
        switch (uiType) {
            case RefreshAndUpdateBasedOnData:
                break;
            default:
                uiType = LoadUIType.UpdateBasedOnData;
                break;
        }

        // always start load, no matter if needed
        startLoad(dataType, uiType);

        // pre UI operations:
        switch (uiType) {
            case RefreshAndUpdateBasedOnData:
                fragment.endCurrentRotation();
                break;
            default:
                break;
        }
    }

    /**
     * Turns the load type into an inclusive range of days around CalendarLogic's grids. The upper
     * bound passed to the query is the start of the day after lastLoadedDate, so the whole last
     * day is covered. Both values come from getTimeInSeconds. The Julian day bounds travel in the
     * callback so the result can be merged into exactly those days.
     */
    private void startLoad(LoadDataType dataType, @Deprecated LoadUIType uiType) {
        AppDebugLog.logMonthView("startLoad() called with: loadDataType = [" + dataType + "], token = [" + queryToken + "]");


        final ZXDate firstLoadedDate;
        final ZXDate lastLoadedDate;

        switch (dataType) {
            case Append:
                firstLoadedDate = calendarLogic.getGridEnd().addDays(1);
                lastLoadedDate = calendarLogic.getNextMonthGridEnd();
                break;

            case Prepend:
                firstLoadedDate = calendarLogic.getPrevMonthGridStart();
                lastLoadedDate = calendarLogic.getGridStart().addDays(-1);
                break;

            case Reset: default:
                firstLoadedDate = calendarLogic.getPrevMonthGridStart();
                lastLoadedDate = calendarLogic.getNextMonthGridEnd();
                break;
        }
        AppDebugLog.logMonthView("startLoad() called with: firstLoadedDate = [" + firstLoadedDate + "]");
        AppDebugLog.logMonthView("startLoad() called with: lastLoadedDate = [" + lastLoadedDate + "]");

        long firstDayMillis = firstLoadedDate.getTimeInSeconds();
        long lastDayMillisInNextMonthGrid = lastLoadedDate.addDays(1).getTimeInSeconds();

        queryHelper.queryInstances(firstDayMillis, lastDayMillisInNextMonthGrid, new QueryCallback(this, dataType, uiType,
                firstLoadedDate.getJulianDay(), lastLoadedDate.getJulianDay()));
    }

    /**
     * call this method to directly let ui update in uiType, instead of calculate update information using old method
     *
     */
    public void processQueryResult(ArrayList<CalendarInstance> instances, int qToken, LoadDataType dataType,
                                   @Deprecated LoadUIType uiType, int firstJulianDay, int lastJulianDay) {
        if (qToken != this.queryToken) {
            // stale query result, do nothing
            return;
        }

        AppDebugLog.logMonthView("processQueryResult() called with: queryToken = [" + qToken + "], and currentToken = [" + queryToken + "]");
        AppDebugLog.logMonthView("processQueryResult() called with: loadDataType = [" + dataType + "]");
        AppDebugLog.logMonthView("processQueryResult() called with: loadUIType = [" + uiType + "]");
        AppDebugLog.logMonthView("processQueryResult() called with: instancesFormatByWeek.size() = [" + weekInstances.size() + "]");

        // update data caches:
        final Map<Integer, List<CalendarInstance>> instancesFormatByWeek = formatWeekInstances(instances, firstJulianDay, lastJulianDay);
        weekInstances.putAll(instancesFormatByWeek);
        rebuildDayInstances();

        AppDebugLog.logMonthView("After processQueryResult() called with: mInstancesForWeek.size() = [" + weekInstances.size() + "]");
        AppDebugLog.logMonthView("After processQueryResult() called with: mInstancesForDay.size() = [" + dayInstances.size() + "]");




        //calculate update types
        final List<LoadUIType> updateLoads = calcUpdateTypes(firstJulianDay, lastJulianDay);
        AppDebugLog.logMonthView("After processQueryResult() called with: updateLoads = [" + updateLoads + "]");

        // apply the update types:
        for (LoadUIType loadType : updateLoads)
        {
            // calcUpdateTypes never produces the two data-load values, so reaching them here
            // counts as a programming error and throws.
            switch (loadType) {
                case RefreshAndUpdateBasedOnData:
                case UpdateBasedOnData:
                    throw new IllegalArgumentException();

                case UpdateCurrentView:
                    fragment.startCurrentRotation();

                    break;
                case UpdateCenterMonth:
                    fragment.expandCurrentMonth();

                    break;
                case DidMoveToFollowingMonth:
                    fragment.refreshMonthViewForFollowingMonth();
                    break;
                case DidMoveToPreviousMonth:
                    fragment.refreshMonthViewForPreviousMonth();
                    break;
                case DidMoveToFollowingWeek:
                    fragment.reloadActiveView();
                    break;
                case DidMoveToPreviousWeek:
                    fragment.refreshActiveView();
                    break;
                case DidMoveToFollowingDay:
                    fragment.updateNextDayHeader();
                    break;
                case DidMoveToPreviousDay:
                    fragment.updatePreviousDayHeader();
                    break;
                default:
                    break;
            }
        }
    }

    private boolean checkRange(ArrayList dataColl, int range0, int range1) {
        if (dataColl == null) {
            AppDebugLog.logMonthView("checkRange() called with: list = [" + dataColl);
            return false;
        } else if (range0 < 0 || range1 > dataColl.size() || range0 > range1) {
            AppDebugLog.logMonthView("checkRange() called with: list.size() = [" + dataColl.size() + "], start = [" + range0 + "], (list==mInstancesForWeek) = [" + (dataColl == weekInstances) + "], end = [" + range1 + "]");
            return false;
        }
        return true;
    }

    /**
     * Rebuilds the per-day cache over the full window from the previous month grid start to the
     * next month grid end, using the week pieces as input. Single-day all-day pieces go to the top
     * and timed ones to the bottom. A piece with displayOrder n is cloned into each of its n days
     * at the top of each list.
     */
    private void rebuildDayInstances() {
        final int firstDay = getFirstLoadedDay();
        final int lastDay = getLastLoadedDay();

        dayInstances.clear();
        for (int dayKey = firstDay; dayKey <= lastDay; ++dayKey)
            dayInstances.put(dayKey, new ArrayList<CalendarInstance>());

        // re-format the instance list, using mInstanceForWeek as conversion bridge.
        for (int dayKey = firstDay; dayKey <= lastDay; ++dayKey) {
            for (CalendarInstance instance : getInstancesForJulianDay(dayKey)) {
                switch (instance.displayOrder) {
                    case 1:
                        // single day instances
                        if (instance.allDay) {
                            findDayInstances(dayKey).add(0, instance);//allDays on the top.
                        } else {
                            findDayInstances(dayKey).add(instance);
                        }
                        break;

                    default:
                        // multi-day instances: add it to the mInstanceForDay list corresponding to its each day.
                        for (int index = 0; index < instance.displayOrder; index++) {
                            try {
                                CalendarInstance cloneInstance = (CalendarInstance) instance.clone();
                                findDayInstances(dayKey + index).add(0, cloneInstance);//all days on the top.
                            } catch (CloneNotSupportedException e) {
                                Log.i(logTag, "Clone CalendarInstance Error");
                            }
                        }
                }
            }
        }
    }

    /**
     * Uses inclusive overlap between the queried day range and the pages the current mode shows.
     * List and day views always refresh the current view. Month view checks the previous, current
     * and next months: if all three overlap, as a Reset over the full window does, it takes one
     * UpdateCurrentView, otherwise one refresh per overlapped month. Week view refreshes
     * everything when the current week overlaps. Otherwise it uses the month refresh types for the
     * side pages.
     */
    private List<LoadUIType> calcUpdateTypes(int queryFrom, int queryTo) {
        final List<LoadUIType> updateLoads = new ArrayList<>();

        switch (getViewMode()) {
            case ListView: case DayView: {
                updateLoads.add(LoadUIType.UpdateCurrentView);
                break;
            }

            case MonthView: {
                final int p0 = calendarLogic.getPrevMonthStart().getJulianDay(), p1 = calendarLogic.getLastDayOfPrevMonth().getJulianDay();
                final int p2 = calendarLogic.getMonthStart().getJulianDay(), p3 = calendarLogic.getMonthEnd().getJulianDay();
                final int p4 = calendarLogic.getNextMonthStart().getJulianDay(), p5 = calendarLogic.getNextMonthEnd().getJulianDay();

                boolean updateLeftIndexWeekViewToLastMonth = overlaps(p0, p1, queryFrom, queryTo);
                boolean updateMiddleIndexWeekViewToNonAnchorRow = overlaps(p2, p3, queryFrom, queryTo);
                boolean updateRightIndexWeekViewToAnchorRow = overlaps(p4, p5, queryFrom, queryTo);

                AppDebugLog.logWarning("calcRoughPartialUpdateBasedOnData() called with: updateLeft = [" + updateLeftIndexWeekViewToLastMonth + "], updateCenter = [" + updateMiddleIndexWeekViewToNonAnchorRow + "], updateRight = [" + updateRightIndexWeekViewToAnchorRow + "]");

                if (updateLeftIndexWeekViewToLastMonth && updateRightIndexWeekViewToAnchorRow && updateMiddleIndexWeekViewToNonAnchorRow) {
                    // fast way to update all
                    updateLoads.add(LoadUIType.UpdateCurrentView);
                }
                else {
                    if (updateLeftIndexWeekViewToLastMonth) {
                        updateLoads.add(LoadUIType.DidMoveToPreviousMonth);
                    }
                    if (updateMiddleIndexWeekViewToNonAnchorRow) {
                        updateLoads.add(LoadUIType.UpdateCenterMonth);
                    }
                    if (updateRightIndexWeekViewToAnchorRow) {
                        updateLoads.add(LoadUIType.DidMoveToFollowingMonth);
                    }
                }

                break;
            }

            case WeekView: {
                // Previous week starts seven days before the current week start; each range spans
                // seven days inclusive, and the current and next weeks follow in steps of seven.
                int p11 = calendarLogic.getWeekStart().getJulianDay() - 7;//-1
                int p12 = p11 + 6;//-1
                int p21 = p11 + 7;//0
                int p22 = p12 + 7;//0
                int p31 = p21 + 7;//1
                int p32 = p22 + 7;//1

                boolean updateLeftIndexWeekViewToFirstNonAnchorRow = overlaps(p11, p12, queryFrom, queryTo);
                boolean updateMiddleIndexWeekViewToNonAnchorRow = overlaps(p21, p22, queryFrom, queryTo);
                boolean updateRightIndexWeekViewToFirstNonAnchorRow = overlaps(p31, p32, queryFrom, queryTo);

                AppDebugLog.logWarning("calcRoughPartialUpdateBasedOnData() called with: updateLeft = [" + updateLeftIndexWeekViewToFirstNonAnchorRow + "], updateCenter = [" + updateMiddleIndexWeekViewToNonAnchorRow + "], updateRight = [" + updateRightIndexWeekViewToFirstNonAnchorRow + "]");

                if (updateMiddleIndexWeekViewToNonAnchorRow) {
                    updateLoads.add(LoadUIType.UpdateCurrentView);
                }
                else {// partial update
                    if (updateLeftIndexWeekViewToFirstNonAnchorRow) {
                        updateLoads.add(LoadUIType.DidMoveToPreviousMonth);
                    }
                    if (updateRightIndexWeekViewToFirstNonAnchorRow) {// update right
                        updateLoads.add(LoadUIType.DidMoveToFollowingMonth);
                    }
                }

                break;
            }

            default:
                break;
        }

        return updateLoads;
    }

    /**
     * Lower and upper edges of the window a Reset load covers, also used as the range that
     * rebuildDayInstances fills.
     */
    private int getFirstLoadedDay() {
        return calendarLogic.getPrevMonthGridStart().getJulianDay();
    }

    private int getLastLoadedDay() {
        return calendarLogic.getNextMonthGridEnd().getJulianDay();
    }

    // ---------------------------------------------------------------------------------------------
    // Utilities
    // ---------------------------------------------------------------------------------------------
    /**
     * Format raw instances to instance list which is day based.
     *
     * @param instances raw instance records
     * @return Instances list of which entry is a list of instances happened in each day
     */
    @NonNull
    private Map<Integer, List<CalendarInstance>> formatWeekInstances(
            List<CalendarInstance> instances, int firstGridDay, int lastGridDay) {
        final int weekCount = 7;
        return formatInstances(instances, firstGridDay, lastGridDay, weekCount);
    }

    /**
     * Splits instances into pieces of at most {@code mode} days, aligned to week starts.
     */
    @NonNull
    private Map<Integer, List<CalendarInstance>> formatInstances(
            List<CalendarInstance> instances, int firstGridDay, int lastGridDay, int mode) {
        final int firstLoadDay = new ZXDate()
                .setJulianDay(firstGridDay)
                .firstDayOfWeek(calendarLogic.getFirstWeekday())
                .getJulianDay();
        final int instancesCount = instances.size();
        final Map<Integer, List<CalendarInstance>> map = new HashMap<>();

        for (int day = firstGridDay; day <= lastGridDay; ++day) {
            map.put(day, new ArrayList<CalendarInstance>());
        }

        final int gridEdge = lastGridDay + 1;
        for (int index = 0; index < instancesCount; ++index) {
            final CalendarInstance instance = instances.get(index);
            final int edgeMin = instance.startDay, edgeMax = instance.endDay + 1;
            // Skips instances wholly outside the grid; edgeMax is one past the last day, so an
            // event ending on the day before firstGridDay is skipped.
            if (edgeMin >= gridEdge || edgeMax <= firstGridDay) continue;

            // in fact this is a trim operation
            int containedEdgeMin = edgeMin > firstGridDay ? edgeMin : firstGridDay;
            final int containedEdgeMax = edgeMax < gridEdge ? edgeMax : gridEdge;

            if (containedEdgeMax - containedEdgeMin == 1) {
                // The common case for single day events || the event is just right one day.
                instance.displayOrder = 1;
                map.get(containedEdgeMin).add(instance);
            } else {
                // Example with firstLoadDay 100 and mode 7, for an event on days 103 to 112:
                // weekStart is 100, and the first piece has displayOrder 7 - 103 + 100 = 4 (days
                // 103 to 106). The next starts on day 107 with displayOrder 113 - 107 = 6 (days
                // 107 to 112), and the loop stops at weekStart 114.
                int weekStart = (containedEdgeMin - firstLoadDay) / mode * mode + firstLoadDay;
                while (weekStart < containedEdgeMax) {
                    CalendarInstance clonedInstance = null;
                    try {
                        clonedInstance = (CalendarInstance) instance.clone();
                    } catch (CloneNotSupportedException e) {
                    }

                    final int lengthOfRealEvent = containedEdgeMax - weekStart;
                    clonedInstance.displayOrder = lengthOfRealEvent >= mode ? mode - containedEdgeMin + weekStart : containedEdgeMax - containedEdgeMin;
                    if (map.get(containedEdgeMin) == null)
                        Log.d(logTag, "formatInstances() called with: instances = [" + instances + "], firstJulianDay = [" + firstGridDay + "], lastJulianDay = [" + gridEdge + "], span = [" + mode + "]");
                    map.get(containedEdgeMin).add(clonedInstance);
                    // After the first piece, every later piece starts exactly on a week boundary.
                    containedEdgeMin = weekStart += mode;
                }
            }
        }

        return map;
    }

    // =============================================================================================
    // Receivers
    // =============================================================================================

    /**
     * weatherReceiver for receiving weather data
     */
    private BroadcastReceiver weatherReceiver = new BroadcastReceiver() {

        // Weather data only affects the list view, so other modes ignore it.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getViewMode() == CalendarViewMode.ListView){
                fragment.startCurrentRotation();
            }
        }

    };

    /**
     * pm25Receiver for receiving pm2.5 data
     */
    private BroadcastReceiver pm25Receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (getViewMode() == CalendarViewMode.ListView){
                fragment.startCurrentRotation();
            }
        }

    };

    /**
     * Any calendar change empties nothing but reloads the full window; the new data replaces the
     * cached days in that window.
     */
    private BroadcastReceiver calendarChangedReceiver = new BufferBroadcastReceiver() {
        @Override
        public void handleReceive(Context context, Intent intent) {
            // Retrieve data again
            fragment.onUiRefresh();
            AppDebugLog.logMonthView("doReceive() in calendarChangedReceiver called with: context = [" + context + "], intent = [" + intent + "]");

            loadAndUpdate(LoadDataType.Reset, LoadUIType.UpdateCurrentView);
        }
    };

    /**
     * Receiver for first week day setting change
     */
    private BroadcastReceiver firstWeekdayReceiver = new BroadcastReceiver() {

        // Week grids depend on the first weekday, so the helper is updated first and then reload2
        // rebuilds all caches with a new token.
        @Override
        public void onReceive(Context context, Intent intent) {
            WeekdayHelper.getInstance().setFirstWeekday(AccountManager.getFirstWeekday(ApplicationUtils.getAppContext()));
            AppDebugLog.logMonthView("doReceive() in firstWeekdayChangedReceiver called with: context = [" + context + "], intent = [" + intent + "]");

            reload2();
        }
    };

    @Override
    public void selectDate(ZXDate date) {
        anchorDate = date;
    }

    @Override
    public void openAddEvent(long time) {
        EditEventActivity.startAddEvent(getActivity(), time, null);
    }

    public void openEditEventWithVoice(RecognizeAndNlpResult nlpResult) {
        EditEventActivity.startAddEvent(getActivity(), getEventStartMillis(), nlpResult);
    }

    /**
     * In month view with a chosen day, that day is used at day-view granularity; otherwise the
     * current date is used at the current mode's granularity.
     */
    public long getEventStartMillis() {
        if (getViewMode() == CalendarViewMode.MonthView && anchorDate != null) {
            return DateTimeUtils.getViewModeMillis(anchorDate, CalendarViewMode.DayView);
        } else {
            return DateTimeUtils.getViewModeMillis(getCurrentDate(), getViewMode());
        }
    }

    /**
     * Text form of the same start time that new events receive.
     */
    @Override
    public String getCurrentTime() {
        final long viewModeMillis = getEventStartMillis();
        return new ZXDate(viewModeMillis).formatDateTime();
    }



    /**
     * Jumps to the added event's date and reloads around it; a missing extra reads as -1 and is
     * ignored.
     */
    private BroadcastReceiver eventAddedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String key = "key_event_date";
            final long eventDate = intent.getLongExtra(key, -1);
            if (eventDate != -1) {
                calendarLogic.setDate(new ZXDate(eventDate));
                syncTitleDate();
                loadAndUpdate(LoadDataType.Reset, LoadUIType.RefreshAndUpdateBasedOnData);
            }
        }
    };


    /**
     * Login and logout both do a full reload, because the calendar data may change.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reload2();
        }
    };

    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reload2();
        }
    };


    private boolean receiversRegistered;

    /**
     * Registers every receiver with the local broadcast manager and sets the flag first, so
     * onResume and onPause agree on the state. The receivers run on the view model's fields and
     * the bound fragment, and some of them call the fragment directly.
     */
    private void registerReceivers() {
        receiversRegistered = true;

        final LocalBroadcastManager instance = LocalBroadcastManager.getInstance(ApplicationUtils.getAppContext());
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction("CalendarChangedNotification");
            filter.addAction("CalendarChannelChangedNotification");
            instance.registerReceiver(calendarChangedReceiver, filter);

            IntentFilter firstWeekdayFilter = new IntentFilter("com.velrizo.action.firstWeekday");
            instance.registerReceiver(firstWeekdayReceiver, firstWeekdayFilter);

            IntentFilter eventAddedFilter = new IntentFilter("EventAddedNotification");
            instance.registerReceiver(eventAddedReceiver, eventAddedFilter);
        }

        {
            IntentFilter weatherFilter = new IntentFilter("com.velrizo.weather.action.weather");
            instance.registerReceiver(weatherReceiver, weatherFilter);

            weatherFilter = new IntentFilter("com.velrizo.weather.action.pm25");
            instance.registerReceiver(pm25Receiver, weatherFilter);

            IntentFilter loginFilter = new IntentFilter("com.velrizo.action.login");
            instance.registerReceiver(loginReceiver, loginFilter);

            IntentFilter logoutFilter = new IntentFilter("com.velrizo.action.logout");
            instance.registerReceiver(logoutReceiver, logoutFilter);
        }
    }

    private void scheduleNotify() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Config.notify("CalendarChangedNotification", null);

                scheduleNotify();
            }
        }, 5000);
    }

    /**
     * Lazily created on first access; applyViewModeTheme in the constructor is the first caller.
     */
    public CalendarTitleViewModel getTitleViewModel() {
        if (titleViewModel == null) {
            titleViewModel = new CalendarTitleViewModel();
        }
        return titleViewModel;
    }

    /**
     * Keeps the current accuracy. The getter runs before the argument is evaluated, so
     * titleViewModel is already non-null when getAccuracy is read.
     */
    private void updateTitleDate(ZXDate zxDate) {
        AppDebugLog.logInfo("setTitleDate() called with: zxDate = [" + zxDate + "]");
        getTitleViewModel().updateDate(zxDate, titleViewModel.getAccuracy());
        getTitleViewModel().release();
    }

    /**
     * Opens the add-event screen without voice input, at the time chosen by getEventStartMillis.
     */
    public void openEditEvent() {
        EditEventActivity.startAddEvent(getActivity(), getEventStartMillis(), null);
    }

}
