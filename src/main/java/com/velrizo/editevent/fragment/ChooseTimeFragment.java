/*
 * Builds a time-editing screen in code: a 48dp top bar above a gray container that holds a
 * ChooseTimeView at the top and a bottom-aligned frame for a BottomTimePickersPanel. Pressing the
 * date or time row inside ChooseTimeView highlights it, and releasing inside it rebinds the picker
 * panel's view model with flag 0 or 1. showTimePanel creates the panel on first use and slides it
 * up by animating the frame's scrollY once its height is known. hideTimePanel slides it back down
 * and then runs pendingAction. Confirming checks that start is before end and saves; going back
 * writes the chosen start and end to the edit-event view model. A view model must be set before
 * the panel, confirm or back methods are used.
 */
package com.velrizo.editevent.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velrizo.R;
import com.velrizo.ZXApplication;
import com.velrizo.base.BaseFragment;
import com.velrizo.base.IFragment;
import com.velrizo.base.fp.VoidOneParamMethod;
import com.velrizo.base.interpolator.BestHighLevelDecelerateInterpolator;
import com.velrizo.base.utils.DisplayUtil;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.lifecyclelistenable.ListenableFrameLayout;
import com.velrizo.base.widget.lifecyclelistenable.SizeChangedListener;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.editevent.view.BottomTimePickersPanel;
import com.velrizo.editevent.vm.BottomTimePickerPanelViewModel;
import com.velrizo.editevent.vm.ChooseTimeViewModel;
import com.velrizo.editevent.widget.ChooseTimeView;

import java.util.concurrent.TimeUnit;

/**
 * Implements IFragment so a ChooseTimeViewModel can be pushed in through setViewModel and
 * refreshed later.
 */
public class ChooseTimeFragment extends BaseFragment implements IFragment<ChooseTimeViewModel> {

    private LinearLayout rootLayout;
    private TopBar topBar;
    private RelativeLayout chooseTimeContainer;
    private LinearLayout dateLayout;
    private LinearLayout timeLayout;
    private RelativeLayout topBarContainer;
    private ChooseTimeViewModel viewModel;
    private ChooseTimeView chooseTimeView;
    /**
     * Stays null until the first showTimePanel call, so bindTimePanel only updates the panel view
     * model before then.
     */
    public BottomTimePickersPanel timePickersPanel;
    /**
     * Set to true when a show or hide animation begins and reset to false in each animator's end
     * callback.
     */
    private boolean animating;
    /**
     * Show and hide animators are each built once and reused, so their scroll range is fixed by
     * the panel height measured when they were first created.
     */
    private Animator showAnimator;
    private Animator hideAnimator;
    private Interpolator interpolator;
    /**
     * Static, so the resource is read once when the class loads and shared by the show and hide
     * animations.
     */
    private static final int mediumAnimDuration = ResUtils.getInteger(R.integer.config_mediumAnimTime);

    /**
     * Creates one interpolator lazily and shares it between the show and hide animators.
     */
    public Interpolator getInterpolator() {
        if (interpolator == null) {
            interpolator = new BestHighLevelDecelerateInterpolator();
        }
        return interpolator;
    }

    /**
     * Runs once when the hide animation ends and is then cleared, so an assigned action fires at
     * most once per hide.
     */
    private Runnable pendingAction;

    @Nullable
    @Override public View onCreateContentView(LayoutInflater inflater,
                                              @Nullable ViewGroup container,
                                              @Nullable Bundle savedInstanceState) {
        // The views must exist before refresh, because setViewModel binds chooseTimeView only when
        // rootLayout is non-null.
        initRootView(inflater.getContext());
        refresh();
        return rootLayout;
    }

    private void initRootView(Context context) {
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                              ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setBackgroundColor(ZXApplication.getInstance().getResources().getColor(
                R.color.transparent));
        // initTopBar must run first because it creates chooseTimeContainer, which initChildViews
        // fills.
        initTopBar(context);
        initChildViews(context);
    }

