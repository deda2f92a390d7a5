/*
 * Thin wrappers that turn contact and friend operations into ApiClient POST requests. Each public
 * method forwards its arguments to a matching native-prefixed method, which names the endpoint,
 * packs the arguments with ApiClient.params and hands the caller's HttpCallback to ApiClient.post.
 * No method here parses a reply. The one local side effect is friend deletion, which also removes
 * the friend contact from the local store through ContactManager.
 */
package com.velrizo.contact;

import com.velrizo.http.ApiClient;
import com.velrizo.http.HttpCallback;
import org.json.JSONObject;

import java.util.Map;

public class ContactRequest {

	public static void getAll(int type, HttpCallback callback) {
		nativeGetAll(type, callback);
	}

	public static void getRecentContacts(HttpCallback callback) {
		nativeGetRecentContacts(callback);
	}

	public static void getContact(long uid, int type, HttpCallback callback) {
		nativeGetContact(uid, type, callback);
	}

	/**
	 * The contact fields travel as a string map under the key contact, with type alongside.
	 */
	public static void insertContact(Map<String, String> param, int type, HttpCallback callback) {
		nativeInsertContact(param, type, callback);
	}

	public static void updateContact(Map<String, String> param, int type, long uid, HttpCallback callback) {
		nativeUpdateContact(param, type, uid, callback);
	}

	public static void deleteContact(long uid, int type, HttpCallback callback) {
		nativeDeleteContact(uid, type, callback);
	}

	public static void searchFriend(String keyword, HttpCallback callback) {
		nativeSearchFriend(keyword, callback);
	}

	/**
	 * Posts to the same /contacts/search endpoint with the same keyword field as searchFriend, so
	 * the server receives no separate user-id field.
	 */
	public static void searchFriendWithUserID(String userID, HttpCallback callback) {
		nativeSearchFriendWithUserID(userID, callback);
	}

	public static void alphaTestInviteFriend(String phoneNumber, HttpCallback callback) {
		nativeAlphaTestInviteFriend(phoneNumber, callback);
	}

	public static void alphaTestInviteContact(String phone, HttpCallback callback) {
		nativeAlphaTestInviteContact(phone, callback);
	}

	/**
	 * Converts uid to its decimal string and sends it as the phone field through the String
	 * overload.
	 */
	public static void alphaTestInviteContact(long uid, HttpCallback callback) {
		alphaTestInviteContact(String.valueOf(uid), callback);
	}

	public static void acceptFriend(long uid, HttpCallback callback) {
		nativeAcceptFriend(uid, callback);
	}

	public static void applyFriend(long uid, HttpCallback callback) {
		nativeApplyFriend(uid, callback);
	}

	public static void deleteFriend(long uid, HttpCallback callback) {
		nativeDeleteFriend(uid, callback);
	}

	/**
	 * Posts to /contacts/get with the same fields as getContact.
	 */
	public static void queryContact(long uid, int type, HttpCallback callback) {
		nativeQueryContact(uid, type, callback);
	}

	/**
	 * Sends phone, uid and group_id together in one /contacts/query request.
	 */
	public static void queryContact(String phone, long uid, long groupID, HttpCallback callback) {
		nativeQueryContactWithUid(phone, uid, groupID, callback);
	}

	public static void nativeGetAll(int type, HttpCallback callback) {
		ApiClient.post("/contacts/all", ApiClient.params("type", type), callback);
	}

	public static void nativeGetRecentContacts(HttpCallback callback) {
		ApiClient.post("/contacts/recent", ApiClient.params(), callback);
	}

	public static void nativeGetContact(long uid, int type, HttpCallback callback) {
		ApiClient.post("/contacts/get", ApiClient.params("uid", uid, "type", type), callback);
	}

	public static void nativeInsertContact(Map<String, String> param, int type, HttpCallback callback) {
		ApiClient.post("/contacts/insert", ApiClient.params("contact", param, "type", type), callback);
	}

	public static void nativeUpdateContact(Map<String, String> param, int type, long uid, HttpCallback callback) {
		ApiClient.post("/contacts/update", ApiClient.params("contact", param, "type", type, "uid", uid), callback);
	}

	public static void nativeDeleteContact(long uid, int type, HttpCallback callback) {
		ApiClient.post("/contacts/delete", ApiClient.params("uid", uid, "type", type), callback);
	}

	public static void nativeSearchFriend(String keyword, HttpCallback callback) {
		ApiClient.post("/contacts/search", ApiClient.params("keyword", keyword), callback);
	}

	public static void nativeSearchFriendWithUserID(String userID, HttpCallback callback) {
		ApiClient.post("/contacts/search", ApiClient.params("keyword", userID), callback);
	}

	/**
	 * Posts the phone field to /contacts/invite, the same request nativeAlphaTestInviteContact
	 * sends.
	 */
	public static void nativeAlphaTestInviteFriend(String phoneNumber, HttpCallback callback) {
		ApiClient.post("/contacts/invite", ApiClient.params("phone", phoneNumber), callback);
	}

	public static void nativeAlphaTestInviteContact(String phone, HttpCallback callback) {
		ApiClient.post("/contacts/invite", ApiClient.params("phone", phone), callback);
	}

	public static void nativeAcceptFriend(long uid, HttpCallback callback) {
		ApiClient.post("/friends/accept", ApiClient.params("uid", uid), callback);
	}

	public static void nativeApplyFriend(long uid, HttpCallback callback) {
		ApiClient.post("/friends/apply", ApiClient.params("uid", uid), callback);
	}

	/**
	 * uid is final because the anonymous ResponseHook captures it and passes it to
	 * ContactManager.deleteFriendContact.
	 */
	public static void nativeDeleteFriend(final long uid, HttpCallback callback) {
		// the friendship ends in the local store too once the server has ended it
		ApiClient.post("/friends/delete", ApiClient.params("uid", uid), callback, new ApiClient.ResponseHook() {
			@Override
			public void apply(JSONObject response) {
				ContactManager.deleteFriendContact(uid);
			}
		});
	}

	public static void nativeQueryContact(long uid, int type, HttpCallback callback) {
		ApiClient.post("/contacts/get", ApiClient.params("uid", uid, "type", type), callback);
	}

	public static void nativeQueryContactWithUid(String phone, long uid, long groupID, HttpCallback callback) {
		ApiClient.post("/contacts/query", ApiClient.params("phone", phone, "uid", uid, "group_id", groupID), callback);
	}


}
