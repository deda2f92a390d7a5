/*
 * Holds one calendar event and converts it between four forms: a server JSON object, a
 * calendar-provider row read through PROJECTION, a Parcel, and a NativeHeap record reached through
 * the CppObject pointer mPtr. populateFromJson, populateFromCursor and onPopulateFromNative fill
 * the public fields. toContentValues, fillNative and writeToParcel read them back out. Location is
 * kept as separate name and address fields but stored as one "name | address" string, and start
 * and end stay in seconds until toContentValues turns them into provider milliseconds.
 * getCalendarId and isSelfAttending remember their first answer, so the fields they read must be
 * settled first, or the calendar-id cache cleared.
 */
package com.velrizo.models;

import com.velrizo.db.NativeHeap;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.velrizo.account.AccountManager;
import com.velrizo.base.CppObject;
import com.velrizo.base.utils.LibApplicationUtils;
import com.velrizo.base.utils.LibStringUtils;
import com.velrizo.calendar.CalendarHolder;
import com.velrizo.calendar.model.EventType;
import com.velrizo.calendar.utils.DateException;
import com.velrizo.calendar.utils.Duration;
import com.velrizo.calendar.utils.EventRecurrence;
import com.velrizo.utils.ZXDate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The native-prefixed static helpers near the end store each field under a fixed key in the
 * NativeHeap record at a pointer. fillNative and onPopulateFromNative must use the same key for a
 * field, or a value written by one will not be read back by the other.
 */
public class CalendarEventModel extends CppObject implements Parcelable {

	/**
	 * Codes shared by eventType and source. nativeGetValidEventType accepts four runs (1–10,
	 * 1001–1007, 1101–1105 and 1201–1202), and isSpecialEventType treats only the last run as
	 * special. TYPE_ALT_1 has the same value as TYPE_1.
	 */
	public interface Type {
		int TYPE_1 = 1;
		int TYPE_2 = 2;
		int TYPE_3 = 3;
		int TYPE_4 = 4;
		int TYPE_5 = 5;
		int TYPE_6 = 6;
		int TYPE_7 = 7;
		int TYPE_8 = 8;
		int TYPE_9 = 9;
		int TYPE_10 = 10;

		int TYPE_ALT_1 = 1;
		int TYPE_1001 = 1001;
		int TYPE_1002 = 1002;
		int TYPE_1003 = 1003;
		int TYPE_1004 = 1004;
		int TYPE_1005 = 1005;
		int TYPE_1006 = 1006;
		int TYPE_1007 = 1007;

		int TYPE_1101 = 1101;
		int TYPE_1102 = 1102;
		int TYPE_1103 = 1103;
		int TYPE_1104 = 1104;
		int TYPE_1105 = 1105;

		int TYPE_1201 = 1201;
		int TYPE_1202 = 1202;
	}

	/**
	 * Keys read by populateFromJson. SEQUENCE_KEY, CREATED_AT_KEY and UPDATED_AT_KEY are declared
	 * here but not read there.
	 */
	public static interface JsonKeys {

		public static final String LATITUDE_KEY = "latitude";
		public static final String LONGITUDE_KEY = "longitude";
		public static final String DESCRIPTION_KEY = "description";
		public static final String AUDIO_URL_KEY = "audio_url";
		public static final String URL_KEY = "url";
		public static final String REMINDERS_KEY = "reminders";
		public static final String SIGNIN_START_KEY = "signin_start";
		public static final String SIGNIN_END_KEY = "signin_end";

		public static final String OWNER_ID_KEY = "owner_id";
		public static final String ORGANIZER_ID_KEY = "organizer_id";
		public static final String SELF_ATTENDEE_STATUS_KEY = "self_attendee_status";
		public static final String TYPE_KEY = "type";
		public static final String STATUS_KEY = "status";
		public static final String CLAZZ_KEY = "clazz";
		public static final String HAS_ATTENDEE_KEY = "hasAttendee";
		public static final String HAS_ALARM_JSON_KEY = "hasAlarm";
		public static final String IS_ALL_DAY_KEY = "isAllDay";
		public static final String START_KEY = "start";
		public static final String END_KEY = "end";
		public static final String TIMEZONE_KEY = "timezone";
		public static final String RRULE_KEY = "rrule";
		public static final String ORIGINAL_TIME_KEY = "original_time";
		public static final String ORIGINAL_IS_ALL_DAY_KEY = "original_isAllDay";
		public static final String ORIGINAL_EVENT_KEY = "original_event";
		public static final String UID_KEY = "uid";
		public static final String TITLE_KEY = "title";
		public static final String COLOR_KEY = "color";
		public static final String LOCATION_KEY = "location";
		public static final String SEQUENCE_KEY = "sequence";
		public static final String SOURCE_KEY = "source";
		public static final String COMPLETED_KEY = "completed";
		public static final String DELETED_KEY = "deleted";
		public static final String CREATED_AT_KEY = "created_at";
		public static final String UPDATED_AT_KEY = "updated_at";

	}

	/**
	 * These three names are provider column names. They sit in PROJECTION next to the *_COLUMN
	 * constants, and toContentValues also writes HAS_ALARM_KEY and HAS_ATTENDEE_DATA_KEY as
	 * columns.
	 */
	public static final String ORIGINAL_ALL_DAY_KEY = "originalAllDay";

	public static final String HAS_ALARM_KEY = "hasAlarm";

	public static final String HAS_ATTENDEE_DATA_KEY = "hasAttendeeData";
	public static final String ORGANIZER_KEY = "organizer";

	/**
	 * Each COL_ index must equal its column's position in PROJECTION, because populateFromCursor
	 * reads by position. For example, PROJECTION[14] is HAS_ALARM_KEY, matching COL_HAS_ALARM, and
	 * PROJECTION[21] is ORGANIZER_KEY, matching COL_ORGANIZER. Reordering PROJECTION without
	 * renumbering these silently shifts every read.
	 */
	public static final int COL_ID = 0;
	public static final int COL_SYNC_ID = 1;
	public static final int COL_CALENDAR_ID = 2;
	public static final int COL_TITLE = 3;
	public static final int COL_EVENT_LOCATION = 4;
	public static final int COL_DESCRIPTION = 5;
	public static final int COL_EVENT_COLOR = 6;
	public static final int COL_EVENT_STATUS = 7;
	public static final int COL_SELF_ATTENDEE_STATUS = 8;
	public static final int COL_DTSTART = 9;
	public static final int COL_DTEND = 10;
	public static final int COL_EVENT_TIMEZONE = 11;
	public static final int COL_DURATION = 12;
	public static final int COL_ALL_DAY = 13;
	public static final int COL_HAS_ALARM = 14; // 0 for false, 1 for true
	public static final int COL_RRULE = 15;
	public static final int COL_ORIGINAL_ID = 16;
	public static final int COL_ORIGINAL_SYNC_ID = 17;
	public static final int COL_ORIGINAL_INSTANCE_TIME = 18;
	public static final int COL_ORIGINAL_ALL_DAY = 19;
	public static final int COL_HAS_ATTENDEE_DATA = 20; // 0 for false, 1 for true
	/**
	 * Multiplies the second-based startTime and endTime when toContentValues hands them to
	 * Time.set, which takes milliseconds.
	 */
	public final static long MILLIS_PER_SECOND = 1000L;
	public static final int COL_ORGANIZER = 21;

	public static final int EVENT_KIND_ZERO = 0;
	public static final int EVENT_KIND_ONE = 1;

	/**
	 * 360 lies outside both the latitude range (-90 to 90) and the longitude range (-180 to 180),
	 * so it means "no coordinate". The native setters store it in place of NaN.
	 */
	public static final double DEFAULT_COORDINATE = 360.0;

	public static final int STATE_ZERO = 0;
	public static final int STATE_ONE = 1;
	public static final int STATE_TWO = 2;
	public static final int STATE_THREE = 3;
	public static final int STATE_FOUR = 4;
	public static final int STATE_FIVE = 5;
	public static final int STATE_SIX = 6;
	public static final int STATE_SEVEN = 7;
	public static final int STATE_EIGHT = 8;
	public static final int STATE_NINE = 9;
	public static final int STATE_ELEVEN = 11;

	public static final int MAX_RECURRENCE_DAYS = 90;

	public static final int MODE_ZERO = 0;
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;

	public static final int LEVEL_ZERO = 0;
	public static final int LEVEL_ONE = 1;
	public static final int LEVEL_TWO = 2;

	public final static long MILLIS_PER_MINUTE = 60 * 1000L;
	/**
	 * Default for localCalendarId and the sign-in times, and the fallback when the sign-in keys
	 * are missing from JSON.
	 */
	private static final long UNSET_ID = -1;
	/**
	 * The spaces are part of the separator, so "Hall|Wing" has no separator and is treated
	 * entirely as a name.
	 */
	private static final String LOCATION_SEPARATOR = " | ";

