/*
 * Keeps a process-wide registry of calendar channels, grouped by source: an app group supplied
 * whole through setAppChannels and a Google group rebuilt from CalendarManager. refresh must run
 * before anything touches the Google map, because resetGoogleChannels is what puts that map.
 * refresh then loads the stored channels, registers a single local broadcast receiver that reloads
 * them on change, and, for a logged-in account, fetches the remote list, saves it and replaces the
 * group. Each Google rebuild ends by mapping every channel's color through colorMap to a display
 * color. Lookups search all groups in insertion order and fall back to a default app channel.
 */
package com.velrizo.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;
import android.support.v4.content.LocalBroadcastManager;

import com.velrizo.account.AccountManager;
import com.velrizo.base.utils.LibApplicationUtils;
import com.velrizo.base.utils.XsColorUtils;
import com.velrizo.calendar.model.EventType;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.CalendarChannelModel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarChannelHolder {
    public static final String appGroupKey = "Velrizo";
    public static final String googleGroupKey = "Google";

    /**
     * Outer keys are group keys and inner maps go from channel id to model; LinkedHashMap keeps
     * both levels in insertion order, which sets the order findChannel searches and
     * getAllChannelEntries reports.
     */
    private static final LinkedHashMap<String, LinkedHashMap<String, CalendarChannelModel>> channelsByGroup = new LinkedHashMap<>();

    /**
     * Keys are the colors a channel color is measured against; values are what findNearestColor
     * returns for the closest key.
     */
    private static LinkedHashMap<Integer, Integer> colorMap;
    /**
     * Held statically so registerChangeReceiver registers at most one receiver, however often
     * refresh runs.
     */
    private static BroadcastReceiver changeReceiver;
    public static final String calendarListsKey = "calendar_lists";

    @StringDef({appGroupKey, googleGroupKey})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChannelGroup {

    }

    public static String getDisplayName(@ChannelGroup String group) {
        // Null becomes the empty string because switching on a null String throws; it then falls
        // to the default label.
        if (group == null) group = "";
        switch (group) {
            case appGroupKey:
                return "示例日历";
            case googleGroupKey:
                return "Google日历";
            default:
                return "其他日历";
        }
    }

    public static void setAppChannels(LinkedHashMap<String, CalendarChannelModel> channels) {
        // The caller's map is stored as is, so later changes to it show up in lookups.
        channelsByGroup.put(appGroupKey, channels);
    }

    public static void setColorMap(LinkedHashMap<Integer, Integer> colorMap) {
        CalendarChannelHolder.colorMap = colorMap;
    }

    public static void refresh() {
        resetGoogleChannels();
        registerChangeReceiver();
        if (AccountManager.isLoggedIn(LibApplicationUtils.getContext())) {
            requestRemoteCalendars();
        }
    }

    public static LinkedHashMap<String, CalendarChannelModel> getAppChannels() {
        return channelsByGroup.get(appGroupKey);
    }

    public static LinkedHashMap<String, CalendarChannelModel> getGoogleChannels() {
        return channelsByGroup.get(googleGroupKey);
    }

    private static void registerChangeReceiver() {
        if (changeReceiver != null) return;
        changeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloadGoogleChannels();
            }
        };
        LocalBroadcastManager.getInstance(LibApplicationUtils.getContext()).registerReceiver(changeReceiver, new IntentFilter("CalendarChannelChangedNotification"));
    }

    private static void requestRemoteCalendars() {
        // Only the success path touches the registry; a failed request leaves the locally loaded
        // channels in place.
        CalendarManager.getInstance(LibApplicationUtils.getContext()).fetchCalendarChannels(new HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                loadGoogleChannels(data);
            }

            @Override
            public void onFailure(HttpRequestError error) {

            }
        });
    }

    /**
     * Returns without change when data is null or calendar_lists is missing or empty, so an empty
     * reply keeps the current channels. Otherwise non-null entries are converted, saved before
     * prepare runs, then prepared and put by id; a repeated id overwrites the earlier model but
     * keeps its first position.
     */
    public static void loadGoogleChannels(JSONObject data) {
        if (data != null) {
            JSONArray calendarLists = data.optJSONArray(calendarListsKey);
            //没有数据就返回
            if (calendarLists == null || calendarLists.length() < 1) return;
            //先清空已有的 Google 频道
            channelsByGroup.get(googleGroupKey).clear();
            List<CalendarChannelModel> channelModelsToAdd = new ArrayList<>();
            // 拿到数据
            int length = calendarLists.length();
            JSONObject jo;
            for (int i = 0; i < length; i++) {
                jo = calendarLists.optJSONObject(i);
                if (jo != null) {
                    channelModelsToAdd.add(new CalendarChannelModel(jo));
                }
            }
            // 保存数据
            saveGoogleChannels(channelModelsToAdd);
            for (CalendarChannelModel channelModel : channelModelsToAdd) {
                channelModel.prepare();
                channelsByGroup.get(googleGroupKey).put(channelModel.getId(), channelModel);
            }
            refreshGoogleColors();
        }

    }

    private static void resetGoogleChannels() {
        // A fresh map replaces the earlier one, so channels from a previous refresh do not linger,
        // while the group key keeps its original position in channelsByGroup.
        channelsByGroup.put(googleGroupKey, new LinkedHashMap<String, CalendarChannelModel>());
        reloadGoogleChannels();
    }

    private static void refreshGoogleColors() {
        assignGoogleColors();
    }

    private static void assignGoogleColors() {
        for (CalendarChannelModel channel : channelsByGroup.get(googleGroupKey).values()) {
            channel.setDisplayColor(findNearestColor(channel.getColor()));
        }
    }

    // 在颜色映射表中找出与 color 距离最近的一项，返回其映射值
    public static Integer findNearestColor(int color) {
        Integer color2 = null;
        if (colorMap != null) {
            int minDist = XsColorUtils.maxColorDistance();
            Map.Entry<Integer, Integer> nearMapItem = null;
            for (Map.Entry<Integer, Integer> colorMapItem : colorMap.entrySet()) {
                int dist = XsColorUtils.colorDistance(color, colorMapItem.getKey());
                // The first entry is always taken because nearMapItem is null, so maxColorDistance
                // only seeds minDist; later entries win only when strictly closer, so ties keep
                // the earlier entry. With distances 30, 12, 12 the second entry's value is
                // returned.
                if (nearMapItem == null || dist < minDist) {
                    minDist = dist;
                    nearMapItem = colorMapItem;
                }
            }
            if (nearMapItem != null) {
                color2 = nearMapItem.getValue();
            }
        }
        // Null when colorMap is unset or empty.
        return color2;
    }

    static void reloadGoogleChannels() {
        channelsByGroup.get(googleGroupKey).clear();
        // Models are put as returned, without the prepare call that loadGoogleChannels makes.
        for (CalendarChannelModel channel : CalendarManager.getInstance(LibApplicationUtils.getContext()).loadChannels()) {
            channelsByGroup.get(googleGroupKey).put(channel.getId(), channel);
        }
        refreshGoogleColors();
    }

    public static void saveGoogleChannels(List<CalendarChannelModel> channels) {
        CalendarManager.getInstance(LibApplicationUtils.getContext()).saveChannels(channels);
    }

    @NonNull
    public static Set<Map.Entry<String, LinkedHashMap<String, CalendarChannelModel>>> getAllChannelEntries() {
        // This is the map's live entry view, so later group replacements show through it.
        return channelsByGroup.entrySet();
    }

    @Nullable
    public static CalendarChannelModel findChannel(String id) {
        // A null id finds nothing; otherwise the first group in insertion order holding the id
        // wins.
        if (id != null) {
            for (LinkedHashMap<String, CalendarChannelModel> channels : channelsByGroup.values()) {
                CalendarChannelModel channel = channels.get(id);
                if (channel != null) {
                    return channel;
                }
            }
        }

        return null;
    }

    @NonNull
    public static CalendarChannelModel getChannelOrDefault(String id) {
        CalendarChannelModel channel = findChannel(id);
        // The fallback relies on setAppChannels having supplied a map that holds the id produced
        // by EventType.labelForCode(1).
        return channel != null ? channel : channelsByGroup.get(appGroupKey).get(EventType.labelForCode(1));
    }

    public static int getChannelColor(String id) {
        // Reads the model's own color, not the display color set by assignGoogleColors.
        return getChannelOrDefault(id).getColor();
    }
}
