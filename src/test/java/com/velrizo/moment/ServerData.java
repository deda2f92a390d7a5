/*
 * Lets a test add records straight into a running ApiServer's in-memory store. It reaches them by
 * reflection: the server's private `acts` holder, that holder's maps, and the server's private
 * `newId` method. Each added account or act gets a new id from the server and a fresh empty
 * follower or participant list. Every map write is done while holding the server object's monitor.
 * The returned id is what later calls, such as `setActField`, take.
 */
package com.velrizo.moment;

import com.velrizo.server.ApiServer;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Official accounts and acts a test puts into the server stand-in (same record shape as its own seed). */
public final class ServerData {
    private ServerData() {
    }

    /**
     * The unchecked cast is only checked where the caller assigns the result, so a field of
     * another type fails there with a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the owner's own runtime class, so a field inherited from
        // a superclass is not found.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /**
     * Uses the server's own private id source, so added records get ids that do not clash with
     * those the server hands out itself.
     */
    private static long newId(ApiServer server) throws Exception {
        Method m = ApiServer.class.getDeclaredMethod("newId");
        m.setAccessible(true);
        return (Long) m.invoke(server);
    }

    public static long addOfficialAccount(ApiServer server, String name, String description) throws Exception {
        Object acts = field(server, "acts");
        // The id is taken before the lock, and only the map writes below run while holding the
        // server's monitor.
        long id = newId(server);
        Map<Long, JSONObject> accounts = field(acts, "accounts");
        Map<Long, List<Long>> followers = field(acts, "followers");
        synchronized (server) {
            // owner_id 0, status 1 and empty timestamps fill in the fields the server's records
            // carry, so reads through the API see a complete record.
            accounts.put(id, new JSONObject().put("id", id).put("owner_id", 0).put("name", name).put("logo", "")
                    .put("description", description).put("status", 1).put("created_at", "").put("updated_at", ""));
            // The account starts with an empty follower list, so following it later has a list to
            // add to.
            followers.put(id, new ArrayList<Long>());
        }
        return id;
    }

    /** An act of the account; {@code type} is the event type value (EventType.getValue()). */
    public static long addAct(ApiServer server, long accountId, String title, long start, long end, int price, int type) throws Exception {
        Object acts = field(server, "acts");
        long id = newId(server);
        Map<Long, JSONObject> all = field(acts, "acts");
        Map<Long, List<Long>> participants = field(acts, "participants");
        synchronized (server) {
            // The type goes into both template_id and type_id, and free_join is derived from
            // price: price 0 gives free_join 1, price 500 gives free_join 0.
            all.put(id, new JSONObject().put("id", id).put("activity_official_account_id", accountId)
                    .put("template_id", type).put("conversation_id", 0).put("timezone", "Asia/Shanghai").put("user_id", 0)
                    .put("start", start).put("end", end).put("delay_time", 0).put("clazz", 0).put("title", title)
                    .put("capacity", 100).put("head_image", "").put("detail_link", "")
                    .put("uid", UUID.randomUUID().toString()).put("original_time", 0)
                    .put("price", price).put("free_join", price == 0 ? 1 : 0).put("open_invite", 1)
                    .put("open_reward", 0).put("open_code", 0).put("free_amount", 0).put("image", "").put("type_id", type)
                    .put("location", "会场"));
            // A fresh empty participant list, so joins against this act have a list to add to.
            participants.put(id, new ArrayList<Long>());
        }
        return id;
    }

    /** Sets one field of an act the server holds (e.g. "open_reward"). */
    public static void setActField(ApiServer server, long actId, String key, Object value) throws Exception {
        Map<Long, JSONObject> all = field(field(server, "acts"), "acts");
        synchronized (server) {
            // An actId the server does not hold makes get return null, and put then throws a
            // NullPointerException.
            all.get(actId).put(key, value);
        }
    }
}
