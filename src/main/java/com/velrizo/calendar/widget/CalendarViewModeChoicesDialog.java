/*
 * Shows a full-screen panel for picking one of four calendar view modes and reports the pick to a
 * listener. createContentView inflates the layout, finds the views, maps each mode button to its
 * CalendarViewMode and wires the clicks. A mode click updates the buttons' selected state, calls
 * the listener, then queues a dismiss. Show and dismiss slide the inner container in from the
 * bottom and out to the top over the short-animation time.
 */
package com.velrizo.calendar.widget;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.account.enums.CalendarViewMode;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.dialog.abs.BaseFullScreenAnimDialog;
import com.velrizo.utils.ZXDate;

import java.util.HashMap;
import java.util.Map;

public class CalendarViewModeChoicesDialog extends BaseFullScreenAnimDialog {
    private static final String logTag = "xs" + "[CalendarViewModeChoiceD]";
    private View dialogView;
    private View rootContainer;

    private View defaultViewButton;
    private View dayViewButton;
    private View monthViewButton;
    private View weekViewButton;
    private View closeButton;

    /**
     * Keys are the View objects found by bindViews, so this map can only be built after bindViews
     * has run; onViewModeClick looks up the clicked view itself.
     */
    private Map<View, CalendarViewMode> viewModeButtons;
    /**
     * Starts as null, so the first setViewMode call with any non-null mode always refreshes the
     * selection.
     */
    private CalendarViewMode currentMode;
    private OnChooseListener chooseListener;

    Animation showAnimation;
    Animation hideAnimation;
    private TextView todayText;

    public CalendarViewModeChoicesDialog(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected void initDialog(Activity activity, int theme) {
        super.initDialog(activity, theme);
        // A transparent dialog background leaves the sliding container as the only visible
        // content.
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Needs viewModeButtons, which createContentView builds, so call it only after the content
     * view exists.
     */
    public void setViewMode(CalendarViewMode mode) {
        // Repeating the current mode returns early without touching any button.
        if (mode != currentMode) {
            currentMode = mode;
            for (Map.Entry<View, CalendarViewMode> viewModeEntry : viewModeButtons.entrySet()) {
                if (viewModeEntry.getValue() == mode) {
                    viewModeEntry.getKey().setSelected(true);
                } else {
                    viewModeEntry.getKey().setSelected(false);
                }
            }
        }
    }

    private void initViewModeMap() {
        viewModeButtons = new HashMap<>();
        viewModeButtons.put(defaultViewButton, CalendarViewMode.ListView);
        viewModeButtons.put(monthViewButton, CalendarViewMode.MonthView);
        viewModeButtons.put(weekViewButton, CalendarViewMode.WeekView);
        viewModeButtons.put(dayViewButton, CalendarViewMode.DayView);
    }


    public void bindViews() {
        // Every lookup searches dialogView, so createContentView must assign dialogView before
        // calling this.
        rootContainer = dialogView.findViewById(R.id.ll_root_container__in_dialog_choise_mode_view_calendar);
        defaultViewButton = dialogView.findViewById(R.id.btn_default_view);
        monthViewButton = dialogView.findViewById(R.id.btn_month_view);
        weekViewButton = dialogView.findViewById(R.id.btn_week_view);
        dayViewButton = dialogView.findViewById(R.id.btn_day_view);
        closeButton = dialogView.findViewById(R.id.btn_close__in_dialog_choise_mode_view_calendar);
        todayText = (TextView) dialogView.findViewById(R.id.tv_today);
        // Writes the current date as four-digit year, month and day joined by dots.
        todayText.setText(new ZXDate().format("yyyy.MM.dd"));
    }

    public void onViewModeClick(View view) {
        // The click listener is set only on the four mode buttons, all of which are map keys, so
        // the lookup finds a mode for them.
        CalendarViewMode mode = viewModeButtons.get(view);
        // The selection is updated before the listener runs, so the listener sees the buttons
        // already marked.
        setViewMode(mode);
        if (getChooseListener() != null) {
            getChooseListener().onChoose(mode);
        }
        // The dismiss is queued through ThreadUtils.postToMainThread instead of being called
        // inside the click handler.
        ThreadUtils.postToMainThread(new Runnable() {
            @Override
            public void run() {
                CalendarViewModeChoicesDialog.this.dismiss();
            }
        });
    }

    @Override
    protected View createContentView(Activity activity, FrameLayout rootContainer) {
        dialogView = LayoutInflater.from(activity)
                .inflate(R.layout.dialog_choise_mode_view_calendar, rootContainer, false);
        // Order matters: the views must be found before the map uses them as keys and before
        // listeners are set on them.
        bindViews();
        initViewModeMap();
        setClickListeners();
        styleCloseButton();
        return dialogView;
    }

    private void styleCloseButton(){
        {
            // Gives the close button the white button colour through
            // ViewUtils.setBackgroundColorOrRipple.
            ViewUtils.setBackgroundColorOrRipple(closeButton,ResUtils.getColor(R.color.bg_btn_white));
        }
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
        defaultViewButton.setOnClickListener(clickListener);
        dayViewButton.setOnClickListener(clickListener);
        monthViewButton.setOnClickListener(clickListener);
        weekViewButton.setOnClickListener(clickListener);

        View.OnClickListener closeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };

        closeButton.setOnClickListener(closeClickListener);
        // Taps on the root container close the dialog the same way the close button does.
        rootContainer.setOnClickListener(closeClickListener);
    }

    public OnChooseListener getChooseListener() {
        return chooseListener;
    }

    public void setChooseListener(OnChooseListener chooseListener) {
        this.chooseListener = chooseListener;
    }

    @Override
    protected void animateShow() {
        super.animateShow();
        startEnterAnimation();
    }

    private void startEnterAnimation() {
        // The animation is loaded once and cached; later shows reuse it with the same duration.
        if (showAnimation == null) {
            showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_softly_from_bottom);
            showAnimation.setDuration(getAnimDuration());
        }
        rootContainer.startAnimation(showAnimation);
    }

    @Override
    protected void animateDismiss() {
        super.animateDismiss();
        startExitAnimation();
    }

    private void startExitAnimation() {
        if (hideAnimation == null) {
            hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_softly_to_top);
            hideAnimation.setDuration(getAnimDuration());
        }
        rootContainer.startAnimation(hideAnimation);
    }

    @Override
    protected int getAnimDuration() {
        // Both slide animations take their length from the config_shortAnimTime integer resource.
        return ResUtils.getInteger(R.integer.config_shortAnimTime);
    }

    public interface OnChooseListener {
        void onChoose(CalendarViewMode viewMode);
    }
}
