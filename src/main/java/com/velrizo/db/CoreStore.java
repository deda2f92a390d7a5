/*
 * Static storage for the signed-in session, held in a map in memory, and for the user's records in
 * LocalStore tables. The tables hold messages, contacts, contact groups, official accounts,
 * activity instances, moments, feeds and assistant messages. Message reads add event fields
 * through withEvent, and list reads hand their records to NativeHeap.registerAll, which returns an
 * array of handles. Most writes copy the record behind a handle, reuse the Id of a stored row with
 * the same server key so the save replaces that row, and write the resulting Id back. Lists leave
 * out messages with Status 3 through NOT_DELETED.
 */
package com.velrizo.db;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The local natives of the message, contact, activity, feed, assistant and account managers:
 * the signed-in session, messages, contacts and groups, official accounts, activities and their
 * moments, feeds and assistant conversations. Records use the accessor names of their models.
 * The sync engine stores what the server sends through the save methods here.
 */
public final class CoreStore {
    /**
     * Only static members; the class is never instantiated.
     */
    private CoreStore() {
    }

    // ------------------------------------------------------------------ session

    private static final Map<String, Object> SESSION = new LinkedHashMap<>();

    /** Username, UserId, Name, Avatar, Mail, Phone, AuthToken as AccountManager hands them on. */
    public static void setSession(String key, Object value) {
        // Every read and write locks the map, so the session can be set and read from different
        // threads. A null value removes the key instead of storing null.
        synchronized (SESSION) {
            if (value == null) {
                SESSION.remove(key);
            } else {
                SESSION.put(key, value);
            }
        }
    }

    public static Object session(String key) {
        synchronized (SESSION) {
            return SESSION.get(key);
        }
    }

    public static String authToken() {
        Object token = session("AuthToken");
        // Any stored value is turned into text, so a non-string token still comes back as a
        // string.
        return token == null ? null : token.toString();
    }

    public static long userId() {
        // 0 is the default passed on for a missing UserId.
        return NativeHeap.toLong(session("UserId"), 0);
    }

    /** Logout: forget the session and every stored record of the user. */
    public static void logout() {
        synchronized (SESSION) {
            // The session is cleared first. Alarms are then cancelled and every local table
            // emptied, outside the lock.
            SESSION.clear();
        }
        EventStore.cancelAllAlarms();
        LocalStore.clearAll();
    }

    // ------------------------------------------------------------------ messages

    public static final String KIND_MESSAGE = "MessageEntity";
    public static final String KIND_EVENT_MESSAGE = "EventMessage";
    public static final String KIND_CHANNEL_MESSAGE = "CalendarChannelMessageModel";
    public static final String KIND_GROUP_MESSAGE = "ContactGroupMessageModel";

    /**
     * Type conditions are inserted into queries as SQL. Calendar messages are types 6 to 18
     * without 12 and 15, which are the notification and discussion types below, and without 13 and
     * 17.
     */
    private static final String FRIEND_TYPES = "Type BETWEEN 0 AND 3";
    private static final String CALENDAR_TYPES = "Type BETWEEN 6 AND 18 AND Type NOT IN (12, 13, 15, 17)";
    private static final String DISCUSS_TYPE = "Type = 15";
    private static final String TENTATIVE_TYPE = "Type = 10";
    private static final String ACT_DISCUSS_TYPE = "Type = 100";
    private static final String NOTIFICATION_TYPES = "Type = 12";
    private static final String ASSISTANT_TYPE = "Type = 300";
    /**
     * Channel and group messages are picked by their kind column, not by type.
     */
    private static final String CHANNEL_KIND = "kind = '" + KIND_CHANNEL_MESSAGE + "'";
    private static final String GROUP_KIND = "kind = '" + KIND_GROUP_MESSAGE + "'";
    /**
     * These start with AND because they are appended to other conditions. A null Status counts as
     * unread and as not deleted.
     */
    private static final String UNREAD = " AND (Status IS NULL OR Status = 0)";
    private static final String NOT_DELETED = " AND (Status IS NULL OR Status <> 3)";

    /** Stores (or replaces by Id) a message the server sent. */
    public static long saveMessage(NativeHeap.Record message) {
        return LocalStore.save(LocalStore.MESSAGES, message);
    }

    private static long[] messages(String where, String[] args, String order, String limit) {
        // Each message is enriched by withEvent before registration, so callers also get the event
        // fields.
        List<NativeHeap.Record> list = LocalStore.query(LocalStore.MESSAGES, where + NOT_DELETED, args, order, limit);
        for (NativeHeap.Record r : list) {
            withEvent(r);
        }
        return NativeHeap.registerAll(list);
    }

