/*
 * Sends account, login, verification-code, phone-binding, WeChat, Google sync, upload-info,
 * backend-reminder and location requests to the server. Public static methods call private helpers
 * whose names start with native, and each helper makes one ApiClient.post to a fixed path, pairing
 * field names with argument values through ApiClient.params and handing the caller's callback on
 * for the reply. The class keeps no state between calls, so any ordering, such as asking for a
 * code before signing up or binding, is left to callers. Apart from TAG, the public string
 * constants are not read anywhere in this class.
 */
package com.velrizo.account;

import android.util.Log;

import com.google.gson.Gson;
import com.velrizo.account.callback.BackendReminderCallback;
import com.velrizo.http.ApiClient;
import com.velrizo.http.HttpCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Thin facade over native code: each public method hands its arguments and callback unchanged to
 * the matching native method, except syncGoogleWithCalendarData and editBackendReminder, which
 * reshape or check their input first.
 */
public class UserRequest
{
    /**
     * OAuth field names and grant values; the request helpers below write their field names as
     * literals, not through these constants.
     */
    public static final String OAUTH_APPID_KEY = "appid";
    public static final String GRANT_TYPE_KEY = "grant_type";
    public static final String SECRET_KEY = "secret";
    public static final String EXPIRES_IN_KEY = "expires_in";
    public static final String SCOPE_KEY = "scope";
    public static final String AUTHORIZATION_CODE_VALUE = "authorization_code";
    public static final String REFRESH_TOKEN_GRANT_TYPE = "refresh_token";

    /**
     * The digit strings 0 to 7 as constants; no code in this class reads them.
     */
    public static final String DIGIT_0 = "0";
    public static final String DIGIT_1 = "1";
    public static final String DIGIT_2 = "2";
    public static final String DIGIT_3 = "3";
    public static final String DIGIT_4 = "4";
    public static final String DIGIT_5 = "5";
    public static final String DIGIT_6 = "6";
    public static final String DIGIT_7 = "7";

    /**
     * These hold the same strings as DEFAULT_VIEW_KEY, DEFAULT_ALARM_KEY, FIRST_WEEKDAY_KEY and
     * ALL_DAY_EVENT_ALARM_KEY further down, so either set can be used to name a setting.
     */
    public static final String DEFAULT_VIEW_NAME = "defaultView";// 设置
    public static final String DEFAULT_ALARM_NAME = "defaultAlarm"; // 提醒时间
    public static final String FIRST_WEEKDAY_NAME = "firstWeekday";
    public static final String ALL_DAY_EVENT_ALARM_NAME = "allDayEventAlarm"; // 全天提醒

    /**
     * Log tag used by editBackendReminder.
     */
    public static final String TAG = "UserRequest";

