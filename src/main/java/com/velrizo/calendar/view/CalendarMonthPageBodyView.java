/*
 * Reads the extra height from resources in every constructor and adds it to the height spec in
 * onMeasure.
 */
package com.velrizo.calendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.velrizo.R;

/**
 * 月视图页面的内容区域. 测量高度时加上额外的高度.
 */
public class CalendarMonthPageBodyView extends FrameLayout {
  private int extraHeight;

  public CalendarMonthPageBodyView(Context context, AttributeSet attrs) {
    super(context, attrs);
    readExtraHeight();
  }

  public CalendarMonthPageBodyView(Context context) {
    super(context);
    readExtraHeight();
  }

  public CalendarMonthPageBodyView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    readExtraHeight();
  }

  private void readExtraHeight() {
    extraHeight = getContext().getResources().getDimensionPixelSize(R.dimen.calendar_month_extra_height);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // A MeasureSpec keeps its mode in the top two bits and the size in the rest, so adding pixels
    // to the packed value raises the size and keeps the mode: EXACTLY 800 becomes EXACTLY 800 plus
    // extraHeight.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec + extraHeight);
  }
}
