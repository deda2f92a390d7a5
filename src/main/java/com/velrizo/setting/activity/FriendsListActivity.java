/*
 * Shows the user's friends as a sorted, letter-indexed list with local filtering, server search
 * and a way to add friends. loadContacts pulls contacts from ContactManager, sorts them, builds
 * the SideBar letters and feeds FriendListAdapter. It runs from onCreate, on every onResume and
 * whenever the "FriendChangedNotification" broadcast arrives, and each run clears the search box.
 * Typed text filters the contacts list locally, while the keyboard search action queries the
 * server and opens a profile. The broadcast receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.velrizo.setting.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.content.BaseBroadcastReceiver;
import com.velrizo.base.data.CentralDataPivot;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.contact.ContactManager;
import com.velrizo.contact.ContactRequest;
import com.velrizo.editevent.util.ContactComparator;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.message.widgets.OverScrollListView;
import com.velrizo.models.ContactEntity;
import com.velrizo.setting.adapters.FriendListAdapter;
import com.velrizo.setting.vm.AddFriendActivityViewModel;
import com.velrizo.setting.vm.PersonalProfileViewModel;
import com.velrizo.setting.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 好友列表界面
 */
public class FriendsListActivity extends BaseActivity {

    static final String TAG = "FriendsListActivity";

