// Stand-in for the app's API server (part of ApiServer): official accounts and their activities
// (acts) with participants, discussion messages, coupons and payment orders, the travel assistant's route reminder and
// weather computed from a small table of its own.
package com.velrizo.server;

import com.velrizo.server.ApiServer.ApiError;
import com.velrizo.server.ApiServer.Call;
import com.velrizo.server.ApiServer.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class ActsApi {
    private final ApiServer s;
    final Map<Long, JSONObject> accounts = new LinkedHashMap<>();
    final Map<Long, List<Long>> followers = new LinkedHashMap<>();
    final Map<Long, JSONObject> acts = new LinkedHashMap<>();
    final Map<Long, List<Long>> participants = new LinkedHashMap<>();
    /** coupon code -> cents off. */
    final Map<String, Integer> coupons = new LinkedHashMap<>();
    final Map<String, JSONObject> orders = new LinkedHashMap<>();

    /** The message a post to an act's discussion leaves for its other participants. */
    static final int MSG_ACT_DISCUSS = 100;

    ActsApi(ApiServer server) {
        this.s = server;
        try {
            seed();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Event types of the seeded acts (the app's EventType values: activity, offline and online kinds). */
    private static final int[] TEMPLATES = {1201, 1001, 1102, 1005, 1101, 1104};

    /** A few official accounts and acts around today, so the discovery screens have something to list. */
    private void seed() throws JSONException {
        String[][] accountRows = {{"早起打卡", "每天早起一点点", "线上打卡"}, {"城市跑团", "周末一起跑步", "世纪公园"}, {"读书会", "每月共读一本书", "市图书馆"}};
        long base = ApiServer.nowSeconds() / 86400 * 86400;
        int n = 0;
        for (String[] row : accountRows) {
            long id = s.newId();
            accounts.put(id, new JSONObject().put("id", id).put("owner_id", 0).put("name", row[0]).put("logo", "")
                    .put("description", row[1]).put("status", 1).put("created_at", ApiServer.now())
                    .put("updated_at", ApiServer.now()));
            followers.put(id, new ArrayList<Long>());
            for (int i = 0; i < 2; i++, n++) {
                long actId = s.newId();
                long start = base + (n - 1) * 86400L + 8 * 3600;
                int template = TEMPLATES[n % TEMPLATES.length];
                JSONObject act = new JSONObject().put("id", actId).put("activity_official_account_id", id)
                        .put("template_id", template).put("conversation_id", 0)
                        .put("timezone", "Asia/Shanghai").put("user_id", 0).put("start", start).put("end", start + 3600)
                        .put("delay_time", 0).put("clazz", 0).put("title", row[0] + " 第" + (i + 1) + "期")
                        .put("capacity", 100).put("head_image", "").put("detail_link", "")
                        .put("uid", UUID.randomUUID().toString()).put("original_time", 0)
                        .put("price", i == 1 ? 990 : 0).put("free_join", i == 1 ? 0 : 1).put("open_invite", 1)
                        .put("open_reward", 0).put("open_code", 0).put("free_amount", 0)
                        .put("image", "").put("type_id", template).put("location", row[2]);
                acts.put(actId, act);
                participants.put(actId, new ArrayList<Long>());
            }
        }
        coupons.put("FREE2026", 100000);
    }

    JSONObject account(JSONObject a, long viewer) throws JSONException {
        List<Long> f = followers.get(a.optLong("id"));
        int count = 0;
        for (JSONObject act : acts.values()) {
            count += act.optLong("activity_official_account_id") == a.optLong("id") ? 1 : 0;
        }
        return new JSONObject(a.toString()).put("followers_count", f.size()).put("activities_count", count)
                .put("followed", f.contains(viewer) ? 1 : 0);
    }

    JSONObject act(JSONObject a, long viewer) throws Exception {
        List<Long> ps = participants.get(a.optLong("id"));
        JSONArray list = new JSONArray();
        for (int i = 0; i < ps.size() && i < 16; i++) {
            list.put(attendee(s.user(ps.get(i)), a));
        }
        return new JSONObject(a.toString()).put("participants_count", ps.size()).put("joined", ps.contains(viewer) ? 1 : 0)
                .put("activity_participants", list).put("calendar_events", new JSONArray().put(calendarEvent(a)))
                .put("activityOfficialAccount", account(accounts.get(a.optLong("activity_official_account_id")), viewer));
    }

    /** The act's event on a participant's calendar. */
    private static JSONObject calendarEvent(JSONObject a) throws JSONException {
        return new JSONObject().put("uid", a.optString("uid")).put("original_time", a.optLong("original_time"))
                .put("title", a.optString("title")).put("start", a.optLong("start")).put("end", a.optLong("end"))
                .put("timezone", a.optString("timezone")).put("type", a.optInt("template_id")).put("source", 8)
                .put("location", a.optString("location"));
    }

    /** The calendar events of the acts the user joined, as the join answer gives them. */
    void joinedEvents(long user, JSONArray out) throws JSONException {
        for (JSONObject a : acts.values()) {
            if (participants.get(a.optLong("id")).contains(user)) {
                out.put(calendarEvent(a).put("self_attendee_status", 1));
            }
        }
    }

    private JSONObject attendee(User u, JSONObject a) throws JSONException {
        return new JSONObject().put("participant_id", u.id).put("display_name", u.name).put("avatar", u.avatar)
                .put("status", 1).put("role", 1).put("type", 1).put("participant_type", 1).put("activity_id", a.optLong("id"));
    }

    private JSONObject findAct(long id) throws ApiError {
        JSONObject a = acts.get(id);
        if (a == null) {
            throw new ApiError(404, "活动不存在");
        }
        return a;
    }

    private JSONObject findAct(String uid) throws ApiError {
        for (JSONObject a : acts.values()) {
            if (a.optString("uid").equals(uid)) {
                return a;
            }
        }
        throw new ApiError(404, "活动不存在");
    }

    private long viewer(Call c) {
        return c.user == null ? 0 : c.user.id;
    }

    private JSONArray page(List<JSONObject> all, long viewer, int page, int perPage) throws Exception {
        JSONArray out = new JSONArray();
        int size = perPage <= 0 ? 20 : perPage;
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        for (int i = from; i < all.size() && i < from + size; i++) {
            out.put(act(all.get(i), viewer));
        }
        return out;
    }

    private JSONArray accountList(long viewer, boolean onlyFollowed) throws JSONException {
        return accountList(viewer, onlyFollowed, null, 1, 0);
    }

    /** Accounts (all or followed), in {@code order} when given, one page of {@code perPage} (all when 0). */
    private JSONArray accountList(long viewer, boolean onlyFollowed, java.util.Comparator<JSONObject> order,
                                  int page, int perPage) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : accounts.values()) {
            if (!onlyFollowed || followers.get(a.optLong("id")).contains(viewer)) {
                list.add(account(a, viewer));
            }
        }
        if (order != null) {
            Collections.sort(list, order);
        }
        JSONArray out = new JSONArray();
        int from = perPage <= 0 ? 0 : (Math.max(page, 1) - 1) * perPage;
        for (int i = from; i < list.size() && (perPage <= 0 || i < from + perPage); i++) {
            out.put(list.get(i));
        }
        return out;
    }

    private static final java.util.Comparator<JSONObject> MOST_FOLLOWED =
            (a, b) -> Long.compare(b.optLong("followers_count"), a.optLong("followers_count"));
    private static final java.util.Comparator<JSONObject> NEWEST = (a, b) -> Long.compare(b.optLong("id"), a.optLong("id"));

    /** The moments timeline: every act of the accounts the viewer follows, with the act itself. */
    JSONArray moments(long viewer) throws JSONException {
        JSONArray out = new JSONArray();
        try {
            for (JSONObject a : acts.values()) {
                JSONObject acc = accounts.get(a.optLong("activity_official_account_id"));
                if (acc == null || !followers.get(acc.optLong("id")).contains(viewer)) {
                    continue;
                }
                JSONObject full = act(a, viewer);
                out.put(new JSONObject().put("id", a.optLong("id")).put("type", 3).put("activity_id", a.optLong("id"))
                        .put("activity_template_id", a.optLong("template_id"))
                        .put("activity_participants_count", full.optLong("participants_count"))
                        .put("activity_is_joined", full.optInt("joined")).put("activity_start", a.optLong("start"))
                        .put("activity_end", a.optLong("end")).put("activity_delay_time", a.optLong("delay_time"))
                        .put("activity_price", a.optLong("price")).put("activity_timezone", a.optString("timezone"))
                        .put("activity_title", a.optString("title")).put("activity_head_image_url", a.optString("head_image"))
                        .put("account_id", acc.optLong("id")).put("account_name", acc.optString("name"))
                        .put("account_logo_url", acc.optString("logo"))
                        .put("account_followers_count", followers.get(acc.optLong("id")).size()).put("activity", full));
            }
        } catch (JSONException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** WeChat-pay parameters for an order; payment itself only WeChat could complete. */
    JSONObject payParams(long cents) throws JSONException {
        String prepay = "prepay-" + s.token();
        orders.put(prepay, new JSONObject().put("cents", cents).put("paid", false));
        // WeChat Pay expects paySign to be a signature computed over the other fields with the
        // merchant key, but here it is a random hex token and appid and partnerid are fixed
        // strings, so a real WeChat client could not complete a payment with these parameters.
        return new JSONObject().put("appid", "stand-in").put("noncestr", s.token()).put("partnerid", "stand-in")
                .put("package", "Sign=WXPay").put("prepayid", prepay).put("timestamp", String.valueOf(ApiServer.nowSeconds()))
                .put("paySign", s.token());
    }

    private JSONObject join(User me, JSONObject a) throws Exception {
        List<Long> ps = participants.get(a.optLong("id"));
        if (!ps.contains(me.id)) {
            if (ps.size() >= a.optLong("capacity")) {
                throw new ApiError(400, "活动人数已满");
            }
            ps.add(me.id);
        }
        return new JSONObject().put("instance", act(a, me.id));
    }

    void register() {
        Map<String, ApiServer.Endpoint> r = s.routes;
        ApiServer.Endpoint publish = r.get("/feeds/publish");
        r.put("/feeds/publish", c -> {
            // a post to an act's discussion (the conversation of the act's uid) tells its other participants:
            // data1 act uid, data2 original time, data3 act id, data4 the feed with the act id
            JSONArray out = (JSONArray) publish.handle(c);
            for (JSONObject a : acts.values()) {
                JSONObject conv = s.events.conversations.get(EventsApi.key(a.optString("uid"), a.optLong("original_time")));
                if (conv != null && conv.optLong("conversation_id") == c.num("conversation_id")) {
                    String feed = new JSONObject(out.getJSONObject(0).toString()).put("activity_id", a.optLong("id")).toString();
                    for (long id : participants.get(a.optLong("id"))) {
                        if (id != c.me().id) {
                            s.message(c.me(), id, MSG_ACT_DISCUSS, a.optString("uid"),
                                    String.valueOf(a.optLong("original_time")), String.valueOf(a.optLong("id")), feed);
                        }
                    }
                }
            }
            return out;
        });
        r.put("/accounts/all", c -> new JSONObject().put("result", accountList(viewer(c), false, null, (int) c.num("page"), (int) c.num("per_page"))));
        r.put("/accounts/list", c -> new JSONObject().put("result", accountList(viewer(c), false)));
        r.put("/accounts/subscribed", c -> accountList(c.me().id, true, null, (int) c.num("page"), (int) c.num("per_page")));
        r.put("/accounts/follow", c -> {
            User me = c.me();
            JSONObject a = accounts.get(c.num("account_id"));
            if (a == null) {
                throw new ApiError(404, "公众号不存在");
            }
            if (!followers.get(a.optLong("id")).contains(me.id)) {
                followers.get(a.optLong("id")).add(me.id);
            }
            return account(a, me.id);
        });
        r.put("/accounts/unfollow", c -> {
            User me = c.me();
            JSONObject a = accounts.get(c.num("account_id"));
            if (a == null) {
                throw new ApiError(404, "公众号不存在");
            }
            followers.get(a.optLong("id")).remove(me.id);
            return account(a, me.id);
        });
        r.put("/accounts/recommended/home", c -> new JSONObject().put("recommended", accountList(viewer(c), false)));
        r.put("/accounts/recommended", c -> {
            // category 1: newest accounts ("latest"), 2: most followed ("hotest"), 3: the home page
            // with its modules, 0: further pages of the recommended list
            long viewer = viewer(c);
            int page = (int) c.num("page");
            int perPage = (int) c.num("per_page");
            int category = (int) c.num("category_id");
            JSONObject out = new JSONObject();
            if (category == 1) {
                return out.put("latest", accountList(viewer, false, NEWEST, page, perPage));
            }
            if (category == 2) {
                return out.put("hotest", accountList(viewer, false, MOST_FOLLOWED, page, perPage));
            }
            out.put("recommended", accountList(viewer, false, null, page, perPage));
            if (category == 3) {
                JSONArray banners = new JSONArray();
                JSONArray hotest = accountList(viewer, false, MOST_FOLLOWED, 1, 0);
                for (int i = 0; i < hotest.length() && i < 3; i++) {
                    banners.put(new JSONObject().put("image", "").put("activity_official_account", hotest.getJSONObject(i)));
                }
                out.put("banners", banners).put("hotest", accountList(viewer, false, MOST_FOLLOWED, 1, 10))
                        .put("latest", accountList(viewer, false, NEWEST, 1, 10));
            }
            return out;
        });
        r.put("/acts/list", c -> {
            long viewer = viewer(c);
            long accountId = c.num("account_id");
            long now = ApiServer.nowSeconds();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject a : acts.values()) {
                int order = (int) c.num("order_by");
                boolean over = a.optLong("end") < now;
                if ((accountId == 0 || a.optLong("activity_official_account_id") == accountId)
                        && (order == 0 || (order == 1) != over)) {
                    list.add(a);
                }
            }
            JSONObject out = new JSONObject().put("templateInstances", page(list, viewer, (int) c.num("page"), (int) c.num("per_page")));
            if (accounts.containsKey(accountId)) {
                out.put("activityOfficialAccount", account(accounts.get(accountId), viewer));
            }
            return out;
        });
        r.put("/acts/info", c -> {
            JSONObject a = findAct(c.str("uid"));
            return new JSONObject().put("event", new JSONObject().put("template_instance", act(a, viewer(c)))
                    .put("owner", new JSONObject().put("id", a.optLong("user_id")))
                    .put("signin_start", a.optLong("start") - 3600).put("signin_end", a.optLong("start") + 3600));
        });
        r.put("/acts/participants", c -> {
            JSONObject a = findAct(c.str("uid"));
            List<Long> ps = participants.get(a.optLong("id"));
            JSONArray list = new JSONArray();
            int size = c.num("per_page") <= 0 ? 20 : (int) c.num("per_page");
            int from = (int) Math.max(0, (Math.max(c.num("page"), 1) - 1) * size);
            for (int i = from; i < ps.size() && i < from + size; i++) {
                list.put(attendee(s.user(ps.get(i)), a));
            }
            return new JSONObject().put("participants_count", ps.size()).put("participants", list);
        });
        r.put("/acts/sendable", c -> {
            JSONObject a = findAct(c.str("uid"));
            boolean joined = participants.get(a.optLong("id")).contains(c.me().id);
            return new JSONObject().put("role", a.optLong("user_id") == c.me().id ? "owner" : "member")
                    .put("disable_send_msg", joined ? 0 : 1).put("has_limit", 0);
        });
        r.put("/acts/coupon/verify", c -> {
            c.me();
            findAct(c.num("activity_id"));
            Integer off = coupons.get(c.str("code"));
            if (off == null) {
                throw new ApiError(400, "优惠码无效");
            }
            return new JSONObject().put("code", c.str("code")).put("amount", off);
        });
        r.put("/acts/payment", c -> {
            User me = c.me();
            JSONObject a = findAct(c.num("activity_id"));
            Integer off = coupons.get(c.str("coupon"));
            long cents = Math.max(0, a.optLong("price") - (off == null ? 0 : off));
            if (cents == 0 || a.optInt("free_join") == 1) {
                return join(me, a);
            }
            return payParams(cents);
        });
        r.put("/acts/join", c -> {
            User me = c.me();
            JSONObject a = findAct(c.num("activity_id"));
            if (a.optLong("price") > 0 && a.optInt("free_join") != 1) {
                throw new ApiError(400, "该活动需要付费报名");
            }
            return join(me, a);
        });
        r.put("/acts/quit", c -> {
            JSONObject a = findAct(c.num("activity_id"));
            participants.get(a.optLong("id")).remove(c.me().id);
            return new JSONObject();
        });
        r.put("/acts/recommended", c -> {
            long viewer = viewer(c);
            List<JSONObject> all = new ArrayList<>(acts.values());
            JSONObject out = new JSONObject().put("recommended", page(all, viewer, (int) c.num("page"), (int) c.num("per_page")));
            JSONArray banners = new JSONArray();
            if (c.num("page") <= 1 && !all.isEmpty()) {
                banners.put(act(all.get(0), viewer));
            }
            return out.put("banners", banners);
        });
        r.put("/acts/recommended/time", c -> {
            List<JSONObject> list = new ArrayList<>();
            // the day screen sends milliseconds
            long begin = c.num("begin") > 100000000000L ? c.num("begin") / 1000 : c.num("begin");
            long end = c.num("end") > 100000000000L ? c.num("end") / 1000 : c.num("end");
            for (JSONObject a : acts.values()) {
                if (a.optLong("start") < end && a.optLong("end") > begin) {
                    list.add(a);
                }
            }
            return new JSONObject().put("result", page(list, viewer(c), (int) c.num("page"), (int) c.num("per_page")));
        });
        r.put("/acts/recommended/type", c -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject a : acts.values()) {
                if (a.optLong("type_id") == c.num("type_id")) {
                    list.add(a);
                }
            }
            return new JSONObject().put("result", page(list, viewer(c), (int) c.num("page"), (int) c.num("per_page")));
        });
        r.put("/acts/recommended/popularity", c -> {
            List<JSONObject> list = new ArrayList<>(acts.values());
            Collections.sort(list, (a, b) -> participants.get(b.optLong("id")).size() - participants.get(a.optLong("id")).size());
            return new JSONObject().put("result", page(list, viewer(c), (int) c.num("page"), (int) c.num("per_page")));
        });
        r.put("/acts/sync", c -> {
            JSONArray out = new JSONArray();
            JSONArray uids = c.body.optJSONArray("uids");
            for (int i = 0; uids != null && i < uids.length(); i++) {
                for (JSONObject a : acts.values()) {
                    if (a.optString("uid").equals(uids.optString(i))) {
                        out.put(act(a, viewer(c)));
                    }
                }
            }
            return new JSONObject().put("result", out);
        });
        r.put("/acts/today", c -> {
            long dayStart = ApiServer.nowSeconds() / 86400 * 86400;
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject a : acts.values()) {
                if (a.optLong("start") < dayStart + 86400 && a.optLong("end") > dayStart) {
                    list.add(a);
                }
            }
            return new JSONObject().put("information", page(list, viewer(c), 1, 100));
        });
        r.put("/acts/qrcode", c -> new JSONObject().put("url", s.qrUrl(s.getUrl() + "/share/act?uid=" + findAct(c.str("uid")).optString("uid"))));
        r.put("/nlp/parse", c -> {
            // the server's parse: the same schedule grammar the app uses offline
            JSONArray names = c.body.optJSONArray("contact_names");
            String[] contactNames = new String[names == null ? 0 : names.length()];
            for (int i = 0; i < contactNames.length; i++) {
                contactNames[i] = names.optString(i);
            }
            String parsed = com.velrizo.nlp.OfflineParser.parse(c.str("text"), c.str("time"), contactNames);
            if (parsed == null || parsed.isEmpty()) {
                throw new ApiError(400, "无法识别日程");
            }
            return new JSONObject(parsed);
        });
        r.put("/assistant/reminder", this::reminder);
        r.put("/weather", this::weather);
        r.put("/weather/pm25", c -> {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            int pm25 = 20 + (int) (Math.abs(c.body.optDouble("latitude") * 7 + Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) % 120);
            return new JSONObject().put("updated_at", f.format(new java.util.Date()))
                    .put("data", new JSONObject().put("pm25", pm25).toString());
        });
    }

    /** Route from the user's position to the event place: straight-line distance, time by travel type. */
    private Object reminder(Call c) throws Exception {
        c.me();
        JSONObject msg = c.body.getJSONObject("message");
        JSONObject detail = new JSONObject(msg.optString("detail", "{}").isEmpty() ? "{}" : msg.optString("detail", "{}"));
        double lat1 = detail.optDouble("origin_latitude", 0), lng1 = detail.optDouble("origin_longitude", 0);
        double lat2 = detail.optDouble("dest_latitude", 0), lng2 = detail.optDouble("dest_longitude", 0);
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        long meters = Math.round(6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h)));
        int type = detail.optInt("travel_type", 1);
        double speed = type == 3 ? 1.3 : type == 2 ? 6 : 10;
        long seconds = Math.round(meters / speed);
        detail.put("distance", meters).put("duration", seconds).put("walk_disabled", meters > 5000 ? 1 : 0)
                .put("calendar_event_start", msg.optLong("event_start"));
        // the app sends its assistant message record: conversation_id, event_uid, event_start...
        return new JSONObject().put("id", msg.optLong("conversation_id", msg.optLong("id"))).put("detail", detail.toString())
                .put("uid", msg.optString("event_uid")).put("original_time", msg.optLong("event_original_time"))
                .put("start", msg.optLong("event_start")).put("event_type", msg.optInt("conversation_type"))
                .put("confirmed", msg.optInt("confirmed")).put("type", 2).put("senderType", 0)
                .put("eventTitle", msg.optString("event_title"));
    }

    /** Seven days of weather for the place, derived from latitude and season (the server's own table). */
    private Object weather(Call c) throws Exception {
        String city = c.str("city");
        if (city.isEmpty() || c.str("district").isEmpty()) {
            throw new ApiError(400, "请求参数错误");
        }
        double lat = c.body.optDouble("latitude", 30);
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        String[] codes = {"00", "01", "02", "07", "08", "01", "00"};
        JSONArray days = new JSONArray();
        for (int i = 0; i < 7; i++) {
            int doy = day.get(Calendar.DAY_OF_YEAR) + i;
            double season = Math.cos((doy - 200) / 365.0 * 2 * Math.PI);
            int high = (int) Math.round(30 - Math.abs(lat) * 0.4 + season * 10);
            String code = codes[(doy + (int) Math.abs(lat)) % codes.length];
            days.put(new JSONObject().put("fa", code).put("fb", code).put("fc", String.valueOf(high))
                    .put("fd", String.valueOf(high - 8)).put("fe", "4").put("ff", "4").put("fg", "1").put("fh", "1")
                    .put("temp", String.valueOf(high - 3)));
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
        return new JSONObject().put("publish_date", f.format(day.getTime()))
                .put("area", new JSONObject().put("name_cn", c.str("district"))).put("data", days.toString());
    }
}