    /**
     * Invitations (type 10) by the answer the user gave their event: an unanswered one stays in
     * the calendar list, a tentative one (4, as the message list marks it) belongs to the "待定"
     * list, an accepted (1) or declined (2) one to neither.
     */
    private static long[] invitationsSorted(String where, String[] args, boolean tentative, int limit) {
        List<NativeHeap.Record> list = new ArrayList<>();
        for (NativeHeap.Record m : LocalStore.query(LocalStore.MESSAGES, where + NOT_DELETED, args, "Id DESC", null)) {
            withEvent(m);
            int answer = m.getInt("Type") == 10 ? m.getInt("EventSelfAttendeeStatus") : -1;
            // Only type 10 messages carry an answer; every other type gets -1, which the
            // non-tentative list accepts and the tentative list rejects. So in the calendar list
            // an invitation answered 1 is dropped, while a type 11 message stays.
            if (tentative ? answer == 4 : answer != 1 && answer != 2 && answer != 4) {
                list.add(m);
                // A limit of 0 means no limit. The query itself is unlimited because the filtering
                // happens afterwards.
                if (limit > 0 && list.size() >= limit) {
                    break;
                }
            }
        }
        return NativeHeap.registerAll(list);
    }

    private static long last(String where) {
        NativeHeap.Record r = LocalStore.first(LocalStore.MESSAGES, where + NOT_DELETED, null, "Id DESC");
        // Returns the newest non-deleted match with its event fields; handleOf receives null when
        // nothing matches.
        return LocalStore.handleOf(r == null ? null : withEvent(r));
    }

    public static long unreadCount(String where) {
        // UNREAD accepts only a null Status or 0, so read, processed and deleted messages are not
        // counted.
        return LocalStore.count(LocalStore.MESSAGES, where + UNREAD, null);
    }

    /**
     * A calendar message read as an EventMessage: the message joined with its event (by the
     * event uid and original time it names, else the local event id in data3) and the kind flags.
     */
    private static NativeHeap.Record withEvent(NativeHeap.Record m) {
        int type = m.getInt("Type");
        // The flags are set on every message, so a friend message gets all of them as false.
        m.put("IsInviteMessage", type == 10);
        m.put("IsRescheduleMessage", type == 11);
        m.put("IsUpdateTimeOrLocationMessage", type == 16);
        m.put("IsCancelMessage", type == 14);
        m.put("IsDiscussMessage", type == 15);
        // FormattedTime falls back to CreatedAt when the record has none.
        if (m.getString("FormattedTime") == null) {
            m.put("FormattedTime", m.getString("CreatedAt"));
        }
        NativeHeap.Record event = null;
        // An EventUid already on the message takes precedence. Otherwise calendar-range types name
        // the event through Data1 and Data2, with Data2 read as a number and 0 as the fallback.
        if (!TextUtils.isEmpty(m.getString("EventUid"))) {
            event = EventStore.loadByKey(m.getString("EventUid"), m.getLong("EventOriginalTime"));
        } else if (type >= 6 && type <= 18 && !TextUtils.isEmpty(m.getString("Data1"))) {
            // event messages name their event by uid (data1) and original time (data2)
            event = EventStore.loadByKey(m.getString("Data1"), NativeHeap.toLong(m.getString("Data2"), 0));
        }
        // When no event is found, the message keeps whatever event fields it already had.
        if (event != null) {
            m.put("EventId", event.getLong("Id"));
            m.put("EventUid", event.getString("Uid"));
            m.put("EventOriginalTime", event.getLong("OriginalTime"));
            m.put("EventStart", event.getLong("Start"));
            m.put("EventEnd", event.getLong("End"));
            m.put("EventSelfAttendeeStatus", event.getInt("SelfAttendeeStatus"));
            m.put("EventType", event.getInt("Type"));
            m.put("EventStatus", event.getInt("Status"));
            m.put("EventIsAllDay", event.getInt("IsAllDay"));
            m.put("EventSource", event.getInt("Source"));
            m.put("EventTimezone", event.getString("TimeZone"));
            m.put("EventRrule", event.getString("Rrule"));
            m.put("EventTitle", event.getString("Title"));
            m.put("EventLocation", event.getString("Location"));
        }
        return m;
    }

    public static long lastFriendMessage() {
        return last(FRIEND_TYPES);
    }

