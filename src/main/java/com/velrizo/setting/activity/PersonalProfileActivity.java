/*
 * Shows a person's profile together with a friend-action button. launch stores a
 * PersonalProfileViewModel in CentralDataPivot and puts only the returned token into the intent;
 * onCreate passes the result of getIntentDataFromCentralPivot to bindViewModel. Binding registers
 * the activity on the model, fills the contact rows, sets the top-bar right item (delete, for
 * friends only) and picks the bottom button; onUiRefresh repeats these three view steps. What a
 * tap on the bottom button does depends on whether a conversation exists and on the pendingConfirm
 * flag.
 */
package com.velrizo.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrizo.R;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IActivity;
import com.velrizo.base.data.CentralDataPivot;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.AlertDialog;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.customshapeimageview.CustomCornersImageView;
import com.velrizo.base.widget.dialog.AlertDialogVM;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.models.ContactEntity;
import com.velrizo.setting.vm.PersonalProfileViewModel;

/**
 * 个人信息页面
 */
public class PersonalProfileActivity extends BaseActivity implements IActivity<PersonalProfileViewModel> {

    /**
     * Set once the waiting-for-confirmation button is shown and never cleared in this class; while
     * it is true, a tap without a conversation sends no further application.
     */
    private boolean pendingConfirm = false;
    private PersonalProfileViewModel viewModel;

    private RelativeLayout signatureLayout;
    private RelativeLayout birthdayLayout;
    private RelativeLayout genderLayout;
    private RelativeLayout phoneLayout;
    private TopBar topBar;
    private TopBarViewModel topBarViewModel;
    private TextView nameText;
    private TextView contactText;
    private TextView genderText;
    private TextView birthText;
    private TextView signatureText;
    private TextView phoneText;
    private ImageView avatarView;
    private FrameLayout bottomButtonContainer;
    private TextView bottomButtonText;
    private CustomCornersImageView bottomButtonImage;

    /**
     * Wrapper that builds the model from raw fields; the constructor takes them in a different
     * order (name, userId, conversationId, isFromSearch, avatarUrl, phone).
     */
    public static void launchWithFields(Context context, boolean isFromSearch,
                                        long conversationId, String name, long userId,
                                        String avatarUrl, String phone) {
        launch(context, new PersonalProfileViewModel(name, userId, conversationId, isFromSearch, avatarUrl, phone));
    }