    /**
     * The credentials become the username and password fields of a post to /user/login, and the
     * reply reaches the caller through cb.
     */
    private static void nativeLogin(String username, String password, HttpCallback cb) {
        ApiClient.post("/user/login", ApiClient.params("username", username, "password", password), cb);
    }
    private static void nativeLoginWithWechat(String openid, String unionid, String nickname, String headimgurl, HttpCallback cb) {
        ApiClient.post("/user/wechat/login", ApiClient.params("openid", openid, "unionid", unionid, "nickname", nickname, "headimgurl", headimgurl), cb);
    }
    private static void nativeLogout(HttpCallback cb) {
        ApiClient.post("/user/logout", ApiClient.params(), cb);
    }
    private static void nativeGetUserInfo(HttpCallback cb) {
        ApiClient.post("/user/info", ApiClient.params(), cb);
    }
    private static void nativeSignUp(String username, String password, String name, String code, HttpCallback cb) {
        ApiClient.post("/user/signup", ApiClient.params("username", username, "password", password, "name", name, "code", code), cb);
    }
    private static void nativeModifyPassword(String oldPassword, String newPassword, HttpCallback cb) {
        ApiClient.post("/user/password", ApiClient.params("oldPassword", oldPassword, "newPassword", newPassword), cb);
    }
    private static void nativeResetPasswordWithUserName(String username, String newPassword, String code, HttpCallback cb) {
        ApiClient.post("/user/password/reset", ApiClient.params("username", username, "newPassword", newPassword, "code", code), cb);
    }
    /**
     * Codes for sign-up, password reset, phone binding and phone change all go to /user/code; only
     * the purpose field (signup, reset, bind or change) tells them apart, and the voice variants
     * add a voice field of 1.
     */
    private static void nativeGetVerifyCode(String username, HttpCallback cb) {
        ApiClient.post("/user/code", ApiClient.params("username", username, "purpose", "signup"), cb);
    }
    /**
     * The same request as nativeGetVerifyCode with one extra field, voice set to the int 1.
     */
    private static void nativeGetVoiceVerifyCode(String phone, HttpCallback cb) {
        ApiClient.post("/user/code", ApiClient.params("username", phone, "purpose", "signup", "voice", 1), cb);
    }
    private static void nativeForgetPasswordGetVerifyCode(String username, HttpCallback cb) {
        ApiClient.post("/user/code", ApiClient.params("username", username, "purpose", "reset"), cb);
    }
    private static void nativeForgetPasswordGetVoiceVerifyCode(String username, HttpCallback cb) {
        ApiClient.post("/user/code", ApiClient.params("username", username, "purpose", "reset", "voice", 1), cb);
    }
    private static void nativeVerifyUsername(String username, String code, HttpCallback cb) {
        ApiClient.post("/user/code/verify", ApiClient.params("username", username, "code", code), cb);
    }
    /**
     * The whole map goes as one settings parameter; how a Map value is encoded is left to
     * ApiClient.params.
     */
    private static void nativePushSetting(Map<String, String> map, HttpCallback cb) {
        ApiClient.post("/user/settings", ApiClient.params("settings", map), cb);
    }
    private static void nativePushDetail(String details, HttpCallback cb) {
        ApiClient.post("/user/details", ApiClient.params("details", details), cb);
    }
    private static void nativePushAvatarName(String userName, String ossKeyName, String Size, HttpCallback cb) {
        ApiClient.post("/user/avatar", ApiClient.params("name", userName, "oss_key", ossKeyName, "size", Size), cb);
    }
    /**
     * The callback is null, so whatever the server answers, nothing is reported back to the caller
     * of uploadPushClientId.
     */
    private static void nativeRegisterGetuiClient(String token,long userId) {
        ApiClient.post("/user/push_client", ApiClient.params("client_id", token, "user_id", userId), null);
    }
    private static void nativeSyncGoogle(HttpCallback cb) {
        ApiClient.post("/google/sync", ApiClient.params(), cb);
    }
    private static void nativeSyncGoogleCalendar(HttpCallback cb) {
        ApiClient.post("/google/sync_calendar", ApiClient.params(), cb);
    }
    private static void nativeSyncTokenGoogle(HttpCallback cb) {
        ApiClient.post("/google/sync_token", ApiClient.params(), cb);
    }
    /**
     * Shares the /google/sync_calendar path with nativeSyncGoogleCalendar; the two differ only in
     * that this one sends a data field.
     */
    private static void nativeSyncGoogleWithCalendarData(Map<String, String> map, HttpCallback cb) {
        ApiClient.post("/google/sync_calendar", ApiClient.params("data", map), cb);
    }
    private static void nativeDeleteGoogleAccount(HttpCallback cb) {
        ApiClient.post("/google/delete", ApiClient.params(), cb);
    }
    private static void nativePhoneBindingGetCaptchaWithPhoneNum(String phoneNum, HttpCallback cb) {
        ApiClient.post("/user/code", ApiClient.params("username", phoneNum, "purpose", "bind"), cb);
    }
    private static void nativePhoneBindingGetVoiceCaptchaWithPhoneNum(String phoneNum, HttpCallback cb) {
        ApiClient.post("/user/code", ApiClient.params("username", phoneNum, "purpose", "bind", "voice", 1), cb);
    }
    /**
     * Bind, unbind and rebind send the same phone and code fields and differ only by path:
     * /user/phone/bind, /user/phone/unbind and /user/phone/rebind.
     */
    private static void nativePhoneBindingPostWithPhoneNumAndCaptcha(String phoneNum, String captcha, HttpCallback cb) {
        ApiClient.post("/user/phone/bind", ApiClient.params("phone", phoneNum, "code", captcha), cb);
    }
    private static void nativePhoneBindingUnbindPostWithPhoneNumAndCaptcha(String phoneNum, String captcha, HttpCallback cb) {
        ApiClient.post("/user/phone/unbind", ApiClient.params("phone", phoneNum, "code", captcha), cb);
    }
    private static void nativePhoneBindingDeleteUserPostWithPhoneNumAndCaptcha(String phoneNum, String captcha, HttpCallback cb) {
        ApiClient.post("/user/phone/rebind", ApiClient.params("phone", phoneNum, "code", captcha), cb);
    }
    /**
     * WeChat token and user-info lookups go to this server's /wechat paths with the code, token
     * and openid as plain fields.
     */
    private static void nativeGetWechatAccessToken(String code, HttpCallback cb) {
        ApiClient.post("/wechat/access_token", ApiClient.params("code", code), cb);
    }
    private static void nativeGetWechatUserInfo(String accessToken, String openId, HttpCallback cb) {
        ApiClient.post("/wechat/userinfo", ApiClient.params("access_token", accessToken, "openid", openId), cb);
    }
    /**
     * Sends the same four fields as nativeLoginWithWechat, but to /user/wechat/bind instead of the
     * login path.
     */
    private static void nativeBindWechat(String openid, String unionid, String nickname, String head_img_url, HttpCallback cb) {
        ApiClient.post("/user/wechat/bind", ApiClient.params("openid", openid, "unionid", unionid, "nickname", nickname, "headimgurl", head_img_url), cb);
    }
    /**
     * Merging toward this account sends only the access token, while the merge toward the origin
     * below sends the four identity fields as well as the token.
     */
    private static void nativeBindWechatMergeToThis(String wechat_access_token, HttpCallback cb) {
        ApiClient.post("/user/wechat/merge_to_this", ApiClient.params("access_token", wechat_access_token), cb);
    }
    private static void nativeBindWechatMergeToOrigin(String openid, String unionid, String nickname, String head_img_url, String wechat_access_token, HttpCallback cb) {
        ApiClient.post("/user/wechat/merge_to_origin", ApiClient.params("openid", openid, "unionid", unionid, "nickname", nickname, "headimgurl", head_img_url, "access_token", wechat_access_token), cb);
    }
    private static void nativeGetAliyunOssUploadInfo(HttpCallback cb) {
        ApiClient.post("/oss/upload_info", ApiClient.params(), cb);
    }

