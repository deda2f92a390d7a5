/*
 * Renders one row of a recommendation list from a RecommListItemViewModel. The row shows either an
 * avatar image or a text header in its place, then a name, a description, and an action button
 * whose look depends on whether the person can still be added. createView inflates the row and
 * finds its widgets, and setViewModel fills them on every bind or refreshView, so it must run
 * after createView. The footer is hidden on every render.
 */
package com.velrizo.setting.view;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.DisplayUtil;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.editevent.widget.TextHeaderView;
import com.velrizo.setting.vm.RecommListItemViewModel;

public class RecommListItemView implements IView{

	private RecommListItemViewModel viewModel;
	private View rootView;
	private ImageView avatarView;
	private TextHeaderView headerView;
	private TextView nameView;
	private TextView descView;
	private TextView actionView;
	private LinearLayout footerLayout;
	
	@Override
	public void refreshView() {
		if (viewModel != null) {
        setViewModel(viewModel);
    }
	}

	@Override
	public void bindViewModel(IViewModel viewModel) {
		setViewModel((RecommListItemViewModel) viewModel);
	}

	public RecommListItemView(Context context){
		
	}
	
	@Override
	public View getAndroidView() {
		return this.rootView;
	}

	@Override
	public IView createView(Context context, ViewGroup container) {
		this.rootView = LayoutInflater.from(context).inflate(R.layout.item_recomm_list_layout, container, false);
		initViews();
		return this;
	}

	private void initViews(){
		avatarView = (ImageView) this.rootView.findViewById(R.id.avatar);
		headerView = (TextHeaderView) this.rootView.findViewById(R.id.text_header);
		nameView = (TextView) this.rootView.findViewById(R.id.name_tv);
		descView = (TextView) this.rootView.findViewById(R.id.desc_tv);
		actionView = (TextView) this.rootView.findViewById(R.id.action_btn);
		footerLayout = (LinearLayout) this.rootView.findViewById(R.id.footer_layout);
	}
	
	/**
	 * 设置viewModel
	 */
	public void setViewModel(RecommListItemViewModel viewModel){
		this.viewModel = viewModel;
		this.viewModel.setView(this);
		
		// With no avatar URL, the text header stands in and is built from the name. Otherwise
		// Universal Image Loader loads the URL into avatarView asynchronously, using the shared
		// display options.
		if (TextUtils.isEmpty(viewModel.getAvatarUrl())){
			ViewUtils.setVisibilityIfChanged(avatarView, View.GONE);
			ViewUtils.setVisibilityIfChanged(headerView, View.VISIBLE);
			headerView.setName(viewModel.getName());

		} else {
			ViewUtils.setVisibilityIfChanged(avatarView, View.VISIBLE);
			ViewUtils.setVisibilityIfChanged(headerView, View.GONE);
			
			ImageLoader.getInstance().displayImage(
					viewModel.getAvatarUrl(),
					avatarView,
					DisplayUtil.defaultDisplayOptions);
		}
		
		nameView.setText(viewModel.getName());
		descView.setText(viewModel.getDesc());
		
		// Addable rows get a white label on a blue button drawable. Other rows show a grey waiting
		// label with no background.
		if(viewModel.isAddable()){
			actionView.setText("添加");
			actionView.setTextColor(ResUtils.getColor(R.color.white));
			actionView.setBackgroundResource(R.drawable.bg_btn_blue);
		} else {
			actionView.setText("等待答复");
			actionView.setTextColor(ResUtils.getColor(R.color.gray));
			// View.setBackground exists only from API 16 (JELLY_BEAN), so older devices fall back
			// to the deprecated setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				actionView.setBackground(null);
			}else{
				actionView.setBackgroundDrawable(null);
			}
		}
		// Both states get the same listener, and a null listener simply clears it.
		actionView.setOnClickListener(viewModel.getClickListener());
		
		ViewUtils.setVisibilityIfChanged(footerLayout, View.GONE);
		
	}
}