    public static void launch(Context context, PersonalProfileViewModel viewModel) {
        Intent intent = new Intent(context, PersonalProfileActivity.class);
        // The model itself stays in CentralDataPivot and only the token returned by storeData
        // travels in the intent, so the model is not serialized into the extras.
        intent.putExtra("intent_key_data_token",
                        CentralDataPivot.storeData(viewModel));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_profile);
        // Views and the top-bar model must exist before binding, because bindViewModel writes into
        // the text views and sets the right item on topBarViewModel.
        initViews();
        setupTopBar();
        initViewModel();
        setBottomButtonListener();
    }

    private void initViews() {
        topBar = (TopBar) findViewById(R.id.cc_top_bar);
        avatarView = (ImageView) findViewById(R.id.civ_avatar);
        nameText = (TextView) findViewById(R.id.tv_name);
        contactText = (TextView) findViewById(R.id.tv_contact);
        genderText = (TextView) findViewById(R.id.tv_gender);
        birthText = (TextView) findViewById(R.id.tv_birth);
        signatureText = (TextView) findViewById(R.id.tv_signature);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        birthdayLayout = (RelativeLayout) findViewById(R.id.rl_birthday);
        genderLayout = (RelativeLayout) findViewById(R.id.rl_gender);
        phoneLayout = (RelativeLayout) findViewById(R.id.rl_phone);
        signatureLayout = (RelativeLayout) findViewById(R.id.rl_signature);

        bottomButtonText = (TextView) findViewById(R.id.tv_bottom_button);
        bottomButtonImage = (CustomCornersImageView) findViewById(R.id.iv_bottom_button);
        bottomButtonContainer = (FrameLayout) findViewById(R.id.fl_bottom_button);
    }


    private void initViewModel() {
        // The cast assumes the stored object is a PersonalProfileViewModel; a null result binds
        // nothing and leaves the fields empty.
        this.bindViewModel((PersonalProfileViewModel) getIntentDataFromCentralPivot());
    }

    private void setupTopBar() {
        configureTopBar();
    }

    private void configureTopBar() {
        topBarViewModel = new TopBarViewModel();

        TopBarItemVM.TopBarIconItemVM leftItem = new TopBarItemVM.TopBarIconItemVM(R.drawable.icon_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalProfileActivity.this.finish();
            }
        });
        topBarViewModel.setLeftItem(leftItem);


        TopBarItemVM.TopBarTextItemVM titleItem = new TopBarItemVM.TopBarTextItemVM(ResUtils.getString(R.string.personal_page), -1, null);
        topBarViewModel.setTitleItem(titleItem);

        topBarViewModel.setMode(8);

        topBar.bindViewModel(topBarViewModel);
    }

    // 发好友申请 or 接受好友请求
    private void setBottomButtonListener() {
        bottomButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An existing conversation always leads to accept. Otherwise an application is
                // sent only if one is not already pending.
                if (viewModel.hasConversation()) {
                    viewModel.acceptFriend();
                } else if (!pendingConfirm) {
                    viewModel.applyFriend();
                }
            }
        });
    }

    private void showDeleteDialog() {
        AlertDialog dialog = new AlertDialog(this.getBaseActivity());
        // Not cancelable, so it closes only through its buttons; only the positive button deletes.
        // The message uses the contact's name as loaded when the dialog opens.
        dialog.setViewModel(new AlertDialogVM()
                .setCancelable(false)
                .setTitle("删除联系人")
                .setMessage(String.format("确认将联系人\"%s\"删除吗？", viewModel.loadContact().getName()))
                .setNegativeButtonText("取消")
                .setPositiveButtonText("删除", new AlertDialog.OnBtnClickWithInputListener() {
                    @Override
                    public void onClick(AlertDialog alertDialog, String editTextInput) {
                        viewModel.deleteFriend();
                    }
                }));
        dialog.show();
    }

    ///// Member setters, Views changing only /////

    // 发好友申请
    public void showAddFriendButton() {
        ViewUtils.setVisibilityRestoringAlpha(bottomButtonContainer, View.VISIBLE);
        bottomButtonImage.setStroke(ResUtils.getColor(R.color._70_percent_main_blue), UnitUtils.dipToPx(0.5));
        bottomButtonText.setTextColor(ResUtils.getColor(R.color.event_type_blue));
        bottomButtonText.setText(ResUtils.getString(R.string.add_friend));
    }

    // 好友请求确认中
    public void showWaitForConfirmButton() {
        ViewUtils.setVisibilityRestoringAlpha(bottomButtonContainer, View.VISIBLE);
        bottomButtonImage.setStroke(0, -1);
        bottomButtonImage.setBackgroundColor(ResUtils.getColor(R.color.feed_bottom_bar_bg));
        bottomButtonText.setTextColor(ResUtils.getColor(R.color.text_gray));
        bottomButtonText.setText(ResUtils.getString(R.string.wait_for_confirm));
        // Marks the request as pending so later taps of the button do not apply again.
        pendingConfirm = true;
    }

    // 好友请求确认接受
    public void showAcceptButton() {
        ViewUtils.setVisibilityRestoringAlpha(bottomButtonContainer, View.VISIBLE);
        bottomButtonImage.setStroke(0, -1);
        bottomButtonImage.setBackgroundColor(ResUtils.getColor(R.color.event_type_blue));
        bottomButtonText.setTextColor(ResUtils.getColor(R.color.white_ffffff));
        bottomButtonText.setText(ResUtils.getString(R.string.accept_invite));
    }

    public void bindContact(ContactEntity contact) {
        // A null contact leaves every field as it was.
        if (contact == null) {
            return;
        }
        ImageLoader.getInstance().displayImage(contact.getAvatar(),
                avatarView,
                ImageConfig.getAvatarFadeOptions());
        nameText.setText(contact.getName());
        contactText.setText(contact.getPhone());

        if (!TextUtils.isEmpty(contact.getGender())) {
            genderLayout.setVisibility(View.VISIBLE);
            genderText.setText(contact.getGender());
        } else {
            genderLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(contact.getNote())) {
            signatureLayout.setVisibility(View.VISIBLE);
            signatureText.setText(contact.getNote());
        } else {
            signatureLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(contact.getAddress())) {
            birthdayLayout.setVisibility(View.VISIBLE);
            birthText.setText(contact.getAddress());
        } else {
            birthdayLayout.setVisibility(View.GONE);
        }

        // Shown only when the viewer is a friend or did not arrive from search, and only when the
        // value is non-empty; for example, a non-friend opened from search never sees this row.
        if ((viewModel.isFriend() || !viewModel.isFromSearch()) &&
                !TextUtils.isEmpty(contact.getEmail())) {
            phoneLayout.setVisibility(View.VISIBLE);
            phoneText.setText(contact.getEmail());
        } else {
            phoneLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void bindViewModel(PersonalProfileViewModel viewModel) {
        // Assigned before the null check; a null model leaves the views untouched.
        this.viewModel = viewModel;

        if (viewModel != null) {
            // The activity is registered with the model before any view is filled.
            this.viewModel.setActivity(this);
            bindContact(this.viewModel.loadContact());
            updateTopBarActions();
            updateBottomButton();
        }
    }

    public void updateTopBarActions() {
        // Friends get a more icon that opens the delete dialog, and for everyone else the right
        // item is cleared; either way the whole top-bar model is bound again so the change shows.
        if (viewModel.isFriend()) {
            final TopBarItemVM.TopBarIconItemVM rightIconItemVM
                    = new TopBarItemVM.TopBarIconItemVM(R.drawable.icon_profile_more,
                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                showDeleteDialog();
                                                            }
                                                        });
            topBarViewModel.setRightItem(rightIconItemVM);
            topBar.bindViewModel(topBarViewModel);
        } else {
            topBarViewModel.setRightItem(null);
            topBar.bindViewModel(topBarViewModel);
        }
    }

    public void updateBottomButton() {
        // Checks in this order: own profile or friend hides the button; otherwise a conversation
        // shows accept; otherwise arriving from search hides it; otherwise a known contact shows
        // add. A non-friend opened from search who has a conversation still gets accept. If no
        // case matches, the container keeps its previous state.
        if (viewModel.isSelf() || viewModel.isFriend()) {
            ViewUtils.setVisibilityRestoringAlpha(bottomButtonContainer, View.GONE);
        } else {
            if (viewModel.hasConversation()) {
                showAcceptButton();
            } else if (viewModel.isFromSearch()) {
                ViewUtils.setVisibilityRestoringAlpha(bottomButtonContainer, View.GONE);
            } else if (viewModel.hasContact()) {
                showAddFriendButton();
            }
        }
    }

    @Override
    public void onUiRefresh() {
        // Repeats bindViewModel's view steps without registering the activity again, and assumes a
        // model is bound.
        bindContact(viewModel.loadContact());
        updateTopBarActions();
        updateBottomButton();
    }
}
