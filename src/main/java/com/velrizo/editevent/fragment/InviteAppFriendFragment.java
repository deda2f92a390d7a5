/*
 * Builds a screen for picking invitees from in-app contacts (type 1). onCreateView binds the
 * views, loads and sorts the contacts, drops those already on the event, and feeds wrapped rows to
 * the list adapter and side-bar index. Tapping a row toggles it in selectedContacts, which
 * refreshSelectedView draws as an avatar strip with a count in the title. Tapping the
 * phone-contact row overlays InvitePhoneContactFragment in fragmentContainer, passes it the
 * selected type-2 entries, and merges its result back through AttendeeAddListener.
 */
package com.velrizo.editevent.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrizo.R;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.utils.DisplayUtil;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.CursorAutoVisibleEditText;
import com.velrizo.contact.ContactManager;
import com.velrizo.editevent.adapter.InviteAppFriendAdapter;
import com.velrizo.editevent.util.ContactComparator;
import com.velrizo.editevent.vm.ContactEntityWrapper;
import com.velrizo.editevent.widget.TextHeaderView;
import com.velrizo.message.widgets.OverScrollListView;
import com.velrizo.models.CalendarAttendeeModel;
import com.velrizo.models.ContactEntity;
import com.velrizo.setting.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 描述：邀请好友页面
 */
public class InviteAppFriendFragment extends Fragment {

    public static final String TAG = "InviteAppFriendFragment";

    /**
     * Argument key for the CalendarAttendeeModel list already on the event. loadContacts reads it
     * through getArguments(), so the fragment needs an arguments Bundle; a missing key only skips
     * the filtering.
     */
    public static final String ATTENDEE_KEY = "attendee";

    /**
     * Adapter rows built from the filtered (or fallback) contacts; each wrapper carries its row's
     * selected state, which the item click listener flips.
     */
    List<ContactEntityWrapper> wrappedContacts;
    List<ContactEntityWrapper> contactWrappers;
    /**
     * Side-bar letters in list order, one per run of equal index letters, derived from the same
     * contacts as wrappedContacts.
     */
    List<String> letters;

    InviteAppFriendAdapter adapter;
    ContactComparator comparator;

    RelativeLayout contactLayout;
    RelativeLayout wechatLayout;
    SideBar sideBar;
    OverScrollListView listView;
    TextView tvSidebarHint;
    ImageView searchIcon;
    HorizontalScrollView selectedScrollView;
    LinearLayout selectedContainer;

    TextView tvTitle;
    ImageView ivBack;
    ImageView ivConfirm;

    CursorAutoVisibleEditText searchInput;
    /**
     * Entities picked on this screen plus those merged back from the phone-contact page;
     * refreshSelectedView renders the strip and the title count from it.
     */
    ArrayList<ContactEntity> selectedContacts = new ArrayList<>();

    FrameLayout fragmentContainer;
    LinearLayout mainContainer;

