// Stand-in for the app's API server (part of ApiServer): user search, friend requests and
// friendships, contact groups with members and their invitation links.
package com.velrizo.server;

import com.velrizo.server.ApiServer.ApiError;
import com.velrizo.server.ApiServer.Call;
import com.velrizo.server.ApiServer.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class SocialApi {
    static final int MSG_FRIEND_APPLY = 0;
    static final int MSG_FRIEND_ACCEPT = 1;
    static final int MSG_FRIEND_DELETE = 3;
    static final int MSG_GROUP_INVITE = 210;
    static final int ROLE_MEMBER = 1;
    static final int ROLE_OWNER = 10;

    private final ApiServer s;
    final Map<Long, JSONObject> groups = new LinkedHashMap<>();
    final Map<Long, Map<Long, JSONObject>> groupMembers = new LinkedHashMap<>();

    SocialApi(ApiServer server) {
        this.s = server;
    }

    JSONArray groupsOf(long userId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject g : groups.values()) {
            JSONObject m = groupMembers.get(g.optLong("id")).get(userId);
            if (m != null && m.optInt("status") == 1) {
                out.put(groupJson(g));
            }
        }
        return out;
    }

    private JSONObject groupJson(JSONObject g) throws JSONException {
        JSONArray members = new JSONArray();
        for (JSONObject m : groupMembers.get(g.optLong("id")).values()) {
            if (m.optInt("status") == 1) {
                members.put(m);
            }
        }
        return new JSONObject(g.toString()).put("member_count", members.length()).put("members", members);
    }

    private JSONObject memberJson(User u, long groupId, int role) throws JSONException {
        return new JSONObject().put("id", u.id).put("user_id", u.id).put("group_id", groupId).put("role", role)
                .put("status", 1).put("member", new JSONObject().put("id", u.id).put("name", u.name)
                        .put("avatar", u.avatar).put("updated_at", u.updatedAt).put("username", u.username));
    }

    private JSONObject group(Call c, String key, boolean ownerOnly) throws ApiError {
        JSONObject g = groups.get(c.num(key));
        JSONObject m = g == null ? null : groupMembers.get(g.optLong("id")).get(c.me().id);
        if (g == null || m == null || m.optInt("status") != 1) {
            throw new ApiError(404, "群组不存在");
        }
        if (ownerOnly && g.optLong("user_id") != c.me().id) {
            throw new ApiError(403, "NotAuthorizedError");
        }
        return g;
    }

    private void saveMembers(User me, JSONObject g, JSONArray wanted) throws JSONException {
        Map<Long, JSONObject> ms = groupMembers.get(g.optLong("id"));
        for (int i = 0; wanted != null && i < wanted.length(); i++) {
            JSONObject w = wanted.optJSONObject(i);
            long id = w.optLong("user_id", w.optLong("member_id", w.optLong("server_id", w.optLong("id"))));
            User u = s.users.get(id);
            if (u == null || id == g.optLong("user_id")) {
                continue;
            }
            JSONObject existing = ms.get(id);
            if (w.optInt("status", 1) == -2) {
                if (existing != null) {
                    existing.put("status", -2);
                }
            } else if (existing == null || existing.optInt("status") != 1) {
                ms.put(id, memberJson(u, g.optLong("id"), ROLE_MEMBER));
                s.message(me, id, MSG_GROUP_INVITE, String.valueOf(g.optLong("id")), g.optString("name"),
                        g.optString("description"));
            }
        }
        g.put("updated_at", ApiServer.now());
    }

    private User lookup(String keyword) {
        User u = s.findUser(keyword);
        if (u == null && keyword.matches("[0-9]+")) {
            u = s.users.get(Long.parseLong(keyword));
        }
        return u;
    }

    private JSONObject found(User me, User u) throws Exception {
        if (u == null) {
            throw new ApiError(400, "用户不存在");
        }
        return new JSONObject().put("user", s.contactJson(u)).put("isFriend", me.friends.contains(u.id) ? 1 : 0);
    }

    void register() {
        Map<String, ApiServer.Endpoint> r = s.routes;
        r.put("/contacts/search", c -> found(c.me(), lookup(c.str("keyword"))));
        r.put("/contacts/query", c -> {
            User me = c.me();
            User u = c.num("uid") > 0 ? s.users.get(c.num("uid")) : lookup(c.str("phone"));
            return found(me, u);
        });
        r.put("/contacts/get", c -> {
            c.me();
            return s.contactJson(s.user(c.num("uid")));
        });
        r.put("/contacts/all", c -> {
            User me = c.me();
            JSONArray out = new JSONArray();
            for (Long id : me.friends) {
                out.put(s.contactJson(s.users.get(id)));
            }
            return new JSONObject().put("result", out);
        });
        r.put("/contacts/recent", c -> new JSONObject().put("result", new JSONArray()));
        // The app keeps phone contacts on the device only; the server has nothing to store for them.
        for (String path : new String[]{"/contacts/insert", "/contacts/update", "/contacts/delete"}) {
            r.put(path, c -> {
                c.me();
                return new JSONObject();
            });
        }
        r.put("/contacts/invite", c -> {
            c.me();
            ApiServer.LOG.info("SMS to " + c.str("phone") + ": invitation to join");
            return new JSONObject();
        });
        r.put("/friends/apply", c -> {
            User me = c.me();
            User u = s.user(c.num("uid"));
            if (u.id == me.id) {
                throw new ApiError(400, "请求参数错误");
            }
            if (!me.friends.contains(u.id)) {
                s.message(me, u.id, MSG_FRIEND_APPLY);
            }
            return new JSONObject();
        });
        r.put("/friends/accept", c -> {
            User me = c.me();
            User u = s.user(c.num("uid"));
            boolean applied = false;
            for (JSONObject m : s.messages) {
                if (m.optInt("type") == MSG_FRIEND_APPLY && m.optLong("receiver_id") == me.id
                        && m.optJSONObject("sender").optLong("id") == u.id) {
                    applied = true;
                    s.setStatus(m, 2);
                }
            }
            if (!applied && !me.friends.contains(u.id)) {
                throw new ApiError(400, "没有该好友申请");
            }
            if (!me.friends.contains(u.id)) {
                me.friends.add(u.id);
                u.friends.add(me.id);
                s.message(me, u.id, MSG_FRIEND_ACCEPT);
            }
            return s.events.syncPayload(me, 0);
        });
        r.put("/friends/delete", c -> {
            User me = c.me();
            User u = s.user(c.num("uid"));
            me.friends.remove(u.id);
            u.friends.remove(me.id);
            s.message(me, u.id, MSG_FRIEND_DELETE);
            return new JSONObject();
        });

        r.put("/groups/save", c -> {
            User me = c.me();
            JSONObject in = c.body.getJSONObject("group");
            JSONObject g = groups.get(in.optLong("server_id", in.optLong("id")));
            if (g == null) {
                long id = s.newId();
                g = new JSONObject().put("id", id).put("user_id", me.id).put("created_at", ApiServer.now());
                groups.put(id, g);
                Map<Long, JSONObject> ms = new LinkedHashMap<>();
                ms.put(me.id, memberJson(me, id, ROLE_OWNER));
                groupMembers.put(id, ms);
            } else if (g.optLong("user_id") != me.id) {
                throw new ApiError(403, "NotAuthorizedError");
            }
            if (in.optString("name").isEmpty()) {
                throw new ApiError(400, "请求参数错误");
            }
            g.put("name", in.optString("name")).put("description", in.optString("description", in.optString("introduction")));
            saveMembers(me, g, in.optJSONArray("members"));
            return groupJson(g);
        });
        r.put("/groups/list", c -> new JSONObject().put("result", groupsOf(c.me().id)));
        r.put("/groups/get", c -> groupJson(group(c, "id", false)));
        r.put("/groups/members", c -> {
            JSONObject g = group(c, "group_id", false);
            saveMembers(c.me(), g, c.body.optJSONArray("members"));
            return groupJson(g);
        });
        r.put("/groups/delete", c -> {
            JSONObject g = group(c, "id", true);
            groups.remove(g.optLong("id"));
            groupMembers.remove(g.optLong("id"));
            return new JSONObject();
        });
        r.put("/groups/quit", c -> {
            JSONObject g = group(c, "id", false);
            if (g.optLong("user_id") == c.me().id) {
                throw new ApiError(400, "群主不能退出群组");
            }
            groupMembers.get(g.optLong("id")).get(c.me().id).put("status", -2);
            return new JSONObject();
        });
        r.put("/groups/invite_url", c -> {
            JSONObject g = group(c, "id", false);
            return new JSONObject().put("url", s.qrUrl(s.getUrl() + "/groups/join?id=" + g.optLong("id")));
        });
    }
}
