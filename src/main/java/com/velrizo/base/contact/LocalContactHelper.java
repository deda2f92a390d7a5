/*
 * Reads every row of the device's contacts table through the content resolver, turns each usable
 * phone number into its own local ContactEntity, and passes the collected list to
 * ContactManager.insertLocalContact. syncLocalContacts is the entry point: it starts an
 * InsertLocalContactAsyncTask, whose doInBackground runs the scan and whose onPostExecute hands
 * the SyncCallback to SyncManager.continueSync. That hand-off happens whether the scan inserted
 * contacts, found none, got a null cursor or caught an exception, so the sync chain keeps moving.
 */
package com.velrizo.base.contact;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.base.utils.Utils;
import com.velrizo.calendar.utils.DBAsyncTask;
import com.velrizo.contact.ContactManager;
import com.velrizo.models.ContactDetailEntity;
import com.velrizo.models.ContactEntity;
import com.velrizo.sync.SyncCallback;
import com.velrizo.sync.SyncManager;

import java.util.ArrayList;
import java.util.List;

public class LocalContactHelper {

    /**
     * A contact whose phone query returns more than this many rows is skipped entirely, so none of
     * its numbers are imported. A contact with exactly 10 numbers is still read.
     */
    private static final int MAX_PHONES_PER_CONTACT = 10;

    private static class InsertLocalContactAsyncTask extends DBAsyncTask<Object, Object, Object> {

        /**
         * Held only so onPostExecute can pass it on to SyncManager once the scan has finished.
         */
        private SyncCallback callback;

        @Override
        protected Object doInBackground(Object[] params) {
            return insertLocalContacts(params);
        }

        public InsertLocalContactAsyncTask(SyncCallback callback) {
            this.callback = callback;
        }

        /**
         * Ignores params and always returns null. The result of the scan is the side effect on
         * ContactManager, not the return value.
         */
        protected Void insertLocalContacts(Object... params) {
            Cursor phones = null;

            try {

                // Run query
                AppDebugLog.logLocalContactNeverEnd(1);
                Uri uri = ContactsContract.Contacts.CONTENT_URI;
                AppDebugLog.logLocalContactNeverEnd(2);
                ContentResolver cr = ApplicationUtils.getAppContext().getContentResolver();
                // A null projection and selection returns all columns of all contacts. Only _ID
                // and DISPLAY_NAME are read from them.
                Cursor cur = cr.query(uri, null, null, null, null);
                AppDebugLog.logLocalContactNeverEnd(3);

                // With no cursor, nothing is inserted, but onPostExecute still continues the sync.
                if (cur == null) {
                    AppDebugLog.logLocalContactNeverEnd(4);
                    return null;
                }

                AppDebugLog.logLocalContactNeverEnd(5);
                // When the count is zero, the loop and ContactManager.insertLocalContact are both
                // skipped, so an empty list is never inserted.
                Integer count = cur.getCount();

                AppDebugLog.logLocalContactNeverEnd(6);
                List<ContactEntity> contacts = new ArrayList<>();
                AppDebugLog.logLocalContactNeverEnd(7);
                // If there are contacts, read their phone numbers
                if (count > 0) {

                    AppDebugLog.logLocalContactNeverEnd(8);
                    while (cur.moveToNext()) {

                        AppDebugLog.logLocalContactNeverEnd(81);
                        // The contact _ID is the value bound to the CONTACT_ID filter of the
                        // per-contact phone query below.
                        String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                        String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                        AppDebugLog.logLocalContactNeverEnd(82);
                        // Contacts with a null or empty display name are skipped without querying
                        // their phones.
                        if (!TextUtils.isEmpty(name)) {
                            AppDebugLog.logLocalContactNeverEnd(83);
                            phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);

                            AppDebugLog.logLocalContactNeverEnd(84);
                            // The size check runs before any row is read, so an oversized contact
                            // adds nothing to the list.
                            if (phones != null && phones.getCount() <= MAX_PHONES_PER_CONTACT) {

                                AppDebugLog.logLocalContactNeverEnd(85);
                                while (phones.moveToNext()) {
                                    AppDebugLog.logLocalContactNeverEnd(851);
                                    String phoneNo = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                                    AppDebugLog.logLocalContactNeverEnd(852);
                                    if (!TextUtils.isEmpty(phoneNo)) {
                                        AppDebugLog.logLocalContactNeverEnd(853);
                                        // 去掉手机号中的"+"、"-"和空格
                                        phoneNo = phoneNo.replaceAll("\\+", "").replaceAll("\\-", "").replaceAll(" ", "");

                                        AppDebugLog.logLocalContactNeverEnd(854);
                                        // Example: "+86 138-0000-0000" is first reduced to
                                        // "8613800000000" and then to "13800000000" here. A number
                                        // such as "8" is shorter than 2 characters, so the length
                                        // check keeps substring from throwing.
                                        if (phoneNo.length() >= 2 && phoneNo.substring(0, 2).equals("86")) {
                                            phoneNo = phoneNo.substring(2, phoneNo.length());
                                        }

                                        AppDebugLog.logLocalContactNeverEnd(855);
                                        // Numbers that Utils.isValidPhoneNumber rejects are
                                        // dropped silently, and the contact stays in the list only
                                        // through its other numbers.
                                        if (Utils.isValidPhoneNumber(phoneNo)) {
                                            AppDebugLog.logLocalContactNeverEnd(856);
                                            ContactDetailEntity detail = new ContactDetailEntity();
                                            AppDebugLog.logLocalContactNeverEnd(857);
                                            detail.setType(1);
                                            detail.setValue(phoneNo);

                                            List<ContactDetailEntity> details = new ArrayList<>();
                                            details.add(detail);

                                            AppDebugLog.logLocalContactNeverEnd(858);
                                            // A new entity is built per valid number rather than
                                            // per contact, so a contact with three valid numbers
                                            // yields three entities, each with the same name and
                                            // one detail.
                                            ContactEntity contact = new ContactEntity();
                                            contact.setName(name);
                                            contact.setType(2);
                                            contact.setStatus(0);
                                            contact.setIsLocal(1);
                                            contact.setDetails(details);

                                            contacts.add(contact);
                                            AppDebugLog.logLocalContactNeverEnd(859);
                                        }
                                    }

                                }
                                AppDebugLog.logLocalContactNeverEnd(86);
                                phones.close();
                                AppDebugLog.logLocalContactNeverEnd(87);
                            } else if (phones != null) {
                                // The cursor is still closed when the contact was rejected for
                                // having too many numbers.
                                phones.close();
                            }
                        }
                    }

                    AppDebugLog.logLocalContactNeverEnd(9);
                    // Every accepted number from the whole address book is inserted in one call,
                    // after all contacts have been read.
                    ContactManager.insertLocalContact(contacts);
                    AppDebugLog.logLocalContactNeverEnd(10);
                }
                AppDebugLog.logLocalContactNeverEnd(11);
                cur.close();
                AppDebugLog.logLocalContactNeverEnd(11);
            } catch (Exception e) {
                // Any Exception from the queries or the insert is only reported. The task still
                // returns normally, so onPostExecute still runs.
                CrashUtils.logException(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Runs for every completed task, so the next sync step starts even after a failed or
            // empty scan.
            SyncManager.continueSync(callback);
        }
    }

    /**
     * Each call creates and starts a new task. Concurrent calls are not merged.
     */
    public static void syncLocalContacts(SyncCallback callback) {
        new InsertLocalContactAsyncTask(callback).execute();
    }
}
