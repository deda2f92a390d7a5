/*
 * Keeps a static, process-wide registry of calendar channels grouped by source (Velrizo, Shared,
 * Google and Local), along with the set of hidden calendar ids and a cache that maps local event
 * ids to calendar keys. init must run first: it loads the hidden ids, then the Velrizo channels,
 * then the Shared and Google groups from CalendarManager, then the Local channels. After that it
 * listens for a channel-change broadcast and, when logged in, fetches channels over HTTP. Fetched
 * or rebroadcast channel lists pass through sortAndGroupChannels, which replaces the Shared and
 * Google groups and gives Google channels a background color from colorSchemes. Lookups search the
 * groups in their insertion order.
 */
package com.velrizo.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.velrizo.account.AccountManager;
import com.velrizo.base.utils.CalendarColorUtils;
import com.velrizo.base.utils.LibApplicationUtils;
import com.velrizo.base.utils.XsColorUtils;
import com.velrizo.calendar.model.EventType;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.CalendarChannelModel;
import com.velrizo.models.CalendarModel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarHolder {
    public static final String VELRIZO_KEY = "Velrizo";
    public static final String SHARED_KEY = "Shared";
    public static final String GOOGLE_KEY = "Google";
    public static final String LOCAL_KEY = "Local";
    public static final String CALENDAR_LISTS_KEY = "calendar_lists";
    private static final boolean ENABLE_LOG = true;
    private static final String TAG = CalendarHolder.class.getSimpleName();
    /**
     * Maps a scheme color to the color returned for it. findClosestColor measures distance to the
     * keys and returns the matching value. While this is unset, findClosestColor returns null.
     */
    private static LinkedHashMap<Integer, Integer> colorSchemes;

    /**
     * 获取默认共享日历的 ID
     */
    public static String getDefaultSharedKey() {
        return "shared:reader-default";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CalendarGroup {
    }

    /**
     * A null type is switched on as an empty string, so it falls to the default name instead of
     * throwing.
     */
    public static String getChannelDisplayName(@CalendarGroup String type) {
        switch (type == null ? "" : type) {
            case VELRIZO_KEY:
                return "朝夕日历";
            case SHARED_KEY:
                return "共享日历";
            case GOOGLE_KEY:
                return "Google日历";
            case LOCAL_KEY:
                return "本地日历";
            default:
                return "其他日历";
        }
    }

    public static void setVelrizoChannels(LinkedHashMap<String, CalendarChannelModel> channels) {
        channelsByType.put(VELRIZO_KEY, channels);
    }

    public static void setSharedChannels(LinkedHashMap<String, CalendarChannelModel> channels) {
        channelsByType.put(SHARED_KEY, channels);
    }

    public static void setColorSchemes(LinkedHashMap<Integer, Integer> fromCalendarDialog) {
        colorSchemes = fromCalendarDialog;
    }

    public static void init() {
        // Hidden ids load first because isCalendarVisible reads them. The Velrizo group is put
        // before refreshChannels adds Shared and Google, and the Local group comes last. That sets
        // the group order, which stays fixed because a later put for an existing key keeps the
        // key's position.
        loadInvisibleCalendarIds();
        setVelrizoChannels(CalendarColorUtils.getCalendarChannels());
        refreshChannels();
        initLocalChannels();
        registerChannelChangeReceiver();
        if (AccountManager.isLoggedIn(LibApplicationUtils.getContext())) {
            fetchCalendarChannels();
        }
        loadLocalEventCalendarIds();
    }

    /**
     * Insertion order after init is Velrizo, Shared, Google, Local. findChannel and getChannels
     * walk the groups in this order, so an id found in two groups resolves to the earlier one.
     */
    private static final LinkedHashMap<String, LinkedHashMap<String, CalendarChannelModel>> channelsByType = new LinkedHashMap<>();
    private static Set<String> invisibleCalendarIds;
    /**
     * Cache from local event id to a key such as "LOCAL:3" (calendar id 3). It is filled in bulk
     * at init and one entry at a time on a cache miss.
     */
    private static Map<Long, String> localEventCalendarIds;

    private static void loadLocalEventCalendarIds() {
        Cursor cursor = LocalCalendarProvider.getInstance().queryAllEvents();
        if (cursor == null) {
            localEventCalendarIds = new HashMap<>(0);
        } else {
            localEventCalendarIds = new HashMap<>(cursor.getCount());
            // One builder is reused for every row. The "LOCAL:" prefix stays in place, and only
            // the id after it is cut off and rewritten. For example, event 12 in calendar 3 caches
            // "LOCAL:3".
            StringBuilder builder = new StringBuilder(10);
            int preLength = "LOCAL:".length();
            builder.append("LOCAL:");

            // column 0: event id, column 1: calendar id
            while (cursor.moveToNext()) {
                builder.delete(preLength, builder.length());
                builder.append(cursor.getLong(1));
                localEventCalendarIds.put(cursor.getLong(0), builder.toString());
            }

            cursor.close();
        }
    }

    private static String appendLocalEventCalendarId(long eventId) {
        if (ENABLE_LOG) Log.d(TAG, "appendLocalEventCalendarId() called with: eventId = [" + eventId + "]");
        String key = null;
        long calendarId = LocalCalendarProvider.getInstance().getEventCalendarId(eventId);
        // A result of -1 means the provider found no calendar for the event. In that case nothing
        // is cached and null is returned, so the next lookup queries the provider again.
        if (calendarId != -1) {
            key = CalendarModel.getCalendarKey(calendarId);
            localEventCalendarIds.put(eventId, key);
        } else {
            Log.w(TAG, "appendLocalEventCalendarId() called with no calendarId corresponding to : eventId = [" + eventId + "]");
        }
        return key;
    }

    private static void initLocalChannels() {
        // The empty Local group must exist before loading, because loadLocalChannels clears the
        // map it gets from channelsByType and does not create one.
        channelsByType.put(LOCAL_KEY, new LinkedHashMap<String, CalendarChannelModel>());
        reloadLocalChannels();
    }

    public static void reloadLocalChannels() {
        loadLocalChannels();
    }

    private static void loadLocalChannels() {
        List<CalendarModel> calendarModels = CalendarManager.getInstance().getLocalCalendars();
        LinkedHashMap<String, CalendarChannelModel> localChannels = channelsByType.get(LOCAL_KEY);
        // The existing map is cleared and refilled in place, not replaced, so references already
        // handed out through getLocalChannels see the new contents.
        localChannels.clear();
        for (CalendarModel localCalendar : calendarModels) {
            CalendarChannelModel channel = CalendarChannelModel.fromCalendarModel(localCalendar);
            localChannels.put(channel.getCalendarId(), channel);
        }
    }

    private static void loadInvisibleCalendarIds() {
        invisibleCalendarIds = com.velrizo.account.AccountManager.getInvisibleCalendars();
    }

    public static LinkedHashMap<String, CalendarChannelModel> getVelrizoChannels() {
        return channelsByType.get(VELRIZO_KEY);
    }

    public static LinkedHashMap<String, CalendarChannelModel> getGoogleChannels() {
        return channelsByType.get(GOOGLE_KEY);
    }

    public static LinkedHashMap<String, CalendarChannelModel> getSharedChannels() {
        return channelsByType.get(SHARED_KEY);
    }

    public static LinkedHashMap<String, CalendarChannelModel> getLocalChannels() {
        return channelsByType.get(LOCAL_KEY);
    }

    public static boolean isCalendarVisible(String calendarId) {
        // Returns true for null and for any id absent from invisibleCalendarIds. init must run
        // first, or invisibleCalendarIds is null.
        return calendarId == null || !invisibleCalendarIds.contains(calendarId);
    }

    public static Set<String> getInvisibleCalendarIds() {
        return invisibleCalendarIds;
    }

    public static void setInvisibleCalendarIds(Set<String> calendarIds) {
        // When the caller passes the held set itself, the clear-and-copy is skipped; clearing it
        // first would empty both. Either way the ids are persisted through AccountManager. This
        // needs init to have run, because invisibleCalendarIds starts null.
        if (invisibleCalendarIds != calendarIds) {
            invisibleCalendarIds.clear();
            invisibleCalendarIds.addAll(calendarIds);
        }

        com.velrizo.account.AccountManager.setInvisibleCalendars(calendarIds);
    }

    private static void registerChannelChangeReceiver() {
        // Every "CalendarChannelChangedNotification" local broadcast regroups the channels from
        // CalendarManager's current list. The receiver is registered once per init call.
        LocalBroadcastManager.getInstance(LibApplicationUtils.getContext())
                .registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        loadChannelsFromManager();
                    }
                }, new IntentFilter("CalendarChannelChangedNotification"));
    }

    private static void fetchCalendarChannels() {
        // On success the fetched channels are saved to CalendarManager and regrouped. On failure
        // the groups keep what was loaded from the manager.
        CalendarManager.getInstance().fetchCalendarChannels(new HttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonData) {
                parseCalendarChannels(jsonData);
            }

            @Override
            public void onFailure(HttpRequestError error) {

            }
        });
    }

    public static void parseCalendarChannels(JSONObject jsonData) {
        if (jsonData == null) {
            return;
        }

        JSONArray calendarListsJson = jsonData.optJSONArray(CALENDAR_LISTS_KEY);
        // A missing or empty calendar_lists array leaves the stored and grouped channels
        // unchanged.
        if (calendarListsJson == null || calendarListsJson.length() < 1) {
            return;
        }

        List<CalendarChannelModel> allChannelModels = new ArrayList<>();
        int size = calendarListsJson.length();
        for (int i = 0; i < size; i++) {
            // Entries that are not JSON objects are skipped, so the list may be shorter than the
            // array.
            JSONObject channelJson = calendarListsJson.optJSONObject(i);
            CalendarChannelModel channelModel;
            if (channelJson != null) {
                channelModel = new CalendarChannelModel(channelJson);
                allChannelModels.add(channelModel);
            }
        }

        saveChannels(allChannelModels);
        sortAndGroupChannels(allChannelModels);
    }

    /**
     * Channels are placed by type: type 0 goes to Google with role 10, and type 1 goes to Shared,
     * marked synced with owner access. Any other type is left out of both groups. The two groups
     * are replaced with new maps on every call, and a calendar id that appears twice keeps the
     * later channel.
     */
    public static void sortAndGroupChannels(List<CalendarChannelModel> allChannelModels) {
        Collections.sort(allChannelModels);

        LinkedHashMap<String, CalendarChannelModel> shared = new LinkedHashMap<>();
        LinkedHashMap<String, CalendarChannelModel> google = new LinkedHashMap<>();

        Collections.sort(allChannelModels);
        for (CalendarChannelModel channel : allChannelModels) {
            channel.freeNative();
            switch (channel.getType()) {
                case 0:
                    channel.setRole(10);
                    google.put(channel.getCalendarId(), channel);
                    break;
                case 1:
                    channel.setSynced(true);
                    channel.setAccessRole("owner");
                    shared.put(channel.getCalendarId(), channel);
                    break;
                default:
                    break;
            }
        }

        channelsByType.put(SHARED_KEY, shared);
        channelsByType.put(GOOGLE_KEY, google);

        // Colors are applied after the new Google map is stored, because
        // applyColorsToGoogleChannels reads it from channelsByType.
        updateGoogleColors();
    }

    private static void refreshChannels() {
        loadChannelsFromManager();
    }

    private static void updateGoogleColors() {
        applyColorsToGoogleChannels();
    }

    private static void applyColorsToGoogleChannels() {
        LinkedHashMap<String, CalendarChannelModel> googleChannels = channelsByType.get(GOOGLE_KEY);
        for (CalendarChannelModel channel : googleChannels.values()) {
            channel.setBackgroundColorInt(findClosestColor(channel.getColorInt()));
        }
    }

    public static Integer findClosestColor(int color) {
        if (colorSchemes == null) return null;
        Map.Entry candidate = null;

        int smallestDistance = XsColorUtils.maxColorDistance();
        for (Map.Entry scheme : colorSchemes.entrySet()) {
            // The first scheme is taken whatever its distance, so any non-empty map yields a
            // result. After that, only a strictly smaller distance replaces the candidate, so ties
            // keep the earlier scheme. An empty map returns null.
            if (candidate == null) {
                candidate = scheme;
                smallestDistance = XsColorUtils.colorDistance(color, (Integer) scheme.getKey());
            } else {
                int currentDistance = XsColorUtils.colorDistance(color, (Integer) scheme.getKey());
                if (currentDistance < smallestDistance) {
                    smallestDistance = currentDistance;
                    candidate = scheme;
                }
            }
        }

        return candidate == null ? null : (Integer) candidate.getValue();
    }

    private static void loadChannelsFromManager() {
        List<CalendarChannelModel> allChannelModels = CalendarManager.getInstance().getCalendarChannels();
        sortAndGroupChannels(allChannelModels);
    }

    public static void saveChannels(List<CalendarChannelModel> models) {
        CalendarManager.getInstance().updateCalendarChannels(models);
    }

    /**
     * All channels of every group in one map, groups in their order. A key found in several groups
     * keeps the earliest group's channel, as findChannel does.
     */
    public static LinkedHashMap<String, CalendarChannelModel> getChannels() {
        LinkedHashMap<String, CalendarChannelModel> channels = new LinkedHashMap<>();
        for (LinkedHashMap<String, CalendarChannelModel> group : channelsByType.values()) {
            for (Map.Entry<String, CalendarChannelModel> entry : group.entrySet()) {
                if (!channels.containsKey(entry.getKey())) {
                    channels.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return channels;
    }

    /**
     * The app's own calendars are the channels of the Velrizo group.
     */
    public static boolean isBuiltInCalendar(String calendarKey) {
        LinkedHashMap<String, CalendarChannelModel> builtIn = channelsByType.get(VELRIZO_KEY);
        return calendarKey != null && builtIn != null && builtIn.containsKey(calendarKey);
    }

    @NonNull
    public static Set<Map.Entry<String, LinkedHashMap<String, CalendarChannelModel>>> getChannelEntries() {
        return channelsByType.entrySet();
    }

    @Nullable
    public static CalendarChannelModel findChannel(String channelKey) {
        if (!TextUtils.isEmpty(channelKey)) {
            for (LinkedHashMap<String, CalendarChannelModel> group : channelsByType.values()) {
                CalendarChannelModel channelModel = group.get(channelKey);
                if (channelModel != null) {
                    return channelModel;
                }
            }
        }

        return null;
    }

    @NonNull
    public static CalendarChannelModel findChannelOrDefault(String channelKey) {
        CalendarChannelModel result = findChannel(channelKey);

        if (result == null) {
            // Falls back to the Velrizo channel for EventType id 1. This throws if the Velrizo group
            // was never set.
            result = channelsByType.get(VELRIZO_KEY).get(EventType.labelForCode(1));
        }

        return result;
    }

    public static int getChannelColor(String channelKey) {
        return findChannelOrDefault(channelKey).getColorInt();
    }

    public static String getLocalCalendarId(long localEventId){
        // A cache miss asks the provider and caches the key only if a calendar is found, so this
        // can return null.
        String calendarId = localEventCalendarIds.get(localEventId);

        return calendarId == null ? appendLocalEventCalendarId(localEventId) : calendarId;
    }

    public static int findNearestVelrizoColorId(int colorInt) {
        // Starts at the maximum distance, and a channel replaces the result only when it is
        // strictly closer. If none is closer, the Work channel's color is returned. The result is
        // a color int, not an id.
        float minDiff = XsColorUtils.maxColorDistance();
        int nearest = getChannelColor(EventType.Work.getLabel());
        for (Map.Entry<String, CalendarChannelModel> channelEntry : getVelrizoChannels().entrySet()) {
            int channelColor = channelEntry.getValue().getColorInt();
            float currentDiff = XsColorUtils.colorDistance(colorInt, channelColor);
            if (currentDiff < minDiff) {
                minDiff = currentDiff;
                nearest = channelColor;
            }
        }

        return nearest;
    }
}
