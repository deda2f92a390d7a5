/*
 * Collects a group name and an optional description, checks them, and creates a contact group on
 * the server with the current user as its first member. The top bar's right action hides the
 * keyboard and runs the checks in order, stopping at the first failure. On success the returned
 * group is stored locally and the group info screen opens. A broadcast is sent, and the activity
 * closes at once through finishActivity. Any other close goes through the overridden finish, which
 * hides the keyboard and delays the close.
 */
package com.velrizo.setting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velrizo.Config;
import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.attendee.activity.MemberInfoActivity;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.model.ObjectCallback;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.InformAlertDialog;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.contact.ContactManager;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.ContactGroupMemberModel;
import com.velrizo.models.ContactGroupModel;
import com.velrizo.setting.vm.GroupMemberInfoActivityVM;
import com.velrizo.setting.widget.WithClearBtnTitleEditText;

public class CreateGroupActivity extends BaseActivity {
    /**
     * Resolved once, when the class is loaded, through ResUtils. It is the title of every
     * validation alert below.
     */
    public static String creationFailedMessage = ResUtils.getString(R.string.creation_failed);
    private TopBar topBar;
    private EditText groupDescInput;
    private WithClearBtnTitleEditText groupNameInput;
    private static final String logTag = "CreateGroupActivity";

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, CreateGroupActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);

        findViews();
        setupLimits();
        setupTopBar();
        // Keeps the soft keyboard visible for the whole screen, not only on first focus.
        KeyboardUtils.setSoftInputAlwaysVisible(getActivity2());
    }

    private void setupTopBar() {
        TopBarViewModel viewModel = TopBarViewModel.Factory.create(
                R.drawable.icon_back_gray,
                "创建群组",
                new View.OnClickListener() { //left
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                },
                new View.OnClickListener() {//right
                    @Override
                    public void onClick(View v) {
                        //hide keyboard
                        KeyboardUtils.hideKeyboard(getCurrentFocus());
                        // Overrides the always-visible soft input mode set in onCreate before
                        // validation or the network request runs.
                        KeyboardUtils.setSoftInputHidden(getActivity2());
                        submitGroup();
                    }
                });
        topBar.bindViewModel(viewModel);
        // The hints state the same 12- and 50-character limits that setupLimits and the length
        // checks apply.
        groupNameInput.setTextAndHint("", "群组名称 (12个字以内)");
        groupDescInput.setHint("群组简介 (50个字以内，选填)");
    }

    //对用户输入的相关信息进行判断
    private void submitGroup() {
        // 进行逻辑判断
        CharSequence etGroupName = groupNameInput.getTextView().getText();
        CharSequence etGroupDesc = groupDescInput.getText();

        Activity activity = getActivity2();
        // The checks short-circuit in order, so only the first failing one shows an alert.
        // checkNameLength therefore runs only on a non-empty name.
        if (checkNameNotEmpty(activity, etGroupName)
                && checkNameLength(activity, etGroupName)
                && checkDescLength(activity, etGroupDesc)) {

            String groupName = etGroupName.toString();
            String groupDesc = etGroupDesc.toString();
            //upload new group info
            createGroup(groupName, groupDesc);
        }
    }

    /**
     * A null description counts as acceptable. For example, 51 characters fails with the "too
     * long" alert and 50 passes.
     */
    public static boolean checkDescLength(Activity activity, CharSequence etGroupDesc) {
        boolean descLengthOK;
        if (etGroupDesc != null
                && etGroupDesc.length() > 50) {
            InformAlertDialog.show(activity, "群组简介过长", creationFailedMessage);
            descLengthOK = false;
        } else {
            descLengthOK = true;
        }
        return descLengthOK;
    }

    /**
     * Calls length() directly, so the name must not be null. A 13-character name fails and 12
     * passes.
     */
    public static boolean checkNameLength(Activity activity, CharSequence name) {
        boolean lengthOK;
        if (name.length() > 12) {
            InformAlertDialog.show(activity, "群组名称过长", creationFailedMessage);
            lengthOK = false;
        } else {
            lengthOK = true;
        }
        return lengthOK;
    }

    //如果群组名字为空返回false
    public static boolean checkNameNotEmpty(Activity activity, CharSequence groupNameFields) {

        // Both null and zero-length names fail, through TextUtils.isEmpty.
        boolean isNotEmpty;
        if (TextUtils.isEmpty(groupNameFields)) {
            InformAlertDialog.show(activity, "请输入群组名称", creationFailedMessage);
            isNotEmpty = false;
        } else {
            isNotEmpty = true;
        }
        return isNotEmpty;
    }


    /**
     * Caps typed input at the same limits. The length checks still run at submit time.
     */
    private void setupLimits() {
        //setup the limit input chars
        ViewUtils.setMaxTextLength(groupNameInput.getTextView(), 12);
        ViewUtils.setMaxTextLength(groupDescInput, 50);
    }


    private void findViews() {
        topBar = (TopBar) findViewById(R.id.cc_top_bar);
        groupDescInput = (EditText) findViewById(R.id.et_group_desc);
        groupNameInput = (WithClearBtnTitleEditText) findViewById(R.id.cc_et_group_name);
    }

    /**
     * Set by the first call to finish, so later calls during the 200 ms delay are ignored.
     */
    private boolean finishing;

    /**
     * Hides the keyboard first, then closes the screen 200 ms later through finishActivity. Only
     * the first call schedules the close.
     */
    @Override
    public void finish() {
        if (!finishing) {
            finishing = true;
            KeyboardUtils.hideKeyboard(getCurrentFocus());

            ThreadUtils.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    finishActivity();
                }
            }, 200L);
        }
    }

    // 创建群组，并且跳转到群组信息界面
    private void createGroup(String groupName, String groupDesc) {
        Context context = ApplicationUtils.getAppContext();

        // Built with zero IDs and the current user as owner. The server assigns the real ID, which
        // is copied back in onSuccess2.
        final ContactGroupModel group = new ContactGroupModel(0L, 0L,
                groupName, groupDesc, AccountManager.getUserId(context), 0L, null, null);
        final ContactGroupMemberModel member = AccountManager.buildGroupMemberModel(context);

        // Adds the creator as the group's first member before the request is sent.
        group.addMember(member);

        getBaseActivity().showCentralProgress("");
        ContactManager.saveContactGroupRequest(group, new ObjectCallback<ContactGroupModel>() {
            @Override
            public void onSuccess2(ContactGroupModel model) {
                getBaseActivity().dismissCentralProgress();
                //保存群组信息
                ContactManager.saveContactGroup(model);
                //同步网络返回的 groupId信息
                group.setServerId(model.getServerId());
                // The member added above is given the new server ID too, before the group is
                // handed to the info screen.
                member.setGroupId(group.getServerId());
                //开启群组详情界面
                MemberInfoActivity.start(getActivity2(),
                        null, GroupMemberInfoActivityVM.createForModel(group));
                //发送广播
                Config.broadcastAction("ContactGroupsChangedNotification");
                //关闭本界面
                finishActivity();
            }

            @Override
            public void onFailure(HttpRequestError error) {
                getBaseActivity().dismissCentralProgress();
                HttpErrorHandler.showErrorDialog(getActivity2(), error);
            }
        });
    }

    /**
     * Calls the platform finish directly, skipping the delay and flag in the override. The success
     * path uses it to close right after opening the next screen.
     */
    protected void finishActivity() {
        super.finish();
    }

}
