/*
 * Hosts a DialogActivityVM's content view in a dialog-like activity. start stores the view model
 * in the central data pivot, puts the returned token in the intent and launches with no
 * transition. onCreate reads the view model back and binds it, which builds the content; if
 * nothing is found it finishes.
 */
package com.velrizo.base.activity.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velrizo.base.IActivity;
import com.velrizo.base.activity.dialog.abs.AbsDialogActivity;
import com.velrizo.base.activity.dialog.vm.DialogActivityVM;
import com.velrizo.base.data.CentralDataPivot;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.widget.dialog.abs.BaseFullScreenAnimDialog;

public class DialogActivity extends AbsDialogActivity implements IActivity<DialogActivityVM> {

    private static final int DEFAULT_FLAGS = Intent.FLAG_ACTIVITY_NO_HISTORY;
    private static final int animDuration = BaseFullScreenAnimDialog.DEFAULT_ANIM_DURATION;
    private DialogActivityVM viewModel;

    public static void start(Activity context, DialogActivityVM viewModel) {
        if (viewModel != null) {
            Intent intent = new Intent(context, DialogActivity.class);
            intent.putExtra("intent_key_data_token", CentralDataPivot.storeData(viewModel));
            launchDialog(context, intent);
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogActivityVM vm = getIntentDataFromCentralPivot();
        if (vm == null) {
            // With no view model in the pivot, for example after its entry was removed, the dialog
            // closes at once.
            finish();
        } else {
            bindViewModel(vm);
        }
    }

    /** 确保应用已完成初始化；对话框创建内容前调用。 */
    public void ensureAppInitialized() {
        if (!ApplicationUtils.getZXApplication().isInitialized()) {
            ApplicationUtils.getZXApplication().initialize();
        }
    }

    @Override public void onBackPressed() {
        // backAllowed defaults to false, so back is ignored unless the view model enables it;
        // without a view model, back works normally.
        if (viewModel == null || viewModel.isBackAllowed()) {
            super.onBackPressed();
        }
    }

    @Override public void bindViewModel(DialogActivityVM vm) {
        viewModel = vm;
        if (vm != null) {
            vm.attachActivity(this);
            // Old views are removed first, so rebinding, as onUiRefresh does, replaces the content
            // instead of adding a second copy.
            getRootContainer().removeAllViews();
            getRootContainer().addView(vm.createContentView());
        }
    }

    @Override public void onUiRefresh() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    @Override public void finish() {
        super.finish();
        // Runs after super.finish, which also dismisses any progress bar and turns off the exit
        // transition.
        if (viewModel != null && viewModel.getFinishCallback() != null) {
            viewModel.getFinishCallback().run();
        }
    }
}
