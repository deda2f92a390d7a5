/*
 * Handles broadcasts from the push SDK by switching on the integer "action" extra. One branch
 * sends feedback for the delivered task through PushManager, logs its ids, and passes any payload
 * bytes to ThirdPartyPushManager.handlePayload as a String decoded with the platform default
 * charset. The other branch forwards the client id to ThirdPartyPushManager.uploadClientId, and
 * any other action is ignored.
 */
package com.velrizo.base.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.igexin.sdk.PushManager;
import com.velrizo.base.content.BaseBroadcastReceiver;
import com.velrizo.base.debug.AppDebugLog;

public class GetuiPushReceiver extends BaseBroadcastReceiver {

	@Override
	public void handleReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		AppDebugLog.logGetuiPush("onReceive() action=" + bundle.getInt("action"));

		switch (bundle.getInt("action")) {

		case 10001:
			byte[] payload = bundle.getByteArray("payload");
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");
			// 发送上行消息结果反馈
			PushManager.getInstance().sendFeedbackMessage(context, taskid,
					messageid, 90001);

			AppDebugLog.logGetuiPush("taskid = " + taskid + "]");
			AppDebugLog.logGetuiPush("messageid = [" + messageid + "]");

			// A missing payload still gets the feedback call above, but it skips message handling.
			if (payload != null) {
				String data = new String(payload);
				ThirdPartyPushManager.handlePayload(context, data);
			}

			break;

		case 10002:
			String clientId = bundle.getString("clientid");
			ThirdPartyPushManager.uploadClientId(clientId);

			break;
		default:
			break;
		}
	}

}
