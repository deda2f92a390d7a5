/*
 * Drives a sign-in screen with three pages in a pager (SMS login at index 0, password login at 1,
 * register at 2) plus a separate bind panel that slides over them for entering phone, code,
 * password and nickname. Views are looked up and inflated first in onCreate, then animations, the
 * pager adapter, the tab cursor and each page's listeners are set up in that order, because later
 * steps read fields filled by earlier ones. Two independent Timer-driven countdowns throttle
 * verification code requests and post their ticks to the UI thread. The activity ends with result
 * 2 once an account is stored and result 3 when backed out, and both timers are cancelled in
 * onDestroy.
 */
package com.velrizo;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.base.utils.DisplayUtil;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.KeyboardUtils.OnKeyboardStatusChangedListener;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ScreenUtils;
import com.velrizo.base.utils.ScreenUtils.BottomViewHandler;
import com.velrizo.base.utils.Utils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.ScrollableViewPager;
import com.velrizo.base.widget.TopToast;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LoginAndRegisterActivity extends BaseActivity implements View.OnClickListener, BottomViewHandler {

	private static final String TAG = LoginAndRegisterActivity.class.getSimpleName();

	LinearLayout loginPanel;
	LinearLayout bindPanel;
	ImageView backButton;


	EditText bindNicknameInput;
	EditText bindPhoneInput;
	EditText bindCodeInput;
	EditText bindPasswordInput;
	TextView loginCodeButton;
	Button submitButton;
	TextView titleText;
	View closeButton;

	ScrollableViewPager viewPager;
	TextView loginTab ;
	TextView registerTab;
	ImageView tabCursor;
	
	AnimationSet loginOutAnimation;
	AnimationSet loginInAnimation;
	Animation hideAnimation;
	TimerTask countdownTask;
	/**
	 * Holds the pager pages in adapter order; the index of each view here is the page number used
	 * by getBottomView, onClick and onPageSelected.
	 */
	List<View> pageViews=new ArrayList<View>();
	private View loginPage,smsLoginPage,registerPage;

	/**
	 * Seconds left on the bind panel countdown; it is decremented once per tick and the button is
	 * re-enabled when it drops below zero.
	 */
	int countdownSeconds=0;
	int cursorWidth;
	int cursorOffset;
	/**
	 * Last selected pager page, starting at 1 to match the page chosen in initCursor;
	 * onPageSelected compares it with the new page to pick the cursor's slide direction.
	 */
	int currentPage=1;
	/**
	 * Time of the first back press in the login-required double-press check, in milliseconds since
	 * the epoch.
	 */
	private long lastBackPressTime;

	// 倒数计时器
	Timer       countdownTimer;
	private View        rootView;
	/**
	 * Set while a SendAuth request is outstanding and run once in onStop to dismiss the progress
	 * dialog.
	 */
	private Runnable    pendingWechatAction;
	EditText    phoneInput;
	EditText    passwordInput;
	TextView	forgotPasswordText;
	RelativeLayout loginActionLayout;
	ImageView clearPhoneButton;
	EditText    smsPhoneInput;
	RelativeLayout smsSubmitLayout;
	TextView smsTipText;
	ImageView smsClearButton;
	TextView smsHintText;
	EditText    registerPhoneInput;
	EditText    verifyCodeInput;
	EditText    registerPasswordInput;
	ImageView   passwordToggleButton;
	TextView    registerCodeButton;
	/**
	 * Seconds left on the register page countdown, handled like countdownSeconds but with its own
	 * timer.
	 */
	int         registerCountdownSeconds=0;
	Timer       registerTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_register);
		// Reaching this screen with a stored account is only recorded as an exception; setup still
		// continues, and onResume will then finish with result 2.
		if (AccountManager.isLoggedIn(getApplicationContext())) {
			CrashUtils.recordException(new IllegalArgumentException("Launch LoginAndRegisterActivity but account in SP was not deleted!"));
		}
		findViews();
		setupKeyboardListeners();
		initAnimations();
		setupPageAdapter();
		initCursor();
		bindLoginPage();
		bindSmsPage();
		bindRegisterPage();
	}

	private void initCursor() {
		cursorWidth = DisplayUtil.dip2px(getApplicationContext(), 32);// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取分辨率
		// Centers the cursor within one tab half; for a 1080 px wide screen at density 3,
		// cursorWidth is 96 and cursorOffset is (540 - 96) / 2 = 222.
		cursorOffset = ((dm.widthPixels / 2) - cursorWidth) / 2;// 计算偏移量

		Matrix matrix = new Matrix();
		// Places the cursor under the second tab half: 222 * 3 + 96 = 762, so the 96 px cursor
		// spans 762 to 858, centered on 810.
		matrix.postTranslate(cursorOffset * 3 + cursorWidth, 0);
		tabCursor.setImageMatrix(matrix);
		// The page change listener is only added later in bindRegisterPage, so this initial
		// selection fires no cursor animation; swipe paging is disabled and pages change only
		// through the tabs.
		viewPager.setCurrentItem(1);
		viewPager.setScrollable(false);
		updateCloseButton();
	}
	
	final void updateCloseButton() {
		// The close button is hidden when login is mandatory, so the only way out is the double
		// back press.
		ViewUtils.setVisibilityIfChanged(closeButton, Configuration.getInstance().isLoginRequired() ? View.GONE:View.VISIBLE);
	}

	private void setupPageAdapter(){
		// Adding order fixes the indices: 0 is SMS login, 1 is password login, 2 is register.
		pageViews.add(smsLoginPage);
		pageViews.add(loginPage);
		pageViews.add(registerPage);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pageViews.size();
			}
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view==object;
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				((ViewPager) container).addView(pageViews.get(position));
				// Returning the page view itself as the key is what lets isViewFromObject use a
				// plain identity check.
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

	private void setupKeyboardListeners() {
		// The keyboard helper uses this activity as the BottomViewHandler, so getBottomView
		// decides which view must stay visible above the keyboard.
		OnKeyboardStatusChangedListener onKeyboardStatusChangedListener = KeyboardUtils.createKeyboardListener(getWindow(), rootView, this);
		ScreenUtils.attachKeyboardListener(this, rootView, onKeyboardStatusChangedListener);
		ViewUtils.setClickListenerOrClear(loginTab, this);
		ViewUtils.setClickListenerOrClear(registerTab, this);
	}

	@Override
	public View getBottomView() {
		View targetView=null;
		// Picks the view to keep above the keyboard for the current page; any page outside 0 to 2
		// yields null.
		switch (viewPager.getCurrentItem()) {
			case 0:
				// On page 0 the bind panel's submit button wins when it is showing, otherwise the
				// SMS page's submit area is used.
				targetView=submitButton.isShown()?submitButton:smsSubmitLayout;
				break;
			case 1:
				targetView=phoneInput;
				break;
			case 2:
				targetView=registerPasswordInput;
				break;
		}
		return targetView;
	}

	private void bindLoginPage() {
		phoneInput=(EditText)loginPage.findViewById(R.id.login_phone);
		passwordInput=(EditText)loginPage.findViewById(R.id.login_pwd);
		forgotPasswordText=(TextView)loginPage.findViewById(R.id.forget_pwd);
		loginActionLayout=(RelativeLayout)loginPage.findViewById(R.id.login);
		clearPhoneButton=(ImageView)loginPage.findViewById(R.id.clear_phone);

		ViewUtils.setClickListenerOrClear(forgotPasswordText,new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		ViewUtils.setClickListenerOrClear(loginActionLayout,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null Editable becomes a null string, which the validators below receive as is.
				final String phoneNumber = phoneInput.getText() != null ? phoneInput.getText().toString() : null;
				String password = passwordInput.getText() != null ? passwordInput.getText().toString() : null;

				// Only the first failing check is shown; password rules are checked only after the
				// phone number passes.
				if (!Utils.isValidPhoneNumber(phoneNumber)) {
					showTopToast(getString(R.string.invalid_phone));
					return;
				}
				if (TextUtils.isEmpty(password) || !Utils.isValidPassword(password)) {
					showTopToast(getString(R.string.invalid_pwd));
					return;
				}
			}
		});
		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable editable) {
				// The clear button is shown only while the phone field has text.
				clearPhoneButton.setVisibility(TextUtils.isEmpty(editable) ? View.GONE : View.VISIBLE);
			}
		});
		ViewUtils.setClickListenerOrClear(clearPhoneButton,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneInput.setText("");
			}
		});
	}

	private void bindSmsPage() {
		smsPhoneInput=(EditText)smsLoginPage.findViewById(R.id.sms_login_phone);
		smsSubmitLayout=(RelativeLayout)smsLoginPage.findViewById(R.id.sms_login_submit_layout);
		smsTipText=(TextView)smsLoginPage.findViewById(R.id.sms_login_tip_text);
		smsClearButton=(ImageView)smsLoginPage.findViewById(R.id.sms_clear_phone);
		smsHintText=(TextView)smsLoginPage.findViewById(R.id.sms_login_reuse_text);
		ViewUtils.setClickListenerOrClear(smsSubmitLayout,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After a valid number, the bind panel opens with that phone filled in and locked
				// by showBindPanel.
				final String phoneNumber = smsPhoneInput.getText() != null ? smsPhoneInput.getText().toString() : null;
				if (!Utils.isValidPhoneNumber(phoneNumber)) {
					showTopToast(getString(R.string.invalid_phone));
					return;
				}
				bindPhoneInput.setText(phoneNumber);
				showBindPanel();
			}
		});
		smsPhoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable editable) {
				smsClearButton.setVisibility(TextUtils.isEmpty(editable) ? View.GONE : View.VISIBLE);
			}
		});
	}

	private void bindRegisterPage() {
		registerPhoneInput=(EditText)registerPage.findViewById(R.id.register_phone);
		verifyCodeInput=(EditText)registerPage.findViewById(R.id.register_verifyCode);
		registerPasswordInput=(EditText)registerPage.findViewById(R.id.register_pwd);
		passwordToggleButton=(ImageView)registerPage.findViewById(R.id.register_switch_pwd_toggle);
		registerCodeButton=(TextView)registerPage.findViewById(R.id.register_verify_code);
		registerPasswordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s.toString())){
					passwordToggleButton.setVisibility(View.VISIBLE);
				}else{
					passwordToggleButton.setVisibility(View.GONE);
					// Emptying the field also resets it to masked mode and full opacity, so the
					// next typed password starts hidden.
					registerPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
					passwordToggleButton.setAlpha(1.0f);
				}
			}
		});
		ViewUtils.setClickListenerOrClear(passwordToggleButton,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between masked and plain text; half opacity marks the plain-text state.
				if (registerPasswordInput.getTransformationMethod() instanceof PasswordTransformationMethod) {
					registerPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					passwordToggleButton.setAlpha(0.5f);
				} else {
					registerPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
					passwordToggleButton.setAlpha(1.0f);
				}
			}
		});
		ViewUtils.setClickListenerOrClear(registerCodeButton,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String phoneNumber = registerPhoneInput.getText().toString();
				if (!Utils.isValidPhoneNumber(phoneNumber)) {
					showTopToast(getString(R.string.invalid_phone));
					return;
				}

				// The button stays disabled until the countdown passes below zero; the countdown
				// starts before the request, so it runs even if sending the code fails.
				registerCodeButton.setEnabled(false);
				registerCountdownSeconds = getResources().getInteger(R.integer.verify_code_countdown);
				registerTimer = new Timer();
				countdownTask = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (registerCountdownSeconds < 0) {
									registerCodeButton.setEnabled(true);
									registerCodeButton.setText(getString(R.string.get_verify_code));
									registerTimer.cancel();
								} else {
									// With a configured value of 60 the first tick, fired at once,
									// shows 60, and after 61 ticks the value is -1 and the button
									// is restored.
									registerCodeButton.setText(registerCountdownSeconds + "秒后" + getString(R.string.get_verify_code));
								}
								registerCountdownSeconds--;
							}
						});
					}
				};
				// Ticks every 1000 ms with no initial delay on a background timer thread, hence
				// runOnUiThread for the view updates.
				registerTimer.schedule(countdownTask, 0, 1000);
				UserRequest.getVerifyCode(registerPhoneInput.getText().toString(), new HttpCallback() {

					@Override
					public void onSuccess(JSONObject result) {
						showTopToast(getString(R.string.verify_code_send_notify));
					}

					@Override
					public void onFailure(HttpRequestError error) {
						String message = HttpErrorHandler.getErrorMessage(error);
						showTopToast(message);
					}
				});

			}
		});
		// 从绑定区域返回登录区域
		ViewUtils.setClickListenerOrClear(backButton,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reverses showBindPanel: the login area slides back in while the bind panel
				// slides out, and hideAnimation's end listener then sets the panel GONE.
				KeyboardUtils.hideKeyboard(getCurrentFocus());
				loginPanel.setVisibility(View.VISIBLE);
				viewPager.setVisibility(View.VISIBLE);
				loginPanel.startAnimation(loginInAnimation);
				bindPanel.startAnimation(hideAnimation);
				titleText.setVisibility(View.INVISIBLE);
				backButton.setVisibility(View.INVISIBLE);
				updateCloseButton();
				loginCodeButton.setText("");
				hideBindFields();
			}
		});
		ViewUtils.setClickListenerOrClear(submitButton,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNumber = bindPhoneInput.getText().toString();
				String nickname = bindNicknameInput.getText().toString();
				String password = bindPasswordInput.getText().toString();
				String verifyCode = bindCodeInput.getText().toString();
				// Checks run in a fixed order, phone, password, code, nickname, each emptiness
				// before format, and only the first failure is reported.
				if (TextUtils.isEmpty(phoneNumber)) {
					showTopToast(getString(R.string.phone_empty));
				} else if (!Utils.isValidPhoneNumber(phoneNumber)) {
					showTopToast(getString(R.string.phone_format_error));
				} else if (TextUtils.isEmpty(password)) {
					showTopToast(getString(R.string.password_empty));
				} else if (!Utils.isValidPassword(password)) {
					showTopToast(getString(R.string.password_format_error));
				} else if (TextUtils.isEmpty(verifyCode)) {
					showTopToast(getString(R.string.verify_code_empty));
				} else if (!Utils.isValidVerificationCode(verifyCode)) {
					showTopToast(getString(R.string.verify_code_format_error));
				} else if (TextUtils.isEmpty(nickname)) {
					showTopToast(getString(R.string.nickname_empty));
				} else if (!Utils.isValidUsername(nickname)) {
					showTopToast(getString(R.string.nickname_format_error));
				} else {
					// Inputs and buttons are locked while the request runs so the form cannot
					// change or be resent; onFailure undoes each of these steps.
					bindPhoneInput.setFocusable(false);
					bindNicknameInput.setFocusable(false);
					bindPasswordInput.setFocusable(false);
					bindCodeInput.setFocusable(false);
					backButton.setEnabled(false);
					loginCodeButton.setEnabled(false);
					submitButton.setEnabled(false);
					showCentralProgress(ResUtils.getString(R.string.binding));
					UserRequest.signUp(phoneNumber, password, nickname, verifyCode, new HttpCallback() {

						@Override
						public void onSuccess(JSONObject result) {
							// The account is saved before finishing, so the caller and onResume
							// both see a logged-in state; if it cannot be stored, the form is
							// unlocked as after a failed request.
							if (!AccountManager.saveLoginResponse(LoginAndRegisterActivity.this, result)) {
								onFailure(HttpRequestError.getUnknownRequestParamError());
								return;
							}
							dismissCentralProgress();
							showTopToast(getString(R.string.bind_success));
							finishWithResult(2);
						}

						@Override
						public void onFailure(HttpRequestError error) {
							dismissCentralProgress();
							String message = HttpErrorHandler.getErrorMessage(error);
							showTopToast(message);
							// setFocusable(false) also clears touch-mode focusability, so both
							// flags are restored for the fields to be editable by touch again.
							bindPhoneInput.setFocusable(true);
							bindPhoneInput.setFocusableInTouchMode(true);
							bindNicknameInput.setFocusable(true);
							bindNicknameInput.setFocusableInTouchMode(true);
							bindPasswordInput.setFocusable(true);
							bindPasswordInput.setFocusableInTouchMode(true);
							bindCodeInput.setFocusable(true);
							bindCodeInput.setFocusableInTouchMode(true);
							backButton.setEnabled(true);
							loginCodeButton.setEnabled(true);
							submitButton.setEnabled(true);
						}
					});
				}
			}
		});
		ViewUtils.setClickListenerOrClear(loginCodeButton,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNumber = bindPhoneInput.getText().toString();
				if (!Utils.isValidPhoneNumber(phoneNumber)) {
					showTopToast(getString(R.string.invalid_phone));
				} else {
					// Unlike the register page, the countdown here starts only after the server
					// reports the code as sent.
					UserRequest.getVerifyCode(phoneNumber, new HttpCallback() {

						@Override
						public void onSuccess(JSONObject result) {
							showTopToast(getString(R.string.verify_code_send_notify));
							startCountdown();
						}

						@Override
						public void onFailure(HttpRequestError error) {
							String message = HttpErrorHandler.getErrorMessage(error);
							showTopToast(message);
						}
					});
				}
			}
		});
		// 切换页面时移动标签下的游标并更新标签颜色
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// One tab width: the cursor's offset on both sides plus its width, for example 222 * 2
			// + 96 = 540, half of a 1080 px screen.
			int cursorDistance = cursorOffset * 2 + cursorWidth;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				switch (position) {
					case 0: {
						// The cursor moves left only when arriving from page 1 or 2; the login tab
						// is dimmed and the register tab highlighted.
						if (currentPage != 1 && currentPage != 2) {
							break;
						}
						Animation animation = new TranslateAnimation(0, -cursorDistance, 0, 0);
						loginTab.setTextColor(getResources().getColor(R.color.tab_text_normal));
						registerTab.setTextColor(getResources().getColor(R.color.tab_text_selected));
						animation.setFillAfter(true);
						animation.setDuration(200);
						tabCursor.startAnimation(animation);
						break;
					}
					case 1:
						// Sliding back to the right happens only when leaving page 0; other moves
						// into page 1 leave the cursor in place.
						if (currentPage == 0) {
							Animation animation = new TranslateAnimation(-cursorDistance, 0, 0, 0);
							loginTab.setTextColor(getResources().getColor(R.color.tab_text_selected));
							registerTab.setTextColor(getResources().getColor(R.color.tab_text_normal));
							animation.setFillAfter(true);
							animation.setDuration(200);
							tabCursor.startAnimation(animation);
						}
						break;
				}
				// Updated for every page, including page 2 which has no animation of its own.
				currentPage = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		ViewUtils.setClickListenerOrClear(closeButton, this);
	}

	// 开启倒数计时器
	public void startCountdown() {
		// Stopping any running timer first keeps only one countdown ticking on loginCodeButton.
		stopCountdown();
		loginCodeButton.setEnabled(false);
		countdownSeconds = getResources().getInteger(R.integer.verify_code_countdown);
		countdownTimer = new Timer();
		countdownTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (countdownSeconds < 0) {
							loginCodeButton.setEnabled(true);
							loginCodeButton.setText(getString(R.string.get_verify_code));
							// When the countdown ends, the bind phone field, locked by
							// showBindPanel, becomes editable again.
							bindPhoneInput.setFocusable(true);
							bindPhoneInput.setFocusableInTouchMode(true);
							stopCountdown();
						} else {
							loginCodeButton.setText(countdownSeconds + "秒后" + getString(R.string.get_verify_code));
						}
						countdownSeconds--;
					}
				});
			}
		};
		countdownTimer.schedule(countdownTask, 0, 1000);
	}

	// 关闭倒数计时器
	public void stopCountdown() {
		if (countdownTimer != null) {
			// A cancelled Timer cannot be rescheduled, so the field is cleared and startCountdown
			// creates a new one each time.
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	@Override
	public void onBackPressed() {
		if(Configuration.getInstance().isLoginRequired()) {
			// When login is required, the first press shows a hint and only a second press within
			// 2000 ms exits with result 3; otherwise one press exits.
			if (System.currentTimeMillis()-lastBackPressTime>2000) {
				Toast.makeText(LoginAndRegisterActivity.this,getString(R.string.press_again_to_exit),Toast.LENGTH_SHORT).show();
				lastBackPressTime=System.currentTimeMillis();
			}else{
				finishWithResult(3);
			}
		}else{
			finishWithResult(3);
		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every activity started from here uses the bottom enter and exit transitions.
		overridePendingTransition(R.anim.activity_bottom_enter, R.anim.activity_bottom_exit);
	}

	private void findViews() {
		// The three pager pages are inflated without a parent; the adapter adds them to the pager
		// when instantiated.
		loginPage =LayoutInflater.from(this).inflate(R.layout.login_login, null);
		smsLoginPage =LayoutInflater.from(this).inflate(R.layout.login_sms_login, null);
		registerPage =LayoutInflater.from(this).inflate(R.layout.login_register, null);
		loginPanel=(LinearLayout)findViewById(R.id.login_register_container);
		bindPanel=(LinearLayout)findViewById(R.id.bind_container);
		backButton=(ImageView)findViewById(R.id.exit);

		bindNicknameInput=(EditText)findViewById(R.id.nickname);
		bindPhoneInput=(EditText)findViewById(R.id.phone);
		bindCodeInput=(EditText)findViewById(R.id.code);
		bindPasswordInput=(EditText)findViewById(R.id.pwd);
		loginCodeButton=(TextView)findViewById(R.id.verify_code);
		submitButton=(Button)findViewById(R.id.save);
		titleText=(TextView)findViewById(R.id.login_register_title);
		closeButton=findViewById(R.id.login_cancel);

		viewPager=(ScrollableViewPager)findViewById(R.id.login_register_viewPager);
		loginTab=(TextView)findViewById(R.id.login_tab);
		registerTab=(TextView)findViewById(R.id.register_tab);
		tabCursor=(ImageView)findViewById(R.id.tab_cursor);
		rootView=findViewById(R.id.login_register_root_view);
	}

	private void initAnimations() {
		// 绑定区域下滑隐藏
		hideAnimation = new TranslateAnimation(0, 0, 0, 1300);
		hideAnimation.setDuration(200);
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				bindPanel.setVisibility(View.GONE);
			}
		});


		// 登录区域下滑并渐隐
		loginOutAnimation = new AnimationSet(true);
		Animation translateAnimation = new TranslateAnimation(0, 0, 0, 1300);
		translateAnimation.setDuration(200);
		loginOutAnimation.addAnimation(translateAnimation);//移动
		Animation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(200);
		loginOutAnimation.addAnimation(alphaAnimation);//渐隐
		loginOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				loginPanel.setVisibility(View.GONE);
			}
		});

		// 上滑并渐显
		loginInAnimation = new AnimationSet(true);
		AnimationSet animationSet = loginInAnimation;
		Animation translateAnimation4login = new TranslateAnimation(0, 0, 1300, 0);
		translateAnimation4login.setDuration(200);
		animationSet.addAnimation(translateAnimation4login);
		Animation alphaAnimation4login = new AlphaAnimation(0, 1);
		alphaAnimation4login.setDuration(200);
		animationSet.addAnimation(alphaAnimation4login);
	}
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.login_tab:
				// The login tab selects page 1 and the register tab page 0; the close button goes
				// through onBackPressed so the double-press rule still applies.
				viewPager.setCurrentItem(1);
				break;
			case R.id.register_tab:
				viewPager.setCurrentItem(0);
				break;
			case R.id.login_cancel:
				onBackPressed();
				break;
		}
	}


	final void wechatLogin() {
		// Shows a progress dialog and arms pendingWechatAction so the dialog is dismissed once
		// this activity stops; without the app, only a toast is shown.
		if(Utils.isWeChatInstalled(this)) {
			showCentralProgress(ResUtils.getString(R.string.wechat_grant));
			pendingWechatAction = new Runnable() {
				@Override
				public void run() {
					dismissCentralProgress();
				}
			};
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "velrizo_wechat_login";
			ZXApplication.wxApi.sendReq(req);
		} else {
			showTopToast(getString(R.string.wechat_not_installed));
		}
	}

	// 隐藏绑定区域的输入框和按钮
	final void hideBindFields() {
		// Hides each bind field and button; showBindPanel makes the same six views visible again.
		bindCodeInput.setVisibility(View.GONE);
		bindPasswordInput.setVisibility(View.GONE);
		bindPhoneInput.setVisibility(View.GONE);
		bindNicknameInput.setVisibility(View.GONE);
		loginCodeButton.setVisibility(View.GONE);
		submitButton.setVisibility(View.GONE);
	}
	final void showBindPanel() {
		KeyboardUtils.hideKeyboard(getCurrentFocus());
		// The login area slides and fades out while the bind panel slides in, both over 200 ms;
		// the pager is hidden as well so its pages cannot be reached.
		loginPanel.startAnimation(loginOutAnimation);
		bindPanel.setVisibility(View.VISIBLE);
		bindPanel.startAnimation(loginInAnimation);

		viewPager.setVisibility(View.GONE);
		closeButton.setVisibility(View.INVISIBLE);
		titleText.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		bindPhoneInput.setText(smsPhoneInput.getText().toString());
		// The phone copied from the SMS page is locked; the bind countdown's end makes it
		// focusable again.
		bindPhoneInput.setFocusable(false);

		bindCodeInput.setVisibility(View.VISIBLE);
		bindPasswordInput.setVisibility(View.VISIBLE);
		bindPhoneInput.setVisibility(View.VISIBLE);
		bindNicknameInput.setVisibility(View.VISIBLE);
		loginCodeButton.setVisibility(View.VISIBLE);
		submitButton.setVisibility(View.VISIBLE);
	}

	private void showTopToast(String promptMessage) {
		TopToast.showToast(this, promptMessage);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any account stored while the screen was away, such as by an outside login flow, finishes
		// the activity with result 2.
		if (AccountManager.isLoggedIn(this)) {
			finishWithResult(2);
		}
	}

	private void finishWithResult(int resultCode) {
		// 2 marks a stored account and 3 a cancel by back press or the close button.
		setResult(resultCode);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (pendingWechatAction != null) {
			Runnable action = pendingWechatAction;
			// Cleared before running so the action runs at most once even if onStop is reached
			// again.
			pendingWechatAction = null;
			action.run();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both timers are stopped so no further ticks post view updates after the activity is
		// destroyed.
		stopCountdown();
		if (registerTimer != null) {
			registerTimer.cancel();
		}
	}
}
