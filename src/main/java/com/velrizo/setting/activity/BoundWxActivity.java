/*
 * Displays the nickname of the WeChat account bound to the user, read from AccountManager, under a
 * top bar titled for WeChat binding whose back icon acts like the system back key.
 */
package com.velrizo.setting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.topbar.TopBarViewModel;

public class BoundWxActivity extends BaseActivity {

    TextView wxInfoView;
    View statusBarView;
    private TopBar topBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bound_wx);
        initViews();
    }

    private void initViews() {
        // The views are assigned before setupTopBar, which binds topBar.
        topBar = (TopBar) findViewById(R.id.cc_top_bar);
        wxInfoView = (TextView) findViewById(R.id.tv_wx_information);
        statusBarView = findViewById(R.id.v_status_bar);

        // The nickname is read only once in onCreate, so the label does not refresh if the value
        // changes while this screen sits in the back stack.
        wxInfoView.setText("已绑定微信号：" + AccountManager.getWechatUserNickname(this));
        setupTopBar();
    }

    private void setupTopBar() {
        TopBarViewModel viewModel = TopBarViewModel.Factory.create(R.drawable.icon_back_gray, "绑定微信", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, null);
        topBar.bindViewModel(viewModel);
    }
}
