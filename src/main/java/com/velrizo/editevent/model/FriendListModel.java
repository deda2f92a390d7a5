/*
 * Loads recent contacts in the constructor and the full contact list on a DBAsyncTask, sorted with
 * ContactComparator. When loading ends, each recent contact is swapped for the equal object from
 * the full list. Searches filter the available contacts, which are all contacts minus the excluded
 * ones, by name or sort key. A search made before loading finishes is kept in pendingCallback and
 * run from onPostExecute. Only one search can wait, so a later call replaces an earlier one.
 */
package com.velrizo.editevent.model;

import com.velrizo.base.utils.StringUtils;
import com.velrizo.calendar.utils.DBAsyncTask;
import com.velrizo.contact.ContactManager;
import com.velrizo.editevent.util.ContactComparator;
import com.velrizo.models.ContactEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Deprecated
public class FriendListModel {


    /**
     * Filled once by the background task and empty until then. searchContacts waits until loading
     * has finished.
     */
    private final List<ContactEntity> allContacts = new ArrayList<>();
    /**
     * Swapped after loading for the equal objects in allContacts. Any recent contact with no equal
     * entry there is dropped.
     */
    private final List<ContactEntity> recentContacts = new ArrayList<>();
    /**
     * Held by reference, not copied. removeAll compares with equals, so these need not be the same
     * instances as the loaded ones.
     */
    private List<ContactEntity> excludedContacts = new ArrayList<>();

    /**
     * Holds at most one waiting search, which is cleared after it runs.
     */
    private Runnable pendingCallback;
    private boolean loaded;

    public FriendListModel() {

        recentContacts.addAll(ContactManager.getRecentContacts());

        new DBAsyncTask<Object,Object,Object>(){
            @Override
            protected Object doInBackground(Object... params) {
                // Fetched and sorted off the main thread, and only then added to allContacts.
                List contacts = ContactManager.getContacts(1);
                Collections.sort(contacts, new ContactComparator());
                allContacts.addAll(contacts);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // 用完整联系人列表中的对象替换最近联系人
                List<ContactEntity> recent = new ArrayList<ContactEntity>();
                // Nested scan over recent times all contacts; the first equal contact found is
                // used.
                for (ContactEntity recentContact : recentContacts) {
                    for (ContactEntity contactEntity : allContacts) {
                        if (contactEntity.equals(recentContact)) {
                            recent.add(contactEntity);
                            break;
                        }
                    }
                }
                recentContacts.clear();
                recentContacts.addAll(recent);

                // Set before the pending search runs, so any search started afterwards runs at
                // once.
                loaded = true;
                if (pendingCallback != null) {
                    pendingCallback.run();
                    pendingCallback = null;
                }
            }
        }.execute();
    }

    public interface Callback {
        public void onResult(List<ContactEntity> result);
    }

    /**
     * A null contact never matches. The keyword is matched without regard to case against either
     * the name or the sort key.
     */
    public static boolean matchesKeyword(ContactEntity contact, String keyword) {
        return contact != null && (StringUtils.containsIgnoreCase(contact.getName(), keyword) || StringUtils.containsIgnoreCase(contact.getSortKey(), keyword));

    }

    /**
     * Returns a fresh list on each call, so callers can change it without touching allContacts.
     */
    public List<ContactEntity> getAvailableContacts() {
        List<ContactEntity> availables = new ArrayList<>();
        availables.addAll(allContacts);
        availables.removeAll(excludedContacts);
        return availables;
    }

    public List<ContactEntity> getAvailableRecentContacts() {
        List<ContactEntity> availables = new ArrayList<>();
        availables.addAll(recentContacts);
        availables.removeAll(excludedContacts);
        return availables;
    }

    /**
     * Once loading is done, the search runs right away and the callback fires on the calling
     * thread.
     */
    public void searchContacts(final String keyword, final Callback callback) {
        Runnable searchRunnable = new Runnable() {
            @Override
            public void run() {
                List<ContactEntity> availables = getAvailableContacts();
                List<ContactEntity> result = new ArrayList<>();
                for (ContactEntity contactEntity : availables) {
                    if (matchesKeyword(contactEntity, keyword)) {
                        result.add(contactEntity);
                    }
                }
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };
        // 联系人尚未加载完成时,延后到加载完成后执行
        if (!loaded) {
            // Replaces any search already waiting, so only the latest one's callback will run.
            pendingCallback = searchRunnable;
        } else {
            searchRunnable.run();
        }
    }

    public List<ContactEntity> getExcludedContacts() {
        return excludedContacts;
    }

    public void setExcludedContacts(List<ContactEntity> excludedContacts) {
        this.excludedContacts = excludedContacts;
    }

}