    public static long lastNotificationMessage() {
        return last(NOTIFICATION_TYPES);
    }

    public static long lastTentativeMessage() {
        // Reuses the tentative list with no previous handle and a limit of 1, and returns 0 when
        // it is empty.
        long[] last = tentativeMessages(0, 1);
        return last.length > 0 ? last[0] : 0;
    }

    public static long lastAssistantMessage() {
        return last(ASSISTANT_TYPE);
    }

    public static long lastCalendarChannelMessage() {
        return last(CHANNEL_KIND);
    }

    public static long lastActDiscussMessage() {
        return last(ACT_DISCUSS_TYPE);
    }

    public static long lastContactGroupMessage() {
        return last(GROUP_KIND);
    }

    public static long unreadMessages() {
        // "1 = 1" matches every row, so only the UNREAD part filters.
        return unreadCount("1 = 1");
    }

    public static long unreadFriendMessages() {
        return unreadCount(FRIEND_TYPES);
    }

    public static long unreadCalendarMessages() {
        return unreadCount(CALENDAR_TYPES);
    }

    public static long unreadDiscussMessages() {
        return unreadCount(DISCUSS_TYPE);
    }

    public static int unreadAssistantMessages() {
        return (int) unreadCount(ASSISTANT_TYPE);
    }

    public static long[] friendMessages() {
        return messages(FRIEND_TYPES, null, "Id DESC", null);
    }

    /** Calendar messages not yet handled ("我知道了" marks one processed, status 2). */
    public static long[] calendarMessages() {
        // The type 10 answer filtering happens in invitationsSorted; here messages with status 2
        // are also left out.
        return invitationsSorted(CALENDAR_TYPES + " AND (Status IS NULL OR Status <> 2)", null, false, 0);
    }

    /** Every comment of the events' discussions (their group chats), newest first. */
    public static long[] discussMessages() {
        return messages(DISCUSS_TYPE, null, "Id DESC", null);
    }

    /** The newest comment of each event, with the number of unread comments of that event. */
    public static long[] eventDiscussMessages() {
        List<NativeHeap.Record> out = new ArrayList<>();
        // byEvent keeps insertion order and the query is newest first, so the first message seen
        // per key is the newest, and the output stays newest first.
        Map<String, NativeHeap.Record> byEvent = new LinkedHashMap<>();
        Map<String, Integer> unread = new LinkedHashMap<>();
        for (NativeHeap.Record m : LocalStore.query(LocalStore.MESSAGES, DISCUSS_TYPE + NOT_DELETED, null, "Id DESC", null)) {
            withEvent(m);
            // Messages are grouped by Data1, Data2 and EventUid together, and a missing part
            // becomes the text "null" in the key.
            String key = m.getString("Data1") + "|" + m.getString("Data2") + "|" + m.getString("EventUid");
            if (!byEvent.containsKey(key)) {
                byEvent.put(key, m);
                unread.put(key, 0);
            }
            // Every message of the group is counted, not only the newest, when its Status reads as
            // 0.
            if (m.getLong("Status") == 0) {
                unread.put(key, unread.get(key) + 1);
            }
        }
        for (Map.Entry<String, NativeHeap.Record> e : byEvent.entrySet()) {
            e.getValue().put("NewMessagesCount", unread.get(e.getKey()));
            out.add(e.getValue());
        }
        return NativeHeap.registerAll(out);
    }

    /** Tentative messages older than the one behind the given handle (all when 0). */
    public static long[] tentativeMessages(long previousHandle, int limit) {
        // A handle with no record behind it starts from Long.MAX_VALUE, so every tentative message
        // qualifies. Otherwise only messages with a smaller Id than the previous one are listed,
        // which pages backwards.
        long before = NativeHeap.get(previousHandle) == null ? Long.MAX_VALUE : NativeHeap.getLong(previousHandle, "Id");
        return invitationsSorted(TENTATIVE_TYPE + " AND Id < ?", new String[]{LocalStore.arg(before)}, true, limit);
    }

    /** Notifications older than the given version (all when 0): the list pages by version. */
    public static long[] notificationMessages(long version) {
        return olderThan(NOTIFICATION_TYPES, version);
    }

    private static long[] olderThan(String where, long version) {
        List<NativeHeap.Record> list = new ArrayList<>();
        for (NativeHeap.Record m : LocalStore.query(LocalStore.MESSAGES, where + NOT_DELETED, null, "Id DESC", null)) {
            // A version of 0 or less returns everything; otherwise only messages with a strictly
            // older version are returned.
            if (version <= 0 || m.getLong("Version") < version) {
                list.add(withEvent(m));
            }
        }
        return NativeHeap.registerAll(list);
    }

