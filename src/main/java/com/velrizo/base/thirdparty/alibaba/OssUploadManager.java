/*
 * Makes one attempt to upload a local file to OSS. uploadFile first asks OssConfig for current
 * credentials. It then builds a new OSSClient, an object key made of the configured dir plus a
 * random token or the file's name, and an asynchronous put request. Progress, success and failure
 * from the SDK reach the caller's callback on the main thread, but a failure to get credentials is
 * reported directly on whatever thread OssConfig called back on.
 */
package com.velrizo.base.thirdparty.alibaba;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.FileUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 不重试的上传管理器. 上传失败就不再重试.
 * <p>
 * 开发人员自己处理逻辑. <br>
 * 若要带重试逻辑, 建议使用{@link OssUploadAutoRetryManager}
 */
public final class OssUploadManager extends IOssUploadManager {

	private OssUploadManager() {
		super();
	}

	public static OssUploadManager getInstance() {
		return Loader.INSTANCE;
	}

	private Object getSharedInstance() {
		return Loader.INSTANCE;
	}

	private static class Loader {
		private static final OssUploadManager INSTANCE = new OssUploadManager();
	}

	@Override
	public void uploadFile(final String path, final boolean randomName, final boolean isImage,
			final UploadCallback callback) {
		OssConfig.Callback configCallback = new OssConfig.Callback() {

			@Override
			public void onSuccess(OssConfig result) {

				String endpoint = result.getEndpoint();
				OSSCredentialProvider credentialProvider = result.getCredentialProvider();
				ClientConfiguration clientConfiguration = result.getClientConfiguration();
				String dir = result.getDir();
				String bucket = result.getBucket();
				String callbackBody = result.getCallbackBody();

				// 图片上传时把 oss- 开头的路由换成 img- 开头
				if (isImage && endpoint.startsWith("oss-")) {
					endpoint = endpoint.replaceFirst("oss-", "img-");
				}

				// A new client is created for each upload from the shared config values.
				OSS oss = new OSSClient(ApplicationUtils.getAppContext(), endpoint, credentialProvider,
						clientConfiguration);

				String name;
				if (randomName) {
					// No separator is added between dir and the name, so dir "a/" with file
					// "b.png" gives the key "a/b.png", while dir "a" would give "ab.png".
					name = dir + StringUtils.randomToken();
				} else {
					name = dir + FileUtils.getFileName(path);
				}

				PutObjectRequest putObjectRequest = new PutObjectRequest(bucket, name, path);
				putObjectRequest.setProgressCallback(new OSSProgressCallback() {
					// Each upload gets its own progress callback, so this throttle state is per
					// request.
					int lastPercent = -1;

					@Override
					public void onProgress(Object request, long currentSize, long totalSize) {
						reportProgress((PutObjectRequest) request, currentSize, totalSize);
					}

					public void reportProgress(PutObjectRequest uploadRequest, long currentSize,
							long totalSize) {
						// The percent is rounded down: 512 of 2048 bytes gives 25.
						final int percent = (int) ((100.0f * currentSize) / totalSize);
						// The first report always goes out. After that, a report is sent only when
						// the percent rises more than 10 above the last one sent, so after 0, a 10
						// is skipped but an 11 is sent.
						if (lastPercent != -1 && percent - lastPercent <= 10) {
							return;
						}

						lastPercent = percent;
						AppDebugLog.logDetail("Upload: percent: " + percent + "% totalSize: "
								+ totalSize);
						if (callback != null) {
							ThreadUtils.runOnMainThread(new Runnable() {
								@Override
								public void run() {
									callback.onProgress(percent);
								}
							});
						}
					}
				});

				Map<String, String> callbackParam = new HashMap<String, String>();
				// The server-issued callbackBody is attached as the OSS upload callback parameter.
				callbackParam.put("callbackBody", callbackBody);
				putObjectRequest.setCallbackParam(callbackParam);

				final String url = "http://" + bucket + "." + endpoint + "/" + name;
				oss.asyncPutObject(putObjectRequest, new OSSCompletedCallback() {
					@Override
					public void onFailure(OSSRequest request, ClientException clientExcepion,
							ServiceException serviceException) {
						handleFailure((PutObjectRequest) request, clientExcepion, serviceException);
					}

					@Override
					public void onSuccess(OSSRequest request, OSSResult result) {
						handleSuccess((PutObjectRequest) request, (PutObjectResult) result);
					}

					public void handleSuccess(PutObjectRequest uploadRequest, PutObjectResult result) {
						AppDebugLog.logDetail("Upload: onSuccess()");
						if (callback != null) {
							ThreadUtils.runOnMainThread(new Runnable() {
								@Override
								public void run() {
									callback.onSuccess(url);
								}
							});
						}
					}

					public void handleFailure(PutObjectRequest uploadRequest,
							ClientException clientExcepion, ServiceException serviceException) {
						AppDebugLog.logDetail("upload failed!");
						// The caller hears of the failure before the exception details are logged.
						// With the retry manager, this notification is what starts the next
						// attempt.
						if (callback != null) {
							ThreadUtils.runOnMainThread(new Runnable() {
								@Override
								public void run() {
									callback.onFailure();
								}
							});
						}

						// 本地异常
						if (clientExcepion != null) {
							clientExcepion.printStackTrace();
						}
						// 服务端异常
						if (serviceException != null) {
							AppDebugLog.logDetail("ErrorCode = " + serviceException.getErrorCode()
									+ "");
							AppDebugLog.logDetail("RequestId = " + serviceException.getRequestId()
									+ "");
							AppDebugLog.logDetail("HostId = " + serviceException.getHostId() + "");
							AppDebugLog.logDetail("RawMessage = "
									+ serviceException.getRawMessage() + "");
						}
					}
				});

			}

			@Override
			public void onFailure() {
				if (callback != null) {
					callback.onFailure();
				}
			}
		};
		OssConfig.getInstance().checkUpToDate(configCallback);
	}

}