	public final static long MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;
	/**
	 * toContentValues uses this as the shortest all-day span. putDuration rounds with
	 * SECONDS_PER_DAY, because it works on the second-based fields.
	 */
	public final static long MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;
	public final static long SECONDS_PER_MINUTE = 60L;
	public final static long SECONDS_PER_HOUR = 60 * SECONDS_PER_MINUTE;
	public final static long SECONDS_PER_DAY = 24 * SECONDS_PER_HOUR;

	public static final String TAG = "CalendarEventModel";

	public static final String ID_COLUMN = "_id";
	public static final String SYNC_ID_COLUMN = "_sync_id";
	public static final String CALENDAR_ID_COLUMN = "calendar_id";
	public static final String TITLE_COLUMN = "title";
	public static final String EVENT_LOCATION_COLUMN = "eventLocation";
	public static final String DESCRIPTION_COLUMN = "description";
	public static final String EVENT_COLOR_COLUMN = "eventColor";
	public static final String EVENT_STATUS_COLUMN = "eventStatus";
	public static final String SELF_ATTENDEE_STATUS_COLUMN = "selfAttendeeStatus";
	public static final String DTSTART_COLUMN = "dtstart";
	public static final String DTEND_COLUMN = "dtend";
	public static final String EVENT_TIMEZONE_COLUMN = "eventTimezone";
	public static final String DURATION_COLUMN = "duration";
	public static final String ALL_DAY_COLUMN = "allDay";
	public static final String RRULE_COLUMN = "rrule";
	public static final String ORIGINAL_ID_COLUMN = "original_id";
	public static final String ORIGINAL_SYNC_ID_COLUMN = "original_sync_id";
	public static final String ORIGINAL_INSTANCE_TIME_COLUMN = "originalInstanceTime";

	/**
	 * The column order here defines the COL_ indices above and must stay in step with them.
	 */
	public static final String[] PROJECTION = new String[] { ID_COLUMN,
			SYNC_ID_COLUMN, CALENDAR_ID_COLUMN, TITLE_COLUMN,
			EVENT_LOCATION_COLUMN, DESCRIPTION_COLUMN, EVENT_COLOR_COLUMN,
			EVENT_STATUS_COLUMN, SELF_ATTENDEE_STATUS_COLUMN, DTSTART_COLUMN,
			DTEND_COLUMN, EVENT_TIMEZONE_COLUMN, DURATION_COLUMN,
			ALL_DAY_COLUMN, HAS_ALARM_KEY, RRULE_COLUMN, ORIGINAL_ID_COLUMN,
			ORIGINAL_SYNC_ID_COLUMN, ORIGINAL_INSTANCE_TIME_COLUMN,
			ORIGINAL_ALL_DAY_KEY, HAS_ATTENDEE_DATA_KEY, ORGANIZER_KEY };

	/**
	 * A projection of only the event id and its calendar id.
	 */
	public static final String[] ID_CALENDAR_PROJECTION = new String[] {
			ID_COLUMN, CALENDAR_ID_COLUMN };

	/**
	 * Rebuilds models through the private Parcel constructor, which reads fields in
	 * writeToParcel's order.
	 */
	public static final Parcelable.Creator<CalendarEventModel> CREATOR = new Parcelable.Creator<CalendarEventModel>() {
		@Override
		public CalendarEventModel createFromParcel(Parcel in) {
			return new CalendarEventModel(in);
		}

		@Override
		public CalendarEventModel[] newArray(int size) {
			return new CalendarEventModel[size];
		}
	};

	/**
	 * When true, isOrganizedBy answers true for any user, isEditable answers false, and
	 * getCalendarId builds the key from localCalendarId.
	 */
	public boolean isLocal = false;

	public long id = -1;
	public long ownerId = -1;
	public long organizerId = -1;
	public String audioUrl = null;
	public boolean completed = false;
	public boolean editAllowed = false;
	/**
	 * startTime and endTime are in seconds: populateFromCursor divides provider milliseconds by
	 * 1000, and toContentValues multiplies back. -1 means unset, and isValid rejects it.
	 */
	public long startTime = -1;
	public long endTime = -1;
	public boolean hasAlarm = false;
	public boolean hasAttendee = false;
	public boolean isAllDay = false;
	public String locationName = null;
	public String locationAddress = null;
	public double longitude = DEFAULT_COORDINATE; // make it an invalid coordinate
	public double latitude = DEFAULT_COORDINATE; // make it an invalid coordinate
	public String description = null;
	public String rrule = null;
	public String timezone = null;
	public String title = null;
	/**
	 * 1 equals Type.TYPE_1, which is also the value nativeGetValidEventType falls back to.
	 */
	public int eventType = 1;
	public String uid = null;
	public String url = null;

	/**
	 * addAttendee, addAttendees and clearAttendees keep hasAttendee in step with this list.
	 * Editing the list directly does not, although toContentValues recomputes hasAttendee from the
	 * size.
	 */
	public ArrayList<CalendarAttendeeModel> attendees = new ArrayList<CalendarAttendeeModel>();
	public ArrayList<CalendarReminderModel> reminders = new ArrayList<CalendarReminderModel>();
	public String syncId = null;
	public String originalSyncId = null;
	/**
	 * populateFromCursor fills this only when the row has a non-empty original sync id. Otherwise
	 * it keeps its value, 0 for a new model.
	 */
	public long originalTime = 0l;
	public boolean originalAllDay = false;
	public String originalEvent = null;
	public String durationString = null;
	public int scheduled = 0;
	public int dirty = 0;
	public int deleted = 0;
	public String updatedAt = null;

	/**
	 * Filled from the native "Attachments" children. fillNative does not write it back, and
	 * writeToParcel does not carry it.
	 */
	private List<FeedModel> feeds = new ArrayList<FeedModel>();

	/**
	 * Written as the provider's calendar_id column, and the basis of getCalendarId for local
	 * events.
	 */
	public long localCalendarId = UNSET_ID;

	public int color;
	public int status;
	public int clazz;
	public int source;
	public int selfAttendeeStatus;

	/**
	 * Stay -1 unless JSON supplies sign-in times or the setters are called. Neither field is
	 * written by writeToParcel.
	 */
	private long signinStart = UNSET_ID;
	private long signinEnd = UNSET_ID;

	public CalendarAttendeeModel organizer;
	public CalendarAttachmentModel attachment;
	public CalendarCompletionModel completion;
	/**
	 * When non-empty, getCalendarId returns it directly and caches nothing.
	 */
	public String calendarKey;

	/**
	 * Remembered fallback from getCalendarId, used only while calendarKey is empty.
	 */
	private String cachedCalendarId;
	/**
	 * null means not yet computed. isSelfAttending fills it once, and writeToParcel carries it, so
	 * a parceled copy keeps the old answer.
	 */
	private Boolean selfAttendingCache;