    /**
     * Activity discussion messages from the version given on, newest first: the list passes the
     * version of the oldest one it shows (0 when none) and replaces its items down to that one.
     */
    public static long[] newActDiscussMessages(long version) {
        return actDiscuss(version, true, 0);
    }

    /** The next page of activity discussion messages: older than the version given (all when 0), newest first. */
    public static long[] actDiscussMessages(long version, int limit) {
        return actDiscuss(version, false, limit);
    }

    private static long[] actDiscuss(long version, boolean newer, int limit) {
        List<NativeHeap.Record> list = new ArrayList<>();
        for (NativeHeap.Record m : LocalStore.query(LocalStore.MESSAGES, ACT_DISCUSS_TYPE + NOT_DELETED, null, "Id DESC", null)) {
            // In newer mode, messages at or above the given version are kept, so the oldest item
            // shown is returned again. The other mode keeps strictly smaller versions and stops at
            // the limit, where 0 means no limit.
            if (version <= 0 || (newer ? m.getLong("Version") >= version : m.getLong("Version") < version)) {
                list.add(withEvent(m));
                if (limit > 0 && list.size() >= limit) {
                    break;
                }
            }
        }
        return NativeHeap.registerAll(list);
    }

    public static long[] calendarChannelMessages(long version) {
        return olderThan(CHANNEL_KIND, version);
    }

    public static long[] contactGroupMessages(long version) {
        return olderThan(GROUP_KIND, version);
    }

    public static long messageWithId(long id) {
        NativeHeap.Record r = LocalStore.byId(LocalStore.MESSAGES, id);
        return LocalStore.handleOf(r == null ? null : withEvent(r));
    }

    /** The pending friend request (type 0) sent by that user. */
    public static long friendApplyMessage(long friendId) {
        // Returns the newest non-deleted type 0 message from that sender, whatever its read
        // status.
        return LocalStore.handleOf(LocalStore.first(LocalStore.MESSAGES, "Type = 0 AND SenderId = ?" + NOT_DELETED,
                new String[]{LocalStore.arg(friendId)}, "Id DESC"));
    }

    public static void setMessageStatus(long id, int status) {
        // Loads the whole row, changes it and saves it back; an unknown id does nothing.
        NativeHeap.Record r = LocalStore.byId(LocalStore.MESSAGES, id);
        if (r != null) {
            r.put("Status", status);
            LocalStore.save(LocalStore.MESSAGES, r);
        }
    }

    /** Marks every message matching the condition read (status 1), leaving processed ones. */
    public static void markRead(String where) {
        // Only unread rows are rewritten, so processed messages keep status 2.
        for (NativeHeap.Record r : LocalStore.query(LocalStore.MESSAGES, where + UNREAD, null, null, null)) {
            r.put("Status", 1);
            LocalStore.save(LocalStore.MESSAGES, r);
        }
    }

    public static void deleteAssistantMessage(String applyId, long messageId) {
        // Deletes the given message by Id. Then, when applyId is set, it also deletes every
        // assistant message whose Data1 equals it, each by its own Id.
        LocalStore.delete(LocalStore.MESSAGES, "Id = ?", new String[]{LocalStore.arg(messageId)});
        if (!TextUtils.isEmpty(applyId)) {
            for (NativeHeap.Record r : LocalStore.query(LocalStore.MESSAGES, ASSISTANT_TYPE, null, null, null)) {
                if (applyId.equals(r.getString("Data1"))) {
                    LocalStore.delete(LocalStore.MESSAGES, "Id = ?", new String[]{LocalStore.arg(r.getLong("Id"))});
                }
            }
        }
    }

    // ------------------------------------------------------------------ contacts

    /** Upserts a contact: by its Id, else by server id and type; returns the local id. */
    public static long saveContact(long ptr, Integer type) {
        // Works on a copy, so the type override does not touch the caller's record; only the
        // resulting Id is written back to it.
        NativeHeap.Record c = NativeHeap.get(ptr);
        if (c == null) {
            return 0;
        }
        NativeHeap.Record copy = c.copy();
        if (type != null) {
            copy.put("Type", type.intValue());
        }
        // A contact without a local Id is matched to the stored row with the same server id and
        // type, so syncing it again replaces that row. For example, ServerId 42 of type 1 already
        // stored as Id 7 is saved again as Id 7.
        if (copy.getLong("Id") <= 0 && copy.getLong("ServerId") > 0) {
            NativeHeap.Record old = LocalStore.first(LocalStore.CONTACTS, "ServerId = ? AND Type = ?",
                    new String[]{LocalStore.arg(copy.getLong("ServerId")), LocalStore.arg(copy.getLong("Type"))}, null);
            if (old != null) {
                copy.put("Id", old.getLong("Id"));
            }
        }
        long id = LocalStore.save(LocalStore.CONTACTS, copy);
        c.put("Id", id);
        return id;
    }

