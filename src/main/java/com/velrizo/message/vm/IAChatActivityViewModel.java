/*
 * Drives an assistant chat list. A background task loads stored assistant messages a page at a
 * time, turns each one into bubble and card view models, and reveals new items one by one through
 * a pending queue. A bottom divider acts as an anchor: the item right after it is the "current"
 * one, and new items are inserted there. On each content change, cards after the current one are
 * released and the current card is bound to the activity. Replies from card buttons save a request
 * message, show a loading bubble, call the assistant request, and then replace the loading bubble
 * with the built answer. Origin and departure-time edits instead update the stored message in
 * place, and departure changes are mirrored into the calendar event as a reminder.
 */
package com.velrizo.message.vm;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.velrizo.R;
import com.velrizo.assistant.AssistantManager;
import com.velrizo.base.IViewModel;
import com.velrizo.base.data.GsonHelper;
import com.velrizo.base.fp.VoidOneParamMethod;
import com.velrizo.base.lbs.model.PoiModel;
import com.velrizo.base.map.TravelMode;
import com.velrizo.base.style.EnterDirection;
import com.velrizo.base.utils.BuildUtils;
import com.velrizo.base.utils.MapUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.DividerView;
import com.velrizo.base.widget.commonitem.vm.NoMoreTextHintViewModel;
import com.velrizo.base.widget.divider.DividerViewModel;
import com.velrizo.base.widget.ripple.OnRippleEndClickListener;
import com.velrizo.base.widget.textview.LinkColorSpec;
import com.velrizo.base.widget.textview.TouchableSpan;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.calendar.utils.DBAsyncTask;
import com.velrizo.calendar.utils.DBDelayedAsyncTask;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.editevent.vm.EditLocationFragmentVM;
import com.velrizo.http.HttpObjectCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.message.MessageManager;
import com.velrizo.message.activity.IAChatActivity;
import com.velrizo.message.vm.abs.BasePageLoadingListViewModel;
import com.velrizo.message.vm.abs.IAWithBottomButtonsCardItemViewModel;
import com.velrizo.message.widget.IAChatLeftItemView;
import com.velrizo.message.widget.IAChatLeftLoadingItemView;
import com.velrizo.message.widget.IAChatLeftReminderTimeCardItemView;
import com.velrizo.message.widget.IAChatLeftRouteCardItemView;
import com.velrizo.message.widget.IAChatRightItemView;
import com.velrizo.models.AssistantMessageModel;
import com.velrizo.models.AssistantRouteModel;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.models.CalendarReminderModel;
import com.velrizo.moment.vm.ColorButtonViewModel;
import com.velrizo.moment.vm.WithTitleBottomChoicesPanelVM;
import com.velrizo.utils.ZXDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Queue;

/**
 * Pages are IAChatDataResponse objects built by GetDataAsyncTask, and the bound UI is an
 * IAChatActivity reached through getListUi.
 */
public class IAChatActivityViewModel extends BasePageLoadingListViewModel<IAChatDataResponse, IAChatActivity> {

    /**
     * Conversation id for "no anchor". The first load passes it, and getConversationIdForLoad
     * falls back to it when the list holds no route card. loadData sets hasMore only for this id.
     */
    private static final Long ZERO_ID = 0L;
    /**
     * Resolved once when the class is initialised and shared by the travel-type choices and the
     * departure-time button.
     */
    private static final int TEXT_BLUE = ResUtils.getColor(R.color.text_blue);

    /**
     * Items waiting to appear. enqueue fills it, and showNextPending takes at most one item per
     * call, so several items come in one after another rather than together.
     */
    private final Queue<IViewModel> pendingItems = new LinkedList<>();
    /**
     * Spacer as tall as the bottom bar. It is also the anchor that getCurrentIndex looks up, so it
     * has to stay in items.
     */
    private final DividerViewModel bottomDivider = new DividerViewModel(ResUtils.getDimensionPixelSize(R.dimen.ia_chat_bottom_bar_height));

    private Activity activity;
    private EditLocationFragmentVM locationVM;
    /**
     * Latest callback for the reused location view model. Each showLocationPicker call replaces
     * it, so a picked place goes to the row that opened the picker.
     */
    private VoidOneParamMethod<PoiModel> locationCallback;

    /**
     * The divider is added before any page is handled, so loaded items are appended after it and
     * the first of them becomes the current item.
     */
    public IAChatActivityViewModel(Activity activity) {
        items.add(bottomDivider);
        this.activity = activity;
    }

    @Override
    public void loadInitialData() {
        // Id 0 asks for the first page. 500 ms is passed as the task's delay.
        GetDataAsyncTask task = new GetDataAsyncTask(500L);
        task.executeDelayed(new Long[]{ZERO_ID});
    }

