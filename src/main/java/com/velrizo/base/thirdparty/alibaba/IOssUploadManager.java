package com.velrizo.base.thirdparty.alibaba;

/**
 * Aliyun OSS 上传的通用入口类.
 * <p>
 * 实际上传有两个实现供选择:
 * <p>
 * 1. {@link OssUploadManager}: 上传失败就失败了，开发可选，自己处理重试逻辑
 * <p>
 * 2. {@link OssUploadAutoRetryManager}: 上传失败会默认尝试重传
 */
public abstract class IOssUploadManager {

	/**
	 * 以随机命名方式上传图片到OSS
	 *
	 * @param path
	 * @param callback
	 */
	public void uploadRandomNamed(String path, UploadCallback callback) {
		// Images and plain files are both randomly named; only the image flag differs.
		uploadWithImageFlag(path, true, callback);
	}

	/**
	 * 以随机命名方式上传普通文件(非图片)到OSS
	 *
	 * @param path
	 * @param callback
	 */
	public void uploadNamedByFile(String path, UploadCallback callback) {
		uploadWithImageFlag(path, false, callback);
	}

	/**
	 * 以随机命名方式上传文件到OSS
	 *
	 * @param callback
	 * @param isImage  true: 说明是上传图片的文件, false: 说明上传普通的文件
	 */
	public void uploadWithImageFlag(String path, boolean isImage,
			UploadCallback callback) {
		// These helpers always pass randomName true; to keep the file's own name, call uploadFile
		// directly.
		uploadFile(path, true, isImage, callback);
	}

	/**
	 * 执行上传图片/其他文件到OSS的操作
	 *
	 * @param path
	 * @param randomName 是否使用随机名
	 * @param isImage    是否是图片
	 * @param callback
	 */
	public abstract void uploadFile(final String path,
			final boolean randomName, final boolean isImage,
			final UploadCallback callback);

}
