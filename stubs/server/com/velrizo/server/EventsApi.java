// Stand-in for the app's API server (part of ApiServer): events with attendees and their answers,
// shared calendars (channels) and members, event discussion feeds, sign-in, messages and sync.
package com.velrizo.server;

import com.velrizo.server.ApiServer.ApiError;
import com.velrizo.server.ApiServer.Call;
import com.velrizo.server.ApiServer.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventsApi {
    static final int STATUS_ACCEPTED = 1;
    static final int STATUS_DECLINED = 2;
    static final int STATUS_INVITED = 3;
    static final int STATUS_TENTATIVE = 4;
    static final int ROLE_ORGANIZER = 2;

    static final int MSG_INVITE = 10;
    static final int MSG_ACCEPT_INVITE = 12;
    static final int MSG_REFUSE_INVITE = 13;
    static final int MSG_CANCEL = 14;
    static final int MSG_COMMENT = 15;
    static final int MSG_UPDATE = 16;
    static final int MSG_TENTATIVE = 17;
    static final int MSG_CHANNEL_INVITE = 200;

    private final ApiServer s;
    /** uid#original_time -> event JSON as the app reads it, plus owner_id and participants. */
    final Map<String, JSONObject> events = new LinkedHashMap<>();
    /** Events a user no longer sees: {uid, original_time, user_id, version}. */
    final List<JSONObject> removed = new ArrayList<>();
    final Map<String, JSONObject> channels = new LinkedHashMap<>();
    final Map<String, Map<Long, JSONObject>> channelMembers = new LinkedHashMap<>();
    final Map<String, JSONObject> conversations = new LinkedHashMap<>();
    final Map<Long, List<JSONObject>> feeds = new LinkedHashMap<>();
    final Map<String, List<Long>> signIns = new LinkedHashMap<>();
    final Map<String, JSONObject> memos = new LinkedHashMap<>();

    EventsApi(ApiServer server) {
        this.s = server;
    }

    static String key(String uid, long originalTime) {
        return uid + "#" + originalTime;
    }

    /** Test accessor: the event as the server holds it, or null. */
    public synchronized JSONObject event(String uid, long originalTime) {
        synchronized (s) {
            return events.get(key(uid, originalTime));
        }
    }

    int countFor(long userId) {
        int n = 0;
        for (JSONObject e : events.values()) {
            if (sees(e, userId)) {
                n++;
            }
        }
        return n;
    }

    static JSONObject participant(JSONObject event, long userId) {
        JSONArray ps = event.optJSONArray("participants");
        for (int i = 0; ps != null && i < ps.length(); i++) {
            JSONObject p = ps.optJSONObject(i);
            if (p != null && p.optLong("participant_id") == userId) {
                return p;
            }
        }
        return null;
    }

    static boolean sees(JSONObject event, long userId) {
        return event.optLong("owner_id") == userId || participant(event, userId) != null;
    }

    JSONObject find(Call c) throws ApiError {
        JSONObject e = events.get(key(c.str("uid"), c.num("original_time")));
        if (e == null) {
            e = events.get(key(c.str("uid"), 0));
        }
        if (e == null || !sees(e, c.me().id)) {
            throw new ApiError(404, "日程不存在");
        }
        return e;
    }

    /** The event as {@code viewer} reads it: own answer as self_attendee_status. */
    JSONObject view(JSONObject e, long viewer) throws JSONException {
        JSONObject out = new JSONObject(e.toString());
        JSONObject self = participant(e, viewer);
        out.put("self_attendee_status", e.optLong("owner_id") == viewer ? STATUS_ACCEPTED
                : self == null ? 0 : self.optInt("status"));
        out.put("hasAttendee", e.optJSONArray("participants") != null && e.optJSONArray("participants").length() > 1 ? 1 : 0);
        return out;
    }

    private JSONObject attendee(User u, int status, int role) throws JSONException {
        return new JSONObject().put("participant_id", u.id).put("display_name", u.name).put("avatar", u.avatar)
                .put("status", status).put("role", role).put("type", 1).put("participant_type", 1)
                .put("contact", u.username);
    }

    private void notifyParticipants(User sender, JSONObject e, int type) throws JSONException {
        notifyParticipants(sender, e, type, data4(e, type));
    }

    /** A cancel message carries the event (JSON text) in data4, the others its title. */
    private static String data4(JSONObject e, int type) {
        return type == MSG_CANCEL ? e.toString() : e.optString("title");
    }

    /** data4 is the event title or the cancelled event, or for discussion messages the feed (JSON text). */
    private void notifyParticipants(User sender, JSONObject e, int type, String data4) throws JSONException {
        JSONArray ps = e.optJSONArray("participants");
        for (int i = 0; ps != null && i < ps.length(); i++) {
            long id = ps.optJSONObject(i).optLong("participant_id");
            if (id != sender.id && s.users.containsKey(id)) {
                eventMessage(sender, id, type, e, data4);
            }
        }
        if (e.optLong("owner_id") != sender.id) {
            eventMessage(sender, e.optLong("owner_id"), type, e, data4);
        }
    }

    void eventMessage(User sender, long receiver, int type, JSONObject e) throws JSONException {
        eventMessage(sender, receiver, type, e, data4(e, type));
    }

    private void eventMessage(User sender, long receiver, int type, JSONObject e, String data4) throws JSONException {
        s.message(sender, receiver, type, e.optString("uid"), String.valueOf(e.optLong("original_time")),
                String.valueOf(e.optLong("id")), data4);
    }

    /** Puts the wanted participant list on the event; new users are invited, the owner stays organizer. */
    private void applyParticipants(User me, JSONObject e, JSONArray wanted) throws JSONException, ApiError {
        JSONArray old = e.optJSONArray("participants");
        JSONArray list = new JSONArray();
        User owner = s.user(e.optLong("owner_id"));
        list.put(attendee(owner, STATUS_ACCEPTED, ROLE_ORGANIZER));
        for (int i = 0; wanted != null && i < wanted.length(); i++) {
            JSONObject w = wanted.optJSONObject(i);
            long id = w == null ? 0 : w.optLong("participant_id", w.optLong("attendee_id"));
            if (id == owner.id || !s.users.containsKey(id) || participantIn(list, id) || w.optInt("type") == 5) {
                continue;
            }
            JSONObject before = old == null ? null : participantOf(old, id);
            if (before != null) {
                list.put(before);
            } else {
                list.put(attendee(s.users.get(id), STATUS_INVITED, 1));
                eventMessage(me, id, MSG_INVITE, e);
            }
        }
        for (int i = 0; old != null && i < old.length(); i++) {
            long id = old.optJSONObject(i).optLong("participant_id");
            if (!participantIn(list, id)) {
                removed.add(new JSONObject().put("uid", e.optString("uid")).put("original_time", e.optLong("original_time"))
                        .put("user_id", id).put("version", s.nextVersion()));
                if (s.users.containsKey(id)) {
                    eventMessage(me, id, MSG_CANCEL, e);
                }
            }
        }
        e.put("participants", list);
    }

    private static boolean participantIn(JSONArray list, long id) {
        return participantOf(list, id) != null;
    }

    private static JSONObject participantOf(JSONArray list, long id) {
        for (int i = 0; i < list.length(); i++) {
            if (list.optJSONObject(i).optLong("participant_id") == id) {
                return list.optJSONObject(i);
            }
        }
        return null;
    }

    /** Whether what the participants see (title, place, time, notes...) is the same in both. */
    private static boolean sameContent(JSONObject a, JSONObject b) {
        for (String key : new String[]{"title", "start", "end", "isAllDay", "location", "description", "rrule", "timezone"}) {
            if (!a.optString(key).equals(b.optString(key))) {
                return false;
            }
        }
        return true;
    }

    private void touch(JSONObject e) throws JSONException {
        e.put("updated_at", ApiServer.now()).put("version", s.nextVersion());
    }

    private void answer(Call c, int status, int messageType) throws Exception {
        User me = c.me();
        JSONObject e = find(c);
        JSONObject p = participant(e, me.id);
        if (p == null) {
            throw new ApiError(400, "你不是该日程的参与者");
        }
        p.put("status", status);
        touch(e);
        if (messageType > 0) {
            eventMessage(me, e.optLong("owner_id"), messageType, e);
        }
    }

    JSONArray channelsOf(long userId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject ch : channels.values()) {
            JSONObject m = member(ch.optString("calendar_id"), userId);
            if (m != null && m.optInt("status") == 1) {
                out.put(channelView(ch, m));
            }
        }
        return out;
    }

    JSONObject member(String channelId, long userId) {
        Map<Long, JSONObject> ms = channelMembers.get(channelId);
        return ms == null ? null : ms.get(userId);
    }

    private JSONObject channelView(JSONObject ch, JSONObject m) throws JSONException {
        return new JSONObject(ch.toString()).put("role", m.optInt("role"))
                .put("access_role", m.optInt("role") >= 10 ? "owner" : m.optInt("role") >= 5 ? "writer" : "reader");
    }

    private JSONObject memberJson(User u, String channelId, int role, int status) throws JSONException {
        return new JSONObject().put("user_id", u.id).put("calendar_id", channelId).put("role", role)
                .put("status", status).put("member", new JSONObject().put("name", u.name).put("avatar", u.avatar)
                        .put("updated_at", u.updatedAt).put("username", u.username));
    }

    private JSONObject channel(Call c, int minRole) throws ApiError {
        String id = c.str("calendar_id");
        JSONObject ch = channels.get(id);
        JSONObject m = member(id, c.me().id);
        if (ch == null || m == null || m.optInt("status") != 1) {
            throw new ApiError(404, "日历不存在");
        }
        if (m.optInt("role") < minRole) {
            throw new ApiError(403, "NotAuthorizedError");
        }
        return ch;
    }

    private JSONArray members(String channelId) {
        JSONArray out = new JSONArray();
        Map<Long, JSONObject> ms = channelMembers.get(channelId);
        for (JSONObject m : ms == null ? new ArrayList<JSONObject>() : ms.values()) {
            if (m.optInt("status") == 1 || m.optInt("status") == 0) {
                out.put(m);
            }
        }
        return out;
    }

    private void saveMembers(User me, String channelId, JSONArray wanted) throws JSONException {
        Map<Long, JSONObject> ms = channelMembers.get(channelId);
        for (int i = 0; wanted != null && i < wanted.length(); i++) {
            JSONObject w = wanted.optJSONObject(i);
            // from the app's member records: server_id, member_role, member_status
            long id = w.optLong("user_id", w.optLong("server_id"));
            User u = s.users.get(id);
            if (u == null || id == me.id) {
                continue;
            }
            int status = w.has("member_status") ? w.optInt("member_status") : w.optInt("status", 1);
            JSONObject existing = ms.get(id);
            int role = w.has("member_role") ? w.optInt("member_role") : w.optInt("role", existing == null ? 2 : existing.optInt("role"));
            ms.put(id, memberJson(u, channelId, role == 0 ? 2 : role, status));
            if (existing == null && status == 1) {
                JSONObject ch = channels.get(channelId);
                s.message(me, id, MSG_CHANNEL_INVITE, channelId, ch.optString("summary"),
                        ch.optString("introduction"));
            }
        }
    }

    private JSONObject conversation(String uid, long originalTime) throws JSONException {
        String k = key(uid, originalTime);
        JSONObject conv = conversations.get(k);
        if (conv == null) {
            JSONObject e = events.get(k);
            conv = new JSONObject().put("conversation_id", s.newId()).put("event_id", e == null ? 0 : e.optLong("id"))
                    .put("uid", uid).put("original_time", originalTime).put("created_at", ApiServer.now())
                    .put("updated_at", ApiServer.now());
            conversations.put(k, conv);
            feeds.put(conv.optLong("conversation_id"), new ArrayList<JSONObject>());
        }
        return conv;
    }

    private JSONObject conversationOf(Call c) throws ApiError {
        for (JSONObject conv : conversations.values()) {
            if (conv.optLong("conversation_id") == c.num("conversation_id")) {
                return conv;
            }
        }
        throw new ApiError(404, "讨论不存在");
    }

    private JSONObject feedView(JSONObject f, long viewer) throws JSONException {
        JSONArray likers = f.optJSONArray("liked_by");
        boolean liked = false;
        for (int i = 0; likers != null && i < likers.length(); i++) {
            liked |= likers.optLong(i) == viewer;
        }
        return new JSONObject(f.toString()).put("liked", liked ? 1 : 0).put("likes", likers == null ? 0 : likers.length());
    }

    private JSONObject findFeed(long conversationId, String uid) throws ApiError {
        for (JSONObject f : feeds.get(conversationId)) {
            if (f.optString("feed_uid").equals(uid)) {
                return f;
            }
        }
        throw new ApiError(404, "消息不存在");
    }

    private JSONObject signInStats(String k, long userId, String uid, long originalTime) throws JSONException {
        List<Long> list = signIns.get(k);
        int rank = list == null ? 0 : list.indexOf(userId) + 1;
        int total = list == null ? 0 : list.size();
        JSONObject out = new JSONObject().put("uid", uid).put("original_time", originalTime).put("rank", rank)
                .put("continuous_offsets", rank > 0 ? 1 : 0)
                .put("beat_percentage", rank > 0 && total > 0 ? (total - rank) * 100 / total : 0);
        if (rank > 0) {
            // the time of day of the punch-in, HH:mm, as the app shows it ("今日起床时间%s")
            out.put("signin_time", s.users.containsKey(userId) ? ApiServer.now().substring(11, 16) : "")
                    .put("user_app_signin_gift", new JSONObject().put("gift", "").put("type", 0).put("url", "").put("img", ""));
        }
        return out;
    }

    /** Everything the user's device keeps: events, channels, friends, groups and new messages. */
    JSONObject syncPayload(User me, long since) throws JSONException {
        JSONArray evs = new JSONArray();
        for (JSONObject e : events.values()) {
            if (sees(e, me.id) && e.optLong("version") > since) {
                evs.put(view(e, me.id));
            }
        }
        if (since == 0) {
            // a new device gets the joined acts' events too, unless the user's own save of one is there
            JSONArray joined = new JSONArray();
            s.acts.joinedEvents(me.id, joined);
            for (int i = 0; i < joined.length(); i++) {
                JSONObject a = joined.getJSONObject(i);
                JSONObject own = events.get(key(a.optString("uid"), a.optLong("original_time")));
                if (own == null || !sees(own, me.id)) {
                    evs.put(a);
                }
            }
        }
        JSONArray gone = new JSONArray();
        for (JSONObject r : removed) {
            if (r.optLong("user_id") == me.id && r.optLong("version") > since) {
                gone.put(new JSONObject().put("uid", r.optString("uid")).put("original_time", r.optLong("original_time")));
            }
        }
        JSONArray msgs = new JSONArray();
        for (JSONObject m : s.messages) {
            if (m.optLong("receiver_id") == me.id && m.optLong("version") > since) {
                msgs.put(m);
            }
        }
        JSONArray friends = new JSONArray();
        for (Long id : me.friends) {
            friends.put(s.contactJson(s.users.get(id)));
        }
        return new JSONObject().put("version", s.currentVersion()).put("events", evs).put("deleted_events", gone)
                .put("calendar_lists", channelsOf(me.id)).put("friends", friends)
                .put("groups", s.social.groupsOf(me.id)).put("messages", msgs).put("moments", s.acts.moments(me.id));
    }

    void register() {
        Map<String, ApiServer.Endpoint> r = s.routes;
        r.put("/sync", c -> syncPayload(c.me(), c.num("version")));
        r.put("/events/save", c -> {
            User me = c.me();
            JSONObject in = c.body.getJSONObject("event");
            String uid = in.optString("uid");
            if (uid.isEmpty()) {
                throw new ApiError(400, "请求参数错误");
            }
            String k = key(uid, in.optLong("original_time"));
            JSONObject e = events.get(k);
            if (e == null && in.optLong("original_time") != 0) {
                // a changed or removed occurrence starts from its series: same owner and people
                JSONObject master = events.get(key(uid, 0));
                if (master != null) {
                    e = new JSONObject(master.toString());
                    e.put("id", s.newId());
                }
            }
            boolean isNew = e == null;
            if (!isNew && e.optLong("owner_id") != me.id) {
                // an invitee's save carries only what is theirs (the memo)
                JSONObject memo = in.optJSONObject("memo");
                if (memo == null || participant(e, me.id) == null) {
                    throw new ApiError(403, "NotAuthorizedError");
                }
                String updatedAt = ApiServer.now();
                memos.put(k + "#" + me.id, new JSONObject().put("type", 1).put("uid", uid)
                        .put("original_time", in.optLong("original_time")).put("content", memo.optString("content"))
                        .put("updated_at", updatedAt));
                return new JSONObject().put("updated_at", updatedAt).put("event", view(e, me.id))
                        .put("result", new JSONObject().put("updated_at", updatedAt));
            }
            boolean rescheduled = !isNew && (e.optLong("start") != in.optLong("start") || e.optLong("end") != in.optLong("end"));
            boolean moved = !isNew && !e.optString("location").equals(in.optString("location"));
            boolean changed = !isNew && !sameContent(e, in);
            JSONObject stored = new JSONObject(in.toString());
            stored.remove("self_attendee_status");
            JSONObject memo = (JSONObject) stored.remove("memo");
            String updatedAt = ApiServer.now();
            if (memo != null && !memo.optString("content").isEmpty()) {
                // a memo is the user's own: kept apart from the shared event
                memos.put(k + "#" + me.id, new JSONObject().put("type", 1).put("uid", uid)
                        .put("original_time", in.optLong("original_time")).put("content", memo.optString("content"))
                        .put("updated_at", updatedAt));
            }
            stored.put("id", isNew ? s.newId() : e.optLong("id"));
            stored.put("owner_id", isNew ? me.id : e.optLong("owner_id")).put("organizer_id", isNew ? me.id : e.optLong("organizer_id"));
            stored.put("participants", isNew ? new JSONArray() : e.optJSONArray("participants"));
            events.put(k, stored);
            applyParticipants(me, stored, in.optJSONArray("participants"));
            touch(stored);
            if (in.optInt("deleted") == 1) {
                notifyParticipants(me, stored, MSG_CANCEL);
            } else if (rescheduled || moved || changed) {
                String change = (rescheduled ? "1" : "") + (moved ? "2" : "");
                JSONArray ps = stored.optJSONArray("participants");
                for (int i = 0; i < ps.length(); i++) {
                    long id = ps.optJSONObject(i).optLong("participant_id");
                    if (id != me.id) {
                        // one kind for every change; data5 says what changed ("1" time, "2" place)
                        s.message(me, id, MSG_UPDATE, uid,
                                String.valueOf(stored.optLong("original_time")), String.valueOf(stored.optLong("id")),
                                stored.optString("title"), change);
                    }
                }
            }
            JSONObject out = new JSONObject().put("updated_at", stored.optString("updated_at"))
                    .put("event", view(stored, me.id));
            return out.put("result", new JSONObject().put("updated_at", stored.optString("updated_at")));
        });
        r.put("/events/delete", c -> {
            User me = c.me();
            JSONObject e = events.get(key(c.str("uid"), c.num("original_time")));
            if (e == null || !sees(e, me.id)) {
                throw new ApiError(404, "日程不存在");
            }
            String k = key(e.optString("uid"), e.optLong("original_time"));
            if (e.optLong("owner_id") == me.id) {
                events.remove(k);
                JSONArray ps = e.optJSONArray("participants");
                for (int i = 0; ps != null && i < ps.length(); i++) {
                    long id = ps.optJSONObject(i).optLong("participant_id");
                    removed.add(new JSONObject().put("uid", e.optString("uid")).put("original_time", e.optLong("original_time"))
                            .put("user_id", id).put("version", s.nextVersion()));
                    if (id != me.id) {
                        eventMessage(me, id, MSG_CANCEL, e);
                    }
                }
            } else {
                answer(c, STATUS_DECLINED, MSG_REFUSE_INVITE);
                removed.add(new JSONObject().put("uid", e.optString("uid")).put("original_time", e.optLong("original_time"))
                        .put("user_id", me.id).put("version", s.nextVersion()));
            }
            return new JSONObject();
        });
        r.put("/events/accept", c -> {
            answer(c, STATUS_ACCEPTED, MSG_ACCEPT_INVITE);
            return new JSONObject().put("event", view(find(c), c.me().id));
        });
        r.put("/events/refuse", c -> {
            answer(c, STATUS_DECLINED, MSG_REFUSE_INVITE);
            return new JSONObject().put("event", view(find(c), c.me().id));
        });
        r.put("/events/tentative", c -> {
            JSONObject p = participant(find(c), c.me().id);
            if (p != null && p.optInt("status") == STATUS_INVITED) {
                answer(c, STATUS_TENTATIVE, MSG_TENTATIVE);
            }
            return new JSONObject().put("event", view(find(c), c.me().id));
        });
        r.put("/events/participants", c -> {
            User me = c.me();
            JSONObject e = find(c);
            if (e.optLong("owner_id") != me.id) {
                throw new ApiError(403, "NotAuthorizedError");
            }
            applyParticipants(me, e, c.body.optJSONArray("participants"));
            touch(e);
            return new JSONObject().put("event", view(e, me.id));
        });
        r.put("/events/share", c -> {
            JSONObject e = find(c);
            return new JSONObject().put("url", s.getUrl() + "/share/event?uid=" + e.optString("uid"));
        });
        r.put("/events/qrcode", c -> {
            JSONObject e = find(c);
            return new JSONObject().put("url", s.qrUrl(s.getUrl() + "/share/event?uid=" + e.optString("uid")
                    + "&ot=" + e.optLong("original_time")));
        });
        r.put("/events/info", c -> {
            User me = c.me();
            String uid = c.str("uid");
            long ot = c.num("original_time");
            JSONArray info = new JSONArray();
            JSONObject memo = memos.get(key(uid, ot) + "#" + me.id);
            if (memo != null) {
                info.put(memo);
            }
            JSONArray appendix = new JSONArray();
            JSONObject conv = conversations.get(key(uid, ot));
            for (JSONObject f : conv == null ? new ArrayList<JSONObject>() : feeds.get(conv.optLong("conversation_id"))) {
                appendix.put(feedView(f, me.id));
            }
            return new JSONObject().put("event", new JSONObject().put("calendarEventInfo", info).put("appendix", appendix));
        });
        r.put("/events/signin/info", c -> {
            User me = c.me();
            return signInStats(key(c.str("uid"), c.num("original_time")), me.id, c.str("uid"), c.num("original_time"));
        });
        r.put("/events/signin", c -> {
            User me = c.me();
            String k = key(c.str("uid"), c.num("original_time"));
            List<Long> list = signIns.get(k);
            if (list == null) {
                list = new ArrayList<>();
                signIns.put(k, list);
            }
            if (!list.contains(me.id)) {
                list.add(me.id);
            }
            return signInStats(k, me.id, c.str("uid"), c.num("original_time"));
        });

        // ---- shared calendars ----
        r.put("/channels/list", c -> new JSONObject().put("calendar_lists", channelsOf(c.me().id)));
        r.put("/channels/save", c -> {
            User me = c.me();
            JSONObject in = c.body.getJSONObject("channel");
            // known by the calendar id the app gave it (or by the server id)
            String id = in.optString("calendar_id");
            JSONObject ch = channels.get(id);
            for (JSONObject known : channels.values()) {
                if (ch == null && in.optLong("id") > 0 && known.optLong("id") == in.optLong("id")) {
                    ch = known;
                    id = known.optString("calendar_id");
                }
            }
            if (ch == null) {
                long serverId = s.newId();
                id = id.isEmpty() ? String.valueOf(serverId) : id;
                ch = new JSONObject().put("id", serverId).put("calendar_id", id).put("type", 1)
                        .put("synced", 1).put("created_at", ApiServer.now());
                channels.put(id, ch);
                Map<Long, JSONObject> ms = new LinkedHashMap<>();
                ms.put(me.id, memberJson(me, id, 10, 1));
                channelMembers.put(id, ms);
            } else if (member(id, me.id) == null || member(id, me.id).optInt("role") < 5) {
                throw new ApiError(403, "NotAuthorizedError");
            }
            ch.put("summary", in.optString("summary")).put("introduction", in.optString("introduction"))
                    .put("background_color", in.optString("background_color", "#4A90E2")).put("updated_at", ApiServer.now());
            saveMembers(me, id, in.optJSONArray("members"));
            return channelView(ch, member(id, me.id)).put("members", members(id));
        });
        r.put("/channels/members/save", c -> {
            channel(c, 5);
            saveMembers(c.me(), c.str("calendar_id"), c.body.optJSONArray("members"));
            return new JSONObject();
        });
        r.put("/channels/members", c -> {
            channel(c, 0);
            return new JSONObject().put("result", members(c.str("calendar_id")));
        });
        r.put("/channels/member/authority", c -> {
            channel(c, 10);
            JSONObject in = c.body.getJSONObject("member");
            JSONObject m = member(c.str("calendar_id"), in.optLong("user_id", in.optLong("server_id")));
            if (m == null) {
                throw new ApiError(404, "用户不存在");
            }
            m.put("role", in.has("member_role") ? in.optInt("member_role") : in.optInt("role"));
            return new JSONObject();
        });
        r.put("/channels/delete", c -> {
            channel(c, 10);
            channels.remove(c.str("calendar_id"));
            channelMembers.remove(c.str("calendar_id"));
            return new JSONObject();
        });
        r.put("/channels/quit", c -> {
            channel(c, 0);
            member(c.str("calendar_id"), c.me().id).put("status", -2);
            return new JSONObject();
        });
        r.put("/channels/invite_url", c -> {
            channel(c, 0);
            return new JSONObject().put("url", s.qrUrl(s.getUrl() + "/channels/join?id=" + c.str("calendar_id")));
        });

        // ---- messages ----
        r.put("/messages/processed", c -> {
            JSONObject m = s.findMessage(c.num("id"));
            if (m == null || m.optLong("receiver_id") != c.me().id) {
                throw new ApiError(404, "消息不存在");
            }
            s.setStatus(m, 2);
            return new JSONObject();
        });
        r.put("/messages/delete", c -> {
            JSONObject m = s.findMessage(c.num("id"));
            if (m != null && m.optLong("receiver_id") == c.me().id) {
                s.setStatus(m, 3);
            }
            return new JSONObject();
        });
        r.put("/messages/read", c -> {
            User me = c.me();
            String kind = c.str("kind");
            for (JSONObject m : s.messages) {
                int type = m.optInt("type");
                boolean match = kind.equals("friend") ? type <= 3
                        : kind.equals("discuss") ? type == MSG_COMMENT && m.optString("data1").equals(c.str("object_id"))
                        : kind.equals("assistant") ? type == 300
                        : type == MSG_ACCEPT_INVITE || type >= 200 && type < 300;
                if (match && m.optLong("receiver_id") == me.id && m.optInt("status") == 0) {
                    s.setStatus(m, 1);
                }
            }
            return new JSONObject();
        });

        // ---- discussion feeds ----
        r.put("/feeds/conversation", c -> {
            c.me();
            return conversation(c.str("uid"), c.num("original_time"));
        });
        r.put("/feeds/following", c -> feedPage(c, true));
        r.put("/feeds/previous", c -> feedPage(c, false));
        r.put("/feeds/publish", c -> {
            User me = c.me();
            JSONObject conv = conversationOf(c);
            JSONObject in = c.body.getJSONObject("feed");
            List<JSONObject> list = feeds.get(conv.optLong("conversation_id"));
            JSONObject f = new JSONObject(in.toString());
            f.remove("send_state"); // the sender's own sending state: stored, the post is sent
            if (f.optString("feed_uid").isEmpty()) {
                f.put("feed_uid", java.util.UUID.randomUUID().toString());
            }
            f.put("id", s.newId()).put("conversation_id", conv.optLong("conversation_id"))
                    .put("publisher", new JSONObject().put("id", me.id).put("name", me.name).put("avatar", me.avatar))
                    .put("created_at", ApiServer.now()).put("updated_at", ApiServer.now()).put("liked_by", new JSONArray())
                    .put("to_feed", c.str("to_feed")).put("reply_to", c.str("reply_to"));
            list.add(f);
            JSONObject e = events.get(key(conv.optString("uid"), conv.optLong("original_time")));
            if (e != null) {
                notifyParticipants(me, e, MSG_COMMENT, feedView(f, me.id).toString());
            }
            return new JSONArray().put(feedView(f, me.id));
        });
        r.put("/feeds/edit", c -> {
            User me = c.me();
            JSONObject conv = conversationOf(c);
            JSONObject in = c.body.getJSONObject("feed");
            JSONObject f = findFeed(conv.optLong("conversation_id"), in.optString("feed_uid"));
            if (f.optJSONObject("publisher").optLong("id") != me.id) {
                throw new ApiError(403, "NotAuthorizedError");
            }
            f.put("data", in.optString("data")).put("type", in.optInt("type")).put("updated_at", ApiServer.now());
            return new JSONArray().put(feedView(f, me.id));
        });
        r.put("/feeds/read", c -> {
            c.me();
            return new JSONObject();
        });
        r.put("/feeds/like", c -> like(c, true));
        r.put("/feeds/unlike", c -> like(c, false));
        r.put("/feeds/reward", c -> {
            c.me();
            findFeed(conversationOf(c).optLong("conversation_id"), c.str("feed_uid"));
            return s.acts.payParams(c.num("cents"));
        });
    }

    private JSONObject like(Call c, boolean like) throws Exception {
        User me = c.me();
        JSONObject f = findFeed(conversationOf(c).optLong("conversation_id"), c.str("feed_uid"));
        JSONArray likers = f.optJSONArray("liked_by");
        JSONArray next = new JSONArray();
        for (int i = 0; i < likers.length(); i++) {
            if (likers.optLong(i) != me.id) {
                next.put(likers.optLong(i));
            }
        }
        if (like) {
            next.put(me.id);
        }
        f.put("liked_by", next);
        return new JSONObject().put("likes", next.length());
    }

    /** Feeds after (following) or before (previous) the given feed, oldest first. */
    private JSONObject feedPage(Call c, boolean following) throws Exception {
        User me = c.me();
        List<JSONObject> list = feeds.get(conversationOf(c).optLong("conversation_id"));
        String from = c.str("from_feed_uid");
        int at = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).optString("feed_uid").equals(from)) {
                at = i;
            }
        }
        JSONArray out = new JSONArray();
        int begin = following ? at + 1 : 0;
        int end = following || at < 0 ? list.size() : at;
        for (int i = begin; i < end; i++) {
            out.put(feedView(list.get(i), me.id));
        }
        return new JSONObject().put("feeds", out).put("have_more_feeds", 0);
    }
}
