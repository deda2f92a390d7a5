/*
 * Shows the events of one selected day under a month row as a vertical recycler list, switching to
 * an add-event button when the day has none and tinting the page when the day is today. setDate
 * loads and sorts the controller's instances into eventItems and notifies the adapter, whose
 * observer then toggles between the list and the button. The quick-add menu asks the controller to
 * add an event on the page's day, or on today when no day is set.
 */
package com.velrizo.calendar.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velrizo.R;
import com.velrizo.account.enums.CalendarViewMode;
import com.velrizo.base.utils.DateTimeUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.widget.MyRecyclerView;
import com.velrizo.base.widget.recyclerview.SingleTypeAdapter;
import com.velrizo.calendar.CalendarViewController;
import com.velrizo.calendar.vm.EventListItemViewModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.utils.ZXDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CalendarMonthDropdownPageView extends FrameLayout {
  // model data
  private ZXDate selectedDate;
  private CalendarViewController calendarController;
  /**
   * Created with the field so the adapter built in setupAdapter wraps this same instance; setDate
   * refills it in place.
   */
  private List<EventListItemViewModel> eventItems = new ArrayList<EventListItemViewModel>();

  // views
  private MyRecyclerView recyclerView;
  private SingleTypeAdapter<EventListItemViewModel, EventListItemView> listAdapter;
  private View addEventButton;
  private static int maxPages = 10000;
  private RelativeLayout quickAddMenu;
  private static final String TAG = "CalendarMonthDropdownPageView";

  /**
   * The views must be found before setupAdapter and setupListeners, which use recyclerView,
   * quickAddMenu and listAdapter.
   */
  public CalendarMonthDropdownPageView(Context context, CalendarViewController calendarViewController) {
    super(context);
    LayoutInflater.from(context).inflate(R.layout.page_calendar_month_dropdown, this, true);
    this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    this.calendarController = calendarViewController;

    addEventButton = findViewById(R.id.view_calendar_month_dropdown_add_event);
    recyclerView = (MyRecyclerView) findViewById(R.id.rv_calendar_month_dropdown);
    quickAddMenu = (RelativeLayout) findViewById(R.id.calendar_month_drop_down_menu_quick_add_event);
    setupRecyclerView();
    setupAdapter();
    setupListeners();
  }

  private void setupRecyclerView() {
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
  }

  private void setupAdapter() {
    listAdapter = new SingleTypeAdapter<EventListItemViewModel, EventListItemView>(getContext(), eventItems, EventListItemView.class);
    recyclerView.setAdapter(listAdapter);
  }

  private void setupListeners() {
    // Does nothing without a controller; otherwise the day is converted to day-view millis and
    // passed to openAddEvent.
    quickAddMenu.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (calendarController != null) {
          // 默认值为当前日
          ZXDate date = selectedDate;
          if (date == null) {
            date = new ZXDate();
          }
          long millis = DateTimeUtils.getViewModeMillis(date, CalendarViewMode.DayView);
          calendarController.openAddEvent(millis);
        }
      }
    });

    // Full changes, inserts, removals and moves all re-run the empty check, so the button stays in
    // step with the list.
    listAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onChanged() {
        super.onChanged();
        updateEmptyState();
      }

      @Override
      public void onItemRangeInserted(int positionStart, int itemCount) {
        super.onItemRangeInserted(positionStart, itemCount);
        updateEmptyState();
      }

      @Override
      public void onItemRangeRemoved(int positionStart, int itemCount) {
        super.onItemRangeRemoved(positionStart, itemCount);
        updateEmptyState();
      }

      @Override
      public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        super.onItemRangeMoved(fromPosition, toPosition, itemCount);
        updateEmptyState();
      }
    });
  }

  private void updateEmptyState() {
    // Exactly one of the list and the add button is visible: the button at zero items, the list
    // otherwise.
    if (listAdapter.getItemCount() == 0) {
      recyclerView.setVisibility(View.GONE);
      addEventButton.setVisibility(View.VISIBLE);
    } else {
      recyclerView.setVisibility(View.VISIBLE);
      addEventButton.setVisibility(View.GONE);
    }
  }

  public ZXDate getDate() {
    return selectedDate;
  }

  /**
   * A null date is ignored and leaves the page showing its previous day and events.
   */
  public void setDate(ZXDate date) {
    if (date != null) {
      selectedDate = date;
      updateBackground();

      eventItems.clear();
      List instances = calendarController.getInstancesOn(date);
      // Sorted in place, so the instances must be comparable; each becomes a month-scene view
      // model bound to the selected date.
      Collections.sort(instances);
      for (CalendarInstance instance : (List<CalendarInstance>) instances) {
        EventListItemViewModel vm = EventListItemViewModel.createAdapter(calendarController, instance, EventListItemView.Scene.MONTH_VIEW, this.selectedDate);
        eventItems.add(vm);
      }

      listAdapter.notifyDataSetChanged();
    }
  }

  private void updateBackground() {
    // Compared with a new ZXDate, the same value the quick-add handler falls back to; any other
    // day clears the background.
    if (selectedDate != null && selectedDate.isSameDay(new ZXDate())) {
      setBackgroundColor(ResUtils.getColor(R.color.calendar_month_today_bg));
    } else {
      setBackgroundDrawable(null);
    }
  }
}
