/*
 * Keeps the signed-in user's profile, app settings, WeChat login data and assorted caches in one
 * private SharedPreferences file, and copies the identity fields into the CoreStore session. Every
 * accessor goes through getPreferences, whose cached instance all the static methods share. Server
 * JSON comes in through saveLoginResponse, saveUserProfile or fetchUserInfo, which write each
 * field through its setter, apply the detail and setting arrays, rebuild the self contact and send
 * local broadcasts. A user id of -1, the default after clearPreferences, means logged out. logout
 * clears the whole file, ends the CoreStore session and then broadcasts.
 */
package com.velrizo.account;

import com.velrizo.db.CoreStore;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.velrizo.account.bean.BackendReminderSettingResponse;
import com.velrizo.account.enums.CalendarFirstWeekday;
import com.velrizo.account.enums.CalendarViewMode;
import com.velrizo.account.enums.DefaultAlarmTime;
import com.velrizo.account.enums.DefaultAllDayAlarmTime;
import com.velrizo.account.enums.EventAddWay;
import com.velrizo.account.enums.Gender;
import com.velrizo.base.data.GsonHelper;
import com.velrizo.base.lbs.model.LocationCacheModel;
import com.velrizo.base.utils.LibApplicationUtils;
import com.velrizo.calendar.CalendarHolder;
import com.velrizo.contact.ContactManager;
import com.velrizo.http.ApiClient;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.ContactDetailEntity;
import com.velrizo.models.ContactEntity;
import com.velrizo.models.ContactGroupMemberModel;
import com.velrizo.sync.SyncCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager {
    public static String LOG_TAG = "AccountManager";

    /**
     * Sends the username and password as parameters to /user/login. The result reaches only
     * httpCallback and nothing is stored here, so saving it is left to the callback, for example
     * through saveLoginResponse.
     */
    private static void nativeLogin(String userName, String password, HttpCallback httpCallback) {
        ApiClient.post("/user/login", ApiClient.params("username", userName, "password", password), httpCallback);
    }
    @MainThread
    private static void nativeLogout() {
        CoreStore.logout();
    }
    /**
     * Each nativeSet helper copies one identity field into the CoreStore session under a fixed
     * name, keeping the session in step with the preferences.
     */
    private static void nativeSetUsername(String userName) {
        CoreStore.setSession("Username", userName);
    }
    private static void nativeSetUserId(long id) {
        CoreStore.setSession("UserId", id);
    }
    private static void nativeSetName(String name) {
        CoreStore.setSession("Name", name);
    }
    private static void nativeSetAvatar(String avatar) {
        CoreStore.setSession("Avatar", avatar);
    }         // 用户头像url
    private static void nativeSetMail(String mail) {
        CoreStore.setSession("Mail", mail);
    }
    private static void nativeSetPhone(String phone) {
        CoreStore.setSession("Phone", phone);
    }
    private static void nativeSetAuthToken(String token) {
        CoreStore.setSession("AuthToken", token);
    }
    private static void nativeWechatLogin(String code, String language, String country, String message, HttpCallback httpCallback) {
        // Callers pass the WeChat openid, unionid, nickname and avatar url in these four slots.
        ApiClient.post("/user/wechat/login", ApiClient.params("openid", code, "unionid", language, "nickname", country, "headimgurl", message), httpCallback);
    }

    /**
     * JSON field of the recommendations array in a user object. The array itself is stored under
     * RECOMMENDATION_CONTACTS_KEY.
     */
    public static final String RECOMMENDATIONS_KEY = "recommendations";

    /**
     * Filled lazily by getPreferences and shared by every method. Because it is public, code
     * elsewhere can read or replace it.
     */
    public static SharedPreferences sharedPreferences;
    /**
     * These key strings are the literal names inside the account_settings file. Changing a value
     * would leave data saved under the old name unread.
     */
    public static final String AUTH_TOKEN_KEY = "auth_token";
    public static final String NAME_KEY = "name";
    public static final String USER_NAME_KEY = "user_name";
    public static final String USER_ID_KEY = "user_id";
    public static final String AVATAR_URL_KEY = "avatar_url";
    public static final String EMAIL_KEY = "email";
    public static final String PHONE_KEY = "phone";
    public static final String BIRTHDAY_KEY = "birthday";
    public static final String SIGNATURE_KEY = "signature";
    public static final String GENDER_KEY = "gender";
    public static final String AREA_KEY = "area";
    public static final String CAREER_KEY = "career";
    public static final String COMPANY_KEY = "company";
    public static final String DEFAULT_VIEW_KEY = "default_view";
    public static final String DEFAULT_EVENT_ADD_WAY_KEY = "default_event_add_way";
    public static final String WEEK_START_KEY = "week_start";
    public static final String DEFAULT_ALARM_TIME_KEY = "default_alarm_time";
    public static final String ALL_DAY_TASK_ALARM_TIME_KEY = "all_day_task_alarm_time";
    public static final String FEEDBACK_DRAFT_KEY = "feedback_draft";
    public static final String BACKGROUND_KEY = "background";
    public static final String BACKGROUND_SCHEDULE_DETAIL_KEY = "background_schedule_detail";
    public static final String RECOMMENDATION_CONTACTS_KEY = "recommendation_contacts";
    /**
     * The stored key is used exactly as spelled, and existing installs keep the linked account
     * under this string.
     */
    public static final String ASSOCIATED_GOOGLE_ACCOUNT_KEY = "associtated_google_account";
    public static final String INVISIBLE_CALENDARS_KEY = "invisible_calendars";

    /**
     * Actions sent through LocalBroadcastManager, so only receivers registered in this app process
     * get them.
     */
    public static final String LOGIN_ACTION = "com.velrizo.action.login";
    public static final String LOGOUT_ACTION = "com.velrizo.action.logout";
    public static final String FIRST_WEEKDAY_ACTION = "com.velrizo.action.firstWeekday";
    public static final String VIEW_BG_IMAGE_ACTION = "com.velrizo.action.viewBgImage";
    public static final String DETAIL_BG_IMAGE_ACTION = "com.velrizo.action.detailBgImage";

    /**
     * Strings used as broadcast actions. Of these three, only CALENDAR_CHANGED_NOTIFICATION is
     * sent by this class, from applyPersonalSettings.
     */
    public static final String MESSAGE_CHANGED_NOTIFICATION = "MessageChangedNotification";
    public static final String FRIEND_CHANGED_NOTIFICATION = "FriendChangedNotification";
    public static final String CALENDAR_CHANGED_NOTIFICATION = "CalendarChangedNotification";

    public static final String LAST_ACT_MESSAGE_VERSION_KEY = "last_act_message_version";
    public static final String LOCATION_CACHE_KEY = "location_cache";
    public static final String OPEN_VPN_KEY = "open_vpn";
    public static final String BACKEND_REMINDER_CACHE_KEY = "backend_reminder_cache";

    public static final String ACCOUNT_SETTINGS_PREFS = "account_settings";

    /**
     * Keys of the {name, value} entries in the details and settings arrays. For details the name
     * is an integer index; for settings it is a string such as defaultView.
     */
    public static final String DETAIL_NAME_JSON_KEY = "name";
    public static final String DETAIL_VALUE_JSON_KEY = "value";
    public static final String TOKEN_JSON_KEY = "token";
    public static final String USER_JSON_KEY = "user";
    public static final String DETAILS_JSON_KEY = "details";
    public static final String SETTINGS_JSON_KEY = "settings";
    public static final String FRIENDS_JSON_KEY = "friends";
    public static final String CONTACTS_JSON_KEY = "contacts";
    public static final String RECENTS_JSON_KEY = "recents";

    /**
     * The first four are top-level fields of the user object. The last four are the setting names
     * matched in applyPersonalSettings.
     */
    public static final String ID_JSON_KEY = "id";
    public static final String USERNAME_JSON_KEY = "username";
    public static final String NAME_JSON_KEY = "name";
    public static final String AVATAR_JSON_KEY = "avatar";
    public static final String DEFAULT_VIEW_JSON_KEY = "defaultView";
    public static final String DEFAULT_ALARM_JSON_KEY = "defaultAlarm";
    public static final String FIRST_WEEKDAY_JSON_KEY = "firstWeekday";
    public static final String ALL_DAY_EVENT_ALARM_JSON_KEY = "allDayEventAlarm";

    /**
     * Fetches the file once and caches it, so later calls ignore their context. The null check is
     * not synchronized. Android returns one SharedPreferences instance per name within a process,
     * so concurrent first calls still end up with the same file.
     */
    public static SharedPreferences getPreferences(Context context) {
        if(sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(ACCOUNT_SETTINGS_PREFS, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /**
     * Reads through the application context, not a caller's. An empty or missing value gives null.
     * A parse failure is logged and also gives null instead of throwing.
     */
    public static LocationCacheModel getLocationCache() {
        String json = getPreferences(LibApplicationUtils.getContext()).getString(LOCATION_CACHE_KEY, "");
        LocationCacheModel location = null;
        if(!TextUtils.isEmpty(json)) {
            try {
                location = GsonHelper.getGson().fromJson(json, LocationCacheModel.class);
            } catch (Exception e) {
                Log.e("exception", LOG_TAG, e);
            }
        }

        return location;
    }
    /**
     * Swaps in LocationCacheModel.Factory.createDefault() whenever getLocationCache finds no
     * usable cache.
     */
    public static LocationCacheModel getLocationCacheOrDefault() {
        LocationCacheModel location = getLocationCache();
        if (location == null) {
            location = LocationCacheModel.Factory.createDefault();
        }

        return location;
    }
    /**
     * A null cache stores an empty string, which getLocationCache reads back as "no cache".
     */
    public static void setLocationCache(Context context, LocationCacheModel cache) {
        String json = "";
        if(null != cache) {
            json = GsonHelper.getGson().toJson(cache);
        }
        getPreferences(context).edit().putString(LOCATION_CACHE_KEY, json).apply();
    }

    /**
     * Returns -1 until a version has been stored, and again after clearPreferences.
     */
    public static long getLastActMessageVersion(Context context) {
        return getPreferences(context).getLong(LAST_ACT_MESSAGE_VERSION_KEY, -1);
    }
    public static void setLastActMessageVersion(Context context, long version) {
        getPreferences(context).edit().putLong(LAST_ACT_MESSAGE_VERSION_KEY, version).apply();
    }

    /**
     * Null when no account is linked. syncGoogleAccount rewrites it on every successful
     * fetchUserInfo.
     */
    public static String getAssociatedGoogleAccount(Context context) {
        return getPreferences(context).getString(ASSOCIATED_GOOGLE_ACCOUNT_KEY, null);
    }
    public static void setAssociatedGoogleAccount(Context context, String gmail) {
        getPreferences(context).edit().putString(ASSOCIATED_GOOGLE_ACCOUNT_KEY, gmail).apply();
    }

    /**
     * False by default. fetchUserInfo sets it from the server's open_vpn field.
     */
    public static boolean isOpenVpn(Context context) {
        return getPreferences(context).getBoolean(OPEN_VPN_KEY, false);
    }
    public static void setOpenVpn(Context context, boolean value) {
        getPreferences(context).edit().putBoolean(OPEN_VPN_KEY, value).apply();
    }

    /** 是否已关注微信服务号；由 fetchUserInfo 从用户信息的 "wechat_followed" 更新。 */
    public static boolean isWeChatFollowed(Context context) {
        // The key is a literal, not a constant, and must match the one written in fetchUserInfo.
        return getPreferences(context).getBoolean("wechat_followed", false);
    }

    /**
     * Decodes a JSON array of calendar ids. A missing or malformed value gives an empty set, and
     * empty entries are skipped. The result is never null, and it is a new set on each call, so
     * callers can change it without affecting what is stored.
     */
    public static Set<String> getInvisibleCalendars() {
        String json = getPreferences(LibApplicationUtils.getContext()).getString(INVISIBLE_CALENDARS_KEY, null);
        Set<String> invisibleCalendars = new HashSet<>();
        if (!TextUtils.isEmpty(json)) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    String calendarUuid = jsonArray.optString(i);
                    if (!TextUtils.isEmpty(calendarUuid)) {
                        invisibleCalendars.add(calendarUuid);
                    }
                }
            }
        }
        return invisibleCalendars;
    }
    /**
     * Replaces the whole stored list with the set written as a JSON array string, the format
     * getInvisibleCalendars reads. The stored order follows the set's iteration order.
     */
    public static void setInvisibleCalendars(Set<String> invisibleCalendars) {
        JSONArray jsonArray = new JSONArray(invisibleCalendars);
        getPreferences(LibApplicationUtils.getContext()).edit().putString(INVISIBLE_CALENDARS_KEY, jsonArray.toString()).apply();
    }

    /**
     * Returns the parsed cache only when BackendReminderSettingResponse.isValid accepts it, and
     * null otherwise.
     */
    public static BackendReminderSettingResponse getBackendReminderSetting(Context context) {
        BackendReminderSettingResponse res = BackendReminderSettingResponse.parse(
                getPreferences(context).getString(BACKEND_REMINDER_CACHE_KEY, null));
        if (!BackendReminderSettingResponse.isValid(context, res)) {
            res = null;
        }
        return res;
    }
    /**
     * Stores the raw JSON text. Parsing and validation happen on read, in
     * getBackendReminderSetting.
     */
    public static void setBackendReminderCache(Context context, String json) {
        getPreferences(context).edit().putString(BACKEND_REMINDER_CACHE_KEY, json).apply();
    }

    /**
     * Re-sends the stored identity to CoreStore, then rewrites the self contact. Only local data
     * is used and no request is made.
     */
    public static void refreshUserState(Context c) {
        pushUserInfoToNative(c);
        saveSelfContact(c);
    }

    /**
     * 把本地保存的用户信息推送给 c++ 底层
     * @param c
     */
    public static void pushUserInfoToNative(Context c) {
        // Values are passed exactly as read. After logout the user id is -1, name, user name and
        // token are null, and avatar, phone and mail are empty strings.
        nativeSetUsername(getUserName(c));
        nativeSetName(getName(c));
        nativeSetAvatar(getAvatarUrl(c));
        nativeSetUserId(getUserId(c));
        nativeSetAuthToken(getAuthToken(c));
        nativeSetPhone(getPhone(c));
        nativeSetMail(getEmail(c));
    }

    /**
     * -1 means no user, and isLoggedIn depends on that default.
     */
    public static long getUserId(Context context) {
        return getPreferences(context)
                .getLong(USER_ID_KEY, -1);
    }

    /**
     * Synchronized on the class, like clearPreferences, so an id write and a full clear cannot
     * interleave their editor calls.
     */
    public static synchronized void setUserId(Context context, long userId) {
        getPreferences(context)
                .edit()
                .putLong(USER_ID_KEY, userId)
                .apply();

        // apply updates the in-memory preferences at once and writes the file in the background,
        // so the session copy matches what getUserId now returns.
        nativeSetUserId(userId);
    }

    public static String getUserName(Context context) {
        return getPreferences(context)
                .getString(USER_NAME_KEY, null);
    }

    /**
     * Like setUserId and setAuthToken, this also forwards the value to CoreStore, so the session
     * follows every change.
     */
    public static void setUserName(Context context, String userName) {
        getPreferences(context)
                .edit()
                .putString(USER_NAME_KEY, userName)
                .apply();

        nativeSetUsername(userName);
    }

    /**
     * Null when never set or after logout. saveLoginResponse stores an empty string if the
     * response has no token field.
     */
    public static String getAuthToken(Context context){
        return getPreferences(context)
                .getString(AUTH_TOKEN_KEY, null);
    }

    public static void setAuthToken(Context context, String authToken){
        getPreferences(context)
                .edit()
                .putString(AUTH_TOKEN_KEY, authToken)
                .apply();

        nativeSetAuthToken(authToken);
    }

    /**
     * Stores the token first, then the user profile, then broadcasts LOGIN_ACTION. Any exception
     * while reading or saving, such as a missing user object, returns false and skips the
     * broadcast.
     */
    public static boolean saveLoginResponse(Context c, JSONObject response) {
        try {
            setAuthToken(c, response.optString(TOKEN_JSON_KEY));
            saveUserProfile(c, response.getJSONObject(USER_JSON_KEY));
        } catch (Exception exception) {
            return false;
        }

        Intent intent = new Intent();
        intent.setAction(LOGIN_ACTION);
        // sendBroadcastSync runs every matching receiver before it returns, so listeners have
        // handled the login by the time this returns true.
        LocalBroadcastManager.getInstance(c).sendBroadcastSync(intent);

        return true;
    }

    /**
     * Clears the file with a synchronous commit before anything else, so the callback and
     * receivers already see the logged-out state. The return value is only the commit result; a
     * failed commit does not stop the session reset, the callback or the broadcasts.
     */
    public static boolean logout(Context c, SyncCallback syc) {
        boolean ret = clearPreferences(c);
        nativeLogout();

        if (syc != null) {
            syc.onCompleted();
        }

        Intent logoutIntent = new Intent(LOGOUT_ACTION);
        LocalBroadcastManager.getInstance(c).sendBroadcastSync(logoutIntent);

        // This action is a literal rather than one of the class constants, so receivers must
        // register for this exact string.
        Intent calendarChangedIntent = new Intent("CalendarChannelChangedNotification");
        LocalBroadcastManager.getInstance(c).sendBroadcastSync(calendarChangedIntent);

        return ret;
    }

    /**
     * Any stored id of 0 or more counts as logged in. saveUserProfile stores only ids above 0, so
     * 0 can appear only through a direct setUserId call.
     */
    public static boolean isLoggedIn(Context context) {
        return getUserId(context) >= 0;
    }

    /**
     * A response that arrives after logout is dropped here instead of refilling the cleared
     * preferences.
     */
    public static void updateUserIfLoggedIn(Context c, JSONObject jobject) {
        if (!isLoggedIn(c)) {
            return;
        }

        saveUserProfile(c, jobject);
    }

    /**
     * 设置登录后的用户信息
     */
    public static void saveUserProfile(Context context, JSONObject jObj) {
        // When a key is missing, optLong gives 0 and optString gives an empty string. Both are
        // skipped below, so a partial user object keeps the values stored earlier.
        JSONArray jAyDetails = jObj.optJSONArray(DETAILS_JSON_KEY);
        JSONArray jAySettings = jObj.optJSONArray(SETTINGS_JSON_KEY);

        Long id = jObj.optLong(ID_JSON_KEY);
        String userName = jObj.optString(USERNAME_JSON_KEY);
        String name = jObj.optString(NAME_JSON_KEY);
        String avatar = jObj.optString(AVATAR_JSON_KEY);
        // The user object's wechat_name is stored as the WeChat nickname, the same key
        // saveWechatUserInfo writes.
        String wechatName = jObj.optString(WECHAT_NAME_KEY);
        JSONArray recommendations = jObj.optJSONArray(RECOMMENDATIONS_KEY);

        if (id > 0) {
            setUserId(context, id);
        }

        if (!TextUtils.isEmpty(userName)) {
            setUserName(context, userName);
        }

        if (!TextUtils.isEmpty(name)) {
            setName(context, name);
        }

        if (!TextUtils.isEmpty(avatar)) {
            setAvatarUrl(context, avatar);
        }

        if (!TextUtils.isEmpty(wechatName)) {
            setWechatUserNickname(context, wechatName);
        }

        // The detail and setting arrays are applied only when present. Each stops at its first
        // malformed entry, as described in its method.
        if (jAyDetails != null) {
            applyUserDetails(context, jAyDetails);
        }

        if (jAySettings != null) {
            applyPersonalSettings(context, jAySettings);
        }

        if(recommendations != null) {
            setRecommendationContacts(context, recommendations);
        }

        // Calendar channels are read from the same user object, whether or not the fields above
        // were present.
        CalendarHolder.parseCalendarChannels(jObj);

        // Runs last so the self contact is built from the values just stored.
        saveSelfContact(context);
    }

    public static String getName(Context context) {
        return getPreferences(context)
                .getString(NAME_KEY, null);
    }

    /**
     * Returns the stored name as is, so it is null when no name has been saved.
     */
    public static String getDisplayName(Context c) {
        return getName(c);
    }

    /**
     * Unlike setEmail and setPhone, this setter and setAvatarUrl do not update the CoreStore
     * session; pushUserInfoToNative covers that.
     */
    public static void setName(Context context, String name) {
        getPreferences(context)
                .edit()
                .putString(NAME_KEY, name)
                .apply();
    }

    /**
     * Returns an empty string, not null, when unset. The same default applies to every other
     * profile string below.
     */
    public static String getAvatarUrl(Context context) {
        return getPreferences(context)
                .getString(AVATAR_URL_KEY, "");
    }

    public static void setAvatarUrl(Context context, String avatarUrl) {
        getPreferences(context)
                .edit()
                .putString(AVATAR_URL_KEY, avatarUrl)
                .apply();
    }

    public static String getEmail(Context context) {
        return getPreferences(context)
                .getString(EMAIL_KEY, "");
    }

    /**
     * Also forwards the mail to CoreStore, so applyUserDetails updates the session when it handles
     * detail 0.
     */
    public static void setEmail(Context context, String email) {
        getPreferences(context)
                .edit()
                .putString(EMAIL_KEY, email)
                .apply();

        nativeSetMail(email);
    }

    public static String getPhone(Context context) {
        return getPreferences(context)
                .getString(PHONE_KEY, "");
    }

    public static void setPhone(Context context, String phone) {
        getPreferences(context)
                .edit()
                .putString(PHONE_KEY, phone)
                .apply();

        nativeSetPhone(phone);
    }

    public static String getBirthday(Context context) {
        return getPreferences(context)
                .getString(BIRTHDAY_KEY, "");
    }

    public static void setBirthday(Context context, String birthday) {
        getPreferences(context)
                .edit()
                .putString(BIRTHDAY_KEY, birthday)
                .apply();
    }

    public static String getSignature(Context context) {
        return getPreferences(context)
                .getString(SIGNATURE_KEY, "");
    }

    public static void setSignature(Context context, String signature) {
        getPreferences(context)
                .edit()
                .putString(SIGNATURE_KEY, signature)
                .apply();
    }

    /**
     * Passes the stored value string to Gender.fromValue. After setGender(null), or before any
     * save, that string is empty.
     */
    public static Gender getGender(Context context) {
        return Gender.fromValue(getPreferences(context).getString(GENDER_KEY, ""));
    }

    /**
     * A null gender is stored as an empty string, never as a removed key.
     */
    public static void setGender(Context context, Gender gender) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (null == gender) {
            editor.putString(GENDER_KEY, "").apply();
        } else {
            editor.putString(GENDER_KEY, gender.getValue()).apply();
        }
    }

    public static String getArea(Context context) {
        return getPreferences(context)
                .getString(AREA_KEY, "");
    }

    public static void setArea(Context context, String area) {
        getPreferences(context)
                .edit()
                .putString(AREA_KEY, area)
                .apply();
    }

    public static String getCareer(Context context) {
        return getPreferences(context)
                .getString(CAREER_KEY, "");
    }

    public static void setCareer(Context context, String career) {
        getPreferences(context)
                .edit()
                .putString(CAREER_KEY, career)
                .apply();
    }

    public static String getCompany(Context context) {
        return getPreferences(context)
                .getString(COMPANY_KEY, "");
    }

    public static void setCompany(Context context, String company) {
        getPreferences(context)
                .edit()
                .putString(COMPANY_KEY, company)
                .apply();
    }

    /**
     * Null when nothing is stored or the text is not a JSON array. Otherwise it returns an array
     * freshly parsed on each call.
     */
    public static JSONArray getRecommendationContacts(Context context) {
        String recommendationJson = getPreferences(context).getString(RECOMMENDATION_CONTACTS_KEY, null);
        JSONArray recommendations = null;

        if (!TextUtils.isEmpty(recommendationJson)) {
            try {
                recommendations = new JSONArray(recommendationJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return recommendations;
    }

    /**
     * Stores the array's JSON text. The array must be non-null for toString, and saveUserProfile
     * checks this before calling.
     */
    public static void setRecommendationContacts(Context context, JSONArray recommendations) {
        getPreferences(context).edit().putString(RECOMMENDATION_CONTACTS_KEY, recommendations.toString()).apply();
    }

    /**
     * Stored as the enum's integer code. When nothing is saved, 6 is the code passed to fromCode.
     */
    public static DefaultAlarmTime getDefaultAlarmTime(Context context) {
        return DefaultAlarmTime.fromCode(getPreferences(context).getInt(DEFAULT_ALARM_TIME_KEY, 6));
    }

    public static void setDefaultAlarmTime(Context context, DefaultAlarmTime defaultAlarmTime) {
        getPreferences(context).edit().putInt(DEFAULT_ALARM_TIME_KEY, defaultAlarmTime.getCode()).apply();
    }

    public static EventAddWay getDefaultEventAddWay(Context context) {
        return EventAddWay.fromCode(getPreferences(context).getInt(DEFAULT_EVENT_ADD_WAY_KEY, 0));
    }

    public static void setDefaultEventAddWay(Context context, EventAddWay eventAddWay) {
        getPreferences(context).edit().putInt(DEFAULT_EVENT_ADD_WAY_KEY, eventAddWay.getCode()).apply();
    }

    /**
     * When nothing is saved, code 1 is passed to fromCode. setFirstWeekday compares against the
     * result of this call.
     */
    public static CalendarFirstWeekday getFirstWeekday(Context c){
        return CalendarFirstWeekday.fromCode(getPreferences(c).getInt(WEEK_START_KEY, 1));
    }

    /**
     * Writes and broadcasts only when the code differs from the stored one, so a repeated settings
     * refresh with the same value sends nothing. This broadcast is asynchronous, unlike those for
     * login and logout, so receivers run later on the main thread.
     */
    public static void setFirstWeekday(Context c, CalendarFirstWeekday firstWeekday) {
        if (getFirstWeekday(c).getCode() != firstWeekday.getCode()) {
            getPreferences(c).edit().putInt(WEEK_START_KEY, firstWeekday.getCode()).apply();

            // 通知日历
            Intent intent = new Intent();
            intent.setAction(AccountManager.FIRST_WEEKDAY_ACTION);
            LocalBroadcastManager.getInstance(c).sendBroadcast(intent);
        }
    }

    public static CalendarViewMode getDefaultViewMode(Context context) {
        return CalendarViewMode.fromCode(getPreferences(context).getInt(DEFAULT_VIEW_KEY, 0));
    }

    public static void setDefaultViewMode(Context context, CalendarViewMode viewMode){
        getPreferences(context).edit().putInt(DEFAULT_VIEW_KEY, viewMode.getCode()).apply();
    }

    public static DefaultAllDayAlarmTime getAllDayTaskAlarmTime(Context context) {
        return DefaultAllDayAlarmTime.fromCode(getPreferences(context).getInt(ALL_DAY_TASK_ALARM_TIME_KEY, 7));
    }

    public static void setAllDayTaskAlarmTime(Context context, DefaultAllDayAlarmTime allDayAlarmTime) {
        getPreferences(context).edit().putInt(ALL_DAY_TASK_ALARM_TIME_KEY, allDayAlarmTime.getCode()).apply();
    }

    /**
     * The background is a raw int with default 0. setBackgroundMode and getBackgroundMode are
     * aliases that use this same key.
     */
    public static int getBackground(Context context) {
        return getPreferences(context).getInt(BACKGROUND_KEY, 0);
    }

    public static void setBackground(Context context, int background) {
        getPreferences(context).edit().putInt(BACKGROUND_KEY, background).apply();
    }

    public static void setBackgroundMode(Context context, int background) {
        setBackground(context,background);
    }

    public static int getBackgroundMode(Context context) {
        return getBackground(context);
    }

    public static void setFeedbackDraft(Context context, String feedback) {
        getPreferences(context).edit().putString(FEEDBACK_DRAFT_KEY, feedback).apply();
    }

    public static String getFeedbackDraft(Context context) {
        return getPreferences(context).getString(FEEDBACK_DRAFT_KEY, "");
    }

    // 解析用户详情
    public static void applyUserDetails(Context c, JSONArray jArray) {
        // Each entry is {name: index, value: string}. The index picks the field in the same 0 to 7
        // order that buildSelfContact writes back, and unknown indexes are ignored. A
        // JSONException, such as a missing value or a non-integer name, ends the loop: entries
        // already applied are kept and the rest are dropped.
        try {
            int detailNameIndex;
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jDetail = jArray.getJSONObject(i);
                detailNameIndex = jDetail.getInt(DETAIL_NAME_JSON_KEY);
                switch (detailNameIndex) {
                    case 0:
                        setEmail(c, jDetail.getString(DETAIL_VALUE_JSON_KEY));
                        break;
                    case 1:
                        setPhone(c, jDetail.getString(DETAIL_VALUE_JSON_KEY));
                        break;
                    case 2:
                        setBirthday(c, jDetail.getString(DETAIL_VALUE_JSON_KEY));
                        break;
                    case 3:
                        setSignature(c, jDetail.getString(DETAIL_VALUE_JSON_KEY));
                        break;
                    case 4:
                        // The value string goes through Gender.fromValue first. A null result is
                        // stored as an empty string by setGender.
                        setGender(c, Gender.fromValue(jDetail.getString(DETAIL_VALUE_JSON_KEY)));
                        break;
                    case 5:
                        setArea(c, jDetail.getString(DETAIL_VALUE_JSON_KEY));
                        break;
                    case 6:
                        setCareer(c, jDetail.getString(DETAIL_VALUE_JSON_KEY));
                        break;
                    case 7:
                        setCompany(c, jDetail.getString(DETAIL_VALUE_JSON_KEY));
                        break;
                }
            }

        } catch (JSONException e) {
            Log.d(LOG_TAG, "parse detail error");
        }
    }

    // 解析 个人设置
    private static void applyPersonalSettings(Context c, JSONArray jArray) {
        // Each entry names a setting by string and carries an integer code; optInt gives 0 when
        // the value is missing or not a number. Unknown names are skipped. Only an entry that is
        // not an object makes getJSONObject throw, which ends the loop.
        try {
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jSetting = jArray.getJSONObject(i);
                String settingName = jSetting.optString(DETAIL_NAME_JSON_KEY);
                int value = jSetting.optInt(DETAIL_VALUE_JSON_KEY);

                if (settingName.equals(DEFAULT_VIEW_JSON_KEY)) {

                    // Stored only when none is (after login): the calendar stores the mode the user
                    // switches to without uploading it, so a profile refresh must not overwrite it.
                    if (!getPreferences(c).contains(DEFAULT_VIEW_KEY)) {
                        setDefaultViewMode(c, CalendarViewMode.fromCode(value));
                    }
                    Intent intent=new Intent();
                    intent.setAction(CALENDAR_CHANGED_NOTIFICATION);
                    // The calendar-changed broadcast goes out whether or not the mode was stored.
                    // It is synchronous, so receivers run before the next setting is applied.
                    LocalBroadcastManager.getInstance(c).sendBroadcastSync(intent);

                } else if (settingName.equals(DEFAULT_ALARM_JSON_KEY)) {

                    // Unlike the view mode, the alarm, first weekday and all-day alarm are
                    // overwritten on every profile refresh.
                    setDefaultAlarmTime(c, DefaultAlarmTime.fromCode(value));

                } else if (settingName.equals(FIRST_WEEKDAY_JSON_KEY)) {

                    // This call may also broadcast FIRST_WEEKDAY_ACTION if the code changed.
                    AccountManager.setFirstWeekday(c, CalendarFirstWeekday.fromCode(value));

                } else if (settingName.equals(ALL_DAY_EVENT_ALARM_JSON_KEY)) {
                    setAllDayTaskAlarmTime(c, DefaultAllDayAlarmTime.fromCode(value));
                }
            }
        } catch (JSONException e) {
            Log.d(LOG_TAG, "parse personal setting error");
        }
    }

    /**
     * commit writes synchronously and reports success, which logout returns. It removes every key
     * in the file, not just the session fields: WeChat tokens, location cache, settings and drafts
     * all go too.
     */
    public static synchronized boolean clearPreferences(Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.clear();
        return editor.commit();
    }

    /**
     * A JSON field of the user object, not a preference key. Its value is stored under
     * WECHAT_USER_NICKNAME_KEY.
     */
    public static final String WECHAT_NAME_KEY = "wechat_name";

    /**
     * Preference keys for WeChat data. clearPreferences removes them along with everything else.
     */
    public static final String WECHAT_CODE_KEY = "wechat_code";
    public static final String WECHAT_LANGUAGE_KEY = "wechat_language";
    public static final String WECHAT_COUNTRY_KEY = "wechat_country";
    public static final String WECHAT_ACCESS_TOKEN_KEY = "wechat_access_token";
    public static final String WECHAT_REFRESH_TOKEN_KEY = "wechat_refresh_token";
    public static final String WECHAT_OPEN_ID_KEY = "wechat_open_id";
    public static final String WECHAT_EXPIRES_IN_KEY = "wechat_expires_in";
    public static final String WECHAT_USER_NICKNAME_KEY = "wechat_user_nickname";
    public static final String WECHAT_USER_SEX_KEY = "wechat_user_sex";
    public static final String WECHAT_USER_PROVINCE_KEY = "wechat_user_province";
    public static final String WECHAT_USER_CITY_KEY = "wechat_user_city";
    public static final String WECHAT_USER_COUNTRY_KEY = "wechat_user_country";
    public static final String WECHAT_USER_HEADIMGURL_KEY = "wechat_user_headimgurl";
    public static final String WECHAT_USER_UNIONID_KEY = "wechat_user_unionid";

    /**
     * 获取用户wechat_code
     *
     * @param context Context
     * @return 用户的wechat_code
     */
    public static String getWechatCode(Context context) {
        // Like the other WeChat strings below, this defaults to an empty string rather than null.
        return getPreferences(context)
                .getString(WECHAT_CODE_KEY, "");
    }

    /**
     * 保存用户wechat_code
     *
     * @param context Context
     * @param wechat_name 用户wechat_code
     */
    public static void setWechatCode(Context context, String wechat_name) {
        getPreferences(context)
                .edit()
                .putString(WECHAT_CODE_KEY, wechat_name)
                .apply();
    }

    /**
     * 获取用户微信语言
     *
     * @param context 获取用户微信语言
     * @return 用户微信语言
     */
    public static String getWechatLanguage(Context context) {
        return getPreferences(context)
                .getString(WECHAT_LANGUAGE_KEY, "");
    }

    /**
     * 保存用户微信语言
     * @param context 保存用户微信语言
     * @param wechat_language 用户的微信语言
     */
    public static void setWechatLanguage(Context context, String wechat_language) {
        getPreferences(context)
                .edit()
                .putString(WECHAT_LANGUAGE_KEY, wechat_language)
                .apply();
    }

    /**
     * 获取用户微信 Country
     *
     * @param context 获取用户微信Country
     * @return 用户微信Country
     */
    public static String getWechatCountry(Context context) {
        return getPreferences(context)
                .getString(WECHAT_COUNTRY_KEY, "");
    }

    /**
     * 保存用户微信 Country
     *
     * @param context 保存用户微信 Country
     * @param wechat_country 用户的微信 Country
     */
    public static void setWechatCountry(Context context, String wechat_country) {
        getPreferences(context)
                .edit()
                .putString(WECHAT_COUNTRY_KEY, wechat_country)
                .apply();
    }

    /**
     * 获取用户微信 Access token
     *
     * @param context 获取用户微信Access token
     * @return 用户微信Access token
     */
    public static String getWechatAccessToken(Context context) {
        return getPreferences(context)
                .getString(WECHAT_ACCESS_TOKEN_KEY, "");
    }

    /**
     * 保存用户微信Access token
     *
     * @param context 保存用户微信access token
     * @param wechat_accesss_token 用户的微信 access token
     */
    public static void setWechatAccessToken(Context context, String wechat_accesss_token) {
        getPreferences(context)
                .edit()
                .putString(WECHAT_ACCESS_TOKEN_KEY, wechat_accesss_token)
                .apply();
    }

    /**
     * 获取用户微信 Refresh token
     *
     * @param context 获取用户微信Refresh token
     * @return 用户微信Refresh token
     */
    public static String getWechatRefreshToken(Context context) {
        return getPreferences(context)
                .getString(WECHAT_REFRESH_TOKEN_KEY, "");
    }

    /**
     * 保存用户微信Refresh token
     *
     * @param context 保存用户微信Refresh token
     * @param wechat_refresh_token 用户的微信 Refresh token
     */
    public static void setWechatRefreshToken(Context context, String wechat_refresh_token) {
        getPreferences(context)
                .edit()
                .putString(WECHAT_REFRESH_TOKEN_KEY, wechat_refresh_token)
                .apply();
    }

    /**
     * 获取用户微信 Open Id
     *
     * @param context 获取用户微信Open Id
     * @return 用户微信Open Id
     */
    public static String getWechatOpenId(Context context) {
        return getPreferences(context)
                .getString(WECHAT_OPEN_ID_KEY, "");
    }

    /**
     * 保存用户微信Open Id
     *
     * @param context 保存用户微信Open Id
     * @param wechat_open_id 用户的微信 Open Id
     */
    public static void setWechatOpenId(Context context, String wechat_open_id) {
        getPreferences(context)
                .edit()
                .putString(WECHAT_OPEN_ID_KEY, wechat_open_id)
                .apply();
    }

    /**
     * 获取用户微信 Expires IN
     *
     * @param context 获取用户微信Expires IN
     * @return 用户微信Expires IN
     */
    public static long getWechatExpiresIn(Context context) {
        // Despite its name, this holds the absolute expiry time in epoch seconds, as computed by
        // setWechatExpiresIn. It is 0 when never set.
        return getPreferences(context)
                .getLong(WECHAT_EXPIRES_IN_KEY, 0);
    }

    /**
     * 保存用户微信Expires IN
     *
     * @param context 保存用户微信Expires IN
     * @param wechat_expires_in 用户的微信 Expires IN
     */
    public static void setWechatExpiresIn(Context context, long wechat_expires_in) {
        // Turns a lifetime into an expiry instant: with a current time of 1,000,000 s and
        // expires_in 7200, it stores 1,007,200. Setting the time zone leaves getTimeInMillis
        // unchanged, because that value is always epoch based.
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // 过期时间为当前时间(秒) + expires_in
        Calendar instance = Calendar.getInstance();
        instance.setTimeZone(TimeZone.getDefault());
        editor.putLong(WECHAT_EXPIRES_IN_KEY, instance.getTimeInMillis()/1000 + wechat_expires_in).apply();
    }

    /**
     * 获取用户微信 Nickname
     *
     * @param context 获取用户微信Nickname
     * @return 用户微信Nickname
     */
    public static String getWechatUserNickname(Context context) {
        return getPreferences(context)
                .getString(WECHAT_USER_NICKNAME_KEY, "");
    }

    /**
     * 保存用户微信Nickname
     *
     * @param context 保存用户微信Nickname
     * @param wechat_user_nickname 用户的微信 Nickname
     */
    public static void setWechatUserNickname(Context context, String wechat_user_nickname) {
        getPreferences(context)
                .edit()
                .putString(WECHAT_USER_NICKNAME_KEY, wechat_user_nickname)
                .apply();
    }

    /**
     * 获取用户微信 Province
     *
     * @param context 获取用户微信Province
     * @return 用户微信Province
     */
    public static String getWechatUserProvince(Context context) {
        return getPreferences(context)
                .getString(WECHAT_USER_PROVINCE_KEY, "");
    }

    /**
     * 保存用户微信Province
     *
     * @param context 保存用户微信Province
     * @param wechat_user_province 用户的微信 Province
     */
    public static void setWechatUserProvince(Context context, String wechat_user_province) {
        getPreferences(context)
                .edit()
                .putString(WECHAT_USER_PROVINCE_KEY, wechat_user_province)
                .apply();
    }

    /**
     * 获取用户微信 City
     *
     * @param context 获取用户微信City
     * @return 用户微信City
     */
    public static String getWechatUserCity(Context context) {
        return getPreferences(context)
                .getString(WECHAT_USER_CITY_KEY, "");
    }

    /**
     * 保存用户微信City
     *
     * @param context 保存用户微信City
     * @param wechat_user_city 用户的微信 City
     */
    public static void setWechatUserCity(Context context, String wechat_user_city) {
        getPreferences(context)
                .edit()
                .putString(WECHAT_USER_CITY_KEY, wechat_user_city)
                .apply();
    }

    /**
     * 获取用户微信 Country
     *
     * @param context 获取用户微信Country
     * @return 用户微信Country
     */
    public static String getWechatUserCountry(Context context) {
        return getPreferences(context)
                .getString(WECHAT_USER_COUNTRY_KEY, "");
    }

    /**
     * 保存用户微信 Country
     *
     * @param context 保存用户微信Country
     * @param wechat_user_country 用户的微信 Country
     */
    public static void setWechatUserCountry(Context context, String wechat_user_country) {
        getPreferences(context)
                .edit()
                .putString(WECHAT_USER_COUNTRY_KEY, wechat_user_country)
                .apply();
    }

    /**
     * 获取用户微信 Head Image Url
     *
     * @param context 获取用户微信Head Image Url
     * @return 用户微信Head Image Url
     */
    public static String getWechatUserHeadImgUrl(Context context) {
        return getPreferences(context)
                .getString(WECHAT_USER_HEADIMGURL_KEY, "");
    }

    /**
     * 保存用户微信 Head Image Url
     *
     * @param context 保存用户微信 Head Image Url
     * @param wechat_user_headimgurl 用户的微信 Head Image Url
     */
    public static void setWechatUserHeadImgUrl(Context context, String wechat_user_headimgurl) {
        getPreferences(context)
                .edit()
                .putString(WECHAT_USER_HEADIMGURL_KEY, wechat_user_headimgurl)
                .apply();
    }

    /**
     * 获取用户微信 Union Id
     *
     * @param context 获取用户微信Union Id
     * @return 用户微信Union Id
     */
    public static String getWechatUserUnionId(Context context) {
        return getPreferences(context)
                .getString(WECHAT_USER_UNIONID_KEY, "");
    }

    /**
     * 保存用户微信 Union Id
     *
     * @param context 保存用户微信 Union Id
     * @param wechat_user_unionid 用户的微信 Union Id
     */
    public static void setWechatUserUnionId(Context context, String wechat_user_unionid) {
        getPreferences(context)
                .edit()
                .putString(WECHAT_USER_UNIONID_KEY, wechat_user_unionid)
                .apply();
    }

    /**
     * 获取用户微信 Sex
     *
     * @param context 获取用户微信Sex
     * @return 用户微信Sex
     */
    public static Gender getWechatUserSex(Context context) {
        // fromValue gets an empty string until setWechatUserSex has run.
        return Gender.fromValue(getPreferences(context).getString(WECHAT_USER_SEX_KEY, ""));
    }

    /**
     * 保存用户微信 Sex
     * 2 保存为女, 其余保存为男
     * @param context 保存用户微信Sex
     * @param wechat_user_sex 用户的微信 Sex
     */
    public static void setWechatUserSex(Context context, int wechat_user_sex) {
        // Stored as the Gender value string so getWechatUserSex can read it back through
        // Gender.fromValue.
        SharedPreferences.Editor editor = getPreferences(context).edit();
        switch (wechat_user_sex) {
            case 2:
                editor.putString(WECHAT_USER_SEX_KEY, Gender.Female.getValue());
                break;
            case 0:
            case 1:
            default:
                editor.putString(WECHAT_USER_SEX_KEY, Gender.Male.getValue());
                break;
        }
        editor.apply();
    }

    /** 保存Token信息
     *  读取 access_token, refresh_token, openid, expires_in 字段
     * 同时我们计算过期时间 为当前系统时间+expires_in 的字段 以秒为单位
     */
    public static void saveWechatTokenInfo(Context context, JSONObject rsp) {
        // Missing string fields are stored as empty strings. A missing expires_in becomes 0, which
        // makes the expiry the current second, so isWechatTokenExpired reports the token as
        // already expired.
        setWechatAccessToken(context, rsp.optString("access_token"));
        setWechatRefreshToken(context, rsp.optString("refresh_token"));
        setWechatOpenId(context, rsp.optString("openid"));
        setWechatExpiresIn(context, rsp.optLong("expires_in")); //此处为设置过期时间为当前时间 + expirein时间
        // The reads here only feed the logs. apply has already updated memory, so they see the
        // values just written.
        Log.d("Expires in", "" + getWechatExpiresIn(context));
        Log.d("Open ID", getWechatOpenId(context));
    }

    /**
     * 保存wechat_user信息
     * 读取 nickname, sex, province, city, headimgurl, country, unionid 字段
     * @param context
     * @param rsp
     */
    public static void saveWechatUserInfo(Context context, JSONObject rsp) {
        // Logs the whole response, then stores each field. Missing strings become empty, and a
        // missing sex reads as 0, which falls into the male branch of setWechatUserSex.
        Log.d("see respose",rsp.toString());
        setWechatUserNickname(context, rsp.optString("nickname"));
        setWechatUserSex(context, rsp.optInt("sex"));
        setWechatUserProvince(context, rsp.optString("province"));
        setWechatUserCity(context, rsp.optString("city"));
        setWechatUserHeadImgUrl(context,rsp.optString("headimgurl"));
        setWechatUserCountry(context, rsp.optString("country"));
        setWechatUserUnionId(context, rsp.optString("unionid"));
        Log.d("Nickname",getWechatUserNickname(context));
        Log.d("Sex", getWechatUserSex(context).getValue());
        Log.d("Province", getWechatUserProvince(context));
        Log.d("City", getWechatUserCity(context));
        Log.d("Country", getWechatUserCountry(context));
        Log.d("Avatar", getWechatUserHeadImgUrl(context));
        Log.d("Union ID", getWechatUserUnionId(context));
    }

    /**
     * 检查token是否过期
     * @param context
     * @return 过期：true 未过期：false
     */
    public static boolean isWechatTokenExpired(Context context) {
        // Compares the current epoch seconds with the stored expiry. An equal value counts as
        // expired, and an unset value of 0 is always expired.
        long expire_in = getPreferences(context)
                .getLong(WECHAT_EXPIRES_IN_KEY,0);

        long expire_at = expire_in;
        long currentTime = Calendar.getInstance().getTimeInMillis()/1000;
        return currentTime >= expire_at;
    }

    /**
     * 判断是否有微信错误(返回中 errcode 不为 0 的情况)
     * @param rsp
     * @return 有错误：true 无错误:false
     */
    public static boolean isWechatError(JSONObject rsp) {
        // A missing errcode reads as 0, so a response without one counts as success.
        int errCode = rsp.optInt("errcode");
        return errCode != 0;
    }

    /**
     * 保存微信 Token信息
     * @param context
     * @param rsp
     */
    public static void saveWechatTokenResponse(Context context, JSONObject rsp) {
        // Same steps as saveWechatTokenInfo, writing the same keys.
        setWechatAccessToken(context, rsp.optString("access_token"));
        setWechatRefreshToken(context, rsp.optString("refresh_token"));
        setWechatOpenId(context, rsp.optString("openid"));
        setWechatExpiresIn(context, rsp.optLong("expires_in")); //此处为设置过期时间为当前时间 + expirein时间
        Log.d("Expires in", "" + getWechatExpiresIn(context));
        Log.d("Open ID", getWechatOpenId(context));
    }

    public static void login(String username, String password, HttpCallback httpCallback) {
        nativeLogin(username, password, httpCallback);
    }

    /**
     * Arguments are passed in order to nativeWechatLogin, which posts them under field names that
     * differ from these parameter names.
     */
    public static void loginWithWechat(String code, String language, String country, String message, HttpCallback httpCallback) {
        nativeWechatLogin(code, language, country, message, httpCallback);
    }

    /**
     * Builds the self contact from the stored profile and saves it through ContactManager. It runs
     * after every saveUserProfile and from refreshUserState.
     */
    public static void saveSelfContact(Context context) {
        ContactEntity selfContactEntity = buildSelfContact(context);

        ContactManager.saveContact(selfContactEntity);
    }

    /**
     * 构建包含本人信息的群成员
     */
    @NonNull
    public static ContactGroupMemberModel buildGroupMemberModel(Context context) {
        ContactEntity contactEntity = buildSelfContact(context);   //用户自身数据

        // The member wraps a freshly built self contact, so it reflects the stored preferences at
        // the moment of the call. Status 1 and role 10 are fixed codes.
        ContactGroupMemberModel gEntity = new ContactGroupMemberModel(contactEntity);
        gEntity.setStatus(1);
        gEntity.setRole(10);
        return gEntity;
    }


    /**
     * 构建包含本人信息的Contact实体
     *
     * @param context
     * @return
     */
    @NonNull
    public static ContactEntity buildSelfContact(Context context) {
        // The server id is the stored user id, which is -1 when logged out. Type 0 and status 1
        // are fixed codes.
        ContactEntity contactEntity = new ContactEntity();
        contactEntity.setServerId(getUserId(context));
        contactEntity.setType(0);
        contactEntity.setName(getName(context));
        contactEntity.setAvatar(getAvatarUrl(context));
        contactEntity.setStatus(1);

        // Detail indexes 0 to 7 mirror the switch in applyUserDetails, so details parsed there go
        // back into the contact. All eight are added, even when a value is empty.
        ArrayList<ContactDetailEntity> details = new ArrayList<ContactDetailEntity>();
        details.add(new ContactDetailEntity(0, getEmail(context)));
        details.add(new ContactDetailEntity(1, getPhone(context)));
        details.add(new ContactDetailEntity(2, getBirthday(context)));
        details.add(new ContactDetailEntity(3, getSignature(context)));
        // getGender is called twice here. A null result gives a null detail value instead of
        // throwing.
        details.add(new ContactDetailEntity(4, getGender(context) == null ? null : getGender(context).getValue()));
        details.add(new ContactDetailEntity(5, getArea(context)));
        details.add(new ContactDetailEntity(6, getCareer(context)));
        details.add(new ContactDetailEntity(7, getCompany(context)));

        contactEntity.setDetails(details);
        return contactEntity;
    }

    /**
     * With a null callback, the refresh only updates the preferences and reports nothing back.
     */
    public static void refreshUserInfo(Context context) {
        fetchUserInfo(context, null);
    }

    /**
     * On success, applies the user object, the Google account, the VPN flag and the WeChat follow
     * flag. Only the profile write checks login state; the other three are stored even after
     * logout. A success without a user object calls neither method of httpCallback. Failures are
     * passed straight through.
     */
    public static void fetchUserInfo(final Context c, final HttpCallback httpCallback) {
        UserRequest.getUserInfo(new HttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONObject jUser = jsonObject.optJSONObject(USER_JSON_KEY);
                if(jUser != null) {
                    AccountManager.updateUserIfLoggedIn(c, jUser);
                    syncGoogleAccount(c, jUser);
                    syncOpenVpnSetting(c, jUser);
                    // Only 1 counts as followed. Any other value, or a missing field, stores
                    // false.
                    getPreferences(c).edit().putBoolean("wechat_followed", jUser.optInt("wechat_followed") == 1).apply();
                    if (httpCallback != null) {
                        httpCallback.onSuccess(jsonObject);
                    }
                }
            }

            @Override
            public void onFailure(HttpRequestError httpRequestError) {
                if (httpCallback != null) {
                    httpCallback.onFailure(httpRequestError);
                }
            }
        });
    }

    /**
     * google_token holds a JSON object encoded as a string, and its gmail field is the linked
     * account. A blank or unparsable token stores null, which removes the key. A parsed token
     * without gmail stores an empty string.
     */
    private static void syncGoogleAccount(Context c, JSONObject jUser) {
        if(jUser != null) {
            String gmailAccount = null;
            String googleTokenJson = jUser.optString("google_token");
            if (!TextUtils.isEmpty(googleTokenJson)) {
                JSONObject account = null;
                try {
                    account = new JSONObject(googleTokenJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(account != null) {
                    gmailAccount = account.optString("gmail");
                }
            }
            AccountManager.setAssociatedGoogleAccount(c, gmailAccount);
        }
    }

    private static void syncOpenVpnSetting(Context c, JSONObject jUser) {
        if(jUser != null) {
            // Only 1 turns the flag on. A missing field reads as 0.
            int vpnSetting = jUser.optInt("open_vpn");
            AccountManager.setOpenVpn(c, vpnSetting == 1);
        }
    }

    /**
     * SharedPreferences keeps only a weak reference to listeners, so the caller must hold its own
     * reference for callbacks to keep arriving. Pair each call with unregisterPreferenceListener.
     */
    public static void registerPreferenceListener(Context c, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferences(c).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterPreferenceListener(Context c, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferences(c).unregisterOnSharedPreferenceChangeListener(listener);
    }

}
