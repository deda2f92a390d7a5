/*
 * Draws a vertical index bar: a search bitmap at the top, then one letter per fixed-height cell,
 * and it reports the letter under the user's finger. onMeasure converts the dp and sp sizes into
 * the pixel fields topOffset, cellHeight, bottomPadding and textSize, which onDraw and
 * dispatchTouchEvent both read. selectedIndex holds the letter being touched; drawing highlights
 * it, and releasing the touch resets it to -1. An optional hint TextView and a listener follow
 * each new letter.
 */
package com.velrizo.setting.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.utils.DisplayUtil;
import com.velrizo.base.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class SideBar extends View {

	private OnTouchingLetterChangedListener listener;
	private List<String> letters = new ArrayList<String>();

	private int selectedIndex = -1;
	private Paint paint = new Paint();
	
	private TextView hintView;

	private int topOffset;
	private int cellHeight;
	private int bottomPadding;
	private int textSize;
	
	/**
	 * Decoded once in each constructor and drawn at a fixed offset of 6.5 dp by 8 dp in onDraw,
	 * inside the topOffset area above the first letter.
	 */
	Bitmap searchIcon;
	
	public SideBar(Context context) {
		super(context);
		searchIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_side_bar_search);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		searchIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_side_bar_search);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		searchIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_side_bar_search);
	}

	public void setTextView(TextView textView) {
		this.hintView = textView;
	}

	/**
	 * The list is stored by reference. The view re-measures because its height depends on the
	 * letter count, then redraws.
	 */
	public void setLetters(List<String> letter) {
		this.letters = letter;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		
		int width = getWidth(); // 获取对应宽度
		canvas.drawBitmap(searchIcon, DisplayUtil.dip2px(getContext(), 6.5f), DisplayUtil.dip2px(getContext(), 8.0f), null);
		// 逐个绘制字母
		for (int i = 0; i < letters.size(); i++) {
			// The paint is reset at the end of every iteration, so colour, typeface, antialiasing,
			// size and alignment must all be set again for each letter.
			paint.setColor(ResUtils.getColor(R.color.text_gray));
			paint.setTypeface(Typeface.DEFAULT);
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);
			// 选中的状态
			if (i == selectedIndex) {
				paint.setColor(ResUtils.getColor(R.color.text_valid));
				paint.setFakeBoldText(true);
			}

			paint.setTextAlign(Paint.Align.CENTER);
			// 获取文字居中居中的位置
			Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
			// Baseline that centres the text in cell i, using integer arithmetic. For example,
			// with cellHeight 48, topOffset 66, top -40 and bottom 10, row 1 gives 48 + 24 - 25 +
			// 40 + 66 = 153.
			float y = i * cellHeight + cellHeight / 2 - (fontMetricsInt.bottom - fontMetricsInt.top) / 2 - fontMetricsInt.top + topOffset;
			canvas.drawText(letters.get(i), width / 2, y, paint);

			paint.reset();// 重置画笔
		}

	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		topOffset = DisplayUtil.dip2px(getContext(), 22.0f);
		bottomPadding = DisplayUtil.dip2px(getContext(), 3.5f);
		cellHeight = DisplayUtil.dip2px(getContext(), 16.0f);
		textSize = DisplayUtil.sp2px(getContext(), 12.0f);
		// Height is cellHeight times the letter count plus both paddings. For example, with
		// cellHeight 32, topOffset 44 and bottomPadding 7, 26 letters give 26 * 32 + 44 + 7 = 883
		// px.
		setMeasuredDimension(widthMeasureSpec, cellHeight * letters.size() + topOffset+bottomPadding);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		final int action = event.getAction();
		final float y = event.getY();// 点击y坐标
		final int oldSelect = selectedIndex;//上一个选择字母的位置
		final OnTouchingLetterChangedListener listener = this.listener;
		// Cell index under the finger, truncated toward zero. With topOffset 44 and cellHeight 32,
		// y = 100 gives 56 / 32 = 1.75, so 1. y = 30 gives -0.44, which truncates to 0.
		final int c = (int) ((y-topOffset) / cellHeight);

		switch (action) {
		// Lifting or cancelling the touch clears the tint and the highlight and hides the hint,
		// ready for the next gesture.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundDrawable(null);
			selectedIndex = -1;
			invalidate();
			if (hintView != null) {
				hintView.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			// Down and move events tint the bar. The listener and hint are only updated when the
			// finger enters a different in-range cell, so a move within one letter does not fire
			// again.
			setBackgroundColor(Color.parseColor("#33909ea9"));
			if (oldSelect != c) {
				if (c >= 0 && c < letters.size()) {
					if (listener != null) {
						String firstLetter = letters.get(c);
						listener.onLetterChanged(firstLetter);
					}
					
					if (hintView != null) {
						hintView.setText(letters.get(c));
						hintView.setVisibility(View.VISIBLE);
					}

					selectedIndex = c;
					invalidate();
				}
			}
			break;
		}
		// Consuming every event keeps the whole gesture, including moves and the final up, coming
		// to this view.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives the letter string taken from the list at the touched cell.
	 */
	public interface OnTouchingLetterChangedListener {
		void onLetterChanged(String letter);
	}

}
