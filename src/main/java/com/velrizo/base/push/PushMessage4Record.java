/*
 * Deprecated value holder for a pushed message's id, version and notification id that round-trips
 * through JSON. toJson writes the keys "mId", "mVersion" and "mNotificationId", and the JSONObject
 * constructor reads the same keys back.
 */
package com.velrizo.base.push;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用来记录推送信息的实体类.
 */
@Deprecated
public class PushMessage4Record {

	/**
	 * 推送消息的消息ID
	 */
	private long messageId;
	/**
	 * 版本号
	 */
	private long version;

	/**
	 * 显示推送通知消息框的ID
	 */
	private int notificationId;

	public PushMessage4Record(long id, long version, int notificationId) {
		this.messageId = id;
		this.version = version;
		this.notificationId = notificationId;
	}

	/**
	 * Missing or non-numeric keys fall back to the optLong and optInt default of 0 instead of
	 * throwing.
	 */
	public PushMessage4Record(JSONObject json) {
		messageId = json.optLong("mId");
		version = json.optLong("mVersion");
		notificationId = json.optInt("mNotificationId");
	}

	public String toJson() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mId", messageId);
		map.put("mVersion", version);
		map.put("mNotificationId", notificationId);
		return new JSONObject(map).toString();
	}

	public String getMessageIdString() {
		return String.valueOf(messageId);
	}

	public long getVersion() {
		return version;
	}

	public int getNotificationId() {
		return notificationId;
	}

	public long getMessageId() {
		return messageId;
	}

}
