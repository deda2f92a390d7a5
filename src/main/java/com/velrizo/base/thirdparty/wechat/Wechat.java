/*
 * Shares content into WeChat through the app-wide SDK handle, and opens saved images in the WeChat
 * client. An adapter wraps web-page or image view models and turns each into a media message and a
 * transaction tag. sendToWechat runs its checks in order (client installed, account bound, client
 * opens) and only then sends the request with the chosen scene code. Image files shared by path
 * are cached in a static map keyed by each view model's cache key, so a file is rendered once and
 * reused while it still exists on disk. WechatPay reuses the install check and the SDK handle from
 * here.
 */
package com.velrizo.base.thirdparty.wechat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.velrizo.R;
import com.velrizo.ZXApplication;
import com.velrizo.account.AccountManager;
import com.velrizo.base.thirdparty.wechat.abs.AbsWechatShareVM;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.ImageUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.widget.AlertDialog;
import com.velrizo.base.widget.InformAlertDialog;
import com.velrizo.base.widget.dialog.AlertDialogVM;
import com.velrizo.setting.activity.SettingsActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Wechat {
    private static final String TAG = "xs[Wechat]";

    /**
     * Edge length in pixels of the square thumbnails sent with messages; WechatShareWebUrlVM also
     * scales its thumbnails to this size.
     */
    public static final int THUMB_SIZE = 150;

    public enum MessageType {
        WEB_URL,
        IMAGE
    }

    /**
     * Target of a share; the request's scene field gets the numeric code, not the constant, e.g.
     * MOMENT sends 1.
     */
    public enum Scene {
        FRIEND(0),
        MOMENT(1),

        @Deprecated
        FAVORITE(2);
        private int code;

        private Scene(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }

    public static void shareToFriend(Activity activity, AbsWechatShareVM shareVM) {
        share(activity, shareVM, Scene.FRIEND);
    }

    public static void shareToMoment(Activity activity, AbsWechatShareVM shareVM) {
        share(activity, shareVM, Scene.MOMENT);
    }

    /**
     * A null argument makes the call do nothing, with no dialog or toast shown.
     */
    public static void share(Activity activity, AbsWechatShareVM shareVM, Scene scene) {
        if (activity == null || shareVM == null || scene == null) { return; }

        shareWithSceneCode(activity, shareVM, scene.getCode());
    }

    private static void shareWithSceneCode(Activity activity, final AbsWechatShareVM shareVM, int sceneCode) {
        WechatShareVMAdapter adapter = new WechatShareVMAdapter(shareVM);
        sendToWechat(activity, adapter, sceneCode);
    }

    /**
     * Each failed check returns before anything is sent: a missing client shows an install dialog,
     * an empty bound nickname offers a jump to settings, and a failed client launch shows a toast.
     * Only after the client opens is the request built and sent.
     */
    private static void sendToWechat(@NonNull final Activity activity, WechatShareVMAdapter adapter, int sceneCode) {
        Log.d(TAG, "-->Share to wechat");

        if(!checkWechatInstalled(activity)){
            return;
        }

        // An empty nickname for the current account is taken to mean no WeChat account is bound.
        if(TextUtils.isEmpty(AccountManager.getWechatUserNickname(ApplicationUtils.getAppContext()))) {
            //未绑定微信
            AlertDialog dialog = new AlertDialog(activity);
            dialog.setViewModel(new AlertDialogVM()
                .setMessage(ResUtils.getString(R.string.weixin_not_bind))
                .setNegativeButtonText(ResUtils.getString(R.string.cancel))
                .setPositiveButtonText(ResUtils.getString(R.string.tosetting),new AlertDialog.OnBtnClickWithInputListener(){
                    @Override
                    public void onClick(AlertDialog dialog, String input) {
                        SettingsActivity.start(activity);
                    }
                }));
            dialog.show();
            return;
        }

        if(!getApi().openWXApp()) {
            if (activity != null) {
                Toast.makeText(activity, "打开微信客户端失败", Toast.LENGTH_LONG).show();
            }
            return;
        }

        // The transaction tag and the message both come from the adapter, so their kind always
        // matches the view model's message type.
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = adapter.getTransactionType();
        req.message = adapter.buildMessage();
        req.scene = sceneCode;
        getApi().sendReq(req);
    }

    /**
     * Passes a null activity so the check never shows the not-installed dialog.
     */
    public static boolean isWechatInstalled() {
        return checkWechatInstalled(null);
    }

    /**
     * Package-visible so WechatPay can reuse it; with a non-null activity, a missing client also
     * shows an informational dialog before false is returned.
     */
    static boolean checkWechatInstalled(Activity activity) {
        boolean installed = getApi().isWXAppInstalled();
        if(!installed && activity != null){
            InformAlertDialog.show(activity, ResUtils.getString(R.string.weixin_not_install));
        }
        return installed;
    }

    /**
     * Reads the SDK handle held by the application class; every send and check in this package
     * goes through it.
     */
    static IWXAPI getApi() {
        return ZXApplication.wxApi;
    }

    /**
     * Maps a view model's cache key to the file its bitmap was saved to; being static, entries
     * last for the whole process.
     */
    public static final Map<String, String> imagePathCache = new HashMap<String, String>();
    /**
     * The bitmap is only rendered and saved when the key has no entry or its file has been
     * deleted; otherwise the cached path is opened directly. The bitmap from getBitmap is recycled
     * after saving, so the view model must not hand out that instance again.
     */
    public static void shareImage(Activity activity, WechatShareImageVM shareVM) {
        String cachePath = null;
        cachePath = imagePathCache.get(shareVM.getCacheKey());
        if (cachePath == null || !new File(cachePath).exists()) {
            Bitmap bitmap = shareVM.getBitmap();
            String filePath= ImageUtils.saveBitmapToFile(bitmap);
            bitmap.recycle();

            imagePathCache.put(shareVM.getCacheKey(), filePath);
            openImageFile(activity, filePath);
        } else {
            openImageFile(activity, cachePath);
        }
    }

    /**
     * Targets the WeChat package with a view intent for the file URI and keeps the first resolved
     * activity whose class name equals the one checked below. The loop breaks on that match, so
     * info is left pointing at the same entry that is passed to launchShareIntent.
     */
    private static void openImageFile(Activity activity, String filePath) {
        Uri uri = Uri.parse("file://" + filePath);
        Log.d(TAG, "testOpen() called with: " + "filePath = [" + filePath + "]");
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setPackage("com.tencent.mm");
        intent.setDataAndType(uri, "image/*");
        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        List<Intent> targetIntents = new ArrayList<Intent>();
        ResolveInfo info = null;
        for (int i = 0; i < infos.size(); i++) {
            info = infos.get(i);
            String packageName = info.activityInfo.packageName;
            if (!info.activityInfo.name.equals("com.tencent.mm.ui.tools.ShareScreenImgUI")) {
                continue;
            }
            Intent targetIntent = new Intent();
            targetIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
            targetIntent.setAction(Intent.ACTION_VIEW);
            targetIntent.setDataAndType(uri, "image/*");
            targetIntent.setPackage(packageName);
            targetIntents.add(targetIntent);
            break;
        }

        Intent chooserIntent = targetIntents.get(0);
        launchShareIntent(activity, chooserIntent, info);
    }

    /**
     * Starts a copy of the chosen intent with its component taken from the resolved activity.
     * FORWARD_RESULT hands this activity's pending result target to the launched one, and
     * PREVIOUS_IS_TOP treats the current activity as about to finish when the new one is placed.
     */
    private static void launchShareIntent(Activity activity, Intent chooserIntent, ResolveInfo info) {
        Intent launchIntent = new Intent(chooserIntent);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        ActivityInfo ai = info.activityInfo;
        launchIntent.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));
        activity.startActivity(launchIntent);
    }

    /**
     * Turns a share view model into the SDK message and transaction tag. Both methods switch on
     * the same message type, and any type other than IMAGE is handled as a web page, so the model
     * must then be a WechatShareWebUrlVM.
     */
    private static class WechatShareVMAdapter {

        private AbsWechatShareVM shareVM;

        public WechatShareVMAdapter(AbsWechatShareVM shareVM) {
            this.shareVM = shareVM;
        }

        public WXMediaMessage buildMessage() {
            WXMediaMessage msg = null;
            switch (shareVM.getMessageType()) {
                case IMAGE:

                    // The full bitmap is wrapped as the image payload, then recycled once the
                    // 150x150 thumbnail has been taken from it; toPngBytes recycles the thumbnail
                    // itself.
                    WechatShareImageVM imageVM = (WechatShareImageVM) shareVM;
                    Bitmap bmp = imageVM.getBitmap();
                    WXImageObject imgObj = new WXImageObject(bmp);

                    msg = new WXMediaMessage();
                    msg.mediaObject = imgObj;

                    Bitmap thumbBmp = ThumbnailUtils.extractThumbnail(bmp, THUMB_SIZE, THUMB_SIZE);
                    bmp.recycle();

                    // 设置缩略图
                    msg.thumbData = toPngBytes(thumbBmp, true);
                    break;
                case WEB_URL:
                default:
                    WechatShareWebUrlVM webUrlVM = (WechatShareWebUrlVM) shareVM;
                    WXWebpageObject wxWebpageObject = new WXWebpageObject();
                    wxWebpageObject.webpageUrl = webUrlVM.getUrl();

                    msg = new WXMediaMessage(wxWebpageObject);
                    msg.title = webUrlVM.getTitle();
                    msg.description = webUrlVM.getDescription();

                    // The web thumbnail is encoded without being recycled.
                    Bitmap thumb = webUrlVM.loadThumbBitmap();
                    msg.thumbData = toPngBytes(thumb, false);
                    break;
            }
            return msg;
        }

        /**
         * Prepends the message kind to the current time in milliseconds, e.g. a web page at time
         * 1234 gives webpage1234.
         */
        public String getTransactionType() {
            String prefix = null;
            switch (shareVM.getMessageType()) {
                case IMAGE:
                    prefix = "img";
                    break;
                case WEB_URL:
                default:
                    prefix = "webpage";
                    break;
            }
            return withTimestamp(prefix);
        }
    }

    /**
     * Encodes the bitmap as PNG into memory. The bytes are copied out before the stream is closed,
     * and a failure on close is only printed, so the encoded result is still returned. When
     * recycle is set, the bitmap must not be used afterward.
     */
    public static byte[] toPngBytes(Bitmap bmp, boolean recycle) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
        if (recycle) {
            bmp.recycle();
        }
        byte[] result = bos.toByteArray();
        try {
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A null prefix yields just the millisecond count.
     */
    private static String withTimestamp(String prefix) {
        return prefix == null ? String.valueOf(System.currentTimeMillis()) : prefix + System.currentTimeMillis();
    }
}
