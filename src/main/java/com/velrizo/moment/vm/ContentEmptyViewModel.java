/*
 * Holds the data for an empty-content placeholder: a title, a top margin for the icon in pixels,
 * and an optional action label with its click listener. ContentEmptyView reads these getters when
 * it renders, and it registers itself back through setView, so each side holds a reference to the
 * other.
 */
package com.velrizo.moment.vm;

import android.text.TextUtils;
import android.view.View.OnClickListener;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.moment.widget.ContentEmptyView;

public class ContentEmptyViewModel implements IViewModel{

	/**
	 * Defaults to 102 dp converted to pixels, and only the two-argument constructor overrides it.
	 */
	private int topMargin = UnitUtils.dipToPx(102.0);
	private String title;
	private String actionText;
	private OnClickListener clickListener;
	private ContentEmptyView view;
	
	@Override
	public void release() {
		
	}

	@Override
	public void bindUi(IUI ui) {
		setView((ContentEmptyView) ui);
	}

	@Override
	public IUI getUi() {
		return getView();
	}
	
	public ContentEmptyViewModel(String title){
		this.title = title;
	}
	
	public ContentEmptyViewModel(String title, int topMargin){
		this.title = title;
		this.topMargin = topMargin;
	}
	
	public ContentEmptyViewModel (String title, String actionText, OnClickListener l){
		this.title = title;
		this.actionText = actionText;
		this.clickListener = l;
	}
	
	public void setView(ContentEmptyView view){
		this.view = view;
	}
	
	public ContentEmptyView getView(){
		return this.view;
	}
	
	public int getTopMargin() {
		return topMargin;
	}

	public String getTitle() {
		return title;
	}

	public String getActionText() {
		return actionText;
	}
	
	public OnClickListener getClickListener() {
		return clickListener;
	}

	/**
	 * The view shows its action button only when this is true, that is, when actionText is neither
	 * null nor empty.
	 */
	public boolean hasActionText(){
		return !TextUtils.isEmpty(this.actionText);
	}
}
