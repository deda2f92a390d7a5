/*
 * Lets the user look up a friend by server search, alongside a list supplied by
 * AddFriendActivityViewModel. onCreate finds the views and attaches listeners, then takes the view
 * model handed over by the launching screen and binds it. Binding builds the top bar, attaches the
 * view model's adapter and loads phone contacts. Typing switches between showing that list and
 * showing the clear button. The keyboard search action sends the text to
 * ContactRequest.searchFriend, which opens PersonalProfileActivity on success or an alert on
 * failure.
 */
package com.velrizo.setting.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IActivity;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.contact.ContactRequest;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.ContactEntity;
import com.velrizo.setting.vm.AddFriendActivityViewModel;
import com.velrizo.setting.vm.PersonalProfileViewModel;

import org.json.JSONObject;

public class AddFriendActivity extends BaseActivity implements IActivity<AddFriendActivityViewModel> {

    public static final String TAG = "AddFriendActivity";
    /**
     * Keys read from the searchFriend response: the user object sits under KEY_USER and an integer
     * under KEY_IS_FRIEND. FriendsListActivity reads the same response through these constants.
     */
    public static final String KEY_USER = "user";
    public static final String KEY_IS_FRIEND = "isFriend";

    private AddFriendActivityViewModel viewModel;

    EditText searchInput;
    ImageView clearButton;
    FrameLayout fragmentContainer;
    private ListView listView;
    private TopBar topBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_search_friend);
        findViews();
        setListeners();
        // Views and listeners come first because bindViewModel writes to topBar and listView. This
        // local variable holds the object fetched through BaseActivity; the field of the same name
        // is set only inside bindViewModel.
        AddFriendActivityViewModel viewModel = (AddFriendActivityViewModel) getIntentDataFromCentralPivot();
        if (viewModel == null) {
            // Without a view model there is nothing to bind, and the scan button would have no
            // target, so the screen closes at once.
            finish();
        } else {
            bindViewModel(viewModel);
        }
    }

    private void findViews() {
        topBar = (TopBar) findViewById(R.id.cc_top_bar);
        searchInput = (EditText) findViewById(R.id.et_search_friend_input);
        clearButton = (ImageView) findViewById(R.id.iv_search_friend_delete_input);
        fragmentContainer = (FrameLayout) findViewById(R.id.fl_fragment_container);
        listView = ((ListView) findViewById(R.id.list_view));
    }

    /**
     * Called from bindViewModel rather than onCreate because the right scan icon calls
     * viewModel.openScanner, which needs the field already set.
     */
    private void initTopBar() {
        TopBarViewModel topBarViewModel = new TopBarViewModel();
        topBarViewModel.setLeftItem(new TopBarItemVM.TopBarIconItemVM(R.drawable.icon_back_gray, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }));
        topBarViewModel.setTitleItem(new TopBarItemVM.TopBarTextItemVM(ResUtils.getString(R.string.to_add_friend)));
        topBarViewModel.setRightItem(new TopBarItemVM.TopBarIconItemVM(R.drawable.icon_scan, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.openScanner();
            }
        }));
        topBar.bindViewModel(topBarViewModel);
    }

    private void setListeners() {
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also runs afterTextChanged below, which shows the list and
                // hides this button. The explicit calls here give the same result, and then the
                // keyboard is closed.
                searchInput.setText("");
                ViewUtils.setVisibilityIfChanged(listView, View.VISIBLE);
                clearButton.setVisibility(View.GONE);
                KeyboardUtils.hideKeyboard(getCurrentFocus());
            }
        });

        // listen text change
        searchInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            public void afterTextChanged(Editable editable) {

                // The text is trimmed first, so input of only spaces counts as empty and leaves
                // the list visible with the clear button hidden. Any other character hides the
                // list and shows the clear button.
                String input = editable.toString().trim();

                if (!TextUtils.isEmpty(input)) {
                    ViewUtils.setVisibilityIfChanged(listView, View.GONE);
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    ViewUtils.setVisibilityIfChanged(listView, View.VISIBLE);
                    clearButton.setVisibility(View.GONE);
                }

            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a request; every other editor action
                // goes straight to the return below.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideKeyboard(getCurrentFocus());
                    // Unlike the watcher, this sends the raw, untrimmed text to the server.
                    String input = searchInput.getText().toString();
                    // The central progress is dismissed in both callbacks before the profile
                    // screen or the alert appears.
                    showCentralProgress("正在查询");
                    ContactRequest.searchFriend(input, new HttpCallback() {

                        @Override
                        public void onSuccess(JSONObject data) {
                            Log.d(TAG,data.toString());
                            dismissCentralProgress();
                            JSONObject userJsonObject = data.optJSONObject(KEY_USER);
                            ContactEntity newFriend = new ContactEntity();
                            newFriend.updateFromJson(userJsonObject);
                            // optInt gives 0 when KEY_IS_FRIEND is missing or not numeric, so the
                            // entity's type falls back to 0 in that case.
                            newFriend.setType(data.optInt(KEY_IS_FRIEND));
                            PersonalProfileActivity.launch(AddFriendActivity.this, new PersonalProfileViewModel(newFriend));
                        }

                        @Override
                        public void onFailure(HttpRequestError errorInfo) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(AddFriendActivity.this);
                            // Codes 1 to 4 get fixed texts, and codes 2 and 4 share the same one.
                            // Any other code is turned into text by
                            // HttpErrorHandler.getErrorMessage.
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

                            dismissCentralProgress();
                            builder.create().show();

                        }
                    });
                }

                // Returning false tells the editor the action was not consumed, so its default
                // handling still runs after the request has been sent.
                return false;
            }
        });
    }

    /**
     * Public so code outside this class can reveal the fragment container; nothing in this class
     * hides it again.
     */
    public void showFragmentContainer() {
        fragmentContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindViewModel(AddFriendActivityViewModel viewModel) {
        this.viewModel = viewModel;
        // Gives the view model a reference back to this activity before the top bar or the list
        // uses it.
        this.viewModel.setActivity(this);

        // The top bar is built first, then the adapter is attached, and only then does
        // loadPhoneContacts run.
        initTopBar();
        listView.setAdapter(viewModel.getAdapter());

        viewModel.loadPhoneContacts();
    }

    @Override
    public void onUiRefresh() {
        // Rebinding reruns the whole of bindViewModel: a new top bar, the adapter attached again
        // and phone contacts loaded again. It is skipped while no view model has been bound.
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }
}
