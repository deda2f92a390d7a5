/*
 * Holds a day value for a divider row; it has no bound view, so getUi returns null and binding and
 * release do nothing.
 */
package com.velrizo.feed.vm;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;

public class DayDividerViewModel implements IViewModel {
	
	private int day;
	
	public DayDividerViewModel(int day) {
		this.day = day;
	}

	@Override
	public IUI getUi() {
		return null;
	}

	@Override
	public void bindUi(IUI ui) {
	}

	@Override
	public void release() {
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

}