    /** Phone book import: each contact stored as a phone contact (type 2), replacing by name. */
    public static void insertLocalContacts(long[] ptrs) {
        if (ptrs == null) {
            return;
        }
        for (long p : ptrs) {
            NativeHeap.Record c = NativeHeap.get(p);
            if (c == null) {
                continue;
            }
            // The Id found by name is set on the caller's record before saveContact copies it, so
            // the copy carries that Id.
            if (c.getLong("Id") <= 0 && c.getString("Name") != null) {
                NativeHeap.Record old = LocalStore.first(LocalStore.CONTACTS, "Type = 2 AND Name = ?", new String[]{c.getString("Name")}, null);
                if (old != null) {
                    c.put("Id", old.getLong("Id"));
                }
            }
            saveContact(p, 2);
        }
    }

    public static long[] contacts(int type) {
        // Rows flagged Deleted are left out, and the rest are sorted by name.
        return NativeHeap.registerAll(LocalStore.query(LocalStore.CONTACTS, "Type = ? AND (Deleted IS NULL OR Deleted = 0)",
                new String[]{LocalStore.arg(type)}, "Name", null));
    }

    public static long[] contactIds(int type) {
        List<NativeHeap.Record> list = LocalStore.query(LocalStore.CONTACTS, "Type = ? AND (Deleted IS NULL OR Deleted = 0)",
                new String[]{LocalStore.arg(type)}, "Id", null);
        long[] ids = new long[list.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(i).getLong("Id");
        }
        return ids;
    }

    public static long[] contactDetails(int type) {
        List<NativeHeap.Record> details = new ArrayList<>();
        // Unlike contacts, this includes rows flagged Deleted, and each detail copy gets its
        // contact's Id as ContactId.
        for (NativeHeap.Record c : LocalStore.query(LocalStore.CONTACTS, "Type = ?", new String[]{LocalStore.arg(type)}, "Id", null)) {
            for (NativeHeap.Record d : c.children("Details")) {
                NativeHeap.Record copy = d.copy();
                copy.put("ContactId", c.getLong("Id"));
                details.add(copy);
            }
        }
        return NativeHeap.registerAll(details);
    }

    /** Phone numbers (detail type 0) and e-mails (type 1) of the phone contacts. */
    public static String[] phoneContactNumbersAndEmails() {
        List<String> values = new ArrayList<>();
        for (NativeHeap.Record c : LocalStore.query(LocalStore.CONTACTS, "Type = 2", null, "Id", null)) {
            for (NativeHeap.Record d : c.children("Details")) {
                // Keeps details of type 1 or below that have a non-empty value.
                if (d.getLong("Type") <= 1 && !TextUtils.isEmpty(d.getString("Value"))) {
                    values.add(d.getString("Value"));
                }
            }
        }
        return values.toArray(new String[0]);
    }

    /** By server id for that type, else by local id. */
    public static long contact(long id, int type) {
        // The id is tried first as a server id of that type. The local-id fallback below filters
        // by neither type nor the Deleted flag.
        NativeHeap.Record r = LocalStore.first(LocalStore.CONTACTS, "ServerId = ? AND Type = ? AND (Deleted IS NULL OR Deleted = 0)",
                new String[]{LocalStore.arg(id), LocalStore.arg(type)}, null);
        if (r == null) {
            r = LocalStore.byId(LocalStore.CONTACTS, id);
        }
        return LocalStore.handleOf(r);
    }

    public static long deleteContact(long ptr) {
        // Returns the deleted id, or 0 when the record has no Id; the contact's recent entries are
        // removed with it.
        long id = NativeHeap.getLong(ptr, "Id");
        if (id <= 0) {
            return 0;
        }
        LocalStore.delete(LocalStore.CONTACTS, "Id = ?", new String[]{LocalStore.arg(id)});
        LocalStore.delete(LocalStore.RECENT_CONTACTS, "ContactId = ?", new String[]{LocalStore.arg(id)});
        return id;
    }

