/*
 * Shows a two-faced card dialog that runs a WeChat bind-then-follow flow by flipping from a bind
 * face to a paste face. createContentView inflates the layout, finds the views, wires the clicks,
 * loads the flip animators and sets the camera distance, in that order, because each step reads
 * fields that an earlier step fills. The state field decides which of the bind and follow buttons
 * is enabled. A follow click copies the configured account to the clipboard, switches state to
 * PASTE and flips the card. The animator listeners lock the controls while the card turns; once it
 * is flipped, tapping the paste area opens WeChat.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.velrizo.Configuration;
import com.velrizo.R;
import com.velrizo.ZXApplication;
import com.velrizo.account.AccountManager;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.Utils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.dialog.abs.BaseFullScreenContentAlphaAnimDialog;
import com.velrizo.setting.activity.BoundWxActivity;

public class BindAndFollowDialog extends BaseFullScreenContentAlphaAnimDialog {

    public static final String needDisplayKey = "NEED_DISPLAY";

    public static final String alreadyDisplayKey = "ALREADY_DISPLAY";

    /** 文字提示 */
    private TextView hintText;

    /** 弹框上的图片 */
    private View bindImage;

    /** 关闭按钮 */
    private View closeButton2;

    /** 关闭按钮 */
    private View closeButton3;

    /** 绑定按钮 */
    private Button bindButton;

    /** 关注按钮 */
    private Button followButton;

    /** 我的视图根节点 */
    private View rootView;

    /** 需要翻转部分的根节点 */
    private FrameLayout bindLayout;
    private FrameLayout pasteLayout;

    /** 后半部分被点击的页面区域 */
    private LinearLayout pasteTrigger;

    /** 用于显示翻转动画 */
    private AnimatorSet flipInAnim;
    private AnimatorSet flipOutAnim;

    /** 标记是否翻转 */
    private boolean flipped;

    /**
     * Current step of the flow, set to BIND in initViews; only updateButtonStates turns it into
     * button looks.
     */
    private State state;

    private Activity activity;

    /**
     * Only BIND versus anything else matters to the buttons: BIND enables the bind button alone,
     * while FOLLOW and PASTE both enable the follow button alone.
     */
    public enum State {
        BIND,
        FOLLOW,
        PASTE
    }

    /**
     * 构造器
     *
     * @param context
     */
    public BindAndFollowDialog(Activity context) {
        super(context);
    }

    @Override
    protected View createContentView(Activity context, FrameLayout rootViewContainer) {
        // Not attached here, and the returned view is what createContentView hands back; rootView
        // must be set before initViews, which searches it.
        rootView = LayoutInflater.from(context).inflate(R.layout.bind_and_follow_dialog, rootViewContainer, false);
        activity = context;

        initViews();

        bindClickListeners();

        initAnimators();
        initCameraDistance();

        return rootView;
    }

    /**
     * 绑定UI和响应逻辑
     */
    private void bindClickListeners() {

        // Acts only after the flip to the paste face. It opens WeChat's launcher activity by
        // explicit component in a new task. If that package or activity is missing, the resulting
        // ActivityNotFoundException becomes a long toast asking the user to install WeChat.
        ViewUtils.setClickListenerOrClear(pasteTrigger, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flipped) {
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
            }
        });

        ViewUtils.setClickListenerOrClear(closeButton2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts the fade and cancels at once; the other close button does the same.
                hideWithAnimation();

                BindAndFollowDialog.this.cancel();
            }
        });

        ViewUtils.setClickListenerOrClear(closeButton3, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideWithAnimation();

                BindAndFollowDialog.this.cancel();
            }
        });

        ViewUtils.setClickListenerOrClear(bindButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBindButtonClick();
            }
        });

        ViewUtils.setClickListenerOrClear(followButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //先将微信号复制到剪切板
                ClipboardManager clipboardManager = (ClipboardManager) activity.getApplicationContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // The label is only the clip's description; the copied text is the account from
                // Configuration, ready to paste once WeChat opens.
                ClipData clip = ClipData.newPlainText("simple text copy", Configuration.getInstance().getWxAccount());
                clipboardManager.setPrimaryClip(clip);

                // State is set before the flip so that the flip-in end listener's
                // updateButtonStates sees PASTE and leaves the follow button enabled.
                setState(State.PASTE);
                toggleFlip(v);
            }
        });
    }

    /**
     * 初始化UI控件
     */
    private void initViews() {
        hintText = (TextView) rootView.findViewById(R.id.dialog_bind_hint_text);
        bindImage = rootView.findViewById(R.id.dialog_bind_img);
        closeButton2 = rootView.findViewById(R.id.dialog_bind_close2);
        closeButton3 = rootView.findViewById(R.id.dialog_bind_close3);
        bindButton = (Button) rootView.findViewById(R.id.button_dialog_bind);
        followButton = (Button) rootView.findViewById(R.id.button_dialog_follow);
        bindLayout = (FrameLayout) rootView.findViewById(R.id.layout_dialog_bind_main);
        pasteLayout = (FrameLayout) rootView.findViewById(R.id.layout_dialog_paste_main);


        pasteTrigger = (LinearLayout) rootView.findViewById(R.id.go_to_paste);
        // Stays hidden until a flip to the paste face finishes, when the flip-in end listener
        // shows it.
        pasteTrigger.setVisibility(View.INVISIBLE);

        //默认按钮样式
        state = State.BIND;
        updateButtonStates();

    }

    /**
     * Sets the enabled flag, background and text color of both buttons from state. It needs
     * initViews to have run, since it reads both buttons and rootView. It runs from initViews,
     * from the flip-in end listener, or from an outside caller after setState.
     */
    public void updateButtonStates(){
        Log.e("state", state.toString());
        if (State.BIND.equals(state)) {
            followButton.setEnabled(false);
            followButton.setBackgroundResource(R.drawable.button_shape_disable);
            followButton.setTextColor(rootView.getResources().getColor(R.color.gray_bcbcbc));
            bindButton.setEnabled(true);
            bindButton.setBackgroundResource(R.drawable.button_shape);
            bindButton.setTextColor(rootView.getResources().getColor(R.color.bg_white));
        } else {
            bindButton.setEnabled(false);
            bindButton.setBackgroundResource(R.drawable.button_shape_disable);
            bindButton.setTextColor(rootView.getResources().getColor(R.color.gray_bcbcbc));
            followButton.setEnabled(true);
            followButton.setBackgroundResource(R.drawable.button_shape);
            followButton.setTextColor(rootView.getResources().getColor(R.color.bg_white));
        }
    }

    /**
     * 隐藏Dialog
     */
    public void hideWithAnimation() {
        // Passes 100 and an alpha range from 1f to 0f to the base class animation, with no
        // completion callback.
        startAlphaAnimation(100, 1f, 0f, null);
    }

    /**
     * 绑定按钮的点击监听事件
     */
    public void onBindButtonClick() {
        // Does nothing when nobody is logged in. With a login but no stored WeChat nickname, it
        // asks WeChat for authorisation. With a nickname present, the account counts as bound and
        // BoundWxActivity opens.
        if (AccountManager.isLoggedIn(ApplicationUtils.getAppContext())) {
            if (TextUtils.isEmpty(AccountManager.getWechatUserNickname(ApplicationUtils.getAppContext()))) {
                //微信客户端登录授权
                if(Utils.isWeChatInstalled(ApplicationUtils.getAppContext())) {
                    SendAuth.Req req = new SendAuth.Req();
                    // Requests the user-info scope; the state string travels with the request so
                    // the response can be matched to this bind.
                    req.scope = "snsapi_userinfo";
                    req.state = "velrizo_wechat_bind";
                    // Returns without waiting; nothing in this dialog reads the authorisation
                    // response.
                    ZXApplication.wxApi.sendReq(req);
                } else {
                    Toast.makeText(ApplicationUtils.getAppContext(),"请安装微信", Toast.LENGTH_LONG).show();
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(activity, BoundWxActivity.class);
                activity.startActivity(intent);
            }
        }
    }

    private void initAnimators() {
        // Each set is loaded once and reused for every flip; toggleFlip only retargets them.
        flipOutAnim = (AnimatorSet) AnimatorInflater.loadAnimator(ZXApplication.getAppContext(), R.animator.anim_out);
        flipInAnim = (AnimatorSet) AnimatorInflater.loadAnimator(ZXApplication.getAppContext(), R.animator.anim_in);

        // Locks both buttons and the paste area as the outgoing face starts turning, so a tap
        // mid-flip cannot restart the shared animators or launch WeChat.
        flipOutAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                bindButton.setEnabled(false);
                followButton.setEnabled(false);
                pasteTrigger.setClickable(false);
            }
        });

        flipInAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Re-applies the current state to both buttons, enabling only the one it allows.
                updateButtonStates();

                // By now flipped already names the new face, because toggleFlip sets it right
                // after starting. True reveals and arms the paste area; false keeps it
                // unclickable.
                if (flipped) {
                    pasteTrigger.setVisibility(View.VISIBLE);
                    pasteTrigger.setClickable(true);
                } else {
                    pasteTrigger.setClickable(false);
                }
            }
        });
    }

    private void initCameraDistance() {
        int distance = 66000;
        // The camera distance in pixels scales with screen density so the rotation looks alike
        // across screens; for example, density 3.0 gives 3.0 × 66000 = 198000. Both faces get the
        // same value.
        float scale = rootView.getResources().getDisplayMetrics().density * distance;
        bindLayout.setCameraDistance(scale);
        pasteLayout.setCameraDistance(scale);
    }

    /**
     * The out animator always targets the face now shown and the in animator the hidden one. Both
     * start together, and flipped changes immediately, before either ends. The v argument is not
     * read.
     */
    public void toggleFlip(View v) {
        if (!flipped) {
            flipOutAnim.setTarget(bindLayout);
            flipInAnim.setTarget(pasteLayout);
            flipOutAnim.start();
            flipInAnim.start();
            flipped = true;
            // Interim value; the flip-in end listener sets the clickability that remains after the
            // flip.
            pasteTrigger.setClickable(false);
        } else {
            flipOutAnim.setTarget(pasteLayout);
            flipInAnim.setTarget(bindLayout);
            flipOutAnim.start();
            flipInAnim.start();
            flipped = false;
            pasteTrigger.setClickable(true);
        }
    }

    /**
     * Stores the value only; the buttons keep their look until updateButtonStates runs.
     */
    public void setState(State state) {
        this.state = state;
    }
    public State getState() {
        return state;
    }
}
