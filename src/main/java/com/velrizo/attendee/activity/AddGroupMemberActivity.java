/*
 * Full-screen host for AddParticipantFragment. start does not put the view model in the intent; it
 * stores it in CentralDataPivot and passes the returned token as the "intent_key_data_token"
 * extra. onCreate gets the view model back through getIntentDataFromCentralPivot, builds a bare
 * FrameLayout as the content and adds the fragment bound to that view model. A null view model
 * gives a toast in start, or an immediate finish in onCreate.
 */
package com.velrizo.attendee.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velrizo.R;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.data.CentralDataPivot;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.editevent.fragment.AddParticipantFragment;
import com.velrizo.editevent.vm.AddParticipantFragmentVM;

public class AddGroupMemberActivity extends BaseActivity {

    private AddParticipantFragment fragment;

    public static void start(Activity activity, AddParticipantFragmentVM viewModel) {
        if (viewModel == null) {
            ViewUtils.showShortToast("邀请联系人出现错误,请检查后重试");
            return;
        }
        Intent intent = new Intent(activity, AddGroupMemberActivity.class);
        intent.putExtra("intent_key_data_token", CentralDataPivot.storeData(viewModel));
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(getActivity2());
        // The id must be set before the transaction, because the fragment is added into the
        // container found by R.id.fl_root_container.
        frameLayout.setId(R.id.fl_root_container);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(frameLayout);

        AddParticipantFragmentVM fragmentVM = (AddParticipantFragmentVM) getIntentDataFromCentralPivot();
        if (fragmentVM == null) {
            finish();
            return;
        }
        fragment = new AddParticipantFragment();
        fragment.bindViewModel(fragmentVM);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_root_container, fragment, null).commit();
        // Runs the add right away, so the fragment is attached before onCreate returns.
        getSupportFragmentManager().executePendingTransactions();
    }
}