    /**
     * Field names matching those sent by the helpers above; because the helpers spell them as
     * literals, changing one of these constants does not change what goes over the wire.
     */
    public static final String OPENID_KEY = "openid";
    public static final String UNIONID_KEY = "unionid";
    public static final String NICKNAME_KEY = "nickname";
    public static final String HEAD_IMG_URL_KEY = "headimgurl";
    public static final String APPID_KEY = "appid";

    public static final String USERNAME_KEY = "username";
    public static final String PASSWORD_KEY = "password";
    public static final String NAME_KEY = "name";
    public static final String CODE_KEY = "code";
    public static final String OLD_PASSWORD_KEY = "oldPassword";
    public static final String NEW_PASSWORD_KEY = "newPassword";
    public static final String DEVICE_TOKEN_KEY = "device_token";

    public static final String SIZE_KEY = "size";
    public static final String OSS_KEY_NAME = "oss_key";

    public static final String CREATED_AT_KEY = "created_at";

    public static final String USER_KEY = "user"; // 用户string
    public static final String DEFAULT_VIEW_KEY = "defaultView";// 设置
    public static final String DEFAULT_ALARM_KEY = "defaultAlarm"; // 提醒时间
    public static final String FIRST_WEEKDAY_KEY = "firstWeekday";
    public static final String ALL_DAY_EVENT_ALARM_KEY = "allDayEventAlarm"; // 全天提醒
    public static final String END_TYPE_KEY = "end_type";
    public static final String DETAILS_KEY = "details";
    public static final String SETTINGS_KEY = "settings";

