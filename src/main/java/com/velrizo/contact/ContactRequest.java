package com.velrizo.contact;

import com.velrizo.http.HttpCallback;

import java.util.Map;

/**
 * Static wrappers that forward to native requests. Results arrive only through the given
 * HttpCallback.
 */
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
	 * The parameter map is passed to native code as it is, with no checking of its keys on this
	 * side.
	 */
	public static void insertContact(Map<String, String> param, int type, HttpCallback callback) {
		nativeInsertContact(param, type, callback);
	}

	/**
	 * Same map handling as insertContact, with the target uid passed alongside.
	 */
	public static void updateContact(Map<String, String> param, int type, long uid, HttpCallback callback) {
		nativeUpdateContact(param, type, uid, callback);
	}

	public static void deleteContact(long uid, int type, HttpCallback callback) {
		nativeDeleteContact(uid, type, callback);
	}

	public static void searchFriend(String keyword, HttpCallback callback) {
		nativeSearchFriend(keyword, callback);
	}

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
	 * The uid is turned into its decimal string and sent through the phone-number variant. For
	 * example, 42 goes out as "42".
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
	 * This overload selects by uid and type. The one below selects by phone, uid and group id
	 * through a separate native call.
	 */
	public static void queryContact(long uid, int type, HttpCallback callback) {
		nativeQueryContact(uid, type, callback);
	}

	/**
	 * The phone, the uid and the group id all go to the native query together in a single call.
	 */
	public static void queryContact(String phone, long uid, long groupID, HttpCallback callback) {
		nativeQueryContactWithUid(phone, uid, groupID, callback);
	}

	public static native void nativeGetAll(int type, HttpCallback callback);

	public static native void nativeGetRecentContacts(HttpCallback callback);

	public static native void nativeGetContact(long uid, int type, HttpCallback callback);

	public static native void nativeInsertContact(Map<String, String> param, int type, HttpCallback callback);

	public static native void nativeUpdateContact(Map<String, String> param, int type, long uid, HttpCallback callback);

	public static native void nativeDeleteContact(long uid, int type, HttpCallback callback);

	public static native void nativeSearchFriend(String keyword, HttpCallback callback);

	public static native void nativeSearchFriendWithUserID(String userID, HttpCallback callback);

	public static native void nativeAlphaTestInviteFriend(String phoneNumber, HttpCallback callback);

	public static native void nativeAlphaTestInviteContact(String phone, HttpCallback callback);

	public static native void nativeAcceptFriend(long uid, HttpCallback callback);

	public static native void nativeApplyFriend(long uid, HttpCallback callback);

	public static native void nativeDeleteFriend(long uid, HttpCallback callback);

	public static native void nativeQueryContact(long uid, int type, HttpCallback callback);

	public static native void nativeQueryContactWithUid(String phone, long uid, long groupID, HttpCallback callback);


}