    private void initChildViews(Context context) {
        chooseTimeView = new ChooseTimeView(context);
        chooseTimeView.setFragment(this);
        chooseTimeContainer.setId(R.id.relative_layout_choose_time);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // ChooseTimeView is attached before the findViewById lookups below, which search
        // rootLayout and so find the date row, time row and separator inside this view.
        chooseTimeContainer.addView(chooseTimeView.createView(context, rootLayout).getAndroidView(),
                                    params);

        // The panel frame is aligned to the bottom of the container, and showTimePanel uses its
        // size-change callback to learn its real height.
        panelContainer = new ListenableFrameLayout(context);
        RelativeLayout.LayoutParams panelParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT);
        panelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        chooseTimeContainer.addView(panelContainer, panelParams);
        dateLayout = (LinearLayout) rootLayout.findViewById(R.id.ll_detail_edit_date);
        timeLayout = (LinearLayout) rootLayout.findViewById(R.id.ll_detail_edit_time);
        separatorLine = (ImageView) rootLayout.findViewById(R.id.iv_date_container_separate_line);
        // The listeners use dateLayout, timeLayout and separatorLine, so they are set only after
        // those lookups.
        setupListeners();
    }

    private void setupListeners() {
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every branch returns true, so the row keeps getting the events that follow
                // ACTION_DOWN, up to UP or CANCEL.
                switch (motionEvent.getAction()) {
                    // On press, the separator switches to its left or right variant and the
                    // pressed row turns light gray.
                    case MotionEvent.ACTION_DOWN:
                        switch (view.getId()) {
                            case R.id.ll_detail_edit_date:
                                separatorLine.setImageDrawable(getResources().getDrawable(
                                        R.drawable.icon_date_display_left));
                                dateLayout.setBackgroundColor(ZXApplication.getInstance().getResources().getColor(
                                        R.color.gray_f5f8fa));
                                break;
                            case R.id.ll_detail_edit_time:
                                separatorLine.setImageDrawable(getResources().getDrawable(
                                        R.drawable.icon_date_display_right));
                                timeLayout.setBackgroundColor(ZXApplication.getInstance().getResources().getColor(
                                        R.color.gray_f5f8fa));
                                break;
                            default:
                                break;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        // only a release inside the pressed view counts as a click
                        if ((motionEvent.getX() >= 0) && (motionEvent.getX() <= view.getWidth())
                                && (motionEvent.getY() >= 0) && (motionEvent.getY()
                                <= view.getHeight())) {
                            // The date row opens the panel with flag 0 and the time row with flag
                            // 1.
                            switch (view.getId()) {
                                case R.id.ll_detail_edit_date:
                                    bindTimePanel(0);
                                    break;
                                case R.id.ll_detail_edit_time:
                                    bindTimePanel(1);
                                    break;
                                default:
                                    break;
                            }
                        }
                    // ACTION_UP has no break and falls through to here, so the highlight is
                    // cleared after every release, inside the row or not, and also on cancel.
                    case MotionEvent.ACTION_CANCEL:
                        resetDetailBackgrounds();
                        break;
                    default:
                        return true;
                }
                return true;
            }
        };
        // Starts both rows and the separator in their normal, unpressed look.
        resetDetailBackgrounds();
        dateLayout.setOnTouchListener(touchListener);
        timeLayout.setOnTouchListener(touchListener);

        // A click on the gray container confirms the time, the same action as the top bar's second
        // listener.
        ViewUtils.setClickListenerOrClear(chooseTimeContainer, new View.OnClickListener() {
            @Override public void onClick(View v) {
                confirmTime();
            }
        });
    }

    /**
     * Undoes the press highlight: the normal separator image and white backgrounds on both rows.
     */
    private void resetDetailBackgrounds() {
        separatorLine.setImageDrawable(getResources().getDrawable(
                R.drawable.icon_date_display_normal));
        dateLayout.setBackgroundColor(
                ZXApplication.getInstance().getResources().getColor(R.color.white_ffffff));
        timeLayout.setBackgroundColor(
                ZXApplication.getInstance().getResources().getColor(R.color.white_ffffff));
    }

    private void initTopBar(Context context) {
        topBar = new TopBar(context);
        // The first listener is tied to the back icon and runs onBackPressed; the second confirms
        // the chosen time.
        topBar.bindViewModel(
                TopBarViewModel.Factory.create(R.drawable.icon_back_gray, "编辑时间", new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        onBackPressed();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmTime();
                    }
                }));
        topBar.setBackgroundColor(ResUtils.getColor(R.color.bg_white));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 48));
        topBarContainer = new RelativeLayout(context);
        topBarContainer.setBackgroundColor(ZXApplication.getInstance().getResources().getColor(
                R.color.transparent));
        topBarContainer.setId(R.id.top_bar_choose_time);
        rootLayout.addView(topBarContainer, params);
        topBarContainer.addView(topBar, params);

        // Height 0 with weight 1 makes the container take all the height left below the 48dp top
        // bar.
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        chooseTimeContainer = new RelativeLayout(context);
        chooseTimeContainer.setBackgroundColor(ZXApplication.getInstance().getResources().getColor(
                R.color.gray_f0f0f0));
        rootLayout.addView(chooseTimeContainer, params);
    }

    /**
     * If called before the view exists, it only stores the model; refresh after view creation does
     * the binding.
     */
    @Override public void setViewModel(ChooseTimeViewModel viewModel) {
        this.viewModel = viewModel;
        if (rootLayout != null) {
            chooseTimeView.bindViewModel(this.viewModel);
        }
    }

    /**
     * 绑定时间弹出框
     *
     * @param currentFlagType 指定日期 or 时间
     */
    public void bindTimePanel(@Nullable final Integer currentFlagType) {
        // Needs viewModel to be set. It reuses the shared panel view model instead of creating a
        // new one.
        BottomTimePickerPanelViewModel bindViewModel = this.viewModel.getBottomTimePickerPanelViewModel();
        // The null-to-0 value is captured so the all-day callback rebinds with the same flag.
        final int finalCurrentFlagType = (currentFlagType != null) ? currentFlagType : 0;
        bindViewModel.setFlagType(currentFlagType);
        bindViewModel.setChooseTimeViewModel(viewModel);
        // On an all-day toggle, the edit event is updated only when the value differs from the
        // event's current allDay. The panel is then rebound, which installs a fresh callback, so
        // the pickers reflect the new mode.
        bindViewModel.setOnAllDayChanged(new VoidOneParamMethod<Boolean>() {
            @Override public void invoke(Boolean isAllDay) {
                if (isAllDay != viewModel.getEditEventViewModel().getEditingEvent().getEvent().allDay) {
                    viewModel.getEditEventViewModel().updateTime(null, null, isAllDay);
                }
                bindTimePanel(finalCurrentFlagType);
            }
        });
        // Before the panel is created, only the view model is prepared; showTimePanel binds it
        // later.
        if (timePickersPanel != null) {
            timePickersPanel.bindViewModel(bindViewModel);
        }
    }

    public void hideKeyboard() {
        // Needs an attached activity. The keyboard is hidden through whichever view currently has
        // focus.
        KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
    }

    //绑定或恢复一些时间数据
    public void showTimePanel(@Nullable final Integer currentFlagType) {
        Log.e("showTimePanel", "showTimePanel");
        animating = true;
        // 对于panelContainer的show动画，需要先获取panelContainer的height值才可以做，
        // 因为此时的height为0
        final Runnable showRunnable = new Runnable() {
            @Override
            public void run() {
                // Example: if the first measured height is 600px, scrollY runs from -600 to 0. The
                // content starts drawn 600px below the frame and clipped, then slides up into
                // place.
                if (showAnimator == null) {
                    showAnimator = ObjectAnimator.ofInt(panelContainer, "scrollY",
                                                        -panelContainer.getHeight(), 0);
                    showAnimator.setDuration(mediumAnimDuration);
                    showAnimator.setInterpolator(getInterpolator());
                    showAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            // The frame is made visible only as the slide begins, so it is not
                            // seen at its resting position before the animation.
                            ViewUtils.setVisibilityIfChanged(panelContainer, View.VISIBLE);
                            Log.e("onAnimationStart", "onAnimationStart");
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animating = false;
                            Log.e("onAnimationEnd", "onAnimationEnd");
                        }
                    });
                }
                showAnimator.start();
            }
        };
        // On the first call, this creates the panel, adds it to the frame and registers the
        // listener that starts the show animation once layout gives the frame a height.
        if (timePickersPanel == null) {
            timePickersPanel = new BottomTimePickersPanel(getContext());
            panelContainer.addView(
                    timePickersPanel.createView(getContext(), panelContainer).getAndroidView());

            panelContainer.setOnSizeChangedListener(new SizeChangedListener() {
                Runnable runnable = showRunnable;

                @Override
                public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
                    // Runs the show only on the first change from zero to a non-zero height, then
                    // drops the runnable, so later resizes do not replay it.
                    if (oldHeight == 0 && height != 0 && runnable != null) {
                        runnable.run();
                        runnable = null;
                    }
                }
            });
        }

        // Same binding as bindTimePanel, except a null flag is stored as 0 here, so the panel
        // always gets a concrete flag.
        BottomTimePickerPanelViewModel bindViewModel = this.viewModel.getBottomTimePickerPanelViewModel();

        final int finalCurrentFlagType = (currentFlagType != null) ? currentFlagType : 0;
        bindViewModel.setFlagType((currentFlagType != null) ? currentFlagType : 0);
        bindViewModel.setChooseTimeViewModel(viewModel);
        bindViewModel.setOnAllDayChanged(new VoidOneParamMethod<Boolean>() {
            @Override public void invoke(Boolean isAllDay) {
                if (isAllDay != viewModel.getEditEventViewModel().getEditingEvent().getEvent().allDay) {
                    viewModel.getEditEventViewModel().updateTime(null, null, isAllDay);
                }
                bindTimePanel(finalCurrentFlagType);
            }
        });
        timePickersPanel.bindViewModel(bindViewModel);
        // On later calls the frame is already measured, so the slide starts at once; on the first
        // call the size listener starts it instead.
        if (panelContainer.getHeight() > 0) {
            showRunnable.run();
        }
    }

    public void hideTimePanel() {
        // The view model is moved to LEFT and observers are notified before the hide animation
        // starts.
        viewModel.setState(ChooseTimeViewModel.State.LEFT);
        viewModel.notifyDataChanged();
        animating = true;
        if (panelContainer != null && panelContainer.getVisibility() != View.VISIBLE) {
        }
        // Slides from 0 to -height, pushing the panel content down out of the clipped frame. The
        // height is read on first creation only.
        if (hideAnimator == null) {
            hideAnimator = ObjectAnimator.ofInt(panelContainer, "scrollY", 0,
                                                -panelContainer.getHeight());
            hideAnimator.setDuration(mediumAnimDuration);
            hideAnimator.setInterpolator(getInterpolator());
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    // The pending action runs only after the slide finishes, so it sees the panel
                    // fully hidden.
                    if (pendingAction != null) {
                        pendingAction.run();
                        pendingAction = null;
                    }
                }
            });
        }
        hideAnimator.start();
    }

    private ListenableFrameLayout panelContainer;

    private ImageView separatorLine;

    public void removeTopBar() {
        // Once the top bar is removed, the line under it is drawn gray so it stays visible against
        // the screen.
        topBarContainer.removeView(topBar);
        rootLayout.findViewById(R.id.view_choose_time_line_top)
                .setBackgroundColor(ZXApplication.getInstance().getResources().getColor(R.color.gray_d2dbe1));
    }

    public void restoreTopBar() {
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                DisplayUtil.dip2px(ZXApplication.getInstance(), 48));
        // The top bar is re-added only when detached, because adding a view that already has a
        // parent throws IllegalStateException.
        if (topBar.getParent() == null) {
            topBarContainer.addView(topBar, params);
        }
        rootLayout.findViewById(R.id.view_choose_time_line_top)
                .setBackgroundColor(ZXApplication.getInstance().getResources().getColor(R.color.bg_white));
    }

    public void dismissChooseTime() {
        removeTopBar();
        // Fades the container from the gray background to the translucent gray over 300ms.
        // ArgbEvaluator blends each color channel instead of treating the colors as plain
        // integers, and with a repeat count of 0 it plays once.
        ObjectAnimator showAnimator = ObjectAnimator.ofInt(chooseTimeContainer, "backgroundColor",
                                                           ZXApplication.getInstance()
                                                                   .getResources()
                                                                   .getColor(R.color.gray_background),
                                                           ZXApplication.getInstance()
                                                                   .getResources()
                                                                   .getColor(
                                                                           R.color.transparent_gray_background));
        showAnimator.setDuration(300);
        showAnimator.setEvaluator(new ArgbEvaluator());
        showAnimator.setRepeatCount(ValueAnimator.INFINITE);
        showAnimator.setRepeatCount(0);
        showAnimator.start();
        // Marks the view model as NONE and dismissed; restoreChooseTimeBackground clears the
        // dismissed flag again.
        viewModel.setState(ChooseTimeViewModel.State.NONE);
        viewModel.setDismissed(true);
        rootLayout.findViewById(R.id.view_choose_time_line_top)
                .setBackgroundColor(ZXApplication.getInstance().getResources().getColor(R.color.gray_d2dbe1));
    }

    public void restoreChooseTimeBackground() {
        rootLayout.findViewById(R.id.view_choose_time_line_top)
                .setBackgroundColor(ZXApplication.getInstance().getResources().getColor(R.color.bg_white));
        // Restores the gray background at once, with no animation, so it reverses
        // dismissChooseTime's fade.
        chooseTimeContainer.setBackgroundColor(ZXApplication.getInstance().getResources().getColor(R.color.gray_background));
        viewModel.setDismissed(false);
    }

    public void confirmTime() {
        // Start must be strictly before end. With start equal to end, for example both 10:00, a
        // toast is shown and choosing mode is left on.
        if (viewModel.getStartTime() >= (viewModel.getEndTime())) {
            viewModel.getEditEventViewModel().showToast(ResUtils.getString(R.string.illegal_time));
            return;
        }

        if (viewModel != null) {
            // Leaves choosing mode before saving, so the saved result is treated as final.
            viewModel.getEditEventViewModel().setChoosingTime(false);
            viewModel.getEditEventViewModel().saveChosenTime();
        }
    }

    public ChooseTimeViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Unlike setViewModel, this only stores the model and does not bind chooseTimeView.
     */
    public void assignViewModel(ChooseTimeViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public BottomTimePickersPanel getTimePickersPanel() {
        return timePickersPanel;
    }

    @Override public boolean onBackPressed() {
        if (viewModel != null) {
            viewModel.getEditEventViewModel().setChoosingTime(false);

            // 保存起始时间
            if (viewModel.isAllDay()) {
                viewModel.getEditEventViewModel().updateTime(viewModel.getStartSeconds(),
                        viewModel.getEndSeconds() - TimeUnit.DAYS.toSeconds(1L), viewModel.isAllDay());
            } else {
                viewModel.getEditEventViewModel().updateTime(viewModel.getStartSeconds(),
                        viewModel.getEndSeconds(), viewModel.isAllDay());
            }
            // Returns true to report the back press as handled after leaving choosing mode and
            // writing the times.
            return true;
        }
        // Without a view model nothing is saved, and false leaves the back press to the caller.
        return false;
    }

    /**
     * Rebinds the stored view model, if any, so the views pick up its current values.
     */
    @Override public void refresh() {
        if (viewModel != null) {
            setViewModel(viewModel);
        }
    }
}
