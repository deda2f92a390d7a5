/*
 * Inflates a message list row with an icon, title, description, red dot and count, and fills it
 * from a model. createView must run before bindViewModel, because binding uses the views that
 * findViews looks up. On each bind the view registers itself on the model through setView. The
 * icon and row background depend on the model's type and are redone only when that type changes,
 * while texts, the dot-or-count choice and the click listener are reapplied on every bind.
 */
package com.velrizo.message.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.view.OnNoFastClickListener;
import com.velrizo.message.vm.FeedMessageItemViewModel;

/**
 * 带红点的消息条目（包括图标、title、description、红点）
 */
public class FeedMessageItemView implements IView<FeedMessageItemViewModel> {
	
	private View rootView;
	private View iconView;
	private TextView countView;
	private TextView titleView;
	private TextView descView;
	private View littleDotView;
	
	private FeedMessageItemViewModel model;
	
	public FeedMessageItemView(Context context) { }
	
	@Override
	public IView createView(Context context, ViewGroup parent) {
		this.rootView = LayoutInflater.from(context).inflate(R.layout.widget_item_message_feed, parent, false);
		findViews();
		applyDotBackground();
		return this;
	}
	
	/**
	 * The dot gets a red oval fill with a 1 dp white stroke, built once for each inflation rather
	 * than on each bind.
	 */
	private void applyDotBackground() {
		Drawable d = ViewUtils.createOval(
				ResUtils.getColor(R.color.bg_dot_red),
				UnitUtils.dipToPx(1.0),
				ResUtils.getColor(R.color.stroke_white));
		
		littleDotView.setBackgroundDrawable(d);
	}

	private void findViews() {
		iconView = rootView.findViewById(R.id.v_message_icon);
		titleView = (TextView)rootView.findViewById(R.id.tv_title);
		descView = (TextView)rootView.findViewById(R.id.tv_desc);
		littleDotView = rootView.findViewById(R.id.iv_little_dot);
		countView = (TextView)rootView.findViewById(R.id.tv_new_message_count);
	}

	@Override
	public View getAndroidView() { return rootView; }

	@Override
	public void bindViewModel(FeedMessageItemViewModel model) {
		// Keeps the previous model so type-dependent backgrounds are reset only when the type
		// differs; on the first bind lastModel is null, so they are always set.
		FeedMessageItemViewModel lastModel = this.model;
		this.model = model;
		model.setView(this);
		
		if (lastModel == null || lastModel.getType() != model.getType()) {
			int iconBackground;

			// Three types share the notification icon, and any type not listed falls back to the
			// activity icon.
			switch (model.getType()) {
				case LAST_ENTER_EVENT:
					iconBackground = R.drawable.icon_message_notification;
					break;

				case LAST_FRIEND:
					iconBackground = R.drawable.icon_message_friends;
					break;

				case LAST_TENTATIVE:
					iconBackground = R.drawable.icon_message_tentative;
					break;

				case LAST_ACT_FEED:
					iconBackground = R.drawable.icon_message_fold_act_discussion;
					break;

				case LAST_GROUP_MESSAGE:
					iconBackground = R.drawable.icon_message_notification;
					break;

				case LAST_CALENDAR_MESSAGE:
					iconBackground = R.drawable.icon_message_notification;
					break;

				case EVENT_FEED:
					iconBackground = R.drawable.icon_message_feed;
					break;

				case IA:
					iconBackground = R.drawable.icon_assistant;
					break;

				default:
					iconBackground = R.drawable.icon_message_activity;
					break;
			}

			iconView.setBackgroundResource(iconBackground);

			// IA rows get a light blue fill wrapped with a ripple; every other type uses the plain
			// list-item ripple resource.
			switch (model.getType()) {
				case IA:
					rootView.setBackgroundDrawable(ViewUtils
							.wrapWithRipple(new ColorDrawable(ResUtils.getColor(R.color.bg_light_blue))));
					break;

				default:
					rootView.setBackgroundResource(R.drawable.ripple_bg_plain_list_item);
					break;
			}
		}
		
		titleView.setText(model.getTitle());
		descView.setText(model.getContent());
		
		// A count of zero or less hides both the dot and the number. A positive count with an
		// unread model shows only the dot. A positive count without unread shows only the number,
		// passed through ViewUtils.clampCount.
		if (model.getBadgeCount() <= 0) {
			ViewUtils.setVisibilityIfChanged(littleDotView, View.GONE);
			ViewUtils.setVisibilityIfChanged((View)countView, View.GONE);
		} else {
			if (model.isUnread()) {
				ViewUtils.setVisibilityIfChanged(littleDotView, View.VISIBLE);
				ViewUtils.setVisibilityIfChanged((View)countView, View.GONE);
			} else {
				ViewUtils.setVisibilityIfChanged(littleDotView, View.GONE);
				ViewUtils.setVisibilityIfChanged((View)countView, View.VISIBLE);
				ViewUtils.setTextIfChanged(countView, String.valueOf(ViewUtils.clampCount(model.getBadgeCount())));
			}
		}
		
		// The model serves as the click listener, wrapped by OnNoFastClickListener with true and
		// 800 ms; it is set again on every bind so the row always targets the current model.
		rootView.setOnClickListener(OnNoFastClickListener.wrap(model, true, 800L));
	}
	
	@Override
	public void onUiRefresh() {
	}
	
	/**
	 * Returns null before createView; otherwise it casts the root's context, so the row must have
	 * been inflated with an Activity context.
	 */
	public Activity getActivity() { return rootView != null ? (Activity)rootView.getContext() : null; }
}