    public static long deleteFriendContact(long serverId) {
        // Only friend contacts (type 1) match, and the result is whatever LocalStore.delete
        // returns.
        return LocalStore.delete(LocalStore.CONTACTS, "Type = 1 AND ServerId = ?", new String[]{LocalStore.arg(serverId)});
    }

    public static long contactByRecent(long recentPtr) {
        NativeHeap.Record recent = NativeHeap.get(recentPtr);
        if (recent == null) {
            return 0;
        }
        return contact(recent.getLong("ContactId"), recent.getInt("ContactType"));
    }

    /** Contacts met recently (stored recents), newest first. */
    public static long[] recentContacts() {
        List<NativeHeap.Record> out = new ArrayList<>();
        for (NativeHeap.Record recent : LocalStore.query(LocalStore.RECENT_CONTACTS, null, null, "UpdatedAt DESC", null)) {
            // Each recent entry is resolved to its contact. The record is taken from the temporary
            // handle and that handle freed, so only the handles made by registerAll remain.
            long h = contact(recent.getLong("ContactId"), recent.getInt("ContactType"));
            if (h > 0) {
                out.add(NativeHeap.get(h));
                NativeHeap.free(h);
            }
        }
        return NativeHeap.registerAll(out);
    }

    public static void saveRecentContact(NativeHeap.Record recent) {
        // Keeps one row per contact id and type: reusing the stored row's Id makes the save update
        // it rather than add a second one.
        NativeHeap.Record old = LocalStore.first(LocalStore.RECENT_CONTACTS, "ContactId = ? AND ContactType = ?",
                new String[]{LocalStore.arg(recent.getLong("ContactId")), LocalStore.arg(recent.getLong("ContactType"))}, null);
        if (old != null) {
            recent.put("Id", old.getLong("Id"));
        }
        LocalStore.save(LocalStore.RECENT_CONTACTS, recent);
    }

    public static long appContact(long serverId) {
        return contact(serverId, 1);
    }

    // ------------------------------------------------------------------ contact groups

    /** Upserts a group by its server id (members included); returns the local id. */
    public static long saveContactGroup(long ptr) {
        NativeHeap.Record g = NativeHeap.get(ptr);
        if (g == null) {
            return 0;
        }
        NativeHeap.Record copy = g.copy();
        // With a server id, the stored row with that id supplies the local Id; if there is no such
        // row, the record's own Id is kept.
        if (copy.getLong("ServerId") > 0) {
            NativeHeap.Record old = LocalStore.first(LocalStore.CONTACT_GROUPS, "ServerId = ?", new String[]{LocalStore.arg(copy.getLong("ServerId"))}, null);
            copy.put("Id", old == null ? copy.getLong("Id") : old.getLong("Id"));
        }
        long id = LocalStore.save(LocalStore.CONTACT_GROUPS, copy);
        g.put("Id", id);
        return id;
    }

    /** Adds or replaces (by user id) a member in the stored group named by its GroupId. */
    public static long saveContactGroupMember(long ptr) {
        NativeHeap.Record m = NativeHeap.get(ptr);
        // Any member with the same ServerId is removed and a copy of the new one appended, then
        // the whole group is saved. A null member or an unknown group returns 0.
        NativeHeap.Record group = groupWithoutMember(m);
        if (group == null) {
            return 0;
        }
        group.children("Members").add(m.copy());
        return LocalStore.save(LocalStore.CONTACT_GROUPS, group);
    }

    public static long deleteContactGroupMember(long ptr) {
        NativeHeap.Record group = groupWithoutMember(NativeHeap.get(ptr));
        return group == null ? 0 : LocalStore.save(LocalStore.CONTACT_GROUPS, group);
    }

    /** The stored group named by the member's GroupId, with that member (by user id) taken out; null if none. */
    private static NativeHeap.Record groupWithoutMember(NativeHeap.Record m) {
        if (m == null) {
            return null;
        }
        // GroupId is matched against both the server id and the local id of stored groups.
        NativeHeap.Record group = LocalStore.first(LocalStore.CONTACT_GROUPS, "ServerId = ? OR Id = ?",
                new String[]{LocalStore.arg(m.getLong("GroupId")), LocalStore.arg(m.getLong("GroupId"))}, null);
        if (group == null) {
            return null;
        }
        List<NativeHeap.Record> members = group.children("Members");
        // Walking backwards lets members be removed by index without skipping any, and every entry
        // with that ServerId goes.
        for (int i = members.size() - 1; i >= 0; i--) {
            if (members.get(i).getLong("ServerId") == m.getLong("ServerId")) {
                members.remove(i);
            }
        }
        return group;
    }