    public static final String ACCESS_TOKEN_KEY = "access_token";
    public static final String REFRESH_TOKEN_KEY = "refresh_token";

    /**
     * u and p go through unchanged as username and password; nothing here checks them for null or
     * empty values.
     */
    public static void login(String u, String p, HttpCallback cb)
    {
        UserRequest.nativeLogin(u, p, cb);
    }
    
    public static void loginWithWechat(String openid, String unionid, String nickname, String headimgurl, HttpCallback cb)
    {
        UserRequest.nativeLoginWithWechat(openid, unionid, nickname, headimgurl, cb);
    }

    public static void logout(HttpCallback cb) {
        UserRequest.nativeLogout(cb);
    }

    public static void getUserInfo(HttpCallback cb) {
        UserRequest.nativeGetUserInfo(cb);
    }

    /**
     * The phone number is sent in the username field, beside the code that a signup-purpose
     * request such as getVerifyCode produced.
     */
    public static void signUp(String phone, String password, String name, String code, HttpCallback cb) {
        UserRequest.nativeSignUp(phone, password, name, code, cb);
    }

    public static void changePassword(String oldPassword, String newPassword, HttpCallback cb) {
        UserRequest.nativeModifyPassword(oldPassword, newPassword, cb);
    }

    /**
     * Pairs with forgetPasswordGetVerifyCode and forgetPasswordGetVoiceVerifyCode, which send the
     * reset purpose for the same username.
     */
    public static void resetPasswordWithUserName(String userName, String newPassword, String code, HttpCallback cb) {
        UserRequest.nativeResetPasswordWithUserName(userName, newPassword, code, cb);
    }

    /**
     * phoneNum is sent as the username field with the purpose signup.
     */
    public static void getVerifyCode(String phoneNum, HttpCallback cb) {
        UserRequest.nativeGetVerifyCode(phoneNum, cb);
    }

    public static void getVoiceVerifyCode(String phoneNum, HttpCallback cb) {
        UserRequest.nativeGetVoiceVerifyCode(phoneNum, cb);
    }

    public static void forgetPasswordGetVerifyCode(String phoneNum, HttpCallback cb) {
        UserRequest.nativeForgetPasswordGetVerifyCode(phoneNum, cb);
    }

    public static void forgetPasswordGetVoiceVerifyCode(String phoneNum, HttpCallback cb) {
        UserRequest.nativeForgetPasswordGetVoiceVerifyCode(phoneNum, cb);
    }

    public static void verifyUsername(String userName, String code, HttpCallback cb) {
        UserRequest.nativeVerifyUsername(userName, code, cb);
    }

    /**
     * settings are forwarded as they are, with no copying or filtering of entries.
     */
    public static void pushSetting(Map<String, String> settings, HttpCallback cb){ UserRequest.nativePushSetting(settings, cb); }

    public static void pushDetail(String details, HttpCallback cb) {
        UserRequest.nativePushDetail(details, cb);
    }

    /**
     * userName goes as name, ossKeyName as oss_key and size as size.
     */
    public static void pushAvatarName(String userName,String ossKeyName,String size,HttpCallback cb){UserRequest.nativePushAvatarName(userName,ossKeyName,size,cb);}