    @Override
    protected void handlePageResponse(IAChatDataResponse response) {
        resetPaging();

        // There are two ways to show a page. While valid is still set, items pass through the
        // pending queue one at a time. loadData clears valid as soon as any message on the page is
        // confirmed, and then the whole page is added at once instead.
        List<IViewModel> tmp = response.items;
        // An empty page marks the end of the data.
        if (tmp.isEmpty()) {
            markNoMoreData();
        } else {
            if (response.valid) {
                // Each queued item is later inserted at the current index, so the last one
                // enqueued ends up nearest the divider.
                enqueue(tmp.toArray(new IViewModel[tmp.size()]));
            } else {
                // 将得到的列表翻转一下
                Collections.reverse(tmp);
                // Appended after everything already in items, with the last built item first
                // because of the reverse. The backing list changes even with no UI; addItems runs
                // only when a UI is attached.
                items.addAll(tmp);
                if (isUiAttached()) {
                    addItems(tmp);
                    // The list is scrolled to the top only when more pages were reported.
                    if (response.hasMore) {
                        getListUi().scrollToTop();
                    }
                }
            }
        }
    }

    /**
     * Array form of buildViewModelList, used by the background tasks whose result type is an
     * IViewModel array.
     */
    private static IViewModel[] buildViewModels(AssistantMessageModel message, IAChatActivityViewModel viewModel) {
        List<IViewModel> list = buildViewModelList(message, viewModel);
        return list.toArray(new IViewModel[list.size()]);
    }

