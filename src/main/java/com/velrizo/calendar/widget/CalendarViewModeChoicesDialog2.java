/*
 * Shows a full-screen panel on a black background where four mode icons, each with a label, scale
 * up from a small size, and a tapped icon reports its CalendarViewMode to a listener.
 * createContentView inflates the layout, finds the icons and labels, maps icons to modes and wires
 * the clicks. The icons and labels start scaling together, but each pair has a different duration,
 * so they finish one after another. The listener type is the one declared by
 * CalendarViewModeChoicesDialog.
 */
package com.velrizo.calendar.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velrizo.R;
import com.velrizo.account.enums.CalendarViewMode;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.widget.dialog.abs.BaseFullScreenContentAlphaAnimDialog;

import java.util.HashMap;
import java.util.Map;

public class CalendarViewModeChoicesDialog2 extends BaseFullScreenContentAlphaAnimDialog {
    private static final String logTag = "xs" + "[CalendarViewModeChoiceD]";
    private View dialogView;
    private View rootContainer;

    private ImageView defaultViewIcon;
    private ImageView dayViewIcon;
    private ImageView monthViewIcon;
    private ImageView weekViewIcon;

    private View dayLabel;
    private View monthLabel;
    private View weekLabel;
    private View listLabel;

    private Map<ImageView, CalendarViewMode> viewModeIcons;
    private CalendarViewMode currentMode;
    /**
     * Uses the listener interface nested in CalendarViewModeChoicesDialog, so one listener object
     * works with both dialogs.
     */
    private CalendarViewModeChoicesDialog.OnChooseListener chooseListener;

    Animation showAnimation;

    // 放大比例
    private static final float scaleStart = 0.1113f;
    /**
     * Animation lengths are these counts times animDurationFactor in milliseconds: 13 × 23 = 299
     * for the last pair, with each earlier pair 3 × 13 = 39 shorter.
     */
    private static final int lastAnimDelay = 23;
    private static final int initialDelay = 3;
    private static final int animDurationFactor = 13;