    /**
     * No callback can be given here, so a failed registration cannot be seen by the caller.
     */
    public static void uploadPushClientId(String token,long userId){
        UserRequest.nativeRegisterGetuiClient(token,userId);
    }

    public static void syncGoogle(HttpCallback cb){
        UserRequest.nativeSyncGoogle(cb);
    }

    public static void syncGoogleCalendar(HttpCallback cb){
        UserRequest.nativeSyncGoogleCalendar(cb);
    }

    public static void syncTokenGoogle(HttpCallback cb){
        UserRequest.nativeSyncTokenGoogle(cb);
    }

    /**
     * The calendar map is turned into one JSON string with Gson and stored under calendar_ids, so
     * the map handed on has a single entry holding JSON text, not nested fields. For example, a
     * map with key a and value 1 is sent as the text {"a":"1"}, and a null map becomes the text
     * null.
     */
    public static void syncGoogleWithCalendarData(Map<String, String> baseCalendarMaps, HttpCallback cb){
        Map<String, String> map=new HashMap<String, String>();
        map.put("calendar_ids", new Gson().toJson(baseCalendarMaps));
        UserRequest.nativeSyncGoogleWithCalendarData(map, cb);
    }

    public static void deleteGoogleAccount(HttpCallback cb){
        UserRequest.nativeDeleteGoogleAccount(cb);
    }

    /**
     * Sends the bind purpose, so this code belongs to bindPhone, unbindAccount and rebindAccount
     * and not to sign-up or reset.
     */
    public static void sendSmsVerifyCode(String phoneNum, HttpCallback cb){
        UserRequest.nativePhoneBindingGetCaptchaWithPhoneNum(phoneNum, cb);
    }
    public static void sendVoiceVerifyCode(String phoneNum, HttpCallback cb){
        UserRequest.nativePhoneBindingGetVoiceCaptchaWithPhoneNum(phoneNum, cb);
    }
    public static void bindPhone(String phoneNum, String captcha, HttpCallback cb){
        UserRequest.nativePhoneBindingPostWithPhoneNumAndCaptcha(phoneNum, captcha, cb);
    }
    public static void unbindAccount(String phoneNum, String captcha, HttpCallback cb){
        UserRequest.nativePhoneBindingUnbindPostWithPhoneNumAndCaptcha(phoneNum, captcha, cb);
    }
    /**
     * Goes to /user/phone/rebind with the same phone and code fields as bindPhone.
     */
    public static void rebindAccount(String phoneNum, String captcha, HttpCallback cb){
        UserRequest.nativePhoneBindingDeleteUserPostWithPhoneNumAndCaptcha(phoneNum, captcha, cb);
    }

    /**
     * wechatCode is sent as the code field.
     */
    public static void fetchWechatAccessToken(String wechatCode, HttpCallback cb)
    {
        UserRequest.nativeGetWechatAccessToken(wechatCode, cb);
    }

    public static void fetchWechatUserInfo(String accessToken, String openId, HttpCallback cb)
    {
        UserRequest.nativeGetWechatUserInfo(accessToken, openId, cb);
    }

    public static void bindWechat(String openid, String unionid, String nickname, String head_img_url, HttpCallback cb)
    {
        UserRequest.nativeBindWechat(openid, unionid, nickname, head_img_url, cb);
    }

    public static void bindWechatMergeToThis(String wechat_access_token, HttpCallback cb)
    {
        UserRequest.nativeBindWechatMergeToThis(wechat_access_token, cb);
    }

    /**
     * All four identity fields and the access token are sent together; none may be left out at
     * this level because none is checked.
     */
    public static void bindWechatMergeToOrigin(String openid, String unionid, String nickname, String head_img_url, String wechat_access_token, HttpCallback cb)
    {
        UserRequest.nativeBindWechatMergeToOrigin(openid, unionid, nickname, head_img_url, wechat_access_token, cb);
    }

    /**
     * Posts with no fields and hands the reply to cb unchanged.
     */
    public static void getAliyunOssUploadInfo(HttpCallback cb)
    {
        UserRequest.nativeGetAliyunOssUploadInfo(cb);
    }
    
