/*
 * Describes a pull-to-refresh indicator. It covers its view and content size, text, drawable and
 * typeface customisation, and the state callbacks for reset, pull, release and refreshing, plus
 * show and hide.
 */
package com.velrizo.base.opensourcemodified.com.handmark.pulltorefresh.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

public interface ILoadingLayout {
	
	public abstract View getAndroidView();

	public abstract int getContentSize();
	
	public void setLastUpdatedLabel(CharSequence label);

	public void setLoadingDrawable(Drawable drawable);

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	public void setTextTypeface(Typeface tf);

	void reset();

	void pullToRefresh();

	void releaseToRefresh();

	void setRefreshingScale(float scale);

	float getRefreshingScale();

	void refreshing();

	void onPull(float scale);

	void hide();

	void show();
}
