/*
 * Routes calendar work either to the event store, to the HTTP client, or to LocalCalendarManager.
 * Save and delete first check the event's isLocal flag: local events go to LocalCalendarManager
 * and the sync callback fires right away, while other events go to EventStore.saveEvent or
 * deleteEvent, which receive the callbacks. Accept, refuse, tentative, participant and sign-in
 * requests post to ApiClient with a response hook that stores the server's answer through
 * SyncManager or EventStore. Getters turn the store's pointers into model objects, or into null
 * where the pointer is rejected. Channel saves and deletes broadcast
 * "CalendarChannelChangedNotification" when they succeed.
 */
package com.velrizo.calendar;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.velrizo.base.CppObject;
import com.velrizo.base.utils.LibApplicationUtils;
import com.velrizo.db.Cursor;
import com.velrizo.http.ApiClient;
import com.velrizo.http.ApiJson;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.CalendarAttachmentModel;
import com.velrizo.models.CalendarAttendeeModel;
import com.velrizo.models.CalendarChannelMemberModel;
import com.velrizo.models.CalendarChannelModel;
import com.velrizo.models.CalendarCompletionModel;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.models.CalendarModel;
import com.velrizo.models.EventSignInInfoModel;
import com.velrizo.models.FtsEventModel;
import com.velrizo.sync.SyncCallback;
import com.velrizo.sync.SyncManager;
import com.velrizo.db.NativeHeap;
import com.velrizo.db.EventStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A single-constant enum used as a process-wide singleton; it has no instance fields, so every
 * call forwards to static helpers.
 */
public enum CalendarManager {
	INSTANCE;

	private static final String TAG = "CalendarManager";

	public static CalendarManager getInstance() {
		return INSTANCE;
	}

	/**
	 * The context argument is ignored; both overloads hand back the same INSTANCE.
	 */
	public static CalendarManager getInstance(android.content.Context context) {
		return INSTANCE;
	}

	/**
	 * Scope of a save or delete on an event; getValue is the int handed to EventStore.saveEvent
	 * and deleteEvent.
	 */
	public static enum OperationSpan {
		None(0), ThisEvent(1), FutureEvents(2), AllEvents(3);

		int value;

		private OperationSpan(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Any int other than 1, 2 or 3 maps to None; for example, fromValue(0) and fromValue(7)
		 * both give None.
		 */
		public static OperationSpan fromValue(int value) {
			switch (value) {
			case 1:
				return ThisEvent;
			case 2:
				return FutureEvents;
			case 3:
				return AllEvents;
			default:
				return None;
			}
		}

	}

	// ------------------------------ Calendar Events Operation -----------------------------
	public Cursor queryCursor(long begin, long end) {
		// Wraps whatever pointer the store returns without checking it; queryCursorIfValid is the
		// variant that returns null when isPtrValid rejects the pointer.
		long ptr = nativeQuery(begin, end);
		return new Cursor(ptr);
	}

	public Cursor queryCursorIfValid(long begin, long end) {
		long ptr = nativeQuery(begin, end);
		return CppObject.isPtrValid(ptr) ? new Cursor(ptr) : null;
	}
	
	/**
	 * 创建或修改日历事件的统一接口
	 * @param currentEvent 当前状态
	 * @param originalEvent 原始状态
	 * @param instance 如果是修改现成的事件，需要提供，否则设置为null
	 */
	public CalendarEventModel saveEvent(final CalendarEventModel currentEvent, final CalendarEventModel originalEvent,
			CalendarInstance instance, final OperationSpan span, final SyncCallback callback) {
		
		// Same as saveEventWithHttp with no HTTP callback.
		return saveEventWithHttp(currentEvent, originalEvent, instance, span, callback, null);
	}
	
	/**
	 * Returns the saved model, or null when input is rejected or the save fails. Every rejected
	 * path and the local path call syncCallback.onCompleted here. A successful native save leaves
	 * the callback with EventStore.
	 */
	public CalendarEventModel saveEventWithHttp(final CalendarEventModel currentEvent, final CalendarEventModel originalEvent,
			CalendarInstance instance, final OperationSpan span, final SyncCallback syncCallback,
			final HttpCallback httpCallback) {
		CalendarEventModel eventModel = null;

		if (null == currentEvent) {
			Log.e(TAG, "Event is null");
			if (null != syncCallback) {
				syncCallback.onCompleted();
			}
		} else {
			boolean isLocal = currentEvent.isLocal;
			// The original state must have the same local flag as the current one; a mismatch is
			// logged and nothing is saved.
			if (null != originalEvent && isLocal != originalEvent.isLocal) {
				Log.e(TAG, "OriginalEvent mIsLocalEvent illegal");
				if (null != syncCallback) {
					syncCallback.onCompleted();
				}
			} else if (null != instance && isLocal != instance.isRepeating) {
				Log.e(TAG, "Instance mIsLocalEvent illegal");
				if (null != syncCallback) {
					syncCallback.onCompleted();
				}
			} else {
				if (isLocal) {
					// The local save returns its result directly, so the callback is completed as
					// soon as it returns.
					eventModel = LocalCalendarManager.getInstance().saveEvent(currentEvent, originalEvent, instance, span);
					if (null != syncCallback) {
						syncCallback.onCompleted();
					}
				} else {
					// span must not be null here, because getValue is called on it; the local path
					// hands span on without reading it.
					eventModel = saveEventNative(currentEvent, originalEvent, instance, span.getValue(), syncCallback,
							httpCallback);
					if (null == eventModel) {
						// Save event failed
						if (null != syncCallback) {
							syncCallback.onCompleted();
						}
					}
				}
			}
		}
		return eventModel;
	}
	