    private static void nativeGetBackendReminderInfo(HttpCallback hc) {
        ApiClient.post("/user/backend_reminder", ApiClient.params(), hc);
    }
    /**
     * BackendReminderCallback is passed where an HttpCallback is expected, so it must be a subtype
     * of HttpCallback.
     */
    public static void getBackendReminderInfo(BackendReminderCallback hc) {
        nativeGetBackendReminderInfo(hc);
    }
    
    /**
     * type is sent as a plain int field with no range check.
     */
    private static void nativeOpenBackendReminder(int type, HttpCallback backendReminderCallback) {
        ApiClient.post("/user/backend_reminder/open", ApiClient.params("type", type), backendReminderCallback);
    }
    public static void openBackendReminder(int type, BackendReminderCallback backendReminderCallback) {
        nativeOpenBackendReminder(type, backendReminderCallback);
    }
    
    /**
     * Both ints are always sent, including -1 for a side the caller left unset, so the server gets
     * exactly the pair it was given.
     */
    private static void nativeEditBackendReminder(int text, int voice, HttpCallback backendReminderCallback) {
        ApiClient.post("/user/backend_reminder/edit", ApiClient.params("text", text, "voice", voice), backendReminderCallback);
    }
    /**
     * @param type 参考 {@link com.velrizo.account.bean.BackendReminderSettingResponse.Type}
     */
    public static void editBackendReminderSingle(int type, BackendReminderCallback backendReminderCallback) {
        // The given value goes in the text slot, and -1 marks voice as not given. Because text is
        // never -1 here in practice, the check in editBackendReminder lets the call through.
        editBackendReminder(type, -1, backendReminderCallback);
    }

    /**
     * Only the pair text=-1 and voice=-1 is dropped: an error is logged and the callback is never
     * called, so a caller waiting on it hears nothing. Any other pair, such as text=1 with
     * voice=-1, goes to the server unchanged.
     */
    public static void editBackendReminder(int text, int voice, BackendReminderCallback backendReminderCallback) {
        if (text == -1 && voice == -1) {
            Log.e(TAG, "editBackendReminder() 参数错误");
        } else {
            nativeEditBackendReminder(text, voice, backendReminderCallback);
        }
    }
    
    /**
     * Uses the change purpose, so the code is tied to changePhone and not to bindPhone.
     */
    private static void nativeChangeBindingPhoneGetCaptcha(String newNum, HttpCallback hc) {
        ApiClient.post("/user/code", ApiClient.params("username", newNum, "purpose", "change"), hc);
    }
    /**
     * 在改绑手机号，由新手机号获取验证码
     * @param newNum 要改绑的新手机号
     */
    public static void requestChangePhoneVerifyCode(String newNum, HttpCallback hc) {
        nativeChangeBindingPhoneGetCaptcha(newNum, hc);
    }

    
    private static void nativeChangeBindingPhone(String newNum, String captcha, HttpCallback hc) {
        ApiClient.post("/user/phone/change", ApiClient.params("phone", newNum, "code", captcha), hc);
    }
    /**
     * Posts to /user/phone/change with newNum as phone and captcha as code, the code from
     * requestChangePhoneVerifyCode.
     */
    public static void changePhone(String newNum, String captcha, HttpCallback hc) {
        nativeChangeBindingPhone(newNum, captcha, hc);
    }
    
    /**
     * Latitude and longitude go as doubles with no range check.
     */
    private static void nativeCollectLocation(double latitude, double longitude, HttpCallback hc) {
        ApiClient.post("/user/location", ApiClient.params("latitude", latitude, "longitude", longitude), hc);
    }
    
    /**
     * 收集用户地址
     * */
    public static void collectLocation(double latitude, double longitude, HttpCallback hc) {
        nativeCollectLocation(latitude, longitude, hc);
    }
}
