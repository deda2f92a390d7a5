package com.velrizo;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter over the activity's fixed page list. Each page view serves as its own key object.
 */
class WelcomeActivity$1 extends PagerAdapter {
	final WelcomeActivity activity;

	WelcomeActivity$1(WelcomeActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return this.activity.pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		((ViewPager) container).addView((View)activity.pages.get(position));
		// The added view is returned as the key, which is why isViewFromObject can compare by
		// identity.
		return activity.pages.get(position);
	}

	/**
	 * Removes the view by position. This matches the given object because the page list never
	 * changes after setup.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position,
			Object object) {
		((ViewPager) container).removeView((View) activity.pages.get(position));
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

}
