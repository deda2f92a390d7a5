/*
 * Edits either a nickname or a company name and returns it as an activity result. The
 * "name_or_company_code" extra, which defaults to 0, picks the title from titles and, for 0, adds
 * a 16-character limit. The starting text comes from "name_data". A watcher shows the clear button
 * only while there is text, and the top bar's save action sends the text back under "name_data"
 * with RESULT_OK.
 */
package com.velrizo.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velrizo.R;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.topbar.TopBarViewModel;

public class SetNameOrCompanyActivity extends BaseActivity {

    EditText inputView;
    ImageView clearButton;
    RelativeLayout background;
    private TopBar topBar;
    int nameOrCompanyCode;
    String[] titles = {"更改昵称", "修改公司名称"};
    private String initialText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_name_or_company);
        // Extras are read first because setupInput needs both the code and the initial text.
        // Listeners are added before setupInput, so setting the initial text already updates the
        // clear button.
        readIntentExtras();
        initViews();
        addListeners();
        setupInput();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        nameOrCompanyCode = intent.getIntExtra("name_or_company_code", 0);
        initialText = intent.getStringExtra("name_data");
    }

    private void setupInput() {
        initTopBar();

        // 0 表示修改昵称，限制长度
        if (nameOrCompanyCode == 0) {
            // The filter is set before setText, and input filters also apply to setText. As a
            // result, a 20-character nickname passed in appears cut to its first 16 characters.
            InputFilter[] filters = {new InputFilter.LengthFilter(16)};
            inputView.setFilters(filters);
        }
        inputView.setText(initialText);

        ViewUtils.moveCursorToEnd(inputView);
    }

    private void initTopBar() {
        // The title is titles[nameOrCompanyCode]: code 0 selects the first entry and code 1 the
        // second.
        TopBarViewModel topBarViewModel =
                TopBarViewModel.Factory.create(R.drawable.icon_back_gray,
                        titles[nameOrCompanyCode],
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onBackPressed();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                saveResult();
                            }
                        });
        topBar.bindViewModel(topBarViewModel);
    }

    private void initViews() {
        topBar = ((TopBar) findViewById(R.id.cc_top_bar));
        clearButton = (ImageView) findViewById(R.id.setting_change_name_or_company_icon_delete);
        inputView = (EditText) findViewById(R.id.et_setting_change_name_or_company);
        background = (RelativeLayout) findViewById(R.id.rl_setting_name_or_company_bg);
    }

    private void addListeners() {
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    // INVISIBLE keeps the button's space in the layout while it is hidden.
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputView.setText("");
            }
        });
    }

    private void saveResult() {
        Intent intent = new Intent();
        intent.putExtra("name_data", inputView.getText().toString());
        // The result is set before onBackPressed closes the screen. Backing out through the left
        // icon sets no result.
        setResult(Activity.RESULT_OK, intent);
        onBackPressed();
    }

    /**
     * Sets or clears only the FLAG_TRANSLUCENT_STATUS bit in the window attributes and leaves
     * other flags unchanged. setAttributes must then be called for the change to take effect.
     */
    protected void setTranslucentStatus(boolean on) {

        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
