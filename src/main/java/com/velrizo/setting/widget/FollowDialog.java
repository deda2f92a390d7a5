/*
 * Shows the user's avatar and name with a follow button that copies the configured WeChat account
 * to the clipboard, closes this dialog and opens a PasteDialog in its place. createContentView
 * finds the views, wires the clicks and then loads the user info, which needs the avatar and name
 * views already found.
 */
package com.velrizo.setting.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrizo.Configuration;
import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.dialog.abs.BaseFullScreenContentAlphaAnimDialog;
import com.velrizo.main.MainActivity;
import com.velrizo.setting.activity.SettingRingActivity;

public class FollowDialog extends BaseFullScreenContentAlphaAnimDialog {

    /** 用户头像 */
    private ImageView userAvatar;

    /** 用户名 */
    private TextView userName;

    /** 关注按钮 */
    private Button followButton;

    /** 关闭按钮 */
    private View closeButton1;

    /** 我的视图根节点 */
    private View rootView;

    private Activity activity;

    /**
     * 构造器
     *
     * @param context
     */
    public FollowDialog(Activity context) {
        super(context);
    }

    @Override
    protected View createContentView(Activity context, FrameLayout rootViewContainer) {
        // rootView must be set before initViews searches it.
        rootView = LayoutInflater.from(context).inflate(R.layout.follow_dialog, rootViewContainer, false);
        activity = context;

        initViews();

        bindClickListeners();

        initUserInfo();

        return rootView;
    }

    /**
     * Only delegates to loadUserInfo.
     */
    private void initUserInfo() {
        loadUserInfo();
    }

    private void loadUserInfo() {
        // Logged in, the avatar URL goes through ImageLoader with the avatar options and the name
        // is set. Otherwise the default icon and the not-logged-in string appear.
        if (AccountManager.isLoggedIn(activity.getApplicationContext())) {
            ImageLoader.getInstance()
                    .displayImage(
                            AccountManager.getAvatarUrl(activity.getApplicationContext()),
                            userAvatar,
                            ImageConfig.getAvatarOptions());

            userName.setText(AccountManager.getUserName(activity.getApplicationContext()));
        } else {
            userAvatar.setImageResource(R.drawable.icon_avatar);
            userName.setText(ResUtils.getString(R.string.have_not_login));
        }
    }

    /**
     * 绑定UI和响应逻辑
     */
    private void bindClickListeners() {

        ViewUtils.setClickListenerOrClear(closeButton1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideWithAnimation();

                FollowDialog.this.cancel();
            }
        });

        ViewUtils.setClickListenerOrClear(followButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //先将微信号复制到剪切板
                ClipboardManager clipboardManager = (ClipboardManager) activity.getApplicationContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // The label is only the clip's description; the copied text is the account from
                // Configuration.
                ClipData clip = ClipData.newPlainText("simple text copy", Configuration.getInstance().getWxAccount());
                clipboardManager.setPrimaryClip(clip);

                // This dialog fades and cancels before PasteDialog is shown, so the two never sit
                // on screen together.
                hideWithAnimation();

                FollowDialog.this.cancel();

                //弹出粘贴对话框
                PasteDialog dialog = new PasteDialog(activity);
                if (activity instanceof SettingRingActivity) {
                    ((SettingRingActivity) activity).setPasteDialog(dialog);
                } else if (activity instanceof MainActivity) {
                    ((MainActivity) activity).setPasteDialog(dialog);
                }
                dialog.show();
            }
        });


    }

    /**
     * 初始化UI控件
     */
    private void initViews() {
        userAvatar = (ImageView) rootView.findViewById(R.id.follow_dialog_user_img);
        userName = (TextView) rootView.findViewById(R.id.follow_dialog_user_name);
        followButton = (Button) rootView.findViewById(R.id.button_follow_dialog_go_to_follow);
        closeButton1 = rootView.findViewById(R.id.dialog_bind_close1);
    }

    /**
     * 隐藏Dialog
     */
    public void hideWithAnimation() {
        // Passes 100 and an alpha range from 1f to 0f to the base class animation, with no
        // callback.
        startAlphaAnimation(100, 1f, 0f, null);
    }

}
