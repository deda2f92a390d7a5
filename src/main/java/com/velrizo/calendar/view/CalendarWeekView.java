/*
 * Hosts a three-page infinite pager of week pages and lets event chips be dragged to new times
 * through a dragging suit. The pager's adapter builds each page with the shared controller and
 * dragging suit, and dates it from the controller's previous, current or next week start.
 * setCalendarViewController has to run before any drag, because it stores the controller, creates
 * the dragging suit once and hands the controller to the pager. While a chip moves, onSuitMoved
 * rewrites the chip's live time range. On drop, rescheduleEventChip snaps the bounds to times,
 * runs edit and pre-save checks through callbacks, and then either saves and sends a synchronous
 * local broadcast or reverts.
 */
package com.velrizo.calendar.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;
import com.velrizo.base.fp.Provider;
import com.velrizo.base.fp.compat.ConsumerC;
import com.velrizo.base.mvvm.IViewModelNoRefDefault;
import com.velrizo.base.util.Direction;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.CalendarColorUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.dragndrop.DraggingShadowDesc;
import com.velrizo.base.widget.dragndrop.DraggingSuit;
import com.velrizo.base.widget.dragndrop.DraggingSuitHandler;
import com.velrizo.base.widget.dragndrop.DraggingSuitHost;
import com.velrizo.base.widget.dragndrop.DraggingSuitViewModel;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.calendar.CalendarViewController;
import com.velrizo.calendar.view.abs.ICalendarView;
import com.velrizo.calendar.vm.DraggingEditButtonViewModel;
import com.velrizo.calendar.vm.EventChipViewModel;
import com.velrizo.calendar.vm.InvisibleInstanceDesc;
import com.velrizo.calendar.widget.DraggingEditButton;
import com.velrizo.calendar.widget.EventChipAddView;
import com.velrizo.calendar.widget.abs.IInfiniteViewPager;
import com.velrizo.detail.vm.CalendarEventViewModel;
import com.velrizo.detail.vm.abs.DetailContentFragmentVM;
import com.velrizo.editevent.EditEventViewModel;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.setting.vm.SimpleTextViewModel;
import com.velrizo.utils.ZXDate;

public class CalendarWeekView extends FrameLayout implements DraggingSuitHost, ICalendarView, IInfiniteViewPager {
    /**
     * Created by every constructor through initPager and added to fill this frame; most pager and
     * rotation callbacks below simply forward to it.
     */
    private CalendarWeekViewPager weekPager;
	/**
	 * Stays null until setCalendarViewController first runs initDraggingSuit, so every drag method
	 * below depends on that call having happened.
	 */
	private DraggingSuit draggingSuit;
	/**
	 * Snapshot of the dragged chip's time range, taken when a drag is allowed to start; it is a
	 * separate array, so the live edits in applyDragDelta leave it untouched.
	 */
	public Long[] dragTimes;
	private CalendarViewController viewController;
	private DraggingEditButtonViewModel editButtonViewModel;
	private View anchorView;
    /**
     * Both check helpers are created lazily on the first drop that reaches them and are bound to
     * the hosting activity from getActivity.
     */
    private EditEventViewModel.PreSaveCheckHelper preSaveCheckHelper;
    private DetailContentFragmentVM.EditEventCheckHelper editEventCheckHelper;

    public CalendarWeekView(Context context) {
        super(context);
        initPager();
    }

