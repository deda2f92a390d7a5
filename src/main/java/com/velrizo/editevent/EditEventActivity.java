/*
 * Hosts the screen for adding or editing a calendar event. The static start methods build the
 * intent through createIntent, whose marker extra onCreate insists on; onCreate then builds an
 * EditEventViewModel from that intent and binds it, which shows either the quick or the detailed
 * editor. Sub-editors for participants, location, reminder, repeat, description and calendar are
 * fragments that are created lazily, bound to a view model and slid over the main container by
 * showFragment, while hideFragment or a back press slides them away. The flags mIsShowingFragment
 * and mIsHidingFragment track the running slide animations, and the detailed editor's map receives
 * the activity's lifecycle calls.
 */
package com.velrizo.editevent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.velrizo.R;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IActivity;
import com.velrizo.base.SharedPreferencesManager;
import com.velrizo.base.data.GsonHelper;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.style.EnterDirection;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.StyleUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.voice.model.RecognizeAndNlpResult;
import com.velrizo.base.widget.TopBar;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.detail.fragment.EditReminderFragment;
import com.velrizo.detail.vm.EditReminderFragmentVM;
import com.velrizo.editevent.fragment.AddParticipantFragment;
import com.velrizo.editevent.fragment.ChooseCalendarFragment;
import com.velrizo.editevent.fragment.EditDescriptionFragment;
import com.velrizo.editevent.fragment.EditLocationFragment;
import com.velrizo.editevent.fragment.EditParticipantFragment;
import com.velrizo.editevent.fragment.EditRepeatRRuleFragment;
import com.velrizo.editevent.fragment.EditRepeatUntilFragment;
import com.velrizo.editevent.view.ChooseTypeView;
import com.velrizo.editevent.view.DetailedEditView;
import com.velrizo.editevent.view.EditEventTopBarView;
import com.velrizo.editevent.view.QuickEditViewV2;
import com.velrizo.editevent.vm.AddParticipantFragmentVM;
import com.velrizo.editevent.vm.ChooseCalendarViewModel;
import com.velrizo.editevent.vm.EditDescriptionFragmentVM;
import com.velrizo.editevent.vm.EditLocationFragmentVM;
import com.velrizo.editevent.vm.EditParticipantFragmentVM;
import com.velrizo.editevent.vm.EditRepeatRRuleFragmentVM;
import com.velrizo.editevent.vm.EditRepeatUntilFragmentVM;
import com.velrizo.editevent.widget.ChooseCalendarView;
import com.velrizo.editevent.widget.QuickEditTimeClickableTutorialDialog;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;

import java.util.HashMap;
import java.util.Map;

/**
 * 编辑日程的Activity
 */
public class EditEventActivity extends BaseActivity implements IActivity<EditEventViewModel> {

    public static final boolean ENABLE_START_CHECK = true;
    /**
     * Puts every launch option into extras under the same strings that EditEventConstants names.
     * The recognition result is stored as JSON and left out when null, while the event, instance
     * and span extras are always put.
     */
    private static Intent createIntent(Activity from, boolean isToAdd, long addEventTime, long addEventEndTime, boolean forceShowTime, RecognizeAndNlpResult recognizeAndNlpResult,
                                       CalendarEventModel calendarEventModel, CalendarInstance calendarInstance, int editSpan) {
        Intent intent = new Intent(from, EditEventActivity.class);
        // Marker that onCreate checks; a launch without it throws.
        intent.putExtra("intent_key_from_start_me", true);
        intent.putExtra("is_to_add", isToAdd);
        intent.putExtra("add_time", addEventTime);
        intent.putExtra("add_end_time", addEventEndTime);
        intent.putExtra("force_show_time", forceShowTime);
        if (recognizeAndNlpResult != null)
            intent.putExtra("recognize_and_nlp_result", GsonHelper.getGson().toJson(recognizeAndNlpResult));
        intent.putExtra("calendarEvent", calendarEventModel);
        intent.putExtra("calendarInstance", calendarInstance);
        intent.putExtra("editSpan", editSpan);
        return intent;
    }

