/*
 * Draws a vertical letter index, with a bitmap at the top and one row per letter, and reports
 * which letter the finger is over. onMeasure computes the pixel sizes that onDraw and
 * dispatchTouchEvent use, so both depend on a prior measure pass. Touches update selectedIndex,
 * notify the listener and show the letter in an optional overlay TextView. Lifting or cancelling
 * removes the highlight, clears the selection and hides the overlay.
 */
package com.velrizo.setting.view;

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

import java.util.ArrayList;
import java.util.List;

public class SideBar extends View {

	/**
	 * 列表项的文本Paint
	 */
	private Paint paint = new Paint();
	/**
	 * 拼音首字母列表
	 */
	private List letters = new ArrayList();
	/**
	 * 手指当前触摸的索引值
	 */
	private int selectedIndex = -1;
	/**
	 * 顶部绘制的Bitmap
	 */
	Bitmap indicatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.search);
	/**
	 * 选中字母变化监听器
	 */
	private OnTouchingLetterChangedListener listener;
	/**
	 * View高度偏移
	 */
	private int topOffset;
	/**
	 * 底部偏移
	 */
	private int bottomPadding;
	/**
	 * 列表项高度
	 */
	private int itemHeight;
	/**
	 * 文本尺寸
	 */
	private int textSize;
	/**
	 * 悬浮于列表项之上的TextView
	 */
	private TextView textView;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置悬浮在列表项中的TextView
	 */
	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	/**
	 * 设置拼音索引列表
	 */
	public void setLetters(List ls) {
		// A new letter count changes the height, so the bar is measured again as well as redrawn.
		this.letters = ls;
		requestLayout();
		invalidate();
	}

	/**
	 * 绘制列表项
	 *
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int w = this.getWidth();

		canvas.drawBitmap(indicatorBitmap, DisplayUtil.dip2px(getContext(), 6.5f), DisplayUtil.dip2px(getContext(), 8.0f), null);

		for (int i = 0; i < letters.size(); i++) {
			// The paint is set up again on each pass because the reset at the end of the loop
			// wipes it. The reset also keeps the selected row's colour and bold from carrying over
			// into later rows.
			paint.setColor(Color.parseColor("#55acee"));
			paint.setTypeface(Typeface.DEFAULT);
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);

			if (i == selectedIndex) {
				paint.setColor(Color.parseColor("#000000"));
				paint.setFakeBoldText(true);
			}

			paint.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
			// Turns the row centre into a text baseline. It subtracts half the font height,
			// subtracts fontMetrics.top (a negative value, so this adds the ascent) and adds
			// topOffset. With itemHeight 16, top -12, bottom 4 and topOffset 22, row 1 gives 16 +
			// 8 - 8 + 12 + 22 = 50.
			float textY = (i * itemHeight + itemHeight / 2)
					- (fontMetrics.bottom - fontMetrics.top) / 2
					- fontMetrics.top + topOffset;

			canvas.drawText(((String) letters.get(i)), (w / 2), textY, paint);

			paint.reset();
		}//end of for
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		topOffset = DisplayUtil.dip2px(getContext(), 22.0f);
		bottomPadding = DisplayUtil.dip2px(getContext(), 3.5f);
		itemHeight = DisplayUtil.dip2px(getContext(), 16.0f);
		textSize = DisplayUtil.sp2px(getContext(), 12.0f);

		// Height grows with the letter count. For example, 26 letters with itemHeight 16,
		// topOffset 22 and bottomPadding 3 give 26*16 + 22 + 3 = 441 px.
		int viewHeight = itemHeight * letters.size() + topOffset + bottomPadding;

		setMeasuredDimension(widthMeasureSpec, viewHeight);
	}

	/**
	 * 分发拦截触摸事件
	 *
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = selectedIndex;
		final OnTouchingLetterChangedListener listener = this.listener;
		// Maps the touch y to a row by removing the top band and truncating. With topOffset 22 and
		// itemHeight 16, y=60 gives 38/16 = 2.375, which becomes index 2.
		final int index = (int) ((y - topOffset) / itemHeight);

		switch (action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setBackgroundDrawable(null);
				selectedIndex = -1;
				invalidate();
				if (textView != null) {
					textView.setVisibility(View.INVISIBLE);
				}
				break;
			// Every action other than UP and CANCEL, including DOWN and MOVE, highlights the bar
			// and may change the selection.
			default:
				setBackgroundColor(Color.parseColor("#33909ea9"));
				if (oldChoose != index) {
					// Indices outside the letter list are ignored, so the previous selection and
					// overlay stay as they were.
					if ((index >= 0) && (index < letters.size())){
						if (listener != null) {
							listener.onLetterChanged((String) letters.get(index));
						}
						if (textView != null) {
							textView.setText((String)letters.get(index));
							textView.setVisibility(View.VISIBLE);
						}
						selectedIndex = index;
						invalidate();
					}
				}
				break;
		}
		// Returning true consumes every event, so the bar keeps receiving the whole gesture.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			SideBar.OnTouchingLetterChangedListener listener) {
        this.listener=listener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onLetterChanged(String s);
	}
}
