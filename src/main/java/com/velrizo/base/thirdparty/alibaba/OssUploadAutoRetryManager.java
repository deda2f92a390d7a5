/*
 * Upload front end that retries. Each uploadFile call creates one wrapper callback with its own
 * retry counter, and that wrapper keeps delegating to OssUploadManager until an upload succeeds or
 * the retries run out. Success and progress pass straight through to the caller's callback.
 */
package com.velrizo.base.thirdparty.alibaba;

import com.velrizo.base.debug.AppDebugLog;

/**
 * 重试逻辑的上传管理器. 上传不成功会重试.
 * <p>
 * 若不带重试逻辑, 建议开发人员直接使用{@link OssUploadManager}
 */
public final class OssUploadAutoRetryManager extends IOssUploadManager {

	private OssUploadAutoRetryManager() {
		super();
	}

	public static OssUploadAutoRetryManager getInstance() {
		return Loader.INSTANCE;
	}

	private Object getSharedInstance() {
		return Loader.INSTANCE;
	}

	private static class Loader {
		private static final OssUploadAutoRetryManager INSTANCE = new OssUploadAutoRetryManager();
	}

	@Override
	public void uploadFile(final String path, final boolean randomName, final boolean isImage,
			final UploadCallback callback) {
		uploadWithRetry(path, randomName, isImage, new UploadCallback.UploadCallbackDefaultWrapper(callback) {
			// Counts retries, not attempts: 3 retries allow up to 4 uploads, and only the fourth
			// failure reaches the caller.
			private int remainingRetries = 3;

			@Override
			public void onFailure() {
				if (remainingRetries <= 0) { // 不再重试
					super.onFailure();
				} else {
					remainingRetries--;
					AppDebugLog.logDetail("send failed, retry, remaining times = ["
							+ remainingRetries + "]");

					// Passes this same wrapper again, so the counter carries across attempts.
					uploadWithRetry(path, randomName, isImage, this);
				}
			}
		});
	}

	private void uploadWithRetry(String path, boolean randomName, boolean isImage,
			UploadCallback.UploadCallbackDefaultWrapper callback) {
		OssUploadManager.getInstance().uploadFile(path, randomName, isImage, callback);
	}
	
}
