package com.velrizo.account;

import android.util.Log;

import com.google.gson.Gson;
import com.velrizo.account.callback.BackendReminderCallback;
import com.velrizo.http.HttpCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Thin facade over native code: each public method hands its arguments and callback unchanged to
 * the matching native method, except syncGoogleWithCalendarData and editBackendReminder2, which
 * reshape or check their input first.
 */
public class UserRequest
{
    /**
     * This is the same string as APPID_KEY. If only one of them is changed, the two no longer
     * agree.
     */
    public static final String OAUTH_APPID_KEY = "appid";
    public static final String GRANT_TYPE_KEY = "grant_type";
    public static final String SECRET_KEY = "secret";
    public static final String EXPIRES_IN_KEY = "expires_in";
    public static final String SCOPE_KEY = "scope";
    public static final String AUTHORIZATION_CODE_VALUE = "authorization_code";
    /**
     * This is the same string as REFRESH_TOKEN_KEY. This one is used as a grant_type value, the
     * other as a key.
     */
    public static final String REFRESH_TOKEN_GRANT_TYPE = "refresh_token";

    public static final String DIGIT_0 = "0";
    public static final String DIGIT_1 = "1";
    public static final String DIGIT_2 = "2";
    public static final String DIGIT_3 = "3";
    public static final String DIGIT_4 = "4";
    public static final String DIGIT_5 = "5";
    public static final String DIGIT_6 = "6";
    public static final String DIGIT_7 = "7";

    /**
     * The NAME constants here hold the same strings as the KEY constants further down. Changing
     * one without its twin makes them disagree.
     */
    public static final String DEFAULT_VIEW_NAME = "defaultView";// 设置
    public static final String DEFAULT_ALARM_NAME = "defaultAlarm"; // 提醒时间
    public static final String FIRST_WEEKDAY_NAME = "firstWeekday";
    public static final String ALL_DAY_EVENT_ALARM_NAME = "allDayEventAlarm"; // 全天提醒

    /**
     * Log tag used by editBackendReminder2.
     */
    public static final String TAG = "UserRequest";

    /**
     * These names and signatures must match the symbols in the native library. Renaming one or
     * changing a parameter type breaks the JNI link, which surfaces as UnsatisfiedLinkError when
     * the method is first called.
     */
    private static native void nativeLogin(String username, String password, HttpCallback cb);
    private static native void nativeLoginWithWechat(String openid, String unionid, String nickname, String headimgurl, HttpCallback cb);
    private static native void nativeLogout(HttpCallback cb);
    private static native void nativeGetUserInfo(HttpCallback cb);
    private static native void nativeSignUp(String username, String password, String name, String code, HttpCallback cb);
    private static native void nativeModifyPassword(String oldPassword, String newPassword, HttpCallback cb);
    private static native void nativeResetPasswordWithUserName(String username, String newPassword, String code, HttpCallback cb);
    private static native void nativeGetVerifyCode(String username, HttpCallback cb);
    private static native void nativeGetVoiceVerifyCode(String phone, HttpCallback cb);
    private static native void nativeForgetPasswordGetVerifyCode(String username, HttpCallback cb);
    private static native void nativeForgetPasswordGetVoiceVerifyCode(String username, HttpCallback cb);
    private static native void nativeVerifyUsername(String username, String code, HttpCallback cb);
    private static native void nativePushSetting(Map<String, String> map, HttpCallback cb);
    private static native void nativePushDetail(String details, HttpCallback cb);
    private static native void nativePushAvatarName(String userName, String ossKeyName, String Size, HttpCallback cb);
    private static native void nativeRegisterGetuiClient(String token,long userId);
    private static native void nativeSyncGoogle(HttpCallback cb);
    private static native void nativeSyncGoogleCalendar(HttpCallback cb);
    private static native void nativeSyncTokenGoogle(HttpCallback cb);
    private static native void nativeSyncGoogleWithCalendarData(Map<String, String> map, HttpCallback cb);
    private static native void nativeDeleteGoogleAccount(HttpCallback cb);
    private static native void nativePhoneBindingGetCaptchaWithPhoneNum(String phoneNum, HttpCallback cb);
    private static native void nativePhoneBindingGetVoiceCaptchaWithPhoneNum(String phoneNum, HttpCallback cb);
    private static native void nativePhoneBindingPostWithPhoneNumAndCaptcha(String phoneNum, String captcha, HttpCallback cb);
    private static native void nativePhoneBindingUnbindPostWithPhoneNumAndCaptcha(String phoneNum, String captcha, HttpCallback cb);
    private static native void nativePhoneBindingDeleteUserPostWithPhoneNumAndCaptcha(String phoneNum, String captcha, HttpCallback cb);
    private static native void nativeGetWechatAccessToken(String code, HttpCallback cb);
    private static native void nativeGetWechatUserInfo(String accessToken, String openId, HttpCallback cb);
    private static native void nativeBindWechat(String openid, String unionid, String nickname, String head_img_url, HttpCallback cb);
    private static native void nativeBindWechatMergeToThis(String wechat_access_token, HttpCallback cb);
    private static native void nativeBindWechatMergeToOrigin(String openid, String unionid, String nickname, String head_img_url, String wechat_access_token, HttpCallback cb);
    private static native void nativeGetAliyunOssUploadInfo(HttpCallback cb);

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
     * The phone number is passed in the username position.
     */
    public static void signUp(String phone, String password, String name, String code, HttpCallback cb) {
        UserRequest.nativeSignUp(phone, password, name, code, cb);
    }

