/*
 * Static bridge between the push SDK and the app. init and stop start or stop the SDK service only
 * when the shared flag changes state, and uploadClientId reports the SDK client id to the server.
 * handlePayload parses pushed JSON into a MessageEntity and starts a sync, and only after the sync
 * completes does it show a notification chosen by message type. Payloads are dropped while
 * PushService is started or no user is logged in.
 */
package com.velrizo.base.push;

import android.content.Context;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.velrizo.account.AccountManager;
import com.velrizo.account.UserRequest;
import com.velrizo.base.SharedPreferencesManager;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.notification.AppNotificationManager;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.message.notification.CalendarMessageNotificationManager;
import com.velrizo.message.notification.FeedMessageNotificationHandler;
import com.velrizo.models.MessageEntity;
import com.velrizo.push.PushService;
import com.velrizo.sync.SyncCallback;
import com.velrizo.sync.SyncManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyPushManager {

	/**
	 * Shared by init and stop, so a repeated init or a stop before any init does nothing.
	 */
	private static boolean initialized = false;

	public static void init() {
		if (!initialized) {
			initialized = true;
			AppDebugLog.logGetuiPush("initializing sdk...");
			PushManager.getInstance().initialize(
					ApplicationUtils.getAppContext());
		}
	}

	public static void stop() {
		if (initialized) {
			initialized = false;
			AppDebugLog.logGetuiPush("stopping sdk...");
			PushManager.getInstance().stopService(
					ApplicationUtils.getAppContext());
		}
	}

	public static void uploadClientId(String clientId) {
		AppDebugLog.logGetuiPush("putClientId2AppServer : " + clientId);
		UserRequest.uploadPushClientId(clientId, 0L);
	}

	public static void handlePayload(Context context, String data) {
		AppDebugLog.logGetuiPush("receiver payload : " + data);

		if (isBlocked(context)) {
			AppDebugLog.logGetuiPush("but blocked...");
		} else {

			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(data);
			} catch (JSONException e) {
				// A malformed payload is logged through CrashUtils and dropped, and no sync or
				// notification follows.
				CrashUtils.logExceptionWithMessage("收到第三方推送数据，但转化为Json出错", e);
				return;
			}

			MessageEntity msg = new MessageEntity(jsonObject);
			syncAndNotify(context, msg);
		}
	}

	private static boolean isBlocked(Context context) {
		return PushService.isStarted() || !AccountManager.isLoggedIn(context);
	}

	private static void syncAndNotify(final Context context, final MessageEntity msg) {
		if (null == msg) {
			return;
		}

		// Only messages with status 0 go on, and any other status returns before a sync is
		// started.
		if (msg.getStatus() != 0) {
			return;
		}

		final MessageEntity entity = msg;

		// The notification is shown only from onCompleted, so it appears after the sync; if
		// onCompleted is never called, no notification is shown.
		SyncManager.sync(new SyncCallback() {
			@Override
			public void onCompleted() {
				ThirdPartyPushManager.notifyByType(context, entity);
			}
		});

	}

	private static void notifyByType(Context context, MessageEntity entity) {
		// Types 0, 1, 10, 11, 14 and 16 go to the calendar notification manager and type 15 goes
		// to the feed handler; any other type shows nothing.
		switch (entity.getType()) {
		case 0:
		case 1:
		case 16:
		case 10:
		case 11:
		case 14:
			CalendarMessageNotificationManager.getInstance().showMessage(context,
					entity);
			break;
		case 15:
			FeedMessageNotificationHandler.getInstance().showMessage(
					context, entity);
			break;
		}
	}

	@Deprecated
	private static PushMessage4Record loadRecord(long messageId) {
		String recordStr = SharedPreferencesManager
				.getPushMessagePreferences().getString(
						String.valueOf(messageId), null);
		PushMessage4Record record = null;
		if (!TextUtils.isEmpty(recordStr)) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(recordStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jsonObject != null) {
				record = new PushMessage4Record(jsonObject);
			}
		}
		return record;
	}

}
