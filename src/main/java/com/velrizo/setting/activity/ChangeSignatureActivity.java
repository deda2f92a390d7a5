/*
 * Edits the user's signature and returns it to the caller as an activity result. The current text
 * arrives in the "signature_data" extra. A watcher keeps a counter of how many characters remain
 * below the max_signature_word_number resource. The top bar's save action sends the edited text
 * back under the same key with RESULT_OK.
 */
package com.velrizo.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.topbar.TopBarViewModel;

/*
 * 更改签名页面
 */
public class ChangeSignatureActivity extends BaseActivity {

    EditText signatureInput;
    LinearLayout background;
    private TopBar topBar;
    TextView wordCountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_change_signature);
        findViews();
        // The watcher is attached before the intent text is set, so that setText fires
        // onTextChanged and the counter reflects the initial signature instead of the full
        // maximum.
        addWordCountWatcher();
        initTopBar();

        Intent intent = getIntent();
        signatureInput.setText(intent.getStringExtra("signature_data"));
    }

    private void initTopBar() {
        TopBarViewModel topBarViewModel =
                TopBarViewModel.Factory.create(R.drawable.icon_back_gray,
                        ResUtils.getString(R.string.change_signature),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onBackPressed();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                saveSignature();
                            }
                        });
        topBar.bindViewModel(topBarViewModel);
    }

    private void findViews() {
        signatureInput = (EditText) findViewById(R.id.setting_et_signature);
        topBar = ((TopBar) findViewById(R.id.cc_top_bar));
        wordCountView = (TextView) findViewById(R.id.tv_word_count);
        // The counter starts at the full maximum; the watcher replaces it on the first change.
        wordCountView.setText(String.valueOf(getResources().getInteger(R.integer.max_signature_word_number)));

        background = (LinearLayout) findViewById(R.id.ll_signature_background);
    }

    private void addWordCountWatcher() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Remaining count is the maximum minus the String length of the whole text,
                // counted in UTF-16 units. For example, with a maximum of 30 and 12 characters
                // entered, it shows 18.
                wordCountView.setText(String.valueOf(getResources().getInteger(R.integer.max_signature_word_number) - signatureInput.getText().toString().length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        signatureInput.addTextChangedListener(watcher);
    }

    private void saveSignature() {
        Intent intent = new Intent();
        intent.putExtra("signature_data", signatureInput.getText().toString());
        // The result is set before onBackPressed closes the screen. Leaving through the back icon
        // sets no result, so the caller gets the default RESULT_CANCELED.
        setResult(Activity.RESULT_OK, intent);
        onBackPressed();
    }
}
