/*
 * Lets the user choose which of two accounts to keep when merging: the current account or the
 * contact account, each shown with an avatar, a name and a schedule count. onCreate finds the
 * views, builds a MergeAccountViewModel from the launch Intent's extras and binds it. Binding
 * gives the view model this activity through bindUi, connects both buttons to mergeAccount and
 * paints the screen once through onUiRefresh.
 */
package com.velrizo.setting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IActivity;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.setting.vm.MergeAccountViewModel;

/**
 * 合并账号页：微信号已注册过账号时，由WXEntryActivity打开，选择保留哪个账号。
 */
public class MergeAccountActivity extends BaseActivity implements IActivity<MergeAccountViewModel> {

    private MergeAccountViewModel viewModel;
    private TopBar topBar;
    private ImageView accountAvatarView;
    private TextView accountNameView;
    private TextView accountEventsView;
    private ImageView contactAvatarView;
    private TextView contactNameView;
    private TextView contactEventsView;
    private Button mergeToThisButton;
    private Button mergeToOriginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge_account);
        topBar = (TopBar) findViewById(R.id.cc_top_bar);
        accountAvatarView = (ImageView) findViewById(R.id.iv_account_avatar);
        accountNameView = (TextView) findViewById(R.id.tv_account_name);
        accountEventsView = (TextView) findViewById(R.id.tv_account_events);
        contactAvatarView = (ImageView) findViewById(R.id.iv_contact_avatar);
        contactNameView = (TextView) findViewById(R.id.tv_contact_name);
        contactEventsView = (TextView) findViewById(R.id.tv_contact_events);
        mergeToThisButton = (Button) findViewById(R.id.btn_merge_to_this);
        mergeToOriginButton = (Button) findViewById(R.id.btn_merge_to_origin);
        topBar.bindViewModel(TopBarViewModel.Factory.create(R.drawable.icon_back_gray, "合并账号", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, null));

        // The extras must be loaded before bindViewModel, because binding renders straight away
        // from the view model's getters.
        MergeAccountViewModel viewModel = new MergeAccountViewModel();
        viewModel.loadIntentExtras(getIntent());
        bindViewModel(viewModel);
    }

    @Override
    public void bindViewModel(MergeAccountViewModel viewModel) {
        this.viewModel = viewModel;
        viewModel.bindUi(this);
        mergeToThisButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field through MergeAccountActivity.this rather than a captured local,
                // so a later bindViewModel with another model takes effect without rewiring the
                // buttons. The two buttons differ only in the flag: true here, false on
                // mergeToOriginButton.
                MergeAccountActivity.this.viewModel.mergeAccount(true);
            }
        });
        mergeToOriginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MergeAccountActivity.this.viewModel.mergeAccount(false);
            }
        });
        // Fills the views at once so they are not left blank until the next refresh.
        onUiRefresh();
    }

    @Override
    public void onUiRefresh() {
        // getAccountName/getContactName give the avatars, getAccountId/getContactId the names.
        viewModel.loadAvatar(viewModel.getAccountName(), accountAvatarView);
        accountNameView.setText(viewModel.getAccountId());
        // The count is joined to the unit text, so a count of 3 shows as "3个日程".
        accountEventsView.setText(viewModel.getEventsCount() + "个日程");
        viewModel.loadAvatar(viewModel.getContactName(), contactAvatarView);
        contactNameView.setText(viewModel.getContactId());
        contactEventsView.setText(viewModel.getContactEventCount() + "个日程");
    }
}
