/*
 * Shares a web page to WeChat through the application-wide IWXAPI in ZXApplication.wxApi, which
 * WechatPay also reaches through getApi. shareToWechat first asks the API to open WeChat and only
 * then builds a webpage message with a PNG thumbnail and sends it. checkWechatInstalled shows an
 * install prompt dialog when WeChat is absent.
 */
package com.velrizo.base.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.velrizo.R;
import com.velrizo.ZXApplication;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.widget.InformAlertDialog;

import java.io.ByteArrayOutputStream;

public class Wechat {
	private static final String logTag = "xs[Wechat]";

	/**
	 * scene goes unchanged into the request and picks the share target as defined by the WeChat
	 * SDK. thumb is recycled during conversion, so the caller must not use it afterwards.
	 */
	public static void shareToWechat(Context context, String title, String description, String shareUrl, Bitmap thumb, int scene) {
		Log.d(logTag, "-->Share to wechat");
		if (getApi().openWXApp())
		{
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);

			msg.title = title;
			msg.description = description;
			msg.thumbData = bitmapToBytes(thumb, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The id is the type followed by the current milliseconds, such as "webpage" plus the
			// millisecond count.
			req.transaction = makeTransactionId("webpage");
			req.message = msg;
			req.scene = scene;
			getApi().sendReq(req);
		}
		else
		{
			Toast.makeText(context, "打开微信客户端失败", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * PNG is lossless, so the quality of 100 has no effect. When needRecycle is true, bmp is
	 * recycled after compression, and the bytes are taken from the stream afterwards.
	 */
	public static byte[] bitmapToBytes(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static String makeTransactionId(String type) {
		return type == null ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	public static boolean checkWechatInstalled(Activity activity) {
		if (getApi().isWXAppInstalled()) {
			return true;
		} else {
			InformAlertDialog.show(activity,  ResUtils.getString(R.string.install_wechat));
			return false;
		}
	}

	final static IWXAPI getApi() {
		return ZXApplication.wxApi;
	}
}
