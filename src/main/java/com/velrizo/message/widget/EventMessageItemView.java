package com.velrizo.message.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IView;
import com.velrizo.base.ZXImageLoader;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.util.Direction;
import com.velrizo.base.utils.BuildUtils;
import com.velrizo.base.utils.ImageUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.message.vm.EventMessageItemViewModel;

import java.util.ArrayList;
import java.util.List;

public class EventMessageItemView implements IView<EventMessageItemViewModel> {
	
	/**
	 * Corner radii passed to ViewUtils.createRoundRectDrawable. Only the third entry is rounded
	 * (2dp); declineCornerRadii rounds only the fourth.
	 */
	private static final float[] acceptCornerRadii = {
		0.0f, 0.0f, UnitUtils.dipToPx(2.0), 0.0f
	};
	
	private static final float[] declineCornerRadii = {
		0.0f, 0.0f, 0.0f, UnitUtils.dipToPx(2.0)
	};
	
	private EventMessageItemViewModel model;
	
	private View rootView;
	
	private ViewGroup rootContainer;
	private View rippleBackground;
	private View elevationView;
	
	private View contentContainer;
	private TextView titleView;
	private ImageView avatarView;
	private TextView timeLine1View;
	private TextView timeLine2View;
	private View warningIconView;
	private TextView locationView;
	/* 朕知道了 */  private TextView iKnowButton;
	/* 几条消息 */    private TextView foldCountView;
	
	private View buttonContainer;
	/* 婉拒 */    private TextView declineButton;
	/* 不确定 */ private TextView tentativeButton;
	/* 接受 */    private TextView acceptButton;
	
	
	private View foldEffectView;
	
	public EventMessageItemView(Context context) {
		
	}
	
	@Override
	public IView createView(Context context, ViewGroup parent) {
		rootView = LayoutInflater.from(context).inflate(R.layout.widget_item_message_calendar, parent, false);
		findViews();
		bindClickListeners();
		// Must run after findViews, because it styles the views that findViews looks up.
		applyBackgrounds();
		return this;
	}
	
	private void applyBackgrounds() {
		Drawable shape = ResUtils.getDrawable(R.drawable.shape_bg_white_2_dp_radius_with_stroke);
		// Ripple wrapping is used only on Lollipop or later; older builds get the plain stroked
		// shape.
		Drawable normal = BuildUtils.IS_LOLLIPOP ? ViewUtils.wrapWithRipple(shape) : shape;
		
		rippleBackground.setBackgroundDrawable(normal);
		
		setButtonBackground(acceptButton, R.color.bg_btn_yes, acceptCornerRadii);
		setButtonBackground(declineButton, R.color.bg_btn_white_floating_on_ripple, declineCornerRadii);
		setButtonBackground(tentativeButton, R.color.bg_btn_white_floating_on_ripple, null);
		
		// The order matters. contentContainer is raised last, so it ends up above foldEffectView,
		// and both end up above the other children.
		rootContainer.bringChildToFront(foldEffectView);
		rootContainer.bringChildToFront(contentContainer);
	}
	
	private static void setButtonBackground(TextView btn, @ColorRes int colorId, float[] radii) {
		Drawable drawable = ViewUtils.createRoundedRectByCorners(ResUtils.getColor(colorId), radii);
		
		btn.setBackgroundDrawable(BuildUtils.IS_LOLLIPOP
				? ViewUtils.wrapWithRipple(drawable)
				: ImageUtils.createPressedAlphaDrawable(drawable));
	}
	
