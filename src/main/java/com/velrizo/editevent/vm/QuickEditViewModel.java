/*
 * Turns one line of free text into a calendar event and keeps the quick-entry box, its tag spans
 * and several bottom panels in step with that event. parseInput sends the text through the lazily
 * built NaturalLanguageProcessor. applyParseResult then writes participants, location, times,
 * title and calendar channel into the event model held by the EditEventViewModel, and refreshes
 * the time preview. setEditEventVM has to be called before parsing or building any panel, because
 * getEventModel reads through it. The first setView call attaches text watchers: they open
 * location suggestions after "在", open friend suggestions after "@" or "和", and drop participant
 * selections when their tags are deleted. The flags busy, endDateSet and typeChanged stop later
 * parses from overwriting what the user set by hand, while the reminder, repeat and time-picker
 * panels and the menu bar are rebuilt or refreshed from the event on each getter call.
 */
package com.velrizo.editevent.vm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import antistatic.spinnerwheel.adapters.NumericWheelAdapter;
import antistatic.spinnerwheel.adapters.WheelViewAdapter;

import com.velrizo.ZXApplication;
import com.velrizo.account.AccountManager;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.fp.Provider;
import com.velrizo.base.fp.VoidOneParamMethod;
import com.velrizo.base.image.TintDrawableResVM;
import com.velrizo.base.lbs.model.AMapModel;
import com.velrizo.base.lbs.model.PoiModel;
import com.velrizo.base.lbs.vm.LocationRcmdListVM;
import com.velrizo.base.utils.CalendarColorUtils;
import com.velrizo.base.utils.DateTimeUtils;
import com.velrizo.base.utils.DrawUtils;
import com.velrizo.base.utils.ObjectsCompat;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.XsColorUtils;
import com.velrizo.calendar.CalendarHolder;
import com.velrizo.calendar.model.EventType;
import com.velrizo.calendar.utils.RepeatMode;
import com.velrizo.contact.ContactManager;
import com.velrizo.detail.fragment.EditReminderFragment;
import com.velrizo.editevent.EditEventViewModel;
import com.velrizo.editevent.adapter.CustomNumericWheelAdapter;
import com.velrizo.editevent.fragment.EditRepeatRRuleFragment;
import com.velrizo.editevent.fragment.abs.IAddParticipantFragment;
import com.velrizo.editevent.util.ImageSpanWithType;
import com.velrizo.editevent.view.QuickEditViewV2;
import com.velrizo.models.CalendarAttendeeModel;
import com.velrizo.models.CalendarChannelModel;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.ContactEntity;
import com.velrizo.models.ContactGroupModel;
import com.velrizo.moment.vm.ColorButtonViewModel;
import com.velrizo.nlp.DefaultTimeProvider;
import com.velrizo.nlp.NaturalLanguageProcessor;
import com.velrizo.nlp.NaturalLanguageProcessorCallback;
import com.velrizo.nlp.NlpResult;
import com.velrizo.utils.ZXDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Also acts as the DefaultTimeProvider: getCurrentTime gives the event's current start time as the
 * reference time, and parseInput passes the same value to the processor.
 */
public class QuickEditViewModel implements IViewModel,DefaultTimeProvider{
    /**
     * Year shown at year-wheel position 0. computePickerValues subtracts it and
     * toAllDayEpochSeconds adds it back, so a getYear of 2000 sits at position 51 and position 51
     * maps back to 2000.
     */
    private static final int BASE_YEAR = 1949;


    /**
     * Offset between a month value and its wheel position. computePickerValues subtracts it from
     * getMonth and toAllDayEpochSeconds adds it back, matching buildMonthAdapter, whose first item
     * is 1月.
     */
    private static final int DEFAULT_ONE_A = 1;


    /**
     * Same offset for the day-of-month wheel, whose adapter starts at 1日, so day 15 sits at
     * position 14.
     */
    private static final int DEFAULT_ONE_B = 1;
    private static boolean useAlternatePicker;
    private static int pickerToggleCounter;


    /**
     * One-character triggers typed into the input: AT_WORD opens location suggestions, and AT_SIGN
     * and AND_WORD open friend suggestions. Because each trigger is a single character, the
     * filters take the query as everything from lastIndexOf + 1, and the span-insert paths cut the
     * text at the last trigger.
     */
    public static final String AT_SIGN = "@";
    public static final String AND_WORD = "和";
    public static final String AT_WORD = "在";


	/**
     * 日期、时、分的大小
     */
    private static final int[] timePickerSizesDate = { 160, 85, 85 };
    /**
     * Wheel weights for the all-day year, month and day wheels, which get equal width; the timed
     * start and end wheels use timePickerSizesDate instead.
     */
    private static final int[] timePickerSizesAlt = { 100, 100, 100 };
    /**
     * Menu positions whose icons are re-tinted in getMenuBar: location (0), reminder (3) and
     * repeat (4). The @ item (1) and the calendar item (2) are not tinted there.
     */
    private static final Integer[] menuItemIndexes = { 0, 3, 4 };


	/**
	 * Created on the first getReminderPanel call and reused; its items are swapped between the
	 * all-day and timed lists on every call.
	 */
	private BottomGridPanelViewModel          reminderPanel;
    /**
     * Each list is built once, and its positions line up with the reminder indexes that
     * EditReminderFragment.collectAlarmIndexes reports for the matching all-day flag.
     */
    private List<ColorButtonViewModel> allDayReminderItems;
    private List<ColorButtonViewModel> timedReminderItems;
    private BottomGridPanelViewModel          repeatPanel;
    /**
     * Scratch date shared by computePickerValues, the day-wheel label function and
     * toAllDayEpochSeconds. Every use overwrites it, so a caller must read the fields it needs
     * before another of these runs.
     */
    private ZXDate                            cachedDate;
    /**
     * Loaded together with the processor in getNlp and handed to it; applyParticipants matches
     * parsed names against this same list.
     */
    public List<ContactEntity>         contacts;
    public QuickEditLocationDialogVM          locationDialogVM;
    private int                               timePanelIndex;
    /**
     * Written only by updatePreview through resolveFallback; while it is false the event preview
     * is not redrawn.
     */
    private boolean                           previewVisible;
    /**
     * 用以判断是否使用默认时间，包括开始时间和结束时间。
     */
    private boolean                           useDefaultTime;
    /**
     * While true, the suggestion filters ignore edits, parsed times are not written to the event,
     * and applyDetailSpans returns its input at once.
     */
    private boolean busy;
    /**
     * 为true时，NLP结果不再覆盖事件的时间
     */
    private boolean                           endDateSet;
    /**
     * 为true时，NLP结果不再改变日历通道
     */
    private boolean                           typeChanged;
    private boolean                           dirty;
    private EventTimePreviewViewModel         timePreviewVM;
    /**
     * 最近一次自然语言解析得到的明细
     */
    private List<NlpResult.Detail>            nlpDetails;
    private VoiceInputViewModel               voiceInputVM;
    private QuickEditMenuBarVM                menuBarVM;
    private LocationRcmdListVM                locationRcmdVM;
    private FriendRcmdListVM                  friendRcmdVM;
    /**
     * Assigned by setView; the first non-null assignment is the one that wires all input watchers.
     */
    private QuickEditViewV2                    view;
    private EditEventViewModel                editEventVM;
    private NaturalLanguageProcessor          nlp;
    /**
     * Input text rebuilt with a new tag span by the location-click handler and by
     * AppendContactOrGroupAction.insertSpan; each of them sets it and then calls release.
     */
    private CharSequence                      pendingText;
    private BottomTimePickerPanelViewModel timePickerPanel;
    /**
     * Checked by both suggestion filters together with busy; turning it off stops the lists
     * reacting to edits without detaching the watchers.
     */
    private boolean inputWatchEnabled = true;
    private QuickEditViewV2.ViewMode viewMode = QuickEditViewV2.ViewMode.TEXT_INPUTTING;


    /**
     * Pads hour and minute wheel labels to two digits: 7 becomes "07", while 12 and 45 stay as
     * they are.
     */
    public NumericWheelAdapter.IntParamFunction<String> twoDigitFormatter = new NumericWheelAdapter.IntParamFunction<String>(){
    	@Override
        public String apply(int value){
            return formatValue(value);
        }


        public String formatValue(int value){
            return value < 10 ? ("0" + value) : ("" + value);
        }
    };


