package com.velrizo.sync;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.velrizo.ZXApplication;
import com.velrizo.account.AccountManager;
import com.velrizo.calendar.CalendarHolder;
import com.velrizo.contact.ContactManager;
import com.velrizo.db.CoreStore;
import com.velrizo.db.EventStore;
import com.velrizo.db.LocalStore;
import com.velrizo.db.NativeHeap;
import com.velrizo.http.ApiClient;
import com.velrizo.http.ApiJson;
import com.velrizo.http.HttpCallback;
import com.velrizo.models.ContactEntity;
import com.velrizo.models.ContactGroupModel;
import com.velrizo.models.MessageEntity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the local store and the server in step: saved and deleted events go up, and a sync pulls
 * what changed on the server since the last one (events, removed events, shared calendars,
 * friends, groups, messages) into the local store, then tells the screens by broadcast.
 */
public class SyncManager {
    private static final String SESSION_KIND = "Session";
    private static final String VERSION_NAME = "sync_version";

    private static final EventStore.SyncHook HOOK = new EventStore.SyncHook() {
        @Override
        public void eventSaved(final long savedEventPtr, int span, final SyncCallback syncCallback, final HttpCallback httpCallback) {
            JSONObject body = ApiClient.params("event", ApiJson.event(savedEventPtr), "span", span);
            NativeHeap.free(savedEventPtr);
            ApiClient.post("/events/save", body, httpCallback, new ApiClient.ResponseHook() {
                @Override
                public void apply(JSONObject response) {
                    JSONObject event = response.optJSONObject("event");
                    if (event != null) {
                        saveEvent(event);
                    }
                }
            }, completion(syncCallback));
        }

        @Override
        public void eventDeleted(long deletedEventPtr, int span, final SyncCallback syncCallback) {
            NativeHeap.Record r = NativeHeap.get(deletedEventPtr);
            if (r != null && (r.getLong("Deleted") == 0 || !TextUtils.isEmpty(r.getString("OriginalEvent")))) {
                // one occurrence removed (an exception marked deleted) or a series cut short: the
                // changed record goes up as a save
                JSONObject body = ApiClient.params("event", ApiJson.event(deletedEventPtr), "span", span);
                NativeHeap.free(deletedEventPtr);
                ApiClient.post("/events/save", body, null, null, completion(syncCallback));
                return;
            }
            JSONObject body = ApiClient.params("uid", r == null ? null : r.getString("Uid"),
                    "original_time", r == null ? 0 : r.getLong("OriginalTime"), "span", span);
            NativeHeap.free(deletedEventPtr);
            ApiClient.post("/events/delete", body, null, null, completion(syncCallback));
        }
    };

    /** Hands saved and deleted events to the server from now on; called at start. */
    public static void install() {
        EventStore.setSyncHook(HOOK);
    }

    public static void startSync(SyncCallback callback) {
        sync(callback);
    }

    /** Continues the start-up chain after the phone contacts were read; the same pull. */
    public static void continueSync(SyncCallback callback) {
        sync(callback);
    }

    /** Pulls what changed since the last sync; the callback runs on the main thread either way. */
    public static void sync(final SyncCallback callback) {
        install();
        Context context = ZXApplication.getAppContext();
        if (context == null || TextUtils.isEmpty(AccountManager.getAuthToken(context))) {
            EventStore.complete(callback);
            return;
        }
        final String token = AccountManager.getAuthToken(context);
        ApiClient.post("/sync", ApiClient.params("version", getVersion()), null, new ApiClient.ResponseHook() {
            @Override
            public void apply(JSONObject response) {
                // an answer for an account that has logged out meanwhile is not stored
                if (TextUtils.equals(token, AccountManager.getAuthToken(ZXApplication.getAppContext()))) {
                    applyPayload(response);
                }
            }
        }, completion(callback));
    }

    /** Applies a sync payload the server sent with another answer (e.g. accepting a friend). */
    public static void processResponse(JSONObject response, SyncCallback callback) {
        if (response != null) {
            applyPayload(response);
        }
        EventStore.complete(callback);
    }

    private static Runnable completion(final SyncCallback callback) {
        return new Runnable() {
            @Override
            public void run() {
                EventStore.complete(callback);
            }
        };
    }

    /** Stores a server event over the local one with the same key; returns the local id. */
    public static long saveEvent(JSONObject event) {
        NativeHeap.Record r = ApiJson.eventRecord(event);
        NativeHeap.Record old = LocalStore.first(LocalStore.EVENTS, "Uid = ? AND OriginalTime = ?",
                new String[]{r.getString("Uid"), LocalStore.arg(r.getLong("OriginalTime"))}, null);
        if (old != null) {
            // what only the device keeps (memo, completion, flags) stays; the server's fields win
            NativeHeap.Record merged = old.copy();
            JSONObject values = r.toJson().optJSONObject("v");
            for (java.util.Iterator<String> it = values.keys(); it.hasNext(); ) {
                String key = it.next();
                merged.put(key, values.opt(key));
            }
            for (String child : new String[]{"Participants", "Reminders"}) {
                merged.children(child).clear();
                merged.children(child).addAll(r.children(child));
            }
            r = merged;
        }
        r.put("Dirty", 0);
        return LocalStore.save(LocalStore.EVENTS, r);
    }

