/*
 * Shows a flipping card dialog with a follow face, which holds the logged-in user's avatar and
 * name, and a paste face that opens WeChat. createContentView finds the views first, then loads
 * the animators, wires the clicks, sets the camera distance and fills in the user info, so each
 * step finds its fields set. The follow button's job depends on flipped: before the flip it copies
 * the configured account to the clipboard and flips the card, and after it opens WeChat. The
 * animator listeners disable both buttons when the outgoing face starts turning and enable them
 * again when the incoming face finishes.
 */
package com.velrizo.setting.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrizo.Configuration;
import com.velrizo.R;
import com.velrizo.ZXApplication;
import com.velrizo.account.AccountManager;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.dialog.abs.BaseFullScreenContentAlphaAnimDialog;

public class FollowAndPasteDialog extends BaseFullScreenContentAlphaAnimDialog {

    private FrameLayout contentLayout;

    /** 关注、粘贴按钮 */
    private Button goToFollowButton;
    private Button goToPasteButton;

    /** 用户头像 */
    private ImageView userAvatar;

    /** 用户名 */
    private TextView userName;

    /** 关闭按钮 */
    private View closeButton1;
    private View closeButton2;

    /** 需要翻转部分的根节点 */
    private FrameLayout followLayout;
    private FrameLayout pasteLayout;

    /** 用于显示翻转动画 */
    private AnimatorSet flipInAnim;
    private AnimatorSet flipOutAnim;

    /** 标记是否翻转 */
    private boolean flipped;

    /** 我的视图根节点 */
    private View rootView;

    private Activity activity;

    /**
     * 构造器
     *
     * @param context
     */
    public FollowAndPasteDialog(Activity context) {
        super(context);
    }

    @Override
    protected View createContentView(Activity context, FrameLayout rootViewContainer) {
        // Not attached here; rootView must be set before initViews searches it.
        rootView = LayoutInflater.from(context).inflate(R.layout.follow_and_paste_dialog, rootViewContainer, false);
        activity = context;

        initViews();
        initAnimators();
        bindClickListeners();
        initCameraDistance();

        loadUserInfo();

        return rootView;
    }

    private void bindClickListeners() {

        ViewUtils.setClickListenerOrClear(closeButton1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideWithAnimation();

                FollowAndPasteDialog.this.cancel();
            }
        });

        ViewUtils.setClickListenerOrClear(closeButton2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideWithAnimation();

                FollowAndPasteDialog.this.cancel();
            }
        });

        // This button never flips the card back. After the first flip it only launches WeChat.
        ViewUtils.setClickListenerOrClear(goToFollowButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!flipped) {
                    //先将微信号复制到剪切板
                    ClipboardManager clipboardManager = (ClipboardManager) activity.getApplicationContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    // The label is only the clip's description; the copied text is the configured
                    // account.
                    ClipData clip = ClipData.newPlainText("simple text copy", Configuration.getInstance().getWxAccount());
                    clipboardManager.setPrimaryClip(clip);

                    toggleFlip(v);
                } else {
                    try {
                        // Opens WeChat's launcher activity by explicit component in a new task. A
                        // missing package or activity throws ActivityNotFoundException, which
                        // becomes a long toast asking the user to install WeChat.
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(cmp);
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, "检查到您手机没有安装微信，请安装后使用该功能", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Opens WeChat whatever flipped holds, with the same intent and fallback as the follow
        // button's flipped branch.
        ViewUtils.setClickListenerOrClear(goToPasteButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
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
        goToFollowButton = (Button) rootView.findViewById(R.id.button_follow_dialog_go_to_follow);
        goToPasteButton = (Button) rootView.findViewById(R.id.button_follow_dialog_go_to_paste);
        followLayout = (FrameLayout) rootView.findViewById(R.id.layout_dialog_follow_main);
        pasteLayout = (FrameLayout) rootView.findViewById(R.id.layout_dialog_paste_main);
        userAvatar = (ImageView) rootView.findViewById(R.id.follow_dialog_user_img);
        userName = (TextView) rootView.findViewById(R.id.follow_dialog_user_name);
        closeButton1 = rootView.findViewById(R.id.dialog_bind_close1);
        closeButton2 = rootView.findViewById(R.id.dialog_bind_close2);
    }

    private void initAnimators() {
        // Loaded once and reused for every flip; toggleFlip only retargets them.
        flipOutAnim = (AnimatorSet) AnimatorInflater.loadAnimator(ZXApplication.getAppContext(), R.animator.anim_out);
        flipInAnim = (AnimatorSet) AnimatorInflater.loadAnimator(ZXApplication.getAppContext(), R.animator.anim_in);

        // Disables both buttons at the start of the outgoing turn, so a tap mid-flip cannot
        // restart the shared animators.
        flipOutAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                goToFollowButton.setEnabled(false);
                goToPasteButton.setEnabled(false);
            }
        });

        // Re-enables both buttons unconditionally when the incoming face finishes, whichever
        // direction the flip went.
        flipInAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                goToFollowButton.setEnabled(true);
                goToPasteButton.setEnabled(true);
            }
        });
    }

    private void initCameraDistance() {
        int distance = 66000;
        // Camera distance in pixels scales with density; for example, density 2.0 gives 2.0 ×
        // 66000 = 132000. Both faces share it so they turn in step.
        float scale = rootView.getResources().getDisplayMetrics().density * distance;
        followLayout.setCameraDistance(scale);
        pasteLayout.setCameraDistance(scale);
    }

    /**
     * The out animator targets the face now shown and the in animator the hidden one. Both start
     * together, and flipped changes before either ends. The v argument is not read.
     */
    public void toggleFlip(View v) {
        if (!flipped) {
            flipOutAnim.setTarget(followLayout);
            flipInAnim.setTarget(pasteLayout);
            flipOutAnim.start();
            flipInAnim.start();
            flipped = true;
        } else {
            flipOutAnim.setTarget(pasteLayout);
            flipInAnim.setTarget(followLayout);
            flipOutAnim.start();
            flipInAnim.start();
            flipped = false;
        }
    }

    private void loadUserInfo() {
        // Runs once during createContentView, so a login change while the dialog is open does not
        // show here. Logged in, it loads the avatar URL through ImageLoader with the avatar
        // options and sets the user name. Otherwise it shows the default icon and the
        // not-logged-in string.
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
     * 隐藏Dialog
     */
    public void hideWithAnimation() {
        // Passes 100 and an alpha range from 1f to 0f to the base class animation, with no
        // callback.
        startAlphaAnimation(100, 1f, 0f, null);
    }
}
