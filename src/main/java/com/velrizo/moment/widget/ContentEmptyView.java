/*
 * Renders a ContentEmptyViewModel into an inflated placeholder with an icon, a title and an
 * optional action button. A model may be bound before or after createView. setViewModel always
 * stores it but touches widgets only once rootView exists, and createView then replays the stored
 * model through refresh. onUiRefresh repeats the same rendering.
 */
package com.velrizo.moment.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.moment.vm.ContentEmptyViewModel;

public class ContentEmptyView implements IView{

	private ContentEmptyViewModel viewModel;
	private View rootView;
	private ImageView iconView;
	private TextView titleView;
	private TextView actionView;
	
	@Override
	public View getAndroidView() {
		return this.rootView;
	}

	@Override
	public IView createView(Context context, ViewGroup parent) {
        rootView = LayoutInflater.from(context).
        		inflate(R.layout.layout_content_empty, parent, false);
        initViews();
        refresh();
        return this;
	}
	
	private void initViews(){
		actionView = (TextView) this.rootView.findViewById(R.id.content_empty_btn);
		titleView = (TextView) this.rootView.findViewById(R.id.content_empty_title);
		iconView = (ImageView) this.rootView.findViewById(R.id.content_empty_icon);
	}
	
    private void refresh() {
        if (viewModel != null) {
            setViewModel(viewModel);
        }
    }

	@Override
	public void bindViewModel(IViewModel viewModel) {
        setViewModel((ContentEmptyViewModel) viewModel);
	}

	public ContentEmptyView(Context context){
		
	}
	
	/**
	 * Links the model back to this view, applies the model's top margin to the icon, sets the
	 * title, and then either shows and styles the action button or hides it. The icon's layout
	 * params are cast to RelativeLayout.LayoutParams, so the icon must sit inside a RelativeLayout
	 * in the inflated layout.
	 */
	public void setViewModel(ContentEmptyViewModel viewModel){
		this.viewModel = viewModel;
        if (rootView != null) {
        	viewModel.setView(this);
        	
        	RelativeLayout.LayoutParams layoutParams =
        			(RelativeLayout.LayoutParams) iconView.getLayoutParams();
        	layoutParams.setMargins(0, viewModel.getTopMargin(), 0, 0);
        	iconView.setLayoutParams(layoutParams);
        	
        	ViewUtils.setTextIfChanged(titleView, viewModel.getTitle());
        	if (viewModel.hasActionText()){
        		ViewUtils.setVisibilityIfChanged(actionView, View.VISIBLE);
        		ViewUtils.setTextIfChanged(actionView, viewModel.getActionText());
        		ViewUtils.setClickListenerOrClear(actionView, viewModel.getClickListener());
        		
        		// A new background drawable is built on every render from the colour resource and
        		// 3 dp converted to pixels.
        		actionView.setBackgroundDrawable(ViewUtils.createRoundedRect(
        				ResUtils.getColor(R.color.velrizo_blue), 
        				UnitUtils.dipToPx(3.0)));
        	} else {
        		// The button has to be hidden explicitly, because a view rebound to a model
        		// without action text may still be showing it from an earlier model.
        		ViewUtils.setVisibilityIfChanged(actionView, View.GONE);
        	}
        }
	}

	@Override
	public void onUiRefresh() {
       if (viewModel != null) {
        setViewModel(viewModel);
    }
	}
}