    /**
     * 显示添加日程的界面
     *
     * @param currentActivity  当前的Activity
     * @param eventDefaultTime 默认的时间
     */
    public static void startAddEvent(Activity currentActivity, long eventDefaultTime, RecognizeAndNlpResult recognizeAndNlpResult) {
        // Passes -1 as the end time, which startEventWithOptions documents as no end time, and
        // forces the time to show.
        startEventWithOptions(currentActivity, eventDefaultTime, -1L, true,
                recognizeAndNlpResult);
    }

    /**
     * 显示添加日程的界面
     *
     * @param currentActivity   当前的Activity
     * @param eventDefaultStart 默认开始的时间
     * @param eventDefaultEnd   默认结束的时间
     */
    public static void startEvent(Activity currentActivity, long eventDefaultStart, long eventDefaultEnd) {
        startEventWithOptions(currentActivity, eventDefaultStart, eventDefaultEnd, true,
                null);
    }

    /**
     * @param currentActivity        当前Activity
     * @param eventDefaultStart      默认开始时间
     * @param eventDefaultEnd        默认结束时间,如果为-1,就代表没有指定结束时间
     * @param recognizeAndNlpResult  语音助理解析日程的最终结果
     */
    public static void startEventWithOptions(Activity currentActivity, long eventDefaultStart, long eventDefaultEnd, boolean forceShowTime, RecognizeAndNlpResult recognizeAndNlpResult) {
        // Always an add: no event, no instance, and the span value of OperationSpan.None.
        Intent intent = createIntent(currentActivity, true, eventDefaultStart, eventDefaultEnd, forceShowTime, recognizeAndNlpResult,
                null, null, CalendarManager.OperationSpan.None.getValue());
        currentActivity.startActivity(intent);
        applyEnterTransition(currentActivity);
    }

    public static void startEditForResult(
            Fragment fragment, int requestCode,
            CalendarEventModel calendarEvent, CalendarInstance instance, int editSpan) {
        // Edit launch: both add times are -1, time display is not forced, and the result comes
        // back to the fragment under requestCode.
        Intent intent = createIntent(
                fragment.getActivity(),
                false, -1, -1,
                false, null,
                calendarEvent, instance, editSpan);
        fragment.startActivityForResult(intent, requestCode);
        applyEnterTransition(fragment.getActivity());
    }

    public static void applyEnterTransition(Activity activity) {
        StyleUtils.overridePageTransition(activity, EnterDirection.BOTTOM2TOP, true);
    }

    FragmentManager fragmentManager = null;
    /**
     * Each sub-editor fragment is created on its first show and then kept, so a null field means
     * that fragment was never added to the manager; the show methods pass this as isFirstAdd.
     */
    AddParticipantFragment addParticipantFragment = null;
    EditParticipantFragment editParticipantFragment = null;

    ChooseCalendarFragment chooseCalendarFragment = null;

    EditLocationFragment editLocationFragment = null;

    EditReminderFragment editReminderFragment = null;

    EditRepeatRRuleFragment editRepeatRRuleFragment = null;

    EditRepeatUntilFragment editRepeatUntilFragment = null;

    EditDescriptionFragment editDescriptionFragment = null;

    Animation slideInAnimation;
    Animation slideOutAnimation;
    Animation mainSlideInAnimation;
    Animation mainSlideOutAnimation;

