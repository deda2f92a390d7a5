/*
 * Shows a calendar day body as a three-page pager (previous, current and next day) in which event
 * chips can be dragged vertically to reschedule them. initPager builds the pager and its cached
 * adapter. setCalendarViewController must then be called: it builds the DraggingSuit inside the
 * controller's dragging container and hands the controller to the pager. During a drag,
 * canStartDrag gates the start, and onSuitMoved keeps the page, the chip's time range and the add
 * chip's hint in step. onDragFinished sends event chips through moveEventChip, which checks the
 * edit scope and pre-save rules, then saves and broadcasts. The remaining paging calls are
 * forwarded to the pager.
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

public class CalendarDayBodyView extends FrameLayout implements DraggingSuitHost, IInfiniteViewPager {
    private CalendarDayBodyViewPager pager;
    private CalendarViewController viewController;
    private DraggingSuit draggingSuit;
    /**
     * Class accepted as draggable; onDragFinished sets it back as the suit's draggable class after
     * every drop.
     */
    public static final Class<EventChipView> eventChipViewClass = EventChipView.class;
    /**
     * Copy of the dragged chip's time range taken when a drag starts, kept apart from the array
     * the drag rewrites in place.
     */
    public Long[] eventTimeRange;
    /**
     * Created on the first drop that reaches the edit check and reused for later drops;
     * preSaveCheckHelper below follows the same pattern.
     */
    private DetailContentFragmentVM.EditEventCheckHelper editEventCheckHelper;
    private EditEventViewModel.PreSaveCheckHelper preSaveCheckHelper;
    /**
     * Created once in getEditButtonViewModel; only its colour index changes afterwards.
     */
    private DraggingEditButtonViewModel editButtonViewModel;

    /**
     * Builds the add-event prompt, which reads "tap again to add event", with the formatted
     * duration in parentheses.
     */
    public static String createAddEventHint(String duration) {
        return "再次点击添加日程(" + duration + ")";
    }

    public CalendarDayBodyView(Context context) {
        super(context);
        initPager();
    }

    public CalendarDayBodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPager();
    }

    private void initPager() {
        pager = new CalendarDayBodyViewPager(getContext()) {
            @Override
            public InfinitePagerAdapter createAdapter(final Context context) {
                // The adapter is built only once and cached in the pager's adapter field, so
                // repeated createAdapter calls return the same instance.
                if (adapter == null) {
                    adapter = new CalendarDayBodyViewAdapter(context) {
                        @Override
                        public View createPageView(ViewGroup container, int position) {
                            return createDayPage(container, position);
                        }

                        public CalendarDayBodyPageView createDayPage(ViewGroup container, int position) {
                            CalendarDayBodyPageView view = new CalendarDayBodyPageView(context);
                            // Each page takes viewController and draggingSuit as they are when the
                            // page is created; draggingSuit stays null until
                            // setCalendarViewController has run.
                            view.setCalendarViewController(viewController);
                            view.setDraggingSuit(CalendarDayBodyView.this.draggingSuit);

                            // The page date depends on the slot: 0 uses the previous day, 2
                            // the next day, and any other position the current date.
                            if (position == 0)
                                view.setDate(viewController.getPreviousDay());
                            else if (position == 2) {
                                view.setDate(viewController.getNextDay());
                            } else view.setDate(viewController.getCurrentDate());
                            return view;
                        }
                    };
                }
                return adapter;
            }
        };

        addView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initViews();
    }

    private void initViews() {
    }

    /**
     * Needs viewController set, because the suit's view is created for the controller's dragging
     * container and then added to it. Its view model carries the handler below, which decides
     * whether a drag may start and what a drop does.
     */
    private void initDraggingSuit() {
        draggingSuit = new DraggingSuit(this);
        draggingSuit.createView(getContext(), viewController.getDraggingContainer());

        final DraggingSuitHandler dragHandler = new DraggingSuitHandler() {
            @Override
            public void onDragFinished(int mode, int startTimestamp, int fixedTime, int endTimeStamp, Runnable onDrop, Runnable onCancel) {
                // The suit view carries the dragged item's view and view model as tags.
                IView draggingView = (IView) draggingSuit.getSuitView().getTag(R.id.id_for_iview);
                IViewModel draggingViewModel = (IViewModel) draggingSuit.getSuitView().getTag(R.id.id_for_iviewmodel);

                // Exact class checks exclude subclasses. Any other dragged item, such as the
                // add-event chip, skips moveEventChip and has onDrop run directly.
                if (draggingView.getClass() == EventChipView.class && draggingViewModel.getClass() == EventChipViewModel.class)
                    moveEventChip((EventChipView) draggingView, (EventChipViewModel) draggingViewModel, startTimestamp, endTimeStamp, onDrop, onCancel);
                else onDrop.run();

                // 恢复视图状态
                viewController.setInvisibleInstanceDesc(null);
                CalendarDayBodyView.this.draggingSuit.setSuitAlpha(null);
                // Because the draggable class is reset after every drop, each new drag starts from
                // event chips again.
                CalendarDayBodyView.this.draggingSuit.getViewModel().setDraggableViewClass(eventChipViewClass);
                CalendarDayBodyView.this.draggingSuit.onUiRefresh();
            }

            @Override
            public boolean canStartDrag(View draggedView) {
                boolean ret = false;

                // The tag is cast without a type check, relying on the draggable class being
                // EventChipView so that its model is an EventChipViewModel.
                EventChipViewModel chipViewModel = (EventChipViewModel) draggedView.getTag(R.id.id_for_iviewmodel);
                CalendarInstance instance = chipViewModel.getInstance();
                CalendarEventModel eventModel = CalendarManager.getInstance().getEventByInstance(instance);

                // An instance with no event behind it can't be dragged.
                if (eventModel == null) ret = false;
                else {
                    // Editing needs canEdit() and either editAllowed or isOwnEvent(). Failing
                    // that, a toast says the event can't be edited.
                    ret = new CalendarEventViewModel(eventModel).canEdit();
                    ret = ret && (eventModel.editAllowed || eventModel.isOwnEvent());

                    if (!ret) {
                        ViewUtils.showShortToast("该日程不可编辑");
                    } else {
                        // Only same-day events may be dragged; other events get a toast saying
                        // drag editing isn't supported.
                        ret = ret && eventModel.isSameDay();

                        if (!ret)
                            ViewUtils.showShortToast("该日程不支持拖拽编辑");
                        else {
                            // On success, the suit is registered with the controller and the
                            // chip's instance is marked invisible for the current date while the
                            // drag lasts.
                            viewController.addSuit(draggingSuit);
                            viewController.setInvisibleInstanceDesc(InvisibleInstanceDesc.of(viewController.getCurrentDate(), chipViewModel));

                            // clone() copies the array, so later writes into the model's time
                            // range, such as those in updateChipTimes, don't reach this snapshot.
                            eventTimeRange = chipViewModel.getTimeRange().clone();
                        }
                    }
                }

                return ret;
            }
        };


        DraggingSuitViewModel dsvm = new DraggingSuitViewModel();
        dsvm.setHandler(dragHandler);
        dsvm.setDraggableViewClass(eventChipViewClass);
        draggingSuit.bindViewModel(dsvm);

        // Insets the drag area by half a time label's height at the top and at the bottom; left
        // and right stay zero.
        draggingSuit.setInsets(new int[]{0, CalendarDayBodyPageView.timeLabelHeight / 2, 0, CalendarDayBodyPageView.timeLabelHeight / 2});
        viewController.getDraggingContainer().addView(draggingSuit.getAndroidView());
    }

    /**
     * Runs when an event chip is dropped; startTimestamp and endTimeStamp are y positions that the
     * current page converts to times. Each of these ends in fail: a missing event, a drop that
     * maps back to the instance's own begin and end, a null span, or a failed pre-save check. Only
     * a passed check saves, broadcasts and runs onDrop.
     */
    public void moveEventChip(final EventChipView originalEventChip, final EventChipViewModel originalEventChipViewModel,
                              final int startTimestamp, final int endTimeStamp, final Runnable onDrop, final Runnable onCancel) {
        // Shared failure path. It cancels the drop, clears the invisible instance and refreshes
        // all three pages, so the chip is drawn at its old place.
        final Runnable fail = new Runnable() {
            @Override
            public void run() {
                onCancel.run();
                viewController.setInvisibleInstanceDesc(null);
                refreshAll();
            }
        };

        // The dragged item snaps back to the chip's own left bound, so only its vertical position
        // reflects the drop.
        View draggedItemView = draggingSuit.getDraggedItemView();
        if (draggedItemView != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) draggedItemView.getLayoutParams();
            params.leftMargin = originalEventChipViewModel.getBounds().left;
            draggedItemView.requestLayout();
        }

        final CalendarInstance instance = originalEventChipViewModel.getInstance();
        final CalendarEventModel event = CalendarManager.getInstance().getEventByInstance(instance);
        if (event == null) {
            fail.run();
            return;
        }

        CalendarDayBodyPageView pageView = pager.getCurrentView();
        // Example: a chip from 9:00 to 10:00 dropped where both edges map back to 9:00 and 10:00
        // counts as unchanged and is cancelled.
        boolean timeChanged = !(pageView.yToTime(startTimestamp) == instance.beginTime
                && pageView.yToTime(endTimeStamp) == instance.endTime);

        if (!timeChanged)
            fail.run();
        else {
            // Built with the hosting activity, which getActivity requires the context to be.
            if (editEventCheckHelper == null)
                editEventCheckHelper = new DetailContentFragmentVM.EditEventCheckHelper(getActivity());

            editEventCheckHelper.check(event, new ConsumerC<CalendarManager.OperationSpan>() {
                @Override
                public void accept(final CalendarManager.OperationSpan span) {
                    // A null span cancels the drop.
                    if (span == null) {
                        fail.run();
                        return;
                    }

                    CalendarEventModel newEvent = null;
                    // The clone keeps the event's times from before the drag, while event itself
                    // receives the dropped times below. Both are then passed to
                    // adjustRecurringTimes, the pre-save check and saveEvent.
                    try {
                        newEvent = event.clone();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }

                    // A failed clone is only logged above, so it surfaces here as a
                    // NullPointerException instead of a cancel.
                    if (newEvent == null) {
                        throw new NullPointerException();
                    }

                    // 日程的开始结束时间
                    CalendarDayBodyPageView pageView = pager.getCurrentView();
                    event.startTime = pageView.yToTime(startTimestamp);
                    event.endTime = pageView.yToTime(endTimeStamp);

                    // Called after the dropped times are set, so it receives both the old times
                    // (in newEvent) and the new ones (in event).
                    CalendarWeekView.adjustRecurringTimes(span, instance, newEvent, event);

                    if (preSaveCheckHelper == null)
                        preSaveCheckHelper = new EditEventViewModel.PreSaveCheckHelper(getActivity());

                    // Final copy so the inner callback can pass the clone to saveEvent.
                    final CalendarEventModel editedEvent = newEvent;
                    preSaveCheckHelper.checkBeforeSave(event, newEvent, false, false, new ConsumerC<Boolean>() {
                        @Override
                        public void accept(Boolean passed) {
                            if (!passed)
                                fail.run();
                            else {
                                CalendarManager.getInstance().saveEvent(event, editedEvent, instance, span, null);
                                originalEventChipViewModel.setClickListener(null);

                                Intent intent = new Intent("CalendarChangedNotification");
                                // sendBroadcastSync dispatches to any registered receivers before
                                // returning, so listeners of CalendarChangedNotification have run
                                // by the time onDrop executes.
                                LocalBroadcastManager.getInstance(ApplicationUtils.getAppContext()).sendBroadcastSync(intent);

                                onDrop.run();
                            }
                        }
                    });
                }
            });
        }
    }

    private void cancelDragging() {
        draggingSuit.finishDrag(true);
        refreshAll();
    }

    /**
     * While an instance is marked invisible, copies the given view's margins into that chip's
     * bounds and stamps the current date on the desc. EMPTY is compared by reference as the
     * "nothing invisible" value.
     */
    @Override
    public void onItemEditing(View view) {
        InvisibleInstanceDesc desc = viewController.getInvisibleInstanceDesc();
        if (desc != InvisibleInstanceDesc.EMPTY) {

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            ViewUtils.marginsToRect(lp, desc.getChipModel().getBounds());
            desc.setDate(viewController.getCurrentDate());
        }
    }


    /**
     * The provider remembers the day shown when it was created and resolves the page for that day
     * on each provide(). Example: it is created on Julian day 100 and the user then moves to day
     * 101; the offset 100 - 101 = -1 selects the previous page, which shows day 100. A missing
     * page gives a null container.
     */
    @Override
    public Provider<ViewGroup> getContainerProvider() {
        return new Provider<ViewGroup>() {
            int initialIndex = viewController.getCurrentDate().getJulianDay();

            @Override
            public ViewGroup provide() {
                return resolveContainer();
            }

            public ViewGroup resolveContainer() {
                int currentIndex = viewController.getCurrentDate().getJulianDay();
                int offset = initialIndex - currentIndex;

                CalendarDayBodyPageView page = pager.getPageView(offset);

                return page != null ? page.getConcreteItemDirectContainer() : null;
            }
        };
    }

    @Override
    public ViewPager getViewPager() {
        return pager;
    }

    /**
     * The suit is built only on the first call, so it stays in the first controller's dragging
     * container. It is created before the pager receives the controller.
     */
    @Override
    public void setCalendarViewController(CalendarViewController controller) {
        viewController = controller;

        if (draggingSuit == null) {
            initDraggingSuit();
        }

        pager.setCalendarViewController(controller);
    }

    @Override
    public ScrollView getMainAreaScrollView() {
        return pager.getCurrentView().getMainAreaScrollView();
    }

    @Override
    public ViewGroup getConcreteItemDirectContainer() {
        return pager.getCurrentView().getConcreteItemDirectContainer();
    }

    /**
     * Called as the suit moves: the current page redraws the drag, then the add chip's hint and
     * the dragged chip's times follow. fixedTime and alpha are y positions that are passed to
     * yToTime.
     */
    @Override
    public void onSuitMoved(int mode, int startTimestamp, int fixedTime, int endTimeStamp, int alpha) {
        pager.getCurrentView().onDragChanged(mode, startTimestamp, fixedTime, endTimeStamp, alpha);
        updateAddChipText(mode, fixedTime, alpha);
        updateChipTimes(mode, fixedTime, alpha);
    }

    /**
     * Rewrites the dragged chip's time range in place from y positions and refreshes the chip.
     * Drags of anything other than an EventChipView, and mode -1, are ignored.
     */
    private void updateChipTimes(int mode, int value, int alpha) {
        IView draggingView = (IView) draggingSuit.getSuitView().getTag(R.id.id_for_iview);
        if (!(draggingView instanceof EventChipView) || mode == -1) return;

        EventChipView chip = (EventChipView) draggingView;
        EventChipViewModel model = (EventChipViewModel) draggingSuit.getSuitView().getTag(R.id.id_for_iviewmodel);

        Long[] timeRange = model.getTimeRange();

        CalendarDayBodyPageView page = pager.getCurrentView();
        Long startTime = timeRange[0];
        Long endTime = timeRange[1];

        // Mode 0 moves the whole chip and keeps its duration, mode 2 moves only the start to
        // value, and mode 1 moves only the end to alpha. Any other mode writes the range back
        // unchanged.
        switch (mode) {
            case 0: {
                CalendarInstance instance = model.getInstance();
                // Null range ends fall back to the instance's times. Example: st 1000 and et 1600
                // give a duration of 600; if value maps to 2000, the range becomes 2000 to 2600.
                long st = startTime != null ? startTime : instance.beginTime;
                long et = endTime != null ? endTime : instance.endTime;

                long duration = et - st;
                startTime = page.yToTime(value);
                endTime = startTime + duration;
                break;
            }
            case 2: {
                startTime = page.yToTime(value);
                break;
            }
            case 1: {
                endTime = page.yToTime(alpha);
                break;
            }
        }

        timeRange[0] = startTime;
        timeRange[1] = endTime;

        chip.onUiRefresh();
    }

    private void updateAddChipText(int mode, int fixedTime, int alpha) {
        // 给添加事件块做动态显示文案
        IView draggingView = (IView) draggingSuit.getSuitView().getTag(R.id.id_for_iview);
        // Only the add-event chip gets the hint, and only in modes 1 and 2.
        if (!(draggingView instanceof EventChipAddView)) return;

        boolean shouldUpd = (mode == 1 || mode == 2);
        if (shouldUpd) {
            EventChipAddView addChip = (EventChipAddView) draggingView;
            SimpleTextViewModel model = (SimpleTextViewModel) draggingSuit.getSuitView().getTag(R.id.id_for_iviewmodel);
            CalendarDayBodyPageView page = pager.getCurrentView();

            // The hint's duration is the time at alpha minus the time at fixedTime; rebinding the
            // model makes the chip show the new text.
            model.setText(createAddEventHint(StringUtils.formatDuration(
                    page.yToTime(alpha) - page.yToTime(fixedTime))
            ));
            addChip.bindViewModel(model);
        }
    }

    /**
     * Requires the view's context to be an Activity; otherwise the cast throws a
     * ClassCastException.
     */
    @Override
    public Activity getActivity() {
        return (Activity) getContext();
    }

    /**
     * Page switches are refused while the pager is rotating, whatever the direction.
     */
    @Override
    public boolean canSwitchPage(Direction direction) {
        return !pager.isRotating();
    }

    @Override
    public void switchPage(Direction direction) {
        // Left selects slot 0 and Right selects slot 2; other directions do nothing.
        switch (direction) {
            case Left: {
                pager.setCurrentItem(0);
                break;
            }
            case Right: {
                pager.setCurrentItem(2);
                break;
            }
        }
    }

    @Override
    public Class<? extends IView> getEditButtonViewClazz() {
        return DraggingEditButton.class;
    }

    /**
     * The model is created once and recoloured on each call: event chips take their instance's
     * background colour, and anything else takes the blue event-type colour. It reads the dragged
     * item view's model tag, so a dragged item must exist.
     */
    @Override
    public IViewModel getEditButtonViewModel() {
        if (editButtonViewModel == null)
            editButtonViewModel = new DraggingEditButtonViewModel(0);

        IViewModelNoRefDefault vm = (IViewModelNoRefDefault) draggingSuit.getDraggedItemView().getTag(R.id.id_for_iviewmodel);
        if (vm instanceof EventChipViewModel) {
            EventChipViewModel eventChipViewModel = (EventChipViewModel) vm;
            editButtonViewModel.setIndex(CalendarColorUtils.getInstanceBackgroundColor(eventChipViewModel.getInstance()));
        } else {
            // 创建类型默认蓝色
            editButtonViewModel.setIndex(ResUtils.getColor(R.color.event_type_blue));
        }
        return editButtonViewModel;
    }

    @Override
    public DraggingShadowDesc getDraggingShadowDesc() {
        return null;
    }


    /**
     * This and the calls below forward to the pager unchanged.
     */
    @Override
    public void onCurrentPageSelected() {
        pager.onCurrentPageSelected();
    }

    @Override
    public InfinitePagerAdapter createAdapter(Context context) {
        return pager.createAdapter(context);
    }

    @Override
    public void onFollowingPageSelected() {
        pager.onFollowingPageSelected();
    }

    @Override
    public void onPreviousPageSelected() {
        pager.onPreviousPageSelected();
    }

    @Override
    public void onRotatedForward() {
        pager.onRotatedForward();
    }

    @Override
    public void onRotatedBackward() {
        pager.onRotatedBackward();
    }

    @Override
    public void onRotatedForwardAnimated() {
        pager.onRotatedForwardAnimated();
    }

    @Override
    public void onRotatedBackwardAnimated() {
        pager.onRotatedBackwardAnimated();
    }

    @Override
    public void onFollowingPageRefreshRequested() {
        pager.onFollowingPageRefreshRequested();
    }

    @Override
    public void onPreviousPageRefreshRequested() {
        pager.onPreviousPageRefreshRequested();
    }

    @Override
    public void resetCurrentPageDate() {
        pager.resetCurrentPageDate();
    }

    @Override
    public void refreshPreviousPage() {
        pager.refreshPreviousPage();
    }

    @Override
    public void refreshFollowingPage() {
        pager.refreshFollowingPage();
    }

    @Override
    public void refreshCurrentPage() {
        pager.refreshCurrentPage();
    }

    @Override
    public void scrollToPreviousPage() {
        pager.scrollToPreviousPage();
    }

    @Override
    public void scrollToFollowingPage() {
        pager.scrollToFollowingPage();
    }

    @Override
    public void requestFollowingPageRefresh() {
        pager.requestFollowingPageRefresh();
    }

    @Override
    public void requestPreviousPageRefresh() {
        pager.requestPreviousPageRefresh();
    }

    @Override
    public boolean isRotating() {
        return pager.isRotating();
    }

    public void startRotation() {
        pager.startRotation();
    }

    public void endRotation() {
        pager.endRotation();
    }

    /**
     * Refreshes the current page first, then its previous and following neighbours.
     */
    public void refreshAll() {
        refreshCurrentPage();
        refreshPreviousPage();
        refreshFollowingPage();
    }
}
