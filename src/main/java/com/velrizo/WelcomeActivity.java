/*
 * Hosts the welcome, login and sign-up screens: a three-page pager under two tabs with a sliding
 * indicator, plus a registration form whose send-code control runs a one-second countdown.
 * onCreate builds everything in a fixed order, but only when no account is logged in; otherwise
 * the activity closes at once. Nested listeners, text watchers, timer tasks and animation
 * listeners, as well as the top-level resend and sign-up classes, all hold this activity and read
 * or write its package-private view and counter fields directly. A successful sign-up and any
 * resume with a stored login both end in finishLogin.
 */
package com.velrizo;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.velrizo.account.AccountManager;
import com.velrizo.account.UserRequest;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.utils.DisplayUtil;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ScreenUtils;
import com.velrizo.base.utils.ScreenUtils.BottomViewHandler;
import com.velrizo.base.utils.Utils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.ScrollableViewPager;
import com.velrizo.base.widget.TopToast;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity implements OnClickListener,
		BottomViewHandler {

	private static final String TAG = "Welcome Activity";

	/**
	 * Tab indicator width in pixels and its gap from each edge of a half-screen column; both are
	 * set in initIndicator and read by TabIndicatorPageListener.
	 */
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

	/**
	 * Pager pages in position order: welcome (0), account (1), verify (2). PagesAdapter serves
	 * them from this list.
	 */
	List<View> pages = new ArrayList<View>();

	private View rootView;

	ScrollableViewPager pager;
	/**
	 * Last page the pager reported. It starts at 1 to match the item initIndicator selects, and
	 * TabIndicatorPageListener compares it with each new page to choose the indicator animation.
	 */
	int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_welcome);

		// When already logged in, the activity finishes without finding or binding any views;
		// Android then goes straight to onDestroy without onResume, and onDestroy's timer checks
		// handle the timers still being null.
		if (AccountManager.isLoggedIn(getApplicationContext())) {
			ViewUtils.showToast(getString(R.string.toast_message_already_logged_on), Toast.LENGTH_LONG);
			finish();
		} else {
			// Order matters: findViews inflates the pages that every later step uses. setupPages
			// must set the adapter before initIndicator selects item 1. initIndicator must set the
			// indicator sizes before bindVerifyPage creates TabIndicatorPageListener, which reads
			// them once in its constructor.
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
		indicatorWidth = DisplayUtil.dip2px(getApplicationContext(), 32.0F);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Centers the indicator within half the screen: on a 1080 px wide screen with a 96 px
		// indicator, the margin is (540 - 96) / 2 = 222.
		indicatorMargin = (displayMetrics.widthPixels / 2 - indicatorWidth) / 2;

		Matrix matrix = new Matrix();
		// Starts the indicator in the right-hand column: with the numbers above, 3 * 222 + 96 =
		// 762 = 540 + 222, the right column's start plus one margin.
		matrix.postTranslate(indicatorMargin * 3 + indicatorWidth, 0);
		tabIndicator.setImageMatrix(matrix);

		// Selected before bindVerifyPage adds the page listener, so no onPageSelected call runs
		// for this first selection.
		pager.setCurrentItem(1);
		pager.setScrollable(false);
	}

	private void setupPages() {
		pages.add(welcomePage);
		pages.add(accountPage);
		pages.add(verifyPage);

		pager.setAdapter(new PagesAdapter(this));
	}

	private void setupKeyboard() {
		KeyboardUtils.OnKeyboardStatusChangedListener listener = KeyboardUtils
				.createKeyboardListener(getWindow(), rootView, this);

		ScreenUtils.attachKeyboardListener(this, rootView, listener);
		// Both tabs route to onClick, which selects page 0 or 1.
		ViewUtils.setClickListenerOrClear(signUpTab, this);
		ViewUtils.setClickListenerOrClear(loginTab, this);
	}

	/**
	 * Returns the lowest control on the current page. On page 0 this is the submit button while
	 * the register fields are shown, and the WeChat row once hideRegisterFields has made it not
	 * shown. On page 1 it is the phone input, on page 2 the confirm input, and for any other
	 * position null.
	 */
	@Override
	public View getBottomView() {
		View bottomView = null;
		switch (pager.getCurrentItem()) {
		case 0:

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
	 * The account page's controls come from the inflated accountPage view rather than from the
	 * activity layout, so they can be bound before the pager ever shows the page.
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

		ViewUtils.setClickListenerOrClear(nextButton, new NextButtonClickListener(this));

		ViewUtils.setClickListenerOrClear(secondaryLayout, new AccountWechatClickListener(this));

		phoneInput.addTextChangedListener(new PhoneInputWatcher(this));

		ViewUtils.setClickListenerOrClear(clearPhoneIcon, new ClearPhoneClickListener(this));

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

		ViewUtils.setClickListenerOrClear(wechatLayout, new WelcomeWechatClickListener(this));

		userInput.addTextChangedListener(new UserInputWatcher(this));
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

		confirmInput.addTextChangedListener(new ConfirmInputWatcher(this));

		ViewUtils.setClickListenerOrClear(clearConfirmIcon, new ClearConfirmClickListener(this));

		ViewUtils.setClickListenerOrClear(resendCodeView, new ResendCodeClickListener(this));

		ViewUtils.setClickListenerOrClear(backButton, new BackButtonClickListener(this));

		ViewUtils.setClickListenerOrClear(submitButton, new SignUpClickListener(this));

		ViewUtils.setClickListenerOrClear(sendCodeText, new SendCodeClickListener(this));

		// Added after initIndicator's setCurrentItem(1), so only later page changes move the
		// indicator.
		pager.addOnPageChangeListener(new TabIndicatorPageListener(this));

		// The close control goes to onClick, which treats it like the back key.
		ViewUtils.setClickListenerOrClear(closeView, this);
	}

	/**
	 * There are two separate countdowns: countdownTimer with sendCodeCountdown for the form's
	 * send-code control, and resendTimer with resendCountdown for the verify page. countdownTask
	 * holds whichever task either of them created last.
	 */
	Timer countdownTimer;
	TimerTask countdownTask;
	Timer resendTimer;
	int sendCodeCountdown = 0;
	int resendCountdown = 0;

	/**
	 * Any running send-code timer is cancelled first, so a second successful send restarts the
	 * count instead of leaving two timers that both decrement sendCodeCountdown.
	 */
	public void startCountdown() {

		cancelCountdown();
		sendCodeText.setEnabled(false);
		sendCodeCountdown = getResources().getInteger(
				R.integer.send_code_time_out_second);
		// A cancelled Timer cannot schedule again, so each countdown gets a new one; the first
		// tick runs at once (delay 0) and then once every second.
		countdownTimer = new Timer();
		countdownTask = new SendCodeCountdownTask(this);
		countdownTimer.schedule(countdownTask, 0, 1000);
	}

	/**
	 * Nulling the field makes later calls, from onDestroy or the final tick, do nothing.
	 */
	public void cancelCountdown() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Back always closes the activity, whatever page or layout is showing; the close control
		// also leads here.
		finish();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every activity started from here slides in from the right while this one slides out to
		// the left.
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	private void findViews() {
		// The three pages are inflated without a parent; PagesAdapter.instantiateItem adds them to
		// the pager later.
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

		// Moves the view 1300 px down over 200 ms; its listener sets the welcome layout to GONE
		// when the move ends.
		slideOutAnimation = new TranslateAnimation(0, 0, 0, 1300);
		slideOutAnimation.setDuration(200);
		slideOutAnimation.setAnimationListener(new HideWelcomeLayoutListener(this));

		// The exit set moves the login layout down and fades it out at the same time, then hides
		// it. The enter set reverses both, and BackButtonClickListener uses it. AnimationSet(true)
		// makes the parts share one interpolator.
		exitAnimation = new AnimationSet(true);
		TranslateAnimation transAnim = new TranslateAnimation(0, 0, 0, 1300);
		transAnim.setDuration(200);
		exitAnimation.addAnimation(transAnim);
		AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
		alphaAnim.setDuration(200);
		exitAnimation.addAnimation(alphaAnim);
		exitAnimation.setAnimationListener(new HideLoginLayoutListener(this));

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
	 * Asks the shared WeChat API for authorization with the user-info scope when WeChat is
	 * installed, and shows a toast otherwise. The state string is sent with the request so it can
	 * be matched against WeChat's reply.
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
	 * hideRegisterFields and showRegisterFields must cover the same six views, and getBottomView
	 * depends on submitButton's visibility.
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

		// Also covers a login completed while this activity was in the background, which closes it
		// with the same result as a sign-up.
		if (AccountManager.isLoggedIn(this)) {
			finishLogin();
		}
	}

	final void finishLogin() {
		// RESULT_FIRST_USER tells the caller a login or sign-up completed here; a back press keeps
		// the default canceled result.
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

	/**
	 * Serves the fixed pages list. Each page's key object is the page view itself, which
	 * isViewFromObject relies on.
	 */
	static class PagesAdapter extends PagerAdapter {
		final WelcomeActivity activity;

		PagesAdapter(WelcomeActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return this.activity.pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Adds the stored view and returns that same view as its key. destroyItem removes it by
		 * position, and the view stays in the pages list, so its content survives removal.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			((ViewPager) container).addView(activity.pages.get(position));
			return activity.pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			((ViewPager) container).removeView(activity.pages.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

	}

	/**
	 * Hides the keyboard first, then switches the page after the welcome_pager_switch_delay
	 * resource. The switch is posted on nextButton, so it runs on the UI thread.
	 */
	static class NextButtonClickListener
		implements View.OnClickListener
	{
		final WelcomeActivity activity;

		NextButtonClickListener(WelcomeActivity activity)
		{
			this.activity = activity;
		}

		public void onClick(View v)
		{
			KeyboardUtils.hideKeyboard(this.activity.getCurrentFocus());
			this.activity.nextButton.postDelayed(new NextPageRunnable(this), ResUtils.getInteger(R.integer.welcome_pager_switch_delay));
		}
	}

	static class NextPageRunnable
		implements Runnable
	{
		final NextButtonClickListener clickListener;

		NextPageRunnable(NextButtonClickListener clickListener)
		{
			this.clickListener = clickListener;
		}

		public void run()
		{
			this.clickListener.activity.pager.setCurrentItem(3);
		}
	}

	static class AccountWechatClickListener
		implements View.OnClickListener
	{
		final WelcomeActivity activity;

		AccountWechatClickListener(WelcomeActivity activity)
		{
			this.activity = activity;
		}

		public void onClick(View v)
		{
			this.activity.loginWithWechat();
		}
	}

	static class PhoneInputWatcher
		implements TextWatcher
	{
		final WelcomeActivity activity;

		PhoneInputWatcher(WelcomeActivity activity)
		{
			this.activity = activity;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		/**
		 * The clear icon is shown only while the phone input has text.
		 */
		public void afterTextChanged(Editable s)
		{
			this.activity.clearPhoneIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	static class ClearPhoneClickListener
		implements View.OnClickListener
	{
		final WelcomeActivity activity;

		ClearPhoneClickListener(WelcomeActivity activity)
		{
			this.activity = activity;
		}

		/**
		 * Clears the phone input; the text watcher then hides this icon.
		 */
		public void onClick(View v)
		{
			this.activity.phoneInput.setText("");
		}
	}

	static class WelcomeWechatClickListener
		implements View.OnClickListener
	{
		final WelcomeActivity activity;

		WelcomeWechatClickListener(WelcomeActivity activity)
		{
			this.activity = activity;
		}

		/**
		 * The WeChat row on the welcome page starts WeChat login.
		 */
		public void onClick(View v)
		{
			this.activity.loginWithWechat();
		}
	}

	static class UserInputWatcher
		implements TextWatcher
	{
		final WelcomeActivity activity;

		UserInputWatcher(WelcomeActivity activity)
		{
			this.activity = activity;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		/**
		 * The hint is shown only while the user input is empty.
		 */
		public void afterTextChanged(Editable s)
		{
			this.activity.hintView.setVisibility(s.length() == 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	static class ConfirmInputWatcher
		implements TextWatcher
	{
		final WelcomeActivity activity;

		ConfirmInputWatcher(WelcomeActivity activity)
		{
			this.activity = activity;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		/**
		 * The clear icon is shown only while the confirmation input has text.
		 */
		public void afterTextChanged(Editable s)
		{
			this.activity.clearConfirmIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	static class ClearConfirmClickListener
		implements View.OnClickListener
	{
		final WelcomeActivity activity;

		ClearConfirmClickListener(WelcomeActivity activity)
		{
			this.activity = activity;
		}

		/**
		 * Clears the confirmation input; the text watcher then hides this icon.
		 */
		public void onClick(View v)
		{
			this.activity.confirmInput.setText("");
		}
	}

	/**
	 * Reveals the login layout and pager and animates the login layout in, while the welcome
	 * layout slides down and is set GONE when done. The top bar swaps the skip and back controls
	 * for close, and the register form is hidden.
	 */
	static class BackButtonClickListener
		implements View.OnClickListener
	{
		final WelcomeActivity activity;

		BackButtonClickListener(WelcomeActivity activity)
		{
			this.activity = activity;
		}

		public void onClick(View v)
		{
			KeyboardUtils.hideKeyboard(this.activity.getCurrentFocus());
			this.activity.loginLayout.setVisibility(View.VISIBLE);
			this.activity.pager.setVisibility(View.VISIBLE);
			this.activity.loginLayout.startAnimation(this.activity.enterAnimation);
			this.activity.welcomeLayout.startAnimation(this.activity.slideOutAnimation);
			this.activity.skipView.setVisibility(View.INVISIBLE);
			this.activity.backButton.setVisibility(View.INVISIBLE);
			this.activity.closeView.setVisibility(View.VISIBLE);
			// Only the label is cleared; a running send-code countdown keeps its timer and
			// rewrites the label on its next tick.
			this.activity.sendCodeText.setText("");
			this.activity.hideRegisterFields();
		}
	}

	/**
	 * Checks the form's phone field and requests a code. Unlike the resend control, the lock and
	 * countdown start only when SendCodeCallback receives a success reply, not at tap time.
	 */
	static class SendCodeClickListener
		implements View.OnClickListener
	{
		final WelcomeActivity activity;

		SendCodeClickListener(WelcomeActivity activity)
		{
			this.activity = activity;
		}

		public void onClick(View v)
		{
			String phone = this.activity.mobileInput.getText().toString();
			if (!Utils.isValidPhoneNumber(phone))
			{
				this.activity.showToast(this.activity.getString(R.string.invalid_phone));
			}
			else
			{
				UserRequest.getVerifyCode(phone, new SendCodeCallback(this));
			}
		}
	}

	static class SendCodeCallback
		extends HttpCallback
	{
		final SendCodeClickListener clickListener;

		SendCodeCallback(SendCodeClickListener clickListener)
		{
			this.clickListener = clickListener;
		}

		public void onFailure(HttpRequestError err)
		{
			this.clickListener.activity.showToast(err.getLocalizedMessage(this.clickListener.activity));
		}

		/**
		 * Only a success starts the countdown; a failure just shows the error toast.
		 */
		public void onSuccess(JSONObject json)
		{
			this.clickListener.activity.showToast(this.clickListener.activity.getString(R.string.verify_code_send_notify));
			this.clickListener.activity.startCountdown();
		}
	}

	/**
	 * Slides the tab indicator between the two half-screen columns and swaps the tab colors.
	 * slideDistance is one column width: 2 * 222 + 96 = 540 px for the 1080 px example in
	 * initIndicator.
	 */
	static class TabIndicatorPageListener
		implements ViewPager.OnPageChangeListener
	{
		final WelcomeActivity activity;
		int slideDistance;

		TabIndicatorPageListener(WelcomeActivity activity)
		{
			this.activity = activity;
			this.slideDistance = (2 * this.activity.indicatorMargin + this.activity.indicatorWidth);
		}

		public void onPageSelected(int page)
		{
			switch (page)
			{
			// Page 0, reached from page 1 or 2, slides the indicator left by slideDistance and
			// gives signUpTab the selected color. fillAfter holds the indicator at the end
			// position, since the image matrix itself never changes.
			case 0: 
				if ((this.activity.currentPage == 1) || (this.activity.currentPage == 2))
				{
					Animation slideAnimation = new TranslateAnimation(0, -this.slideDistance, 0, 0);
					this.activity.signUpTab.setTextColor(this.activity.getResources().getColor(R.color.welcome_tab_text_selected));
					this.activity.loginTab.setTextColor(this.activity.getResources().getColor(R.color.welcome_tab_text_normal));
					slideAnimation.setFillAfter(true);
					slideAnimation.setDuration(200);
					this.activity.tabIndicator.startAnimation(slideAnimation);
				}
				break;
			case 1: 
				// Page 1 slides the indicator back only when coming from page 0; coming from page
				// 2 it is already in place, and selecting page 2 never moves it.
				if (this.activity.currentPage == 0)
				{
					Animation slideAnimation = new TranslateAnimation(-this.slideDistance, 0, 0, 0);
					this.activity.signUpTab.setTextColor(this.activity.getResources().getColor(R.color.welcome_tab_text_normal));
					this.activity.loginTab.setTextColor(this.activity.getResources().getColor(R.color.welcome_tab_text_selected));
					slideAnimation.setFillAfter(true);
					slideAnimation.setDuration(200);
					this.activity.tabIndicator.startAnimation(slideAnimation);
				}
				break;
			default: 
				break;
			}
			// Recorded for every page, including 2, so the next selection knows which page it
			// started from.
			this.activity.currentPage = page;
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		public void onPageScrollStateChanged(int state) {}
	}

	/**
	 * Timer-thread side of the send-code countdown; the views change only in the tick posted to
	 * the UI thread.
	 */
	static class SendCodeCountdownTask
		extends TimerTask
	{
		final WelcomeActivity activity;

		SendCodeCountdownTask(WelcomeActivity activity)
		{
			this.activity = activity;
		}

		public void run()
		{
			this.activity.runOnUiThread(new SendCodeCountdownTick(this));
		}
	}

	static class SendCodeCountdownTick
		implements Runnable
	{
		final SendCodeCountdownTask task;

		SendCodeCountdownTick(SendCodeCountdownTask task)
		{
			this.task = task;
		}

		// One tick of the send-code countdown, run on the UI thread
		public void run()
		{
			// Follows the same schedule as the resend countdown: from a start of N, the label
			// shows N down to 0 and the tick at -1 unlocks, so the control stays locked for about
			// N + 1 seconds. The final tick also makes the phone field focusable again.
			if (this.task.activity.sendCodeCountdown < 0)
			{
				this.task.activity.sendCodeText.setEnabled(true);
				this.task.activity.sendCodeText.setText(this.task.activity.getString(R.string.get_verify_code));
				this.task.activity.mobileInput.setFocusable(true);
				this.task.activity.mobileInput.setFocusableInTouchMode(true);
				// cancelCountdown also nulls countdownTimer, so a later startCountdown begins with
				// no old timer left.
				this.task.activity.cancelCountdown();
			}
			else
			{
				this.task.activity.sendCodeText.setText(this.task.activity.sendCodeCountdown + "秒后" + this.task.activity.getString(R.string.get_verify_code));
			}
			this.task.activity.sendCodeCountdown--;
		}
	}

	static class HideWelcomeLayoutListener
		implements Animation.AnimationListener
	{
		final WelcomeActivity activity;

		HideWelcomeLayoutListener(WelcomeActivity activity)
		{
			this.activity = activity;
		}

		public void onAnimationEnd(Animation animation)
		{
			// GONE, so the welcome layout leaves the layout once it has slid away.
			this.activity.welcomeLayout.setVisibility(View.GONE);
		}

		public void onAnimationRepeat(Animation animation) {}

		public void onAnimationStart(Animation animation) {}
	}

	static class HideLoginLayoutListener
		implements Animation.AnimationListener
	{
		final WelcomeActivity activity;

		HideLoginLayoutListener(WelcomeActivity activity)
		{
			this.activity = activity;
		}

		public void onAnimationEnd(Animation animation)
		{
			// GONE, so the login layout leaves the layout after its exit animation.
			this.activity.loginLayout.setVisibility(View.GONE);
		}

		public void onAnimationRepeat(Animation animation) {}

		public void onAnimationStart(Animation animation) {}
	}
}
