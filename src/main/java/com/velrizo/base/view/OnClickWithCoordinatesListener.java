/*
 * Turns a touch sequence on a view into a click callback that carries where the finger lifted.
 * ACTION_DOWN records the start point, and ACTION_UP calls onClickAt only if the lift point is
 * within touch slop of that start, as ViewUtils.isWithinTouchSlop judges it.
 */
package com.velrizo.base.view;

import android.view.MotionEvent;
import android.view.View;

import com.velrizo.base.utils.ViewUtils;

/**
 * 封装了带击点坐标的OnClickListener，注意仅在必要的情况下使用
 */
public abstract class OnClickWithCoordinatesListener implements View.OnTouchListener {

    /**
     * Position of the latest ACTION_DOWN, which the next ACTION_UP is compared against; other
     * actions leave it unchanged.
     */
    private float downX;
    private float downY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float upY = event.getY();
                if (ViewUtils.isWithinTouchSlop(upX, upY, downX, downY)) {
                    onClickAt(v, upX, upY);
                }
                break;
        }
        // 注意，必须要返回true，否则可能导致收不到UP事件导致无法触发click
        return true;
    }

    /**
     * 当控件被点击时的回调
     * @param v 引发该回调的控件
     * @param x 点击位置相对于当前控件的x坐标（相对于触屏）
     * @param y 点击位置相对于当前控件的y坐标（相对于触屏）
     */
    protected abstract void onClickAt(View v, float x, float y);
}
