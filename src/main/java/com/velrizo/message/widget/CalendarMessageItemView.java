/*
 * Shows one calendar message as a card in a list: inflate builds the view tree, looks up the child
 * views, attaches click handlers and draws backgrounds, and bind then fills everything from a
 * CalendarMessageItemViewModel. The bound view model is kept in a field and is also given a
 * reference back to this view. Button and card clicks go to view-model actions, and refresh
 * re-runs bind with the stored model. inflate must run before bind or refresh, because both use
 * the views that findViews looks up.
 */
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
import com.velrizo.message.vm.CalendarMessageItemViewModel;

import java.util.ArrayList;
import java.util.List;

public class CalendarMessageItemView implements IView<CalendarMessageItemViewModel>{
	/**
	 * Corner radii for the outer bottom buttons: each array has exactly one nonzero entry, 2dp
	 * converted to pixels, and it is passed as-is to ViewUtils.createRoundedRectByCorners.
	 */
	private static final float[] BOTTOM_RIGHT_CORNERS = new float[]{0,0,UnitUtils.dipToPx(2.0),0};
	private static final float[] BOTTOM_LEFT_CORNERS = new float[]{0,0,0,UnitUtils.dipToPx(2.0)};
	private View rootView;

    private ViewGroup containerView;
    private View frontView;
    private TextView titleView;
    private ImageView avatarView;
    private TextView timeView;
    private View conflictView;
    private TextView descriptionView;
    private TextView locationView;
    private TextView actionView;

    private TextView countView;
    private View buttonBarView;
    private TextView firstButton;
    private TextView secondButton;
    private TextView thirdButton;
    private View stackView;
    private View cardView;
    private View spacerView;

	private CalendarMessageItemViewModel viewModel;

	public CalendarMessageItemView(Context context){
	}

	@Override
	public IView inflate(Context context, ViewGroup container) {
		// The root is inflated without being attached to the container, so the caller adds
		// getAndroidView() itself.
		rootView = LayoutInflater.from(context).inflate(R.layout.layout_calendar_list_item, container, false);
		// findViews must run first, because setupClickListeners and setupBackgrounds dereference
		// the view fields it assigns.
		findViews();
		setupClickListeners();
		setupBackgrounds();
		return this;
	}

	/**
	 * On Lollipop and later the card background is wrapped in a ripple. On older versions the card
	 * keeps the plain rounded drawable, while each button gets a pressed-state drawable instead.
	 */
	private void setupBackgrounds() {
		Drawable background = ResUtils.getDrawable(R.drawable.bg_round_corner);

		if (BuildUtils.IS_LOLLIPOP) {
			background = ViewUtils.createRippleDrawable(background);
		}

		cardView.setBackgroundDrawable(background);
		// The third (accept) button uses the accept color and the first and second (reject)
		// buttons use the reject color. The middle button gets null corners, unlike the two outer
		// ones.
		applyButtonBackground(thirdButton, R.color.bg_message_btn_accept, BOTTOM_RIGHT_CORNERS);
		applyButtonBackground(firstButton, R.color.bg_message_btn_reject, BOTTOM_LEFT_CORNERS);
		applyButtonBackground(secondButton, R.color.bg_message_btn_reject, null);

		// keep the stacked-card shadow and the front layer above the card
		containerView.bringChildToFront(stackView);
		// bringChildToFront moves a child to the end of the drawing order, so calling it for
		// frontView last leaves frontView drawn above stackView.
		containerView.bringChildToFront(frontView);
	}

	private static void applyButtonBackground(TextView view, @ColorRes int fillColor, float[] corners) {
		Drawable drawable = ViewUtils.createRoundedRectByCorners(ResUtils.getColor(fillColor), corners);

		if (BuildUtils.IS_LOLLIPOP) {
			drawable = ViewUtils.createRippleDrawable(drawable);
		} else {
			drawable = ImageUtils.createPressedDrawable(drawable);
		}

		view.setBackgroundDrawable(drawable);
	}

