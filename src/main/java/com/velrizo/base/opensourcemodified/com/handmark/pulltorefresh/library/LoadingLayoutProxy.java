/*
 * Forwards the label, drawable and typeface setters to every layout registered through addLayout.
 * Its own state callbacks do nothing, and its view and size queries return null or 0. The
 * constructor is package-private.
 */
package com.velrizo.base.opensourcemodified.com.handmark.pulltorefresh.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.HashSet;

public class LoadingLayoutProxy implements ILoadingLayout {

	/**
	 * A HashSet, so a layout added twice is held once and forwarding order is unspecified.
	 */
	private final HashSet<ILoadingLayout> layouts;
	
	LoadingLayoutProxy() {
		layouts = new HashSet<>();
	}

	@Override
	public View getAndroidView() {
		// The proxy has no view of its own; only the registered layouts do.
		return null;
	}

	/**
	 * This allows you to add extra LoadingLayout instances to this proxy.
	 * 
	 * @param layout
	 *            - LoadingLayout to have load state changes passed to.
	 */
	public void addLayout(ILoadingLayout layout) {
		// Nulls are dropped here so the forwarding loops never meet a null element.
		if (null != layout) {
			layouts.add(layout);
		}
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		for (ILoadingLayout layout : layouts) {
			layout.setLastUpdatedLabel(label);
		}
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		for (ILoadingLayout layout : layouts) {
			layout.setLoadingDrawable(drawable);
		}
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		for (ILoadingLayout layout : layouts) {
			layout.setRefreshingLabel(refreshingLabel);
		}
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		for (ILoadingLayout layout : layouts) {
			layout.setPullLabel(pullLabel);
		}
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		for (ILoadingLayout layout : layouts) {
			layout.setReleaseLabel(releaseLabel);
		}
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		for (ILoadingLayout layout : layouts) {
			layout.setTextTypeface(tf);
		}
	}

	@Override
	public int getContentSize() {
		// Like the other state and size methods below, this is not forwarded to the registered
		// layouts.
		return 0;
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
