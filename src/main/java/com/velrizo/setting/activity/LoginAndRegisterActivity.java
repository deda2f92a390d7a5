/*
 * Hosts sign-in, sign-up and password-reset screens as three pages of a ViewPager that cannot be
 * swiped, plus a sign-up details form in the activity layout that is animated in over the pager
 * content. onCreate inflates the page layouts, choosing a WeChat-based or a phone-based sign-up
 * page by whether WeChat is installed. It then wires keyboard handling, animations, the adapter,
 * the tab cursor and each page's listeners, in that order, because later steps use views found by
 * earlier ones. Each form checks its input locally, calls UserRequest or AccountManager, and ends
 * the activity through finishWithResult once an account is stored. Two verification-code
 * countdowns share one lazily created Timer whose tasks post back to the UI thread, and onDestroy
 * cancels it.
 */
package com.velrizo.setting.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.velrizo.Configuration;
import com.velrizo.R;
import com.velrizo.ZXApplication;
import com.velrizo.account.AccountManager;
import com.velrizo.account.UserRequest;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.interpolator.BestHighLevelDecelerateInterpolator;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.style.BtnStyleVM;
import com.velrizo.base.thirdparty.wechat.Wechat;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.base.utils.DisplayUtil;
import com.velrizo.base.utils.ImageUtils;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ScreenUtils;
import com.velrizo.base.utils.StyleUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.Utils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.ScrollableViewPager;
import com.velrizo.base.widget.TopToast;
import com.velrizo.base.widget.ripple.OnRippleEndClickListener;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 登录与注册 Activity
 */
public class LoginAndRegisterActivity extends BaseActivity implements View.OnClickListener, ScreenUtils.BottomViewHandler {
    private static final String TAG = "LoginAndRegisterActivity";

    /**
     * 动画的周期时间
     */
    public static final int ANIM_DURATION_MS = 800;
    /**
     * The four sign-up detail inputs come from the activity layout in initSignupDetailViews, not
     * from a pager page. getPhone, getVerifyCode, getPassword and getUsername read them.
     */
    EditText signupDetailsPhoneInput;//用于登录的手机号
    EditText signupVerifyCodeInput;//验证码
    EditText signupPasswdInput;//自己设置的密码
    EditText signupUsernameInput;//用户名

    //第一部分 整体滑动View
    private List<View> pageViews = new ArrayList<>();//登陆注册和忘记密码的布局
    /**
     * initCursor calls setScrollable(false), so swiping is off and pages change only through
     * setCurrentItem calls.
     */
    private ScrollableViewPager viewPager;//登录、注册、忘记密码页面的 ViewPager
    /**
     * Starts at 1 so that the first switchTab(0, false) from initCursor passes its currentPage
     * check and moves the cursor under the sign-up tab. switchTab overwrites it with every page it
     * receives.
     */
    private int currentPage = 1;//当前页码
    private TextView signInTab, signUpTab;//登录和注册tab
    private ImageView cursorImage;//tab下方的选中线
    private int cursorWidth;//CursorIcon宽度
    private int cursorOffset;//CursorIcon偏移量
    /**
     * The horizontal distance between the cursor's two resting places. initCursor computes it as
     * two offsets plus the cursor width, which comes to about half the screen width.
     */
    private int cursorSlideDistance;//点击注册时需要滑动的距离
    /**
     * initViews inflates only one of signupView and signupWechatView, chosen by isWechatInstalled;
     * the other stays null for the activity's lifetime.
     */
    private View loginView, signupView,signupWechatView, forgetPasswdView;//登陆、注册、忘记密码页面布局文件
    /**
     * Passed to the keyboard listener in setupKeyboardHandling, together with this activity acting
     * as the BottomViewHandler.
     */
    private View scrollableContainer;//包含有 “密码” 或 “验证码获取按钮” 或 “忘记密码” 的页面的主内容控件 用于键盘监听 隐藏或显示内容
    private View registerWithPhoneView;

    //第二部分 注册按钮 详细信息
    AnimationSet showContainerAnim;//显示 注册详细信息
    /**
     * initAnimations builds these animations once, and every show and hide of the details form
     * reuses them. showContainerAnim runs both on the details form when it opens and on the
     * welcome container when it returns.
     */
    AnimationSet hideContainerAnim;//隐藏 注册详细信息
    Animation showTitleAnim;//显示 标题头
    Animation hideTitleAnim;//影藏 标题头
    /**
     * Its end listener sets the details container GONE, so the container stays drawn until the
     * slide has finished.
     */
    Animation slideOutAnim;//向下退场动画
    ImageView closeButton;//注册详细信息的关闭按钮

    private ImageView phoneIcon;//注册详细信息 手机号好码左侧默认图标
    private ImageView verifyCodeIcon;//注册详细信息 验证码左侧默认图标
    private ImageView usernameIcon;//注册详细信息 用户名左侧默认图标
    private ImageView passwdIcon;//注册详细信息 密码左侧默认图标
    View directUseView;//直接使用

    private View agreementContainer;//同意协议 VIew

    /**
     * Keyed by the four detail EditTexts. The focus listener looks up the focused field here and
     * highlightIcon walks the values, so a field absent from the map gets no highlighted icon.
     */
    private Map<View, ImageView> viewIconMap = new HashMap<>();//注册详细信息 输入框与其左侧图标的对应关系

    /**
     * Time of the last back press that showed the exit hint. onBackPressed compares the next press
     * against it using a 2000 ms window.
     */
    private long lastBackPressTime;//返回上次按压时间

    TextView titleText;// 注册详细信息标题
    LinearLayout welcomeContainer;//没有点击注册详细信息，按钮显示 的那部分view
    LinearLayout signupContainer;//注册详细信息

    //第三部分 登录信息
    EditText signinPhoneInput;//登录页面手机号码输入框
    EditText signinPasswdInput;//登录页面密码输入框
    TextView forgetPasswdLink;//忘记密码文字 按钮 可点击
    ImageView signinNextButton; //点击登录提交服务器

    //第四部分 注册信息
    EditText signupPhoneInput;//注册页面手机号输入框
    RelativeLayout signupWechatLayout;//注册页面下一步 布局 点击获取验证码
    TextView signupNextStep;    //下一步文字
    Button signupConfirmButton; //注册界面 提交的按钮
    TextView signupGetVerifyCodeButton; //注册界面获取验证码 文字控件

    //第五部分 忘记密码
    EditText forgetPhoneInput;//，重置密码需要输入的手机号
    EditText forgetVerifyCodeInput;//你 忘记密码后，需要输入的验证码
    EditText forgetNewPasswdInput;//你 忘记密码后，需要输入的新密码
    TextView forgetGetVerifyCodeButton; //忘记密码界面获取验证码 文字控件
    ImageView forgetNextButton; //点击提交重置密码