    public static long contactGroup(long serverId) {
        return LocalStore.handleOf(LocalStore.first(LocalStore.CONTACT_GROUPS, "ServerId = ?", new String[]{LocalStore.arg(serverId)}, null));
    }

    public static long[] contactGroups() {
        return NativeHeap.registerAll(LocalStore.query(LocalStore.CONTACT_GROUPS, null, null, "Id", null));
    }

    public static long deleteContactGroup(long serverId) {
        return LocalStore.delete(LocalStore.CONTACT_GROUPS, "ServerId = ?", new String[]{LocalStore.arg(serverId)});
    }

    // ------------------------------------------------------------------ official accounts, activities

    public static long officialAccount(long accountId) {
        NativeHeap.Record r = LocalStore.first(LocalStore.OFFICIAL_ACCOUNTS, "AccountId = ?", new String[]{LocalStore.arg(accountId)}, null);
        // Falls back to treating the value as a local row id.
        return LocalStore.handleOf(r != null ? r : LocalStore.byId(LocalStore.OFFICIAL_ACCOUNTS, accountId));
    }

    public static boolean saveOfficialAccount(long ptr) {
        NativeHeap.Record a = NativeHeap.get(ptr);
        if (a == null) {
            return false;
        }
        NativeHeap.Record copy = a.copy();
        NativeHeap.Record old = LocalStore.first(LocalStore.OFFICIAL_ACCOUNTS, "AccountId = ?", new String[]{LocalStore.arg(copy.getLong("AccountId"))}, null);
        // The Id comes from the stored row with the same AccountId, or is 0 for a new row, so the
        // caller's Id is not used. The result is true when the save returns a positive id.
        copy.put("Id", old == null ? 0L : old.getLong("Id"));
        return LocalStore.save(LocalStore.OFFICIAL_ACCOUNTS, copy) > 0;
    }

    public static long activityInstance(String uid, long originalTime) {
        return LocalStore.handleOf(LocalStore.first(LocalStore.ACT_INSTANCES, "Uid = ? AND OriginalTime = ?",
                new String[]{String.valueOf(uid), LocalStore.arg(originalTime)}, null));
    }

    /** By the activity's server id, else by local id. */
    public static long activityInstanceWithId(long id) {
        NativeHeap.Record r = LocalStore.first(LocalStore.ACT_INSTANCES, "ActivityId = ?", new String[]{LocalStore.arg(id)}, null);
        return LocalStore.handleOf(r != null ? r : LocalStore.byId(LocalStore.ACT_INSTANCES, id));
    }

    public static boolean saveActivityInstance(long ptr) {
        NativeHeap.Record a = NativeHeap.get(ptr);
        if (a == null) {
            return false;
        }
        NativeHeap.Record copy = a.copy();
        NativeHeap.Record old = LocalStore.first(LocalStore.ACT_INSTANCES, "ActivityId = ?", new String[]{LocalStore.arg(copy.getLong("ActivityId"))}, null);
        // Same rule as for official accounts: the stored row with the same ActivityId decides the
        // Id, otherwise 0 makes a new row.
        copy.put("Id", old == null ? 0L : old.getLong("Id"));
        return LocalStore.save(LocalStore.ACT_INSTANCES, copy) > 0;
    }

    public static void deleteAllActivities() {
        // Removes every activity instance and every moment.
        LocalStore.delete(LocalStore.ACT_INSTANCES, null, null);
        LocalStore.delete(LocalStore.MOMENTS, null, null);
    }

    /**
     * The timeline from {@code from} on (seconds: the callers pass ZXDate.startOfDaySeconds(), which
     * gives seconds), newest first.
     */
    public static long[] moments(long from) {
        List<NativeHeap.Record> out = new ArrayList<>();
        for (NativeHeap.Record r : LocalStore.query(LocalStore.MOMENTS, null, null, "Id DESC", null)) {
            // All moments are read and filtered in memory, keeping those with ActivityStart at or
            // after from, in descending Id order.
            if (r.getLong("ActivityStart") >= from) {
                out.add(r);
            }
        }
        return NativeHeap.registerAll(out);
    }

    public static long saveMoment(NativeHeap.Record moment) {
        return LocalStore.save(LocalStore.MOMENTS, moment);
    }

    // ------------------------------------------------------------------ feeds

