/*
 * Shows the phone number already bound to the account, with a bottom button that opens
 * ChangePhoneActivity. The number is read from AccountManager in onResume rather than onCreate, so
 * it is current again when the user returns from changing it. The top bar offers only a back
 * action and the screen title.
 */
package com.velrizo.setting.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.setting.vm.BottomButtonViewModel;
import com.velrizo.setting.widget.BottomButton;

public class BoundPhoneActivity extends BaseActivity {

    private TopBar topBar;
    private ViewGroup rootContainer;
    TextView phoneInfoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bound_phone);
        // findViews must run before initViews, which binds the top bar and adds the button to
        // rootContainer.
        findViews();
        ensureAppInitialized();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //显示手机号
        phoneInfoView.setText("已绑定手机号：" + AccountManager.getPhone(this));
    }

    private void ensureAppInitialized() {
    }

    private void findViews() {
        rootContainer = (ViewGroup) findViewById(R.id.ll_root_container);
        topBar = (TopBar) findViewById(R.id.cc_top_bar);
        phoneInfoView = (TextView) findViewById(R.id.tv_phone_information);

    }

    private void initViews() {
        setupTopBar();
        addChangeButton();
    }

    private void addChangeButton() {
        // The button is inflated against rootContainer and then appended as its last child, so it
        // appears below the views from the layout file.
        BottomButton bottomButton = new BottomButton(getActivity2()).inflate(getActivity2(), rootContainer);
        bottomButton.bindViewModel(new BottomButtonViewModel(ResUtils.getString(R.string.change_phone),
                ResUtils.getColor(R.color.text_blue), ResUtils.getColor(R.color.bg_white),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openChangePhone();
                    }
                }));
        rootContainer.addView(bottomButton.getAndroidView());
    }

    private void openChangePhone() {
        ChangePhoneActivity.start(getActivity2());
    }

    private void setupTopBar() {

        // A back icon with the bind-phone title; clicking it behaves like the system back key, and
        // the final argument is passed as null.
        TopBarViewModel viewModel = TopBarViewModel.Factory.create(R.drawable.icon_back_gray,
                ResUtils.getString(R.string.bind_phone), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }, null);
        topBar.bindViewModel(viewModel);
    }
}