    /**
     * Local side of the mark-read requests: new messages of one list become read. Lists: friend
     * (types 0-3), discuss (comments on the event {@code objectId}), assistant (300), notification (12 joined, 200-299).
     */
    public static void markMessagesRead(String list, String objectId) {
        for (NativeHeap.Record r : LocalStore.query(LocalStore.MESSAGES, "Status = 0", null, null, null)) {
            int type = r.getInt("Type");
            boolean match = "friend".equals(list) ? type <= 3
                    : "discuss".equals(list) ? type == 15 && TextUtils.equals(objectId, r.getString("Data1"))
                    : "assistant".equals(list) ? type == 300
                    : type == 12 || type >= 200 && type < 300;
            if (match) {
                r.put("Status", 1);
                LocalStore.save(LocalStore.MESSAGES, r);
            }
        }
    }

    /** Local side of deleting a message: it is kept as deleted (status 3). */
    public static void markMessageDeleted(long id) {
        CoreStore.setMessageStatus(id, 3);
    }

    /**
     * A server message as the store keeps it: event messages name their event (data1 uid, data2
     * original time), shared-calendar (200-206) and group (210-215) messages carry their own kind.
     */
    private static NativeHeap.Record asStoredMessage(NativeHeap.Record m) {
        int type = m.getInt("Type");
        String kind = type >= 200 && type <= 206 ? CoreStore.KIND_CHANNEL_MESSAGE
                : type >= 210 && type <= 215 ? CoreStore.KIND_GROUP_MESSAGE
                : type >= 6 && type <= 18 ? CoreStore.KIND_EVENT_MESSAGE : CoreStore.KIND_MESSAGE;
        JSONObject json = m.toJson();
        try {
            json.put("kind", kind);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        NativeHeap.Record r = NativeHeap.Record.fromJson(json);
        if (kind.equals(CoreStore.KIND_EVENT_MESSAGE)) {
            r.put("EventUid", m.getString("Data1"));
            r.put("EventOriginalTime", number(m.getString("Data2")));
            if (type == 14) {
                // a cancel message carries the cancelled event (JSON text) in data4
                r.put("EventTitle", json(m.getString("Data4")).optString("title"));
            } else if (type != 15) {
                // a discussion message carries the feed in data4, the others the event title
                r.put("EventTitle", m.getString("Data4"));
            }
            r.put("UpdateString", m.getString("Data5"));
        } else if (type == 100) {
            // an activity discussion message names the activity's event by uid (data1) and original time (data2)
            r.put("EventUid", m.getString("Data1"));
            r.put("EventOriginalTime", number(m.getString("Data2")));
        } else if (kind.equals(CoreStore.KIND_CHANNEL_MESSAGE)) {
            r.put("CalendarId", m.getString("Data1"));
            r.put("CalendarSummary", m.getString("Data2"));
            r.put("CalendarIntroduction", m.getString("Data3"));
        } else if (kind.equals(CoreStore.KIND_GROUP_MESSAGE)) {
            r.put("GroupId", number(m.getString("Data1")));
            r.put("GroupName", m.getString("Data2"));
            r.put("GroupIntroduction", m.getString("Data3"));
        }
        return r;
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (org.json.JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    private static long number(String text) {
        try {
            return text == null ? 0 : Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static synchronized void applyPayload(JSONObject payload) {
        boolean events = false;
        JSONArray list = payload.optJSONArray("events");
        for (int i = 0; list != null && i < list.length(); i++) {
            saveEvent(list.optJSONObject(i));
            events = true;
        }
        list = payload.optJSONArray("deleted_events");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject gone = list.optJSONObject(i);
            String uid = gone.optString("uid");
            if (gone.optLong("original_time") == 0) {
                LocalStore.delete(LocalStore.EVENTS, "Uid = ? OR OriginalEvent = ?", new String[]{uid, uid});
            } else {
                LocalStore.delete(LocalStore.EVENTS, "Uid = ? AND OriginalTime = ?",
                        new String[]{uid, LocalStore.arg(gone.optLong("original_time"))});
            }
            events = true;
        }
        if (events) {
            EventStore.scheduleAlarms();
        }
        CalendarHolder.parseCalendarChannels(payload);

        list = payload.optJSONArray("friends");
        if (list != null) {
            // the whole friend list comes each time (as the channels do): one it leaves out has ended the friendship
            LocalStore.delete(LocalStore.CONTACTS, "Type = ?", new String[]{LocalStore.arg(1)});
        }
        for (int i = 0; list != null && i < list.length(); i++) {
            ContactEntity contact = new ContactEntity(list.optJSONObject(i));
            ContactManager.saveContact(contact);
        }
        list = payload.optJSONArray("groups");
        for (int i = 0; list != null && i < list.length(); i++) {
            ContactGroupModel group = ContactGroupModel.fromJson(list.optJSONObject(i));
            if (group != null) {
                ContactManager.saveContactGroup(group);
            }
        }
        JSONArray messages = payload.optJSONArray("messages");
        for (int i = 0; messages != null && i < messages.length(); i++) {
            MessageEntity message = new MessageEntity(messages.optJSONObject(i));
            NativeHeap.Record r = NativeHeap.get(message.getNative());
            if (r != null) {
                CoreStore.saveMessage(asStoredMessage(r));
            }
        }
        // the followed accounts' acts (MomentModel records under their accessor names, e.g.
        // "activity_start" -> "ActivityStart"); each act and its account are kept too (taps, block titles)
        JSONArray moments = payload.optJSONArray("moments");
        if (moments != null) {
            LocalStore.delete(LocalStore.MOMENTS, null, null);
            for (int i = 0; i < moments.length(); i++) {
                JSONObject m = moments.optJSONObject(i);
                NativeHeap.Record r = new NativeHeap.Record("MomentModel");
                for (java.util.Iterator<String> it = m.keys(); it.hasNext(); ) {
                    String key = it.next();
                    StringBuilder name = new StringBuilder();
                    for (String part : key.split("_")) {
                        name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
                    }
                    r.put(name.toString(), m.opt(key));
                }
                CoreStore.saveMoment(r);
                if (m.optJSONObject("activity") != null) {
                    com.velrizo.models.ActInstance act = new com.velrizo.models.ActInstance(m.optJSONObject("activity"));
                    com.velrizo.activity.ActManager.saveActivityInstance(act);
                    com.velrizo.activity.ActManager.saveOfficialAccount(act.getOfficialAccount());
                }
            }
        }
        if (payload.has("version")) {
            setVersion(payload.optLong("version"));
        }

        Context context = ZXApplication.getAppContext();
        if (context != null) {
            LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
            if (events) {
                broadcasts.sendBroadcast(new Intent(AccountManager.CALENDAR_CHANGED_NOTIFICATION));
            }
            JSONArray channels = payload.optJSONArray("calendar_lists");
            if (channels != null && channels.length() > 0) {
                broadcasts.sendBroadcast(new Intent("CalendarChannelChangedNotification"));
            }
            if (payload.optJSONArray("friends") != null) {
                // the friend list page listens app-wide (Context.registerReceiver), not locally
                context.sendBroadcast(new Intent(AccountManager.FRIEND_CHANGED_NOTIFICATION));
            }
            if (payload.optJSONArray("groups") != null && payload.optJSONArray("groups").length() > 0) {
                broadcasts.sendBroadcast(new Intent("ContactGroupsChangedNotification"));
            }
            if (messages != null && messages.length() > 0) {
                broadcasts.sendBroadcast(new Intent(AccountManager.MESSAGE_CHANGED_NOTIFICATION));
            }
            if (moments != null) {
                broadcasts.sendBroadcast(new Intent("MomentChangedNotification"));
            }
            // each event with new discussion is told apart: {"uid", "originalTime"}
            java.util.Set<String> discussed = new java.util.LinkedHashSet<>();
            for (int i = 0; messages != null && i < messages.length(); i++) {
                JSONObject m = messages.optJSONObject(i);
                if (m.optInt("type") == 15) {
                    try {
                        String data = new JSONObject().put("uid", m.optString("data1"))
                                .put("originalTime", m.optString("data2")).toString();
                        if (discussed.add(data)) {
                            broadcasts.sendBroadcast(new Intent("DiscussChangedNotification")
                                    .putExtra("intent_extra_key_json_data", data));
                        }
                    } catch (org.json.JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    static long getVersion() {
        NativeHeap.Record r = LocalStore.first(LocalStore.SESSION, "Name = ?", new String[]{VERSION_NAME}, null);
        return r == null ? 0 : r.getLong("Value");
    }

    private static void setVersion(long version) {
        NativeHeap.Record r = LocalStore.first(LocalStore.SESSION, "Name = ?", new String[]{VERSION_NAME}, null);
        if (r == null) {
            r = new NativeHeap.Record(SESSION_KIND);
            r.put("Name", VERSION_NAME);
        }
        r.put("Value", version);
        LocalStore.save(LocalStore.SESSION, r);
    }
}