    /**
     * Fragment currently over the main container; null when none, and cleared only at the end of
     * the slide-out animation.
     */
    Fragment currentFragment;
    private FrameLayout contentContainer; // 其它widget容器
    private EditEventTopBarView topBarView;
    private View mainContainer;
    private TopBar topBar; // 顶栏
    @Deprecated
    private ChooseTypeView chooseTypeView;
    private ChooseCalendarView chooseCalendarView;
    private QuickEditViewV2 quickEditView; // 快速编辑
    private DetailedEditView detailedEditView; // 详细编辑
    private FrameLayout fragmentContainer;
    private Map<Class, Class> classMap;
    /**
     * Assigned only inside bindViewModel; until the first bind, onUiRefresh, reloadViewModel and
     * showTutorialIfNeeded do nothing.
     */
    EditEventViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rejects launches that did not go through createIntent.
        if (!getIntent().getBooleanExtra("intent_key_from_start_me", false)) {
            throw new IllegalArgumentException("Where do you start this Activity?");
        }
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_edit_event);
        // 初始化View
        initViews(savedInstanceState);
        // 初始化各种状态
        initState();
        Intent intent = getIntent();
        // A local that shadows the field; the field takes this value only when bindViewModel runs.
        EditEventViewModel viewModel = new EditEventViewModel();
        viewModel.setActivity(this);
        viewModel.loadFromIntent(intent);
        bindViewModel(viewModel);
        // 初始化showFragment的动画
        initAnimations();
    }

    private void showTutorialIfNeeded() {
        // Only the quick editor gets the tutorial, and only while the preference flag below is
        // unset.
        if (viewModel == null || viewModel.isEditModeActive()) {
            return;
        }
        // markTutorialGuided writes this same key, so the two strings must match exactly, or the
        // tutorial would show on every call.
        if (!SharedPreferencesManager.getDefaultPreferences().getBoolean("edit_time_clickable_gduided", false)) {
            showTutorial();
        }
    }

    private void showTutorial() {
        // Tells the quick-edit view model the tutorial is up before the dialog appears.
        if (viewModel != null && viewModel.getQuickEditVM() != null) {
            viewModel.getQuickEditVM().setTutorialShowing(true);
        }
        KeyboardUtils.hideKeyboard(getCurrentFocus());
        final QuickEditTimeClickableTutorialDialog dialog = new QuickEditTimeClickableTutorialDialog(getActivity2()) {
            @Override
            protected void onPreDismiss() {
                super.onPreDismiss();
                // Dismissing acts like a click on the time preview, then records the tutorial as
                // seen.
                viewModel.getQuickEditVM().getTimePreviewVM().onPreviewClicked();
                markTutorialGuided();
            }
        };
        dialog.show();
    }

    private void markTutorialGuided() {
        SharedPreferencesManager.getDefaultPreferences().putBoolean("edit_time_clickable_gduided", true);
    }

    private void initViews(Bundle savedInstanceState) {

        mainContainer = findViewById(R.id.edit_event_main_container);
        topBar = (TopBar) findViewById(R.id.edit_event_view_top_bar);
        contentContainer = (FrameLayout) findViewById(R.id.fl_content_container);
        chooseCalendarView = new ChooseCalendarView(getActivity2());
        // The calendar chooser bar is inflated without attaching and then inserted at index 0, so
        // it sits first in the content container, full width with wrap-content height.
        View selectCalendarBar = chooseCalendarView.inflate(this, contentContainer).getAndroidView();
        contentContainer.addView(selectCalendarBar, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        quickEditView = (QuickEditViewV2) findViewById(R.id.edit_event_view_quick_edit);
        detailedEditView = (DetailedEditView) findViewById(R.id.edit_event_view_detailed_edit);
        // The map in the detailed editor gets the saved state here and the activity's lifecycle
        // callbacks in the methods below.
        detailedEditView.onMapCreate(savedInstanceState);
        fragmentContainer = (FrameLayout) findViewById(R.id.edit_event_fragment_container);
        fragmentManager = getSupportFragmentManager();
    }

    private void initState() {
        initClassMap();
    }

    private void initClassMap() {
        classMap = new HashMap<>();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relies on viewModel having been bound in onCreate.
        viewModel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @Deprecated
    public void onBackPressed() {
        KeyboardUtils.hideKeyboard(quickEditView);
        // With no fragment showing, back closes the screen; otherwise it starts the slide-out, and
        // a press during an animation does nothing because hideFragment then returns false.
        if (fragmentContainer.getVisibility() != View.VISIBLE || currentFragment == null) {
            finish();
        } else {
            hideFragment();
        }
    }

    private boolean mIsHidingFragment;

    public boolean hideFragment() {
        AppDebugLog.logFlow("hideFragment() called with: mIsHidingFragment = [" + mIsHidingFragment + "]");
        // Returns true when the slide-out starts; the fragment is hidden and currentFragment
        // cleared later, in slideOutAnimation's end callback.
        if (!isAnimatingFragment() && currentFragment != null) {
            mIsHidingFragment = true;
            fragmentContainer.startAnimation(slideOutAnimation);
            mainContainer.startAnimation(mainSlideInAnimation);
            return true;
        } else {
            return false;
        }
    }

    private void initAnimations() {
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.fragment_slide_in_from_bottom);
        mainSlideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fragment_main_slide_out);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fragment_slide_out_to_bottom);
        mainSlideInAnimation = AnimationUtils.loadAnimation(this, R.anim.fragment_main_slide_in);
        // Show animation: the fragment container becomes visible as it starts, and at the end the
        // main container is removed from layout and the show flag is cleared.
        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                fragmentContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mainContainer.setVisibility(View.GONE);
                mIsShowingFragment = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Hide animation: the main container returns as it starts, and at the end the fragment is
        // hidden and the hide flag cleared.
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mainContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fragmentContainer.setVisibility(View.GONE);
                if (currentFragment != null) {
                    getSupportFragmentManager().beginTransaction().hide(currentFragment).commit();
                    // Runs the hide at once, so it takes effect before currentFragment is cleared
                    // and a later show can reuse the same instance.
                    getSupportFragmentManager().executePendingTransactions();
                    currentFragment = null;
                }
                mIsHidingFragment = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location fragment is released only if it was ever created.
        quickEditView.release();
        detailedEditView.onMapDestroy();

        if (editLocationFragment != null) {
            editLocationFragment.release();
        }
    }

    @Override
    protected void onPause() {
        onPrePause();
        super.onPause();
        // Map pause comes after super.onPause, matching map resume after super.onResume.
        detailedEditView.onMapPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        detailedEditView.onMapResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        detailedEditView.saveMapState(outState);
    }

    /**
     * Runs before the activity pauses: the keyboard is put away.
     */
    private void onPrePause() {
        KeyboardUtils.hideKeyboard(getCurrentFocus());
    }

    /**
     * Called after the calendar was chosen or the title was toggled; the screen redraws from the
     * view model.
     */
    public void setMode(int mode) {
        onUiRefresh();
    }

    public void reloadViewModel(int vmId) {
        // Same as onUiRefresh: a full rebind of the current view model.
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    @Override
    public void bindViewModel(EditEventViewModel vm) {
        // The first bind, with no earlier view model, attaches the top bar to its view model;
        // later binds only refresh the view returned by getTopBarView.
        EditEventViewModel old = viewModel;
        viewModel = vm;
        if (old == null) {
            topBar.bindViewModel(viewModel.getTopBarViewModel());
        } else {
            getTopBarView().onUiRefresh();
        }
        // Only one editor is bound per call, chosen by isEditModeActive.
        if (viewModel.isEditModeActive()) {
            detailedEditView.bindViewModel(viewModel.getDetailedEditVM());
        } else {
            quickEditView.bindViewModel(viewModel.getQuickEditVM());
        }
    }

    @Override
    public void onUiRefresh() {
        // Does nothing before the first bind; afterwards it is a full rebind through
        // bindViewModel.
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    public boolean isAnimatingFragment() {
        // True while either the show or the hide animation is running. hideFragment
        // refuses to start in that state.
        return mIsShowingFragment || mIsHidingFragment;
    }

    private boolean mIsShowingFragment;

    public void showFragment(boolean isFirstAdd, @NonNull Fragment fragment) {
        AppDebugLog.logFlow("showFragment() called with: isFirstAdd = [" + isFirstAdd + "fragment = [" + fragment + "], mIsShowingFragment = [" + mIsShowingFragment + "]");
        // A second show while one is still animating is dropped, so the earlier fragment stays
        // current.
        if (mIsShowingFragment) {
            return;
        }
        mIsShowingFragment = true;
        currentFragment = fragment;
        // A first add puts the fragment into fragmentContainer, later calls only show the hidden
        // instance; executePendingTransactions makes either take effect before the animation is
        // posted.
        if (isFirstAdd) {
            getSupportFragmentManager().beginTransaction().add(fragmentContainer.getId(), currentFragment, null).commit();
            getSupportFragmentManager().executePendingTransactions();
        } else {
            // Re-shows use commitAllowingStateLoss, so they still commit after state has been
            // saved; the first add uses commit.
            getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }
        // Posted to the main thread, so the slide starts after this call returns rather than
        // inside it.
        ThreadUtils.postToMainThread(new Runnable() {
            @Override
            public void run() {
                fragmentContainer.startAnimation(slideInAnimation);
                mainContainer.startAnimation(mainSlideOutAnimation);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit transition: the screen below fades in while this one slides
        // out downward, the reverse of the bottom-to-top entry.
        overridePendingTransition(R.anim.fade_in_light, R.anim.slide_out_to_bottom);
    }

    public EditEventTopBarView getTopBarView() {
        // Built on first use and cached; setTopBarView can replace it.
        if (topBarView == null) {
            topBarView = new EditEventTopBarView(this);
        }
        return topBarView;
    }

    public void setTopBarView(EditEventTopBarView topBarView) {
        this.topBarView = topBarView;
    }

    public void showEditParticipant(EditParticipantFragmentVM vm) {
        // Read before the fragment is created, so it is true only on the first call; the other
        // show methods follow the same pattern.
        boolean isFirstAdd = editParticipantFragment == null;
        if (editParticipantFragment == null) {
            editParticipantFragment = new EditParticipantFragment();
        }
        editParticipantFragment.bindViewModel(vm);
        this.showFragment(isFirstAdd, editParticipantFragment);
    }

    public void showAddParticipant(AddParticipantFragmentVM vm) {
        boolean isFirstAdd = addParticipantFragment == null;
        if (addParticipantFragment == null) {
            addParticipantFragment = new AddParticipantFragment();
        }
        addParticipantFragment.bindViewModel(vm);
        this.showFragment(isFirstAdd, addParticipantFragment);
    }

    public void showEditDescription(EditDescriptionFragmentVM vm) {
        boolean isFirstAdd = editDescriptionFragment == null;
        if (editDescriptionFragment == null) {
            editDescriptionFragment = new EditDescriptionFragment();
        }
        editDescriptionFragment.bindViewModel(vm);
        this.showFragment(isFirstAdd, editDescriptionFragment);
    }

    public void showEditLocation(EditLocationFragmentVM vm) {
        boolean isFirstAdd = editLocationFragment == null;
        if (editLocationFragment == null) {
            // A reused location fragment refreshes its map before it is rebound and shown.
            editLocationFragment = new EditLocationFragment();
        } else {

            // 重新定位
            editLocationFragment.refreshMap();
        }
        editLocationFragment.bindViewModel(vm);
        this.showFragment(isFirstAdd, editLocationFragment);
    }

    public void showEditReminder(EditReminderFragmentVM vm) {
        boolean isFirstAdd = editReminderFragment == null;
        if (editReminderFragment == null) {
            editReminderFragment = new EditReminderFragment();
        }
        editReminderFragment.bindViewModel(vm);
        this.showFragment(isFirstAdd, editReminderFragment);
    }

    public void showEditRepeatRRule(EditRepeatRRuleFragmentVM vm) {
        boolean isFirstAdd = editRepeatRRuleFragment == null;
        if (editRepeatRRuleFragment == null) {
            editRepeatRRuleFragment = new EditRepeatRRuleFragment();
        }
        editRepeatRRuleFragment.bindViewModel(vm);
        // Clicks are unlocked on every show, after binding and before the fragment appears.
        editRepeatRRuleFragment.unlockClicks();
        this.showFragment(isFirstAdd, editRepeatRRuleFragment);
    }

    public void showEditRepeatUntil(EditRepeatUntilFragmentVM vm) {
        boolean isFirstAdd = editRepeatUntilFragment == null;
        if (editRepeatUntilFragment == null) {
            editRepeatUntilFragment = new EditRepeatUntilFragment();
        }
        editRepeatUntilFragment.bindViewModel(vm);
        this.showFragment(isFirstAdd, editRepeatUntilFragment);
    }

    public void showChooseCalendar(ChooseCalendarViewModel vm) {
        boolean isFirstAdd = chooseCalendarFragment == null;
        if (chooseCalendarFragment == null) {
            chooseCalendarFragment = new ChooseCalendarFragment();
        }
        chooseCalendarFragment.bindViewModel(vm);
        this.showFragment(isFirstAdd, chooseCalendarFragment);
    }
}
