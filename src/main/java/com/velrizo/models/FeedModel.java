/*
 * Wraps one feed entry's JSON object and reads every field from it on demand, so getters cache
 * nothing and setters write straight into the same object through put. Content fields live in the
 * nested "data" value, which data() parses from a string on each call. Publisher fields sit in
 * their own nested object, and the small static classes are snapshots built per call. The native
 * record mirrors the JSON: fillNative writes the whole text plus key columns, and
 * onPopulateFromNative reads the text back and lets the native key columns override it.
 */
package com.velrizo.models;

import com.velrizo.base.CppObject;
import com.velrizo.db.NativeHeap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of an event's discussion ("feed"), kept as the server's feed JSON: feed_uid, id,
 * type (0 text, 1 image, 2 file, 3 voice, 4 summary, 10 hidden, 11 tip), data (a JSON string
 * with the type's content), publisher {id, name, avatar}, created_at, updated_at, read, likes,
 * liked, related_id. The native record holds the same JSON under "Json" plus the keys the feed
 * natives look at (Id, Uid, ConversationId, Type, SendState).
 */
public class FeedModel extends CppObject {
    /**
     * These are the values of the send_state key and of the native SendState column.
     */
    public static final int SEND_STATE_SENDING = 0;
    public static final int SEND_STATE_SENT = 1;
    public static final int SEND_STATE_FAILED = 2;

    /**
     * The constructors and onPopulateFromNative put an empty object here, not null, when there is
     * nothing to read.
     */
    private JSONObject json;

    /**
     * The nested classes are fresh copies built on each getter call; changing them never writes
     * back into the JSON.
     */
    public static class Body {
        public String content;
    }

    public static class FileInfo {
        public String name;
        public String url;
    }

    public static class ImageData {
        public String url;
        public String thumbnailUrl;
        public int width;
        public int height;
        public String size;
    }

    public static class Summary {
        public String title;
    }

    public static class SummaryData {
        public String title;
        public CharSequence content;
        public int template;
    }

    public static class Tip {
        public String name;
        public String detail;
    }

    public static class Voice {
        public String url;
        public int position;
    }

    public FeedModel(JSONObject json) {
        // A null argument gives an empty entry.
        this.json = json == null ? new JSONObject() : json;
    }

    public FeedModel(long ptr) {
        // Adopts an existing native record and loads the JSON from it.
        mPtr = ptr;
        populateFromNative(ptr);
    }

    public static List<FeedModel> cloneList(List<FeedModel> feeds) {
        // Null input gives an empty list; each element goes through copy, so the result shares no
        // JSON objects with the input.
        List<FeedModel> list = new ArrayList<>();
        if (feeds != null) {
            for (FeedModel feed : feeds) {
                list.add(feed.copy());
            }
        }
        return list;
    }

    public FeedModel copy() {
        try {
            // Round-trips through text to get a deep copy; this constructor gives the copy no
            // native pointer.
            return new FeedModel(new JSONObject(json.toString()));
        } catch (JSONException e) {
            return new FeedModel(new JSONObject());
        }
    }

    public void updateFromJson(JSONObject other) {
        // Shallow merge: each top-level key of other overwrites ours and keys it lacks are kept.
        // Nested values such as data are replaced whole, not merged.
        if (other == null) {
            return;
        }
        java.util.Iterator<String> keys = other.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(key, other.opt(key));
        }
    }

    private void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // keys are plain names; nothing to report
        }
    }

    public JSONObject toJson() {
        // Returns the live object, so a caller's edits change this entry.
        return json;
    }

    /** The "data" value as an object (it travels as a JSON string). */
    private JSONObject data() {
        // A string value is parsed into a new object on every call, so edits to the result do not
        // stick; setFileUrl stores its change back for that reason.
        Object data = json.opt("data");
        if (data instanceof JSONObject) {
            return (JSONObject) data;
        }
        // A string not starting with '{' and unparsable text both give an empty object.
        if (data instanceof String && ((String) data).startsWith("{")) {
            try {
                return new JSONObject((String) data);
            } catch (JSONException e) {
                return new JSONObject();
            }
        }
        return new JSONObject();
    }

    private JSONObject publisher() {
        // An empty object stands in for a missing publisher, so the id getters give 0 and the name
        // and avatar getters give "".
        JSONObject p = json.optJSONObject("publisher");
        return p == null ? new JSONObject() : p;
    }

    // ---- identity and type ----

    public String getUid() {
        // feed_uid wins, uid is the fallback, and the result is "" when neither is present.
        return json.optString("feed_uid", json.optString("uid"));
    }

    public Long getId() {
        // optLong gives 0 for a missing id, so the boxed result is never null.
        return json.optLong("id");
    }

    public Long getFeedId() {
        return getId();
    }

    public String getPublicId() {
        return getUid();
    }

    public Long getActivityId() {
        // Tries activity_id first, then conversation_id, else gives 0.
        return json.optLong("activity_id", json.optLong("conversation_id"));
    }

    public int getType() {
        return json.optInt("type");
    }

    public int getFeedType() {
        return getType();
    }

    public int getItemType() {
        return getType();
    }

    public String getRelatedId() {
        // Gives null, not "", when the key is absent.
        return json.optString("related_id", null);
    }

    // ---- times ----

    public String getCreatedAt() {
        return json.optString("created_at", null);
    }

    public void setCreatedAt(String createdAt) {
        put("created_at", createdAt);
    }

    public String getCreateTime() {
        return getCreatedAt();
    }

    public String getUpdateTime() {
        return json.optString("updated_at", null);
    }

    public String getTime() {
        return getCreatedAt();
    }

    // ---- content ----

    public String getContent() {
        JSONObject data = data();
        // Looks in this order: data.content; data.text, used only for type 0; a data string that
        // is not a JSON object; the top-level content; finally "". For example, data "hello" gives
        // hello, while data {"text":"hi"} gives hi for type 0 but "" for type 1.
        if (data.has("content")) {
            return data.optString("content");
        }
        // The app's own posts carry their words in "text"; other types put a notice there for
        // versions that can't show them, which this one can.
        if (data.has("text")) {
            return getType() == 0 ? data.optString("text") : "";
        }
        Object raw = json.opt("data");
        return raw instanceof String && !isJsonObject((String) raw) ? (String) raw : json.optString("content", "");
    }

    private static boolean isJsonObject(String text) {
        // A cheap prefix check runs before the full parse.
        if (!text.startsWith("{")) {
            return false;
        }
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public void setContent(String content) {
        // Replaces data with a plain string, which drops any structured data fields.
        put("data", content);
    }

    public String getText() {
        return getContent();
    }

    public Body getBody() {
        Body body = new Body();
        body.content = getContent();
        return body;
    }

    public String getImageText() {
        return getContent();
    }

    public Tip getTip() {
        JSONObject data = data();
        Tip tip = new Tip();
        tip.name = data.optString("name");
        tip.detail = data.optString("detail");
        return tip;
    }

    public Voice getVoice() {
        JSONObject data = data();
        Voice voice = new Voice();
        voice.url = data.optString("url");
        // Reads position, then duration, then falls back to 0.
        voice.position = data.optInt("position", data.optInt("duration"));
        return voice;
    }

    public ImageData getImageData() {
        JSONObject data = data();
        ImageData image = new ImageData();
        image.url = data.optString("url");
        // Reads thumbnail_url, then thumbnailUrl, then falls back to the full url.
        image.thumbnailUrl = data.optString("thumbnail_url", data.optString("thumbnailUrl", image.url));
        image.width = data.optInt("width");
        image.height = data.optInt("height");
        // A missing size gives "0".
        image.size = String.valueOf(data.optLong("size"));
        return image;
    }

    public int getImageCount() {
        // Gives 1 only when data has a url, else 0.
        return data().has("url") ? 1 : 0;
    }

    public FileInfo getFileInfo() {
        JSONObject data = data();
        FileInfo info = new FileInfo();
        info.name = data.optString("name");
        info.url = data.optString("url");
        return info;
    }

    public String getFileUrl() {
        String url = data().optString("url", null);
        // A missing url and an empty url both give null.
        return url == null || url.isEmpty() ? null : url;
    }

    public void setFileUrl(String url) {
        JSONObject data = data();
        try {
            data.put("url", url);
        } catch (JSONException e) {
            return;
        }
        // Written back as a string, matching the form that data takes on the wire.
        put("data", data.toString());
    }

    public String getLocalPath() {
        // Gives local_path when present, otherwise the file url, which may be null.
        return json.optString("local_path", getFileUrl());
    }

    public Summary getSummary() {
        Summary summary = new Summary();
        summary.title = data().optString("title");
        return summary;
    }

    public SummaryData getSummaryData() {
        JSONObject data = data();
        SummaryData summaryData = new SummaryData();
        summaryData.title = data.optString("title");
        summaryData.content = data.optString("content");
        summaryData.template = data.optInt("template");
        return summaryData;
    }

    public String getSummaryText() {
        return data().optString("content");
    }

    // ---- people ----

    public long getPublisherId() {
        return publisher().optLong("id");
    }

    public String getPublisherName() {
        return publisher().optString("name");
    }

    public String getPublisherAvatar() {
        return publisher().optString("avatar");
    }

    public long getSenderId() {
        return getPublisherId();
    }

    public String getSenderName() {
        return getPublisherName();
    }

    public String getSenderAvatar() {
        return getPublisherAvatar();
    }

    public long getCreatorId() {
        return getPublisherId();
    }

    public String getCreatorName() {
        return getPublisherName();
    }

    public String getCreatorAvatarUrl() {
        return getPublisherAvatar();
    }

    // ---- state ----

    public int getReadState() {
        return json.optInt("read");
    }

    public boolean isLiked() {
        // Accepts liked either as a positive number or as boolean true.
        return json.optInt("liked") > 0 || json.optBoolean("liked");
    }

    public void setLiked(int liked) {
        put("liked", liked);
    }

    public int getLoveCount() {
        return json.optInt("likes");
    }

    public void setLikeCount(int likes) {
        put("likes", likes);
    }

    public boolean canLove() {
        // Only an entry that is not yet liked can be liked.
        return !isLiked();
    }

    /** Hidden (type 10) feeds are not shown. */
    public boolean isDisplayable() {
        return getType() != 10;
    }

    /** A feed the server has stored has a server id. */
    public boolean isPublished() {
        return json.optLong("id") > 0;
    }

    public boolean isSent() {
        // Counts as sent when the server id is positive, or when send_state is 1 or missing.
        return isPublished() || json.optInt("send_state", SEND_STATE_SENT) == SEND_STATE_SENT;
    }

    public boolean isSendSuccess() {
        // send_state decides when present; without it, published entries count as sent and
        // unpublished ones as failed.
        return json.optInt("send_state", isPublished() ? SEND_STATE_SENT : SEND_STATE_FAILED) == SEND_STATE_SENT;
    }

    public boolean isImported() {
        return json.optInt("imported") > 0;
    }

    // ---- native ----

    @Override
    protected void fillNative(long ptr) {
        // Writes the whole JSON text plus the key columns; a missing send_state is written as
        // sent.
        NativeHeap.set(ptr, "Json", json.toString());
        NativeHeap.set(ptr, "Id", json.optLong("id"));
        NativeHeap.set(ptr, "Uid", getUid());
        NativeHeap.set(ptr, "Type", getType());
        NativeHeap.set(ptr, "ConversationId", json.optLong("conversation_id"));
        NativeHeap.set(ptr, "SendState", json.optInt("send_state", SEND_STATE_SENT));
    }

    @Override
    protected long onNativeNew() {
        // Allocates a native record of kind FeedModel; onFreeNative releases it by pointer.
        return NativeHeap.alloc("FeedModel");
    }

    @Override
    protected void onFreeNative(long ptr) {
        NativeHeap.free(ptr);
    }

    @Override
    protected void onPopulateFromNative(long ptr) {
        // Parses the stored text, with an empty object when the text is absent or unparsable.
        String text = NativeHeap.getString(ptr, "Json");
        try {
            json = text == null ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            json = new JSONObject();
        }
        // the native side may have moved the key fields on (reserve, publish)
        if (NativeHeap.get(ptr) != null) {
            // After the parse, Id and SendState always overwrite the JSON. Uid is used only when
            // non-null, and ConversationId and FeedOrder (stored as order) only when positive.
            put("id", NativeHeap.getLong(ptr, "Id"));
            put("send_state", NativeHeap.getInt(ptr, "SendState"));
            if (NativeHeap.getString(ptr, "Uid") != null) {
                put("feed_uid", NativeHeap.getString(ptr, "Uid"));
            }
            if (NativeHeap.getLong(ptr, "ConversationId") > 0) {
                put("conversation_id", NativeHeap.getLong(ptr, "ConversationId"));
            }
            if (NativeHeap.getLong(ptr, "FeedOrder") > 0) {
                put("order", NativeHeap.getLong(ptr, "FeedOrder"));
            }
        }
    }

    @Override
    protected boolean isAutoFreeWhenFinalize() {
        return true;
    }

    @Override
    public String toString() {
        // Gives the full JSON text.
        return json.toString();
    }
}
