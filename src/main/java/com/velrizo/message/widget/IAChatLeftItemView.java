/*
 * Inflates a left-side chat bubble with one text view and shows the model's text in it. The text
 * view gets its LinksTouchableAndLongClickableMovementMethod once, at inflation, and keeps it
 * across binds. bindViewModel uses that text view, so inflateView must run first.
 */
package com.velrizo.message.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.textview.LinksTouchableAndLongClickableMovementMethod;
import com.velrizo.message.vm.IAChatLeftItemViewModel;

public class IAChatLeftItemView extends IViewDefault<IAChatLeftItemViewModel> {
	
	private TextView textView;

	public IAChatLeftItemView(Context context) { super(context); }

	@Override
	public IView createView(Context context, ViewGroup parent) { return inflateView(context, parent); }
	
	public IAChatLeftItemView inflateView(Context context, ViewGroup parent) {
		this.view = LayoutInflater.from(context).inflate(R.layout.widget_item_ia_chat_left, parent, false);
		findViews();
		setupLinkMovement();
		return this;
	}
	
	private void setupLinkMovement() {
		textView.setMovementMethod(new LinksTouchableAndLongClickableMovementMethod());
	}
	
	private void findViews() {
		textView = (TextView)view.findViewById(R.id.tv);
	}

	@Override
	public void bindViewModel(IAChatLeftItemViewModel model) {
		ViewUtils.setTextIfChanged(textView, model.getText());
	}
}