    // 倒计时相关
    Timer timer;//注册使用了 计时器 用于倒计时
    /**
     * Non-null only between sending a WeChat auth request and the next onStop, which runs it once
     * to close the progress dialog.
     */
    private Runnable wechatLoginCancelTask;//微信登录时 在 onStop 中关闭加载框
    /**
     * Seconds left before a new sign-up code may be requested. The phone sign-up page's next-step
     * click skips the request while this is above zero.
     */
    private long signupCountdown = 0;//注册倒计时
    /**
     * Starts at 60 and counts down one per tick. Once it is seen below zero, the task stops
     * itself.
     */
    private long resetCountdown = 0;//重置密码获取，倒计时时间 秒单位
    TimerTask signupCountdownTask;//注册 计时器任务
    TimerTask resetCountdownTask;//重置密码 计时器任务



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_and_register);

        // A stored account at this point is only logged as an exception. onResume is the step that
        // finishes the activity when an account exists.
        if(AccountManager.isLoggedIn(getApplicationContext())){
            CrashUtils.logException(new IllegalArgumentException("Launch LoginAndRegisterActivity but account in SP was not deleted!"));
        }
        //初始化 View
        initViews();

        //设置 键盘开启 或 隐藏时 需要 隐藏的内容
        setupKeyboardHandling();

        //初始化 注册 详细信息 显示和 隐藏 的动画
        initAnimations();

        // Must run after initViews, because the adapter takes the inflated page views, and before
        // initCursor, which selects page 0.
        initPagerAdapter();
        //初始化下划线
        initCursor();

        //设置登录页面的控件的点击 和 监听
        initSigninPage();

        //注册 有可能展示的是 详细信息 与 微信登录 和使用 手机登录!
        if(isWechatInstalled()){
            // Only one of the two sign-up setups runs, matching the page that initViews inflated.
            // When WeChat is installed, initSignupPage is skipped and signupPhoneInput stays null;
            // showSignupDetails checks for that.
            initWechatView();
        } else {
            initSignupPage();
        }

        //设置忘记密码页面的控件的点击 和 监听
        initForgetPasswdPage();
    }

    /**
     * Sets up the WeChat variant of the sign-up page. Its WeChat button goes through
     * setupWechatButton like the login page's, and its phone option opens the details form
     * directly without requesting a code first.
     */
    private void initWechatView() {
        View loginByWechatView = signupWechatView.findViewById(R.id.ll_login_by_wechat);
        setupWechatButton(loginByWechatView);

        registerWithPhoneView = signupWechatView.findViewById(R.id.ll_register_with_phone);

        ViewUtils.setClickListenerNoFast(registerWithPhoneView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSignupDetails();
            }
        });
    }


    /**
     * 初始化 tab 下方的光标
     */
    private void initCursor() {
        cursorWidth = DisplayUtil.dip2px(getApplicationContext(), 32f);// 获取小条卡图片的宽度

        DisplayMetrics dm = new DisplayMetrics();// 获取分辨率
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Worked example, taking 32 dp as 96 px on a 1080 px wide screen: cursorOffset = (540 -
        // 96) / 2 = 222, and cursorSlideDistance = 222 * 2 + 96 = 540, exactly half the screen.
        // One slide therefore moves the cursor from the middle of one half to the middle of the
        // other.
        cursorOffset = (dm.widthPixels / 2 - cursorWidth) / 2;// 计算偏移量
        cursorSlideDistance = cursorOffset * 2 + cursorWidth;

        Matrix matrix = new Matrix();
        // With the example numbers the image is drawn 3 * 222 + 96 = 762 px in, the middle of the
        // right half. translationX later moves it left from this base.
        matrix.postTranslate(cursorOffset * 3 + cursorWidth, 0);// 设置光标初始位置
        cursorImage.setImageMatrix(matrix);

        // Selects page 0 without animation and calls switchTab while currentPage is still 1. That
        // gives the cursor translationX -cursorSlideDistance, so it starts under the left half,
        // and only then is swiping turned off.
        viewPager.setCurrentItem(0, false);
        switchTab(0, false);
        viewPager.setScrollable(false);

        updateDirectUseView();
    }

    /**
     *  根据配置 显示或隐藏 直接使用
     */
    private void updateDirectUseView() {
        // The direct-use entry shows only while log upload is disabled. With log upload enabled it
        // is GONE, and leaving goes through the double back press instead.
        ViewUtils.setVisibilityRestoringAlpha(directUseView,
                Configuration.getInstance().isLogUploadEnabled() ? View.GONE : View.VISIBLE);
    }

    /**
     * 初始化 ViewPager 的页面
     */
    private void initPagerAdapter() {
        // Page order is fixed: 0 is signup (WeChat or phone variant), 1 is login, 2 is forget
        // password. switchTab, getBottomView and every setCurrentItem call rely on these
        // indices.
        if(isWechatInstalled()){
            pageViews.add(signupWechatView);
        } else {
            pageViews.add(signupView);
        }
        pageViews.add(loginView);
        pageViews.add(forgetPasswdView);

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page objects are the page views themselves, so an identity comparison is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ((ViewPager) container).addView(pageViews.get(position));
                // The same View instance is returned every time. destroyItem detaches it, so a
                // later instantiateItem can add it again; a View that still has a parent cannot be
                // added to another.
                return pageViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ((ViewPager) container).removeView(pageViews.get(position));
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }
        });
    }



    /**
     * 注册键盘事件
     */
    private void setupKeyboardHandling() {
        // Passes this activity as the ScreenUtils.BottomViewHandler. Its getBottomView names the
        // control for the current page.
        KeyboardUtils.OnKeyboardStatusChangedListener listener = KeyboardUtils.createKeyboardListener(getWindow(), scrollableContainer, this);
        ScreenUtils.attachKeyboardListener(this, scrollableContainer, listener);

        // Tab clicks land in onClick, which only changes the pager page.
        ViewUtils.setClickListenerNoFast(signInTab, this);
        ViewUtils.setClickListenerNoFast(signUpTab, this);
    }





    /**
     * 返回当前页面 键盘弹出时需要保持可见的底部控件
     */
    @Override
    public View getBottomView() {
        // Picks by pager index, following the fixed page order, and returns the lowest control of
        // each page. On page 0 the details confirm button wins while it is on screen; otherwise
        // the phone page's next-step layout is used, which was never looked up when the WeChat
        // sign-up page was set up. Any other index returns null.
        View view = null;

        switch (viewPager.getCurrentItem()) {
            case 0:
                if (signupConfirmButton.isShown()) {
                    view = signupConfirmButton;
                } else {
                    view = signupWechatLayout;
                }
                break;
            case 1:
                view = signinPasswdInput;
                break;
            case 2:
                view = forgetNewPasswdInput;
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * 初始化登录页面的控件的点击 和 监听
     */
    private void initSigninPage() {
        signinPasswdInput = (EditText) loginView.findViewById(R.id.et_signin_passwd);
        signinPhoneInput = (EditText) loginView.findViewById(R.id.et_signin_phone);
        forgetPasswdLink = (TextView) loginView.findViewById(R.id.tv_sigin_forget_passwd);
        View wechatLoginView = loginView.findViewById(R.id.ll_login_by_wechat);
        signinNextButton = (ImageView) loginView.findViewById(R.id.iv_signin_next);

        //点击忘记密码
        ViewUtils.setClickListenerNoFast(forgetPasswdLink, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the keyboard first and changes page only after the configured medium
                // animation time, so the page switch does not overlap the keyboard closing.
                KeyboardUtils.hideKeyboard(getCurrentFocus());
                forgetPasswdLink.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(3);
                    }
                }, ResUtils.getInteger(R.integer.config_mediumAnimTime));
            }
        });

        //文字被监听 切换登录按钮 和忘记密码 按钮的显示隐藏
        signinPasswdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Six characters is the threshold. At 6 or more the next arrow replaces the
                // forget-password link, and below 6 the link comes back, so after any edit exactly
                // one of the two is visible.
                int len = signinPasswdInput.getText().toString().length();
                if (len >= 6) {
                    signinNextButton.setVisibility(View.VISIBLE);
                    forgetPasswdLink.setVisibility(View.GONE);
                } else {
                    signinNextButton.setVisibility(View.GONE);
                    forgetPasswdLink.setVisibility(View.VISIBLE);
                }
            }
        });
        //点击 登录按钮 ，登录请求，成功后 关闭当前界面。
        ViewUtils.setClickListenerNoFast(signinNextButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read at click time. Only the password passes a local check
                // before the request, and the phone field's text is sent as the username.
                final String username = signinPhoneInput.getText().toString();
                final String password = signinPasswdInput.getText().toString();
                CrashUtils.logMessage("Clicked login, username = [" + username + "]");

                if (!Utils.isValidPassword(password)) {//如果密码少于6位
                    showToast(getString(R.string.toast_toast_pls_type_in_right_passwd));
                    return;
                }

                // Both callbacks dismiss this progress dialog before doing anything else.
                showCentralProgress(ResUtils.getString(R.string.signing_in));//显示正在登陆

                //  登录请求
                AccountManager.login(username, password, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        CrashUtils.logMessage("Login success");
                        dismissCentralProgress();
                        // A server success can still end here if the response cannot be stored. In
                        // that case the activity stays open and shows the sign-in failure toast.
                        boolean saveSuccess = AccountManager.saveLoginResponse(getApplicationContext(), response);
                        if(saveSuccess){
                            CrashUtils.logMessage("Local login success");
                            //登陆成功 关闭当前界面
                            ThreadUtils.postToMainThreadDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finishWithResult(2);
                                }
                            }, TopToast.SHORT_DURATION);
                        } else {
                            CrashUtils.logMessage("Local login failed");
                            showToast(getString(R.string.toast_failed_in_signing_in));
                        }
                    }

                    @Override
                    public void onFailure(HttpRequestError error) {
                        CrashUtils.logMessage("Login failed, error = [" + error + "]");
                        dismissCentralProgress();

                        // Error code 2 gets its own invalid-input message. Every other error shows
                        // the message the error object localizes for this activity.
                        if(error.getCode() == 2){
                            showToast(getString(R.string.LoginInvalidInputError));
                        } else {
                            showToast(error.getLocalizedMessage(LoginAndRegisterActivity.this));
                        }
                    }
                });
            }
        });
        setupWechatButton(wechatLoginView);
        signinNextButton.setImageDrawable(ImageUtils.getPressedAlphaDrawable(R.drawable.icon_next));

    }

    /**
     * Used for both the login page's and the WeChat sign-up page's WeChat buttons. The button gets
     * a green button drawable and is hidden when WeChat is missing, and a click checks
     * installation again before starting the login, showing a hint otherwise.
     */
    private void setupWechatButton(View wechatLoginLayout) {
        //点击 微信登陆
        ViewUtils.setClickListenerNoFast(wechatLoginLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isWechatInstalled()){
                    loginWithWechat();
                } else {
                    showToast("您尚未安装微信，请使用手机号注册");
                }
            }
        });
        wechatLoginLayout.setBackgroundDrawable(StyleUtils.createBtnDrawable(ResUtils.getColor(R.color.wechat_green)));
        if(!isWechatInstalled()){
            ViewUtils.setVisibilityRestoringAlpha(wechatLoginLayout, View.GONE);
        }
    }


    /**
     * 管理注册页面的控件的点击 和 监听
     */
    private void initSignupPage() {
        // Runs only when WeChat is not installed, so it is the only place that sets
        // signupPhoneInput, signupWechatLayout and signupNextStep.
        signupPhoneInput = (EditText) signupView.findViewById(R.id.et_signup_phone);
        signupWechatLayout = (RelativeLayout) signupView.findViewById(R.id.rl_login_by_wechat_insignup);
        signupNextStep = (TextView) signupView.findViewById(R.id.tv_login_nextstep);

        //点击 注册请求短信验证码
        ViewUtils.setClickListenerNoFast(signupWechatLayout, OnRippleEndClickListener.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = signupPhoneInput.getText().toString();//获取手机号
                if (Utils.isValidPhoneNumber(phone)) {
                    // While an earlier code's countdown is still running, no new code is
                    // requested. The form opens and the user types the code that was already sent.
                    if(signupCountdown > 0){
                        showSignupDetails();// 还在 1 分钟 等待倒计时中 则 直接显示详细注册信息 输入框。
                    } else {
                        showCentralProgress("");
                        //获取验证码请求
                        UserRequest.getVerifyCode(phone, new HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                dismissCentralProgress();
                                // On success the details form opens first, then the 60 second
                                // countdown starts, and the SMS-sent toast follows 300 ms later.
                                showSignupDetails();//获取验证码成功 显示注册详细信息输入框
                                startSignupCountdown();//开始一分钟倒计时
                                ThreadUtils.postToMainThreadDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(getString(R.string.toast_sms_has_been_send));
                                    }
                                }, 300);
                            }

                            @Override
                            public void onFailure(HttpRequestError error) {
                                dismissCentralProgress();
                                String message = HttpRequestError.safelyGetLocalizedMessage(ApplicationUtils.getAppContext(), error);
                                showToast(message);
                            }
                        });
                    }
                }
            }
        }));
        signupPhoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated on every edit. INVISIBLE rather than GONE keeps the layout's space,
                // so the page does not shift as the number becomes valid or invalid.
                ViewUtils.setVisibilityRestoringAlpha(signupWechatLayout,
                        Utils.isValidPhoneNumber(signupPhoneInput.getText().toString()) ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * 初始化忘记密码界面
     */
    private void initForgetPasswdPage() {
        forgetPhoneInput = (EditText) forgetPasswdView.findViewById(R.id.et_forgetpasswd_phone);
        forgetVerifyCodeInput = (EditText) forgetPasswdView.findViewById(R.id.et_forgetpasswd_verify_code);
        forgetNewPasswdInput = (EditText) forgetPasswdView.findViewById(R.id.et_forgetpasswd_newpasswd);
        forgetNextButton = (ImageView) forgetPasswdView.findViewById(R.id.iv_forget_passwd_next);
        forgetGetVerifyCodeButton = (TextView) forgetPasswdView.findViewById(R.id.tv_forgetpasswd_get_verify_code);
        //新建输入密码输入框监听
        forgetNewPasswdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The same six-character threshold as the sign-in page. INVISIBLE keeps the
                // arrow's space reserved while it is hidden.
                int len = forgetNewPasswdInput.getText().length();
                if (len >= 6) {
                    forgetNextButton.setVisibility(View.VISIBLE);
                } else {
                    forgetNextButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // 点击 重置密码按钮
        ViewUtils.setClickListenerNoFast(forgetNextButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //手机号为空
                if (TextUtils.isEmpty(forgetPhoneInput.getText().toString())) {
                    showToast(getString(R.string.phone_can_not_empty));
                    return;
                }
                //验证码为空
                if (TextUtils.isEmpty(forgetVerifyCodeInput.getText().toString())) {
                    showToast(getString(R.string.verify_can_not_empty));
                    return ;//验证码为空
                }
                //手机号码不正确
                if (!Utils.isValidPhoneNumber(forgetPhoneInput.getText().toString())) {
                    showToast(getString(R.string.toast_pls_type_in_right_phone_number));
                    return;//手机号码不正确
                }
                //验证码不正确
                if (!Utils.isValidVerificationCode(forgetVerifyCodeInput.getText().toString())) {
                    showToast(getString(R.string.toast_please_type_in_right_verify_code));
                    return;//验证码不正确
                }
                //密码小于6位
                if (!Utils.isValidPassword(forgetNewPasswdInput.getText().toString())) {
                    showToast(getString(R.string.toast_toast_pls_type_in_right_passwd));
                    return ;//密码小于6位
                }
                KeyboardUtils.hideKeyboard(getCurrentFocus());

                showCentralProgress(ResUtils.getString(R.string.reseting_password));
                // 请求重置密码
                UserRequest.resetPasswordWithUserName(forgetPhoneInput.getText().toString(),
                        forgetNewPasswdInput.getText().toString(),
                        forgetVerifyCodeInput.getText().toString(), new HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                dismissCentralProgress();
                                // A successful reset moves the pager to page 1, the sign-in page,
                                // without copying the phone number or new password into its
                                // fields.
                                viewPager.setCurrentItem(1);
                            }

                            @Override
                            public void onFailure(HttpRequestError error) {
                                dismissCentralProgress();
                                String message = HttpErrorHandler.getErrorMessage(error);
                                showToast(message);
                            }
                        });
            }
        });

        //点击 获取验证码文字按钮
        ViewUtils.setClickListenerNoFast(forgetGetVerifyCodeButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = forgetPhoneInput.getText().toString();//获取手机号
                if (!Utils.isValidPhoneNumber(phone)) {
                    showToast(getString(R.string.toast_pls_type_in_right_phone_number));
                    return;//手机格式不正确
                }
                // The button is disabled before the request so repeated taps send nothing more.
                // Success starts the countdown, which keeps it disabled; failure calls
                // stopResetCountdown, which enables it again.
                forgetGetVerifyCodeButton.setEnabled(false);//禁用按钮
                UserRequest.forgetPasswordGetVerifyCode(forgetPhoneInput.getText().toString(), new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        showToast(getString(R.string.toast_sms_has_been_send));
                        startResetCountdown();//开启重置 密码 获取验证马 倒计时
                    }

                    @Override
                    public void onFailure(HttpRequestError error) {
                        String message = HttpErrorHandler.getErrorMessage(error);
                        showToast(message);
                        stopResetCountdown();//取消重置 密码 获取验证马 倒计时
                    }
                });
            }
        });

        //在注册界面 点击×隐藏注册详细信息监听
        ViewUtils.setClickListenerNoFast(closeButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSignupDetails();
            }
        });

        //注册按钮
        ViewUtils.setClickListenerNoFast(signupConfirmButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateSignup(true) shows a toast for the first failing rule and blocks the
                // request.
                if (!validateSignup(true)) {//如果格式不正确
                    return;
                }
                //禁用输入框 点击对钩控件
                ViewUtils.setEditTextFocusable(signupDetailsPhoneInput, false);
                ViewUtils.setEditTextFocusable(signupPasswdInput, false);
                ViewUtils.setEditTextFocusable(signupVerifyCodeInput, false);
                ViewUtils.setEditTextFocusable(signupUsernameInput, false);
                closeButton.setEnabled(false);
                signupGetVerifyCodeButton.setEnabled(false);
                signupConfirmButton.setEnabled(false);
                showCentralProgress(ResUtils.getString(R.string.signing_up_for_you));
                UserRequest.signUp(getPhone(), getPassword(), getUsername(), getVerifyCode(), new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // An account that cannot be stored unlocks the form as a failed request does.
                        if (!AccountManager.saveLoginResponse(LoginAndRegisterActivity.this, response)) {
                            onFailure(HttpRequestError.getUnknownRequestParamError());
                            return;
                        }
                        // Reached only when the account was stored, so the progress dialog is
                        // dismissed here and the activity ends with result 2.
                        dismissCentralProgress();
                        finishWithResult(2);
                    }

                    @Override
                    public void onFailure(HttpRequestError error) {
                        dismissCentralProgress();
                        String message = HttpErrorHandler.getErrorMessage(error);
                        showToast(message);
                        ViewUtils.setEditTextFocusable(signupDetailsPhoneInput, true);
                        ViewUtils.setEditTextFocusable(signupPasswdInput, true);
                        ViewUtils.setEditTextFocusable(signupVerifyCodeInput, true);
                        ViewUtils.setEditTextFocusable(signupUsernameInput, true);
                        closeButton.setEnabled(true);
                        signupGetVerifyCodeButton.setEnabled(true);
                        signupConfirmButton.setEnabled(true);
                    }
                });
            }
        });

        //注册界面获取验证码按钮的监听
        ViewUtils.setClickListenerNoFast(signupGetVerifyCodeButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the phone number in the details form, which can differ from the first
                // sign-up page's field if the user edited it there.
                final String phone = getPhone();//获取手机号码
                if (!Utils.isValidPhoneNumber(phone)) {//如果手机号码不正确
                    showToast(getString(R.string.toast_pls_type_in_right_phone_number));
                    return;
                }
                // setEnabledWithStyle disables the button and also changes its look.
                // stopSignupCountdown reverses both.
                ViewUtils.setEnabledWithStyle(signupGetVerifyCodeButton, false);//设置不可用
                UserRequest.getVerifyCode(phone, new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        showToast(getString(R.string.toast_sms_has_been_send));
                        startSignupCountdown();//倒计时文字显示器倒计时 60 s
                    }

                    @Override
                    public void onFailure(HttpRequestError error) {
                        String message = HttpErrorHandler.getErrorMessage(error);
                        showToast(message);
                        stopSignupCountdown();
                    }
                });
            }
        });

        // Every page change made through setCurrentItem reaches switchTab here with animation on,
        // which updates tab colours and the cursor.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}
            @Override
            public void onPageSelected(int page) {
                switchTab(page, true);//设置管理条 动画
            }
            @Override
            public void onPageScrollStateChanged(int i) {}
        });

        // Handled by onClick, which treats it as a back press.
        ViewUtils.setClickListenerNoFast(directUseView, this);
    }


    /**
     * 开启重置密码倒计时
     */
    public void startResetCountdown() {
        // Cancels any running reset task first, so two tasks never count the same button down at
        // once.
        stopResetCountdown();//停止 获取验证码按钮的倒计时
        forgetGetVerifyCodeButton.setEnabled(false);//禁用忘记密码界面获取验证码按钮
        //设置重置验证码获取按钮 倒计时计数总秒数
        resetCountdown = 60;

        //重置密码倒计时任务
        resetCountdownTask = new TimerTask() {
            @Override
            public void run() {
                LoginAndRegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resetCountdown < 0) {//如果 倒计时小于0
                            stopResetCountdown();//停止获取验证码倒计时
                            ViewUtils.setTextIfChanged(forgetGetVerifyCodeButton, getString(R.string.re_fetch_verify_code));//显示：重新获取验证码
                        } else {//大于0
                            forgetGetVerifyCodeButton.setText(String.format(Locale.getDefault(), getString(R.string.format_after_n_seconds_re_fetch_verify_code), Long.valueOf(resetCountdown)));//显示 n 重新获取验证码
                        }
                        // The decrement also runs on the stopping tick, leaving the counter at -2.
                        // The next start sets it back to 60.
                        resetCountdown--;//倒计时减一
                    }
                });
            }
        };
        getTimer().schedule(resetCountdownTask, 0, 1000);//倒计时任务的运行开始计时器
    }


    /**
     * 切换tab ，并下方的条切换动画 若页面是相同的 则跳过。
     * @param page 当前第几页面
     * @param animate 是否需要动画 ，需要传递 true
     */
    public void switchTab(int page, boolean animate) {
        // Only pages 0 and 1 have tabs, so any other page just updates currentPage. Each case acts
        // only when arriving from a different page. Moving from page 2 to page 1 changes nothing,
        // because the cursor never leaves the sign-in spot for page 2.
        switch (page) {
            case 0://如果到了第 0 页
                if (currentPage == 1 || currentPage == 2) {//当前页 是第一页或者第二页
                    signInTab.setTextColor(getResources().getColor(R.color._70_percent_white));//将登录按钮设置为半透明
                    signUpTab.setTextColor(getResources().getColor(R.color.white_ffffff));//将注册按钮颜色还原
                    //是否需要动画
                    if (animate) {
                        // The cursor's real translation is set to the end position; the animation
                        // only slides it there from the sign-in position and then ends, so no
                        // fillAfter offset is left drawn on top of the translation.
                        cursorImage.setTranslationX(-cursorSlideDistance);
                        // The animation's offsets are relative to the new translation. Starting at
                        // +cursorSlideDistance draws the image at the sign-in spot, and it then
                        // slides to the sign-up spot over 200 ms.
                        Animation animation = new TranslateAnimation(cursorSlideDistance, 0, 0, 0);//图片向左滑动
                        animation.setDuration(200);
                        cursorImage.startAnimation(animation);
                    } else {//直接到达指定位置
                        cursorImage.setTranslationX(-cursorSlideDistance);
                    }
                }
                break;
            case 1://第 1 页
                if (currentPage == 0) {
                    signInTab.setTextColor(getResources().getColor(R.color.white_ffffff));//将登录字体颜色改为白色
                    signUpTab.setTextColor(getResources().getColor(R.color._70_percent_white));//注册按钮半透明显示
                    if (animate) {
                        // Same as above: the real translation is the end position, 0, and the
                        // animation slides in from -cursorSlideDistance.
                        cursorImage.setTranslationX(0);
                        Animation animation = new TranslateAnimation(-cursorSlideDistance, 0, 0, 0);//图片向右滑动
                        animation.setDuration(200);
                        cursorImage.startAnimation(animation);
                    } else {
                        cursorImage.setTranslationX(0);// 直接到达指定位置
                    }
                }
                break;
            default:
                break;
        }
        // Recorded even for pages without a tab, so leaving page 2 is judged against 2.
        currentPage = page;
    }


    //验证 注册 信息有效性
    private boolean validateSignup(boolean showError) {
        // Checks phone, code, username, then password, each for emptiness before format. The first
        // failure decides the result and, when showError is set, its toast. With showError false
        // it is the silent check that the details TextWatcher runs on every edit to dim or undim
        // the confirm button.
        boolean succeeded = false;
        //获取 所需 数据。
        String phone = getPhone();
        String password = getPassword();
        String verifyCode = getVerifyCode();
        String username = getUsername();

        if (TextUtils.isEmpty(phone)) {//手机号码为空
            if (showError) {
                showToast(getString(R.string.phone_can_not_empty));
            }
        } else if (!Utils.isValidPhoneNumber(phone)) {
            if (showError) {
                showToast(getString(R.string.toast_please_type_in_right_phone_number));
            }
        } else if (TextUtils.isEmpty(verifyCode)) {
            if (showError) {
                showToast(getString(R.string.verify_can_not_empty));
            }
        } else if (!Utils.isValidVerificationCode(verifyCode)) {
            if (showError) {
                showToast(getString(R.string.toast_please_type_in_right_verify_code));
            }
        } else if (TextUtils.isEmpty(username)) {
            if (showError) {
                showToast(getString(R.string.username_can_not_empty));
            }
        } else if (!Utils.isValidUsername(username)) {
            if (showError) {
                showToast(getString(R.string.toast_please_type_in_right_name));
            }
        } else if (TextUtils.isEmpty(password)) {
            if (showError) {
                showToast(getString(R.string.passwd_can_not_empty));
            }
        } else if(!Utils.isValidPassword(password)){
            if (showError) {
                showToast(getString(R.string.toast_password_must_longer_than_six_digits));
            }
        } else {
            succeeded = true;
        }
        return succeeded;
    }

    //获取昵称
    @NonNull
    public String getUsername() {
        // This getter and the three below read the details form at call time, not the first
        // sign-up page.
        return signupUsernameInput.getText().toString();
    }


    //验证码
    @NonNull
    public String getVerifyCode() {
        return signupVerifyCodeInput.getText().toString();
    }

    //获取 密码
    @NonNull
    public String getPassword() {
        return signupPasswdInput.getText().toString();
    }
    //注册界面输入框输入完后获取输入框的电话号码
    @NonNull
    public String getPhone() {
        return signupDetailsPhoneInput.getText().toString();
    }

    public void startSignupCountdown() {
        // Stopping first re-enables the button and phone field and cancels any earlier task. The
        // next two steps then disable the button again and reset the count.
        stopSignupCountdown();
        ViewUtils.setEnabledWithStyle(signupGetVerifyCodeButton, false);//禁用注册界面获取验证码按钮
        signupCountdown = 60; //倒计时总时长
        // Follows the same 60-down-to-below-zero tick sequence as the reset countdown. Each
        // counting tick also keeps the details phone field unfocusable, so the number the code
        // went to cannot be edited until stopSignupCountdown restores it.
        signupCountdownTask = new TimerTask() {
            @Override
            public void run() {
                LoginAndRegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (signupCountdown < 0) {
                            stopSignupCountdown();

                            ViewUtils.setTextIfChanged(signupGetVerifyCodeButton, getString(R.string.re_fetch_verify_code));
                        } else {
                            ViewUtils.setEditTextFocusable(signupDetailsPhoneInput, false);
                            //设置注册页面获取验证码按钮
                            signupGetVerifyCodeButton.setText(String.format(Locale.getDefault(),
                                    getString(R.string.format_after_n_seconds_re_fetch_verify_code), Long.valueOf(signupCountdown)));
                        }
                        signupCountdown--;
                    }
                });
            }
        };
        getTimer().schedule(signupCountdownTask, 0, 1000);
    }

    //按下回退键
    @Override
    public void onBackPressed() {
        // With log upload enabled, the first press only shows a hint and records the time, and a
        // second press within 2000 ms finishes with result 3. Example: presses at 0 and 1500 ms
        // finish; presses at 0 and 2500 ms just show the hint again. With log upload disabled,
        // every press finishes at once.
        if (Configuration.getInstance().isLogUploadEnabled()) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(this, getString(R.string.press_back_again_to_quit), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finishWithResult(3);
            }
        } else {
            finishWithResult(3);
        }
    }

    //过度动画
    @Override
    public void startActivity(Intent intent) {
        // Every activity launched from here, such as the user agreement, gets the fade in and fade
        // out transition.
        super.startActivity(intent);
        // 过度动画
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }


    /**
     * Pages are inflated with a null parent because the pager adapter attaches them later. Only
     * one sign-up page layout is inflated, and its choice must match initPagerAdapter and the
     * setup branch in onCreate.
     */
    private void initViews() {
        // 登录
        loginView = LayoutInflater.from(this).inflate(R.layout.fragment_login, null);
        // 注册
        if (isWechatInstalled()) {
            signupWechatView = LayoutInflater.from(this).inflate(R.layout.fragment_signup_wechat_installed, null);
        } else {
            signupView = LayoutInflater.from(this).inflate(R.layout.fragment_signup, null);
        }
        // 忘记密码
        forgetPasswdView = LayoutInflater.from(this).inflate(R.layout.fragment_forget_passwd, null);
        // 注册详细信息
        initSignupDetailViews();
        // 直接使用
        directUseView = findViewById(R.id.v_welcome_directly_use);
        // ViewPager 用于滑动.
        viewPager = (ScrollableViewPager) findViewById(R.id.vp_welcome);
        // 导航条的两个小条
        signInTab = (TextView) findViewById(R.id.tv_welcome_sign_in);
        signUpTab = (TextView) findViewById(R.id.tv_welcome_sign_up);
        //光标一个图片用动画
        cursorImage = (ImageView) findViewById(R.id.iv_welcome_cursor);
        // 需要隐藏或显示的注册 或 忘记密码 页面
        scrollableContainer = findViewById(R.id.fl_scrollable_container__in_activity_welcome_main);
    }

    //初始化注册详细信息 容器
    private void initSignupDetailViews() {
        //初始化 标题 与 注册详细信息
        welcomeContainer = (LinearLayout) findViewById(R.id.ll_welcome_container);//包含 用户的-登录-或-注册
        signupContainer = (LinearLayout) findViewById(R.id.ll_welcome_sign_up);//注册详细资料
        //注册详细信息 页面右上角的×
        closeButton = (ImageView) findViewById(R.id.iv_welcome_close);
        //注册详细信息 页面手机号输入框左侧默认包含的图标
        phoneIcon = (ImageView) findViewById(R.id.iv_signup_details_phone);
        signupDetailsPhoneInput = (EditText) findViewById(R.id.et_signup_details_phone);
        // Each input is paired with its icon so the shared focus listener can find the icon of the
        // field that gained focus.
        viewIconMap.put(signupDetailsPhoneInput, phoneIcon);

        //注册详细信息 页面验证码输入框左侧默认包含的图标
        verifyCodeIcon = (ImageView) findViewById(R.id.iv_signup_details_get_verify_code);
        signupVerifyCodeInput = (EditText) findViewById(R.id.et_signup_details_verify_code);
        viewIconMap.put(signupVerifyCodeInput, verifyCodeIcon);//保存 输入框与图标的对应关系

        //注册详细信息 页面 默认昵称 输入框 和昵称图标
        usernameIcon = (ImageView) findViewById(R.id.iv_signup_details_username);
        signupUsernameInput = (EditText) findViewById(R.id.et_signup_details_username);
        viewIconMap.put(signupUsernameInput, usernameIcon);

        //注册详细信息 页面 默认 输入密码 输入框 和密码图标
        passwdIcon = (ImageView) findViewById(R.id.iv_signup_details_newpasswd);
        signupPasswdInput = (EditText) findViewById(R.id.et_signup_details_newpasswd);
        viewIconMap.put(signupPasswdInput, passwdIcon);//保存 输入框与图标的对应关系



        //注册详细信息 页面 获取验证码按钮，和注册对钩按钮(在输入密码界面)
        signupGetVerifyCodeButton = (TextView) findViewById(R.id.tv_signup_details_get_verify_code);
        signupConfirmButton = (Button) findViewById(R.id.bt_signup_details_confirm);
        //头部的 标题
        titleText = (TextView) findViewById(R.id.tv_welcome_title);
        //用户协议 容器
        agreementContainer = findViewById(R.id.ll_container_agreement);

        //点击打开用户协议
        ViewUtils.setClickListenerNoFast(agreementContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAgreementActivity.launch(getActivity2());//拉起 用户协议
            }
        });

        //输入框焦点变化时 切换对应图标的高亮
        View.OnFocusChangeListener focusLst = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus greys every icon, and gaining focus highlights only the focused
                // field's icon looked up in viewIconMap.
                if (!hasFocus) {
                    highlightIcon(null);//取消选中 图标
                } else {
                    //根据获得焦点的输入框 取出对应的图标
                    ImageView iconView = viewIconMap.get(view);
                    highlightIcon(iconView);//进行图标 高亮显示
                }
            }
        };

        //设置
        signupDetailsPhoneInput.setOnFocusChangeListener(focusLst);
        signupVerifyCodeInput.setOnFocusChangeListener(focusLst);
        signupUsernameInput.setOnFocusChangeListener(focusLst);
        signupPasswdInput.setOnFocusChangeListener(focusLst);

        // Draws the confirm button as an outline: the shared button style with a white stroke and
        // a transparent fill.
        BtnStyleVM btnStyle = StyleUtils.getButtonStyle();
        btnStyle.setStrokeColor(ResUtils.getColor(R.color.bg_btn_white));
        btnStyle.setBackgroundColor(Color.TRANSPARENT);
        signupConfirmButton.setBackgroundDrawable(btnStyle.createDrawable());

        //取消所有图标的高亮
        highlightIcon(null);


        // 输入内容变化时 根据输入是否合法 更新注册按钮样式
        TextWatcher txtWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs validateSignup silently after any change in any of the four fields. The
                // confirm button therefore stays dimmed until every rule passes.
                StyleUtils.setDimmedIfNot(signupConfirmButton, validateSignup(false));//检查输入框字符合法性 实时提示
            }
        };
        signupDetailsPhoneInput.addTextChangedListener(txtWatcher);
        signupVerifyCodeInput.addTextChangedListener(txtWatcher);
        signupUsernameInput.addTextChangedListener(txtWatcher);
        signupPasswdInput.addTextChangedListener(txtWatcher);

    }

    /**
     * @param imgView 需要被高亮显示的图标 imgView
     *  图标高亮显示，将其他的图标变灰
     */
    private void highlightIcon(@Nullable ImageView imgView) {
        // Tints every mapped icon: the one matching imgView gets the white colour and the rest get
        // the mixed colour. Passing null, or an icon not in the map, greys them all.
        Collection<ImageView> imgs = viewIconMap.values();
        for (ImageView img : imgs) {
            if (img == imgView) {
                ViewUtils.setImageTint(img, ResUtils.getColor(R.color.icon_white));
            } else {
                ViewUtils.setImageTint(img, ResUtils.getColor(R.color.icon_mix_white_black));
            }
        }
    }

    private boolean isWechatInstalled(){
        // onCreate, initViews and initPagerAdapter all call this, and each call asks Wechat again
        // rather than caching a result.
        return Wechat.isWechatInstalled();
    }

    /**
     *  初始化 弹出 与 隐藏 注册详细 UI变换
     */
    private void initAnimations() {

        // Pushes the details container 1300 px down in 200 ms. The end listener then hides it.
        slideOutAnim = new TranslateAnimation(0, 0, 0, 1300);
        slideOutAnim.setDuration(200);
        slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                signupContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });


        //微 位移动画  隐藏: 的 主要 Anim
        hideContainerAnim = new AnimationSet(false);//false表示 每个 动画 独立，可以设定 每个子动画 独立的 插值器。
        //1.1 整体的 UI 包含图标 向下移动 阻尼动画 动画
        Animation slideDown = new TranslateAnimation(0, 0, 0, UnitUtils.dipToPx(50));
        // 565 - 299 gives 266 ms. The fade uses the same duration and the title fade copies it, so
        // every part of the hide ends together.
        slideDown.setDuration(565 - 299l);//完整的时长 动画 时长 是 结束值  -  开始值
        slideDown.setInterpolator(new BestHighLevelDecelerateInterpolator());
        hideContainerAnim.addAnimation(slideDown);
        //1.2 整体的 UI 包含 图标，向下移动淡化消失
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(565 - 299l);//动画时长
        fadeOut.setInterpolator(new DecelerateInterpolator(1.5f));
        hideContainerAnim.addAnimation(fadeOut);
        //2.1 顶部 标题  标题，迅速 淡化为 消失  ！
        hideTitleAnim = new AlphaAnimation(1, 0);
        // Copies the container fade's duration and interpolator so the title and close button fade
        // out in step with the content.
        hideTitleAnim.setDuration(fadeOut.getDuration());
        hideTitleAnim.setInterpolator(fadeOut.getInterpolator());
        hideTitleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The same animation object is started on both the title and the close button in
                // hideSignupDetails, and its end hides both of them.
                ViewUtils.setVisibilityRestoringAlpha(titleText, View.GONE);
                ViewUtils.setVisibilityRestoringAlpha(closeButton, View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        hideContainerAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the hide finishes, the welcome container is set GONE so it no longer takes
                // space or touches under the details form.
                welcomeContainer.setVisibility(View.GONE);//动画结束后 视图被隐藏
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        //显示动画
        showContainerAnim = new AnimationSet(true);

        //显示注册详细信息时 容器的 位移动画
        Animation slildeUp = new TranslateAnimation(0, 0, UnitUtils.dipToPx(200), 0);
        slildeUp.setDuration(ANIM_DURATION_MS);
        showContainerAnim.addAnimation(slildeUp);

        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(ANIM_DURATION_MS);
        showContainerAnim.addAnimation(fadeIn);


        showTitleAnim = new AlphaAnimation(0, 1);
        // The title fades in over half the container time, 400 ms, and accelerates, so it is fully
        // shown before the form finishes arriving.
        showTitleAnim.setDuration(ANIM_DURATION_MS / 2);
        showTitleAnim.setInterpolator(new AccelerateInterpolator());

        showContainerAnim.setInterpolator(new BestHighLevelDecelerateInterpolator());
    }

    @Override
    public void onClick(View v) {
        // Handles the two tabs and the direct-use entry. Tab clicks only change the pager page.
        // Direct use behaves like a back press, which finishes at once because the entry is only
        // visible while log upload is disabled.
        switch (v.getId()) {
            case R.id.tv_welcome_sign_in:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tv_welcome_sign_up:
                viewPager.setCurrentItem(0);
                break;
            case R.id.v_welcome_directly_use:
                onBackPressed();//直接返回按键
                break;
            default:
                break;
        }
    }

    /**
     * 微信登陆
     */
    private void loginWithWechat() {
        // Checks installation again through Utils before showing the progress dialog and sending
        // the auth request through the application-wide API object. No response handler is set
        // here: wechatLoginCancelTask closes the dialog on the next onStop, and onResume finishes
        // the activity if an account is stored by then.
        if(Utils.isWeChatInstalled(this)) {
            showCentralProgress(ResUtils.getString(R.string.wechat_logining));
            wechatLoginCancelTask = new Runnable() {
                @Override
                public void run() {
                    dismissCentralProgress();
                }
            };
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "velrizo_wechat_login";
            ZXApplication.wxApi.sendReq(req);
        } else {
            showToast(getString(R.string.wechat_uninstalled));
        }
    }

    /**
     * 隐藏注册详细信息
     */
    private void hideSignupDetails() {
        // Reverses showSignupDetails. The welcome container and pager come back with the show
        // animation, and the details form slides down and is set GONE by slideOutAnim's listener.
        // The title and close button fade out, and the detail fields are hidden at once without
        // clearing their text.
        KeyboardUtils.hideKeyboard(getCurrentFocus());//收起键盘
        welcomeContainer.setVisibility(View.VISIBLE);//设置大容器显示
        viewPager.setVisibility(View.VISIBLE);//设置 tab和 ScrollView 可见
        welcomeContainer.startAnimation(showContainerAnim);  //开始动画
        signupContainer.startAnimation(slideOutAnim);

        titleText.startAnimation(hideTitleAnim);
        closeButton.startAnimation(hideTitleAnim);
        updateDirectUseView();//更新 直接使用 的可见性


        //隐藏 注册详细信息 输入框
        signupPasswdInput.setVisibility(View.GONE);
        signupVerifyCodeInput.setVisibility(View.GONE);

        signupDetailsPhoneInput.setVisibility(View.GONE);
        signupUsernameInput.setVisibility(View.GONE);
        signupGetVerifyCodeButton.setVisibility(View.GONE);//获取验证码按钮
        signupConfirmButton.setVisibility(View.GONE);//注册详细信息 确认按钮
    }

    private void showSignupDetails() {
        // The welcome container fades down and becomes GONE when hideContainerAnim ends. Meanwhile
        // the details form is made visible before its show animation starts, so the animation has
        // something to draw.
        KeyboardUtils.hideKeyboard(getCurrentFocus());//收起键盘

        welcomeContainer.startAnimation(hideContainerAnim);//欢迎的动画
        signupContainer.setVisibility(View.VISIBLE);
        signupContainer.startAnimation(showContainerAnim);//开始详细信息的 显示动画
        //直接使用隐藏
        directUseView.setVisibility(View.INVISIBLE);
        //顶部的标题栏显示
        titleText.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        titleText.startAnimation(showTitleAnim);//标题栏 淡入效果
        closeButton.startAnimation(showTitleAnim);

        // signupPhoneInput exists only when the phone sign-up page was set up. With the WeChat
        // page, the details phone field keeps whatever text it already had.
        if (signupPhoneInput != null) {
            signupDetailsPhoneInput.setText(signupPhoneInput.getText().toString());//设置 手机号码
        }

        signupUsernameInput.setVisibility(View.VISIBLE);
        signupVerifyCodeInput.setVisibility(View.VISIBLE);
        signupDetailsPhoneInput.setVisibility(View.VISIBLE);
        signupPasswdInput.setVisibility(View.VISIBLE);
        signupGetVerifyCodeButton.setVisibility(View.VISIBLE);//获取验证码按钮
        signupConfirmButton.setVisibility(View.VISIBLE);//勾号按钮的可见性
    }


    public void showToast(String text) {
        // Every message on this screen goes through TopToast with the short duration, except the
        // back-press hint, which uses a plain Toast.
        TopToast.showToastWithDuration(LoginAndRegisterActivity.this, text, TopToast.SHORT_DURATION);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, including the first after onCreate and any return from another
        // app. An account stored while the screen was away therefore ends it with result 2.
        if(AccountManager.isLoggedIn(this)){//已登录 则直接返回登陆成功 不显示当前界面！
            finishWithResult(2);
        }

    }
    private void finishWithResult(int result) {
        // The result code is set before finish so the caller receives it.
        setResult(result);
        finish();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The field is cleared before the task runs, so the dialog-closing task runs at most once
        // per login attempt even if onStop comes again.
        if(wechatLoginCancelTask!=null){
            Runnable tempRunnable = wechatLoginCancelTask;
            wechatLoginCancelTask = null;//设置为空
            tempRunnable.run();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }


    // 倒计时相关

    //程序退出，停止所有
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the shared Timer stops both countdown tasks, so none of them posts to the UI
        // after the activity is destroyed.
        cancelTimer();
    }

    public Timer getTimer() {
        // Created on first use by either countdown. After cancelTimer, a later call builds a fresh
        // Timer, because a cancelled one cannot take new tasks.
        if (timer == null) {
            timer = new Timer();
        }
        return timer;
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    //停止 注册倒计时
    public void stopSignupCountdown() {
        // Always re-enables the button and phone field, even when no task is running. The get-code
        // failure paths rely on this to undo their disabling.
        ViewUtils.setEnabledWithStyle(signupGetVerifyCodeButton, true);//启用
        ViewUtils.setEditTextFocusable(signupDetailsPhoneInput, true);//启用
        //停止倒计时
        if (signupCountdownTask != null) {
            // Cancelling the task stops its later ticks. The field is cleared so the next start
            // creates a fresh task.
            signupCountdownTask.cancel();
            signupCountdownTask = null;
        }
    }

    //停止 重置倒计时
    public void stopResetCountdown() {
        // 启用获取验证按钮
        forgetGetVerifyCodeButton.setEnabled(true);
        // 取消倒计时任务
        if (resetCountdownTask != null) {
            // Like the sign-up version, this enables the button whether or not a task was running,
            // and the get-code failure path relies on that.
            resetCountdownTask.cancel();
            resetCountdownTask = null;
        }
    }
}