	/**
	 * The organizer does not count, so an event whose only active attendee is its organizer
	 * returns false. A null or empty list also returns false.
	 */
	public boolean hasActiveAttendee() {
		if (attendees == null || attendees.isEmpty()) {
			return false;
		}

		for (CalendarAttendeeModel model : attendees) {
			if (model.isActive() && !model.isOrganizer()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Starts in the device's default time zone. The cursor constructor builds on this, so a row
	 * with an empty time zone keeps the default.
	 */
	public CalendarEventModel() {
		super();

		timezone = TimeZone.getDefault().getID();

		mPtr = (long) 0;
	}

	/**
	 * Wraps an existing native record at ptr and reads its fields from that record at once.
	 */
	public CalendarEventModel(long ptr) {
		super();
		mPtr = ptr;
		populateFromNative(mPtr);
	}

	/**
	 * Reads every value in exactly the order writeToParcel writes it; any change to one side must
	 * be mirrored in the other. List elements and nested parcelables are rebuilt with their own
	 * class loaders.
	 */
	private CalendarEventModel(Parcel in) {
		super();
		isLocal = in.readByte() != 0;
		id = in.readLong();
		ownerId = in.readLong();
		organizerId = in.readLong();
		audioUrl = in.readString();
		clazz = in.readInt();
		completed = in.readByte() != 0;
		color = in.readInt();
		startTime = in.readLong();
		endTime = in.readLong();
		hasAttendee = in.readByte() != 0;
		isAllDay = in.readByte() != 0;
		source = in.readInt();
		locationName = in.readString();
		locationAddress = in.readString();
		longitude = in.readDouble();
		latitude = in.readDouble();
		description = in.readString();
		rrule = in.readString();
		selfAttendeeStatus = in.readInt();
		status = in.readInt();
		timezone = in.readString();
		title = in.readString();
		eventType = in.readInt();
		uid = in.readString();
		url = in.readString();
		attendees.clear();
		attendees
				.addAll(in.readArrayList(CalendarAttendeeModel.class
						.getClassLoader()));
		reminders.clear();
		reminders.addAll(in.readArrayList(CalendarReminderModel.class
				.getClassLoader()));
		syncId = in.readString();
		originalSyncId = in.readString();
		originalTime = in.readLong();
		originalAllDay = in.readByte() != 0;
		originalEvent = in.readString();
		organizer = in.readParcelable(CalendarAttendeeModel.class
				.getClassLoader());
		durationString = in.readString();
		scheduled = in.readInt();
		dirty = in.readInt();
		deleted = in.readInt();
		updatedAt = in.readString();
		localCalendarId = in.readLong();
		attachment = in.readParcelable(CalendarAttachmentModel.class
				.getClassLoader());
		completion = in.readParcelable(CalendarCompletionModel.class
				.getClassLoader());
		calendarKey = in.readString();
		selfAttendingCache = (Boolean) in.readSerializable();
	}

	/**
	 * Calls super() rather than this(), so timezone is not defaulted here. populateFromJson then
	 * sets it, to an empty string when the key is missing.
	 */
	public CalendarEventModel(JSONObject json) {
		super();
		populateFromJson(json);
	}

	/**
	 * Runs this() first so the default time zone, the -1 times and the -1 id are in place before
	 * populateFromCursor decides what to overwrite.
	 */
	public CalendarEventModel(Cursor cursor) {
		this();
		populateFromCursor(cursor);
	}

	/**
	 * Builds one model per array index, keeping the array's order.
	 */
	public static List<CalendarEventModel> fromJsonArray(JSONArray jsonArray) {
		List<CalendarEventModel> models = new ArrayList<CalendarEventModel>();
		int length = jsonArray.length();
		for (int i = 0; i < length; ++i) {
			JSONObject obj = jsonArray.optJSONObject(i);
			CalendarEventModel event = new CalendarEventModel(obj);
			models.add(event);
		}

		return models;
	}

	/**
	 * Copies the given items into the model's own list, so later changes to the caller's list do
	 * not affect it. Passing null just empties the list.
	 */
	public void setFeeds(List<FeedModel> feeds) {
		this.feeds.clear();
		if (feeds != null) {
			this.feeds.addAll(feeds);
		}
	}

	/**
	 * Returns the live internal list, so callers' edits change the model.
	 */
	public List<FeedModel> getFeeds() {
		return this.feeds;
	}

	/**
	 * Refills the same list object rather than replacing it, so anyone holding a reference to
	 * attendees sees the result. hasAttendee is left as it was.
	 */
	public void removeOrganizerAttendees() {
		ArrayList<CalendarAttendeeModel> newAttendees = new ArrayList<CalendarAttendeeModel>();
		for (CalendarAttendeeModel attendee : attendees) {
			if (attendee.role != CalendarAttendeeModel.RELATIONSHIP_ORGANIZER) {
				newAttendees.add(attendee);
			}
		}

		attendees.clear();
		attendees.addAll(newAttendees);
	}

	public String getCalendarKey() {
		return calendarKey;
	}

	/**
	 * With org.json opt* getters, missing numbers read as 0, missing strings as "", and missing
	 * doubles as NaN. Flags are true only when the value is exactly 1, so 2 or true reads as
	 * false. Fields are overwritten, except reminders, which are appended.
	 */
	public void populateFromJson(JSONObject json) {

		ownerId = json.optLong(JsonKeys.OWNER_ID_KEY);
		organizerId = json.optLong(JsonKeys.ORGANIZER_ID_KEY);
		selfAttendeeStatus = json.optInt(JsonKeys.SELF_ATTENDEE_STATUS_KEY);
		// A missing or unknown type becomes TYPE_1. For example, 0 from a missing key maps to 1,
		// while 1003 passes through.
		eventType = nativeGetValidEventType(json.optInt(JsonKeys.TYPE_KEY));
		status = json.optInt(JsonKeys.STATUS_KEY);
		clazz = json.optInt(JsonKeys.CLAZZ_KEY);
		hasAttendee = (json.optInt(JsonKeys.HAS_ATTENDEE_KEY) == 1);
		isAllDay = (json.optInt(JsonKeys.IS_ALL_DAY_KEY) == 1);
		startTime = json.optLong(JsonKeys.START_KEY);
		endTime = json.optLong(JsonKeys.END_KEY);
		timezone = json.optString(JsonKeys.TIMEZONE_KEY);
		rrule = json.optString(JsonKeys.RRULE_KEY);
		originalTime = json.optLong(JsonKeys.ORIGINAL_TIME_KEY);
		originalAllDay = (json.optInt(JsonKeys.ORIGINAL_IS_ALL_DAY_KEY) == 1);
		originalEvent = json.optString(JsonKeys.ORIGINAL_EVENT_KEY);
		uid = json.optString(JsonKeys.UID_KEY);
		title = json.optString(JsonKeys.TITLE_KEY);
		color = json.optInt(JsonKeys.COLOR_KEY);
		String location = json.optString(JsonKeys.LOCATION_KEY);
		// One "name | address" string feeds both fields. "Hall | North Wing" gives name "Hall" and
		// address "North Wing", and "Hall" alone gives name "Hall" and a null address.
		locationName = extractLocationName(location);
		locationAddress = extractLocationAddress(location);
		source = json.optInt(JsonKeys.SOURCE_KEY);
		completed = (json.optInt(JsonKeys.COMPLETED_KEY) == 1);
		deleted = json.optInt(JsonKeys.DELETED_KEY);
		// A missing coordinate arrives as NaN. The native setters store 360 instead, and
		// isSameLocation never finds NaN equal to anything.
		latitude = json.optDouble(JsonKeys.LATITUDE_KEY);
		longitude = json.optDouble(JsonKeys.LONGITUDE_KEY);
		description = json.optString(JsonKeys.DESCRIPTION_KEY);
		audioUrl = json.optString(JsonKeys.AUDIO_URL_KEY);
		url = json.optString(JsonKeys.URL_KEY);

		// Appends to any reminders already present, so calling this twice on one model duplicates
		// them.
		JSONArray json_reminders = json.optJSONArray(JsonKeys.REMINDERS_KEY);
		if (json_reminders != null) {
			int count = json_reminders.length();
			for (int i = 0; i < count; i++) {
				JSONObject json_reminder = json_reminders.optJSONObject(i);
				CalendarReminderModel reminder = new CalendarReminderModel(
						json_reminder);
				reminders.add(reminder);

			}
		}

		// Unlike the other numeric keys, the sign-in times fall back to -1, not 0, when absent.
		signinStart = json.optLong(JsonKeys.SIGNIN_START_KEY, UNSET_ID);
		signinEnd = json.optLong(JsonKeys.SIGNIN_END_KEY, UNSET_ID);
	}

	public static String extractLocationAddress(String locationName) {
		return splitLocation(locationName, false);
	}

	public static String extractLocationName(String locationName) {
		return splitLocation(locationName, true);
	}

	/**
	 * Splits at the first separator only. Both "" and null give null for either part. With no
	 * separator the whole string is the name and the address is null. "A | B | C" gives name "A"
	 * and address "B | C".
	 */
	private static String splitLocation(String locationName, boolean returnName) {

		String result = null;

		if (TextUtils.isEmpty(locationName)) {
			return result;
		}

		int index = locationName.indexOf(LOCATION_SEPARATOR);

		if (index < 0) { // the string is the name
			if (returnName) {
				result = locationName;
			}
		} else { // the string is "name | address"

			if (returnName) {

				// get the name
				result = locationName.substring(0, index);

			} else {

				// get the address

				result = locationName.substring(
						index + LOCATION_SEPARATOR.length(),
						locationName.length());

			}

		}

		return result;

	}

	/**
	 * Inverse of splitLocation. With both parts present it returns "name | address". With only the
	 * name it returns the name. Otherwise it returns the address argument unchanged, which may be
	 * null or "".
	 */
	public static String joinLocation(String locationName, String locationAdress) {
		// without a name the address is returned as it is
		String result = locationAdress;

		boolean locationNameNull = TextUtils.isEmpty(locationName);

		boolean locationAddressNull = TextUtils.isEmpty(locationAdress);

		if (locationNameNull || locationAddressNull) {

			if (!locationNameNull) {
				result = locationName;
			}

		} else { // they are both not null
			result = locationName + LOCATION_SEPARATOR + locationAdress;
		}

		return result;

	}

	/**
	 * Needs a non-empty title and both times set; it does not check that the end follows the
	 * start.
	 */
	public boolean isValid() {
		return TextUtils.isEmpty(title) == false && this.startTime != -1
				&& this.endTime != -1;
	}

	/**
	 * Compares the two native records through nativeIsUnchanged, so only what is in the records
	 * counts, not fields that fillNative does not write.
	 */
	public boolean isUnchanged(CalendarEventModel other) {

		if (other == null) {
			return false;
		}

		return nativeIsUnchanged(getNative(), other.getNative());
	}

	private boolean equalsNullable(String a, String b) {
		return (a == null && b == null) || (a != null && a.equals(b));
	}

	/**
	 * Builds the provider row. The times are shifted onto the first weekly rule day by
	 * applyRecurrence, all-day events are pinned to UTC midnights, and a recurring event gets a
	 * DURATION in place of DTEND. Calling it also updates the hasAttendee field as a side effect.
	 */
	public ContentValues toContentValues() {
		boolean isAllDay = this.isAllDay;
		String rrule = this.rrule;
		String timezone = this.timezone;
		if (timezone == null) {
			timezone = TimeZone.getDefault().getID();
		}

		// Both Times use the event's zone, or the device zone when timezone is null, so wall-clock
		// fields match the event's zone before any all-day rewrite.
		Time date1 = new Time(timezone), date2 = new Time(timezone);
		date1.set(startTime * MILLIS_PER_SECOND);
		date2.set(endTime * MILLIS_PER_SECOND);
		// Must run before start and end are taken from the Times, so that DTSTART lands on a day
		// the weekly rule actually uses.
		applyRecurrence(date1, date2, rrule);
		long start, end;
		// Clearing the time of day and relabelling the zone as UTC keeps the local calendar date
		// but moves it to UTC midnight. If start and end normalize to the same midnight, end
		// becomes start plus 86,400,000 ms, one full day.
		if (isAllDay) {
			// All-day events are stored at midnight in UTC, lasting at least one day.
			timezone = "UTC";
			date1.hour = 0;
			date1.minute = 0;
			date1.second = 0;
			date1.timezone = timezone;
			start = date1.normalize(true);
			date2.hour = 0;
			date2.minute = 0;
			date2.second = 0;
			date2.timezone = timezone;
			end = date2.normalize(true);
			if (end < start + MILLIS_PER_DAY) {
				end = start + MILLIS_PER_DAY;
			}
		} else {
			// Records the Time's own zone name, which is the event zone or the device default
			// chosen above.
			timezone = date1.timezone;
			start = date1.toMillis(true);
			end = date2.toMillis(true);
		}

		// Recomputed from the list, so direct edits to attendees are still reflected.
		hasAttendee = attendees.size() > 0;

		ContentValues eventValues = new ContentValues();

		eventValues.put(CALENDAR_ID_COLUMN, localCalendarId);

		eventValues.put(TITLE_COLUMN, title);
		if (description != null) {
			eventValues.put(DESCRIPTION_COLUMN, description.trim());
		} else {
			eventValues.put(DESCRIPTION_COLUMN, (String) null);
		}

		// Only the name goes into eventLocation; locationAddress is not written to the provider.
		if (locationName != null) {
			eventValues.put(EVENT_LOCATION_COLUMN, locationName.trim());
		} else {
			eventValues.put(EVENT_LOCATION_COLUMN, (String) null);
		}

		eventValues.put(EVENT_STATUS_COLUMN, status);
		eventValues.put(DTSTART_COLUMN, start);

		// Per the provider's recurring-event convention, RRULE rows carry DURATION with DTEND
		// null, and single events carry DTEND with DURATION null.
		if (TextUtils.isEmpty(rrule) == false) {
			eventValues.put(RRULE_COLUMN, rrule);
			putDuration(eventValues);
		} else {
			eventValues.put(DURATION_COLUMN, (String) null);
			eventValues.put(DTEND_COLUMN, end);
		}

		eventValues.put(EVENT_TIMEZONE_COLUMN, timezone);
		eventValues.put(ALL_DAY_COLUMN, isAllDay ? 1 : 0);
		// The alarm flag comes from the reminders list, not from the hasAlarm field. Attendee data
		// is always flagged as present.
		eventValues.put(HAS_ALARM_KEY, hasReminders() ? 1 : 0);
		eventValues.put(HAS_ATTENDEE_DATA_KEY, 1);
		return eventValues;

	}

	/**
	 * Resets hasAttendee together with the list.
	 */
	public void clearAttendees() {
		attendees.clear();
		hasAttendee = false;
	}

	public void clearReminders() {
		reminders.clear();
	}

	/**
	 * Updates hasAttendee after every add, so it is true once any attendee exists.
	 */
	public void addAttendee(CalendarAttendeeModel attendee) {
		attendees.add(attendee);
		hasAttendee = attendees.size() > 0;
	}

	public void addAttendees(List<CalendarAttendeeModel> attendees) {
		this.attendees.addAll(attendees);
		hasAttendee = this.attendees.size() > 0;
	}

	public void addReminders(ArrayList<CalendarReminderModel> reminders) {
		this.reminders.addAll(reminders);
	}

	/**
	 * Uses the unshifted second-based fields, not the recurrence-adjusted Times. An end of 3600 s
	 * after the start gives "P3600S". For all-day events the span rounds up to whole days: 90000 s
	 * gives (90000+86399)/86400 = 2, so "P2D", and exactly 86400 s gives "P1D".
	 */
	private void putDuration(ContentValues values) {

		long end = endTime;
		long start = startTime;

		String durationString = this.durationString;
		boolean isAllDay = this.isAllDay;

		// If we have a valid end time, use it to generate the duration.
		if (end >= start) {
			if (isAllDay) {
				// Round up to whole days for all day events.
				durationString = "P" + (end - start + SECONDS_PER_DAY - 1)
						/ SECONDS_PER_DAY + "D";
			} else {
				durationString = "P" + (end - start) + "S";
			}
		}
		// Otherwise, without a duration string, use the default.
		else if (TextUtils.isEmpty(durationString)) {
			if (isAllDay) {
				durationString = "P1D";
			} else {
				durationString = "P3600S";
			}
		}

		// Remove the end time.
		values.put(DURATION_COLUMN, durationString);
		values.put(DTEND_COLUMN, (Long) null);
	}

	/**
	 * For a WEEKLY rule with BYDAY, moves both dates forward by the same number of days to the
	 * first listed weekday at or after the start's weekday. Anything else, including an unparsable
	 * rule, leaves the dates untouched.
	 */
	private void applyRecurrence(Time date1, Time date2, String rrule) {
		if (TextUtils.isEmpty(rrule) == false) {
			EventRecurrence r = EventRecurrence.parse(rrule);
			if (r != null && r.freq == EventRecurrence.WEEKLY
					&& r.byday != null && r.byday.length <= r.bydayCount) {

				int startDay = EventRecurrence.day2TimeDay(r.wkst);
				int currentDay = date1.weekDay;

				int endDay = Integer.MAX_VALUE;
				// Trace with week start 0, current day 3, and days 1 and 5. Day 1 is not after 3,
				// but endDay is still unset, so endDay becomes 1. Day 5 is after 3, and endDay 1
				// lies before the current day, so endDay becomes 5, and the shift is 2. With only
				// day 1, endDay stays 1, wraps to 8, and the shift is 5.
				for (int i = 0; i < r.bydayCount; i++) {
					int normalizedDay = EventRecurrence.day2TimeDay(r.byday[i]);

					// Stop if any day lands on the current day
					// because the start time will work.
					if (normalizedDay == currentDay) {
						return;
					}
					// Days before the week start are moved into the following week, so that
					// comparisons run within one week-start-based ordering.
					if (normalizedDay < startDay) {
						normalizedDay += 7;
					}
					if ((normalizedDay > currentDay)
							&& ((normalizedDay < endDay)
									|| (endDay < currentDay))) {
						endDay = normalizedDay;
					}
					if ((endDay == Integer.MAX_VALUE || endDay < currentDay)
							&& (normalizedDay < endDay)) {
						endDay = normalizedDay;
					}
				}
				// A day still earlier than the start's weekday belongs to the next week.
				if (endDay < currentDay) {
					endDay += 7;
				}
				int addDay = endDay - currentDay;

				date1.monthDay += addDay;
				date2.monthDay += addDay;
				// Normalizing carries monthDay overflow into the month and year, so adding days
				// past the month end is allowed.
				date1.normalize(true);
				date2.normalize(true);
			}
		}
	}

	/**
	 * Replaces the attendee, reminder and feed lists and the organizer, attachment and completion
	 * with clones, so edits to the copy leave this model's lists and nested models untouched.
	 */
	@Override
	public CalendarEventModel clone() throws CloneNotSupportedException {
		CalendarEventModel other = null;
		try {
			other = (CalendarEventModel) super.clone();

			other.attendees = new ArrayList<CalendarAttendeeModel>();
			other.attendees.addAll(CalendarAttendeeModel
					.cloneList(this.attendees));

			other.reminders = new ArrayList<CalendarReminderModel>();
			other.reminders.addAll(CalendarReminderModel
					.cloneList(this.reminders));

			other.feeds = new ArrayList<FeedModel>();
			other.feeds.addAll(FeedModel.cloneList(feeds));

			other.copyOrganizer(this);
			other.copyAttachment(this);
			other.copyCompletion(this);

		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return other;
	}

	private void copyOrganizer(CalendarEventModel calendarEventModel) {
		if (calendarEventModel.organizer != null) {
			try {
				this.organizer = calendarEventModel.organizer.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads by the COL_ positions, so the cursor must use PROJECTION and already be on a row; an
	 * empty or null cursor only logs. Start comes from DTSTART. End comes from DURATION when
	 * present, otherwise from DTEND.
	 */
	public void populateFromCursor(Cursor cursor) {
		if (cursor == null || cursor.getCount() < 1) {
			Log.wtf(TAG,
					"Attempted to build non-existent model or from an incorrect query.");
			return;
		}

		id = cursor.getLong(COL_ID);
		localCalendarId = cursor.getLong(COL_CALENDAR_ID);
		color = cursor.getInt(COL_EVENT_COLOR);
		title = cursor.getString(COL_TITLE);
		locationName = cursor.getString(COL_EVENT_LOCATION);
		description = cursor.getString(COL_DESCRIPTION);
		status = cursor.getInt(COL_EVENT_STATUS);
		selfAttendeeStatus = cursor.getInt(COL_SELF_ATTENDEE_STATUS);

		long dtstart = cursor.getLong(COL_DTSTART);
		// Provider milliseconds become seconds by integer division, so any sub-second part is
		// dropped.
		startTime = dtstart / 1000l;

		durationString = cursor.getString(COL_DURATION);
		// A start of 1,000,000 ms and a one-hour duration (3,600,000 ms) give an end of 4,600,000
		// ms, stored as 4600 s. A negative duration is logged and leaves endTime as it was.
		if (!TextUtils.isEmpty(durationString)) {
			Duration duration = new Duration();
			try {
				duration.parse(durationString);

				long dtend = dtstart + duration.getMillis();
				if (dtend >= dtstart)
					endTime = dtend / 1000l;
				else
					Log.d(TAG, "Invalid duration string: " + durationString);

			} catch (DateException e) {
				Log.d(TAG, "Error parsing duration string " + durationString, e);
			}

			// With a fresh model, a parse failure leaves endTime at -1, so the event gets zero
			// length rather than an unset end.
			if (endTime == -1)
				endTime = startTime;
		} else {
			// Only an end not after the start is replaced. On a fresh model endTime is -1, so
			// DTEND is always read there.
			if (endTime <= startTime)
				endTime = cursor.getLong(COL_DTEND) / 1000l;
		}

		String eventTimezone = cursor.getString(COL_EVENT_TIMEZONE);
		if (!TextUtils.isEmpty(eventTimezone))
			timezone = eventTimezone;

		isAllDay = cursor.getInt(COL_ALL_DAY) == 1;
		hasAlarm = cursor.getInt(COL_HAS_ALARM) == 1;
		rrule = cursor.getString(COL_RRULE);
		syncId = cursor.getString(COL_SYNC_ID);
		originalSyncId = cursor.getString(COL_ORIGINAL_SYNC_ID);
		// The original instance time is taken only for exception rows, those linked to a parent by
		// a non-empty original sync id.
		if (!TextUtils.isEmpty(originalSyncId)) {
			originalTime = cursor.getLong(COL_ORIGINAL_INSTANCE_TIME);
		}
		originalAllDay = cursor.getInt(COL_ORIGINAL_ALL_DAY) == 1;
		hasAttendee = cursor.getInt(COL_HAS_ATTENDEE_DATA) == 1;
	}

	public boolean isBuiltInCalendar() {
		return CalendarHolder.isBuiltInCalendar(calendarKey);
	}

	@Override
	protected long onNativeNew() {
		return nativeNew();
	}

	@Override
	protected void onFreeNative(long ptr) {
		nativeFree(ptr);
	}

	@Override
	protected boolean isAutoFreeWhenFinalize() {
		return true;
	}

	/**
	 * Overwrites the fields from the native record. The reminder, attendee and feed lists are
	 * cleared and rebuilt from child pointers. hasAlarm, localCalendarId, syncId and the other
	 * provider-only fields are not touched.
	 */
	@Override
	protected void onPopulateFromNative(long ptr) {
		this.id = nativeGetId(ptr);
		this.ownerId = nativeGetOwnerId(ptr);
		this.organizerId = nativeGetOrganizerId(ptr);
		this.selfAttendeeStatus = nativeGetSelfAttendeeStatus(ptr);
		this.status = nativeGetStatus(ptr);
		this.clazz = nativeGetClazz(ptr);
		this.hasAttendee = nativeGetHasAttendee(ptr) > 0;
		this.isAllDay = nativeGetIsAllDay(ptr) > 0;
		this.startTime = nativeGetStart(ptr);
		this.endTime = nativeGetEnd(ptr);
		this.timezone = nativeGetTimeZone(ptr);
		this.rrule = nativeGetRrule(ptr);
		this.originalTime = nativeGetOriginalTime(ptr);
		this.originalAllDay = nativeGetOriginalIsAllDay(ptr) > 0;
		this.originalEvent = nativeGetOriginalEvent(ptr);
		this.uid = nativeGetUid(ptr);
		this.title = nativeGetTitle(ptr);
		this.color = nativeGetColor(ptr);
		String loc = nativeGetLocation(ptr);
		// The stored location is the joined string written by fillNative, split back into name and
		// address.
		this.locationName = extractLocationName(loc);
		this.locationAddress = extractLocationAddress(loc);
		this.latitude = nativeGetLatitude(ptr);
		this.longitude = nativeGetLongitude(ptr);
		this.description = nativeGetDescription(ptr);
		this.source = nativeGetSource(ptr);
		this.eventType = nativeGetType(ptr);
		this.url = nativeGetUrl(ptr);
		this.audioUrl = nativeGetAudioUrl(ptr);
		this.completed = nativeGetCompleted(ptr) > 0;
		this.scheduled = nativeGetScheduled(ptr);
		this.dirty = nativeGetDirty(ptr);
		this.deleted = nativeGetDeleted(ptr);
		this.updatedAt = nativeGetUpdatedAt(ptr);

		long[] reminderPtrs = nativeGetReminders(ptr);
		reminders.clear();
		for (long reminderPtr : reminderPtrs) {
			CalendarReminderModel r = new CalendarReminderModel(reminderPtr);
			reminders.add(r);
		}

		long[] attendeePtrs = nativeGetParticipants(ptr);
		attendees.clear();
		for (long attendeePtr : attendeePtrs) {
			CalendarAttendeeModel a = new CalendarAttendeeModel(attendeePtr);
			attendees.add(a);
		}

		long[] feedPtrs = nativeGetAttachments(ptr);
		feeds.clear();
		for (long feedPtr : feedPtrs) {
			FeedModel m = new FeedModel(feedPtr);
			feeds.add(m);
		}

		// attachment is never null after this: without a stored memo, a new one keyed by uid is
		// made. completion, by contrast, becomes null when none is stored.
		long memo = nativeGetMemo(ptr);
		if (memo > 0) {
			this.attachment = new CalendarAttachmentModel(memo);
		} else {
			this.attachment = new CalendarAttachmentModel(uid);
		}

		long completion = nativeGetCompletion(ptr);
		if (completion > 0) {
			this.completion = new CalendarCompletionModel(completion);
		} else {
			this.completion = null;
		}

		calendarKey = nativeGetCalendarId(ptr);

	}

	/**
	 * Writes every field the native record keeps. The sign-in times and feeds are not written.
	 * Participants and reminders are cleared first, so repeated calls do not pile up children.
	 */
	@Override
	protected void fillNative(long ptr) {

		nativeSetId(ptr, id);
		nativeSetOwnerId(ptr, ownerId);
		nativeSetOrganizerId(ptr, organizerId);
		nativeSetSelfAttendeeStatus(ptr, selfAttendeeStatus);
		nativeSetType(ptr, eventType);
		nativeSetStatus(ptr, status);
		nativeSetClazz(ptr, clazz);
		nativeSetHasAttendee(ptr, hasAttendee ? 1 : 0);
		// As in toContentValues, the stored alarm flag follows the reminders list rather than the
		// hasAlarm field.
		nativeSetHasAlarm(ptr, hasReminders() ? 1 : 0);
		nativeSetIsAllDay(ptr, isAllDay ? 1 : 0);
		nativeSetStart(ptr, startTime);
		nativeSetEnd(ptr, endTime);
		nativeSetTimeZone(ptr, timezone);
		nativeSetRrule(ptr, rrule);
		nativeSetOriginalTime(ptr, originalTime);
		nativeSetOriginalIsAllDay(ptr, originalAllDay ? 1 : 0);
		nativeSetOriginalEvent(ptr, originalEvent);
		nativeSetUid(ptr, uid);
		nativeSetTitle(ptr, title);
		nativeSetColor(ptr, color);
		// Name and address go in joined, so onPopulateFromNative can split them back.
		nativeSetLocation(ptr, joinLocation(locationName, locationAddress));
		nativeSetLatitude(ptr, latitude);
		nativeSetLongitude(ptr, longitude);
		nativeSetDescription(ptr, description);
		nativeSetSource(ptr, source);
		nativeSetUrl(ptr, url);
		nativeSetAudioUrl(ptr, audioUrl);
		nativeSetCompleted(ptr, completed ? 1 : 0);
		nativeSetScheduled(ptr, scheduled);
		nativeSetDirty(ptr, dirty);
		nativeSetDeleted(ptr, deleted);
		nativeSetUpdatedAt(ptr, updatedAt);

		nativeClearAttendeeAndReminder(ptr);

		for (CalendarAttendeeModel p : attendees) {
			nativeAddParticipant(ptr, p.getNative());
		}

		for (CalendarReminderModel r : reminders) {
			// Reminders are added through toNative and attendees through getNative, each a pointer
			// to the nested model's own record.
			nativeAddReminder(ptr, r.toNative());
		}

		// safelyGetNativePtr is used because attachment and completion may be null.
		nativeSetMemo(ptr, CppObject.safelyGetNativePtr(attachment));

		nativeSetCompletion(ptr, CppObject.safelyGetNativePtr(completion));

		nativeSetCalendarId(ptr, calendarKey);

	}

	/**
	 * Examples: 5, 1007 and 1202 pass through, while 0, 11, 1008 and 1300 all become 1.
	 */
	private static int nativeGetValidEventType(int eventType) {
		// Known types pass through; anything else falls back to the first basic type.
		if ((eventType >= Type.TYPE_1 && eventType <= Type.TYPE_10)
				|| (eventType >= Type.TYPE_1001 && eventType <= Type.TYPE_1007)
				|| (eventType >= Type.TYPE_1101 && eventType <= Type.TYPE_1105)
				|| (eventType >= Type.TYPE_1201 && eventType <= Type.TYPE_1202)) {
			return eventType;
		}
		return Type.TYPE_1;
	}

	/**
	 * Two missing records count as unchanged, and one missing record as changed. Otherwise both
	 * records are turned into JSON, and Id, Dirty, UpdatedAt and HasAlarm are dropped from their
	 * "v" objects before comparing, so an event differing only in those still counts as unchanged.
	 */
	private static boolean nativeIsUnchanged(long nativeEvent,
			long nativeEventB) {
		// Compares what is stored for the event; the local id and the sync flags are not content.
		NativeHeap.Record a = NativeHeap.get(nativeEvent);
		NativeHeap.Record b = NativeHeap.get(nativeEventB);
		if (a == null || b == null) {
			return a == b;
		}
		org.json.JSONObject ja = a.toJson();
		org.json.JSONObject jb = b.toJson();
		for (String key : new String[] {"Id", "Dirty", "UpdatedAt", "HasAlarm"}) {
			ja.optJSONObject("v").remove(key);
			jb.optJSONObject("v").remove(key);
		}
		return com.velrizo.db.LocalStore.sameJson(ja, jb);
	}

	public static int validateEventType(int eventType) {
		return nativeGetValidEventType(eventType);
	}

	/**
	 * Creates a record tagged with this class's name and returns its pointer, used as mPtr.
	 */
	private static long nativeNew() { return NativeHeap.alloc("CalendarEventModel"); }

	private static void nativeFree(long ptr) { NativeHeap.free(ptr); }

	private static long nativeGetId(long ptr) { return NativeHeap.getLong(ptr, "Id"); }

	private static void nativeSetId(long ptr, long id) { NativeHeap.set(ptr, "Id", id); }

	private static long nativeGetOwnerId(long ptr) { return NativeHeap.getLong(ptr, "OwnerId"); }

	private static void nativeSetOwnerId(long ptr, long ownerId) { NativeHeap.set(ptr, "OwnerId", ownerId); }

	private static long nativeGetOrganizerId(long ptr) { return NativeHeap.getLong(ptr, "OrganizerId"); }

	private static void nativeSetOrganizerId(long ptr, long organizerId) { NativeHeap.set(ptr, "OrganizerId", organizerId); }

	private static int nativeGetSelfAttendeeStatus(long ptr) { return NativeHeap.getInt(ptr, "SelfAttendeeStatus"); }

	private static void nativeSetSelfAttendeeStatus(long ptr,
			int selfAttendeeStatus) {
		NativeHeap.set(ptr, "SelfAttendeeStatus", selfAttendeeStatus);
	}

	private static int nativeGetType(long ptr) { return NativeHeap.getInt(ptr, "Type"); }

	private static void nativeSetType(long ptr, int type) { NativeHeap.set(ptr, "Type", type); }

	private static int nativeGetStatus(long ptr) { return NativeHeap.getInt(ptr, "Status"); }

	private static void nativeSetStatus(long ptr, int status) { NativeHeap.set(ptr, "Status", status); }

	private static int nativeGetClazz(long ptr) { return NativeHeap.getInt(ptr, "Clazz"); }

	private static void nativeSetClazz(long ptr, int clazz) { NativeHeap.set(ptr, "Clazz", clazz); }

	private static int nativeGetHasAttendee(long ptr) { return NativeHeap.getInt(ptr, "HasAttendee"); }

	private static void nativeSetHasAttendee(long ptr, int hasAttendee) { NativeHeap.set(ptr, "HasAttendee", hasAttendee); }

	private static int nativeGetHasAlarm(long ptr) { return NativeHeap.getInt(ptr, "HasAlarm"); }

	private static void nativeSetHasAlarm(long ptr, int hasAlarm) { NativeHeap.set(ptr, "HasAlarm", hasAlarm); }

	private static int nativeGetIsAllDay(long ptr) { return NativeHeap.getInt(ptr, "IsAllDay"); }

	private static void nativeSetIsAllDay(long ptr, int isAllDay) { NativeHeap.set(ptr, "IsAllDay", isAllDay); }

	private static long nativeGetStart(long ptr) { return NativeHeap.getLong(ptr, "Start"); }

	private static void nativeSetStart(long ptr, long start) { NativeHeap.set(ptr, "Start", start); }

	private static long nativeGetEnd(long ptr) { return NativeHeap.getLong(ptr, "End"); }

	private static void nativeSetEnd(long ptr, long end) { NativeHeap.set(ptr, "End", end); }

	private static String nativeGetTimeZone(long ptr) { return NativeHeap.getString(ptr, "TimeZone"); }

	private static void nativeSetTimeZone(long ptr, String timeZone) { NativeHeap.set(ptr, "TimeZone", timeZone); }

	private static String nativeGetRrule(long ptr) { return NativeHeap.getString(ptr, "Rrule"); }

	private static void nativeSetRrule(long ptr, String rrule) { NativeHeap.set(ptr, "Rrule", rrule); }

	private static long nativeGetOriginalTime(long ptr) { return NativeHeap.getLong(ptr, "OriginalTime"); }

	private static void nativeSetOriginalTime(long ptr, long originalTime) { NativeHeap.set(ptr, "OriginalTime", originalTime); }

	private static int nativeGetOriginalIsAllDay(long ptr) { return NativeHeap.getInt(ptr, "OriginalIsAllDay"); }

	private static void nativeSetOriginalIsAllDay(long ptr,
			int originalIsAllDay) {
		NativeHeap.set(ptr, "OriginalIsAllDay", originalIsAllDay);
	}

	private static String nativeGetOriginalEvent(long ptr) { return NativeHeap.getString(ptr, "OriginalEvent"); }

	private static void nativeSetOriginalEvent(long ptr,
			String originalEvent) {
		NativeHeap.set(ptr, "OriginalEvent", originalEvent);
	}

	private static String nativeGetUid(long ptr) { return NativeHeap.getString(ptr, "Uid"); }

	private static void nativeSetUid(long ptr, String uid) { NativeHeap.set(ptr, "Uid", uid); }

	private static String nativeGetTitle(long ptr) { return NativeHeap.getString(ptr, "Title"); }

	private static void nativeSetTitle(long ptr, String title) { NativeHeap.set(ptr, "Title", title); }

	private static int nativeGetColor(long ptr) { return NativeHeap.getInt(ptr, "Color"); }

	private static void nativeSetColor(long ptr, int color) { NativeHeap.set(ptr, "Color", color); }

	private static String nativeGetLocation(long ptr) { return NativeHeap.getString(ptr, "Location"); }

	private static void nativeSetLocation(long ptr, String location) { NativeHeap.set(ptr, "Location", location); }

	private static String nativeGetAddress(long ptr) { return NativeHeap.getString(ptr, "Address"); }

	private static void nativeSetAddress(long ptr, String address) { NativeHeap.set(ptr, "Address", address); }

	// a record without the coordinate (a synced event the server gave none) reads as no coordinate, 360
	private static double coordinate(long ptr, String key) { NativeHeap.Record r = NativeHeap.get(ptr); return r == null ? 0.0 : r.get(key) == null ? DEFAULT_COORDINATE : r.getDouble(key); }

	private static double nativeGetLatitude(long ptr) { return coordinate(ptr, "Latitude"); }

	// no coordinate (NaN from populateFromJson) is stored as the rest of the app reads it, 360
	private static void nativeSetLatitude(long ptr, double latitude) { NativeHeap.set(ptr, "Latitude", Double.isNaN(latitude) ? DEFAULT_COORDINATE : latitude); }

	private static double nativeGetLongitude(long ptr) { return coordinate(ptr, "Longitude"); }

	// no coordinate (NaN from populateFromJson) is stored as the rest of the app reads it, 360
	private static void nativeSetLongitude(long ptr, double longitude) { NativeHeap.set(ptr, "Longitude", Double.isNaN(longitude) ? DEFAULT_COORDINATE : longitude); }

	private static String nativeGetDescription(long ptr) { return NativeHeap.getString(ptr, "Description"); }

	private static void nativeSetDescription(long ptr, String description) { NativeHeap.set(ptr, "Description", description); }

	private static int nativeGetSource(long ptr) { return NativeHeap.getInt(ptr, "Source"); }

	private static void nativeSetSource(long ptr, int source) { NativeHeap.set(ptr, "Source", source); }

	private static String nativeGetUrl(long ptr) { return NativeHeap.getString(ptr, "Url"); }

	private static void nativeSetUrl(long ptr, String url) { NativeHeap.set(ptr, "Url", url); }

	private static String nativeGetAudioUrl(long ptr) { return NativeHeap.getString(ptr, "AudioUrl"); }

	private static void nativeSetAudioUrl(long ptr, String audioUrl) { NativeHeap.set(ptr, "AudioUrl", audioUrl); }

	private static int nativeGetCompleted(long ptr) { return NativeHeap.getInt(ptr, "Completed"); }

	private static void nativeSetCompleted(long ptr, int completed) { NativeHeap.set(ptr, "Completed", completed); }

	private static int nativeGetScheduled(long ptr) { return NativeHeap.getInt(ptr, "Scheduled"); }

	private static void nativeSetScheduled(long ptr, int scheduled) { NativeHeap.set(ptr, "Scheduled", scheduled); }

	private static int nativeGetDirty(long ptr) { return NativeHeap.getInt(ptr, "Dirty"); }

	private static void nativeSetDirty(long ptr, int dirty) { NativeHeap.set(ptr, "Dirty", dirty); }

	private static int nativeGetDeleted(long ptr) { return NativeHeap.getInt(ptr, "Deleted"); }

	private static void nativeSetDeleted(long ptr, int deleted) { NativeHeap.set(ptr, "Deleted", deleted); }

	private static String nativeGetUpdatedAt(long ptr) { return NativeHeap.getString(ptr, "UpdatedAt"); }

	private static void nativeSetUpdatedAt(long ptr, String updatedAt) { NativeHeap.set(ptr, "UpdatedAt", updatedAt); }

	private static long[] nativeGetReminders(long ptr) { return NativeHeap.getChildren(ptr, "Reminders"); }

	private static long[] nativeGetParticipants(long ptr) { return NativeHeap.getChildren(ptr, "Participants"); }

	private static long[] nativeGetAttachments(long ptr) { return NativeHeap.getChildren(ptr, "Attachments"); }

	private static long nativeGetMemo(long ptr) { return NativeHeap.getChild(ptr, "Memo"); }

	private static void nativeSetMemo(long ptr, long memo) { NativeHeap.setChild(ptr, "Memo", memo); }

	private static long nativeGetCompletion(long ptr) { return NativeHeap.getChild(ptr, "Completion"); }

	private static void nativeSetCompletion(long ptr, long completion) { NativeHeap.setChild(ptr, "Completion", completion); }

	private static String nativeGetCalendarId(long ptr) { return NativeHeap.getString(ptr, "CalendarId"); }

	private static void nativeSetCalendarId(long ptr, String calendarId) { NativeHeap.set(ptr, "CalendarId", calendarId); }

	private static void nativeAddReminder(long ptr, long reminder) { NativeHeap.addChild(ptr, "Reminders", reminder); }

	/**
	 * Runs before fillNative re-adds children; it clears only participants and reminders, and
	 * leaves Attachments, Memo and Completion in place.
	 */
	private static void nativeClearAttendeeAndReminder(long eventPtr) { NativeHeap.clearChildren(eventPtr, "Participants"); NativeHeap.clearChildren(eventPtr, "Reminders"); }

	private static void nativeAddParticipant(long ptr, long participant) { NativeHeap.addChild(ptr, "Participants", participant); }

	/**
	 * A local event counts as organized by any user; otherwise the stored organizer id must match.
	 */
	public boolean isOrganizedBy(long userId) {
		return isLocal || this.organizerId == userId;
	}

	/**
	 * Unlike isOrganizedBy, isLocal is ignored here; only the current account's user id is
	 * compared.
	 */
	public boolean isOrganizedByMe() {
		return this.organizerId == AccountManager.getUserId(LibApplicationUtils
				.getContext());
	}

	/**
	 * Returns the first attendee with the organizer role, or null when none has it, even if
	 * organizerId is set.
	 */
	public String getOrganizerName() {

		for (CalendarAttendeeModel attendee : attendees) {

			if (attendee.role == CalendarAttendeeModel.RELATIONSHIP_ORGANIZER) {
				return attendee.displayName;
			}

		}

		return null;

	}

	public String getOrganizerAvatar() {

		for (CalendarAttendeeModel attendee : attendees) {

			if (attendee.role == CalendarAttendeeModel.RELATIONSHIP_ORGANIZER) {
				return attendee.avatar;
			}

		}

		return null;

	}

	public boolean isRecurring() {
		return !TextUtils.isEmpty(rrule);
	}

	public boolean hasReminders() {
		return reminders != null && reminders.size() > 0;
	}

	public boolean isImported() {
		return source == Type.TYPE_8;
	}

	public boolean isSpecialType() {
		return isSpecialEventType(eventType);
	}

	/**
	 * Requires source TYPE_8 and eventType 7, and does not use the 1201–1202 range that
	 * isSpecialType checks.
	 */
	public boolean isImportedSpecialType() {
		return source == Type.TYPE_8 && eventType == 7;
	}

	public long getSigninStart() {
		return signinStart;
	}

	public long getSigninEnd() {
		return signinEnd;
	}

	public void setSigninStart(long start) {
		signinStart = start;
	}

	public void setSigninEnd(long end) {
		signinEnd = end;
	}

	/**
	 * Creates an attachment keyed by uid first if there is none, so the text always has somewhere
	 * to go.
	 */
	public void setAttachmentText(String html) {
		ensureAttachment();
		this.attachment.setContent(html);
	}

	/**
	 * A source without an attachment leaves this model's attachment as it was rather than clearing
	 * it.
	 */
	public void copyAttachment(CalendarEventModel model) {
		if (model.attachment != null) {
			try {
				this.attachment = model.attachment.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
	}

	public void copyCompletion(CalendarEventModel model) {
		if (model.completion != null) {
			try {
				this.completion = model.completion.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keys a new attachment by the current uid, so set uid before calling this.
	 */
	public void ensureAttachment() {
		if (this.attachment == null) {
			this.attachment = new CalendarAttachmentModel(uid);
		}
	}

	/**
	 * Time zone, all-day flag and duration string are not compared, only the two times and the
	 * rule text.
	 */
	public boolean isSameTimeAndRule(CalendarEventModel other) {
		if (other == null) {
			return false;
		}

		if (this == other) {
			return true;
		}

		return startTime == other.startTime && endTime == other.endTime
				&& LibStringUtils.isEqual(rrule, other.rrule);
	}

	/**
	 * Coordinates are compared with ==, so two NaN values never match, while two 360 defaults do.
	 */
	public boolean isSameLocation(CalendarEventModel other) {
		if (other == null) {
			return false;
		}

		if (this == other) {
			return true;
		}

		return latitude == other.latitude
				&& longitude == other.longitude
				&& LibStringUtils.isEqual(locationName, other.locationName)
				&& LibStringUtils.isEqual(locationAddress, other.locationAddress);
	}

	/**
	 * Needs source TYPE_8, ownership by the user, and either a self-attendee status of 1 or the
	 * user as organizer.
	 */
	public boolean isImportedOwnedBy(long currentUserId) {
		return isImported()
				&& ownerId == currentUserId
				&& (selfAttendeeStatus == 1 || organizerId == currentUserId);
	}

	/**
	 * The capacity (n+1)/0.75+1 keeps the set below its resize threshold. For example, 3 attendees
	 * gives (4/0.75)+1 = 6.33, so 6. The current user's id is always added, and duplicate ids
	 * collapse.
	 */
	public Set<Long> getAttendeeIds() {
		List<CalendarAttendeeModel> attendees = this.attendees;
		int initialCapacity = (int) ((attendees.size() + 1) / 0.75f + 1);
		Set<Long> ids = new HashSet<Long>(initialCapacity);
		for (CalendarAttendeeModel attendee : attendees) {
			ids.add(attendee.attendeeId);
		}
		ids.add(AccountManager.getUserId(LibApplicationUtils.getContext()));
		return ids;
	}

	public CalendarCompletionModel getCompletion() {
		return completion;
	}

	public void setCompletion(CalendarCompletionModel completion) {
		this.completion = completion;
	}

	/**
	 * With a completion attached, its deleted flag is the completed state. setCompleted sets both,
	 * since the completed field is what a save sends to the server.
	 */
	public boolean isCompleted() {
		if (completion != null) {
			return completion.isDeleted();
		} else {
			return completed;
		}
	}

	public void setCompleted(boolean completed) {
		if (completion != null) {
			completion.setDeleted(completed);
		}
		this.completed = completed;
	}

	public boolean isChannelEvent() {
		return isChannelSource();
	}

	/**
	 * Local, channel (TYPE_7) and subscription (TYPE_9) events are all read-only here.
	 */
	public boolean isEditable() {
		return !isLocal && !isChannelEvent() && !isSubscriptionSource();
	}

	public boolean isChannelSource() {
		return source == Type.TYPE_7;
	}

	/**
	 * A non-empty calendarKey wins and is never cached. Otherwise the first result is cached, so
	 * after changing isLocal, localCalendarId or eventType, call clearCachedCalendarId.
	 */
	public String getCalendarId() {
		if (!TextUtils.isEmpty(calendarKey)) {
			return calendarKey;
		} else if (!TextUtils.isEmpty(cachedCalendarId)) {
			return cachedCalendarId;
		} else if (isLocal) {
			cachedCalendarId = CalendarModel.getLocalCalendarKey(localCalendarId);
		} else {
			cachedCalendarId = EventType.labelForCode(eventType);
		}

		return cachedCalendarId;
	}

	public void clearCachedCalendarId() {
		cachedCalendarId = null;
	}

	/**
	 * Takes a long, so it can test values wider than the int eventType field.
	 */
	public static boolean isSpecialEventType(long type) {
		return type >= Type.TYPE_1201
				&& type <= Type.TYPE_1202;
	}

	/**
	 * Looks up the channel for this event's calendar id. Only a channel found and not owned
	 * counts, so an unknown channel returns false.
	 */
	public boolean isUnsubscribedChannel() {
		if (isChannelEvent()) {
			CalendarChannelModel channelModel = CalendarHolder
					.findChannel(getCalendarId());
			if (channelModel != null && !channelModel.isOwner()) {
				return true;
			}
		}

		return false;
	}

	public boolean isSubscriptionSource() {
		return source == Type.TYPE_9;
	}

	/**
	 * Only a subscription whose channel is found and reports type 1 counts as enabled.
	 */
	public boolean isSubscriptionEnabled() {

		if (isSubscriptionSource()) {
			CalendarChannelModel model = CalendarHolder
					.getChannels().get(getCalendarId());
			return model != null
					&& model.getType() == 1;
		}

		return false;

	}

	/**
	 * Returns false for non-subscription events and for subscriptions with no matching channel.
	 */
	public boolean isSubscriptionAccessible() {
		if (isSubscriptionSource()) {
			CalendarChannelModel model = CalendarHolder
					.getChannels().get(getCalendarId());
			if (model != null) {
				return model.canEdit();
			}
		}

		return false;
	}

	/**
	 * Computes once and caches. An editable subscription, or no attendee list, gives false.
	 * Otherwise the answer is whether any attendee id equals the current user's. The cache is
	 * never reset here, so later attendee changes are not reflected. The do/while(false) only
	 * gives break a block to leave.
	 */
	public boolean isSelfAttending() {
		if (selfAttendingCache == null) {
			do {
				if (isSubscriptionAccessible() || attendees == null) {
					break;
				}

				long currentId = AccountManager.getUserId(LibApplicationUtils
						.getContext());
				for (CalendarAttendeeModel attendee : attendees) {
					if (attendee.attendeeId == currentId) {
						selfAttendingCache = Boolean.TRUE;
						break;
					}
				}
			} while (false);

			if (selfAttendingCache == null) {
				selfAttendingCache = Boolean.FALSE;
			}
		}

		return selfAttendingCache;
	}

	/**
	 * True when the current user organizes the event, or it is a subscription the user can edit.
	 */
	public boolean isOwnEvent() {
		return isOrganizedByMe() || isSubscriptionAccessible();
	}

	/**
	 * Channel type 0 makes the event a TYPE_7 channel event and type 1 a TYPE_9 subscription, both
	 * keyed by the channel id. Any other type is read as an event-type label: a known label sets
	 * eventType, clears calendarKey and sets source TYPE_5, while an unknown one changes nothing.
	 * The cache is cleared either way, since the key inputs may have changed.
	 */
	public void applyChannel(CalendarChannelModel channel) {
		String channelId = channel.getCalendarId();

		switch (channel.getType()) {
		case 0:
			calendarKey = channelId;
			source = Type.TYPE_7;
			break;

		case 1:
			calendarKey = channelId;
			source = Type.TYPE_9;
			break;

		default:
			Integer eventTypeId = EventType.codeFromLabel(channelId);
			if (eventTypeId != null) {
				eventType = eventTypeId;
				calendarKey = null;
				source = Type.TYPE_5;
			}
			break;
		}

		clearCachedCalendarId();
	}

	/**
	 * Compares the Julian days of start and end. An end on the next day counts as the same day
	 * only when it falls exactly at that day's start from startOfDaySeconds. So an event ending at
	 * the following midnight is one day, but one ending a second later is not.
	 */
	public boolean isSameDay() {
		ZXDate ret = new ZXDate(startTime);
		int start = ret.getJulianDay();

		ret.setTimeInSeconds(endTime);
		int end = ret.getJulianDay();

		return start == end || (start == end - 1 && ret.getTimeInSeconds() == ret.startOfDaySeconds());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here is the wire format read by the private Parcel constructor; both must change
	 * together. feeds, cachedCalendarId and the sign-in times are not written, so a reconstructed
	 * model has empty feeds and -1 sign-in times.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (isLocal ? 1 : 0));
		dest.writeLong(id);
		dest.writeLong(ownerId);
		dest.writeLong(organizerId);
		dest.writeString(audioUrl);
		dest.writeInt(clazz);
		dest.writeByte((byte) (completed ? 1 : 0));
		dest.writeInt(color);
		dest.writeLong(startTime);
		dest.writeLong(endTime);
		dest.writeByte((byte) (hasAttendee ? 1 : 0));
		dest.writeByte((byte) (isAllDay ? 1 : 0));
		dest.writeInt(source);
		dest.writeString(locationName);
		dest.writeString(locationAddress);
		dest.writeDouble(longitude);
		dest.writeDouble(latitude);
		dest.writeString(description);
		dest.writeString(rrule);
		dest.writeInt(selfAttendeeStatus);
		dest.writeInt(status);
		dest.writeString(timezone);
		dest.writeString(title);
		dest.writeInt(eventType);
		dest.writeString(uid);
		dest.writeString(url);
		dest.writeList(attendees);
		dest.writeList(reminders);
		dest.writeString(syncId);
		dest.writeString(originalSyncId);
		dest.writeLong(originalTime);
		dest.writeByte((byte) (originalAllDay ? 1 : 0));
		dest.writeString(originalEvent);
		dest.writeParcelable(organizer, flags);
		dest.writeString(durationString);
		dest.writeInt(scheduled);
		dest.writeInt(dirty);
		dest.writeInt(deleted);
		dest.writeString(updatedAt);
		dest.writeLong(localCalendarId);
		dest.writeParcelable(attachment, flags);
		dest.writeParcelable(completion, flags);
		dest.writeString(calendarKey);
		dest.writeSerializable(selfAttendingCache);

	}

}