    private static List<IViewModel> buildViewModelList(AssistantMessageModel message, IAChatActivityViewModel viewModel) {
        List<IViewModel> list = new ArrayList<>();

        // For conversation type 0, message type 0 gives the event sentence plus a route card. Type
        // 1 gives the user's right bubble with its response content, type 2 the reply text plus
        // the reminder-time card, and type 3 a fixed left bubble saying data is unavailable and to
        // try later. Any other type gives an empty list.
        try {
            switch (message.getConversationType()) {
                case 0:
                    switch (message.getType()) {
                        case 0:
                            addEventCard(message, viewModel, list);
                            break;
                        case 1:
                            list.add(new IAChatRightItemViewModel(message.getResponseContent(), message));
                            break;
                        case 2:
                            addRouteCard(message, viewModel, list);
                            break;
                        case 3:
                            list.add(new IAChatLeftItemViewModel("暂时无法获取数据，请稍后再试。", message));
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    // Other conversation types give null rather than an empty list; loadData skips
                    // null results.
                    list = null;
                    break;
            }
        } catch (Exception e) {
            // Any exception while building drops the partial items and returns an empty list, so
            // that message shows nothing.
            list = new ArrayList<>();
        }

        return list;
    }

    /**
     * 添加日程卡片
     */
    private static void addEventCard(final AssistantMessageModel message, final IAChatActivityViewModel viewModel, List<IViewModel> list) {
        // The sentence names the event title, and only the title part is made clickable, opening
        // the event details.
        final String title = message.getEventTitle();
        final String text = "发现Boss的日程「" + title + "」，请问您需要智能的出行提醒吗？";
        final SpannableStringBuilder sb = new SpannableStringBuilder(text);
        TouchableSpan span = new TouchableSpan(LinkColorSpec.Factory.create(ResUtils.getColor(R.color.text_blue))) {
            @Override
            protected boolean shouldSuppressClick() {
                return false;
            }

            @Override
            protected void onTouchClick() {
                // The event is looked up by uid and original time at click time. If it is not
                // found, a toast is shown and nothing opens.
                CalendarEventModel eventModel = CalendarManager.getInstance().getEventByKey(message.getEventUid(), message.getEventOriginalTime());

                if (eventModel == null) {
                    ViewUtils.showShortToast("您点击的日程不存在或尚未同步,请稍后再试");
                } else {
                    CalendarInstance calendarInstance = CalendarInstance.fromEventModel(eventModel);
                    DetailActivity.start(viewModel.getListUi().getActivity2(), eventModel, calendarInstance,
                            EnterDirection.RIGHT2LEFT);
                }
            }
        };
        // The span covers exactly the title. The prefix is 10 characters, so for a 6-character
        // title start is 10 and end is 16.
        int start = "发现Boss的日程「".length();
        int end = title.length() + "发现Boss的日程「".length();
        sb.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // This bubble carries no message, so attachCardToLeftItem skips it and it never gets a
        // buttons card.
        list.add(new IAChatLeftItemViewModel(sb, null));

        final AssistantRouteModel routeModel = message.getRouteModel();
        // The card holds the message so its buttons can reply for it. "不用了" deletes the
        // conversation and the stored assistant message and closes the screen; "我需要" sends that
        // text as a reply through sendReplyAndRequest.
        final IAChatLeftRouteCardItemViewModel routeViewModel = new IAChatLeftRouteCardItemViewModel(null, null, message);
        routeViewModel.setButtons(new ColorButtonViewModel[]{
                new ColorButtonViewModel("不用了", ResUtils.getColor(R.color.text_valid), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AssistantManager.deleteConversation(message.getConversationId());
                        MessageManager.getInstance().deleteAssistantMessage(message.getEventUid(), message.getEventOriginalTime());
                        viewModel.getListUi().finish();
                    }
                }),
                new ColorButtonViewModel("我需要", ResUtils.getColor(R.color.text_blue), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendReplyAndRequest("我需要", routeViewModel, viewModel);
                    }
                })
        });

        // Row 0 has no icon (-1) and no title and opens the travel-type panel. Row 1 shows the
        // origin and opens the location picker. Row 2 shows the destination and takes no clicks.
        // The origin callback depends on this order because it retitles routes[1].
        routeViewModel.setRoutes(new RouteItemViewModel[]{new RouteItemViewModel(-1, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTravelTypePanel(routeModel.isWalkDisabled(), viewModel, new VoidOneParamMethod<Integer>() {
                    @Override
                    public void accept(Integer travelType) {
                        routeViewModel.changeTravelType(travelType.intValue());
                    }
                });
            }
        }),
                new RouteItemViewModel(R.drawable.icon_dot, routeModel.getOriginLocation(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PoiModel originPoi = PoiModel.Factory.fromRoute(routeModel);
                        viewModel.showLocationPicker(originPoi, new VoidOneParamMethod<PoiModel>() {
                            @Override
                            public void accept(PoiModel poiModel) {
                                // The shared route model is changed on the UI thread and stored
                                // back into the message before the background save.
                                routeModel.setOriginLocation(poiModel.getPoiName());
                                routeModel.setOriginLatitude(poiModel.getLatitude());
                                routeModel.setOriginLongitude(poiModel.getLongitude());
                                message.setRouteModel(routeModel);

                                routeViewModel.getRoutes()[1].setTitle(routeModel.getOriginLocation());
                                // Called after the row is retitled so the card picks up the new
                                // origin text.
                                routeViewModel.release();

                                // Only the message is saved here. No request is sent and no
                                // reminder is touched.
                                new DBAsyncTask<Object, Object, Object>() {
                                    @Override
                                    protected Object doInBackground(Object... params) {
                                        AssistantManager.saveMessage(message);
                                        return null;
                                    }
                                }.execute();
                            }
                        });
                    }
                }),
                new RouteItemViewModel(R.drawable.icon_dot, routeModel.getDestLocation(), null)

        });
        // Applied after the rows exist, so the card starts with the travel type stored in the
        // route.
        routeViewModel.changeTravelType(routeModel.getTravelType());
        list.add(routeViewModel);
    }

    public static void sendReplyAndRequest(String text, final IAWithBottomButtonsCardItemViewModel buttonsCard, final IAChatActivityViewModel viewModel) {
        final AssistantMessageModel message = buttonsCard.getAssistantMessage();
        // A card without a message has nothing to reply to, so nothing is saved or shown.
        if (message == null) {
            return;
        }

        // The user's reply and a loading bubble are queued before the request is sent. Both
        // outcomes replace exactly this loading bubble.
        final IAChatLeftLoadingItemViewModel loadingViewModel = addLoadingReply(text, message, viewModel);
        // Request start on the monotonic clock, handed to both result tasks with delayMillis.
        final long startTime = SystemClock.elapsedRealtime();

        AssistantManager.getReminderRequest(message, new HttpObjectCallback<AssistantMessageModel>(AssistantMessageModel.class) {

            // 1500 ms, passed to each result task together with startTime.
            private long delayMillis = 1500;

            @Override
            protected Gson getGson() {
                return GsonHelper.getGson();
            }

            @Override
            public void onSuccess2(final AssistantMessageModel model) {
                new DBDelayedAsyncTask<Object, Object, IViewModel[]>(delayMillis, startTime) {
                    @Override
                    protected IViewModel[] doInBackground(Object[] params) {
                        return buildModels(params);
                    }

                    @Override
                    protected void onPostExecute(IViewModel[] models) {
                        showModels(models);
                    }

                    protected IViewModel[] buildModels(Object... params) {
                        // The answer takes its travel type from the replied-to message's route and
                        // keeps that message's event title. It is marked sender 0 and type 2, so
                        // buildViewModels renders it as the route answer: reply text plus
                        // reminder-time card.
                        model.changeTravelType(message.getRouteModel().getTravelType());
                        model.setSenderType(0);
                        model.setType(2);
                        model.setEventTitle(message.getEventTitle());

                        // Runs before updateConversation is given the new start. ensureReminder
                        // reads the previous start for this conversation to remove the reminder
                        // that was made from it.
                        ensureReminder(model);

                        AssistantManager.saveMessage(model);
                        AssistantManager.updateConversation(model.getConversationId(), true, model.getEventStart());

                        return buildViewModels(model, viewModel);
                    }

                    protected void showModels(IViewModel[] models) {
                        // Runs after the background work. It removes the loading bubble wherever
                        // it is, in the list or still in the queue, and queues the built answer.
                        viewModel.enqueueReplacing(loadingViewModel, models);
                    }
                }.executeDelayed();
            }

            @Override
            public void onFailure(HttpRequestError error) {
                new DBDelayedAsyncTask<Object, Object, IViewModel[]>(delayMillis, startTime) {
                    @Override
                    protected IViewModel[] doInBackground(Object[] params) {
                        return buildModels(params);
                    }

                    @Override
                    protected void onPostExecute(IViewModel[] models) {
                        showModels(models);
                    }

                    protected IViewModel[] buildModels(Object... params) {
                        // On failure, a message in the same conversation is created with the
                        // arguments 0 and 3. It goes through the same reminder, save and
                        // conversation-update steps as a normal answer.
                        AssistantMessageModel errorModel = message.generateSameConversationInstance(0, 3);
                        errorModel.setEventTitle(message.getEventTitle());

                        ensureReminder(errorModel);

                        AssistantManager.saveMessage(errorModel);
                        AssistantManager.updateConversation(errorModel.getConversationId(), true, errorModel.getEventStart());

                        // The first left bubble built from it gets the replied-to card.
                        // getCurrentCardItem then still returns that card while the error bubble
                        // is current.
                        IViewModel[] viewModels = buildViewModels(errorModel, viewModel);
                        IAChatLeftItemViewModel itemViewModel = null;
                        for (IViewModel vm : viewModels) {
                            if (vm instanceof IAChatLeftItemViewModel) {
                                itemViewModel = (IAChatLeftItemViewModel) vm;
                                break;
                            }
                        }

                        if (itemViewModel != null) {
                            itemViewModel.setButtonsCard(buttonsCard);
                        }

                        return viewModels;
                    }

                    protected void showModels(IViewModel[] models) {
                        viewModel.enqueueReplacing(loadingViewModel, models);
                    }
                }.executeDelayed();
            }
        });
    }

    @NonNull
    private static IAChatLeftLoadingItemViewModel addLoadingReply(String text, AssistantMessageModel message, IAChatActivityViewModel viewModel) {
        // The reply text is stored as its own message in the same conversation before anything is
        // shown.
        final AssistantMessageModel requestModel = message.generateSameConversationInstance(1, 1);
        requestModel.setResponseContent(text);

        AssistantManager.saveMessage(requestModel);

        final IAChatLeftLoadingItemViewModel loadingViewModel = new IAChatLeftLoadingItemViewModel();
        // The reply bubble and the loading bubble are queued in one call, reply first.
        List<IViewModel> list = buildViewModelList(requestModel, viewModel);
        list.add(loadingViewModel);

        viewModel.enqueue(list.toArray(new IViewModel[list.size()]));
        return loadingViewModel;
    }

    private static void showTravelTypePanel(boolean walkDisabled, IAChatActivityViewModel viewModel, VoidOneParamMethod<Integer> callback) {
        // The panel lists travel types 1 and 2, type 3 only when walking is allowed, and a cancel
        // button that only dismisses the panel.
        final WithTitleBottomChoicesPanelVM panelViewModel = new WithTitleBottomChoicesPanelVM("请选择出行方式", null);
        List buttons = new ArrayList<>(4);

        buttons.add(createTravelTypeButton(panelViewModel, 1, callback));
        buttons.add(createTravelTypeButton(panelViewModel, 2, callback));
        if (!walkDisabled) {
            buttons.add(createTravelTypeButton(panelViewModel, 3, callback));
        }

        buttons.add(new ColorButtonViewModel("取消", ResUtils.getColor(R.color.text_valid), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelViewModel.getPanel().dismiss();
            }
        }));

        panelViewModel.setChoices(buttons);
        viewModel.getListUi().showBottomListPanel(panelViewModel);
    }

    /**
     * Each choice first passes its travel type to the callback and then dismisses the panel.
     */
    private static ColorButtonViewModel createTravelTypeButton(final WithTitleBottomChoicesPanelVM panelViewModel, final int travelType, final VoidOneParamMethod<Integer> callback) {
        final String title = AssistantRouteModel.getTravelTypeText(travelType);
        return new ColorButtonViewModel(title, TEXT_BLUE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.accept(travelType);
                panelViewModel.getPanel().dismiss();
            }
        });
    }

    /**
     * 添加路径规划卡片
     */
    private static void addRouteCard(final AssistantMessageModel message, final IAChatActivityViewModel viewModel, List<IViewModel> list) {
        // Without a route model nothing is added, not even the reply text.
        final AssistantRouteModel routeModel = message.getRouteModel();
        if (routeModel == null) {
            return;
        }

        // 添加回应
        list.add(new IAChatLeftItemViewModel("已经根据路况信息，为您添加了出行提醒。", null));

        // 添加卡片
        String time = formatDepartureText(message);
        int distanceInMeters = routeModel.getDistance();
        String distance;
        if (distanceInMeters < 1000) {
            distance = distanceInMeters + "米";
        } else {
            // Rounds down to tenths of a kilometre. 2350 m gives 23, split into 2 and 3, giving
            // "2.3公里". 3000 m gives 30, split into 3 and 0, giving just "3公里". Below 1000 m the
            // metres show as they are, for example "999米".
            distanceInMeters = distanceInMeters / 100;
            int intValue = distanceInMeters / 10;
            int floatValue = distanceInMeters % 10;
            StringBuilder builder = new StringBuilder().append(intValue);
            if (floatValue > 0) {
                builder.append("." + (distanceInMeters % 10));
            }
            distance = builder.append("公里").toString();
        }
        String travelTime = StringUtils.formatDuration((long) routeModel.getDuration());
        // When the formatted duration is empty, one minute is shown.
        travelTime = TextUtils.isEmpty(travelTime) ? "1分钟" : travelTime;

        // Card text: travel time and total distance on the first line, a hint about the navigation
        // button on the second.
        final String text = travelTime + " · 全程" + distance + "\n" + "点击右侧按钮查看导航";
        final IAChatLeftReminderTimeCardItemViewModel viewModel1 = new IAChatLeftReminderTimeCardItemViewModel(message, null, text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PoiModel originPoi = new PoiModel(routeModel.getOriginLocation(), null,
                        routeModel.getOriginLatitude(), routeModel.getOriginLongitude());
                PoiModel destPoi = new PoiModel(routeModel.getDestLocation(), null,
                        routeModel.getDestLatitude(), routeModel.getDestLongitude());
                // Navigation uses the stored origin and destination names and coordinates and maps
                // the travel-type code to a travel mode. The list UI is cast to Activity here.
                MapUtils.navigateRoute((Activity) viewModel.getListUi(), originPoi, destPoi, TravelMode.fromCode(routeModel.getTravelType()));
            }
        });

        // The button shows the departure time. A click opens a 24-hour time picker that starts at
        // the message's event start, while the upper limit comes from the route model's calendar
        // event start.
        viewModel1.setButton(new ColorButtonViewModel(time, TEXT_BLUE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZXDate date = new ZXDate(routeModel.getCalendarEventStart());
                final int eventHour = date.getHour();
                final int eventMinute = date.getMinute();

                final ZXDate mDate = new ZXDate(message.getEventStart());
                TimePickerDialog dialog = new TimePickerDialog(viewModel.getListUi().getActivity2(), R.style.AppCompatAlertDialogStyle,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // Clamp: a time later than the event start becomes the event
                                // start. For example, picking 19:10 for an 18:30 event saves
                                // 18:30. Only hours and minutes are compared.
                                if (isAfter(hourOfDay, minute, eventHour, eventMinute)) {
                                    hourOfDay = eventHour;
                                    minute = eventMinute;
                                }

                                // Only hour and minute change; the date of the previous departure
                                // is kept.
                                mDate.setHour(hourOfDay);
                                mDate.setMinute(minute);

                                message.setEventStart(mDate.getTimeInSeconds());
                                viewModel1.getButton().setText(formatDepartureText(message));
                                // The button text is set before release, so the card shows the new
                                // departure.
                                viewModel1.release();

                                // Done off the UI thread. ensureReminder runs before
                                // updateConversation so the previous start is still the stored one
                                // when it is read.
                                new DBAsyncTask<Object, Object, Object>() {
                                    @Override
                                    protected Object doInBackground(Object[] params) {
                                        ensureReminder(message);
                                        AssistantManager.saveMessage(message);
                                        AssistantManager.updateConversation(message.getConversationId(), true, message.getEventStart());
                                        return null;
                                    }
                                }.execute();
                            }
                        }, mDate.getHour(), mDate.getMinute(), true) {
                    @Override
                    public void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);
                        // Below Lollipop the dialog's window background is made transparent.
                        if (!BuildUtils.IS_LOLLIPOP) {
                            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }
                    }

                    @Override
                    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                        super.onTimeChanged(view, hourOfDay, minute);
                        // This only warns while the user scrolls; the actual clamp happens in
                        // onTimeSet.
                        if (isAfter(hourOfDay, minute, eventHour, eventMinute)) {
                            ViewUtils.showShortToast("提醒时间不能晚于日程开始时间");
                        }
                    }
                };

                dialog.show();
            }

            // Strictly later, with hours compared first. 18:31 is after 18:30, 18:30 is not after
            // itself, and 19:00 is after 18:59.
            public boolean isAfter(int st1h, int st1m, int st2h, int st2m) {
                return st1h > st2h || (st1h == st2h && st1m > st2m);
            }
        }));

        // Two bottom buttons: one changes the travel type and replies through this card, the other
        // closes the screen.
        viewModel1.setButtons(new ColorButtonViewModel[]{
                new ColorButtonViewModel("修改出行方式", ResUtils.getColor(R.color.text_valid), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTravelTypePanel(routeModel.isWalkDisabled(), viewModel, new VoidOneParamMethod<Integer>() {
                            @Override
                            public void accept(Integer travelType) {
                                String title;
                                // The reply text follows the chosen type: 1 is driving, 3 is
                                // walking, and anything else (type 2 from the panel) is transit.
                                switch (travelType) {
                                    case 1:
                                        title = "修改为驾车出行";
                                        break;
                                    case 3:
                                        title = "修改为步行";
                                        break;
                                    default:
                                        title = "修改为公交出行";
                                        break;
                                }

                                // The card switches its travel type first, then the matching text
                                // is sent as a reply for this card.
                                viewModel1.changeTravelType(travelType.intValue());
                                sendReplyAndRequest(title, viewModel1, viewModel);
                            }
                        });
                    }
                }),
                new ColorButtonViewModel("关闭", ResUtils.getColor(R.color.text_blue), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewModel.getListUi().finish();
                    }
                })
        });

        list.add(viewModel1);
    }

    /**
     * Converts the stored departure time from seconds to milliseconds, formats it, and prefixes a
     * fixed label.
     */
    @NonNull
    private static String formatDepartureText(AssistantMessageModel message) {
        return "出发时间 " + StringUtils.formatTime(UnitUtils.secondsToMillis(message.getEventStart()));
    }

    /**
     * Keeps one calendar reminder in step with the departure time. It does nothing when the event
     * is missing or a reminder already matches. Otherwise it removes the reminder made from the
     * previous departure, adds one at the new offset, and saves the event.
     */
    private static void ensureReminder(AssistantMessageModel message) {
        CalendarEventModel eventModel = CalendarManager.getInstance().getEventByKey(message.getEventUid(), message.getEventOriginalTime());
        if (eventModel == null) {
            return;
        }
        // Minutes before the event. A gap of 1800 between event start and departure gives 30.
        int startTimeOffset = (int) (eventModel.startTime - message.getEventStart()) / 60;
        // A reminder with this offset already exists, so nothing is changed or saved.
        if (eventModel.reminders != null && !eventModel.reminders.isEmpty()) {
            for (CalendarReminderModel model : eventModel.reminders) {
                if (model.getMinutes() == startTimeOffset) {
                    return;
                }
            }
        }

        // 移除按旧出发时间添加的提醒
        long eventStart = AssistantManager.getEventStart(message.getConversationId());
        // Offset from the previously stored start for this conversation. At most one reminder with
        // that offset is removed, and the loop stops right after removing because the for-each
        // iterator must not continue once the list has changed.
        int oldStartTimeOffset = (int) (eventModel.startTime - eventStart) / 60;
        if (eventModel.reminders != null && !eventModel.reminders.isEmpty()) {
            for (CalendarReminderModel model : eventModel.reminders) {
                if (model.getMinutes() == oldStartTimeOffset) {
                    eventModel.reminders.remove(model);
                    break;
                }
            }
        }

        CalendarEventModel originEvent = null;
        try {
            // The copy is taken after the old reminder is removed and before the new one is added.
            // It is passed to saveEvent as the original event and stays null if cloning fails.
            originEvent = eventModel.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // The new reminder uses the current offset, and the event is saved with the AllEvents
        // span.
        CalendarReminderModel reminderModel = new CalendarReminderModel();
        reminderModel.minutes = startTimeOffset;
        eventModel.reminders.add(reminderModel);

        CalendarInstance calendarInstance = CalendarInstance.fromEventModel(eventModel);
        CalendarManager.getInstance().saveEvent(eventModel, originEvent, calendarInstance, CalendarManager.OperationSpan.AllEvents, null);
    }

    @Override
    protected Map<Class, Class> createItemViewMap() {
        // Maps each item view model class to the view class that renders it, including the loading
        // bubble and the divider.
        HashMap<Class, Class> map = new HashMap<>();
        map.put(IAChatLeftItemViewModel.class, IAChatLeftItemView.class);
        map.put(IAChatLeftReminderTimeCardItemViewModel.class, IAChatLeftReminderTimeCardItemView.class);
        map.put(IAChatLeftRouteCardItemViewModel.class, IAChatLeftRouteCardItemView.class);
        map.put(IAChatRightItemViewModel.class, IAChatRightItemView.class);
        map.put(IAChatLeftLoadingItemViewModel.class, IAChatLeftLoadingItemView.class);
        map.put(DividerViewModel.class, DividerView.class);

        return map;
    }

    @Override
    protected void loadNextPage() {
        // The next page is keyed by the conversation of the last route card in items.
        GetDataAsyncTask task = new GetDataAsyncTask(500L);
        task.executeDelayed(new Long[]{getConversationIdForLoad()});
    }

    private Long getConversationIdForLoad() {
        // Scans backward from the end of items, where page loads append, toward the divider.
        for (int index = items.size() - 1; index >= 0; index--) {
            IViewModel viewModel = items.get(index);
            if (viewModel instanceof IAChatLeftRouteCardItemViewModel) {
                return ((IAChatLeftRouteCardItemViewModel) viewModel).getAssistantMessage().getConversationId();
            }
        }

        // With no route card the id is 0, which loadData treats like the first page.
        return ZERO_ID;
    }

    @Override
    public TopBarViewModel createTopBarViewModel() {
        // Back icon and title. The click is wrapped with OnRippleEndClickListener and acts like
        // the back key.
        return TopBarViewModel.Factory.create(R.drawable.icon_back_gray, "时间助理", OnRippleEndClickListener.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listUi.onBackPressed();
            }
        }), null);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void bindUi(com.velrizo.base.IUI ui) {
        // Read before super.bindUi so the check sees the state from before this bind. Only the
        // first bind scrolls the list to the top.
        boolean firstBind = listUi == null;
        super.bindUi(ui);

        if (firstBind) {
            getListUi().scrollToTop();
        }
    }

    /**
     * Items are shown only when a list UI exists and its entrance is ready; otherwise they wait in
     * the queue. The touch mask is made visible before the first one is shown.
     */
    public void showPendingIfReady() {
        if (getListUi() != null && getListUi().isEntranceReady()) {
            getListUi().setTouchMaskHidden(false);
            showNextPending();
        }
    }

    /**
     * Shows at most one queued item per call and scrolls to the top. Another call is needed for
     * each further item. When the queue is empty and a UI is attached, the touch mask is hidden.
     */
    public void showNextPending() {
        IViewModel nextItem = pendingItems.poll();
        if (nextItem != null) {
            insertAtCurrent(nextItem);
            getListUi().scrollToTop();
        } else if (isUiAttached()) {
            getListUi().setTouchMaskHidden(true);
        }
    }

    /**
     * Inserts right after the divider, which pushes the previous current item one step further
     * down.
     */
    public void insertAtCurrent(IViewModel viewModel) {
        insertItem(getCurrentIndex(), viewModel);
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    protected void onContentChanged() {
        super.onContentChanged();

        // Order matters: cards after the current item are released first, then the current card is
        // bound.
        refreshCardsAfterCurrent();
        refreshCardItem();
    }

    /**
     * Calls release on every buttons card at an index after the current one. Nothing happens when
     * the index is negative.
     */
    private void refreshCardsAfterCurrent() {
        int index = getCurrentIndex();
        if (index >= 0) {
            int size = items.size();

            // 修改当前位置之后的卡片
            for (int i = index + 1; i < size; i++) {
                IViewModel viewModel = items.get(i);
                if (viewModel instanceof IAWithBottomButtonsCardItemViewModel) {
                    ((IAWithBottomButtonsCardItemViewModel) viewModel).release();
                }
            }
        }
    }

    private void refreshCardItem() {
        // Skipped until the activity is ready. Null is passed when the current item has no card.
        if (getListUi().isActivityReady()) {
            getListUi().bindCardItem(getCurrentCardItem());
        }
    }

    /**
     * Returns the card for the current item: the item itself when it is a card, or the card
     * attached to a left bubble by attachCardToLeftItem or by the failure path. In every other
     * case the result is null.
     */
    public IAWithBottomButtonsCardItemViewModel getCurrentCardItem() {
        IViewModel tmp = getCurrentItem();
        if (tmp == null) {
            return null;
        } else if (tmp instanceof IAWithBottomButtonsCardItemViewModel) {
            return (IAWithBottomButtonsCardItemViewModel) tmp;
        } else if (tmp instanceof IAChatLeftItemViewModel) {
            return ((IAChatLeftItemViewModel) tmp).getButtonsCard();
        }
        return null;
    }

    private IViewModel getCurrentItem() {
        int index = getCurrentIndex();
        // Null when the divider is the last item, because the index then equals the size.
        return (index >= 0 && index <= items.size() - 1) ? items.get(index) : null;
    }

    private int getCurrentIndex() {
        // One past the divider. With the divider at 0 this is 1. If the divider is not in items,
        // indexOf gives -1 and the index becomes 0.
        return items.indexOf(bottomDivider) + 1;
    }

    public void enqueue(IViewModel... viewModels) {
        // Null or empty input does nothing at all, not even a showPendingIfReady.
        if (viewModels != null && viewModels.length > 0) {
            for (IViewModel item : viewModels) {
                pendingItems.offer(item);
            }

            showPendingIfReady();
        }
    }

    public void enqueueReplacing(IViewModel oldViewModel, IViewModel... viewModels) {
        // The old item is removed both from the shown list and from the queue, because a loading
        // bubble may still be waiting to appear when the answer arrives.
        removeItem(oldViewModel);
        if (pendingItems.contains(oldViewModel)) {
            pendingItems.remove(oldViewModel);
        }
        enqueue(viewModels);
    }

    @Override
    protected NoMoreTextHintViewModel createNoMoreHint() {
        // No "no more data" hint item is added to the list.
        return null;
    }

    /**
     * Ignored while a fragment animation runs. locationVM is built once and reused; each call sets
     * the start point and the callback.
     */
    public void showLocationPicker(PoiModel startPoi, final VoidOneParamMethod<PoiModel> callback) {
        if (!getListUi().isFragmentAnimating()) {
            // Stored before the view model is built or reused, so the shared onPoiSelected calls
            // this picker's callback.
            locationCallback = callback;
            if (locationVM == null) {
                locationVM = new EditLocationFragmentVM() {
                    @Override
                    public void onPoiSelected(PoiModel poi) {
                        // The fragment container is hidden first, then the picked place goes to
                        // the current callback if one is set.
                        IAChatActivityViewModel.this.getListUi().hideFragmentContainer();
                        if (locationCallback != null) {
                            locationCallback.accept(poi);
                        }
                    }

                    @Override
                    public boolean shouldShowList() {
                        // Also hides the fragment container, and always asks for the list.
                        IAChatActivityViewModel.this.getListUi().hideFragmentContainer();
                        return true;
                    }
                };
            }

            // Reset on every call so the picker starts at the given place.
            locationVM.setAssignedLocation(startPoi);
            getListUi().showLocationFragment(locationVM);
        }
    }

    /**
     * Background page loader with a delay in ms. Its single input is a conversation id, and its
     * output is an IAChatDataResponse that goes to handlePageResponse.
     */
    private class GetDataAsyncTask extends DBDelayedAsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return loadData((Long[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResponse((IAChatDataResponse) o);
        }

        public GetDataAsyncTask(long delayTime) {
            super(delayTime);
        }

        protected IAChatDataResponse loadData(Long... params) {
            IAChatDataResponse response = new IAChatDataResponse();

            // Only the first parameter is used.
            long conversationId = (long) params[0];

            List<AssistantMessageModel> messages = AssistantManager.getPreviousConversationMessages(conversationId);
            // hasMore is set only for id 0, the first load.
            response.hasMore = conversationId == 0;

            for (AssistantMessageModel message : messages) {
                List<IViewModel> vms = buildViewModelList(message, IAChatActivityViewModel.this);
                // Null results from unsupported conversation types are skipped.
                if (vms != null) {
                    response.items.addAll(vms);
                }
                // One confirmed message is enough to clear valid for the whole page.
                if (message.isConfirmed()) {
                    response.valid = false;
                }
            }

            // Runs once, after all messages of the page are built.
            attachCardToLeftItem(response.items);

            return response;
        }

        /**
         * 将card和left联系起来
         */
        private void attachCardToLeftItem(List<IViewModel> viewModels) {
            // Acts only when the page ends with a left bubble for a type-3 message. The nearest
            // card before it, found by searching backward, is attached to it, or null if there is
            // none.
            if (!viewModels.isEmpty()) {
                IViewModel last = viewModels.get(viewModels.size() - 1);
                if (last instanceof IAChatLeftItemViewModel) {
                    IAChatLeftItemViewModel leftViewModel = (IAChatLeftItemViewModel) last;
                    AssistantMessageModel message = leftViewModel.getAssistantMessage();
                    if (message != null && message.getType() == 3) {
                        // 从后向前遍历，直到找到卡片
                        IAWithBottomButtonsCardItemViewModel cardViewModel = null;
                        for (ListIterator<IViewModel> itr = viewModels.listIterator(viewModels.size());
                             itr.hasPrevious();) {
                            IViewModel vm = itr.previous();
                            if (vm instanceof IAWithBottomButtonsCardItemViewModel) {
                                cardViewModel = (IAWithBottomButtonsCardItemViewModel) vm;
                                break;
                            }
                        }
                        leftViewModel.setButtonsCard(cardViewModel);
                    }
                }
            }
        }

        protected void handleResponse(IAChatDataResponse response) {
            // The base onPostExecute runs first, because onPostExecute in this class is overridden
            // to call this method. Only then is the page handled.
            super.onPostExecute(response);
            handlePageResponse(response);
        }
    }
}
