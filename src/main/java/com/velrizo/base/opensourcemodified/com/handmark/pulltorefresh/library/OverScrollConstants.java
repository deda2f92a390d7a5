/*
 * Holds the tuning values shared by OverScrollListView and OverScrollScrollView, plus the
 * indicator view both install. Because that view draws nothing and ignores every callback, an
 * overscroll shows only the content moving.
 */
package com.velrizo.base.opensourcemodified.com.handmark.pulltorefresh.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class OverScrollConstants {

	/**
	 * Evaluates to 3.0. Both overscroll views return it from getFriction.
	 */
	public static final float FRICTION = 1.0f + 2.0f;

	/**
	 * Returned from getScaleFactor by both overscroll views.
	 */
	public static final float SCALE_FACTOR = 0.93f;

	/**
	 * Returned from getPullToRefreshScrollDuration by both overscroll views, in milliseconds.
	 */
	public static final int ANIMATION_DURATION_MS = 650;

	/**
	 * A plain View with no drawing of its own. Every setter and state callback is empty, and
	 * getAndroidView returns the view itself.
	 */
	public static class TransparentLoadingLayout extends View implements ILoadingLayout {

		public TransparentLoadingLayout(Context context) {
			super(context);
		}

		public TransparentLoadingLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public TransparentLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		public TransparentLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
			super(context, attrs, defStyleAttr, defStyleRes);
		}

		@Override
		public View getAndroidView() {
			return this;
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {

		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {

		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {

		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {

		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {

		}

		@Override
		public void setTextTypeface(Typeface tf) {

		}

		@Override
		public int getContentSize() {
			// Reports a content size of 1, unlike LoadingLayoutProxy's 0.
			return 1;
		}

		@Override
		public void reset() {

		}

		@Override
		public void pullToRefresh() {

		}

		@Override
		public void setRefreshingScale(float scale) {

		}

		@Override
		public float getRefreshingScale() {
			// Always 0, because setRefreshingScale stores nothing.
			return 0;
		}

		@Override
		public void refreshing() {

		}

		@Override
		public void releaseToRefresh() {

		}

		@Override
		public void onPull(float scale) {

		}

		@Override
		public void hide() {

		}

		@Override
		public void show() {

		}
	}
}
