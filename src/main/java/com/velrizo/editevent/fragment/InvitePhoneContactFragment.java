/*
 * Lists phone contacts (type 2) in sorted order, lets the user pick among them, and reports the
 * selection back to the page that opened it. populateContacts takes the preselected list from the
 * arguments and gives it, with the sorted contacts, to the adapter. The adapter's
 * SelectedListChangeListener keeps selectedContacts and the title count in step. Typing filters
 * through ContactManager.searchContact and rebuilds the side-bar letters. The back button passes
 * the current selection to the AttendeeAddListener set through setAttendeeAddListener; with none
 * set, back does nothing.
 */
package com.velrizo.editevent.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.contact.ContactManager;
import com.velrizo.editevent.adapter.InvitePhoneContactAdapter;
import com.velrizo.editevent.util.ContactComparator;
import com.velrizo.message.widgets.OverScrollListView;
import com.velrizo.models.ContactEntity;
import com.velrizo.setting.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 描述：添加手机通讯录中好友页面
 */
public class InvitePhoneContactFragment extends Fragment {

    public static final String TAG = "InviteAddressBookFriendFragment";

    /**
     * Argument key under which the opener puts an ArrayList of already selected phone contacts.
     */
    public static final String ATTENDEES_KEY = "attendees";

    // 用于传递选中数据的接口
    InviteAppFriendFragment.AttendeeAddListener attendeeAddListener;

    // 搜索出来的结果
    List<ContactEntity> searchResults = new ArrayList<>();
    // 手机通讯录中所有的条目
    List<ContactEntity> phoneContacts = new ArrayList<>();
    /**
     * After populateContacts this holds the argument list. Each adapter callback then replaces it
     * with the list the adapter reports.
     */
    List<ContactEntity> selectedContacts = new ArrayList<>();

    InvitePhoneContactAdapter adapter;
    SideBar sideBar;
    TextView sidebarHint;
    OverScrollListView listView;
    List<String> letters;
    private ImageView backButton;
    private TextView titleView;
    private EditText keywordInput;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_add_invite_phone_contact, null);
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        keywordInput = (EditText) view.findViewById(R.id.et_keyword);
        listView = (OverScrollListView) view.findViewById(R.id.lv_contacts);
        sideBar = (SideBar) view.findViewById(R.id.sb_contacts);
        sidebarHint = (TextView) view.findViewById(R.id.tv_sidebar_hint);

        // populateContacts writes to titleView, listView and sideBar, so it must come after the
        // findViewById calls above.
        populateContacts();
        setListeners();
        return view;
    }

    private void populateContacts() {
        // The key must be present: populateContacts calls size() on this list when it sets the
        // title.
        selectedContacts = getArguments().getParcelableArrayList(ATTENDEES_KEY);

        // 2: 手机联系人
        phoneContacts = ContactManager.getContacts(2);
        ContactComparator comparator = new ContactComparator();
        Collections.sort(phoneContacts, comparator);

        adapter = new InvitePhoneContactAdapter(getActivity());
        adapter.setContacts(phoneContacts);
        adapter.setSelectedContacts(selectedContacts);
        adapter.setSelectedListener(new SelectedListChangeListener() {
            @Override
            public void onSelectedListChanged(List<ContactEntity> contactEntities) {
                selectedContacts = contactEntities;
                // The title shows the running count; two picks give invite_phone_contact followed
                // by "(2)".
                titleView.setText(getString(R.string.invite_phone_contact) + "(" + selectedContacts.size() + ")");
            }
        });
        listView.setAdapter(adapter);

        letters = getSectionLetters(phoneContacts);
        sideBar.setLetters(letters);
        sideBar.setTextView(sidebarHint);

        titleView.setText(getString(R.string.invite_phone_contact) + "(" + selectedContacts.size() + ")");
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回
                // 传递回去
                if (attendeeAddListener != null) {
                    // The opener's handler hides this page, merges the list into its own selection
                    // and removes this fragment.
                    attendeeAddListener.onAttendeesAdded(selectedContacts);
                }
            }
        });

        keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes whitespace-only input count as empty, which restores the full
                // list. In both branches the letters are recomputed from the list being shown, so
                // the side bar matches its rows.
                String keyword = s.toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    // 展示原来的联系人列表
                    letters = getSectionLetters(phoneContacts);
                    sideBar.setLetters(letters);
                    adapter.setContacts(phoneContacts);
                } else {
                    // 搜索
                    searchResults = ContactManager.searchContact(keyword, phoneContacts);
                    // 展示结果
                    letters = getSectionLetters(searchResults);
                    sideBar.setLetters(letters);
                    adapter.setContacts(searchResults);
                }

            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onLetterChanged(String s) {
                // 当侧边栏字母被触摸时滚动列表
                int position = adapter.getPositionForSection(s.charAt(0));
                // -1 means no row for that letter in the list currently shown, which can happen
                // while a search is filtering it.
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

    }

    /**
     * Set by the opener before the page is added; back-button presses report to whichever listener
     * is set last.
     */
    public void setAttendeeAddListener(InviteAppFriendFragment.AttendeeAddListener attendeeAddListener) {
        this.attendeeAddListener = attendeeAddListener;
    }

    /**
     * Uses the same grouping as the in-app page: only adjacent equal index letters merge, so the
     * sorted or searched order decides the letters.
     */
    private List<String> getSectionLetters(List<ContactEntity> contacts) {
        List<String> letters = new ArrayList<>();
        for (ContactEntity contact : contacts) {
            if (letters.isEmpty()) {
                letters.add(contact.getIndexLetter());
                continue;
            } else {
                if (!letters.get(letters.size() -1).equals(contact.getIndexLetter())) {
                    letters.add(contact.getIndexLetter());
                }
            }
        }
        return letters;
    }

    /**
     * Adapter-to-fragment callback carrying the whole selected list after each change, not just
     * the entry that changed.
     */
    public interface SelectedListChangeListener {
        void onSelectedListChanged(List<ContactEntity> contactEntities);
    }

}