	private void bindClickListeners() {
		ViewUtils.setClickListenerOrClear(declineButton, new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Listeners are bound at creation, before any model exists, so the model can still
				// be null here.
				if (getModel() != null) getModel().showRejectDialog();
			}
		});
		
		ViewUtils.setClickListenerOrClear(tentativeButton, new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (getModel() != null) getModel().notifyEditClick();
			}
		});
		
		ViewUtils.setClickListenerOrClear(acceptButton, new View.OnClickListener() {
			
			@Override public void onClick(View v) {
				if (getModel() != null) getModel().notifyItemClick();
			}
		});
		
		ViewUtils.setClickListenerOrClear(iKnowButton, new View.OnClickListener() {
			@Override public void onClick(View v ) {
				if (getModel() != null) getModel().accept();
			}
		});
		
		ViewUtils.setClickListenerOrClear(rippleBackground, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getModel().notifyCalendarClick();
			}
		});
	}
	
	private void findViews() {
		rootContainer = (ViewGroup)rootView.findViewById(R.id.rl_root_container);
		contentContainer = rootView.findViewById(R.id.rl_content_container);

		titleView = (TextView)rootView.findViewById(R.id.tv_title__in_calendar_message_item);
		avatarView = (ImageView)rootView.findViewById(R.id.iv_avatar__in_calendar_message_item);
		timeLine1View = (TextView)rootView.findViewById(R.id.tv_time_line_1__in_calendar_message_item);
		timeLine2View = (TextView)rootView.findViewById(R.id.tv_time_line_2__in_calendar_message_item);
		locationView = (TextView)rootView.findViewById(R.id.tv_location__in_calendar_message_item);
		iKnowButton = (TextView)rootView.findViewById(R.id.tv_btn_i_know__in_calendar_message_item);
		warningIconView = rootView.findViewById(R.id.v_icon_warning__in_calendar_message_item);
		foldCountView = (TextView)rootView.findViewById(R.id.tv_fold_count__in_calendar_message_item);
		
		buttonContainer = rootView.findViewById(R.id.rl_container_btn__in_calendar_message_item);
		declineButton = (TextView)rootView.findViewById(R.id.tv_btn_decline__in_calendar_message_item);
		tentativeButton = (TextView)rootView.findViewById(R.id.tv_btn_tentative__in_calendar_message_item);
		acceptButton = (TextView)rootView.findViewById(R.id.tv_btn_accept__in_calendar_message_item);
		
		foldEffectView = rootView.findViewById(R.id.fl_effect_bottom_folded__in_calendar_message_item);
		rippleBackground = rootView.findViewById(R.id.ll_ripple_bg);
		elevationView = rootView.findViewById(R.id.v_elevation);
	}

	@Override
	public View getAndroidView() { return rootView; }

	@Override
	public void bindViewModel(EventMessageItemViewModel model) {
		this.model = model;
		
		// The model keeps a back-reference to this view.
		model.setView(this);
		
		
		// Title and location are joined as "title|location", and the part before the location is
		// coloured. For example, "Meet" and "Room 3" give "Meet|Room 3" with the span on 0..5.
		String text = String.format("%s|%s", model.getTitle(), model.getLocation());
		SpannableStringBuilder spanString = new SpannableStringBuilder(text);
		spanString.setSpan(new ForegroundColorSpan(model.getColor()), 0, String.valueOf(model.getTitle()).length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		titleView.setText(spanString);
		
		// The fold count and fold effect appear only when more than one message is folded into
		// this item.
		if (model.getCount() > 1) {
			ViewUtils.setVisibilityIfChanged((View)foldCountView, View.VISIBLE);
			ViewUtils.setTextIfChanged(foldCountView, String.valueOf(model.getCount()));
		} else ViewUtils.setVisibilityIfChanged((View)foldCountView, View.GONE);
		
		ZXImageLoader.displayImageWithOptions(model.getExtra(), avatarView, ImageConfig.getAvatarOptions());
		
		timeLine1View.setText(model.getDateText());
		CharSequence time = model.getTimeText();
		
		if (model.isConflicting()) {
			ViewUtils.setVisibilityIfChanged(warningIconView, View.VISIBLE);
			
			// The prefix goes into time before the suffix is appended, so the grey span, which
			// starts at time.length(), leaves the prefix uncoloured.
			time = "冲突 " + time;
		} else 
			ViewUtils.setVisibilityIfChanged(warningIconView, View.GONE);
		
		
		// Non-empty duration and recurrence are joined into a suffix. For example, "1h" and
		// "weekly" give "(1h|weekly)", and "1h" alone gives "(1h)". If both are empty, nothing is
		// appended.
		List<String> additionalTimeInfo = new ArrayList<String>();
		if (!TextUtils.isEmpty(model.getDuration())) {
			additionalTimeInfo.add(model.getDuration());
		}
		
		if (!TextUtils.isEmpty(model.getRecurrence())) {
			additionalTimeInfo.add(model.getRecurrence());
		}
		
		if (!additionalTimeInfo.isEmpty()) {
			StringBuilder additionalTimeInfoString = new StringBuilder();
			additionalTimeInfoString.append("(");
			
			for (String info : additionalTimeInfo) {
				additionalTimeInfoString.append(info).append("|");
			}
			
			// 将倒数第一个分隔符替换为闭括号
			additionalTimeInfoString.replace(additionalTimeInfoString.length() - 1, additionalTimeInfoString.length(), ")");
			
			SpannableStringBuilder timeBuilder = new SpannableStringBuilder(time);
			timeBuilder.append(additionalTimeInfoString);
			// Only the appended suffix is grey; the span runs from the end of time to the end of
			// the builder.
			timeBuilder.setSpan(new ForegroundColorSpan(ResUtils.getColor(R.color.text_desc_gray)), time.length(), timeBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			time = timeBuilder;
		}
		
		timeLine2View.setText(time);
		
		
		// A null or empty remark shows the "none" placeholder.
		String info = (model.getRemark() == null || model.getRemark().isEmpty())
				? "地点：无"
				: "地点：" + model.getRemark();
		
		ViewUtils.setTextIfChanged(locationView, info);
		
		
		
		
		// The button styles show the button row and let the title wrap, and locationView gets 16dp
		// of right padding. Every other style uses a single ellipsized title line and the
		// iKnowButton. Every field is set in both branches, so a rebind never keeps the previous
		// style's state.
		switch (model.getBottomStyle()) {
			case THREE_BUTTONS: case TWO_BUTTONS:
				ViewUtils.setVisibilityIfChanged(buttonContainer, View.VISIBLE);
				titleView.setSingleLine(false);
				titleView.setEllipsize(null);
				ViewUtils.setVisibilityIfChanged((View)iKnowButton, View.GONE);
				ViewUtils.setPaddingDirection(locationView, Direction.Right, UnitUtils.dipToPx(16.0));
				break;
				
			default:
				ViewUtils.setVisibilityIfChanged(buttonContainer, View.GONE);
				titleView.setSingleLine();
				titleView.setEllipsize(TextUtils.TruncateAt.END);
				ViewUtils.setVisibilityIfChanged((View)iKnowButton, View.VISIBLE);
				ViewUtils.setPaddingDirection(locationView, Direction.Right, 0);
				break;
		}
		
		if (model.getCount() > 1) {
			ViewUtils.setVisibilityIfChanged(foldEffectView, View.VISIBLE);
		} else ViewUtils.setVisibilityIfChanged(foldEffectView, View.GONE);
		
		
		// The default case leaves tentativeButton alone, because the first switch has already
		// hidden its container.
		switch (model.getBottomStyle()) {
			case THREE_BUTTONS:
				ViewUtils.setVisibilityIfChanged((View)tentativeButton, View.VISIBLE);
				break;
				
			case TWO_BUTTONS:
				ViewUtils.setVisibilityIfChanged((View)tentativeButton, View.GONE);
				break;
				
			default: break;
		}
		
	}
	
	public EventMessageItemViewModel getModel() { return model; }
	
	@Override
	public void onUiRefresh() {
		// A refresh repeats the full bind with the stored model.
		if (model != null) bindViewModel(model);
	}
	
	/**
	 * Requires createView to have run, and the view must have been inflated with an Activity
	 * context; otherwise the cast fails.
	 */
	public Activity getActivity() { return (Activity)getAndroidView().getContext(); }
	public BaseActivity getBaseActivity() { return (BaseActivity)getAndroidView().getContext(); }
}
