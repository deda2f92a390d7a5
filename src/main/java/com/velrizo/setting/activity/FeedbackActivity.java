/*
 * Lets the user write feedback and hand it to a mail app as an ACTION_SENDTO intent carrying a
 * subject and the trimmed text. onCreate binds the views, then attaches listeners, then sets up
 * the top bar and restores the saved draft from AccountManager. Leaving through back, by the
 * system button or the top bar's back icon, hides the keyboard and stores the current text as the
 * new draft before finishing.
 */
package com.velrizo.setting.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.topbar.TopBarViewModel;

/**
 * 设置—意见与建议界面
 */
@Deprecated
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used with ACTION_SENDTO, so the intent is for apps that handle the mailto scheme.
     */
    public static final String feedbackMailUri = "mailto:feedback@mail.example";
    public static final String feedbackLogTag = "Feedback Activity";
    /**
     * 反馈内容输入框
     */
    EditText feedbackText;
    /**
     * 发送反馈按钮
     */
    RelativeLayout sendFeedbackButton;
    ScrollView scrollContainer;
    /**
     * 整个界面的背景
     */
    LinearLayout backgroundLayout;
    private TopBar topBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_feedback);
        // This binds all views. It must run before the next two calls, which use
        // the fields it sets.
        findViews();
        setupListeners();
        initViews();
    }

    private void initViews() {

        setupTopBar();

        feedbackText.setText("" + AccountManager.getFeedbackDraft(getApplicationContext()));
    }


    private void setupListeners() {

        sendFeedbackButton.setOnClickListener(this);
        //点击空白或滑动收起键盘
        scrollContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the touch still reaches the scroll view and scrolling works as
                // usual.
                KeyboardUtils.hideKeyboard(getCurrentFocus());
                return false;
            }
        });
    }

    private void findViews() {

        topBar = (TopBar) findViewById(R.id.cc_top_bar);
        backgroundLayout = (LinearLayout) findViewById(R.id.ll_feedback_background);
        feedbackText = (EditText) findViewById(R.id.setting_et_say_something);
        sendFeedbackButton = (RelativeLayout) findViewById(R.id.setting_rl_send_feedback);
        scrollContainer = (ScrollView) findViewById(R.id.sv_container);
    }


    private void setupTopBar() {
        TopBarViewModel topBarVM = TopBarViewModel.Factory.create(
                R.drawable.icon_back_gray, ResUtils.getString(R.string.feedback_info),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                }, null);

        topBar.bindViewModel(topBarVM);

    }

    @Override
    public void onBackPressed() {
        KeyboardUtils.hideKeyboard(getCurrentFocus());

        // 将反馈保存为草稿
        AccountManager.setFeedbackDraft(getApplicationContext(), feedbackText.getText().toString());
        // The draft is saved even when empty, replacing any older one. The toast appears only when
        // there is text, and this check does not trim.
        if (!TextUtils.isEmpty(feedbackText.getText().toString())) {
            Toast.makeText(this, getString(R.string.toast_your_feedback_has_been_saved), Toast.LENGTH_LONG).show();
        }
        finish();
    }


    /**
     * 事件处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_rl_send_feedback:
                KeyboardUtils.hideKeyboard(getCurrentFocus());
                // Text of spaces only counts as empty here, though onBackPressed would still save
                // it and show the draft toast.
                if (TextUtils.isEmpty(feedbackText.getText().toString().trim())) {
                    Toast.makeText(this, getString(R.string.toast_please_say_something), Toast.LENGTH_LONG).show();
                    return;
                }

                Intent data = new Intent(Intent.ACTION_SENDTO);
                data.setData(Uri.parse(feedbackMailUri));
                data.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.feedback_title));
                data.putExtra(Intent.EXTRA_TEXT, feedbackText.getText().toString().trim());
                // With no app to handle the intent, the failure is only logged; the user sees no
                // message and the activity stays open.
                try {
                    startActivity(data);
                } catch (ActivityNotFoundException e) {
                    Log.w(feedbackLogTag, "No activity found to send feedback mail", e);
                }
                break;
            default:
                break;
        }
    }
}
