/*
 * Wraps an inflated edit field and clear button in a FrameLayout, keeping the button visible only
 * while the field has text. Every constructor runs init, which inflates, looks up the children,
 * attaches the listeners and then hides the button. That order matters because the listeners use
 * the looked-up fields. getTextView exposes the inner field, and setTextAndHint fills its text and
 * hint.
 */
package com.velrizo.setting.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velrizo.R;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.CursorAutoVisibleEditText;

public class WithClearBtnTitleEditText extends FrameLayout {

	public WithClearBtnTitleEditText(Context context) {
		super(context);
		init();
	}

	public WithClearBtnTitleEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Assigned only in findViews, which init calls from every constructor, so these fields are set
	 * before any constructor returns.
	 */
	private CursorAutoVisibleEditText editText;
	private ImageView clearButton;

	public WithClearBtnTitleEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@TargetApi(21)
	public WithClearBtnTitleEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}
	

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.widget_edit_text_with_clear_btn_group_name, this);
		findViews();
		bindListeners();
		// The text watcher only reacts to later edits, so the button's starting state is set here
		// directly.
		hideClearButton();
	}

	private void hideClearButton() {
		ViewUtils.setVisibilityRestoringAlpha(clearButton, View.INVISIBLE);
	}

	private void bindListeners() {
		ViewUtils.setClickListenerNoFast(clearButton, new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Emptying the field fires afterTextChanged, which hides the button again.
				editText.setText(null);
			}
		});
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// INVISIBLE is used instead of GONE so the button keeps its space in the layout
				// while hidden.
				ViewUtils.setVisibilityRestoringAlpha(clearButton, TextUtils.isEmpty(s)?View.INVISIBLE:View.VISIBLE);
			}
		});
	}

	private void findViews() {
		editText = (CursorAutoVisibleEditText) findViewById(R.id.et_group_title);
		clearButton = (ImageView) findViewById(R.id.iv_button_clear);
	}

	public CursorAutoVisibleEditText getTextView() {
		return editText;
	}

	/**
	 * When the text actually changes, the watcher runs and the clear button's visibility follows
	 * the new text.
	 */
	public void setTextAndHint(String text, String hint) {
		ViewUtils.setTextIfChanged(editText, text);
		ViewUtils.setHintIfChanged(editText, hint);
	}
}
