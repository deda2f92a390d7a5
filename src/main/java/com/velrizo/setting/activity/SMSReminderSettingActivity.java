/*
 * Lets the user turn free SMS reminders on or off and shows how many remain. start() parks the
 * view model in CentralDataPivot and passes only its token in the Intent; onCreate fetches it back
 * and finishes if nothing comes back. bindViewModel is the single rendering path: it stores the
 * model, lets the model bind this screen, then shows either the switch with the remaining count or
 * a lazily built not-opened panel, and onResume, onUiRefresh and the network callbacks all re-run
 * it. Toggling the switch updates the model first, then sends the change to the backend.
 */
package com.velrizo.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.account.UserRequest;
import com.velrizo.account.bean.BackendReminderSettingResponse;
import com.velrizo.account.callback.BackendReminderCallback;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IActivity;
import com.velrizo.base.data.CentralDataPivot;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.http.HttpRequestError;
import com.velrizo.setting.vm.OpenSMSReminderContentViewModel;
import com.velrizo.setting.vm.SMSReminderSettingActivityVM;
import com.velrizo.setting.widget.include.OpenSMSReminderContentView;

public class SMSReminderSettingActivity extends BaseActivity implements IActivity<SMSReminderSettingActivityVM> {

	private ViewGroup notOpenedContainer;
	private ViewGroup openedContainer;
	private View centralTextsContainer;

	private TextView remainCountView;
	private TextView tiaoView;
	private SwitchCompat enableSwitch;

	private TopBar topBar;
	private SMSReminderSettingActivityVM vm;

	private OpenSMSReminderContentView contentView;

	/**
	 * Only the token returned by storeData travels in the Intent, under "intent_key_data_token",
	 * which getIntentDataFromCentralPivot reads back in onCreate.
	 */
	public static void start(Activity owner, SMSReminderSettingActivityVM vm){
		Intent intent = new Intent(owner, SMSReminderSettingActivity.class);
		intent.putExtra("intent_key_data_token", CentralDataPivot.storeData(vm));
		owner.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_sms_reminder);

		// Views and the switch listener are set up before binding, because bindViewModel writes to
		// these views and calls setChecked on the switch.
		findViews();
		setupSwitchListener();
		setupTopBar();

		// This local hides the field of the same name; bindViewModel is what assigns the field.
		SMSReminderSettingActivityVM vm = (SMSReminderSettingActivityVM) getIntentDataFromCentralPivot();
		if (vm == null) {
			finish();
		} else {
			bindViewModel(vm);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		onUiRefresh();
	}

	private void setupSwitchListener() {

		enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				AppDebugLog.logSmsReminderSetting("onCheckedChanged() called with: " + "buttonView = [" + buttonView + "], isChecked = [" + isChecked + "]");

				// showOpenedState calls setChecked, which fires this listener too; comparing with
				// the model's value keeps that programmatic update from sending another request.
				if (isChecked != vm.isTextMessageEnabled()) {

					vm.setTextMessageEnabled(isChecked);
					// A checked switch sends 0 and an unchecked one sends 1.
					UserRequest.editBackendReminderSingle(isChecked ? 0 : 1, new BackendReminderCallback(ApplicationUtils.getAppContext()) {

						@Override
						public void onFailure(final HttpRequestError error) {
							// On failure the toast and redraw run on the main thread; the model is
							// reloaded from the setting AccountManager holds, so the switch goes
							// back to the stored value.
							ThreadUtils.postToMainThread(new Runnable() {
								@Override
								public void run() {
									HttpErrorHandler.showErrorToast(error);
									if (vm != null){
										vm.applyResponse(AccountManager.getBackendReminderSetting(ApplicationUtils.getAppContext()));
										onUiRefresh();
									}
								}
							});
						}

						@Override
						public void onSuccess2(BackendReminderSettingResponse response) {
							onUiRefresh();
						}
					});
				}
			}
		});
	}

	private void setupTopBar() {
		TopBarViewModel model = TopBarViewModel.Factory.create(R.drawable.icon_back_gray,
				"免费短信提醒", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				}, null);
		topBar.bindViewModel(model);
	}

	private void findViews() {

		topBar = (TopBar) findViewById(R.id.cc_top_bar);
		notOpenedContainer = (ViewGroup) findViewById(R.id.fl_not_opened_container);
		openedContainer = (ViewGroup) findViewById(R.id.fl_opened_container);
		centralTextsContainer = findViewById(R.id.ll_central_texts_container);

		remainCountView = (TextView) findViewById(R.id.tv_sms_remain_count);
		tiaoView = (TextView) findViewById(R.id.tv_tiao);
		enableSwitch = (SwitchCompat) findViewById(R.id.sc_sms_enable);
	}

	@Override
	public void bindViewModel(SMSReminderSettingActivityVM viewModel) {
		vm = viewModel;

		if (viewModel != null) {
			viewModel.bindUi(this);
		}

		// When isDisabled() returns true the opened container with the switch and count is shown;
		// otherwise the not-opened panel is.
		if (viewModel.isDisabled()) {
			showOpenedState(viewModel.isTextMessageEnabled());
			showRemainCount(viewModel.getText());
		} else {
			showNotOpened();
		}

		if(contentView != null){
			contentView.onUiRefresh();
		}
	}

	private void showRemainCount(int remainCount) {
		// Concatenating with an empty string turns the int into text, so 5 becomes "5".
		ViewUtils.setTextIfChanged(remainCountView, "" + remainCount);
	}

	private void showNotOpened() {

		// The content view is built and added to notOpenedContainer only once; later calls only
		// switch visibility, so repeated refreshes never stack copies.
		if (contentView == null) {
			contentView = new OpenSMSReminderContentView(getActivity2()).createView(getActivity2(), notOpenedContainer);
			OpenSMSReminderContentViewModel model = new OpenSMSReminderContentViewModel();
			// After the panel's action, the stored setting is read again and the screen redrawn,
			// which switches to the opened layout once that setting says so.
			model.setCallback(new Runnable() {
				@Override
				public void run() {
					if(vm != null){
						vm.applyResponse(AccountManager.getBackendReminderSetting(ApplicationUtils.getAppContext()));
						onUiRefresh();
					}
				}
			});
			contentView.bindViewModel(model);
			notOpenedContainer.addView(contentView.getAndroidView());
		}

		ViewUtils.setVisibilityRestoringAlpha(notOpenedContainer, View.VISIBLE);
		ViewUtils.setVisibilityRestoringAlpha(openedContainer, View.GONE);
	}

	private void showOpenedState(boolean opened) {

		// Blue when enabled, gray otherwise; the same color tints the count, the unit label and
		// the rounded outline.
		final int color = ResUtils.getColor(opened ? R.color.text_blue : R.color.text_title_gray);

		remainCountView.setTextColor(color);
		tiaoView.setTextColor(color);
		// The corner radius is half the container's layout width in integer division, so a width
		// of 121 pixels gives 60; the 8 dp value is converted to pixels first.
		Drawable gd = ViewUtils.createRoundedRectStroke((float) (centralTextsContainer.getLayoutParams().width / 2), UnitUtils.dipToPx(8.0), color);
		centralTextsContainer.setBackgroundDrawable(gd);

		enableSwitch.setChecked(opened);

		ViewUtils.setVisibilityRestoringAlpha(notOpenedContainer, View.GONE);
		ViewUtils.setVisibilityRestoringAlpha(openedContainer, View.VISIBLE);
	}

	@Override
	public void onUiRefresh(){
		// Redraws only after a model has been bound; before that the call does nothing.
		if(vm != null){
			bindViewModel(vm);
		}
	}
}
