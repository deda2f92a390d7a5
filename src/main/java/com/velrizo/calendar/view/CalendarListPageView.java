/*
 * Shows one day's events in an over-scrollable list laid over a weather view and a date block, and
 * turns the list's scroll offset into parallax, fades and the top bar's alpha. setDate is the
 * entry point: it stores the day, refills the shared eventItems list from the controller and
 * notifies the adapter, whose observer then chooses the empty-day hint. Scroll callbacks from the
 * adapter drive handleListScrollChanged, which recomputes every offset and alpha from the total
 * scroll alone.
 */
package com.velrizo.calendar.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IViewModel;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.opensourcemodified.com.handmark.pulltorefresh.library.HeaderScrollListenableAdapter;
import com.velrizo.base.opensourcemodified.com.handmark.pulltorefresh.library.OverScrollListView;
import com.velrizo.base.opensourcemodified.com.handmark.pulltorefresh.library.TransparentHeaderScrollListenableAdapter;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ScreenUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.calendar.CalendarViewController;
import com.velrizo.calendar.vm.EventListItemVMAdapter;
import com.velrizo.calendar.vm.EventListItemViewModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.utils.ZXDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarListPageView extends FrameLayout {
  // constants
  private static final String TAG = "xs[CalendarListPV]";
  /**
   * Resolved once when the class is initialised and shared by every page; the adapter header, the
   * pull limit at the end and all scroll fractions scale with it.
   */
  private static final int headerHeight = ResUtils.getDimensionPixelSize(R.dimen.calendar_list_header_height);
  /**
   * Scroll distance at which the lower half is fully faded: with a 150 px header it is 195 px.
   */
  private static final float scrollThreshold = 1.3f * headerHeight;
  private static final int slideDownMarginTop = ResUtils.getDimensionPixelSize(R.dimen.calendar_list_slide_down_container_margin_top);

  // model data
  private ZXDate date;
  private CalendarViewController calendarController;
  /**
   * The same list instance is handed to the adapter in setupAdapter, so refreshContent clears and
   * refills it in place instead of replacing it.
   */
  private List<IViewModel> eventItems;

  // view
  private WeatherView weatherView;
  private View noEventBackground;
  private OverScrollListView listView;
  private TransparentHeaderScrollListenableAdapter listAdapter;
  TextView slideDownDate, slideDownLunar, slideDownWeekday;

  private View dateContainer;  // 背景中的日期区域（随列表滚动改变透明度和位置）
  private View whiteColorBlock;  // 白色区块
  private View hintTodayContainer;
  private View hintNonTodayContainer;
  private View todayPlaceholder;

  TextView blankTextView;
  TextView blankTextView2;
  TextView blankTextView3;
  TextView blankTextView4;


  /**
   * The setup steps run in this order because setupAdapter needs listView from findViews, and the
   * config and listeners need listAdapter; date stays null until setDate is called.
   */
  public CalendarListPageView(Context context, CalendarViewController calendarVC) {
    super(context);
    LayoutInflater.from(context).inflate(R.layout.page_calendar_list, this, true);
    this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    this.calendarController = calendarVC;

    eventItems = new ArrayList<IViewModel>();
    findViews();
    setupAdapter(context);
    setupListConfig();
    setupListeners();
  }

  private void findViews() {
    weatherView = (WeatherView) findViewById(R.id.cc_weather);
    noEventBackground = findViewById(R.id.fl_bg_no_event__in_calendar_list);
    listView = (OverScrollListView) findViewById(R.id.oslv_event_list__in_calendar_list);

    slideDownDate = (TextView) findViewById(R.id.calendar_list_slide_down_date);
    slideDownLunar = (TextView) findViewById(R.id.calendar_list_slide_down_lunar);
    slideDownWeekday = (TextView) findViewById(R.id.calendar_list_slide_down_weekday);

    dateContainer = findViewById(R.id.ll_background_date_container__in_calendar_list);
    whiteColorBlock = findViewById(R.id.iv_white_color_block__in_calendar_list);
    hintTodayContainer = findViewById(R.id.rl_hint_today_container__in_calendar_list);
    hintNonTodayContainer = findViewById(R.id.rl_hint_non_today_container__in_calendar_list);
    todayPlaceholder = findViewById(R.id.iv_today_no_event_placeholder__in_calendar_list);
    blankTextView = (TextView) findViewById(R.id.tv_calendar_list_blank);
    blankTextView2 = (TextView) findViewById(R.id.tv_calendar_list_blank2);
    blankTextView3 = (TextView) findViewById(R.id.tv_calendar_list_blank3);
    blankTextView4 = (TextView) findViewById(R.id.tv_calendar_list_blank4);
  }

  @SuppressWarnings("unchecked")
  private void setupAdapter(Context context) {
    Map viewBindings = new HashMap();
    viewBindings.put(EventListItemVMAdapter.class, EventListItemView.class);

    listAdapter = new TransparentHeaderScrollListenableAdapter(context, eventItems, viewBindings);
    listView.setAdapter(listAdapter);
    listAdapter.attachPullToRefresh(listView);

  }

  /**
   * Pulling down from the top may go as far as a whole screen height, while pulling past the end
   * is limited to one header height.
   */
  private void setupListConfig() {
    listAdapter.setHeaderHeight(headerHeight);
    listView.setMaxPullScrollFromStart(ScreenUtils.getScreenHeight());
    listView.setMaxPullScrollFromEnd(headerHeight);
  }

  private void setupListeners() {
    listAdapter.registerDataSetObserver(new DataSetObserver() {
      @Override
      public void onChanged() {
        super.onChanged();
        updateEmptyState();
      }

      @Override
      public void onInvalidated() {
        super.onInvalidated();
        updateEmptyState();
      }
    });

    listAdapter.setScrollHandler(new HeaderScrollListenableAdapter.OnListScrollChangedHandler() {
      @Override
      public void onScrolled(int touchScrollY, int scrollY) {
        handleListScrollChanged(touchScrollY, scrollY);
      }
    });
  }

  /**
   * Example with a 150 px header and a total of 60: the weather view scrolls to -30 with alpha
   * 0.4, the white block scrolls to -210, viewFraction is (60/195)^2 ≈ 0.09 so the lower half
   * keeps about 0.91 alpha, and the date block moves 9 px.
   */
  private void handleListScrollChanged(int touchScrollY, float scrollY) {
    AppDebugLog.logNotice("handleListScrollChanged() called with: contentScrollY = [" + touchScrollY + "], scrollY = [" + scrollY + "]");

    float totalScrollY = touchScrollY + scrollY;
    // The cast applies before negation and halving, so the weather view moves at half speed in the
    // opposite direction, truncated to whole pixels.
    weatherView.setScrollY(-(int) totalScrollY / 2);

    // Because of abs, the weather view is fully transparent once the scroll reaches two thirds of
    // the header height in either direction.
    float scrollFraction = Math.min(Math.max(Math.abs(totalScrollY / (headerHeight * 2 / 3f)), 0f), 1f);
    weatherView.setAlpha(1.0f - scrollFraction);

    // Clamped at 0, so once the total falls below -headerHeight the white block stays at scroll
    // offset 0.
    int headerScrollY = Math.max(headerHeight + (int) totalScrollY, 0);
    whiteColorBlock.setScrollY(-headerScrollY);
    noEventBackground.setScrollY((int) -totalScrollY);

    // 处理下半部分透明度的逻辑.
    float viewFraction = Math.max(Math.min(squareSigned(totalScrollY / (scrollThreshold)), 1.0f), 0.0f);
    whiteColorBlock.setAlpha(1.0f - viewFraction);
    listView.setAlpha(1.0f - viewFraction);
    noEventBackground.setAlpha(1.0f - viewFraction);
    dateContainer.setAlpha(viewFraction);

    // 控制日期在列表页移动
    int contentY = (int) (0.15f * totalScrollY);
    int marginBottom = Math.min(contentY, slideDownMarginTop);
    dateContainer.setScrollY(marginBottom);

    this.calendarController.setTopBarAlpha(1.0f - viewFraction);
  }

  /**
   * Squares x but keeps its sign, so -0.5 gives -0.25 and 0.5 gives 0.25; dividing by the sign
   * makes the base non-negative before Math.pow.
   */
  private float squareSigned(float x) {
    int sign;
    if (x < 0) {
      sign = -1;
    } else {
      sign = 1;
    }
    return sign * (float) Math.pow(x / sign, 2f);
  }

  /**
   * Runs from the adapter observer on every change or invalidation and reads date, which setDate
   * assigns before the adapter is notified.
   */
  private void updateEmptyState() {
    // The page counts as empty only when getCount() returns exactly 1.
    int itemCount = listAdapter.getCount() - 1;
    if (itemCount == 0) {
      // no data
      ViewUtils.setVisibilityIfChanged(noEventBackground, View.VISIBLE);

      if (date.isToday()) {
        ViewUtils.setVisibilityIfChanged(hintTodayContainer, View.VISIBLE);
        ViewUtils.setVisibilityIfChanged(hintNonTodayContainer, View.GONE);
      } else {
        ViewUtils.setVisibilityIfChanged(hintTodayContainer, View.GONE);
        ViewUtils.setVisibilityIfChanged(hintNonTodayContainer, View.VISIBLE);
      }
    } else {
      // has data
      ViewUtils.setVisibilityIfChanged(noEventBackground, View.GONE);
    }
  }

  public void setDate(ZXDate date) {
    this.date = date;
    refreshContent();
  }

  private void refreshContent() {
    reserved();

    weatherView.setDate(date);

    eventItems.clear();
    // The returned list is sorted in place, so its elements must be mutually comparable; each is
    // then wrapped in a list-scene view model tied to this page's date.
    List instances = calendarController.getInstancesOn(date);
    Collections.sort(instances);
    for (CalendarInstance instance : (List<CalendarInstance>) instances) {
      EventListItemViewModel vm = EventListItemViewModel.createAdapter(calendarController, instance, EventListItemView.Scene.LIST_VIEW, this.date);
      eventItems.add(vm);
    }

    listAdapter.notifyDataSetChanged();

    // Labels for the pulled-down state: month and day, the lunar month and day names, and the
    // short weekday name, each with its Chinese prefix or suffix.
    slideDownDate.setText(date.getMonth() + "月" + date.getDay() + "日");
    slideDownLunar.setText("农历" + date.getLunarMonthName() + date.getLunarDayName());
    slideDownWeekday.setText("星期" + date.getWeekDayShortName());
  }

  private void reserved() {
  }
}
