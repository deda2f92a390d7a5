package com.velrizo.base.thirdparty.alibaba;

/**
 * Results of an OSS upload, delivered by the upload managers.
 */
public interface UploadCallback {
	/**
	 * 上传成功时调用
	 * 
	 * @param url
	 *            上传后的文件地址
	 */
	void onSuccess(String url);

	/**
	 * 上传失败时调用
	 */
	void onFailure();

	/**
	 * 上传进度回调. 大体可以作为 loading 的百分比 (记得除以 100).
	 * <p>
	 * 注意: 这个回调调用并不频繁, 若有必要, 可以结合其他图释来使用, 避免用户产生文件卡住不动的假象.
	 * 
	 * @param percent
	 *            上传百分比 0-100
	 */
	void onProgress(int percent);

	/**
	 * Forwards every call to the delegate and drops it when the delegate is null. Subclasses
	 * override only what they intercept, as the retry manager does with onFailure.
	 */
	abstract class UploadCallbackDefaultWrapper implements UploadCallback {
		private UploadCallback delegate;

		public UploadCallbackDefaultWrapper(UploadCallback delegate) {
			this.delegate = delegate;
		}

		@Override
		public void onSuccess(String url) {
			if (delegate != null) {
				delegate.onSuccess(url);
			}
		}

		@Override
		public void onFailure() {
			if (delegate != null) {
				delegate.onFailure();
			}
		}

		@Override
		public void onProgress(int percent) {
			if (delegate != null) {
				delegate.onProgress(percent);
			}
		}
	}
}