    public CalendarViewModeChoicesDialog2(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected void initDialog(Activity activity, int theme) {
        super.initDialog(activity, theme);
        // The black background comes from the bg_black colour resource.
        setBackgroundColor(ResUtils.getColor(R.color.bg_black));
    }

    /**
     * Marks the chosen mode by giving its icon the selected-mask image and setting every other
     * icon to the transparent ripple drawable. Needs viewModeIcons, which createContentView
     * builds.
     */
    public void setViewMode(CalendarViewMode mode) {
        if (mode != currentMode) {
            currentMode = mode;
            for (Map.Entry<ImageView, CalendarViewMode> viewModeEntry : viewModeIcons.entrySet()) {
                if (viewModeEntry.getValue() == mode) {
                    viewModeEntry.getKey().setImageResource(R.drawable.icon_thumbnail_selected_mask);
                } else {
                    viewModeEntry.getKey().setImageResource(R.drawable.ripple_bg_transparent_limited);
                }
            }
        }
    }

    private void initViewModeIcons() {
        viewModeIcons = new HashMap<>();
        viewModeIcons.put(defaultViewIcon, CalendarViewMode.ListView);
        viewModeIcons.put(monthViewIcon, CalendarViewMode.MonthView);
        viewModeIcons.put(weekViewIcon, CalendarViewMode.WeekView);
        viewModeIcons.put(dayViewIcon, CalendarViewMode.DayView);
    }


    public void findViews() {
        rootContainer = dialogView.findViewById(R.id.ll_root_container__in_dialog_choise_mode_view_calendar);
        defaultViewIcon = (ImageView) dialogView.findViewById(R.id.btn_default_view);
        monthViewIcon = (ImageView) dialogView.findViewById(R.id.btn_month_view);
        weekViewIcon = (ImageView) dialogView.findViewById(R.id.btn_week_view);
        dayViewIcon = (ImageView) dialogView.findViewById(R.id.btn_day_view);

        listLabel = dialogView.findViewById(R.id.tv_list);
        monthLabel = dialogView.findViewById(R.id.tv_month);
        dayLabel = dialogView.findViewById(R.id.tv_day);
        weekLabel = dialogView.findViewById(R.id.tv_week);
    }

    public void onViewModeClick(View view) {
        // Unlike the other dialog, the click does not call setViewMode, so the icon images change
        // only when setViewMode is called from outside.
        CalendarViewMode mode = viewModeIcons.get(view);
        if (getChooseListener() != null) {
            getChooseListener().onChoose(mode);
        }
        // The dismiss is queued through ThreadUtils.postToMainThread after the listener returns,
        // not run inside the click handler.
        ThreadUtils.postToMainThread(new Runnable() {
            @Override
            public void run() {
                CalendarViewModeChoicesDialog2.this.dismiss();
            }
        });
    }

    @Override
    protected View createContentView(Activity activity, FrameLayout rootContainer) {
        // The rootContainer parameter is the host FrameLayout used only as the inflate parent; the
        // field of the same name is set later in findViews.
        dialogView = LayoutInflater.from(activity)
                .inflate(R.layout.dialog_choise_mode_view_calendar_2, rootContainer, false);
        // findViews must run before initViewModeIcons and setClickListeners, which both use the
        // icon fields.
        findViews();
        initViewModeIcons();
        setClickListeners();
        onSetupViews();
        return dialogView;
    }

    private void onSetupViews(){

    }

    @NonNull
    @Override
    protected FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void setClickListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewModeClick(v);
            }
        };
        defaultViewIcon.setOnClickListener(clickListener);
        dayViewIcon.setOnClickListener(clickListener);
        monthViewIcon.setOnClickListener(clickListener);
        weekViewIcon.setOnClickListener(clickListener);

        View.OnClickListener closeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };

        // Tapping the root container is the only way this dialog closes other than picking a mode.
        rootContainer.setOnClickListener(closeClickListener);
    }

    public CalendarViewModeChoicesDialog.OnChooseListener getChooseListener() {
        return chooseListener;
    }

    public void setChooseListener(CalendarViewModeChoicesDialog.OnChooseListener chooseListener) {
        this.chooseListener = chooseListener;
    }

    @Override
    protected void animateShow() {
        super.animateShow();
        startLabelAnimations();
    }

    /**
     * Durations in milliseconds: list pair 13 × (23 − 9) = 182, month pair 13 × 17 = 221, day pair
     * 13 × 20 = 260, week pair 13 × 23 = 299, so the week pair finishes last.
     */
    private void startLabelAnimations() {
        animateScaleIn(lastAnimDelay - initialDelay * 3, defaultViewIcon);
        animateScaleIn(lastAnimDelay - initialDelay * 3, listLabel);
        animateScaleIn(lastAnimDelay - initialDelay * 2, monthViewIcon);
        animateScaleIn(lastAnimDelay - initialDelay * 2, monthLabel);
        animateScaleIn(lastAnimDelay - initialDelay, dayViewIcon);
        animateScaleIn(lastAnimDelay - initialDelay, dayLabel);
        animateScaleIn(lastAnimDelay, weekViewIcon);
        animateScaleIn(lastAnimDelay, weekLabel);
    }

    /**
     * Scales the view on both axes from scaleStart to full size; the startDelay argument sets the
     * duration as animDurationFactor × startDelay, and every animator starts at once.
     */
    private void animateScaleIn(int startDelay, View view) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", scaleStart, 1f),
                PropertyValuesHolder.ofFloat("scaleY", scaleStart, 1f));
        // When no interpolator is available, ObjectAnimator keeps its default.
        if (getInterpolator() != null) {
            objectAnimator.setInterpolator(getInterpolator());
        }
        objectAnimator.setDuration(animDurationFactor * startDelay);
        objectAnimator.start();
    }

    @Override
    protected int getAnimDuration() {
        // Returns 299 ms, equal to the longest label animation, so the base dialog's timing
        // matches the last pair to finish.
        return animDurationFactor * lastAnimDelay;
    }

    @Override
    protected TimeInterpolator createInterpolator() {
        return new DecelerateInterpolator();
    }
}
