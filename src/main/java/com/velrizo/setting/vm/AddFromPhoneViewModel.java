/*
 * Backs the phone-contacts fragment. loadContacts filters and sorts local contacts on a worker
 * thread and hands the result to the main thread, where release asks the bound fragment to
 * refresh. The adapter is created lazily from the bound fragment's activity, so bindUi must come
 * before getAdapter. scrollToSection, refreshContacts and searchContacts read the adapter field
 * directly, so getAdapter has to run before them. The adapter reports invite progress through
 * ProgressHandle, which toggles the fragment's progress view and shows a result dialog.
 */
package com.velrizo.setting.vm;

import android.content.DialogInterface;
import android.support.annotation.WorkerThread;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.velrizo.account.AccountManager;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.contact.LocalContactHelper;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.Utils;
import com.velrizo.calendar.utils.DBAsyncTask;
import com.velrizo.contact.ContactManager;
import com.velrizo.editevent.util.ContactComparator;
import com.velrizo.models.ContactDetailEntity;
import com.velrizo.models.ContactEntity;
import com.velrizo.setting.adapters.AddFromPhoneAdapter;
import com.velrizo.setting.fragment.AddFromPhoneFragment;
import com.velrizo.sync.SyncCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddFromPhoneViewModel implements IViewModel {

    public interface ProgressHandle {
        void onProgressStart();
        void onInviteResult(boolean isSuccess, String errMsg);
    }

    private AddFromPhoneAdapter adapter;
    /**
     * Full filtered list, written only on the main thread by loadContacts; null until the first
     * load finishes.
     */
    private List<ContactEntity> contacts;
    /**
     * Output of the last search; refreshContacts shows the full list again without clearing this.
     */
    private List<ContactEntity> searchResults;
    private AddFromPhoneFragment fragment;

    @Override
    public void bindUi(IUI v) {
        this.setFragment((AddFromPhoneFragment) v);
    }

    @Override
    public IUI getUi() {
        return this.getFragment();
    }

    public void setFragment(AddFromPhoneFragment fragment){
        this.fragment = fragment;
    }

    public AddFromPhoneFragment getFragment(){
        return this.fragment;
    }

    @Override
    public void release() {
        if (this.getFragment() != null){
            this.getFragment().onUiRefresh();;
        }
    }

    public AddFromPhoneAdapter getAdapter(){
        if (this.adapter == null){
            this.createAdapter();
        }

        return this.adapter;
    }

    private void createAdapter(){
        adapter = new AddFromPhoneAdapter(this.getFragment().getActivity());
        adapter.setProgressHandle(new ProgressHandle() {
            @Override
            public void onProgressStart() {
                getFragment().setProgressVisibility(View.VISIBLE);
            }

            @Override
            public void onInviteResult(boolean isSuccess, String errMsg) {
                // Progress is hidden before either dialog is built, and the failure dialog shows
                // the supplied error message under its title.
                getFragment().setProgressVisibility(View.GONE);
                if (isSuccess) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getFragment().getContext());
                    builder.setMessage("邀请发送成功");
                    builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getFragment().getContext());
                    builder.setTitle("邀请发送失败").setMessage(errMsg);
                    builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        });
    }

    /**
     * Collapses only consecutive equal index letters, so it gives one entry per section only when
     * the list is already sorted by letter: A, A, B, A yields A, B, A. A null list gives an empty
     * result.
     */
    public List<String> getDistinctNames(List<ContactEntity> contacts){
        List<String> names = new ArrayList<>();

        if (contacts != null){
            for (ContactEntity contact: contacts){
                if (names.isEmpty()){
                    names.add(contact.getIndexLetter());
                }else if(!names.get(names.size() - 1).equals(contact.getIndexLetter())){
                    names.add(contact.getIndexLetter());
                }
            }
        }

        return names;
    }

    public void scrollToSection(String name){
        // Only the first character is looked up, so an empty name throws
        // StringIndexOutOfBoundsException. A position of -1 means no section matches and nothing
        // scrolls.
        int pos = adapter.getPositionForSection(name.charAt(0));

        if (pos != -1){
            this.getFragment().scrollToPosition(pos);
        }
    }

    public void refreshContacts(){
        adapter.updateContacts(this.contacts);
        this.getFragment().setIndexLetters(this.getDistinctNames(this.contacts));
    }

    /**
     * Searches the full contact list, not earlier search results, and rebuilds the side index from
     * the matches alone.
     */
    public void searchContacts(String pattern) {
        this.searchResults = ContactManager.searchContact(pattern, this.contacts);
        adapter.updateContacts(searchResults);
        this.getFragment().setIndexLetters(this.getDistinctNames(this.searchResults));
    }

    public int getEmptyVisibility() {

        // The empty view shows while contacts are null, that is before the first load, or when the
        // list is empty.
        return (contacts != null && contacts.size() != 0) ? View.GONE : View.VISIBLE;
    }

    @WorkerThread
    public void loadContacts() {
        final List<ContactEntity> allContactList = ContactManager.getContacts(2);
        final List<ContactEntity> filterContactList = new ArrayList<>();
        String userPhone = AccountManager.getPhone(ApplicationUtils.getAppContext());

        // A contact is kept only if its status is not 2, it is local, its email field passes the
        // phone-number check, and it has at least one type-1 detail, none of which equals the
        // account phone.
        for (ContactEntity contact : allContactList) {
            if (contact.getStatus() == 2 || contact.getIsLocal() == 0) {
                continue;
            }
            String userId = contact.getEmail();
            if (!Utils.isValidPhoneNumber((CharSequence) userId)) {
                continue;
            }
            //add to filter list when a contact has no self but has phone numbers
            boolean hasTelephone = false, hasSelfTelephone = false;
            for (ContactDetailEntity detail : contact.getDetails()) {
                if (detail.getType() == 1) {
                    // With no stored account phone, no detail counts as the user's own, so any
                    // contact with a type-1 detail is kept.
                    if (!TextUtils.isEmpty(userPhone) && userPhone.equals(detail.getValue())) {
                        hasSelfTelephone = true;
                    }
                    hasTelephone = true;
                }
            }
            if (hasTelephone && !hasSelfTelephone) {
                filterContactList.add(contact);
            }
        }
        // Sorting happens on the worker thread before the hand-off, so the main thread receives a
        // finished list.
        Collections.sort(filterContactList, new ContactComparator());

        // The field is assigned inside the posted runnable so it changes only on the main thread.
        // The onPostExecute refresh in loadContactsInBackground may run before this runnable, so
        // this second release makes sure the fragment sees the new list.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                contacts = filterContactList;
                release();
            }
        });
    }

    public void syncLocalContacts() {
        // Once the local sync completes, contacts are reloaded in the background so synced changes
        // appear.
        LocalContactHelper.syncLocalContacts(new SyncCallback() {
            @Override
            public void onCompleted() {
                AddFromPhoneViewModel.this.loadContactsInBackground();
            }
        });
    }

    /**
     * Runs loadContacts in doInBackground and refreshes the fragment on completion; the task
     * itself produces no result.
     */
    public void loadContactsInBackground() {
        new DBAsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                AddFromPhoneViewModel.this.loadContacts();
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                AddFromPhoneViewModel.this.release();
            }
        }.execute();
    }
}