    public static void modifyPassword(String oldPassword, String newPassword, HttpCallback cb) {
        UserRequest.nativeModifyPassword(oldPassword, newPassword, cb);
    }

    public static void resetPasswordWithUserName(String userName, String newPassword, String code, HttpCallback cb) {
        UserRequest.nativeResetPasswordWithUserName(userName, newPassword, code, cb);
    }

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

    public static void pushSetting(Map<String, String> settings, HttpCallback cb){ UserRequest.nativePushSetting(settings, cb); }

    public static void pushDetail(String details, HttpCallback cb) {
        UserRequest.nativePushDetail(details, cb);
    }

    public static void pushAvatarName(String userName,String ossKeyName,String size,HttpCallback cb){UserRequest.nativePushAvatarName(userName,ossKeyName,size,cb);}

    /**
     * There is no callback here, so the caller never learns whether registration worked.
     */
    public static void registerGetuiClient(String token,long userId){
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

    public static void syncGoogleWithCalendarData(Map<String, String> baseCalendarMaps, HttpCallback cb){
        // The whole map is sent as one JSON string under a single key. For example, {"a":"b"}
        // becomes {"calendar_ids": "{\"a\":\"b\"}"}. Gson turns a null map into the string "null".
        Map<String, String> map=new HashMap<String, String>();
        map.put("calendar_ids", new Gson().toJson(baseCalendarMaps));
        UserRequest.nativeSyncGoogleWithCalendarData(map, cb);
    }

    public static void deleteGoogleAccount(HttpCallback cb){
        UserRequest.nativeDeleteGoogleAccount(cb);
    }

    public static void phoneBindingGetCaptcha(String phoneNum, HttpCallback cb){
        UserRequest.nativePhoneBindingGetCaptchaWithPhoneNum(phoneNum, cb);
    }
    public static void phoneBindingGetVoiceCaptcha(String phoneNum, HttpCallback cb){
        UserRequest.nativePhoneBindingGetVoiceCaptchaWithPhoneNum(phoneNum, cb);
    }
    public static void phoneBindingPostWithCaptcha(String phoneNum, String captcha, HttpCallback cb){
        UserRequest.nativePhoneBindingPostWithPhoneNumAndCaptcha(phoneNum, captcha, cb);
    }
    public static void phoneBindingUnbindPostWithCaptcha(String phoneNum, String captcha, HttpCallback cb){
        UserRequest.nativePhoneBindingUnbindPostWithPhoneNumAndCaptcha(phoneNum, captcha, cb);
    }
    public static void phoneBindingDeleteUserPostWithCaptcha(String phoneNum, String captcha, HttpCallback cb){
        UserRequest.nativePhoneBindingDeleteUserPostWithPhoneNumAndCaptcha(phoneNum, captcha, cb);
    }

    public static void getWechatAccessToken(String wechatCode, HttpCallback cb)
    {
        UserRequest.nativeGetWechatAccessToken(wechatCode, cb);
    }

    public static void getWechatUserInfo(String accessToken, String openId, HttpCallback cb)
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

    public static void bindWechatMergeToOrigin(String openid, String unionid, String nickname, String head_img_url, String wechat_access_token, HttpCallback cb)
    {
        UserRequest.nativeBindWechatMergeToOrigin(openid, unionid, nickname, head_img_url, wechat_access_token, cb);
    }

    public static void getAliyunOssUploadInfo(HttpCallback cb)
    {
        UserRequest.nativeGetAliyunOssUploadInfo(cb);
    }
    
    private static native void nativeGetBackendReminderInfo(HttpCallback hc);
    /**
     * BackendReminderCallback is passed where an HttpCallback is expected, so it has to stay a
     * subtype of HttpCallback.
     */
    public static void getBackendReminderInfo(BackendReminderCallback hc) {
        nativeGetBackendReminderInfo(hc);
    }
    
    private static native void nativeOpenBackendReminder(int type, HttpCallback backendReminderCallback);
    public static void openBackendReminder(int type, BackendReminderCallback backendReminderCallback) {
        nativeOpenBackendReminder(type, backendReminderCallback);
    }
    
    private static native void nativeEditBackendReminder(int text, int voice, HttpCallback backendReminderCallback);
    /**
     * @param type 参考 {@link com.velrizo.account.bean.BackendReminderSettingResponse.Type}
     */
    public static void editBackendReminderSingle(int type, BackendReminderCallback backendReminderCallback) {
        // The given value goes in the text slot, and -1 marks voice as not given. Because text is
        // never -1 here in practice, the check in editBackendReminder2 lets the call through.
        editBackendReminder2(type, -1, backendReminderCallback);
    }

    public static void editBackendReminder2(int text, int voice, BackendReminderCallback backendReminderCallback) {
        // Both values at -1 means there is nothing to send, so only a log line is written. The
        // native call is skipped and the callback is never invoked, so a caller waiting on it gets
        // no reply.
        if (text == -1 && voice == -1) {
            Log.e(TAG, "editBackendReminder() 参数错误");
        } else {
            nativeEditBackendReminder(text, voice, backendReminderCallback);
        }
    }
    
    private static native void nativeChangeBindingPhoneGetCaptcha(String newNum, HttpCallback hc);
    /**
     * 在改绑手机号，由新手机号获取验证码
     * @param newNum 要改绑的新手机号
     */
    public static void changeBindingPhoneGetCaptcha(String newNum, HttpCallback hc) {
        nativeChangeBindingPhoneGetCaptcha(newNum, hc);
    }

    
    private static native void nativeChangeBindingPhone(String newNum, String captcha, HttpCallback hc);
    public static void changeBindingPhone(String newNum, String captcha, HttpCallback hc) {
        nativeChangeBindingPhone(newNum, captcha, hc);
    }
    
    private static native void nativeCollectLocation(double latitude, double longitude, HttpCallback hc);
    
    /**
     * 收集用户地址
     * */
    public static void collectLocation(double latitude, double longitude, HttpCallback hc) {
        nativeCollectLocation(latitude, longitude, hc);
    }
}
