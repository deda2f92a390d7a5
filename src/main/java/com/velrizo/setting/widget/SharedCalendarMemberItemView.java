/*
 * Shows one shared-calendar member row: an avatar fetched by the image loader, a name, a
 * description, and a "more" marker that appears when the model has a click listener. The layout is
 * inflated into the inherited view field, and createView must run before bindViewModel. The
 * marker's last state is cached so its visibility is only rewritten when it actually flips.
 */
package com.velrizo.setting.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.ZXImageLoader;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.setting.vm.SharedCalendarMemberItemViewModel;

public class SharedCalendarMemberItemView extends IViewDefault<SharedCalendarMemberItemViewModel>{

	private View rootContainer;
	private ImageView avatar;
	private TextView nameText;
	private TextView descText;

	private View moreView;
	private Boolean lastHasExtra;

	public SharedCalendarMemberItemView(Context context) {
		super(context);
	}

	@Override
	public IView createView(Context context, ViewGroup parent) {

		view = LayoutInflater.from(context).inflate(R.layout.widget_item_share_calendar_member, parent, false);

		initViews();

		return this;
	}

	private void initViews() {

		rootContainer = view.findViewById(R.id.ll_root_container);
		avatar = (ImageView) view.findViewById(R.id.iv_avatar);
		nameText = (TextView) view.findViewById(R.id.tv_name);
		descText = (TextView) view.findViewById(R.id.tv_desc);

		moreView = view.findViewById(R.id.v_more);
	}
	
	@Override
	public void bindViewModel(SharedCalendarMemberItemViewModel viewModel) {
		// The value from getName is passed to the loader as the avatar's image source, with the
		// fade-in avatar options.
		ZXImageLoader.displayImageWithOptions(viewModel.getName(), avatar, ImageConfig.getAvatarFadeOptions());
		ViewUtils.setTextIfChanged(nameText, viewModel.getTitle());
		ViewUtils.setTextIfChanged(descText, viewModel.getSubtitle());
		/* 右边按钮 */
		boolean hasExtra = viewModel.getClickListener() != null;
		// lastHasExtra is null until the first bind, so the first bind always sets the marker.
		// Later binds touch moreView only when the listener's presence changes, for example from
		// non-null to null.
		if (lastHasExtra == null || lastHasExtra != hasExtra) {
			lastHasExtra = hasExtra;
			if(hasExtra) {
				ViewUtils.setVisibilityRestoringAlpha(moreView, View.VISIBLE);
			} else {
				ViewUtils.setVisibilityRestoringAlpha(moreView, View.GONE);
			}
		}
		// The listener is applied on every bind, outside the change check, so a new model's
		// listener replaces the old one even when the marker stays the same.
		ViewUtils.setClickListenerOrClear(rootContainer, viewModel.getClickListener());
	}

}