    /**
     * index is the item's position in the menu built by getMenuBar; case 1 types "@". Cases 2 to 4
     * pass that same index as view-mode data, and getMenuBar reads it back to decide which icon
     * turns blue.
     */
    private class OnMenuItemClickListener implements View.OnClickListener{
    	final int index;


        public OnMenuItemClickListener(int index){
    		this.index = index;
    	}


        @Override
        public void onClick(View v){
    		switch(index){
                case 0:
                	// Without a location tag this only types "在", which the location filter
                	// answers by showing suggestions; once a tag exists, the dialog for changing
                	// it opens instead.
                	if(!hasLocation())
                        insertText(AT_WORD);
                	else
                        getView().requestViewMode(QuickEditViewV2.ViewMode.SHOWING_DIALOG, null);
    				break;
    			case 1:
                    insertText(AT_SIGN);
    				break;
                case 2:
                    getView().requestViewMode(QuickEditViewV2.ViewMode.OPERATING_BOTTOM_PANEL, Integer.valueOf(2));
    				break;
                case 3:
                    getView().requestViewMode(QuickEditViewV2.ViewMode.OPERATING_BOTTOM_PANEL, Integer.valueOf(3));
    				break;
                case 4:
                    getView().requestViewMode(QuickEditViewV2.ViewMode.OPERATING_BOTTOM_PANEL, Integer.valueOf(4));
    				break;
    		}
    	}
    }


    /**
     * Toggles one reminder option. Position 0 clears all reminders by sending an empty set. Any
     * other position flips its membership in the set derived from the current reminders: with {2}
     * checked, tapping 3 gives {2, 3}, and tapping 2 from {2} gives {}.
     */
    private class OnReminderItemClickListener implements View.OnClickListener{
    	private int index;


        public OnReminderItemClickListener(int index){
    		this.index = index;
    	}


        @Override
        public void onClick(View v){
            Set<Integer> checkedItemIndexSet;
            if(index == 0)
                checkedItemIndexSet = new HashSet<>(0);
            else{
    			CalendarEventModel event = getEventModel();
                checkedItemIndexSet = EditReminderFragment.collectAlarmIndexes(event.reminders, event.isAllDay);
    			if(checkedItemIndexSet.contains(index))
    				checkedItemIndexSet.remove(index);
    			else
    				checkedItemIndexSet.add(index);
    		}
            // The list is built from a HashSet, so the indexes follow the set's iteration order,
            // not the tap order.
            getEditEventVM().setReminderIndexes(new ArrayList<>(checkedItemIndexSet));
    	}
    }


    /**
     * index is the item's position in buildRepeatItems and is used directly as the repeat type;
     * getRepeatPanel highlights the item whose position equals repeatType.
     */
    private class OnRepeatItemClickListener implements View.OnClickListener{
    	private int index;


        public OnRepeatItemClickListener(int index){
    		this.index = index;
    	}


        @Override
        public void onClick(View v){
            // Reads the current RepeatMode, changes only its type and hands it back to the edit
            // view model.
            RepeatMode mode = getEditEventVM().getRepeatMode();
            mode.setRepeatType(index);
            getEditEventVM().applyRepeatMode(mode);
    	}
    }


    /**
     * Any IUI passed here must be a QuickEditViewV2, or the cast throws ClassCastException.
     */
    @Override
    public void bindUi(IUI rebornUI){
        setView((QuickEditViewV2) rebornUI);
    }


    @Override
    public IUI getUi(){
        return getView();
    }


    /**
     * 用于生成主图标颜色相符的Drawable资源
     */
    private Provider<Drawable> calendarColorIcon = new Provider<Drawable>(){
        // Menu icon drawn in the event's calendar color. The stroked drawable is rebuilt only when
        // getEventColor returns a different color than last time, so repeated provide calls reuse
        // one instance. The null check forces a build on the first call even when the first color
        // is 0.
        private Drawable cachedIcon;
    	private int      cachedColor = 0;


        @Override
        public Drawable provide(){
    		return buildIcon();
    	}


        public Drawable buildIcon(){
            final int color = CalendarColorUtils.getEventColor(getEventModel());
            if(cachedIcon == null || color != cachedColor){
                cachedColor = color;
    			cachedIcon = CalendarColorUtils.createStrokedDrawable(color, 3d);
    		}
            return cachedIcon;
    	}
    };


    /**
     * Builds the time preview and voice input, and creates the processor up front, which also
     * loads the contact list. editEventVM is still null here, so nothing that reads the event
     * model may run until setEditEventVM has been called.
     */
    public QuickEditViewModel(){
    	initTimePreview();
    	initVoiceInput();
    	getNlp();
    }


    public boolean hasLocation(){
        return getSelectedLocation() != null;
    }


    /**
     * The selected location lives in the input's location span, not in the event model;
     * saveLocation copies it over. Returns null when no view is bound.
     */
    public PoiModel getSelectedLocation(){
        return getView() == null ? null : getView().getLocationSpan();
    }


    public QuickEditViewV2 getView(){
        return view;
    }


