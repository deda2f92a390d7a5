/*
 * Static facade over contact and contact-group data. Local reads and writes go through CoreStore,
 * which works with long handles that the methods wrap into ContactEntity or ContactGroupModel
 * objects. The group request methods post to ApiClient endpoints and pass replies to an
 * HttpCallback. getContactGroupsRequest ties the two sides together: it parses the server's group
 * list, reports it to the caller and then reconciles the local group table with it on a
 * DBAsyncTask. Device contacts are copied in by a background thread that reads the Android
 * contacts provider and hands the result to insertLocalContact.
 */
package com.velrizo.contact;

import com.velrizo.db.CoreStore;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.velrizo.base.CppObject;
import com.velrizo.base.model.ObjectCallback;
import com.velrizo.calendar.utils.DBAsyncTask;
import com.velrizo.http.ApiClient;
import com.velrizo.http.ApiJson;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.ContactEntity;
import com.velrizo.models.ContactGroupMemberModel;
import com.velrizo.models.ContactGroupModel;
import com.velrizo.models.RecentContactEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactManager {

    public static void saveContact(ContactEntity contact) {
        nativeSaveContact(contact.getNative());
    }

    /**
     * Passes the handles of all given entities to the store in one call, collected with
     * CppObject.getNativePtrs, rather than saving each entity separately.
     */
    public static void insertLocalContact(List<ContactEntity> contacts){
        nativeInsertLocalContact(CppObject.getNativePtrs(contacts));
    }

    /**
     * Wraps every handle the store returns for this type without filtering any, so the list size
     * always equals the array length, unlike getRecentContacts.
     */
    public static List<ContactEntity> getContacts(int type) {
        long[] nativeHandles = nativeGetContacts(type);
        List<ContactEntity> entities = new ArrayList<>(nativeHandles.length);
        for (int i = 0; i < nativeHandles.length; i++) {
            entities.add(new ContactEntity(nativeHandles[i]));
        }

        return entities;
    }

    public static long[] getAllContactIDs(int type){
        return nativeGetAllContactIDs(type);
    }

    public static String[] getAllPhoneContactsPhoneNumAndEmail(){
        return nativeGetAllPhoneContactsPhoneNumAndEmail();
    }

    /**
     * A handle of zero or below means no match, so the caller gets null rather than an entity; for
     * example nativeGetContact returning 0 yields null.
     */
    public static ContactEntity getContact(long id, int type) {
        long pContact = nativeGetContact(id, type);
        if (pContact > 0) {
            return new ContactEntity(pContact);
        }

        return null;
    }

    public static long deleteContact(ContactEntity contact) {
        return nativeDeleteContact(contact.getNative());
    }

    /**
     * ensureNativeHandle is called on the recent entry so the store receives a handle to look up;
     * a non-positive result yields null, as in getContact(long, int).
     */
    public static ContactEntity getContact(RecentContactEntity recentContact) {
        long pContact = nativeGetContactByRecent(recentContact.ensureNativeHandle());
        if (pContact > 0) {
            return new ContactEntity(pContact);
        }

        return null;
    }

    /**
     * Handles that are zero or negative are skipped, so the list can be shorter than the store's
     * array; for example handles {5, 0, 9} give two entities.
     */
    public static List<ContactEntity> getRecentContacts() {
        List<ContactEntity> list = new ArrayList<>();

        long[] pRecentContacts = nativeGetRecentContacts();
        for (int i = 0; i < pRecentContacts.length; i++) {
            long pRecentContact = pRecentContacts[i];
            if (pRecentContact > 0) {
                ContactEntity contact = new ContactEntity(pRecentContact);
                list.add(contact);
            }
        }

        return list;
    }

    public static long deleteFriendContact(long contactID) {
        return nativeDeleteFriendContact(contactID);
    }

    /**
     * True exactly when getContact finds a record of type 1 for this uid.
     */
    public static boolean isFriend(long uid) {
        ContactEntity contactEntity = getContact(uid, 1);
        return contactEntity != null;
    }

    /**
     * Filters the given list in memory: an entity is kept when its name contains searchName,
     * otherwise when its email does, so a contact matching in both fields is added once. The test
     * is case-sensitive.
     */
    public static List<ContactEntity> searchContact(String searchName, List<ContactEntity> originList) {
        List<ContactEntity> list = new ArrayList<>();
        for (ContactEntity contactEntity : originList) {
            if (contactEntity.getName().contains(searchName)) {
                list.add(contactEntity);
            }else if (contactEntity.getEmail().contains(searchName)){
                list.add(contactEntity);
            }
        }
        return list;

    }

    /**
     * Starts the import thread and returns at once; the contacts reach the store later, on that
     * thread, through insertLocalContact.
     */
    public static void importLocalContacts(Context context) {
        ImportContactsThread importContactsThread = new ImportContactsThread(context);
        importContactsThread.start();
    }

    /**
     * Uses CppObject.isPtrValid, not the > 0 test used by getContact, to decide whether the
     * returned handle denotes a record.
     */
    public static ContactEntity getAppContact(long contactID) {
        long pContact = nativeGetAppContact(contactID);
        return CppObject.isPtrValid(pContact) ? new ContactEntity(pContact) : null;
    }

    /**
     * Writes the group to the store and copies the returned id into the model, so the caller's
     * object holds the stored id afterwards; a null model returns 0 without touching the store.
     */
    public static long saveContactGroup(ContactGroupModel model) {

        if (model == null) {
            return 0;
        }
        long id = nativeSaveContactGroup(model.getNative());
        model.setId(id);
        return id;
    }

    /**
     * Same pattern as saveContactGroup: the store's id is written back into the member model, and
     * null returns 0.
     */
    public static long saveContactGroupMember(ContactGroupMemberModel model) {
        if (model == null) {
            return 0;
        }
        long id = nativeSaveContactGroupMember(model.getNative());
        model.setId(id);
        return id;
    }

    public static ContactGroupModel getContactGroup(long id) {
        long pContactGroup = nativeGetContactGroup(id);
        return CppObject.isPtrValid(pContactGroup) ? new ContactGroupModel(pContactGroup) : null;
    }

    /**
     * Posts the group id to /groups/invite_url; the reply goes to the callback unchanged.
     */
    public static void getContactGroupInviteURLRequest(long groupID, @NonNull HttpCallback callback) {
        nativeGetContactGroupInviteURLRequest(groupID, callback);
    }

    /**
     * Every handle from the store is wrapped without a validity check.
     */
    public static List<ContactGroupModel> getContactGroups() {
        List<ContactGroupModel> contactGroupModels = new ArrayList<>();
        long[] pContactGroups = nativeGetContactGroups();
        for (long pContactGroup : pContactGroups) {
            contactGroupModels.add(new ContactGroupModel(pContactGroup));
        }

        return contactGroupModels;
    }

    public static long deleteContactGroup(long id) {
        return nativeDeleteContactGroup(id);
    }

    /**
     * A null model returns 0 and leaves the store untouched.
     */
    public static long deleteContactGroupMember(ContactGroupMemberModel model) {
        if (model == null) {
            return 0;
        }
        return nativeDeleteContactGroupMember(model.getNative());
    }

    /**
     * A null group never reaches the network: the callback, if present, gets the invalid-parameter
     * error immediately.
     */
    public static void saveContactGroupRequest(ContactGroupModel contactGroupModel, ObjectCallback<ContactGroupModel> callback) {
        if (contactGroupModel == null) {
            if (null != callback) {
                callback.onFailure(HttpRequestError.getInvalidRequestParamError());
            }
            return;
        }

        nativeSaveContactGroupRequest(contactGroupModel.getNative(), new HttpCallback() {

            @Override
            public void onSuccess(JSONObject result) {
                ContactGroupModel model = null;
                try {
                    // A parse exception is printed and leaves model null, which the next branch
                    // turns into a failure with code 4.
                    model = ContactGroupModel.fromJson(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (model == null) {
                    // Calls this anonymous callback's own onFailure, so the failure reaches the
                    // caller through the same null check as server errors.
                    onFailure(new HttpRequestError(4, "UnknownError"));
                } else if (null != callback) {
                    callback.onSuccess2(model);
                }
            }

            @Override
            public void onFailure(HttpRequestError error) {
                if (null != callback) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Fetches the group list from the server, parses it into models and reports them, then starts
     * a background sync of the local group table. A null result, a missing result array or any
     * element that fails to parse ends in the unknown-parameter error, and no partial list is
     * reported.
     */
    public static void getContactGroupsRequest(ObjectCallback<List<ContactGroupModel>> callback) {

        getContactGroupsRequest(new HttpCallback() {

            @Override
            public void onSuccess(JSONObject result) {
                JSONArray jsonArray;

                if (result == null) {
                    onFailure(HttpRequestError.getUnknownRequestParamError());
                } else if ((jsonArray = result.optJSONArray("result")) == null) {
                    onFailure(HttpRequestError.getUnknownRequestParamError());
                } else {
                    List<ContactGroupModel> list = new ArrayList<>();
                    try {
                        for (int i = 0, I = jsonArray.length(); i < I; i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            ContactGroupModel model = ContactGroupModel.fromJson(obj);
                            list.add(model);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(HttpRequestError.getUnknownRequestParamError());
                        return;
                    }

                    // A separate copy goes to the background task, so it does not share the list
                    // object handed to the caller.
                    final List<ContactGroupModel> toBeSavedContactGroups = new ArrayList<>(list);

                    // Drop local groups missing from the server's list, then store the server's groups
                    new DBAsyncTask<Object, Object, Object>() {

                        @Override
                        protected Object doInBackground(Object... params) {
                            List<ContactGroupModel> dbContactGroups = ContactManager.getContactGroups();
                            List<ContactGroupModel> toBeDeleteContactGroups = new ArrayList<>();
                            for (ContactGroupModel dbModel : dbContactGroups) {
                                boolean b = false;
                                for (ContactGroupModel remoteModel : toBeSavedContactGroups) {
                                    // Groups are matched on server id alone, and a local group
                                    // whose server id is absent from the reply is queued for
                                    // deletion. For example, local ids {1, 2, 3} against remote
                                    // {2, 3, 4} queue only 1; then all three remote groups are
                                    // saved.
                                    if (remoteModel.getServerId() == dbModel.getServerId()) {
                                        b = true;
                                        break;
                                    }
                                }
                                if (!b) {
                                    toBeDeleteContactGroups.add(dbModel);
                                }
                            }

                            for (ContactGroupModel model : toBeDeleteContactGroups) {
                                ContactManager.deleteContactGroup(model.getServerId());
                            }

                            // Every remote group is saved, not only the ones missing locally.
                            for (ContactGroupModel model : toBeSavedContactGroups) {
                                ContactManager.saveContactGroup(model);
                            }
                            return null;
                        }
                    }.execute();

                    // The callback fires right after execute, without waiting for the background
                    // sync, so the local table can still hold the old groups when the caller reads
                    // it.
                    if (null != callback) {
                        callback.onSuccess2(list);
                    }
                }
            }

            @Override
            public void onFailure(HttpRequestError error) {
                if (null != callback) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Private overload taking a raw HttpCallback; the public overload above wraps the caller's
     * ObjectCallback in one and passes it here.
     */
    private static void getContactGroupsRequest(HttpCallback callback) {
        nativeGetContactGroupsRequest(callback);
    }

    /**
     * Sends all member handles in a single request, serialized by ApiJson.records and sent under
     * members next to group_id.
     */
    public static void saveContactGroupMembersRequest(long groupId, List<ContactGroupMemberModel> contactGroupMembers, HttpCallback callback) {
        long[] nativePtrs = CppObject.getNativePtrs(contactGroupMembers);
        nativeSaveContactGroupMemberRequest(groupId, nativePtrs, callback);
    }

    public static void deleteContactGroupRequest(long groupId, HttpCallback callback) {
        nativeDeleteContactGroupRequest(groupId, callback);
    }

    public static void quitContactGroupRequest(long groupId, HttpCallback callback) {
        nativeQuitGroupRequest(groupId, callback);
    }

    public static void getContactGroupRequest(long groupId, HttpCallback callback) {
        nativeGetContactGroupRequest(groupId, callback);
    }

    /**
     * Reads every device contact from the Android contacts provider. For each contact id it
     * queries that contact's data rows and fills a new ContactEntity from the rows whose mimetype
     * it recognises. The whole list is inserted in one call after the outer cursor is exhausted.
     */
    @Deprecated
    private static class ImportContactsThread extends Thread {
        /**
         * Context used only to obtain the ContentResolver in run.
         */
        private Context mContex = null;

        public ImportContactsThread(Context context) {
            mContex = context;
        }

        @Override
        public void run() {
            Uri uri = Uri.parse("content://com.android.contacts/contacts");
            ContentResolver resolver = mContex.getContentResolver();
            //获取手机联系人
            Cursor contactsCursor = resolver.query(uri, new String[]{"_id"}, null, null, null);
            List<ContactEntity> contactList = new ArrayList<>();
            while (contactsCursor.moveToNext()) {
                // Only the _id column was requested, so column 0 is the id used to build the
                // per-contact data URI.
                int id = contactsCursor.getInt(0);
                //根据id值
                uri = Uri.parse("content://com.android.contacts/contacts/" + id + "/data");
                // Each row holds one value in data1, tagged by its mimetype. Rows of other
                // mimetypes are ignored, and a later row of a handled type overwrites an earlier
                // one.
                Cursor dataCursor = resolver.query(uri, new String[]{"data1", "mimetype"}, null, null, null);
                ContactEntity contact = new ContactEntity();

                while (dataCursor.moveToNext()) {
                    String data = dataCursor.getString(0);
                    String type = dataCursor.getString(1);

                    if ("vnd.android.cursor.item/name".equals(type)) {
                        contact.setName(data);
                    } else if ("vnd.android.cursor.item/phone_v2".equals(type)) {
                        contact.setEmail(data);
                    } else if ("vnd.android.cursor.item/email_v2".equals(type)) {
                        contact.setPhone(data);
                    } else if ("vnd.android.cursor.item/organization".equals(type)) {
                        contact.setTitle(data);
                    }
                }

                // Type 2 is set on each imported entity whatever rows were found, so a contact
                // with no recognised rows is still added.
                contact.setType(2);
                dataCursor.close();
                contactList.add(contact);
            }
            contactsCursor.close();
            // All contacts go to the store in a single call, only after the outer cursor is
            // closed, so nothing is stored if the loop stops early with an exception.
            insertLocalContact(contactList);
        }
    }

    /**
     * Passes null as the type to CoreStore.saveContact, the same call nativeSaveContact makes.
     */
    private static long nativeInsertContact(long pContact) {
        return CoreStore.saveContact(pContact, null);
    }

    private static long nativeInsertContactWithType(long pContact, int type) {
        return CoreStore.saveContact(pContact, type);
    }

    private static void nativeInsertLocalContact(long[] contactLists) {
        CoreStore.insertLocalContacts(contactLists);
    }

    private static void nativeSaveContact(long pContact) {
        CoreStore.saveContact(pContact, null);
    }

    private static long[] nativeGetContacts(int type) {
        return CoreStore.contacts(type);
    }

    private static long[] nativeGetAllContactIDs(int type) {
        return CoreStore.contactIds(type);
    }

    private static long[] nativeGetAllContactDetails(int type) {
        return CoreStore.contactDetails(type);
    }

    private static String[] nativeGetAllPhoneContactsPhoneNumAndEmail() {
        return CoreStore.phoneContactNumbersAndEmails();
    }

    private static long nativeGetContact(long id, int type) {
        return CoreStore.contact(id, type);
    }

    private static long nativeDeleteContact(long pContact) {
        return CoreStore.deleteContact(pContact);
    }

    private static long nativeGetContactByRecent(long pRecentContact) {
        return CoreStore.contactByRecent(pRecentContact);
    }

    private static long[] nativeGetRecentContacts() {
        return CoreStore.recentContacts();
    }

    private static long nativeDeleteFriendContact(long contactID) {
        return CoreStore.deleteFriendContact(contactID);
    }

    private static long nativeGetAppContact(long contactID) {
        return CoreStore.appContact(contactID);
    }

    private static long nativeSaveContactGroup(long nativeContactGroup) {
        return CoreStore.saveContactGroup(nativeContactGroup);
    }

    private static long nativeSaveContactGroupMember(long nativeContactGroupMember) {
        return CoreStore.saveContactGroupMember(nativeContactGroupMember);
    }

    private static long nativeGetContactGroup(long groupID) {
        return CoreStore.contactGroup(groupID);
    }

    private static void nativeGetContactGroupInviteURLRequest(long groupID, HttpCallback callback) {
        ApiClient.post("/groups/invite_url", ApiClient.params("id", groupID), callback);
    }

    private static long[] nativeGetContactGroups() {
        return CoreStore.contactGroups();
    }

    private static long nativeDeleteContactGroup(long id) {
        return CoreStore.deleteContactGroup(id);
    }

    private static long nativeDeleteContactGroupMember(long nativeContactGroupMember) {
        return CoreStore.deleteContactGroupMember(nativeContactGroupMember);
    }

    private static void nativeSaveContactGroupRequest(long nativeContactGroup, HttpCallback callback) {
        // ApiJson.record turns the group handle into a JSON record, which is sent under the key
        // group.
        ApiClient.post("/groups/save", ApiClient.params("group", ApiJson.record(nativeContactGroup)), callback);
    }

    private static void nativeGetContactGroupsRequest(HttpCallback callback) {
        ApiClient.post("/groups/list", ApiClient.params(), callback);
    }

    private static void nativeSaveContactGroupMemberRequest(long groupId, long[] nativeContactGroupMembers, HttpCallback callback) {
        ApiClient.post("/groups/members", ApiClient.params("group_id", groupId, "members", ApiJson.records(nativeContactGroupMembers)), callback);
    }

    private static void nativeDeleteContactGroupRequest(long groupID, HttpCallback callback) {
        ApiClient.post("/groups/delete", ApiClient.params("id", groupID), callback);
    }

    private static void nativeQuitGroupRequest(long groupID, HttpCallback callback) {
        ApiClient.post("/groups/quit", ApiClient.params("id", groupID), callback);
    }

    /**
     * Unlike the other request helpers, this one is public, so callers can reach /groups/get
     * without going through getContactGroupRequest.
     */
    public static void nativeGetContactGroupRequest(long groupID, HttpCallback callback) {
        ApiClient.post("/groups/get", ApiClient.params("id", groupID), callback);
    }
}
