/*
 * Hosts the calendar screen: inflates its layout, binds a CalendarFragmentViewModel to the
 * calendar container, the top bar and the title view, and passes navigation and refresh calls
 * through to CalendarViewContainer. inflateView must run before bindViewModel, because binding
 * reads the views that initViews looks up. A new view mode chosen in either choices dialog comes
 * back through onChoose. onChoose stores the mode in the view model and binds again, so
 * updateViewMode applies the change only when the mode differs from the last one applied.
 */
package com.velrizo.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velrizo.R;
import com.velrizo.account.enums.CalendarViewMode;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IView;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.calendar.view.CalendarTitleView;
import com.velrizo.calendar.view.CalendarViewContainer;
import com.velrizo.calendar.vm.CalendarFragmentViewModel;
import com.velrizo.calendar.widget.CalendarViewModeChoicesDialog;
import com.velrizo.calendar.widget.CalendarViewModeChoicesDialog2;
import com.velrizo.setting.SettingsUtils;

/**
 * Acts as the choose listener for both choices dialogs, so a pick in either one ends in onChoose.
 */
public class CalendarFragment extends IViewDefault<CalendarFragmentViewModel> implements CalendarViewModeChoicesDialog.OnChooseListener {

    private static final String TAG = "CalendarFragment";
    public CalendarViewContainer calendarContainer;
    private LinearLayout rootContainer;

    private TopBar topBar;
    private CalendarTitleView titleView;

    /**
     * Both dialogs are built on first use and then reused. Each show call sets the listener and
     * the current mode again.
     */
    private CalendarViewModeChoicesDialog choicesDialog;
    private com.velrizo.calendar.widget.CalendarViewModeChoicesDialog2 choicesDialog2;

    /**
     * The mode last applied to the container. It starts null, so the first bind always applies a
     * mode; after that updateViewMode does nothing while the mode is unchanged.
     */
    private CalendarViewMode viewMode;
    private CalendarFragmentViewModel viewModel;

    public CalendarFragment(Context context) {
        super(context);
    }

    private CalendarFragmentViewModel createViewModel() {
        return new CalendarFragmentViewModel();
    }

    private void initData() {
    }

    private void initListeners() {
    }

    /**
     * The view must already be inflated here. The title view is inflated into the top bar, so it
     * depends on topBar being found first.
     */
    private void initViews() {
        calendarContainer = (CalendarViewContainer) view.findViewById(R.id.view_calendar);
        rootContainer = (LinearLayout) view.findViewById(R.id.ll_root_container__in_fragment_calendar);
        topBar = (TopBar) view.findViewById(R.id.cc_top_bar__in_fragment_calendar);
        titleView = new CalendarTitleView(getBaseActivity()).inflateView(getBaseActivity(), topBar);
    }

    @Override
    public IView createView(Context context, ViewGroup root) {
        return inflateView(context, root);
    }

    public void onFragmentShow() {
        getViewModel().onResume();
    }

    public void onFragmentHide() {
        getViewModel().onPause();
    }

    @Override
    public void bindViewModel(CalendarFragmentViewModel o) {
        // The model is stored even when there is no view yet, so onUiRefresh can bind it once the
        // view exists.
        this.viewModel = o;

        if (view != null) {
            viewModel.setFragment(this);

            // The container gets the view model as its controller before the mode is applied and
            // before the header is bound.
            calendarContainer.setCalendarViewController(getViewModel());

            updateViewMode(o.getViewMode());

            bindHeader(o);
        }
    }

    private void bindHeader(CalendarFragmentViewModel o) {
        TopBarViewModel topBarViewModel = o.getTopBar();

        topBar.bindViewModel(topBarViewModel);
        titleView.bindViewModel(o.getTitleViewModel());
    }

    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    public void refreshCalendarView() {
        calendarContainer.refreshActiveView();
    }

    /**
     * Shows the dialog preset to the view model's current mode, then refreshes the active calendar
     * view.
     */
    public void showChoicesDialog() {
        if (choicesDialog == null) {
            choicesDialog = new CalendarViewModeChoicesDialog(getBaseActivity());
        }
        choicesDialog.setChooseListener(this);
        choicesDialog.setViewMode(getViewModel().getViewMode());
        choicesDialog.show();
        refreshCalendarView();
    }