    public CalendarWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPager();
    }

    public CalendarWeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPager();
    }

    public CalendarWeekView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPager();
    }

    @Override
    public void refresh() {
        // Only the two neighbouring pages are refreshed here; the current page is left as it is.
        refreshPreviousPage();
        refreshFollowingPage();
    }

    @Override
    public View getAndroidView() {
        return this;
    }

    @Override
	public void onDetach() {
		refreshCurrentPage();
	}

    @Override
    public void startRotation() {
        // The current page's date is reset first, so the neighbours are refreshed after it has
        // been moved to the controller's week.
        resetCurrentPageDate();
        refreshPreviousPage();
        refreshFollowingPage();
    }

    @Override
    public void endRotation() {
        // Unlike startRotation, this refreshes the current page's content instead of resetting its
        // date, then refreshes both neighbours.
        refreshCurrentPage();
        refreshPreviousPage();
        refreshFollowingPage();
    }

    public void reload() {
        startRotation();
    }

    public void refresh4() {
        startRotation();
    }

    public void onStart() { }

    public void onStop() { }

    public static String buildAddEventHint(String durationStr) {
        // Wraps the formatted duration in the fixed add-event hint; updateAddChipText uses it
        // while an add chip is being resized.
        return "再次点击添加日程(" + durationStr + ")";
    }

    /**
     * The only view class registered as draggable with the suit; it is set again after each drop
     * in case a drag changed it.
     */
    public static final Class<EventChipView> eventChipClass = EventChipView.class;

    private void initPager() {
        weekPager = new CalendarWeekViewPager(getContext()) {
            @Override
            public InfinitePagerAdapter createAdapter(final Context context) {
                // The adapter is built once on the first call and the same instance is returned
                // after that; the adapter field is the protected one inherited from
                // CalendarWeekViewPager.
                if (adapter == null) {
                    adapter = new CalendarWeekViewAdapter(context) {
                        @Override
                        public View createPageView(ViewGroup container, int position) {
                            return createPage(container, position);
                        }

                        public CalendarWeekPageView createPage(ViewGroup container, int position) {
                            CalendarWeekPageView pageView = new CalendarWeekPageView(mContext);
                            // Both the controller and the dragging suit are read when each page is
                            // created, so a page made before setCalendarViewController runs
                            // receives null for both.
                            pageView.setCalendarViewController(calendarViewController);
                            pageView.setDraggingSuit(draggingSuit);
                            // Position 0 shows the previous week start and position 2 the next
                            // week start; every other position shows the week start.
                            if (position == 0) {
                                pageView.setDate(calendarViewController.getPrevWeekStart());
                            } else if (position == 2) {
                                pageView.setDate(calendarViewController.getNextWeekStart());
                            } else {
                                pageView.setDate(calendarViewController.getWeekStart());
                            }
                            return pageView;
                        }
                    };
                }
                return adapter;
            }
        };
        addView(weekPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        initExtras();
    }

    private void initExtras() {
    }

    private void initDraggingSuit() {
        // The suit view is created inside the controller's dragging container and is added to that
        // container at the end of this method, so viewController must already be set.
        draggingSuit = new DraggingSuit(this);
        draggingSuit.createView(getContext(), viewController.getDraggingContainer());
        DraggingSuitHandler draggingSuitHandler = new DraggingSuitHandler() {
            @Override
            public void onDragFinished(int left, int top, int right, int bottom, Runnable onSuccess, Runnable onRevert) {
                // The view being dragged and its view model travel as tags on the suit view, under
                // the iview and iviewmodel ids.
                IView osv = (IView) draggingSuit.getSuitView().getTag(R.id.id_for_iview);
                IViewModel osvm = (IViewModel) draggingSuit.getSuitView().getTag(R.id.id_for_iviewmodel);
                // The exact class is compared, so subclasses are not rescheduled; any other
                // dragged view goes straight to onSuccess with no save.
                if (osv.getClass() == EventChipView.class
                        && osvm.getClass() == EventChipViewModel.class) {
                    rescheduleEventChip(
                            (EventChipView) osv, (EventChipViewModel) osvm
                            , left, top, right, bottom, onSuccess, onRevert);
                } else {
                    onSuccess.run();
                }
                // These resets run as soon as rescheduleEventChip returns, which can be before its
                // asynchronous checks have called back.
                viewController.setInvisibleInstanceDesc(null);
                draggingSuit.setSuitAlpha(null);
                draggingSuit.getViewModel().setDraggableViewClass(eventChipClass);
                draggingSuit.onUiRefresh();
            }

            @Override
            public boolean canStartDrag(View osv) {
                // The cast relies on drags only starting on views whose model tag is an
                // EventChipViewModel, which is what the registered draggable class supplies.
                EventChipViewModel eventChipViewModel = (EventChipViewModel) osv.getTag(R.id.id_for_iviewmodel);
        		CalendarEventModel event = CalendarManager.getInstance().getEventByInstance(eventChipViewModel.getInstance());
        		if (event == null) {
        		    return false;
                }
				// Dragging needs the event view model to allow editing and, in addition, either
				// the event's edit permission or ownership; otherwise a short toast is shown and
				// the drag is refused.
				boolean yes = new CalendarEventViewModel(event).canEdit() && (event.editAllowed || event.isOwnEvent());
        		if (!yes) {
        		    ViewUtils.showShortToast("该日程不可编辑");
                    return false;
                }
				// Only events that fall on a single day can be dragged.
				yes = event.isSameDay();
        		if (!yes) {
        		    ViewUtils.showShortToast("该日程不支持拖拽编辑");
        		    return false;
                }
        		// Once allowed, the suit is registered with the controller, and the original
        		// instance is marked invisible for the current page's date so that only the
        		// dragged copy is visible.
        		viewController.addSuit(draggingSuit);
        		viewController.setInvisibleInstanceDesc(InvisibleInstanceDesc.of(weekPager.getCurrentView().getDate(), eventChipViewModel));
        		Long[] timeRange = eventChipViewModel.getTimeRange();
        		dragTimes = timeRange.clone();

                return true;
            }
        };
        DraggingSuitViewModel draggingViewModel = new DraggingSuitViewModel();
        draggingViewModel.setHandler(draggingSuitHandler);
        draggingViewModel.setDraggableViewClass(eventChipClass);

        draggingSuit.bindViewModel(draggingViewModel);
        // The top and bottom insets are each half the time label height; a 40 px label, for
        // example, gives 20 px at each edge.
        int time_label_offset = CalendarWeekPageView.timeLabelHeight / 2;
        draggingSuit.setInsets(new int[]{0, time_label_offset, 0, time_label_offset});

        viewController.getDraggingContainer().addView(draggingSuit.getAndroidView());
    }

    public void rescheduleEventChip(
            final EventChipView eventChipView
            , final EventChipViewModel ecvm
            , final int left
            , final int top, final int right, final int bottom
            , final Runnable onSuccess, final Runnable onRevert) {
        // Restores the chip and refreshes the pages when the change is dropped.
        final Runnable revertDrag = new Runnable() {
            @Override
            public void run() {
                onRevert.run();
                viewController.setInvisibleInstanceDesc(null);
                refreshAllAndBroadcast();
            }
        };

        // Drops are always resolved against the pager's current page, offset 0.
        final CalendarWeekPageView calendarWeekPageView = weekPager.getCurrentView();
        // The dragged view is placed in the column given by the horizontal drop bounds before any
        // time is worked out.
        calendarWeekPageView.updateDraggingView(ecvm, left, right);
        final CalendarInstance ecvm_instance = ecvm.getInstance();
        // The event is looked up again from the manager; if it no longer exists, the drag is
        // reverted with no checks.
        final CalendarEventModel originalModel = CalendarManager.getInstance().getEventByInstance(ecvm_instance);
        if (originalModel == null) {
            revertDrag.run();
        } else {
            // The column index found from left and right is a day offset from the page's first
            // date; column 3 of a page starting on day 100, for example, targets day 103.
            int dayCount = calendarWeekPageView.getColumnIndex(left, right);
            final ZXDate date = calendarWeekPageView.getDate().addDays(dayCount);
            // A drop is treated as a change only if either snapped time differs from the
            // instance's own begin or end time; a drop back onto the same slot reverts without
            // saving.
            boolean isAdjust = calendarWeekPageView.snapTimeForY(date, top) != ecvm_instance.beginTime
                    || calendarWeekPageView.snapTimeForY(date, bottom) != ecvm_instance.endTime;
            if (!isAdjust) {
                revertDrag.run();
            } else {
                if (editEventCheckHelper == null) {
                    editEventCheckHelper = new DetailContentFragmentVM.EditEventCheckHelper(getActivity());
                }
                // The edit check reports the chosen operation span through the callback, and a
                // null span reverts the drag.
                editEventCheckHelper.check(originalModel, new ConsumerC<CalendarManager.OperationSpan>() {
                    @Override
                    public void accept(CalendarManager.OperationSpan op) {
                        if (op == null) {
                            revertDrag.run();
                        } else {
                            CalendarEventModel d = null;
                            try {
                                // The clone is taken before originalModel is changed, so d keeps
                                // the times from before the drop; if cloning fails, d stays null
                                // and the NullPointerException stops the save.
                                d = originalModel.clone();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                            if (d == null) throw new NullPointerException();
                            // The current page is read again inside the callback rather than
                            // reusing the page captured before the check.
                            final CalendarWeekPageView cwpv = weekPager.getCurrentView();
                            // originalModel is changed in place to the snapped drop times;
                            // adjustRecurringTimes then compares it with the unchanged clone.
                            originalModel.startTime = cwpv.snapTimeForY(date, top);
                            originalModel.endTime = cwpv.snapTimeForY(date, bottom);
                            adjustRecurringTimes(op, ecvm_instance, d, originalModel);
                            if (preSaveCheckHelper == null) {
                                preSaveCheckHelper = new EditEventViewModel.PreSaveCheckHelper(getActivity());
                            }
                            final CalendarEventModel copy = d;
                            // The pre-save check receives the edited model and the old copy, and
                            // both flags are passed as false.
                            preSaveCheckHelper.checkBeforeSave(originalModel, d, false, false, new ConsumerC<Boolean>() {
                                @Override
                                public void accept(Boolean changeAllowed) {
                                    if (!changeAllowed) {
                                        revertDrag.run();
                                    } else {
                                        // The save receives the edited model, the old copy, the
                                        // dragged instance and the span; sendBroadcastSync runs
                                        // the local receivers before onSuccess is called.
                                        CalendarManager.getInstance().saveEvent(originalModel, copy, ecvm_instance, op, null);
                                        ecvm.setClickListener(null);
                                        LocalBroadcastManager.getInstance(ApplicationUtils.getAppContext())
                                                .sendBroadcastSync(new Intent("CalendarChangedNotification"));
                                        onSuccess.run();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Only an AllEvents change on an instance other than the series start (instance.beginTime !=
     * o1.startTime) is adjusted; otherwise o2 keeps the dropped times. The sum reduces to the series
     * day-of-year minus instance.startDay. For example, with series day 100, instance.startDay 107
     * and new day 108, the result is 1 + (-8) = -7. The same day value is applied to both the
     * start and the end of o2.
     */
    public static void adjustRecurringTimes(CalendarManager.OperationSpan op, CalendarInstance instance, CalendarEventModel o1, CalendarEventModel o2) {
        if (op == CalendarManager.OperationSpan.AllEvents) {
            if (instance.beginTime != o1.startTime) {
                ZXDate seriesDate = new ZXDate(o1.startTime);
                ZXDate newDate = new ZXDate(o2.startTime);
                int dayOfMonth = newDate.getJulianDay() - instance.startDay;
                int distance = seriesDate.getJulianDay() - newDate.getJulianDay();
                int day = dayOfMonth + distance;
                newDate.withDay(day);
                o2.startTime = newDate.getTimeInSeconds();
                seriesDate.setTimeInSeconds(o1.endTime);
                newDate.setTimeInSeconds(o2.endTime);
                newDate.withDay(day);
                o2.endTime = newDate.getTimeInSeconds();
            }
        }
    }

    private void cancelDrag() {
		// The drag is finished with the flag set to true, and then all three pages are refreshed.
		draggingSuit.finishDrag(true);
		refreshAllAndBroadcast();
	}

    @Override
    public void onItemEditing(View view) {
        InvisibleInstanceDesc invisibleInstanceDesc = viewController.getInvisibleInstanceDesc();
        // Only a set invisible instance (not the EMPTY one) has its chip bounds copied into the
        // view's margins, and it is then stamped with the controller's current date.
        if (invisibleInstanceDesc != InvisibleInstanceDesc.EMPTY) {
            ViewUtils.marginsToRect((MarginLayoutParams) view.getLayoutParams(), invisibleInstanceDesc.getChipModel().getBounds());
            invisibleInstanceDesc.setDate(viewController.getCurrentDate());
        }
    }

    @Override
    public Provider<ViewGroup> getContainerProvider() {
        // startDayOfYear is fixed when the provider is created. Each call asks for the page at the
        // offset to the current date, for example created on day 100 and now at day 101 gives
        // getPageView(-1). The provider returns null when there is no page at that offset.
        return new Provider() {
            // Captured once, when the provider is created; each later call compares it with the
            // controller's date at that moment.
            int startDayOfYear = viewController.getCurrentDate().getJulianDay();
            @Override
            public Object provide() {
                return currentContainer();
            }
            public ViewGroup currentContainer() {
                int currentDayOfYear = viewController.getCurrentDate().getJulianDay();
                CalendarWeekPageView pageView = weekPager.getPageView(startDayOfYear - currentDayOfYear);
                return pageView != null ? pageView.getConcreteItemDirectContainer() : null;
            }
        };
    }

    @Override
    public ViewPager getViewPager() {
        return weekPager;
    }

    @Override
    public void setCalendarViewController(CalendarViewController vc) {
        this.viewController = vc;

        // Repeated calls keep the first suit, which stays attached to the dragging container of
        // the controller that was set first.
        if (draggingSuit == null) {
            initDraggingSuit();
        }

        // The pager passes the controller on to its adapter, so pages created after this point get
        // it.
        weekPager.setCalendarViewController(vc);
    }

    @Override
    public ScrollView getMainAreaScrollView() {
        // Both accessors always resolve against the current page, which pager offset 0 gives.
        return weekPager.getCurrentView().getMainAreaScrollView();
    }
    
    @Override
    public ViewGroup getConcreteItemDirectContainer() {
        return weekPager.getCurrentView().getConcreteItemDirectContainer();
    }
    
    @Override
    public void onSuitMoved(int dragType, int halfX, int startY, int stopX, int stopY) {
        // The page draws the drag position first, and then the chip's time range is brought in
        // line with the same coordinates.
        weekPager.getCurrentView().onDragChanged(dragType, halfX, startY, stopX, stopY);
        applyDragDelta(dragType, startY, stopY);
    }

    private void applyDragDelta(int dragType, int startY, int stopY) {
        IView osv = (IView) draggingSuit.getSuitView().getTag(R.id.id_for_iview);
        if (osv instanceof EventChipView) {
            // Drag type -1 changes nothing; other values outside 0, 1 and 2 write the range back
            // unchanged.
            if (dragType == -1) { return; }
            EventChipView eventChipView = (EventChipView) osv;
            EventChipViewModel ecvm = (EventChipViewModel) draggingSuit.getSuitView().getTag(R.id.id_for_iviewmodel);
            Long[] timeRange = ecvm.getTimeRange();
            CalendarWeekPageView pageView = weekPager.getCurrentView();
            Long ts1 = timeRange[0];
            Long ts2 = timeRange[1];
            Long time1 = ts1;
            Long time2 = ts2;
            // 0: move the whole chip, 1: drag the bottom edge, 2: drag the top edge
            switch (dragType) {
                case 1:
                    time2 = pageView.getTimeForY(stopY);
                    break;
                case 2:
                    time1 = pageView.getTimeForY(startY);
                    break;
                case 0:
                    CalendarInstance instance = ecvm.getInstance();
                    // Null range entries fall back to the instance times so that the duration can
                    // be computed.
                    long startTimeSecond = time1 != null ? time1 : instance.beginTime;
                    long endTimeSecond = time2 != null ? time2 : instance.endTime;
                    long duration = endTimeSecond - startTimeSecond;
                    time1 = pageView.getTimeForY(startY);
                    // Moving keeps the duration; a 9:00 to 10:00 chip whose top now maps to 14:00,
                    // for example, becomes 14:00 to 15:00.
                    time2 = time1 + duration;
                    break;
            }
            // The range array is the model's own, so writing into it and refreshing the chip view
            // updates what the chip shows.
            timeRange[0] = time1;
            timeRange[1] = time2;
            eventChipView.onUiRefresh();
        }
    }

    private void updateAddChipText(int dragType, int startY, int stopY) {
        IView osv = (IView) draggingSuit.getSuitView().getTag(R.id.id_for_iview);
        if (osv instanceof EventChipAddView) {
            // Only resize drags (types 1 and 2) rewrite the add chip's hint, using the duration
            // between the times mapped from startY and stopY.
            if (dragType == 1 || dragType == 2) {
                EventChipAddView eventChipView = (EventChipAddView) osv;
                SimpleTextViewModel ecvm = (SimpleTextViewModel) draggingSuit.getSuitView().getTag(R.id.id_for_iviewmodel);
                CalendarWeekPageView pageView = weekPager.getCurrentView();
                ecvm.setText(buildAddEventHint(StringUtils.formatDuration(
                        pageView.getTimeForY(stopY)
                                - pageView.getTimeForY(startY)
                )));
                eventChipView.bindViewModel(ecvm);
            }
        }
    }

    @Override
    public Activity getActivity() {
        // The view's context must be an Activity, or this cast throws ClassCastException.
        return (Activity) getContext();
    }

    @Override
    public boolean canSwitchPage(Direction dir) {
		// The direction is ignored; switching is refused only while the pager is rotating.
		return !weekPager.isRotating();
    }

    @Override
    public void switchPage(Direction dir) {
        switch (dir) {
            case Left:
                // Left selects pager item 0 (previous week) and Right selects item 2 (next week);
                // any other direction does nothing.
                weekPager.setCurrentItem(0);
                break;
            case Right:
                weekPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    @Override
    public Class<? extends IView> getEditButtonViewClazz() {
        return DraggingEditButton.class;
    }

    @Override
    public IViewModel getEditButtonViewModel() {
        // A single edit button view model is created lazily and then recoloured on every call.
        if (editButtonViewModel == null) {
            editButtonViewModel = new DraggingEditButtonViewModel(0);
        }
        // The colour follows the dragged item's model: an event chip uses its instance background
        // colour, and anything else uses the blue event-type colour.
        IViewModelNoRefDefault ecvm = (IViewModelNoRefDefault) draggingSuit.getDraggedItemView().getTag(R.id.id_for_iviewmodel);
        if (ecvm instanceof EventChipViewModel) {
            EventChipViewModel eventChipViewModel = (EventChipViewModel) ecvm;
            editButtonViewModel.setIndex(CalendarColorUtils.getInstanceBackgroundColor(eventChipViewModel.getInstance()));
        } else {
            editButtonViewModel.setIndex(ResUtils.getColor(R.color.event_type_blue));
        }
        return editButtonViewModel;
    }

    @Override
    public DraggingShadowDesc getDraggingShadowDesc() {
        // No dragging shadow description is supplied, so the return value is always null.
        return null;
    }

    @Override
    public void onCurrentPageSelected() {
        weekPager.onCurrentPageSelected();

    }

    @Override
    public InfinitePagerAdapter createAdapter(Context context) {
        return weekPager.createAdapter(context);
    }

    @Override
    public void onFollowingPageSelected() {
        weekPager.onFollowingPageSelected();
    }

    @Override
    public void onPreviousPageSelected() {
        weekPager.onPreviousPageSelected();
    }

    @Override
    public void onRotatedForward() {
        weekPager.onRotatedForward();
    }

    @Override
    public void onRotatedBackward() {
        weekPager.onRotatedBackward();
    }

    @Override
    public void onRotatedForwardAnimated() {
        weekPager.onRotatedForwardAnimated();

    }

    @Override
    public void onRotatedBackwardAnimated() {
        weekPager.onRotatedBackwardAnimated();
    }

    @Override
    public void onFollowingPageRefreshRequested() {
        weekPager.onFollowingPageRefreshRequested();
    }

    @Override
    public void onPreviousPageRefreshRequested() {
        weekPager.onPreviousPageRefreshRequested();
    }

    @Override
    public void resetCurrentPageDate() {
        weekPager.resetCurrentPageDate();
    }

    @Override
    public void refreshPreviousPage() {
        weekPager.refreshPreviousPage();
    }

    @Override
    public void refreshFollowingPage() {
        weekPager.refreshFollowingPage();
    }

    @Override
    public void refreshCurrentPage() {
        weekPager.refreshCurrentPage();
    }

    @Override
    public void scrollToPreviousPage() {
        weekPager.scrollToPreviousPage();
    }

    @Override
    public void scrollToFollowingPage() {
        weekPager.scrollToFollowingPage();
    }

    @Override
    public void requestPreviousPageRefresh() {
        weekPager.requestPreviousPageRefresh();
    }

    @Override
    public void requestFollowingPageRefresh() {
        weekPager.requestFollowingPageRefresh();
    }

    @Override
    public boolean isShowing() {
        return isRotating();
    }

    @Override
    public boolean isRotating() {
        return weekPager.isRotating();
    }

    public void refreshAllAndBroadcast() {
        // All three pages are refreshed, current first; nothing is broadcast here.
        refreshCurrentPage();
        refreshPreviousPage();
        refreshFollowingPage();
    }
}