    /**
     * Watchers are attached only when the previous view was null. Later calls just swap the
     * reference, so all listeners stay on the input box of the first view.
     */
    public void setView(QuickEditViewV2 newView){
        QuickEditViewV2 oldView = this.view;
    	view = newView;
        if(oldView == null){
    		// 初始化所有与view相关的View Model
            getLocationRcmdVM().bindInput(newView.getInputText(), new IRcmdListVM.TextWatcherFilter(){
                @Override
                public void filter(Editable s, final IRcmdListVM.TextChangedListener listener){
                    if( !isBusy() && isInputWatchEnabled() && getLocationRcmdVM().getListUi() != null){
                        final String text = s.toString();
                        // Hides the list when a location tag is already present, when the box is
                        // empty, or when no "在" is left anywhere.
                        if(hasLocation() || TextUtils.isEmpty(s) || !text.contains(AT_WORD))
                            getLocationRcmdVM().hideList();
                        else{
                            // The list is opened and scrolled to the top only when the trigger is
                            // the last character; later keystrokes just update the query.
                            if(text.endsWith(AT_WORD)){
                                getLocationRcmdVM().showList();
                                getLocationRcmdVM().getListUi().scrollToPosition(0);
                            }
                            final int lastIndexOf = text.lastIndexOf(AT_WORD);
                            if(lastIndexOf == -1)
                                getLocationRcmdVM().hideList();
                            else
                                listener.onQueryChanged(text.substring(lastIndexOf + 1, text.length()));
                        }
                    }
                }
            });
            // The friend query works like the location query but uses whichever of "@" and "和"
            // comes later: in "和小王@李" the "@" at position 3 wins and the query is "李".
            getFriendRcmdVM().bindInput(newView.getInputText(), new IRcmdListVM.TextWatcherFilter(){
                @Override
                public void filter(Editable s, IRcmdListVM.TextChangedListener listener){
                    if( !isBusy() && isInputWatchEnabled() && getFriendRcmdVM().getListUi() != null){
                        String text = s.toString();
                        // Unlike the location filter, an existing selection does not hide this
                        // list, so several people can be added one after another.
                        if(TextUtils.isEmpty(s) || ! ((text.contains(AT_SIGN)) || (text.contains(AND_WORD)))){
                            getFriendRcmdVM().hideList();
                        } else{
                            if((text.endsWith(AT_SIGN)) || (text.endsWith(AND_WORD))){
                                getFriendRcmdVM().showList();
                                getFriendRcmdVM().getListUi().scrollToPosition(0);
                            }
                            int lastIndexOf = Math.max(text.lastIndexOf(AT_SIGN), text.lastIndexOf(AND_WORD));
                            if(lastIndexOf == -1)
                                getFriendRcmdVM().hideList();
                            else
                                listener.onQueryChanged(text.substring(lastIndexOf + 1, text.length()));
                        }
                    }
                }
            });
            // 根据输入的文本，初始化预览事件所需要的显示
            getTimePreviewVM().bindInput(getView().getInputText());
            // 删除输入框中的联系人或群组标签时，同步取消对应的选择
            getView().getInputText().addTextChangedListener(new TextWatcher(){
                // Span snapshots from the previous change, starting empty; comparing the current
                // spans with them shows which tags an edit deleted.
                public ImageSpanWithType[] previousGroupSpans   = new ImageSpanWithType[0];
                public ImageSpanWithType[] previousContactSpans = new ImageSpanWithType[0];


                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after){}


                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count){
                    // Clearing the box rebuilds the participant list instead of comparing spans;
                    // the snapshots are left as they were.
                    if(TextUtils.isEmpty(s)){
                        getFriendRcmdVM().getAddParticipantVM().rebuildParticipants();
                    } else{
                        ImageSpanWithType[] contactSpans = getView().getSpansOfType(ImageSpanWithType.SpanType.Contact);
                        ImageSpanWithType[] groupSpans = getView().getSpansOfType(ImageSpanWithType.SpanType.ContactGroup);
                        // Only a drop in the count starts the search. Each old span missing from
                        // the new array, judged by List.contains and so by equals, deselects its
                        // contact.
                        if(contactSpans.length < previousContactSpans.length){
                            List<ImageSpanWithType> newList = Arrays.asList(contactSpans);
                            List<ImageSpanWithType> deletedItems = new ArrayList<>();
                            for(ImageSpanWithType span : previousContactSpans){
                                if(!newList.contains(span)){
                                    deletedItems.add(span);
                                }
                            }

                            for(ImageSpanWithType deletedItem : deletedItems){
                                getFriendRcmdVM().getAddParticipantVM().selectWrapper(deletedItem.getContact(), false);

                            }
                        }
                        // The snapshot is refreshed on every non-empty change, growth included, so
                        // the next removal is measured against the latest set of tags.
                        previousContactSpans = contactSpans;

                        // Groups follow the same rule, except that the group is removed from the
                        // selection instead of a contact being deselected.
                        if(groupSpans.length < previousGroupSpans.length){
                            List<ImageSpanWithType> newList = Arrays.asList(groupSpans);
                            List<ImageSpanWithType> deletedItems = new ArrayList<>();
                            for(ImageSpanWithType span : previousGroupSpans){
                                if(!newList.contains(span)){
                                    deletedItems.add(span);
                                }
                            }

                            for(ImageSpanWithType deletedItem : deletedItems){
                                getFriendRcmdVM().getAddParticipantVM().removeContactGroup(deletedItem.getContactGroup());

                            }
                        }
                        previousGroupSpans = groupSpans;
                    }
                }


                @Override
                public void afterTextChanged(Editable s){}
            });
        }
    }


    /**
     * Hands this view model back to the bound view; the span-insert paths call it right after
     * setPendingText. Does nothing when no view is bound.
     */
    @Override
    public void release(){
    	if(view != null)
    		view.bindViewModel(this);
    }


    /**
     * 根据用户输入的文本，生成事件。本方法会将结果直接填充入editEventVM
     * @param text 将要应用的文本
     * @param listener 进行自然语言解析后的委托。解析成功或失败时都会被调用
     */
    @Deprecated
    public void parseInput(final CharSequence text, final NaturalLanguageProcessorCallback listener){
        // Overload that always parses online.
        parseInput(text, true, listener);
    }


    /**
     * Offline parse with no listener; the results still land in the event through
     * applyParseResult.
     */
    public void parseInput(final CharSequence text){
        parseInput(text, false, null);
    }


    /**
     * 根据用户输入的文本，生成事件。本方法会将结果直接填充入editEventVM
     * @param text 将要应用的文本
     * @param listener 进行自然语言解析后的委托。解析成功或失败时都会被调用
     */
    public void parseInput(final CharSequence text, boolean useAccount,
                           final NaturalLanguageProcessorCallback listener){
        // Success and failure both go through applyParseResult with processor.getResult(), which
        // may be null after a failure; the raw text then becomes the title. The captured processor
        // guarantees the result is read from the instance that did the parse. useAccount picks
        // parseOnline (with a null third argument) or parseOffline, and the current start time is
        // sent as the reference for relative words.
        final NaturalLanguageProcessor processor = getNlp();
        final String inputText = text.toString();
        String currentTime = getCurrentTime();
        NaturalLanguageProcessorCallback callback = new NaturalLanguageProcessorCallback(){
            @Override
            public void onSuccess(){
                applyParseResult(inputText, processor.getResult());
                if(listener != null)
                    listener.onSuccess();
            }


            @Override
            public void onFailure(){
                // 即使没有解析结果也要做出反映
                applyParseResult(inputText, processor.getResult());
                if(listener != null)
                    listener.onFailure();
            }
        };
        if(useAccount)
            processor.parseOnline(inputText, currentTime, null, callback);
        else
            processor.parseOffline(inputText, currentTime, callback);
    }


    @Override
    @Nullable
    public String getCurrentTime(){
        // Reads the edit model's start time, not the event's startTime field; returns null when no
        // start time is set.
        final ZXDate date = getEditEventVM().getEditModel().getStartTime();
        return date == null ? null : date.formatDateTime();
    }


    /**
     * 将自然语言结果填充入CalendarEventModel
     * @param text 解析的文本
     * @param result 解析的结果
     */
    public void applyParseResult(final String text, final NlpResult result){
        // Order matters: times and title are written before the preview reads them back from the
        // event. The channel changes only when a result exists and the user has not picked a type,
        // and a null result counts as having no server result for the preview fallback.
        applyParticipants(result);
        applyLocation(result);
        applyTimeAndTitle(text, result);
        if(result != null && !isTypeChanged())
            applyCalendarChannel(result.getType());
        updatePreview(result != null, getEventModel().title, getEventModel().startTime,
                           getEventModel().endTime, getEventModel().isAllDay);
    }


    private void applyLocation(final NlpResult result){
    	// A result without location text leaves any earlier location untouched; the null second
    	// argument goes to setLocation as is.
    	if(result != null){
            final String locationText = result.getLocation();
            if( !TextUtils.isEmpty(locationText))
                getEditEventVM().setLocation(locationText, null, result.getLatitude(),
                                            result.getLongitude());
    	}
    }


    private void applyParticipants(NlpResult result){
        if(result != null){
            // Names match contact names case-insensitively and in full, so "Li" does not match "Li
            // Lei". A name equal to several contacts adds all of them.
            List<String> participants = result.getParticipants();
            List<ContactEntity> filteredContact = new ArrayList<>();
            if(participants != null && participants.size() > 0){
                int len = participants.size();
                String participant = null;
                for(int i = 0; i < len; i++){
                    participant = participants.get(i);
                    if( !TextUtils.isEmpty(participant))
                        for(ContactEntity entity : contacts){
                            if(participant.equalsIgnoreCase(entity.getName()))
                                filteredContact.add(entity);
                        }
                }
            }
            // Attendees are replaced only when at least one name matched; otherwise the earlier
            // attendees stay.
            if( !filteredContact.isEmpty()){
                List<CalendarAttendeeModel> attendees = new ArrayList<>();
                for(ContactEntity cnt : filteredContact){
                    attendees.add(new CalendarAttendeeModel(cnt));
                }
                getEditEventVM().setAttendees(attendees);
            }
        }
    }


    /**
     * Sets visibility from resolveFallback and redraws only when visible, so a hidden preview
     * keeps its old content.
     */
    private void updatePreview(boolean hasServerResult, final String title, final long startTime,
                               final long endTime, final boolean isAllDay){
        setPreviewVisible(resolveFallback(hasServerResult, title));
    	if(previewVisible)
            updateEventPreview(title, startTime, endTime, isAllDay);
    }


    /**
     * Assumes the preview's first event is a HorizontalEventViewModel. That event gets the title,
     * its start and end as fractions of the visible range computed around the event, and the fill
     * and stroke colors of the event's calendar.
     */
    public void updateEventPreview(final String title, final long startTime,
                                   final long endTime, final boolean isAllDay){
        updateTimePreview(startTime, endTime, isAllDay);
        final HorizontalEventViewModel eventVM =
                    (HorizontalEventViewModel) timePreviewVM.getEvents().get(0);
    	eventVM.setSortOrder(0);
    	eventVM.setTitle(title);
        final long[] ranges = HorizontalEventViewModel.Util.computeVisibleRange(startTime, endTime,
                        com.velrizo.R.dimen.horizontal_margin_of_event_group);
        final double startRatio = HorizontalEventViewModel.Util.computeRatio(ranges, startTime);
        final double endRatio = HorizontalEventViewModel.Util.computeRatio(ranges, endTime);
    	eventVM.setStartRatio(startRatio);
    	eventVM.setEndRatio(endRatio);
    	final CalendarEventModel model = getEventModel();
        eventVM.getColor().setLightColor(CalendarColorUtils.getEventBackgroundColor(model));
        eventVM.getColor().setColor(CalendarColorUtils.getEventColor(model));
    }


    /**
     * 解析自然语言时，最低限度的Fallback。当用户键入参数不足时，使用本方法计算。
     */
    private boolean resolveFallback(boolean hasServerResult, String title){
    	// The preview is hidden only when there is no parse result and no title, and in that one
    	// case isUseDefaultTime decides. A result with an empty title, or typed text with no
    	// result, still shows it.
    	if( (! hasServerResult) && (title == null || title.isEmpty()))
    		return isUseDefaultTime();
    	return true;
    }


    private void applyCalendarChannel(final int calendarEventType){
        // The event type code is turned into a label used to look up the channel; a channel that
        // is not writable leaves the current one in place.
        CalendarChannelModel channel =
                    CalendarHolder.getChannels().get(EventType.labelForCode(calendarEventType));
        if(channel.isWritable())
    		getEventModel().applyChannel(channel);
    }


    public NaturalLanguageProcessor getNlp(){
        // Created once; the contacts are loaded at the same moment and shared with
        // applyParticipants.
        if(nlp == null){
        	nlp = new NaturalLanguageProcessor();
            contacts = ContactManager.getContacts(1);
            nlp.setContacts(contacts);
        }
        return nlp;
    }


    private void applyTimeAndTitle(String text, NlpResult result){
        CalendarEventModel event = getEventModel();
    	// With a result, the title always comes from it. Times are written only when not busy and
    	// the end date has not been set by the user, and only if the parse found time words;
    	// otherwise the event keeps its times and gets only the all-day step below.
    	if(result != null){
            setDetails(result.getDetails());
    		event.title = result.getTitle();
            if( ! isBusy() && ! isEndDateSet()){
    			if(result.getTimeWordPositions().size() > 0){
    				if(result.getStart() != null)
    					event.startTime = result.getStart().getTimeInSeconds();
    				if(result.getEnd() != null)
    					event.endTime = result.getEnd().getTimeInSeconds();
    				event.isAllDay = result.isAllDay();
    			}
    			// 处理整天的影响
                if(event.isAllDay){
    				ZXDate startDate = new ZXDate(event.startTime);
                    startDate.setHour(0);
                    startDate.setMinute(0);
                    startDate.setSecond(0);
    				event.startTime = startDate.getTimeInSeconds();
    				ZXDate endDate = new ZXDate(event.endTime);
                    endDate.setHour(0);
                    endDate.setMinute(0);
                    endDate.setSecond(0);
    				event.endTime = endDate.getTimeInSeconds();
    				// 计算出真正的秒数
                    event.startTime = DateTimeUtils.toLocalSeconds(event.startTime);
                    event.endTime = DateTimeUtils.toLocalSeconds(event.endTime);
    			}
                // Called after every non-busy parse that has a result, whether or not the times
                // changed.
                getEditEventVM().release();
    		}
    		
    	} else{
            // With no result, the trimmed raw text becomes the title and any earlier details are
            // dropped.
            setDetails(null);
            event.title = text == null ? "" : text.trim();
            // 如果用户调整时间后，不可以再改变用户的时间
            if( ! isBusy() && ! isEndDateSet()){
                ZXDate startDate = getEditEventVM().getEditModel().getStartTime();
                ZXDate endDate = getEditEventVM().getEditModel().getEndTime();
                final Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(TimeZone.getDefault());
    			// An existing end date sets endDateSet, so later parses keep the user's times.
    			// Without one, the end is the start plus one hour, so 09:00 gives 10:00. The event
    			// is forced to timed here.
    			if(endDate != null)
                    setEndDateSet(true);
    			else
    				endDate = new ZXDate(startDate.getTimeInSeconds() + ZXDate.SECONDS_PER_HOUR);
                event.isAllDay = false;
                event.startTime = startDate.getTimeInSeconds();
                event.endTime = endDate.getTimeInSeconds();
    		}
    	}
        // Runs on every path, busy or not, so the event never ends at or before its start.
        ensureEndAfterStart(event);
    }


    /**
     * 结束时间不晚于开始时间时，按默认时长修正结束时间
     */
    private void ensureEndAfterStart(CalendarEventModel event){
    	// Example: with start and end both 1000, the end becomes 4600 for a timed event or 87400
    	// for an all-day one.
    	if(event.endTime <= event.startTime){
            final long startTime = event.startTime;
            event.endTime = startTime
                        + (event.isAllDay ? ZXDate.SECONDS_PER_DAY : ZXDate.SECONDS_PER_HOUR);
    	}
    }


    private void updateTimePreview(long startTime, long endTime, boolean isAllDay){
        // All-day seconds were made local in applyTimeAndTitle, so they are converted back before
        // the dates are built.
        EventTimePreviewViewModel timePreviewVM = getTimePreviewVM();
    	if(isAllDay){
            startTime = DateTimeUtils.toUtcSeconds(startTime);
            endTime = DateTimeUtils.toUtcSeconds(endTime);
    	}
        final ZXDate startDate = new ZXDate(startTime);
        final ZXDate endDate = new ZXDate(endTime);
        timePreviewVM.setDateText(StringUtils.formatDifferingDate(startDate, new ZXDate()));
        boolean isSameDay = startDate.isSameDay(endDate);
    	// 时间轴上的刻度文本
        if(isAllDay){
            timePreviewVM.setStartText("00:00");
            timePreviewVM.setMiddleText("12:00");
            timePreviewVM.setEndText("24:00");
    	} else{
            timePreviewVM.setStartText(StringUtils.formatTimeOf(startDate));
            ZXDate middleDate = new ZXDate((startTime + endTime) / 2);
            timePreviewVM.setMiddleText(isSameDay ? StringUtils.formatTimeOf(middleDate) : "");
            timePreviewVM.setEndText(StringUtils.formatTimeOf(endDate));
    	}
        // 跨天时显示结束日期
    	if(isAllDay)
            endDate.setTimeInSeconds(endTime - TimeUnit.DAYS.toSeconds(1));
        boolean hasElapsedDay = ! startDate.isSameDay(endDate);
        if(hasElapsedDay)
            timePreviewVM.setCrossDayText(StringUtils.formatDifferingDate(endDate, startDate));
        else
            timePreviewVM.setCrossDayText(null);
    }


    private String[] getStringArray(int resId){
        return ZXApplication.getAppContext().getResources().getStringArray(resId);
    }


    private void setPreviewText(String string){
        ((HorizontalEventViewModel) getTimePreviewVM().getEvents().get(0)).setTitle(string);
    }


	/**
	 * 遍历自然语言解析的明细，目前不修改文本，原样返回
	 */
    public CharSequence applyDetailSpans(float textSize, Editable text){
        // Returns the input unchanged when busy or when the last parse left no details.
        if(isBusy() || nlpDetails == null || nlpDetails.size() == 0)
    		return text;
        for(final NlpResult.Detail detail : nlpDetails){
            switch(detail.getType()){
				case "nh":
				case "ns":
				case "nt":
				case "c":
				case "v":
    				break;
    		}
    	}
    	return text;
    }


	private void initVoiceInput(){
    	voiceInputVM = new VoiceInputViewModel();
    	voiceInputVM.setQuickEdit(this);
    }


    private void initTimePreview(){
    	timePreviewVM = EventTimePreviewViewModel.Factory.create();
    	timePreviewVM.setQuickEditViewModel(this);
    }


    public List<NlpResult.Detail> getDetails(){
        return nlpDetails;
    }


    public void setDetails(List<NlpResult.Detail> details){
    	nlpDetails = details;
    }


    public boolean isInputWatchEnabled(){
        return inputWatchEnabled;
    }


    public void setInputWatchEnabled(boolean enabled){
        inputWatchEnabled = enabled;
    }


    public EventTimePreviewViewModel getTimePreviewVM(){
        return timePreviewVM;
    }


    public void setTimePreviewVM(EventTimePreviewViewModel timePreviewVM){
    	this.timePreviewVM = timePreviewVM;
    }


    public int getTimePanelIndex(){
        return timePanelIndex;
    }


    public void setTimePanelIndex(int timePanelIndex){
        this.timePanelIndex = timePanelIndex;
    }


    /**
     * Every call goes through editEventVM, so the returned object follows whatever model that view
     * model holds at the moment.
     */
    public CalendarEventModel getEventModel(){
        return getEditEventVM().getEditModel().getCalendarEvent();
    }


    /**
     * Set while the quick-edit time tutorial covers the editor.
     */
    public void setTutorialShowing(boolean tutorialShowing){
        this.tutorialShowing = tutorialShowing;
    }

    private boolean tutorialShowing;


    public boolean isBusy(){
        return busy;
    }


    public void setBusy(boolean busy){
        this.busy = busy;
    }


    public EditEventViewModel getEditEventVM(){
        return editEventVM;
    }


    public void setEditEventVM(EditEventViewModel editEventVM){
        this.editEventVM = editEventVM;
    }


    public boolean isPreviewVisible(){
        return previewVisible;
    }


    public void setPreviewVisible(boolean previewVisible){
        this.previewVisible = previewVisible;
    }


    public CharSequence getPendingText(){
        return pendingText;
    }


    public void setPendingText(CharSequence pendingText){
        this.pendingText = pendingText;
    }


    public VoiceInputViewModel getVoiceInputVM(){
        return voiceInputVM;
    }


    public void setVoiceInputVM(VoiceInputViewModel voiceInputVM){
        this.voiceInputVM = voiceInputVM;
    }


    public boolean isEndDateSet(){
        return endDateSet;
    }


    public void setEndDateSet(boolean endTmpEndDateSet){
        endDateSet = endTmpEndDateSet;
    }


    public boolean isTypeChanged(){
        return typeChanged;
    }


    public void setTypeChanged(boolean typeChanged){
        this.typeChanged = typeChanged;
    }


    public boolean isUseDefaultTime(){
        return useDefaultTime;
    }


    public void setUseDefaultTime(boolean useDefaultTime){
        this.useDefaultTime = useDefaultTime;
    }


    public LocationRcmdListVM getLocationRcmdVM(){
        // Built on first use. Tapping a suggestion keeps the text before the last "在", appends a
        // space and lays the location tag over that space: "明天在公" becomes "明天" plus a tag at [2,
        // 3). Anything typed after the trigger is dropped, and nothing happens when no "在" is
        // left.
        if(locationRcmdVM == null){
    		locationRcmdVM = new LocationRcmdListVM(new AMapModel());
    		locationRcmdVM.setListAdapter(locationRcmdVM.createListAdapter());
            LocationRcmdListVM.OnPoiItemClickListener lsn =
                        new LocationRcmdListVM.OnPoiItemClickListener(){
    			@Override
                public void onPoiItemClick(PoiModel model){
                    final Editable text = getView().getInputText().getText();
                    final String textString = text.toString();
                    int lastIndexOf = textString.lastIndexOf(AT_WORD);
    				if(lastIndexOf != -1){
    					// 截取最后一个“在”之前的文本，并补一个占位空格
                        Editable subSequence =
                                    (Editable) text.subSequence(0, lastIndexOf);
                        subSequence.append(" ");
    					// 用地点标签替换占位空格
                        final ImageSpanWithType span = buildLocationSpan(model);
                        subSequence.setSpan(span, lastIndexOf, lastIndexOf + 1,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        setPendingText(subSequence);
                        release();
    				}
    			}
    		};
    		locationRcmdVM.setOnPoiItemClickListener(lsn);
    	}
    	return locationRcmdVM;
    }


    /**
     * The tag text is "在" plus the place name cut to five characters, drawn as a bitmap span that
     * carries the PoiModel so the view's location span can return it.
     */
    private ImageSpanWithType buildLocationSpan(PoiModel model){
        Bitmap tagBitmap = renderTagBitmap(AT_WORD
                    + StringUtils.truncateToLength(model.getPoiName(), 5));
        ImageSpanWithType result = new ImageSpanWithType(tagBitmap, ImageSpanWithType.SpanType.Location);
        result.setLocation(model);
    	return result;
    }


    public BottomGridPanelViewModel getReminderPanel(){
        // The item list is chosen on every call from the current all-day flag, so switching
        // all-day swaps the options. Checked reminders get text_valid and the rest text_gray.
        if(reminderPanel == null)
            reminderPanel = new BottomGridPanelViewModel();
        if(getEventModel().isAllDay)
            reminderPanel.setItems(getAllDayReminderItems());
    	else
            reminderPanel.setItems(getTimedReminderItems());
        reminderPanel.fillPlaceholders();
        // Indexes come from the event's reminders for the same all-day flag, so they line up with
        // the chosen item list.
        Set<Integer> markedIndexSet = EditReminderFragment.collectAlarmIndexes(getEventModel().reminders,
                                                                                        getEventModel().isAllDay);
        List<ColorButtonViewModel> itemList = reminderPanel.getItems();
        ColorButtonViewModel curItem = null;
        for(int i = 0; i < itemList.size(); i++){
            curItem = itemList.get(i);
            if(markedIndexSet.contains(i))
                curItem.setTextColor(ResUtils.getColor(com.velrizo.R.color.text_valid));
            else
                curItem.setTextColor(ResUtils.getColor(com.velrizo.R.color.text_gray));
    	}
        return reminderPanel;
    }


    public List<ColorButtonViewModel> getTimedReminderItems(){
    	// Built once. Labels pass through formatReminderLabel, and each item's listener index is
    	// its position in the alarm-mode array.
    	if(timedReminderItems == null){
    		timedReminderItems = new ArrayList<>(10);
            String[] resIds = EditReminderFragment.getAlarmModes();
            List<CharSequence> labels = new ArrayList<>(resIds.length);
            for(String str : resIds){
                labels.add(str);
    		}
            for(int i = 0; i < labels.size(); i++){
                labels.set(i, formatReminderLabel(labels.get(i)));
            }
            for(int i = 0; i < resIds.length; i++){
                timedReminderItems.add(new ColorButtonViewModel(labels.get(i), 0,
                                               new OnReminderItemClickListener(i)));
    		}
    	}
    	return timedReminderItems;
    }


    /**
     * Moves leading digits onto their own line and enlarges them by 19/15: "15分钟前" becomes "15", a
     * line break, then "分钟前". A label made only of digits, such as "30", ends with the line break.
     * A label without leading digits, or null, is returned as is.
     */
    private CharSequence formatReminderLabel(CharSequence plain){
        if(plain == null)
            return plain;
        int digitEndIndex;
        for(digitEndIndex = 0; digitEndIndex < plain.length(); digitEndIndex++){
            if( !Character.isDigit(plain.charAt(digitEndIndex)))
                break;
        }
        if(digitEndIndex > 0){
            SpannableStringBuilder sb =
                        new SpannableStringBuilder(plain.subSequence(0, digitEndIndex) + "\n");
            if(digitEndIndex < plain.length())
                sb.append(plain.subSequence(digitEndIndex, plain.length()));
            sb.setSpan(new RelativeSizeSpan((float) 19 / 15), 0, digitEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return sb;
    	}
    	return plain;
    }


    public BottomGridPanelViewModel getRepeatPanel(){
        // Items are built once; only the highlight is recomputed on each call, marking the item
        // whose position equals the current repeatType.
        if(repeatPanel == null){
    		repeatPanel = new BottomGridPanelViewModel();
            repeatPanel.setItems(buildRepeatItems());
            repeatPanel.fillPlaceholders();
    	}
        int markedIndex = getEditEventVM().getRepeatMode().repeatType;
        List<ColorButtonViewModel> itemList = repeatPanel.getItems();
        ColorButtonViewModel curItem = null;
        for(int i = 0; i < itemList.size(); i++){
            curItem = itemList.get(i);
            if(markedIndex == i)
                curItem.setTextColor(ResUtils.getColor(com.velrizo.R.color.text_valid));
            else
                curItem.setTextColor(ResUtils.getColor(com.velrizo.R.color.text_gray));
    	}
        return repeatPanel;
    }


    private List<ColorButtonViewModel> buildRepeatItems(){
        ArrayList<ColorButtonViewModel> viewModels = new ArrayList<>(10);
        // Position 0 keeps its name; from position 1 on, the word "重复" is removed from each label.
        // Item positions are the repeat types that OnRepeatItemClickListener sets.
        String[] labels = EditRepeatRRuleFragment.getRepeatModeNames();
    	// 处理文字内容
        for(int i = 1; i < labels.length; i++){
            String label = labels[i];
            label = label.replace("重复", "");
            labels[i] = label;
    	}
        for(int i = 0; i < labels.length; i++){
            viewModels.add(new ColorButtonViewModel(labels[i], 0,
                                new OnRepeatItemClickListener(i)));
    	}
        return viewModels;
    }


    /**
     * Built once; unlike the timed list, these labels are used without formatReminderLabel.
     */
    public List<ColorButtonViewModel> getAllDayReminderItems(){
        if(allDayReminderItems == null){
    		allDayReminderItems = new ArrayList<>(10);
            String[] labels = EditReminderFragment.getAllDayAlarmModes();
            for(int i = 0; i < labels.length; i++){
                allDayReminderItems.add(new ColorButtonViewModel(labels[i], 0,
                                new OnReminderItemClickListener(i)));
    		}
    	}
        return allDayReminderItems;
    }


    /**
     * Created on first use with a bridge that mirrors the participant selection into tag spans.
     * refreshSelection updates contacts and then groups, and bindViewModel stores the view model
     * and binds this bridge as its UI; getHostActivity returns null.
     */
    public FriendRcmdListVM getFriendRcmdVM(){
        if(friendRcmdVM == null){
            friendRcmdVM = new FriendRcmdListVM(new IAddParticipantFragment(){
    			private AddParticipantFragmentVM participantVM;


                private AppendContactOrGroupAction appendAction = new AppendContactOrGroupAction();


                @Override
                public Activity getHostActivity(){
    				return null;
    			}


    			@Override
                public void refreshSelection(long newDate){
                    appendContacts();
                    appendGroups();
    			}


                @Override
                public void bindViewModel(AddParticipantFragmentVM vm){
    				participantVM = vm;
    				participantVM.bindUi(this);
    			}


                @Override
                public void onUiRefresh(){}


                // Matches the selection to existing contact tags by server id. Tags whose id is no
                // longer selected are removed, and selected contacts without a tag are inserted:
                // with {A, B} selected and tags for A and C, C's tag goes and B's is added.
                public void appendContacts(){
                    Set<ContactEntityWrapper> curContactSet = participantVM
                                    .getSelectedWrappers();
                    ImageSpanWithType[] existItems = getView().getSpansOfType(
                            ImageSpanWithType.SpanType.Contact);
                    // A capacity of size / 0.75 + 1 lets the set hold every id without resizing
                    // under HashSet's default load factor.
                    Set<Object> curContactIds = new HashSet<>((int) (curContactSet.size() / 3f * 4 + 1));
                    for(ContactEntityWrapper wrapper : curContactSet)
                        curContactIds.add(wrapper.getEntity().getServerId());
                    Object contactId = null;
                    Set<Object> keepConctactIds = new HashSet<>();
                    for(ImageSpanWithType item : existItems){
                        contactId = item.getContact().getEntity().getServerId();
                        if(curContactIds.contains(contactId))
                            keepConctactIds.add(contactId);
                        else
                            getView().removeSpan(item);
                    }
                    for(ContactEntityWrapper wrapper : curContactSet){
                        if(!keepConctactIds.contains(wrapper.getEntity().getServerId()))
                            appendAction.insertSpan(buildContactSpan(wrapper));
                    }
				}


                @SuppressWarnings("SuspiciousMethodCalls")
                public void appendGroups(){
                    Set<ContactGroupModel> curGroupSet = participantVM
                                    .getSelectedGroups();
                    ImageSpanWithType[] existGroupItems = getView().getSpansOfType(
                            ImageSpanWithType.SpanType.ContactGroup);
                    Set<Object> curGroupIds = new HashSet<>((int) (curGroupSet.size() / 3f * 4 + 1));
                    for(ContactGroupModel model : curGroupSet){
                        curGroupIds.add(model.getId());
                    }
                    Object groupId = null;
                    Set<Object> keepGroupIds = new HashSet<>();
                    for(ImageSpanWithType item : existGroupItems){
                        groupId = item.getContactGroup().getId();
                        if(curGroupIds.contains(groupId))
                            keepGroupIds.add(groupId);
                        else
                            getView().removeSpan(item);
                    }

                    for(ContactGroupModel model : curGroupSet){
                        if(!keepGroupIds.contains(model.getId()))
                            appendAction.insertSpan(buildGroupSpan(model));
                    }
				}


				// The group tag reads "@" plus the group name and keeps the model, so deleting the
				// tag can remove the group from the selection.
				private ImageSpanWithType buildGroupSpan(ContactGroupModel model){
					String groupName = AT_SIGN+model.getName();
					Bitmap bm =renderTagBitmap(groupName);
					ImageSpanWithType groupSpan = new ImageSpanWithType(bm, ImageSpanWithType.SpanType.ContactGroup);
					groupSpan.setContactGroup(model);
					return groupSpan;
				}


				// The contact tag reads "@" plus the contact name and keeps the wrapper, so the
				// deletion watcher can deselect it.
				private ImageSpanWithType buildContactSpan(ContactEntityWrapper model){
					String groupName = AT_SIGN + model.getEntity().getName();
					Bitmap bm = renderTagBitmap(groupName);
					ImageSpanWithType groupSpan = new ImageSpanWithType(bm,
                                                     ImageSpanWithType.SpanType.Contact);
					groupSpan.setContact(model);
					return groupSpan;
				}
            });
        }
        return friendRcmdVM;
    }


    /**
     * Renders tag text at the input box's text size in white, on a 0.4 blend of the white and blue
     * background colors; needs a bound view.
     */
    public Bitmap renderTagBitmap(final String text){
        return DrawUtils.renderTextBitmap(text,
                              getView().getInputText().getTextSize(),
                              XsColorUtils.blendColors(ResUtils.getColor(com.velrizo.R.color.bg_white),
                                                       0.4d, ResUtils.getColor(com.velrizo.R.color.bg_blue)),
                              ResUtils.getColor(com.velrizo.R.color.text_white));
    }


    /**
     * 将输入框中选中的地点写入当前事件。
     */
    public void saveLocation(){
        // Copies the tag's name and coordinates to the event, and copies the address only when the
        // two coordinates are not both exactly 360. Without a tag, the event's location is left
        // alone.
        PoiModel location = getSelectedLocation();
        if(location != null){
            getEventModel().locationName = location.getPoiName();
            getEventModel().latitude = location.getLatitude();
            getEventModel().longitude = location.getLongitude();
    		if(! (location.getLatitude() == 360d && location.getLongitude() == 360d))
                getEventModel().locationAddress = location.getAddress();
    	}
    }


    /**
     * 将已选择的联系人写入当前事件的参与者。
     */
    public void saveParticipants(){
        // Replaces the attendees with the contacts currently selected in the participant view
        // model; does nothing when there is no view or no input box.
        if(getView() != null && getView().getInputText() != null){
            getEditEventVM().setAttendees(CalendarAttendeeModel.fromContacts(
                                            getFriendRcmdVM().getAddParticipantVM()
                                            .getSelectedContacts()));
    	}
    }


    public boolean isDirty(){
        return dirty;
    }


    public void setDirty(boolean dirty){
        this.dirty = dirty;
    }


    public void insertText(String string){
        getView().insertText(string);
    }


    public BottomTimePickerPanelViewModel getTimePickerPanel(){
        // Built fresh on each call from the current all-day flag, so the wheels start at the
        // event's current times. The all-day listener calls onTimeChanged only when the flag
        // really changes.
        BottomTimePickerPanelViewModel rs;
    	if(getEventModel().isAllDay)
    		rs = buildAllDayPicker();
    	else
    		rs = buildTimedPicker();
        rs.setOnPanelSelectedListener(new VoidOneParamMethod<Integer>(){
    		@Override
            public void accept(Integer value){
                QuickEditViewModel.this.getView().setSelectedTimePanelIndex(value);
    		}
    	});
        rs.setOnAllDayChangedListener(new VoidOneParamMethod<Boolean>(){
    		@Override
            public void accept(Boolean value){
                if(value != QuickEditViewModel.this.getEventModel().isAllDay)
                    QuickEditViewModel.this.getEditEventVM().onTimeChanged(null, null, value);
    		}
    	});
    	return rs;
    }


    private void updateFromPicker(@Nullable Long startValue,
                                  @Nullable Long endValue,
                                  @Nullable Boolean isAllDayValue,
                                  @NonNull Integer newViewMode){
        // Scroll results are dropped unless they come from the panel currently selected in the
        // view. Panel 0 is the start and panel 1 the end, and each caller passes only one of the
        // two values.
        if( ! newViewMode.equals(getView().getSelectedTimePanelIndex()))
            return;
        getEditEventVM().onTimeChanged(startValue, endValue, isAllDayValue);
    }


    /**
     * Created on first use and then reused.
     */
    public ZXDate getCachedDate(){
        if(cachedDate == null)
            cachedDate = new ZXDate();
        return cachedDate;
    }


    /**
     * 根据传入的是否整天和秒，计算出应该显示的起始日期<br>
     * 本方法不会修改传入的sec值
     */
    private int[] computePickerValues(long epochSeconds, boolean isAllDay){
        // Timed values are day index, hour and minute. All-day values are wheel positions: a date
        // whose year, month and day read 2000, 3 and 15 becomes {51, 2, 14}. The argument is not
        // changed, but the shared cachedDate is overwritten.
        getCachedDate().setTimeInSeconds(epochSeconds);
        return !isAllDay ? new int[] {
                DateTimeUtils.toDayIndex(TimeUnit.SECONDS.toMillis(epochSeconds)),
                getCachedDate().getHour(),
                getCachedDate().getMinute()} :
                new int[] {
                    getCachedDate().getYear() - BASE_YEAR,
                    getCachedDate().getMonth() - DEFAULT_ONE_A,
                    getCachedDate().getDay() - DEFAULT_ONE_B};
    }


    private BottomTimePickerPanelViewModel buildTimedPicker(){
        // The start and end panels use the same weights and adapter kinds. When a scroll ends,
        // each panel turns its three positions into seconds and sends them as the start (panel 0)
        // or the end (panel 1).
        BottomTimePickerPanelViewModel model = new BottomTimePickerPanelViewModel();
        model.setAllDay(false);
    	// 日期 [][:][]
        ThreePickerWheelsViewModel datePart = new ThreePickerWheelsViewModel();
        datePart.setWheelWeights(timePickerSizesDate);
        datePart.setCurrentItems(computePickerValues(getEventModel().startTime, false));
        datePart.setAdapters(new WheelViewAdapter[] { buildDayAdapter(), buildHourAdapter(),
    			buildMinuteAdapter() });
        datePart.setOnScrollAllFinishedListener(new ThreePickerWheelsViewModel.OnScrollAllFinishedListener(){
    		@Override
            public void onScrollFinished(int wheelIndexA, int wheelIndexB, int wheelIndexC){
                long sec = toTimedEpochSeconds(wheelIndexA, wheelIndexB, wheelIndexC);
                updateFromPicker(Long.valueOf(sec), null, null, Integer.valueOf(0));
    		}
    	});
    	model.setStartWheels(datePart);
    	// 结束日期 [][:][]
        ThreePickerWheelsViewModel endDateAndTime = new ThreePickerWheelsViewModel();
        endDateAndTime.setWheelWeights(timePickerSizesDate);
        endDateAndTime.setCurrentItems(computePickerValues(getEventModel().endTime, false));
        endDateAndTime.setAdapters(new WheelViewAdapter[] { buildDayAdapter(), buildHourAdapter(),
    			buildMinuteAdapter() });
        endDateAndTime.setOnScrollAllFinishedListener(new ThreePickerWheelsViewModel.OnScrollAllFinishedListener(){
    		@Override
            public void onScrollFinished(int wheelIndexA, int wheelIndexB, int wheelIndexC){
                long sec = toTimedEpochSeconds(wheelIndexA, wheelIndexB, wheelIndexC);
                updateFromPicker(null, Long.valueOf(sec), null, Integer.valueOf(1));
    		}
    	});
    	model.setEndWheels(endDateAndTime);
        model.setOnPanelSelectedListener(new VoidOneParamMethod<Integer>(){
            @Override
            public void accept(Integer value){
                QuickEditViewModel.this.getView().setSelectedTimePanelIndex(value);
            }
        });
        model.setOnAllDayChangedListener(new VoidOneParamMethod<Boolean>() {
            @Override
            public void accept(Boolean isAllDay) {
                if(isAllDay != QuickEditViewModel.this.getEventModel().isAllDay){
                    getEditEventVM().onTimeChanged(null, null, isAllDay);
                }
            }
        });
        return model;
    }


    /**
     * For example, day index 2, hour 9, minute 30 gives unitToDayCount(2) + 32400 + 1800.
     */
    private long toTimedEpochSeconds(int dayIndex, int hourIndex, int minuteIndex){
        // Inverse of the timed branch of computePickerValues: the day index gives the day's
        // seconds, and hours and minutes are added as plain seconds.
        long seconds = DateTimeUtils.unitToDayCount(dayIndex);
    	seconds += TimeUnit.HOURS.toSeconds(hourIndex);
    	seconds += TimeUnit.MINUTES.toSeconds(minuteIndex);
    	return seconds;
    }


    /**
     * Hours 0 to 23 with two-digit labels.
     */
    private WheelViewAdapter buildHourAdapter(){
        return new CustomNumericWheelAdapter(getContext(), 0, 23, twoDigitFormatter);
    }


    /**
     * 日期从今天开始逐日递增
     */
    private WheelViewAdapter buildDayAdapter(){
        // The range up to Integer.MAX_VALUE - 2 makes the wheel practically endless. Each label
        // reloads cachedDate for its day and formats it relative to today, with the weekday.
        return new CustomNumericWheelAdapter(getContext(), 0, Integer.MAX_VALUE - 2,
                new NumericWheelAdapter.IntParamFunction<String>(){
            @Override
            public String apply(int dayIndex){
                long mills = DateTimeUtils.unitToMillis(dayIndex);
                getCachedDate().setTimeInSeconds(TimeUnit.MILLISECONDS.toSeconds(mills));
                return StringUtils.formatDifferingDateWithWeekday(getCachedDate(), new ZXDate());
            }
        });
    }


    /**
     * 年份从1949起逐年递增。
     */
    private WheelViewAdapter buildYearAdapter(){
        // Values start at BASE_YEAR, so wheel position 0 reads "1949年".
        return new CustomNumericWheelAdapter(getContext(), BASE_YEAR, Integer.MAX_VALUE - 2,
                new NumericWheelAdapter.IntParamFunction<String>(){
            @Override
            public String apply(int yearIndex){
                return yearIndex + "年";
            }
        });
    }


    private BottomTimePickerPanelViewModel buildAllDayPicker(){
        BottomTimePickerPanelViewModel model = new BottomTimePickerPanelViewModel();
        model.setAllDay(true);
        ThreePickerWheelsViewModel begin = new ThreePickerWheelsViewModel();
        begin.setWheelWeights(timePickerSizesAlt);
        begin.setCurrentItems(computePickerValues(getEventModel().startTime, true));
    		begin.setAdapters(new WheelViewAdapter[] { buildYearAdapter(), buildMonthAdapter(),
                buildDayOfMonthAdapter() });
        begin.setOnScrollAllFinishedListener(new ThreePickerWheelsViewModel.OnScrollAllFinishedListener(){
				@Override
                public void onScrollFinished(int wheelIndexA, int wheelIndexB, int wheelIndexC){
                    long sec = toAllDayEpochSeconds(wheelIndexA, wheelIndexB, wheelIndexC);
                    updateFromPicker(Long.valueOf(sec), null, null, Integer.valueOf(0));
				}
			});
        model.setStartWheels(begin);
        ThreePickerWheelsViewModel end = new ThreePickerWheelsViewModel();
        end.setWheelWeights(timePickerSizesAlt);
        // The end wheel shows the day before the exclusive end, so a one-day event ending at the
        // next midnight shows the same date on both wheels.
        end.setCurrentItems(computePickerValues(
                            getEventModel().endTime - TimeUnit.DAYS.toSeconds(1L), true));
    		end.setAdapters(new WheelViewAdapter[] { buildYearAdapter(), buildMonthAdapter(),
                buildDayOfMonthAdapter() });
        end.setOnScrollAllFinishedListener(new ThreePickerWheelsViewModel.OnScrollAllFinishedListener(){
				@Override
                public void onScrollFinished(int wheelIndexA, int wheelIndexB, int wheelIndexC){
                    long sec = toAllDayEpochSeconds(wheelIndexA, wheelIndexB, wheelIndexC);
                    updateFromPicker(null, Long.valueOf(sec), null, Integer.valueOf(1));
				}
			});
        model.setEndWheels(end);
        return model;
    }


    /**
     * 由年、月、日的滚轮位置计算秒数，时、分、秒一律置为0
     */
    private long toAllDayEpochSeconds(int yearIndex, int monthIndex, int dayOfMonthIndex){
        // Inverse of the all-day branch of computePickerValues: positions {51, 2, 14} set year
        // 2000, month 3, day 15 at 00:00:00. The result is read from the shared cachedDate.
        getCachedDate().setYear(yearIndex + BASE_YEAR);
        getCachedDate().setMonth(monthIndex + DEFAULT_ONE_A);
        getCachedDate().setDay(dayOfMonthIndex + DEFAULT_ONE_B);
        getCachedDate().setHour(0);
        getCachedDate().setMinute(0);
        getCachedDate().setSecond(0);
        return getCachedDate().getTimeInSeconds();
    }


    private BottomTimePickerPanelViewModel buildAlternatePicker(){
        BottomTimePickerPanelViewModel model = new BottomTimePickerPanelViewModel();
    	useAlternatePicker = ! useAlternatePicker;
        model.setAllDay(useAlternatePicker);
        model.setSelectedValue(Integer.valueOf(pickerToggleCounter++ % 2));
        ThreePickerWheelsViewModel topWheel = new ThreePickerWheelsViewModel();
        topWheel.setWheelWeights(useAlternatePicker ? timePickerSizesAlt : timePickerSizesDate);
        topWheel.setCurrentItems(3, 5, 20);
        topWheel.setAdapters(new WheelViewAdapter[] {
            new CustomNumericWheelAdapter(getContext(), 0, Integer.MAX_VALUE - 2,
                            new NumericWheelAdapter.IntParamFunction<String>(){
                    @Override
                    public String apply(int value) {
                        return ("" + value);
                    }
                }), buildHourAdapter(), buildMinuteAdapter() });
        model.setStartWheels(topWheel);
        ThreePickerWheelsViewModel bottomWheel = new ThreePickerWheelsViewModel();
        bottomWheel.setWheelWeights(useAlternatePicker ? timePickerSizesAlt : timePickerSizesDate);
        bottomWheel.setCurrentItems(3, 5, 20);
        bottomWheel.setAdapters(new WheelViewAdapter[] {
            new CustomNumericWheelAdapter(getContext(), 0, Integer.MAX_VALUE - 2,
                            (String) null),
            new CustomNumericWheelAdapter(getContext(), 0, Integer.MAX_VALUE - 2,
                            (String) null),
            new CustomNumericWheelAdapter(getContext(), 0, Integer.MAX_VALUE - 2,
                            (String) null) });
        model.setEndWheels(bottomWheel);
        return model;
    }


    /**
     * 分钟是0-59
     */
    private WheelViewAdapter buildMinuteAdapter(){
        // Minutes 0 to 59 with two-digit labels.
        return new CustomNumericWheelAdapter(getContext(), 0, 59, twoDigitFormatter);
    }


    private WheelViewAdapter buildMonthAdapter(){
        // Positions 0 to 11 show 1月 to 12月, matching the DEFAULT_ONE_A offset.
        return new CustomNumericWheelAdapter(getContext(), 1, 12,
                new NumericWheelAdapter.IntParamFunction<String>(){
                    @Override
                    public String apply(int monthIndex){
                        return monthIndex + "月";
                    }
                });
    }


    /**
     * 月中的日，1-31。
     */
    private WheelViewAdapter buildDayOfMonthAdapter(){
        // Always offers 31 days, whatever the month.
        return new CustomNumericWheelAdapter(getContext(), 1, 31,
                new NumericWheelAdapter.IntParamFunction<String>(){
            @Override
            public String apply(int dayOfMonth){
                return dayOfMonth + "日";
            }
        });
    }


    private Context getContext(){
        // Needs a bound view; the wheel adapters are built with this context.
        return getView().getContext();
    }


    public QuickEditLocationDialogVM getLocationDialogVM(){
        // Built once. Choosing a place replaces the input's location tag, and a null choice
        // changes nothing. The current tag is passed in on every call, so the dialog starts from
        // it.
        if(locationDialogVM == null){
            locationDialogVM = new QuickEditLocationDialogVM(){
				@Override
                public void onLocationSelected(PoiModel updatedLocation){
                    if(updatedLocation != null){
                        ImageSpanWithType locationSpan = buildLocationSpan(updatedLocation);
                        getView().setLocationSpan(locationSpan);
                    }
                }
            };
        }
        locationDialogVM.setAssignedLocation(getSelectedLocation());
        return locationDialogVM;
    }


    public QuickEditViewV2.ViewMode getViewMode(){
        return viewMode;
    }


    /**
     * 获取本快速编辑中的菜单
     */
    public QuickEditMenuBarVM getMenuBar(){
        final int colorBlack = ResUtils.getColor(com.velrizo.R.color.icon_black);
    	// Items and their labels are built once, with position 0 selected; each call refreshes
    	// badges and tints from the current state.
    	if(menuBarVM == null){
            List<QuickEditMenuBarItemViewModel> list = new ArrayList<>(5);
            list.add(new QuickEditMenuBarItemViewModel(
                        new TintDrawableResVM(com.velrizo.R.drawable.icon_location, Integer.valueOf(colorBlack)),
                        new OnMenuItemClickListener(0)));
            list.add(new QuickEditMenuBarItemViewModel(
                        new TintDrawableResVM(com.velrizo.R.drawable.icon_quick_edit_at, Integer.valueOf(colorBlack)),
                        new OnMenuItemClickListener(1)));
            list.add(new QuickEditMenuBarItemViewModel(calendarColorIcon,
                        new OnMenuItemClickListener(2)));
            list.add(new QuickEditMenuBarItemViewModel(
                        new TintDrawableResVM(com.velrizo.R.drawable.icon_reminder_2, Integer.valueOf(colorBlack)),
                        new OnMenuItemClickListener(3)));
            list.add(new QuickEditMenuBarItemViewModel(
                        new TintDrawableResVM(com.velrizo.R.drawable.icon_repeat, Integer.valueOf(colorBlack)),
                        new OnMenuItemClickListener(4)));
            // each icon carries its word: place, people, calendar, reminder, repeat
            String[] labels = {"地点", "@好友", "日历", "提醒", "重复"};
            for (int i = 0; i < labels.length; i++)
                list.get(i).setLabel(labels[i]);
    		menuBarVM = new QuickEditMenuBarVM(list);
    		menuBarVM.setSelected(0);
    	}
    	// 计算提示内容
        menuBarVM.setItemIndex(0, hasLocation() ? 1 : 0);
        menuBarVM.setItemIndex(1, getFriendRcmdVM().getAddParticipantVM()
                                .getSelectedContacts().size());
        menuBarVM.setItemIndex(3, getEventModel().reminders == null ? 0 : getEventModel().reminders.size());
        menuBarVM.setItemIndex(4, TextUtils.isEmpty(getEventModel().rrule) ? 0 : 1);
    	// 计算下方面板颜色
        if(getView() != null){
            final int colorBlue = ResUtils.getColor(com.velrizo.R.color.icon_blue);
            Integer value = null;
            // An open dialog counts as the location item, and a bottom panel uses the index stored
            // as view-mode data. Any other mode leaves value null, and every listed icon stays
            // black.
            switch(getView().getViewMode()){
    			case SHOWING_DIALOG:
                    value = Integer.valueOf(0);
    				break;
    			case OPERATING_BOTTOM_PANEL:
                    Object obj = getView().getViewModeData();
                    if(obj instanceof Integer)
                        value = (Integer) obj;
    				break;
    		}
    		// 计算出本次应该为蓝色的位置
    		for(Integer idx : menuItemIndexes){
                // Objects.equals also handles a null value, so with no active panel all three
                // icons stay black.
                boolean isBlue =  java.util.Objects.equals(value, idx);
    			// 设置颜色
                menuBarVM.setItemTint(idx, isBlue? colorBlue : colorBlack);
    		}
    	}
        return menuBarVM;
    }


    public void unregisterGroupReceiver(){
        // Does not create the friend view model if it was never used.
        if(friendRcmdVM!=null){
            friendRcmdVM.unregisterGroupReceiver();
        }
    }


    /**
     * 把联系人或群组标签插入到输入框中最后一个“@”或“和”的位置。
     */
    private class AppendContactOrGroupAction{
        /**
         * 在合适的位置插入联系人或群组
         * @param span 要添加的联系人或群组标签
         */
        private void insertSpan(ImageSpanWithType span){
            // Same cut-and-replace as the location click, using the later of the last "@" and the
            // last "和": "和小王@李" becomes "和小王 " with the tag over the space at [3, 4). Nothing
            // happens when neither trigger is present.
            Editable text = getView().getInputText().getText();
            final int atIdx = text.toString().lastIndexOf(AT_SIGN);
            final int andIdx = text.toString().lastIndexOf(AND_WORD);
            final int lastIndexOf = Math.max(atIdx, andIdx);
            if(lastIndexOf != -1){
                Editable subSequence =(Editable) text.subSequence(0, lastIndexOf);
                subSequence.append(" ");
                subSequence.setSpan(span, lastIndexOf, lastIndexOf + 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                setPendingText(subSequence);
                release();
            }
        }
    }
}