    public BaseActivity getBaseActivity() {
        return ((BaseActivity) getActivity());
    }

    public void showChoicesDialog2() {
        if (choicesDialog2 == null) {
            choicesDialog2 = new com.velrizo.calendar.widget.CalendarViewModeChoicesDialog2(getBaseActivity());
        }
        choicesDialog2.setChooseListener(this);
        choicesDialog2.setViewMode(getViewModel().getViewMode());
        choicesDialog2.show();
        refreshCalendarView();
    }

    @Override
    public void onChoose(CalendarViewMode mode) {
        getViewModel().setViewMode(mode);
        onUiRefresh();
    }

    /**
     * The methods from here on pass straight to the container. They need initViews to have run,
     * since calendarContainer is null before that.
     */
    public void startCurrentRotation() {
        calendarContainer.startCurrentRotation();
    }

    public void refreshForPreviousDay() {
        calendarContainer.refreshForPreviousDay();
    }

    public void refreshForFollowingDay() {
        calendarContainer.refreshForFollowingDay();
    }

    public void updatePreviousDayHeader() {
        calendarContainer.updatePreviousDayHeader();
    }

    public void updateNextDayHeader() {
        calendarContainer.updateNextDayHeader();
    }

    public void refreshBodyPages() {
        calendarContainer.refreshBodyPages();
    }

    public void refreshBodyCurrentPage() {
        calendarContainer.refreshBodyCurrentPage();
    }

    public void refreshActiveView() {
        calendarContainer.refreshActiveView();
    }

    public void resetState() {
        calendarContainer.resetState();
    }

    public void reloadActiveView() {
        calendarContainer.reloadActiveView();
    }

    public void clearState() {
        calendarContainer.clearState();
    }

    public void refreshMonthViewForFollowingMonth() {
        calendarContainer.refreshMonthViewForFollowingMonth();
    }

    public void refreshMonthViewForPreviousMonth() {
        calendarContainer.refreshMonthViewForPreviousMonth();
    }

    public void endCurrentRotation() {
        calendarContainer.endCurrentRotation();
    }

    public void setTopBarAlpha(float alpha) {
        topBar.setAlpha(alpha);
    }

    public void updateViewMode(CalendarViewMode mode) {
        if (mode != viewMode) {
            viewMode = mode;
            calendarContainer.setViewMode(viewMode);

            // List view uses the background chosen in settings. Every other mode uses the gray
            // top-bar color.
            switch (viewMode) {
                case ListView:
                    updateBackground();
                    break;
                default:
                    rootContainer.setBackgroundColor(ResUtils.getColor(R.color.bg_top_bar_gray));
                    break;
            }

            // After any mode change, each child of the view model's dragging container is made
            // invisible. This uses ViewUtils.setVisibilityRestoringAlpha rather than setting
            // visibility directly.
            ViewGroup draggingParent = viewModel.getDraggingContainer();
            for (int i = 0; i < draggingParent.getChildCount(); i++) {
                ViewUtils.setVisibilityRestoringAlpha(draggingParent.getChildAt(i), View.INVISIBLE);
            }
        }
    }

    public void updateBackground() {
        rootContainer.setBackgroundResource(SettingsUtils.getBackgroundResId());
    }

    public CalendarTitleView getTitleView() {
        return titleView;
    }

    /**
     * Fails fast when no model is bound, so callers never get null back.
     */
    public CalendarFragmentViewModel getViewModel() {
        if (viewModel == null) {
            throw new NullPointerException("ViewModel of CalendarFragment must be set!");
        }
        return viewModel;
    }

    public boolean isListViewShown() {
        return calendarContainer.getCalendarViewMode() == CalendarViewMode.ListView;
    }

    public void expandCurrentMonth() {
        calendarContainer.expandCurrentMonth();
    }

    public CalendarFragment inflateView(Context context, ViewGroup root) {
        // Inflates without attaching to root, so the caller decides where the view goes. Views are
        // looked up first, then listeners and data are set up.
        view = LayoutInflater.from(context).inflate(R.layout.fragment_calendar, root, false);
        initViews();
        initListeners();
        initData();

        return this;
    }
}
