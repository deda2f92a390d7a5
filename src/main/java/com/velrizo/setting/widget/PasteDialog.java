/*
 * Shows a dialog whose button opens WeChat's launcher screen, plus a close button that fades the
 * dialog and cancels it. createContentView finds the views before wiring the clicks, because the
 * listeners attach to those views.
 */
package com.velrizo.setting.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.velrizo.R;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.dialog.abs.BaseFullScreenContentAlphaAnimDialog;

public class PasteDialog extends BaseFullScreenContentAlphaAnimDialog {

    /** 粘贴按钮 */
    private Button goToPasteButton;

    /** 关闭按钮 */
    private View closeButton2;

    /** 我的视图根节点 */
    private View rootView;

    private Activity activity;

    /**
     * 构造器
     *
     * @param context
     */
    public PasteDialog(Activity context) {
        super(context);
    }

    @Override
    protected View createContentView(Activity context, FrameLayout rootViewContainer) {
        // Not attached here; rootView must be set before initViews searches it.
        rootView = LayoutInflater.from(context).inflate(R.layout.paste_dialog, rootViewContainer, false);
        activity = context;

        initViews();

        bindClickListeners();

        return rootView;
    }

    /**
     * 绑定UI和响应逻辑
     */
    private void bindClickListeners() {

        ViewUtils.setClickListenerOrClear(closeButton2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideWithAnimation();

                PasteDialog.this.cancel();
            }
        });

        ViewUtils.setClickListenerOrClear(goToPasteButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens WeChat's launcher activity by explicit component in a new task. A missing
                // package or activity throws ActivityNotFoundException, which becomes a long toast
                // asking the user to install WeChat.
                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    ComponentName cmp = new ComponentName("com.tencent.mm" ,"com.tencent.mm.ui.LauncherUI");
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "检查到您手机没有安装微信，请安装后使用该功能", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 初始化UI控件
     */
    private void initViews() {

        closeButton2 = rootView.findViewById(R.id.dialog_bind_close2);
        goToPasteButton = (Button) rootView.findViewById(R.id.button_follow_dialog_go_to_paste);
    }

    /**
     * 隐藏Dialog
     */
    public void hideWithAnimation() {
        // Passes 100 and an alpha range from 1f to 0f to the base class animation, with no
        // completion callback.
        startAlphaAnimation(100, 1f, 0f, null);
    }
}
