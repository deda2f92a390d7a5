/*
 * Shows a full-screen animated panel for picking one of four calendar view modes, with the current
 * date on it. createContentView inflates the layout, looks up the views, maps each mode button to
 * its CalendarViewMode, wires the clicks and styles the cancel button, in that order. A mode click
 * marks the chosen button selected, tells the OnChooseListener and then posts a dismissal; cancel
 * and the content panel dismiss directly. Enter and exit animations run on the content panel next
 * to the base show and dismiss animations.
 */
package com.velrizo.calendar.activity;

import android.app.Activity;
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

public class CalendarViewModeChoiceDialog extends BaseFullScreenAnimDialog {

    /**
     * Keys are the mode button views themselves, so a clicked view looks up its mode directly.
     */
    private Map<View, CalendarViewMode> modeViews;
    private TextView dateText;
    private View listModeButton;
    private View monthModeButton;
    private View weekModeButton;
    private View dayModeButton;
    private View cancelButton;
    private View contentPanel;
    private View rootView;

    public CalendarViewModeChoiceDialog(BaseActivity activity) {
        super(activity);
    }

    /**
     * Passes 0 to setWindowAnimations after the base init; the panel animations started from
     * startShowAnimation and startDismissAnimation provide the transitions.
     */
    @Override
    protected void init(Activity activity, int flag) {
        super.init(activity, flag);
        setWindowAnimations(0);
    }

    /**
     * Does nothing when the mode equals currentMode; currentMode starts null, so the first call
     * always updates. Only the matching button ends up selected, and a null mode deselects all
     * four. modeViews is built only in createContentView.
     */
    public void setViewMode(CalendarViewMode viewMode) {
        if (viewMode != currentMode) {
            currentMode = viewMode;
            for (Map.Entry<View, CalendarViewMode> entry : modeViews.entrySet()) {
                if (entry.getValue() == viewMode) {
                    entry.getKey().setSelected(true);
                } else {
                    entry.getKey().setSelected(false);
                }
            }
        }
    }

    private CalendarViewMode currentMode;


    /**
     * Must run after bindViews: the keys are the view references, and before that all four would
     * be null and collapse into one entry.
     */
    private void buildModeMap() {
        modeViews = new HashMap<>();
        modeViews.put(listModeButton, CalendarViewMode.ListView);
        modeViews.put(monthModeButton, CalendarViewMode.MonthView);
        modeViews.put(weekModeButton, CalendarViewMode.WeekView);
        modeViews.put(dayModeButton, CalendarViewMode.DayView);
    }

    public void bindViews() {
        contentPanel = rootView.findViewById(R.id.content_panel);
        listModeButton = rootView.findViewById(R.id.list_mode);
        monthModeButton = rootView.findViewById(R.id.month_mode);
        weekModeButton = rootView.findViewById(R.id.week_mode);
        dayModeButton = rootView.findViewById(R.id.day_mode);
        cancelButton = rootView.findViewById(R.id.cancel);
        dateText = (TextView) rootView.findViewById(R.id.date_text);
        // Shows the current date as a four-digit year, month and day separated by dots.
        dateText.setText(new ZXDate().format("yyyy.MM.dd"));
    }

    @Override
    protected View createContentView(Activity activity, FrameLayout frameLayout) {
        rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_calendar_view_mode_choice, frameLayout, false);
        bindViews();
        buildModeMap();
        bindClickListeners();
        initCancelButton();
        return rootView;
    }

    private void initCancelButton() {
        ViewUtils.setBackgroundDrawableOrRipple(cancelButton, ResUtils.getDrawable(R.color.bg_view_mode_dialog_cancel));
    }

    @NonNull
    @Override
    protected FrameLayout.LayoutParams getContentLayoutParams() {
        // The content fills the whole frame in both directions.
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void bindClickListeners() {
        View.OnClickListener moldeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onModeClicked(v);
            }
        };

        listModeButton.setOnClickListener(moldeClickListener);
        dayModeButton.setOnClickListener(moldeClickListener);
        monthModeButton.setOnClickListener(moldeClickListener);
        weekModeButton.setOnClickListener(moldeClickListener);

        View.OnClickListener dismissClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };

        cancelButton.setOnClickListener(dismissClickListener);
        // The content panel dismisses on its own clicks as well, sharing one listener with cancel.
        contentPanel.setOnClickListener(dismissClickListener);
    }

    /**
     * The listener is told before dismissal, and the dismissal goes through
     * ThreadUtils.postToMainThread instead of running inline. Picking the mode that is already
     * current still notifies the listener and dismisses.
     */
    public void onModeClicked(View view) {
        CalendarViewMode mode = modeViews.get(view);
        setViewMode(mode);
        if (getChooseListener() != null) {
            getChooseListener().onModeChosen(mode);
        }
        ThreadUtils.postToMainThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });

    }

    private OnChooseListener chooseListener;

    public OnChooseListener getChooseListener() {
        return chooseListener;
    }

    public void setChooseListener(OnChooseListener chooseListener) {
        this.chooseListener = chooseListener;
    }

    /**
     * Runs the base show animation first, then the panel's enter animation.
     */
    @Override
    protected void startShowAnimation() {
        super.startShowAnimation();
        startEnterAnimation();
    }


    Animation enterAnimation;
    Animation exitAnimation;

    /**
     * Loaded once and reused, with its duration overridden by getAnimationDuration.
     */
    private void startEnterAnimation() {
        if (enterAnimation == null) {
            enterAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.view_mode_panel_enter);
            enterAnimation.setDuration(getAnimationDuration());
        }
        contentPanel.startAnimation(enterAnimation);
    }


    @Override
    protected void startDismissAnimation() {
        super.startDismissAnimation();
        startExitAnimation();
    }


    /**
     * Loaded once and reused, with the same duration as the enter animation.
     */
    private void startExitAnimation() {
        if (exitAnimation == null) {
            exitAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.view_mode_panel_exit);
            exitAnimation.setDuration(getAnimationDuration());
        }
        contentPanel.startAnimation(exitAnimation);
    }

    /**
     * Read from an integer resource and used for both panel animations.
     */
    @Override
    protected int getAnimationDuration() {
        return ResUtils.getInteger(R.integer.calendar_view_mode_dialog_anim_duration);
    }

    /**
     * Receives the mode the user picked, before the dialog's posted dismissal.
     */
    public static interface OnChooseListener {
        public void onModeChosen(CalendarViewMode mode);
    }

    private static final String LOG_TAG = "xs[CalendarViewModeChoiceD]";
}