    /**
     * Assigned only when the phone-contact row is tapped; the add listener later uses it to remove
     * that same child page.
     */
    FragmentManager fragmentManager;
    InvitePhoneContactFragment phoneContactFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.velrizo.R.layout.fragment_detail_add_invite_app_friend, null);
        // bindViews must run first: loadContacts, setListeners and refreshSelectedView all
        // dereference the view fields it assigns. Calling refreshSelectedView last sets the title
        // and hint for the initially empty selection.
        bindViews(view);
        loadContacts();
        setListeners();
        setSearchIconBackground();
        refreshSelectedView();
        return view;
    }

    /**
     * Gives the search icon a solid bg_gray rectangle as its background.
     */
    private void setSearchIconBackground() {
        searchIcon.setBackgroundDrawable(ViewUtils.createSolidRect(ResUtils.getColor(com.velrizo.R.color.bg_gray)));
    }

    public void bindViews(View view) {
        contactLayout = (RelativeLayout) view.findViewById(com.velrizo.R.id.rl_detail_add_invite_contact);
        wechatLayout = (RelativeLayout) view.findViewById(com.velrizo.R.id.rl_detail_add_invite_wechat);
        sideBar = (SideBar) view.findViewById(com.velrizo.R.id.sb_detail_add_invite_index);
        listView = (OverScrollListView) view.findViewById(com.velrizo.R.id.lv_detail_add_invite_friend_list);
        tvSidebarHint = (TextView) view.findViewById(com.velrizo.R.id.tv_detail_add_invite_sidebar);
        searchIcon = (ImageView) view.findViewById(com.velrizo.R.id.iv_detail_add_invite_search);
        searchInput = (CursorAutoVisibleEditText) view.findViewById(com.velrizo.R.id.et_detail_add_invite_input);
        selectedScrollView = (HorizontalScrollView) view.findViewById(com.velrizo.R.id.sv_detail_add_invited_selected);
        selectedContainer = (LinearLayout) view.findViewById(com.velrizo.R.id.ll_detail_add_invited_selected);
        fragmentContainer = (FrameLayout) view.findViewById(com.velrizo.R.id.fl_fragment_container);
        mainContainer = (LinearLayout) view.findViewById(com.velrizo.R.id.ll_main_container);
        // The layout's title bar is a TopBar, which starts with its children hidden; the title is shown here.
        tvTitle = (TextView) view.findViewById(com.velrizo.R.id.tv_title_center_in_top_bar);
        tvTitle.setVisibility(View.VISIBLE);
        ivBack = (ImageView) view.findViewById(com.velrizo.R.id.v_icon_left_in_top_bar);
        ivConfirm = (ImageView) view.findViewById(com.velrizo.R.id.v_icon_right_in_top_bar);
    }

    public void loadContacts() {

        // 初始化数据
        comparator = new ContactComparator();
        // 1: 应用内好友
        List<ContactEntity> contacts = ContactManager.getContacts(1);
        // getSectionLetters only merges adjacent equal letters, so each letter appears once on the
        // side bar only if the comparator keeps contacts with the same index letter next to each
        // other.
        Collections.sort(contacts, comparator);

        boolean showOptions = false;

        // 显示去掉现有参与人之后的列表
        // 判断联系人中是否存在与已经选择的参与人中
        List<ContactEntity> backupContact = new ArrayList<>();
        // The copy is taken before filtering because the loop below removes entries from contacts
        // in place.
        backupContact.addAll(contacts);
        List<CalendarAttendeeModel> existingAttendees = getArguments().getParcelableArrayList(ATTENDEE_KEY);
        if (null != existingAttendees) {
            for (CalendarAttendeeModel existingAttendee : existingAttendees) {
                // 存在
                for (int i = 0; i < contacts.size(); ++i) {
                    if (contacts.get(i).getServerId() == existingAttendee.attendeeId) {
                        contacts.remove(i);
                        break;
                    }
                }
            }
        }

        // 如果去掉已经存在参与人的联系人之后没有联系人, 显示备用列表
        if (contacts.isEmpty() && !backupContact.isEmpty()) {
            contacts = backupContact;
            showOptions = true;
        }

        wrappedContacts = ContactEntityWrapper.wrapAll(contacts, showOptions);
        // The letters come from the same list that was wrapped, so the side bar lists the sections
        // actually present in the adapter.
        letters = getSectionLetters(contacts);
        // 设置数据
        sideBar.setLetters(letters);
        sideBar.setTextView(tvSidebarHint);
        adapter = new InviteAppFriendAdapter(getActivity());
        adapter.setWrappers(wrappedContacts);
        listView.setAdapter(adapter);
    }

    public void setListeners() {

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        ivConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(ATTENDEE_KEY, selectedContacts);
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onLetterChanged(String s) {
                // 当侧边栏字母被触摸时滚动列表
                int position = adapter.getPositionForSection(s.charAt(0));
                // Only the first character of the touched label is looked up; -1 means the adapter
                // has no row for that section, and the list stays where it is.
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The wrapper is read from the tapped row's tag under R.id.data rather than by position,
        // so the adapter must store it there when it binds the row.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // 隐藏光标
                searchInput.hideCursor();

                // 不同的条目有不同的被点击的反应
                ContactEntityWrapper contactEntityWrapper = (ContactEntityWrapper) view.getTag(com.velrizo.R.id.data);
                boolean shouldUpdate = false;
                // Only SELECTED and UNSELECTED rows toggle. Any other state falls through to
                // default and leaves both the list and selectedContacts unchanged.
                switch (contactEntityWrapper.getSelectedState()) {
                    // 已经被选
                    case SELECTED:
                        // remove relies on ContactEntity equality and drops only the first equal
                        // entry.
                        selectedContacts.remove(contactEntityWrapper.getEntity());
                        contactEntityWrapper.setSelectedState(ContactEntityWrapper.SelectedState.UNSELECTED);
                        shouldUpdate = true;
                        break;
                    // 没有被选择
                    case UNSELECTED:
                        selectedContacts.add(contactEntityWrapper.getEntity());
                        contactEntityWrapper.setSelectedState(ContactEntityWrapper.SelectedState.SELECTED);
                        shouldUpdate = true;
                        break;
                    default:
                        break;
                }

                if (shouldUpdate) {
                    // The row redraws from the wrapper's new state; the strip and title are then
                    // rebuilt from selectedContacts.
                    adapter.notifyDataSetChanged();

                    // 刷新已选联系人, 以显示选定的结果
                    refreshSelectedView();
                }

            }
        });


        // 显示手机通讯录
        contactLayout.setOnClickListener(new View.OnClickListener() {
            // Each tap creates a fresh child page. Only entities of type 2 are handed to it, so
            // in-app picks stay on this screen and do not appear as selected on the phone list.
            @Override
            public void onClick(View v) {
                // 显示手机通讯录界面
                phoneContactFragment = new InvitePhoneContactFragment();

                // 传递已选择的手机联系人 (类型 2)
                ArrayList<ContactEntity> selectedPhoneContact = new ArrayList<>();
                for (ContactEntity entity : selectedContacts) {
                    if (entity.getType() == 2) {
                        selectedPhoneContact.add(entity);
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(InvitePhoneContactFragment.ATTENDEES_KEY, selectedPhoneContact);
                phoneContactFragment.setArguments(bundle);

                phoneContactFragment.setAttendeeAddListener(new AttendeeAddListener() {
                    @Override
                    public void onAttendeesAdded(List<ContactEntity> contactEntities) {
                        // This reverses the visibility swap made when the child page was shown,
                        // returning the user to the main list.
                        fragmentContainer.setVisibility(View.GONE);
                        mainContainer.setVisibility(View.VISIBLE);

                        for (ContactEntity entity : contactEntities) {
                            // contains uses equality, so entries already picked are not added
                            // twice. Phone contacts deselected on the child page stay in
                            // selectedContacts, because this loop only adds.
                            if (!selectedContacts.contains(entity)) {
                                selectedContacts.add(entity);
                            }
                        }

                        // 从添加的列表中删除phoneContactFragment
                        fragmentManager.beginTransaction()
                                .remove(phoneContactFragment)
                                .commit();

                        // Rebuilds the strip and the title count to include the merged entries.
                        refreshSelectedView();
                    }
                });

                // This is stored before the child page can call back, so the listener's remove
                // transaction targets the manager that added it.
                fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction()
                        .add(com.velrizo.R.id.fl_fragment_container, phoneContactFragment, "InvitePhoneContactFragment")
                        .commit();

                // The child page fills fragmentContainer while the main list is hidden, until
                // onAttendeesAdded swaps them back.
                fragmentContainer.setVisibility(View.VISIBLE);
                mainContainer.setVisibility(View.GONE);

            }
        });

        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * Walks the list once and appends a contact's index letter only when it differs from the last
     * letter appended. Index letters A, A, B, A give [A, B, A]; an empty list gives an empty list.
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

    private void refreshSelectedView() {
        // 没有选择的时候， 显示hint
        if (selectedContacts == null || selectedContacts.size() == 0) {
            selectedScrollView.setVisibility(View.GONE);
            searchIcon.setVisibility(View.VISIBLE);
            tvTitle.setText(getString(com.velrizo.R.string.invite_friend));
            searchInput.setHint(getString(com.velrizo.R.string.type_in_phone_to_search_friend));
        } else {
            selectedScrollView.setVisibility(View.VISIBLE);
            searchIcon.setVisibility(View.GONE);

            // 头像的尺寸和间距
            final int lengthInPx = DisplayUtil.dip2px(getActivity(), 36);
            LinearLayout.LayoutParams navLLP = new LinearLayout.LayoutParams(lengthInPx, lengthInPx);
            int marginInPx = DisplayUtil.dip2px(getActivity(), 12);
            navLLP.leftMargin = marginInPx;

            // 填充头像和名字
            selectedContainer.removeAllViews();
            int i = 0;
            for (; i < selectedContacts.size(); i ++) {
                ContactEntity entity = selectedContacts.get(i);
                // Contacts without an avatar URL get a TextHeaderView built from the name; the
                // others get an ImageView filled by ImageLoader.
                if (TextUtils.isEmpty(entity.getAvatar())) {
                    TextHeaderView headerView = new TextHeaderView(getActivity());
                    selectedContainer.addView(headerView, i, navLLP);
                    headerView.setName(entity.getName());
                } else {
                    ImageView imageView = new ImageView(getActivity());
                    selectedContainer.addView(imageView, i, navLLP);
                    ImageLoader.getInstance().displayImage(entity.getAvatar(), imageView, ImageConfig.getAvatarFadeOptions());
                }
            }

            // 根据选择结果的个数, 修改scrollView的宽度
            if (i > 5) {
                LinearLayout.LayoutParams scrollLp = (LinearLayout.LayoutParams) selectedScrollView.getLayoutParams();
                scrollLp.width = DisplayUtil.dip2px(getActivity(), 244);
                selectedScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectedScrollView.fullScroll(View.FOCUS_RIGHT);
                    }
                }, 100);
            } else {
                LinearLayout.LayoutParams scrollLp = (LinearLayout.LayoutParams) selectedScrollView.getLayoutParams();
                scrollLp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            }

            // The count is appended to the title, for example "(3)" with three picks.
            tvTitle.setText(getString(com.velrizo.R.string.invite_friend) + "(" + selectedContacts.size() + ")");
            searchInput.setHint(getString(com.velrizo.R.string.search_friend));
        }
    }

    /**
     * Callback through which the phone-contact page returns its selection; the main screen hides
     * that page, merges the list and removes the page.
     */
    public interface AttendeeAddListener {
        void onAttendeesAdded(List<ContactEntity> contactEntities);
    }
}