	/**
	 * Every handler reads the view model at click time and does nothing while it is null, so a
	 * click before the first bind is ignored. Actions: first button shows the reject dialog,
	 * second rejects directly, third accepts, the action text confirms, and the card opens the
	 * detail.
	 */
	private void setupClickListeners() {
		ViewUtils.setClickListenerOrClear(firstButton, new View.OnClickListener() {
            public void onClick(View view) {
                if (CalendarMessageItemView.this.getViewModel() != null) {
                    CalendarMessageItemView.this.getViewModel().showRejectDialog();
                }
            }
        });

		ViewUtils.setClickListenerOrClear(secondButton, new View.OnClickListener() {
            public void onClick(View view) {
                if (CalendarMessageItemView.this.getViewModel() != null) {
                    CalendarMessageItemView.this.getViewModel().onReject();
                }
            }
        });

		ViewUtils.setClickListenerOrClear(thirdButton, new View.OnClickListener() {
            public void onClick(View view) {
                if (CalendarMessageItemView.this.getViewModel() != null) {
                    CalendarMessageItemView.this.getViewModel().onAccept();
                }
            }
        });

		ViewUtils.setClickListenerOrClear(actionView, new View.OnClickListener() {
            public void onClick(View view) {
                if (CalendarMessageItemView.this.getViewModel() != null) {
                    CalendarMessageItemView.this.getViewModel().confirm();
                }
            }
        });

		ViewUtils.setClickListenerOrClear(cardView, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (CalendarMessageItemView.this.getViewModel() != null) {
					CalendarMessageItemView.this.getViewModel().openDetail();
				}
			}
		});
	}

	private void findViews() {
		containerView = (ViewGroup) rootView.findViewById(R.id.layer_container);
        frontView = rootView.findViewById(R.id.item_front);
        titleView = (TextView)rootView.findViewById(R.id.item_title);
        avatarView = (ImageView)rootView.findViewById(R.id.item_avatar);
        timeView = (TextView)rootView.findViewById(R.id.item_time);
        descriptionView = (TextView)rootView.findViewById(R.id.item_desc);
        locationView = (TextView)rootView.findViewById(R.id.item_location);
        actionView = (TextView)rootView.findViewById(R.id.item_action);
        conflictView = rootView.findViewById(R.id.item_desc_conflict);

        countView = (TextView)rootView.findViewById(R.id.layer_message_count);
        buttonBarView = rootView.findViewById(R.id.layer_button_bar);
        firstButton = (TextView)rootView.findViewById(R.id.btn_first);
        secondButton = (TextView)rootView.findViewById(R.id.btn_second);
        thirdButton = (TextView)rootView.findViewById(R.id.btn_third);
        stackView = rootView.findViewById(R.id.stack_view);
        cardView = rootView.findViewById(R.id.layer_card);

        spacerView = rootView.findViewById(R.id.divider);
	}

	@Override
	public View getAndroidView() {
        return rootView;
	}

	@Override
	public void bind(CalendarMessageItemViewModel viewModel) {
		this.viewModel = viewModel;
		// The view model gets a reference back to this view, so both sides stay linked after each
		// bind.
		viewModel.setItemView(this);

		// color the part before the summary
		String title = String.format("%s|%s", viewModel.getTitle(), viewModel.getSummary());
		SpannableStringBuilder buffer = new SpannableStringBuilder(title);
		// The span ends just after the separator. For example, title "Meet" and summary
		// "Lunch" give "Meet|Lunch", which colours indices 0 to 5, i.e. "Meet|".
		buffer.setSpan(new ForegroundColorSpan(viewModel.getColor()), 0, String.valueOf(viewModel.getTitle()).length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		titleView.setText(buffer);

		// The count badge appears only for more than one message. For example, a count of 3 shows
		// "3", while a count of 0 or 1 hides the badge.
		if (viewModel.getMessageCount() > 1) {
			ViewUtils.setVisibilityIfChanged(countView, View.VISIBLE);
			ViewUtils.setTextIfChanged(countView, String.valueOf(viewModel.getMessageCount()));
		} else {
			ViewUtils.setVisibilityIfChanged(countView, View.GONE);
		}

		// getEndText() is used as the image source for the avatar.
		ZXImageLoader.displayImageWithOptions(viewModel.getEndText(), avatarView, ImageConfig.getDefaultOptions());
		timeView.setText(viewModel.getDateText());
		CharSequence time = viewModel.getTimeText();
		// Both branches set the conflict view's visibility explicitly, so a repeat bind or refresh
		// never keeps the state left by an earlier model. When isAllDay() is true, a fixed prefix
		// is also added before the time text.
		if (viewModel.isAllDay()) {
			ViewUtils.setVisibilityIfChanged(conflictView, View.VISIBLE);
			time = "冲突 " + time;
		} else {
			ViewUtils.setVisibilityIfChanged(conflictView, View.GONE);
		}
		List<String> strings = new ArrayList<>();

		if (!TextUtils.isEmpty(viewModel.getLocationText())) {
			strings.add(viewModel.getLocationText());
		}

		if (!TextUtils.isEmpty(viewModel.getExtraText())) {
			strings.add(viewModel.getExtraText());
		}



		// Location and extra text are joined inside brackets and shown in gray after the time. For
		// example, "Room 5" and "Online" give "(Room 5|Online)", only "Room 5" gives "(Room 5)",
		// and if both are empty the time text is shown unchanged.
		if (!strings.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			builder.append("(");
			for (String desc: strings) {
				builder.append(desc).append("|");
			}
			// replace the trailing separator with the closing bracket
			builder.replace(builder.length() - 1, builder.length(), ")");

			SpannableStringBuilder newText = new SpannableStringBuilder(time);
			newText.append(builder);
			// The gray span starts at time.length(), so only the bracketed part is gray and any
			// colour already on the time text is untouched.
			newText.setSpan(new ForegroundColorSpan(ResUtils.getColor(R.color.theme_gray)), time.length(), newText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			time = newText;
		}


		descriptionView.setText(time);

		String locationText = "地点：无";
		// With a null or empty getStartText() a fixed default label is shown; otherwise the start
		// text follows the label prefix.
		if(viewModel.getStartText() != null && !viewModel.getStartText().isEmpty()){
			locationText = "地点：" + viewModel.getStartText();
		}
		ViewUtils.setTextIfChanged(locationView, locationText);

		// Both button styles show the bar, let the title wrap over several lines, hide the action
		// text and give the location a 16dp right margin. Any other style reverses all four
		// settings, so every bind resets them.
		switch (viewModel.getBottomStyle()) {
			case TWO_BUTTONS:
			case THREE_BUTTONS:
				ViewUtils.setVisibilityIfChanged(buttonBarView, View.VISIBLE);
				titleView.setSingleLine(false);
				titleView.setEllipsize(null);
				ViewUtils.setVisibilityIfChanged(actionView, View.GONE);
				ViewUtils.setMargin(locationView, Direction.Right, UnitUtils.dipToPx(16.0));
				break;

			default:
				ViewUtils.setVisibilityIfChanged(buttonBarView, View.GONE);
				titleView.setSingleLine();
				titleView.setEllipsize(TextUtils.TruncateAt.END);
				ViewUtils.setVisibilityIfChanged(actionView, View.VISIBLE);
				ViewUtils.setMargin(locationView, Direction.Right, 0);
				break;
		}

		// The stacked-card shadow follows the same more-than-one rule as the count badge.
		if (viewModel.getMessageCount() > 1) {
			ViewUtils.setVisibilityIfChanged(stackView, View.VISIBLE);
		} else {
			ViewUtils.setVisibilityIfChanged(stackView, View.GONE);
		}

		// TWO_BUTTONS hides the middle button and THREE_BUTTONS shows it. Other styles leave it as
		// it was, which does not matter because the whole button bar is hidden in that case.
		switch (viewModel.getBottomStyle()) {
			case TWO_BUTTONS:
				ViewUtils.setVisibilityIfChanged(secondButton, View.GONE);
				break;

			case THREE_BUTTONS:
				ViewUtils.setVisibilityIfChanged(secondButton, View.VISIBLE);
				break;
			default:
				break;
		}

	}

	public CalendarMessageItemViewModel getViewModel() {
		return viewModel;
	}

	@Override
	public void refresh() {
		if(viewModel != null){
			bind(viewModel);
		}
	}

	/**
	 * The root view's context is cast to Activity, so the view must have been inflated with an
	 * Activity context; called before inflate, rootView is still null.
	 */
	public Activity getActivity(){
		return (Activity)getAndroidView().getContext();
	}

	/**
	 * Same as getActivity, but the inflating context must be a BaseActivity.
	 */
	public BaseActivity getBaseActivity(){
		return (BaseActivity) getAndroidView().getContext();
	}
}
