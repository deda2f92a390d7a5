/*
 * Base for dialog-style activities: a title-less screen from activity_dialog whose FrameLayout
 * root holds the content. Start and finish transitions are turned off, and touches outside do not
 * finish it.
 */
package com.velrizo.base.activity.dialog.abs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;

import com.velrizo.R;
import com.velrizo.base.BaseActivity;

public class AbsDialogActivity extends BaseActivity {

    private FrameLayout rootContainer;

    public static void launchDialog(Activity context, Intent intent) {
        context.startActivity(intent);
        context.overridePendingTransition(0, 0);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, hence this order.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog);
        disableFinishOnTouchOutside();
        initViews();
    }

    private void initViews() {
        // Looked up after setContentView; getRootContainer returns null until onCreate gets here.
        rootContainer = (FrameLayout) findViewById(R.id.fl_root_container);
    }

    private void disableFinishOnTouchOutside() {
        setFinishOnTouchOutside(false);
    }

    public FrameLayout getRootContainer() {
        return rootContainer;
    }

    @Deprecated
    private void hideActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }
}