	public void updateCompleted(CalendarEventModel event, CalendarInstance instance, boolean deleted,
			final SyncCallback callback) {

		// Local events are ignored. For other events, the clone carries the new state and the
		// untouched original is passed as originalEvent.
		if (!event.isLocal) {
			CalendarEventModel em = null;
			try {
				em = event.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			em.setCompleted(deleted);
			// The completion record is created if missing and has its deleted flag set, except
			// when the original was completed and the clone is not.
			if (!event.isCompleted() || em.isCompleted()) {
				if (null == em.getCompletion()) {
					em.setCompletion(new CalendarCompletionModel(event.uid));
				}
				em.getCompletion().setDeleted(deleted);
			}
			// The change is saved across all occurrences; the saved model's completed flag and
			// completion record are then copied back onto the caller's event.
			CalendarEventModel ret = saveEvent(em, event, instance, OperationSpan.AllEvents, callback);
			event.setCompleted(ret.isCompleted());
			event.copyCompletion(ret);
		}
	}
	
	public void updateEventValue(CalendarEventModel event, CalendarInstance instance, int value, SyncCallback callback) {

		try {
			// The clone is taken before the mutation so that the pre-change state becomes
			// originalEvent; if cloning throws, scheduled is left as it was and nothing is saved.
			CalendarEventModel oldEm = event.clone();
			// The caller's own event is changed in place and is itself saved as the current state.
			event.scheduled = value;
			saveEvent(event, oldEm, instance, OperationSpan.AllEvents, callback);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}
	
	public CalendarEventModel getEventByInstance(CalendarInstance instance) {

		long ptr = 0;
		// Repeating instances are read from LocalCalendarManager by eventId alone. Other instances
		// are read from EventStore by eventId and beginTime, and the pointer is wrapped without a
		// validity check.
		if (instance.isRepeating) {
			return LocalCalendarManager.getInstance().getEvent(instance.eventId);
		}

		ptr = nativeGetEvent(instance.eventId, instance.beginTime);

		return new CalendarEventModel(ptr);
	}
	
	public void saveEventAllSpans(CalendarEventModel currentEvent, CalendarEventModel originalEvent,
			CalendarInstance instance,final SyncCallback callback) {
		// Shorthand for saveEvent with OperationSpan.AllEvents.
		saveEvent(currentEvent, originalEvent, instance, OperationSpan.AllEvents, callback);
	}

	public CalendarEventModel getEvent(long eventId) {
		long eventPtr = nativeGetEvent(eventId);
		// Only a negative pointer yields null; zero is still wrapped. getEventOrNull runs the same
		// lookup but filters with isPtrValid.
		return eventPtr < 0L ? null : new CalendarEventModel(eventPtr);
	}

	public CalendarEventModel getEventOrNull(long ptr) {
		long eventPtr = nativeGetEvent(ptr);
		if (CppObject.isPtrValid(eventPtr)) {
			return new CalendarEventModel(eventPtr);
		} else {
			return null;
		}
	}
	
	public CalendarEventModel getEventChecked(long uid, long originalTime) {
		// Uses the same two-long store lookup as getEventByInstance, but returns null when
		// isPtrValid rejects the pointer.
		long nativePtr = nativeGetEvent(uid, originalTime);
		return CppObject.isPtrValid(nativePtr) ? new CalendarEventModel(nativePtr) : null;
	}

	public CalendarEventModel getEventByKey(String uid, long originalTime) {
		long nativePtr = nativeGetEvent(uid, originalTime);
		// Only a strictly positive pointer is wrapped, so 0 and negatives give null;
		// getEventByKeyOrNull applies isPtrValid instead.
		return nativePtr > 0 ? new CalendarEventModel(nativePtr) : null;
	}
	
	public CalendarEventModel getEventByKeyOrNull(String uid, long originalTime) {
		long nativePtr = nativeGetEvent(uid, originalTime);
		return CppObject.isPtrValid(nativePtr) ? new CalendarEventModel(nativePtr) : null;
	}
	

	public CalendarEventModel getMomentEvent(long ptr) {
		// Reads through the same EventStore.getEvent(long) lookup as getEvent; only negative
		// pointers give null.
		long eventPtr = nativeGetMomentEvent(ptr);
		return eventPtr < 0L ? null : new CalendarEventModel(eventPtr);
	}
	
	public CalendarEventModel getMomentEventOrNull(long ptr) {
		long eventPtr = nativeGetMomentEvent(ptr);
		if (CppObject.isPtrValid(eventPtr)) {
			return new CalendarEventModel(eventPtr);
		} else {
			return null;
		}
	}

	public CalendarEventModel getMomentEventByKey(String uid, long originalTime) {
		// Only the string-key moment lookups reach EventStore.getMomentEvent; a pointer of 0 or
		// less gives null.
		long nativePtr = nativeGetMomentEvent(uid, originalTime);
		return nativePtr > 0 ? new CalendarEventModel(nativePtr) : null;
	}
	
	public CalendarEventModel getMomentEventByKeyOrNull(String uid, long originalTime) {
		long nativePtr = nativeGetMomentEvent(uid, originalTime);
		return CppObject.isPtrValid(nativePtr) ? new CalendarEventModel(nativePtr) : null;
	}

	public CalendarEventModel saveEventNative(CalendarEventModel currentEvent, CalendarEventModel originalEvent,
			CalendarInstance instance, int span, SyncCallback syncCallback, HttpCallback httpCallback) {
		// Converts the three models to pointers and hands them to EventStore.saveEvent together
		// with both callbacks and the span int. The returned pointer becomes a new model, or null
		// if isPtrValid rejects it.
		long nativePtr = nativeSaveEvent(CppObject.safelyGetNativePtr(currentEvent),
				CppObject.safelyGetNativePtr(originalEvent), CppObject.safelyGetNativePtr(instance), span, syncCallback,
				httpCallback);
		return CppObject.isPtrValid(nativePtr) ? new CalendarEventModel(nativePtr) : null;
	}

	public void deleteEventNative(CalendarEventModel event, CalendarInstance instance, int span, SyncCallback callback) {
		// Goes straight to the store, with none of deleteEvent's null or local-flag checks.
		nativeDeleteEvent(CppObject.safelyGetNativePtr(event), CppObject.safelyGetNativePtr(instance), span, callback);
	}
	
	public void deleteEvent(CalendarEventModel event, CalendarInstance instance, OperationSpan span,
			SyncCallback callback) {
		// A null event or instance, or mismatched local flags, only logs. Unlike
		// saveEventWithHttp, the callback is not called on these paths.
		if (null == event || null == instance) {
			Log.e(TAG, "Event/Instance is null");
		} else {
			boolean isLocal = event.isLocal;
			boolean instanceIsLocal = instance.isRepeating;
			if (isLocal != instanceIsLocal) {
				Log.e(TAG, "Instance mIsLocalEvent illegal");
			} else {
				if (isLocal) {
					// Local deletes complete the callback at once; native deletes pass it to
					// EventStore instead.
					LocalCalendarManager.getInstance().deleteEvent(event, instance, span);
					if (null != callback) {
						callback.onCompleted();
					}
				} else {
					nativeDeleteEvent(event.getNative(), instance.getNative(), span.getValue(), callback);
				}
			}
		}
	}

	public void updateParticipantsRequest(CalendarEventModel event, Collection<CalendarAttendeeModel> attendees,
			HttpCallback callback) {
		// Posts even for a null event or an empty collection; updateParticipants is the guarded
		// variant.
		nativeUpdateParticipantRequest(CppObject.safelyGetNativePtr(event), CppObject.getNativePtrs(attendees),
				callback);
	}
	
	public void updateParticipants(CalendarEventModel event, List<CalendarAttendeeModel> attendees,
			HttpCallback callback) {
		// A null event, or a null or empty attendee list, sends nothing, and the callback never
		// fires.
		if (null != event && null != attendees && !attendees.isEmpty()) {
			nativeUpdateParticipantRequest(event.getNative(), CppObject.getNativePtrs(attendees), callback);
		}
	}

	public void acceptEventNative(CalendarEventModel event, HttpCallback callback) {
		// The event is identified by the Uid and OriginalTime read from its native record, and
		// EVENT_STORING stores the event the server returns.
		nativeAcceptEvent(CppObject.safelyGetNativePtr(event), callback);
	}
	
	public void acceptEvent(CalendarEventModel event, HttpCallback callback) {
		acceptEventNative(event, callback);
	}
	
	public void shareEvent(CalendarEventModel event, HttpCallback callback) {
		nativeShareEvent(CppObject.safelyGetNativePtr(event), callback);
	}

	public void refuseEventNative(CalendarEventModel event, HttpCallback callback) {
		nativeRefuseEvent(CppObject.safelyGetNativePtr(event), callback);
	}

	public void refuseEvent(CalendarEventModel event, final HttpCallback callback) {
		refuseEventNative(event, callback);
	}

	public void tentativeEventNative(CalendarEventModel event, HttpCallback callback) {
		nativeTentativeEvent(CppObject.safelyGetNativePtr(event), callback);
	}

	public void tentativeEventQuietly(CalendarEventModel event, HttpCallback callback) {
		// A missing callback is replaced with one that does nothing, so the request is still sent
		// and its response hook still runs.
		if (null == callback) {
			callback = new HttpCallback() {

				@Override
				public void onSuccess(JSONObject json) {
				}

				@Override
				public void onFailure(HttpRequestError error) {
				}

			};
		}
		tentativeEventNative(event, callback);
	}
	
	public void fetchEventInformation(long id, String key, long originalTime, HttpCallback callback) {
		nativeGetEventInformation(id, key, originalTime, callback);
	}
	
	public void fetchEventInformationByKey(String key, long originalTime, HttpCallback callback) {
		// An empty or null key sends no request and never calls back; otherwise the id is sent as
		// 0 and the key does the lookup.
		if (!TextUtils.isEmpty(key)) {
			fetchEventInformation(0, key, originalTime, callback);
		}
	}

	public void fetchEventQRCode(final String uid, final long originalTime, HttpCallback callback) {
		// An empty or null uid sends no request; the response is handed to the callback only and
		// is not stored.
		if (!TextUtils.isEmpty(uid)) {
			nativeGetEventQRCode(uid, originalTime, callback);
		}
	}

	public void fetchActivityQRCode(final String uid, final long originalTime, HttpCallback callback) {
		if (!TextUtils.isEmpty(uid)) {
			nativeGetActivityQRCode(uid, originalTime, callback);
		}
	}

	public void fetchServerSignInInfo(CalendarEventModel event, HttpCallback callback) {
		// Reads uid and originalTime straight from the event, so event must not be null.
		nativeGetServerEventSignInInfo(event.uid, event.originalTime, callback);
	}

	public void fetchServerSignInInfoNative(String uid, long originalTime, HttpCallback callback) {
		nativeGetServerEventSignInInfo(uid, originalTime, callback);
	}
	
	public EventSignInInfoModel getSignInInfo(CalendarEventModel event) {
		return getSignInInfoByKey(event.uid, event.originalTime);
	}

	public EventSignInInfoModel getSignInInfoByKey(String uid, long originalTime) {
		// Reads the local record that SIGN_IN_STORING writes after a sign-in or info request;
		// returns null when none is found.
		long nativeEventSignInInfo = nativeGetEventSignInInfo(uid, originalTime);

		return CppObject.isPtrValid(nativeEventSignInInfo) ? new EventSignInInfoModel(
				nativeEventSignInInfo) : null;
	}

	public void signInByKey(String uid, long originalTime, HttpCallback callback) {
		nativeSignIn(uid, originalTime, callback);
	}
	
	public void signIn(CalendarEventModel event, HttpCallback callback) {
		nativeSignIn(event.uid, event.originalTime, callback);
	}
	
	public void updateEventString(CalendarEventModel event, CalendarInstance instance, final String attachmentText,
			final HttpCallback callback) {
		// Local events are ignored. Otherwise a clone carrying the new attachment text is saved
		// for all occurrences with only the HTTP callback, and the saved attachment is copied back
		// onto the caller's event.
		if (!event.isLocal) {
			CalendarEventModel newEvent = null;
			try {
				newEvent = event.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}

			newEvent.setAttachmentText(attachmentText);
			event.copyAttachment(saveEventWithHttp(newEvent, event, instance, OperationSpan.AllEvents, null, callback));

		}
	}
	
	public void saveAttachment(CalendarAttachmentModel attachment) {
		// Calls getNative directly, so attachment must not be null; saveAttachmentSafe goes
		// through safelyGetNativePtr instead.
		nativeSaveEventAttachment(attachment.getNative());
	}

	public void saveAttachmentSafe(CalendarAttachmentModel attachment) {
		nativeSaveEventAttachment(CppObject.safelyGetNativePtr(attachment));
	}

	public void markSignInInfoOpenedNative(EventSignInInfoModel info, int state) {
		nativeMarkOpened(CppObject.safelyGetNativePtr(info), state);
	}

	public void markSignInInfoOpened(EventSignInInfoModel info, boolean opened) {

		// A null info is ignored. Otherwise true maps to 1 and false to 0, and the state is
		// written to the store first and then mirrored on the model.
		if (null != info) {
			int state = opened ? 1 : 0;
			markSignInInfoOpenedNative(info, state);
			info.setOpenedState(state);
		}
	}

	public void scheduleAlarms() {
		nativeScheduleAlarms();
	}

	public void cancelAllAlarms() {
		nativeCancelAllAlarms();
	}

	public List<FtsEventModel> searchEvents(String query) {
		// An empty or null query returns a fresh empty list without touching the store.
		return TextUtils.isEmpty(query) ? new ArrayList<FtsEventModel>() : queryFtsEvents(query);
	}

	public List<FtsEventModel> queryFtsEvents(String query) {
		List<FtsEventModel> events = new ArrayList<FtsEventModel>();
		long[] array = nativeGetFtsEvents(query);
		for (long ptr : array) {
			// Pointers rejected by isPtrValid are dropped, so the list may be shorter than the
			// array the store returns.
			if (CppObject.isPtrValid(ptr)) {
				events.add(new FtsEventModel(ptr));
			}
		}
		return events;
	}
	
	public void deleteSharedCalendarChannelNotify(String channelId) {
		// The broadcast goes out only when the store reports that the delete succeeded.
		if (deleteSharedCalendarChannel(channelId)) {
			sendChannelChangedBroadcast();
		}
	}
	
	// ------------------------------ Shared Calendar Channel Operation -----------------------------
	public List<CalendarChannelModel> getCalendarChannels() {
		long[] ptrs = nativeGetCalendarChannels();
		// Every returned pointer is wrapped without a validity check, and the list is sized to the
		// array; getCalendarChannelList is the variant that filters with isPtrValid.
		List<CalendarChannelModel> list = new ArrayList<CalendarChannelModel>(ptrs.length);
		for (long ptr : ptrs) {
			list.add(new CalendarChannelModel(ptr));
		}
		return list;
	}

	public List<CalendarChannelModel> getCalendarChannelList() {
		List<CalendarChannelModel> list = new ArrayList<CalendarChannelModel>();
		for (long ptr : nativeGetCalendarChannels()) {
			if (CppObject.isPtrValid(ptr)) {
				list.add(new CalendarChannelModel(ptr));
			}
		}
		return list;
	}
	
	public void fetchCalendarChannels(HttpCallback callback) {
		// Same request as fetchCalendarChannelsRequest: posts to "/channels/list" with no
		// parameters.
		nativeGetCalendarChannels(callback);
	}

	public void fetchCalendarChannelsRequest(HttpCallback callback) {
		nativeGetCalendarChannels(callback);
	}

	public void updateCalendarChannelsNative(Collection<CalendarChannelModel> models) {
		nativeUpdateCalendarChannels(CppObject.getNativePtrs(models));
	}
	
	public void updateCalendarChannels(Collection<CalendarChannelModel> models) {
		updateCalendarChannelsNative(models);
	}

	public boolean serverSyncCalendarChannels() {
		// Blocks until the server list has been parsed; returns false if the request or parsing
		// throws.
		return nativeServerSyncCalendarChannels();
	}
	
	public boolean serverSyncCalendarChannel(String channelId) {
		// Blocks while the channel's members are fetched and stored; returns false on any
		// exception or when the store's save fails.
		return nativeServerSyncCalendarChannel(channelId);
	}

	public List<CalendarChannelModel> getSharedCalendarChannels() {
		List<CalendarChannelModel> list = new ArrayList<CalendarChannelModel>();
		for (long ptr : nativeGetSharedCalendarChannels()) {
			if (CppObject.isPtrValid(ptr)) {
				list.add(new CalendarChannelModel(ptr));
			}
		}
		return list;
	}

	public CalendarChannelModel getSharedCalendarChannel(String channelId) {
		long ptr = nativeGetSharedCalendarChannel(channelId);
		// Returns null when isPtrValid rejects the pointer for this channel id.
		return CppObject.isPtrValid(ptr) ? new CalendarChannelModel(ptr) : null;
	}

	public List<CalendarChannelMemberModel> getSharedCalendarChannelMembers(String channelId) {
		List<CalendarChannelMemberModel> list = new ArrayList<CalendarChannelMemberModel>();
		for (long ptr : nativeGetSharedCalendarChannelMembers(channelId)) {
			if (CppObject.isPtrValid(ptr)) {
				list.add(new CalendarChannelMemberModel(ptr));
			}
		}
		return list;
	}

	public long saveSharedCalendarChannel(CalendarChannelModel channel) {
		// Returns the store's id for the saved channel; saveCalendarChannel treats a value of 0 or
		// less as failure.
		return nativeSaveSharedCalendarChannel(CppObject.safelyGetNativePtr(channel));
	}

	public boolean saveSharedCalendarChannelMembers(String channelId, Collection<CalendarChannelMemberModel> members) {
		return nativeSaveSharedCalendarChannelMembers(channelId, CppObject.getNativePtrs(members));
	}

	public boolean saveSharedCalendarChannelMember(String channelId, CalendarChannelMemberModel member) {
		return nativeSaveSharedCalendarChannelMember(channelId, CppObject.safelyGetNativePtr(member));
	}

	public boolean deleteSharedCalendarChannel(String channelId) {
		return nativeDeleteSharedCalendarChannel(channelId);
	}

	public void saveSharedCalendarChannelRequest(CalendarChannelModel channel, HttpCallback callback) {
		nativeSaveSharedCalendarChannelRequest(CppObject.safelyGetNativePtr(channel), callback);
	}

	public void saveSharedCalendarChannelMembersRequest(String channelId, Collection<CalendarChannelMemberModel> members,
			HttpCallback callback) {
		nativeSaveSharedCalendarChannelMembersRequest(channelId, CppObject.getNativePtrs(members), callback);
	}

	/**
	 * offset and limit are sent as given, for paging through a channel's members on the server.
	 */
	public void getSharedCalendarChannelMembersRequest(String channelId, int offset, int limit, HttpCallback callback) {
		nativeGetSharedCalendarChannelMembersRequest(channelId, offset, limit, callback);
	}

	public void deleteSharedCalendarChannelRequest(String channelId, HttpCallback callback) {
		nativeDeleteSharedCalendarChannelRequest(channelId, callback);
	}

	public void modifyMemberAuthorityRequest(String channelId, CalendarChannelMemberModel member, HttpCallback callback) {
		nativeModifySharedCalendarChannelMemberAuthorityRequest(channelId, CppObject.safelyGetNativePtr(member),
				callback);
	}

	public void getSharedCalendarChannelInviteUrlRequest(String channelId, HttpCallback callback) {
		nativeGetSharedCalendarChannelInviteURLRequest(channelId, callback);
	}

	public void quitSharedCalendarChannel(String channelId, HttpCallback callback) {
		nativeQuitSharedCalendarChannel(channelId, callback);
	}

	public long saveCalendarChannel(CalendarChannelModel channel) {
		long id = saveSharedCalendarChannel(channel);
		// Only a positive id triggers the broadcast; for example, an id of 0 returns 0 and
		// notifies nobody.
		if (id > 0) {
			sendChannelChangedBroadcast();
		}
		return id;
	}

	private void sendChannelChangedBroadcast() {
		// Goes through LocalBroadcastManager, so only receivers in this process registered for
		// this action hear it.
		Intent intent = new Intent("CalendarChannelChangedNotification");
		LocalBroadcastManager.getInstance(LibApplicationUtils.getContext()).sendBroadcast(intent);
	}

	// ------------------------------ Local Calendars Operation -----------------------------
	@Deprecated
	public void updateLocalCalendar(long localCalendarId, int newPrivacy) {
		LocalCalendarManager.getInstance().updateCalendar(localCalendarId, newPrivacy);
	}
	
	public List<CalendarModel> getLocalCalendars() {
		return LocalCalendarManager.getInstance().getCalendars();
	}

	public boolean deleteLocalEvent(CalendarEventModel event) {
		// Passes the event's localCalendarId, not an event id, to LocalCalendarManager.
		return LocalCalendarManager.getInstance().deleteLocalEvent(event.localCalendarId);
	}

	/**
	 * After accept/refuse/participant changes: the event as the server now has it replaces the local one.
	 * The answer decides which invitations the message lists show, so they are told to reload (the
	 * Messages tab drops this notice while its own accept is under way).
	 */
	private static final ApiClient.ResponseHook EVENT_STORING = new ApiClient.ResponseHook() {
		@Override
		public void apply(JSONObject response) {
			// A response without an "event" object stores nothing and sends no broadcast.
			JSONObject event = response.optJSONObject("event");
			if (event != null) {
				SyncManager.saveEvent(event);
				LocalBroadcastManager.getInstance(LibApplicationUtils.getContext()).sendBroadcast(new Intent("MessageChangedNotification"));
			}
		}
	};

	/** A sign-in answer is kept locally, where getEventSignInInfo reads it. */
	private static final ApiClient.ResponseHook SIGN_IN_STORING = new ApiClient.ResponseHook() {
		@Override
		public void apply(JSONObject response) {
			// optInt yields 0 when "rank" is absent, so a missing, zero or negative rank discards
			// the whole response.
			if (response.optInt("rank") <= 0) {
				return;
			}
			// The keys follow the field names used by EventSignInInfoModel records, which
			// getSignInInfoByKey later reads back.
			NativeHeap.Record info = new NativeHeap.Record("EventSignInInfoModel");
			info.put("Uid", response.optString("uid"));
			info.put("OriginalTime", response.optLong("original_time"));
			info.put("Rank", response.optInt("rank"));
			info.put("Time", response.optString("signin_time"));
			info.put("ContinuousOffset", response.optInt("continuous_offsets"));
			info.put("Percentage", response.optInt("beat_percentage"));
			// The gift block is optional; when it is absent, the Gift, Type, Url and ImgUrl keys
			// stay unset.
			JSONObject gift = response.optJSONObject("user_app_signin_gift");
			if (gift != null) {
				info.put("Gift", gift.optString("gift"));
				info.put("Type", gift.optInt("type"));
				info.put("Url", gift.optString("url"));
				info.put("ImgUrl", gift.optString("img"));
			}
			EventStore.saveSignInInfo(info);
		}
	};

	// ------------------------------ native method -----------------------------
	private static long nativeQuery(long beginTime, long endTime) {
		// Each private native* method below is a plain Java forward, either to EventStore for
		// stored data or to ApiClient for server requests.
		return EventStore.query(beginTime, endTime);
	}

	private static void nativeSaveEventAttachment(long p) {
		EventStore.saveAttachment(p);
	}

	private static long nativeGetEvent(long eventId, long instanceBeginTime) {
		return EventStore.getEvent(eventId, instanceBeginTime);
	}

	private static long nativeGetEvent(long p) {
		return EventStore.getEvent(p);
	}

	private static long nativeGetEvent(String uid, long originalTime) {
		return EventStore.getEvent(uid, originalTime);
	}

	private static long nativeSaveEvent(long currentEventPtr, long originalEventPtr, long instancePtr, int span,
			SyncCallback syncCallback, HttpCallback httpCallback) {
		// Local write, then the server sync through EventStore's sync hook.
		return EventStore.saveEvent(currentEventPtr, originalEventPtr, instancePtr, span, syncCallback, httpCallback);
	}

	private static void nativeDeleteEvent(long currentEventPtr, long instancePtr, int span, SyncCallback callback) {
		// Local delete, then the server sync through EventStore's sync hook.
		EventStore.deleteEvent(currentEventPtr, instancePtr, span, callback);
	}

	private static long[] nativeGetCalendarChannels() {
		return EventStore.getCalendarChannels();
	}

	private static void nativeUpdateCalendarChannels(long[] eventPtrs) {
		EventStore.updateCalendarChannels(eventPtrs);
	}

	private static void nativeAcceptEvent(long p, HttpCallback callback) {
		// Posting with EVENT_STORING means a successful reply both reaches the callback and
		// replaces the stored event.
		ApiClient.post("/events/accept", ApiClient.params("uid", NativeHeap.getString(p, "Uid"), "original_time", NativeHeap.getLong(p, "OriginalTime")), callback, EVENT_STORING);
	}

	private static void nativeUpdateParticipantRequest(long attendeePtr, long[] attendeesPtrs, HttpCallback callback) {
		// The first pointer is the event's, since updateParticipants passes event.getNative(); its
		// Uid and OriginalTime identify the event, and the attendee pointers are serialized by
		// ApiJson.attendees.
		ApiClient.post("/events/participants", ApiClient.params("uid", NativeHeap.getString(attendeePtr, "Uid"),
				"original_time", NativeHeap.getLong(attendeePtr, "OriginalTime"), "participants", ApiJson.attendees(attendeesPtrs)),
				callback, EVENT_STORING);
	}

	private static void nativeRefuseEvent(long p, HttpCallback callback) {
		ApiClient.post("/events/refuse", ApiClient.params("uid", NativeHeap.getString(p, "Uid"), "original_time", NativeHeap.getLong(p, "OriginalTime")), callback, EVENT_STORING);
	}

	private static void nativeTentativeEvent(long p, HttpCallback callback) {
		ApiClient.post("/events/tentative", ApiClient.params("uid", NativeHeap.getString(p, "Uid"), "original_time", NativeHeap.getLong(p, "OriginalTime")), callback, EVENT_STORING);
	}

	private static void nativeGetEventQRCode(String uid, long originalTime, HttpCallback callback) {
		// No response hook is attached, so the reply is not stored locally.
		ApiClient.post("/events/qrcode", ApiClient.params("uid", uid, "original_time", originalTime), callback);
	}

	private static void nativeGetActivityQRCode(String uid, long originalTime, HttpCallback callback) {
		ApiClient.post("/acts/qrcode", ApiClient.params("uid", uid, "original_time", originalTime), callback);
	}

	private static void nativeGetEventInformation(long id, String uid, long originalTime, HttpCallback callback) {
		// fetchEventInformationByKey sends id 0 here, so uid and original_time carry the lookup.
		ApiClient.post("/events/info", ApiClient.params("id", id, "uid", uid, "original_time", originalTime), callback);
	}
	
	private static long nativeGetEventSignInInfo(String uid, long originalTime) {
		return EventStore.getSignInInfo(uid, originalTime);
	}

	private static void nativeGetServerEventSignInInfo(String uid, long originalTime, HttpCallback callback) {
		// Both sign-in endpoints share SIGN_IN_STORING, so either reply can refresh the stored
		// sign-in record.
		ApiClient.post("/events/signin/info", ApiClient.params("uid", uid, "original_time", originalTime), callback, SIGN_IN_STORING);
	}

	private static void nativeSignIn(String uid, long originalTime, HttpCallback callback) {
		ApiClient.post("/events/signin", ApiClient.params("uid", uid, "original_time", originalTime), callback, SIGN_IN_STORING);
	}

	private static void nativeMarkOpened(long p, int state) {
		EventStore.markOpened(p, state);
	}

	private static void nativeScheduleAlarms() {
		EventStore.scheduleAlarms();
	}

	private static void nativeCancelAllAlarms() {
		EventStore.cancelAllAlarms();
	}

	private static long[] nativeGetFtsEvents(String query) {
		return EventStore.searchEvents(query);
	}

	private static boolean nativeServerSyncCalendarChannels() {
		// Blocking: the channel list from the server replaces the stored one.
		try {
			// ApiClient.execute returns the body synchronously; the parsed list goes to
			// CalendarHolder, and any exception, including malformed JSON, returns false.
			CalendarHolder.parseCalendarChannels(new JSONObject(ApiClient.execute("/channels/list", ApiClient.params())));
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	private static long[] nativeGetSharedCalendarChannels() {
		return EventStore.getSharedCalendarChannels();
	}

	private static long nativeGetSharedCalendarChannel(String channelId) {
		return EventStore.getSharedCalendarChannel(channelId);
	}

	private static long[] nativeGetSharedCalendarChannelMembers(String channelId) {
		return EventStore.getChannelMembers(channelId);
	}

	private static long nativeSaveSharedCalendarChannel(long p) {
		return EventStore.saveChannel(p);
	}

	private static boolean nativeSaveSharedCalendarChannelMembers(String channelId, long[] eventPtr) {
		return EventStore.saveChannelMembers(channelId, eventPtr);
	}

	private static boolean nativeSaveSharedCalendarChannelMember(String channelId, long memberPtr) {
		return EventStore.saveChannelMember(channelId, memberPtr);
	}

	private static boolean nativeDeleteSharedCalendarChannel(String channelId) {
		return EventStore.deleteSharedCalendarChannel(channelId);
	}
	
	private static void nativeSaveSharedCalendarChannelRequest(long channelPtr, HttpCallback callback) {
		ApiClient.post("/channels/save", ApiClient.params("channel", ApiJson.record(channelPtr)), callback);
	}

	private static void nativeSaveSharedCalendarChannelMembersRequest(String channelId, long[] memberPtrs, HttpCallback callback) {
		ApiClient.post("/channels/members/save", ApiClient.params("calendar_id", channelId, "members", ApiJson.records(memberPtrs)), callback);
	}

	private static void nativeDeleteSharedCalendarChannelRequest(String channelId, HttpCallback callback) {
		ApiClient.post("/channels/delete", ApiClient.params("calendar_id", channelId), callback);
	}

	private static void nativeModifySharedCalendarChannelMemberAuthorityRequest(String channelId, long memberPtr, HttpCallback callback) {
		ApiClient.post("/channels/member/authority", ApiClient.params("calendar_id", channelId, "member", ApiJson.record(memberPtr)), callback);
	}

	private static void nativeGetSharedCalendarChannelMembersRequest(String channelId, int offset, int limit, HttpCallback callback) {
		ApiClient.post("/channels/members", ApiClient.params("calendar_id", channelId, "offset", offset, "limit", limit), callback);
	}

	private static void nativeGetSharedCalendarChannelInviteURLRequest(String channelId, HttpCallback callback) {
		ApiClient.post("/channels/invite_url", ApiClient.params("calendar_id", channelId), callback);
	}

	private static void nativeQuitSharedCalendarChannel(String channelId, HttpCallback callback) {
		ApiClient.post("/channels/quit", ApiClient.params("calendar_id", channelId), callback);
	}

	private static void nativeShareEvent(long eventPtr, HttpCallback callback) {
		ApiClient.post("/events/share", ApiClient.params("uid", NativeHeap.getString(eventPtr, "Uid"),
				"original_time", NativeHeap.getLong(eventPtr, "OriginalTime")), callback);
	}

	private static boolean nativeServerSyncCalendarChannel(String channelId) {
		// Blocking: the channel's members from the server replace the stored ones.
		try {
			// A missing "result" array leaves the member list empty, and that empty list is still
			// passed to saveChannelMembers.
			JSONArray result = new JSONObject(ApiClient.execute("/channels/members", ApiClient.params("calendar_id", channelId)))
					.optJSONArray("result");
			List<CalendarChannelMemberModel> members = new ArrayList<>();
			for (int i = 0; result != null && i < result.length(); i++) {
				members.add(new CalendarChannelMemberModel(result.getJSONObject(i)));
			}
			// The boolean comes straight from the store's member save.
			return nativeSaveSharedCalendarChannelMembers(channelId, CppObject.getNativePtrs(members));
		} catch (Exception e) {
			return false;
		}
	}

	private static void nativeGetCalendarChannels(HttpCallback callback) {
		// Shared by fetchCalendarChannels and fetchCalendarChannelsRequest; the reply only reaches
		// the callback.
		ApiClient.post("/channels/list", ApiClient.params(), callback);
	}

	private static long nativeGetMomentEvent(long ptr) {
		// The pointer form uses the same EventStore.getEvent lookup as nativeGetEvent(long).
		return EventStore.getEvent(ptr);
	}

	private static long nativeGetMomentEvent(String uid, long originalTime) {
		return EventStore.getMomentEvent(uid, originalTime);
	}

}
