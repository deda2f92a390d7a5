package com.velrizo;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.velrizo.account.AccountManager;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.utils.DisplayUtil;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.ScreenUtils;
import com.velrizo.base.utils.ScreenUtils.BottomViewHandler;
import com.velrizo.base.utils.Utils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.ScrollableViewPager;
import com.velrizo.base.widget.TopToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Login and registration screen: a three-page pager with a sliding tab indicator, plus a separate
 * registration form that is shown and hidden in place.
 */
public class WelcomeActivity extends BaseActivity implements OnClickListener,
		BottomViewHandler {

	private static final String TAG = "Welcome Activity";

	int indicatorWidth;
	int indicatorMargin;

	LinearLayout loginLayout;
	LinearLayout welcomeLayout;

	ImageView backButton;
	ImageView tabIndicator;
	TextView skipView;
	View closeView;
	TextView signUpTab;
	TextView loginTab;

	EditText mobileInput;
	EditText passwordInput;
	EditText inviteInput;
	EditText codeInput;
	TextView sendCodeText;
	Button submitButton;

	List<View> pages = new ArrayList<View>();

	private View rootView;

	ScrollableViewPager pager;
	/**
	 * Last selected pager page, read by the page listener to pick the indicator's slide direction.
	 * It starts at 1 to match the initial setCurrentItem(1).
	 */
	int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_welcome);

		// A logged-in user is sent away at once. No views are looked up on this path, so only code
		// that avoids the view fields, such as cancelCountdown, may run afterwards.
		if (AccountManager.isLoggedIn(getApplicationContext())) {
			ViewUtils.showToast(getString(R.string.toast_message_already_logged_on), 1);
			finish();
		} else {
			// The order matters. findViews creates every page and field the later steps read.
			// setupPages fills the list before initIndicator selects page 1. bindVerifyPage adds
			// the page listener, whose constructor reads the indicator sizes, so it must come
			// after initIndicator.
			findViews();
			setupKeyboard();
			initAnimations();
			setupPages();
			initIndicator();
			bindAccountPage();
			bindWelcomePage();
			bindVerifyPage();
		}
	}

	private void initIndicator() {
		// The indicator is 32 dp wide. With density 3 that is 96 px.
		indicatorWidth = DisplayUtil.dip2px(getApplicationContext(), 32.0F);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// This centres the indicator inside one half of the screen. For example, a 1080 px screen
		// with a 96 px indicator gives (540 - 96) / 2 = 222.
		indicatorMargin = (displayMetrics.widthPixels / 2 - indicatorWidth) / 2;

		Matrix matrix = new Matrix();
		// The start position is the centre of the right half: 222 * 3 + 96 = 762, which is 540 +
		// 222. This is where page 1's tab sits.
		matrix.postTranslate(indicatorMargin * 3 + indicatorWidth, 0);
		tabIndicator.setImageMatrix(matrix);

		// Page 1 is selected before the page listener exists, so no indicator animation runs for
		// this first selection.
		pager.setCurrentItem(1);
		pager.setScrollable(false);
	}

	private void setupPages() {
		// The add order fixes the page indices used throughout this class: 0 welcome, 1 account, 2
		// verify.
		pages.add(welcomePage);
		pages.add(accountPage);
		pages.add(verifyPage);

		pager.setAdapter(new WelcomeActivity$1(this));
	}

	private void setupKeyboard() {
		KeyboardUtils.OnKeyboardStatusChangedListener listener = KeyboardUtils
				.createKeyboardListener(getWindow(), rootView, this);

		ScreenUtils.attachKeyboardListener(this, rootView, listener);
		ViewUtils.setClickListenerOrClear(signUpTab, this);
		ViewUtils.setClickListenerOrClear(loginTab, this);
	}

	/**
	 * Returns the bottom view for the current pager page, or null for any other index.
	 */
	@Override
	public View getBottomView() {
		View bottomView = null;
		switch (pager.getCurrentItem()) {
		case 0:

			// On page 0 the submit button only counts while the registration fields are shown.
			// Otherwise the WeChat row is used.
			if (submitButton.isShown()) {
				bottomView = submitButton;
			} else {
				bottomView = wechatLayout;
			}
			break;
		case 1:
			bottomView = phoneInput;
			break;
		case 2:
			bottomView = confirmInput;
			break;
		default:
			break;
		}
		return bottomView;
	}

	private View accountPage;
	EditText phoneInput;
	EditText loginPasswordInput;
	TextView nextButton;
	RelativeLayout secondaryLayout;
	ImageView clearPhoneIcon;

	/**
	 * Binds the account page's views and wires its button, the WeChat row and the clear icon.
	 */
	private void bindAccountPage() {

		phoneInput = (EditText) accountPage.findViewById(R.id.text_phone);

		loginPasswordInput = (EditText) accountPage
				.findViewById(R.id.text_login_password);

		nextButton = (TextView) accountPage.findViewById(R.id.btn_login);

		secondaryLayout = (RelativeLayout) accountPage
				.findViewById(R.id.layout_secondary);

		clearPhoneIcon = (ImageView) accountPage
				.findViewById(R.id.btn_clear_phone);

		// The next button hides the keyboard and then changes page after a delay.
		ViewUtils.setClickListenerOrClear(nextButton, new WelcomeActivity$2(this));

		ViewUtils.setClickListenerOrClear(secondaryLayout, new WelcomeActivity$3(this));

		phoneInput.addTextChangedListener(new WelcomeActivity$4(this));

		ViewUtils.setClickListenerOrClear(clearPhoneIcon, new WelcomeActivity$5(this));

	}

	private View welcomePage;
	EditText userInput;
	RelativeLayout wechatLayout;
	TextView hintView;
	ImageView wechatIcon;
	TextView otherLoginView;

	private void bindWelcomePage() {

		userInput = (EditText) welcomePage.findViewById(R.id.text_user);

		wechatLayout = (RelativeLayout) welcomePage
				.findViewById(R.id.layout_wechat);

		hintView = (TextView) welcomePage.findViewById(R.id.txt_hint);

		wechatIcon = (ImageView) welcomePage.findViewById(R.id.btn_wechat);

		otherLoginView = (TextView) welcomePage.findViewById(R.id.txt_other);

		ViewUtils.setClickListenerOrClear(wechatLayout, new WelcomeActivity$6(this));

		userInput.addTextChangedListener(new WelcomeActivity$7(this));
	}

	private View verifyPage;
	EditText verifyPhoneInput;
	TextView resendCodeView;
	EditText confirmInput;
	ImageView clearConfirmIcon;

	EditText nameInput;

	private void bindVerifyPage() {
		verifyPhoneInput = (EditText) verifyPage
				.findViewById(R.id.text_phone_number);

		nameInput = (EditText) verifyPage.findViewById(R.id.text_name);

		confirmInput = (EditText) verifyPage.findViewById(R.id.text_confirm);

		clearConfirmIcon = (ImageView) verifyPage
				.findViewById(R.id.btn_clear_confirm);

		resendCodeView = (TextView) verifyPage
				.findViewById(R.id.btn_resend_code);

		confirmInput.addTextChangedListener(new WelcomeActivity$8(this));

		ViewUtils.setClickListenerOrClear(clearConfirmIcon, new WelcomeActivity$9(this));

		ViewUtils.setClickListenerOrClear(resendCodeView, new ResendCodeClickListener(this));

		ViewUtils.setClickListenerOrClear(backButton, new WelcomeActivity$11(this));

		ViewUtils.setClickListenerOrClear(submitButton, new SignUpClickListener(this));

		ViewUtils.setClickListenerOrClear(sendCodeText, new WelcomeActivity$13(this));

		pager.addOnPageChangeListener(new WelcomeActivity$14(this));

		ViewUtils.setClickListenerOrClear(closeView, this);
	}

	Timer countdownTimer;
	TimerTask countdownTask;
	Timer resendTimer;
	int sendCodeCountdown = 0;
	int resendCountdown = 0;

	/**
	 * Starts the send-code countdown. Any running countdown is stopped first, so only one timer
	 * ticks. The first tick runs at once with the full value, then one tick follows each second.
	 */
	public void startCountdown() {

		cancelCountdown();
		sendCodeText.setEnabled(false);
		// The countdown length in seconds comes from resources.
		sendCodeCountdown = getResources().getInteger(
				R.integer.send_code_time_out_second);
		countdownTimer = new Timer();
		countdownTask = new WelcomeActivity$15(this);
		countdownTimer.schedule(countdownTask, 0, 1000);
	}

	/**
	 * Cancels the whole Timer, which also ends the task scheduled on it. A second call finds null
	 * and does nothing.
	 */
	public void cancelCountdown() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	/**
	 * Finishes without setting a result, unlike finishLogin.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Every activity started from here slides in from the right.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	/**
	 * The three pages are inflated without a parent because the pager adapter adds them to the
	 * pager. All other fields come from the activity layout.
	 */
	private void findViews() {
		accountPage = LayoutInflater.from(this).inflate(
				R.layout.layout_login_phone, null);

		welcomePage = LayoutInflater.from(this).inflate(
				R.layout.layout_login_welcome, null);

		verifyPage = LayoutInflater.from(this).inflate(
				R.layout.layout_register_user, null);

		loginLayout = (LinearLayout) findViewById(R.id.layout_login);
		welcomeLayout = (LinearLayout) findViewById(R.id.layout_welcome);

		backButton = (ImageView) findViewById(R.id.btn_back);
		codeInput = (EditText) findViewById(R.id.text_code);
		mobileInput = (EditText) findViewById(R.id.text_mobile);
		inviteInput = (EditText) findViewById(R.id.text_invite);
		passwordInput = (EditText) findViewById(R.id.text_password);
		sendCodeText = (TextView) findViewById(R.id.send_code);
		submitButton = (Button) findViewById(R.id.btn_submit);
		skipView = (TextView) findViewById(R.id.txt_skip);
		closeView = findViewById(R.id.btn_close);
		pager = (ScrollableViewPager) findViewById(R.id.pager);
		signUpTab = (TextView) findViewById(R.id.txt_signup);
		loginTab = (TextView) findViewById(R.id.txt_login);
		tabIndicator = (ImageView) findViewById(R.id.indicator_login);

		rootView = findViewById(R.id.root_view);
	}

	AnimationSet enterAnimation;
	AnimationSet exitAnimation;
	Animation slideOutAnimation;

	private void initAnimations() {

		// Moves the welcome layout 1300 px down over 200 ms. Its listener hides the layout when
		// the move ends.
		slideOutAnimation = new TranslateAnimation(0, 0, 0, 1300);
		slideOutAnimation.setDuration(200);
		slideOutAnimation.setAnimationListener(new WelcomeActivity$16(this));

		// The exit set slides down and fades out together, and its listener then hides
		// loginLayout.
		exitAnimation = new AnimationSet(true);
		TranslateAnimation transAnim = new TranslateAnimation(0, 0, 0, 1300);
		transAnim.setDuration(200);
		exitAnimation.addAnimation(transAnim);
		AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
		alphaAnim.setDuration(200);
		exitAnimation.addAnimation(alphaAnim);
		exitAnimation.setAnimationListener(new WelcomeActivity$17(this));

		// The enter set is the exit set reversed: it rises from 1300 px while fading in. It has no
		// listener.
		enterAnimation = new AnimationSet(true);
		transAnim = new TranslateAnimation(0, 0, 1300, 0);
		transAnim.setDuration(200);
		enterAnimation.addAnimation(transAnim);
		alphaAnim = new AlphaAnimation(0, 1);
		alphaAnim.setDuration(200);
		enterAnimation.addAnimation(alphaAnim);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The login tab selects page 0 and the sign-up tab selects page 1. These must match the
		// indicator positions used by the page listener.
		case R.id.txt_login:
			pager.setCurrentItem(0);
			break;
		case R.id.txt_signup:
			pager.setCurrentItem(1);
			break;

		case R.id.btn_close:
			onBackPressed();
			break;

		}
	}

	/**
	 * Sends a WeChat authorization request asking for the user-info scope; nothing here waits for
	 * a reply. onResume closes the screen once AccountManager reports a login. Without WeChat
	 * installed, only a toast is shown.
	 */
	final void loginWithWechat() {
		if (Utils.isWeChatInstalled(this)) {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "velrizo_wechat_login";
			ZXApplication.wxApi.sendReq(req);
		} else {
			showToast(getString(R.string.no_wechat_installed));
		}
	}

	/**
	 * Hides the same six fields that showRegisterFields shows. getBottomView depends on
	 * submitButton's visibility.
	 */
	final void hideRegisterFields() {
		inviteInput.setVisibility(View.GONE);
		passwordInput.setVisibility(View.GONE);
		mobileInput.setVisibility(View.GONE);
		codeInput.setVisibility(View.GONE);
		sendCodeText.setVisibility(View.GONE);
		submitButton.setVisibility(View.GONE);
	}

	final void showRegisterFields() {
		inviteInput.setVisibility(View.VISIBLE);
		passwordInput.setVisibility(View.VISIBLE);
		mobileInput.setVisibility(View.VISIBLE);
		codeInput.setVisibility(View.VISIBLE);
		sendCodeText.setVisibility(View.VISIBLE);
		submitButton.setVisibility(View.VISIBLE);
	}

	public final void showToast(String text) {
		TopToast.showToast(this, text);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Any return to this screen after an account has been saved ends it as a successful login.
		if (AccountManager.isLoggedIn(this)) {
			finishLogin();
		}
	}

	final void finishLogin() {
		// RESULT_FIRST_USER marks a successful login. Back and close leave the default result.
		setResult(RESULT_FIRST_USER);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops the timers so no tick posts work to a destroyed activity.
		cancelCountdown();
		if (resendTimer != null) {
			resendTimer.cancel();
		}
	}
}
