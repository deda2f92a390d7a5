/*
 * Process-wide cache of temporary upload credentials for Aliyun OSS. checkUpToDate hands back the
 * cached instance while the expiry is still in the future. Otherwise it fetches fresh STS values
 * from the server, rebuilds the credential provider and client settings, and then calls back. The
 * shown caller reads the getters only inside that callback, because before the first successful
 * fetch every object field is null and expiration is 0, which counts as expired.
 */
package com.velrizo.base.thirdparty.alibaba;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.velrizo.Configuration;
import com.velrizo.account.UserRequest;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.utils.DateTimeUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;

import java.text.ParseException;

import org.json.JSONObject;

public class OssConfig {

	/**
	 * getInstance is synchronized, so only one instance is created even if several threads make
	 * the first call at once.
	 */
	private static OssConfig instance;
	private String endpoint;
	private String accessKeyId;
	private String accessKeySecret;
	private String bucket;
	private String securityToken;
	private String dir;
	private String callbackBody;
	private OSSCredentialProvider credentialProvider;
	private ClientConfiguration clientConfiguration;
	/**
	 * Absolute expiry in epoch milliseconds; it stays 0 until the first successful fetch.
	 */
	private long expiration;

	public interface Callback {
		void onFailure();

		void onSuccess(OssConfig result);
	}

	public synchronized static OssConfig getInstance() {
		if (instance == null) {
			instance = new OssConfig();
		}

		return instance;
	}

	/**
	 * Passes this instance to onSuccess. A refresh overwrites every field before the callback
	 * runs. A failed fetch leaves the old values and expiry unchanged. Each call made while
	 * expired starts its own request.
	 */
	public void checkUpToDate(final Callback callback) {
		if (isExpired()) {
			UserRequest.getAliyunOssUploadInfo(new HttpCallback() {

				@Override
				public void onSuccess(JSONObject response) {
					AppDebugLog.logDetail("checkUpToDate: onSuccess() called with: "
							+ "response = [" + response + "]");

					// When the server's Expiration fails to parse, the new values are treated as
					// valid for 15 minutes: a fetch at time t ms sets expiration to t + 900000.
					expiration = -1L;
					try {
						expiration = DateTimeUtils.parseIsoTime(response
								.optString("Expiration"));
					} catch (ParseException e) {
						expiration = System.currentTimeMillis()
								+ UnitUtils.minutesToMillis(15L);
						e.printStackTrace();
					}

					endpoint = response.optString("endpoint");
					accessKeyId = response.optString("AccessKeyId");
					accessKeySecret = response.optString("AccessKeySecret");
					// The bucket comes from the app Configuration's source, not from the server
					// response.
					bucket = Configuration.getInstance().getSource();
					securityToken = response.optString("SecurityToken");
					dir = response.optString("dir");
					callbackBody = response.optString("callbackBody");

					credentialProvider = new OSSStsTokenCredentialProvider(
							accessKeyId, accessKeySecret, securityToken);

					clientConfiguration = new ClientConfiguration();
					clientConfiguration.setConnectionTimeout(15 * 1000); // 连接超时15秒
					clientConfiguration.setSocketTimeout(15 * 1000); // socket超时15秒
					clientConfiguration.setMaxConcurrentRequest(3); // 最大并发请求数3个
					clientConfiguration.setMaxErrorRetry(2); // 失败后最大重试次数2次
					OSSLog.disableLog(); // 关闭 OSS SDK 日志
					callback.onSuccess(OssConfig.this);
				}

				@Override
				public void onFailure(HttpRequestError error) {
					AppDebugLog.logDetail("checkUpToDate: onFailure() called with: "
							+ "error = [" + error + "]");
					callback.onFailure();
				}

			});
		} else {
			callback.onSuccess(this);
		}
	}

	public boolean isExpired() {
		// The comparison is strict, so at exactly the expiry millisecond the config still counts
		// as current. With expiration 0, it is always expired.
		return System.currentTimeMillis() > expiration;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public String getAccessKeyId() {
		return accessKeyId;
	}

	public String getAccessKeySecret() {
		return accessKeySecret;
	}

	public String getBucket() {
		return bucket;
	}

	public String getSecurityToken() {
		return securityToken;
	}

	public String getDir() {
		return dir;
	}

	public String getCallbackBody() {
		return callbackBody;
	}

	public OSSCredentialProvider getCredentialProvider() {
		return credentialProvider;
	}

	public ClientConfiguration getClientConfiguration() {
		return clientConfiguration;
	}

	public long getExpiration() {
		return expiration;
	}

}
