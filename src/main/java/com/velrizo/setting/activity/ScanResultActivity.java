/*
 * Displays a scanned text result passed in the "scan_result" extra, beneath a status bar made
 * fully transparent. On KitKat and later the content container gets a top margin equal to the
 * status bar height so the transparent bar does not cover the text. The back icon finishes the
 * activity. onActivityResult updates the same text view when a REQUEST_SCAN result comes back, and
 * setTranslucentStatus toggles the translucent-status window flag.
 */
package com.velrizo.setting.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.utils.DisplayUtil;
import com.velrizo.systembar.SystemBarTintManager;

/**
 * 扫描结果显示
 */
public class ScanResultActivity extends BaseActivity {

    public TextView resultView;
    public static final int REQUEST_SCAN = 1;

    LinearLayout backgroundLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan);

        resultView = (TextView) findViewById(R.id.scan_result);

        backgroundLayout = (LinearLayout) findViewById(R.id.ll_scanresult_background);

        // 小于4.4系统不需要减去状态栏高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // New FrameLayout params copy only the width and height of the existing ones, so any
            // other layout attributes are replaced; this relies on the container sitting in a
            // FrameLayout.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    backgroundLayout.getLayoutParams().width,
                    backgroundLayout.getLayoutParams().height);
            lp.setMargins(0, DisplayUtil.getStatusBarHeight(getApplicationContext()), 0, 0);
            backgroundLayout.setLayoutParams(lp);
        }

        // 设置状态栏完全透明
        SystemBarTintManager.setStatusBarTint(this, Color.TRANSPARENT);

        // back键
        ImageView backButton = (ImageView) findViewById(R.id.scan_result_iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        // If the extra is absent, getStringExtra returns null and the TextView shows empty text.
        String result = intent.getStringExtra("scan_result");
        resultView.setText(result);
    }

    /**
     * 系统回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SCAN:
                TextView displayText = (TextView) findViewById(R.id.scan_result);
                // RESULT_OK copies the returned text, RESULT_CANCELED shows a fixed message, and
                // any other result code leaves the text as it was.
                if (resultCode == RESULT_OK) {
                    String result = data.getStringExtra("scan_result");
                    displayText.setText(result);
                } else if (resultCode == RESULT_CANCELED) {
                    displayText.setText("没有扫描出结果");
                }
                break;
            default:
                break;
        }
    }

    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets only the translucent-status bit and AND with its complement clears only that
            // bit, leaving every other window flag as it was; setAttributes then applies the
            // change.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

}