    /**
     * Gives a feed about to be sent its place: a uid when it has none, the conversation, the order
     * after the given last feed (or after every stored one), the sending state; it is stored.
     */
    public static boolean reserveFeed(long conversationPtr, long feedPtr, long lastFeedPtr) {
        NativeHeap.Record feed = NativeHeap.get(feedPtr);
        if (feed == null) {
            return false;
        }
        long conversationId = NativeHeap.getLong(conversationPtr, "Id");
        if (TextUtils.isEmpty(feed.getString("Uid"))) {
            feed.put("Uid", UUID.randomUUID().toString());
        }
        feed.put("ConversationId", conversationId);
        // The order is one past the larger of the given last feed's FeedOrder and the
        // conversation's highest stored one: a last feed at 5 and a stored maximum of 7 give 8.
        long order = NativeHeap.getLong(lastFeedPtr, "FeedOrder");
        NativeHeap.Record newest = LocalStore.first(LocalStore.FEEDS, "ConversationId = ?", new String[]{LocalStore.arg(conversationId)}, "FeedOrder DESC");
        if (newest != null) {
            order = Math.max(order, newest.getLong("FeedOrder"));
        }
        feed.put("FeedOrder", order + 1);
        feed.put("SendState", 0);
        // A stored row with the same Uid is overwritten, so reserving the same feed again keeps
        // one row. The caller's record gets the uid, conversation, order and state, but not the
        // stored Id.
        NativeHeap.Record old = LocalStore.first(LocalStore.FEEDS, "Uid = ?", new String[]{feed.getString("Uid")}, null);
        NativeHeap.Record copy = feed.copy();
        copy.put("Id", old == null ? 0L : old.getLong("Id"));
        LocalStore.save(LocalStore.FEEDS, copy);
        return true;
    }

    // ------------------------------------------------------------------ assistant

    public static long[] lastConversationMessages() {
        // Takes the conversation of the newest assistant message and returns all its messages in
        // Id order, or an empty array when there are none.
        NativeHeap.Record newest = LocalStore.first(LocalStore.ASSISTANT_MESSAGES, null, null, "Id DESC");
        if (newest == null) {
            return new long[0];
        }
        return NativeHeap.registerAll(LocalStore.query(LocalStore.ASSISTANT_MESSAGES, "ConversationId = ?",
                new String[]{LocalStore.arg(newest.getLong("ConversationId"))}, "Id", null));
    }

    /** Up to twenty messages before the given one (the newest when 0), oldest first. */
    public static long[] previousConversationMessages(long messageId) {
        List<NativeHeap.Record> list = LocalStore.query(LocalStore.ASSISTANT_MESSAGES, "Id < ?",
                new String[]{LocalStore.arg(messageId > 0 ? messageId : Long.MAX_VALUE)}, "Id DESC", "20");
        java.util.Collections.reverse(list);
        return NativeHeap.registerAll(list);
    }

    public static long eventStart(long conversationId) {
        NativeHeap.Record r = LocalStore.first(LocalStore.ASSISTANT_MESSAGES, "ConversationId = ?",
                new String[]{LocalStore.arg(conversationId)}, "Id DESC");
        // Read from the newest message of the conversation; 0 when the conversation has none.
        return r == null ? 0 : r.getLong("EventStart");
    }

    public static long saveAssistantMessage(long ptr) {
        NativeHeap.Record m = NativeHeap.get(ptr);
        if (m == null) {
            return 0;
        }
        // Saves a copy and writes the new id back into the caller's record.
        long id = LocalStore.save(LocalStore.ASSISTANT_MESSAGES, m.copy());
        m.put("Id", id);
        return id;
    }

    public static long deleteConversation(long conversationId) {
        return LocalStore.delete(LocalStore.ASSISTANT_MESSAGES, "ConversationId = ?", new String[]{LocalStore.arg(conversationId)});
    }

    /** Confirms (or not) a conversation and keeps the event start it now refers to. */
    public static void updateConversation(long conversationId, boolean status, long eventStart) {
        // Every message of the conversation gets the same confirmed flag, 1 or 0, and the same
        // event start.
        for (NativeHeap.Record r : LocalStore.query(LocalStore.ASSISTANT_MESSAGES, "ConversationId = ?",
                new String[]{LocalStore.arg(conversationId)}, null, null)) {
            r.put("Confirmed", status ? 1 : 0);
            r.put("EventStart", eventStart);
            LocalStore.save(LocalStore.ASSISTANT_MESSAGES, r);
        }
    }
}
