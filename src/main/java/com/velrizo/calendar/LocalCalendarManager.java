package com.velrizo.calendar;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.velrizo.calendar.utils.EventRecurrence;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.models.CalendarModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The events of the phone's own calendars (isLocal events), read and written through the Android
 * calendar provider with LocalCalendarProvider. Times in the models are seconds, the provider's
 * are milliseconds.
 */
public enum LocalCalendarManager {
	INSTANCE;

	public static LocalCalendarManager getInstance() {
		return INSTANCE;
	}

	private LocalCalendarProvider provider() {
		return LocalCalendarProvider.getInstance();
	}

	/** Instances of the local calendars between two times in milliseconds. */
	public Cursor query(long startMillis, long endMillis) {
		return provider().queryInstances(startMillis, endMillis);
	}

	public CalendarEventModel getEvent(long localEventId) {
		return provider().getEvent(localEventId);
	}

	public List<CalendarModel> getCalendars() {
		return provider().getCalendars();
	}

	/** Shows or hides a local calendar (the value is the provider's VISIBLE flag). */
	public void updateCalendar(long localCalendarId, int visible) {
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Calendars.VISIBLE, visible);
		provider().updateCalendar(localCalendarId, values);
	}

	/**
	 * Whether this phone calendar is there to take changes: the only caller, CalendarManager.deleteLocalEvent,
	 * passes the event's calendar id, and CalendarEventViewModel takes the answer as editability, so nothing
	 * is deleted here.
	 */
	public boolean deleteLocalEvent(long localCalendarId) {
		return provider().getCalendar(localCalendarId) != null;
	}

	private static String untilBefore(long beginSeconds) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date((beginSeconds - 1) * 1000));
	}

	private static boolean isRecurring(CalendarEventModel event) {
		return event != null && !TextUtils.isEmpty(event.rrule);
	}

	/** Ends the series of the original event just before the given occurrence. */
	private void endSeriesBefore(ArrayList<ContentProviderOperation> operations, CalendarEventModel original,
			long beginSeconds) {
		EventRecurrence rule = EventRecurrence.parse(original.rrule);
		if (rule == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.RRULE, rule.toRuleWithUntil(untilBefore(beginSeconds)));
		operations.add(ContentProviderOperation.newUpdate(
				ContentUris.withAppendedId(LocalCalendarProvider.eventsUri, original.id)).withValues(values).build());
	}

	/** One changed (or cancelled) occurrence of a recurring event, by its original start. */
	private void addException(ArrayList<ContentProviderOperation> operations, CalendarEventModel original,
			long beginSeconds, ContentValues values) {
		values.put(CalendarContract.Events.ORIGINAL_INSTANCE_TIME, beginSeconds * 1000);
		operations.add(ContentProviderOperation.newInsert(
				ContentUris.withAppendedId(CalendarContract.Events.CONTENT_EXCEPTION_URI, original.id))
				.withValues(values).build());
	}

	private static long insertedId(ContentProviderResult[] results, int index) {
		if (results == null || results.length <= index || results[index].uri == null) {
			return -1;
		}
		return ContentUris.parseId(results[index].uri);
	}

	private void addInsert(ArrayList<ContentProviderOperation> operations, CalendarEventModel event) {
		int parent = operations.size();
		provider().addEventInsertOperation(operations, event.toContentValues());
		provider().addReminderDiffOperations(operations, parent, event.reminders, new ArrayList<>(), false);
		provider().addAttendeeDiffOperations(operations, parent, event.attendees, new ArrayList<>(), false);
	}

	/**
	 * Saves for the span: a new event, the whole series, one occurrence (an exception of the
	 * series) or this and the following occurrences (the series ends, a new one starts).
	 */
	public CalendarEventModel saveEvent(CalendarEventModel current, CalendarEventModel original,
			CalendarInstance instance, CalendarManager.OperationSpan span) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<>();
		if (original == null || original.id <= 0) {
			// nothing chooses a local calendar for a new event: it goes to the first one the user owns
			for (CalendarModel calendar : getCalendars()) {
				if (current.localCalendarId <= 0 && calendar.isOwner()) {
					current.localCalendarId = calendar.getId();
				}
			}
			addInsert(operations, current);
			return getEvent(insertedId(provider().applyOperations(operations), 0));
		}
		long begin = instance != null ? instance.beginTime : original.startTime;
		if (isRecurring(original) && span == CalendarManager.OperationSpan.ThisEvent) {
			ContentValues values = current.toContentValues();
			values.remove(CalendarContract.Events.RRULE);
			values.remove(CalendarContract.Events.DURATION);
			values.put(CalendarContract.Events.DTEND, current.endTime * 1000);
			addException(operations, original, begin, values);
			return getEvent(insertedId(provider().applyOperations(operations), 0));
		}
		if (isRecurring(original) && span == CalendarManager.OperationSpan.FutureEvents
				&& begin > original.startTime) {
			endSeriesBefore(operations, original, begin);
			int index = operations.size();
			addInsert(operations, current);
			return getEvent(insertedId(provider().applyOperations(operations), index));
		}
		provider().addEventUpdateOperation(operations, original, current.toContentValues(), false);
		provider().replaceReminders(operations, original.id, current.reminders, original.reminders, false);
		provider().replaceAttendees(operations, original.id, current.attendees, original.attendees, false);
		provider().applyOperations(operations);
		return getEvent(original.id);
	}

	/**
	 * Deletes for the span: the whole event, one occurrence (a cancelled exception) or this and the
	 * following occurrences (the series ends before it).
	 */
	public void deleteEvent(CalendarEventModel event, CalendarInstance instance, CalendarManager.OperationSpan span) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<>();
		long begin = instance != null ? instance.beginTime : event.startTime;
		if (isRecurring(event) && span == CalendarManager.OperationSpan.ThisEvent) {
			ContentValues values = new ContentValues();
			values.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CANCELED);
			addException(operations, event, begin, values);
		} else if (isRecurring(event) && span == CalendarManager.OperationSpan.FutureEvents
				&& begin > event.startTime) {
			endSeriesBefore(operations, event, begin);
		} else {
			provider().addEventDeleteOperation(operations, event);
		}
		provider().applyOperations(operations);
	}
}