    private TopBar topBar;
    /**
     * 展示好友列表列表
     */
    OverScrollListView listView;
    /**
     * 输入框
     */
    EditText searchInput;
    /**
     * 侧边字母栏
     */
    SideBar sideBar;
    /**
     * 显示触摸区域内的字母
     */
    TextView letterHint;
    /**
     * 进度条布局
     */
    RelativeLayout progressLayout;
    /**
     * Text shown inside progressLayout while a server search runs.
     */
    TextView progressHint;
    /**
     * 好友列表适配器
     */
    FriendListAdapter adapter;
    /**
     * 好友实体类列表
     */
    List<ContactEntity> contacts;
    /**
     * 字母列表
     */
    List<String> sectionLetters;
    /**
     * 用户输入的搜索结果列表
     */
    List<ContactEntity> searchResults;
    /**
     * 好友实体比较工具，用于联系人排序
     */
    ContactComparator comparator;
    /*
     * 当好友列表发生变化时刷新
     */
    BroadcastReceiver friendChangeReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_friends_list);
        // findViews must run before loadContacts, which writes to the sidebar, the list and the
        // search box. setListeners comes after the first load, so that load's setText(null)
        // reaches no watcher. Later loads do reach it, and the watcher's empty branch then
        // restores the full list and letters.
        findViews();
        initTopBar();
        loadContacts();
        setListeners();

        registerFriendChangeReceiver();
    }

    private void initTopBar() {
        TopBarViewModel topBarViewModel =
                new TopBarViewModel();
        topBarViewModel.setLeftItem(new TopBarItemVM.TopBarIconItemVM(R.drawable.icon_back_gray, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }));

        topBarViewModel.setTitleItem(new TopBarItemVM.TopBarTextItemVM(ResUtils.getString(R.string.all_contacts)));

        topBarViewModel.setRightItem(new TopBarItemVM.TopBarIconItemVM(R.drawable.icon_people_plus, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddFriend();
            }
        }));

        topBar.bindViewModel(topBarViewModel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including right after onCreate, so the list is
        // rebuilt each time the screen becomes visible.
        loadContacts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in registerFriendChangeReceiver during onCreate.
        unregisterReceiver(friendChangeReceiver);
    }

    private void findViews() {
        topBar = ((TopBar) findViewById(R.id.cc_top_bar));
        listView = (OverScrollListView) findViewById(R.id.lv_friend_list);
        searchInput = (EditText) findViewById(R.id.et_friend_list_search_my_friend);
        sideBar = (SideBar) findViewById(R.id.sb_friend_list_sidebar);
        letterHint = (TextView) findViewById(R.id.tv_friend_list_letter);
        progressLayout = (RelativeLayout) findViewById(R.id.rl_progress);
        progressHint = (TextView) findViewById(R.id.tv_progress_hint);
    }

    private void registerFriendChangeReceiver() {

        friendChangeReceiver = new BaseBroadcastReceiver() {
            @Override
            public void handleReceive(Context context, Intent intent) {
                Log.d(TAG, "-->Received friend change broadcast");
                loadContacts();
            }
        };
        // Any broadcast with this action reloads the list from ContactManager, which also clears
        // the current search text.
        IntentFilter filter = new IntentFilter("FriendChangedNotification");
        registerReceiver(friendChangeReceiver, filter);
    }

    private void setListeners() {
        searchInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            public void afterTextChanged(Editable editable) {

                // Trimmed so that a query made only of spaces counts as empty and restores the
                // full list.
                String input = editable.toString().trim();

                // 当不输入内容时，还原原始联系人列表
                if (TextUtils.isEmpty(input)) {
                    // The empty branch hands back the unfiltered contacts and the full letter set.
                    // A real query instead replaces both with results from
                    // ContactManager.searchContact.
                    adapter.setContacts(contacts);
                    sideBar.setLetters(sectionLetters);
                    adapter.notifyDataSetChanged();
                } else {
                    // 按输入内容筛选联系人
                    searchResults = ContactManager.searchContact(input, contacts);
                    // Letters are rebuilt from the results, so the sidebar offers only the
                    // sections present in the filtered list.
                    sideBar.setLetters(buildSectionLetters(searchResults));
                    adapter.updateContacts(searchResults);
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search action goes to the server, unlike typing, which filters
                // locally. The raw text is sent without trimming.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideKeyboard(searchInput);
                    String input = searchInput.getText().toString();
                    progressHint.setText("正在查询");
                    // Uses this screen's own progressLayout, which both callbacks hide again.
                    progressLayout.setVisibility(View.VISIBLE);
                    ContactRequest.searchFriend(input, new HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            progressLayout.setVisibility(View.GONE);
                            JSONObject userJsonObject = jsonObject.optJSONObject(AddFriendActivity.KEY_USER);
                            ContactEntity newFriend = new ContactEntity();
                            newFriend.updateFromJson(userJsonObject);
                            // optInt gives 0 when the flag is missing, so the type falls back to
                            // 0. The profile view model is stored in CentralDataPivot, and only
                            // its token travels in the intent.
                            newFriend.setType(jsonObject.optInt(AddFriendActivity.KEY_IS_FRIEND));
                            Intent intent = new Intent(FriendsListActivity.this, PersonalProfileActivity.class);
                            intent.putExtra("intent_key_data_token", CentralDataPivot.storeData(new PersonalProfileViewModel(newFriend)));
                            startActivity(intent);
                        }

                        @Override
                        public void onFailure(HttpRequestError errorInfo) {
                            Log.d(TAG, errorInfo.toString());
                            AlertDialog.Builder builder = new AlertDialog.Builder(FriendsListActivity.this);
                            // Codes 1 to 4 get fixed texts, and codes 2 and 4 share one. Any other
                            // code is turned into text by HttpErrorHandler.getErrorMessage.
                            switch (errorInfo.getCode()) {
                                case 1:
                                    builder.setMessage("查找失败，请检查网络连接");
                                    break;
                                case 2:
                                    builder.setMessage("查找失败");
                                    break;
                                case 3:
                                    builder.setMessage("用户不存在");
                                    break;
                                case 4:
                                    builder.setMessage("查找失败");
                                    break;
                                default:
                                    String message = HttpErrorHandler.getErrorMessage(errorInfo);
                                    builder.setMessage(message);
                            }
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            progressLayout.setVisibility(View.GONE);
                            builder.create().show();
                        }
                    });
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        sideBar
                .setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

                    @Override
                    public void onLetterChanged(String str) {
                        // Only the first character of the touched letter is looked up. The list is
                        // moved only when the adapter returns an index other than -1.
                        int index = adapter.getPositionForSection(str
                                .charAt(0));
                        if (index != -1) {
                            listView.setSelection(index);
                        }
                    }
                });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The clicked row's entity is handed to the profile screen wrapped in a
                // PersonalProfileViewModel.
                ContactEntity contactEntity = (ContactEntity) adapter.getItem(position);
                PersonalProfileActivity.launch(FriendsListActivity.this,
                        new PersonalProfileViewModel(contactEntity));
            }
        });
    }

    /**
     * 打开添加好友界面
     */
    private void openAddFriend() {
        Intent intent = new Intent(this, AddFriendActivity.class);

        // Recommendations start loading before the view model is stored. The intent carries only
        // the token that CentralDataPivot returns for it.
        AddFriendActivityViewModel viewModel = new AddFriendActivityViewModel();
        viewModel.loadRecommendations();
        intent.putExtra("intent_key_data_token", CentralDataPivot.storeData(viewModel));
        startActivity(intent);

        // User info is refreshed after the add-friend screen is started, using the application
        // context rather than this activity.
        AccountManager.refreshUserInfo(ApplicationUtils.getAppContext());
    }

    /**
     * 加载联系人列表
     */
    private void loadContacts() {
        // Each call replaces contacts, searchResults and comparator with new objects. contacts is
        // then reassigned from ContactManager.getContacts(1).
        contacts = new ArrayList<ContactEntity>();
        searchResults = new ArrayList<ContactEntity>();
        comparator = new ContactComparator();


        // 1. 加载联系人数据
        contacts = ContactManager.getContacts(1);
        // Sorting must come before buildSectionLetters, which merges equal letters only when they
        // sit next to each other.
        Collections.sort(contacts, comparator);

        // 2. 初始化适配器
        sectionLetters = buildSectionLetters(contacts);
        sideBar.setLetters(sectionLetters);
        // Lets the sidebar show the touched letter in letterHint.
        sideBar.setTextView(letterHint);
        // The adapter is created and attached only on the first load; later loads pass the new
        // contacts to the existing adapter.
        if (adapter == null) {
            adapter = new FriendListAdapter(getApplicationContext(), contacts);
            listView.setAdapter(adapter);
        } else {
            adapter.updateContacts(contacts);
        }
        // Clearing the box ends any active filter: once the watcher is attached, this fires its
        // empty branch and the full list and letters come back.
        searchInput.setText(null);
    }

    /**
     * Collects index letters in list order, adding one only when it differs from the last one
     * added. Sorted A, A, B, D, D gives [A, B, D], while an unsorted A, B, A would give [A, B, A].
     * An empty list gives an empty result.
     */
    private List<String> buildSectionLetters(List<ContactEntity> contacts) {
        List<String> sectionLettersL = new ArrayList<String>();
        for (ContactEntity dataItem : contacts) {
            if (sectionLettersL.isEmpty()) {
                sectionLettersL.add(dataItem.getIndexLetter());
            } else if (!sectionLettersL.get(sectionLettersL.size() - 1).equals(dataItem.getIndexLetter())) {
                sectionLettersL.add(dataItem.getIndexLetter());
            }
        }
        return sectionLettersL;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
}
