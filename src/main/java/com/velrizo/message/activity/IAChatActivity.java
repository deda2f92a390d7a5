/*
 * Hosts a chat-style list whose view model arrives through a CentralDataPivot token and feeds
 * items in step with the screen's animations. The content view starts shifted one screen width to
 * the right. On first resume it slides in, and shortly after that starts it marks entranceReady
 * and asks the view model for pending items. After that, each finished add or change animation in
 * the list asks for the next pending item. A two-button bottom bar slides and fades in or out,
 * depending on the last significant scroll direction and whether the current card item has
 * buttons. finish() is intercepted to slide this page out while the previous page slides back, and
 * a location fragment can be slid into a separate container.
 */
package com.velrizo.message.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IView;
import com.velrizo.base.data.CentralDataPivot;
import com.velrizo.base.interpolator.BestHighLevelDecelerateInterpolator;
import com.velrizo.base.list.ListUI;
import com.velrizo.base.opensourcemodified.jp.wasabeef.recyclerview.animators.FadeInUpAnimator;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ScreenUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.MyRecyclerView;
import com.velrizo.base.widget.TopBar;
import com.velrizo.editevent.fragment.EditLocationFragment;
import com.velrizo.editevent.vm.EditLocationFragmentVM;
import com.velrizo.message.vm.IAChatActivityViewModel;
import com.velrizo.message.vm.abs.IAWithBottomButtonsCardItemViewModel;
import com.velrizo.moment.vm.ColorButtonViewModel;
import com.velrizo.moment.vm.WithTitleBottomChoicesPanelVM;
import com.velrizo.moment.widget.WithTitleBottomListPanel;

public class IAChatActivity extends BaseActivity implements ListUI<IAChatActivityViewModel> {

    /**
     * 底部按钮背景的圆角
     */
    public static float[] cardPaddings = new float[] { UnitUtils.dipToPx(12.0),//
            UnitUtils.dipToPx(12.0), UnitUtils.dipToPx(0.0), UnitUtils.dipToPx(12.0), };

    private TopBar topBar;

    private MyRecyclerView recyclerView;
    private View touchMaskView;
    private View bottomBarContainer;
    private View leftBtnContainer;
    private View rightBtnContainer;
    private TextView leftText;
    private TextView rightText;
    private FrameLayout fragmentContainer;
    private FrameLayout fragmentAnimContainer;

    private IAChatActivityViewModel viewModel;
    /**
     * Latest card item passed to bindCardItem; updateBottomBarVisibility reads it to decide
     * whether the bar may show.
     */
    private IAWithBottomButtonsCardItemViewModel cardItemViewModel;
    /**
     * Non-null only while a bar animation runs; the end listener clears it, so animateBottomBar
     * can tell whether to cancel.
     */
    private ObjectAnimator bottomBarAnimator;
    EditLocationFragment locationFragment;
    private WithTitleBottomListPanel bottomListPanel;

    private boolean bottomBarShown = false;
    /**
     * 是否已经启动动画
     */
    private boolean entranceStarted;
    /**
     * Becomes true partway into the entrance slide, and stays true from then on.
     */
    private boolean entranceReady;
    /**
     * Set by the first finish() call, so later calls do not start a second exit animation.
     */
    private boolean finishing;
    /**
     * Fragment 容器动画是否进行中
     */
    private boolean fragmentAnimating;
    /**
     * Last vertical scroll delta at or above the touch slop; 0 until such a scroll happens, which
     * counts as "show".
     */
    int scrollDeltaY;

    /**
     * The view model is not put into the Intent; only the int token from CentralDataPivot is, and
     * bindViewModel() turns it back into the object. Passing 0,0 to overridePendingTransition
     * turns off the system transition because the entrance animation does the sliding.
     */
    public static void start(Activity startedFromActivity, IAChatActivityViewModel vm) {
        Intent intent = new Intent(startedFromActivity, IAChatActivity.class);
        int dataToken = CentralDataPivot.storeData(vm);
        intent.putExtra("intent_key_data_token", dataToken);
        startedFromActivity.startActivity(intent);
        startedFromActivity.overridePendingTransition(0, 0);
    }

    /**
     * Copies text, colour and click listener from a button view model onto a TextView; the
     * listener goes through setClickListenerNoFast rather than a plain setClickListener.
     */
    private static void bindColorButton(ColorButtonViewModel buttonVM, TextView tv) {
        ViewUtils.setTextIfChanged(tv, buttonVM.getText());
        tv.setTextColor(buttonVM.getTextColor());
        ViewUtils.setClickListenerNoFast(tv, buttonVM.getClickListener());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: views must be found before the listeners and layout manager are attached,
        // and the view model is bound last so its adapter lands on a configured RecyclerView.
        setContentView(R.layout.activity_ia);
        findViews();
        setupScrollListener();
        setupViews();
        bindViewModel();
    }

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Small jitters are ignored: with a slop of 8 px, dy = 3 changes nothing, while dy
                // = -20 stores -20 and hides the bar.
                int touchSlop = ViewConfiguration.get(ApplicationUtils.getAppContext()).getScaledTouchSlop();
                if (Math.abs(dy) >= touchSlop) {
                    scrollDeltaY = dy;
                    updateBottomBarVisibility();
                }
            }

        });
    }

    public void updateBottomBarVisibility() {
        // The bar shows only if the last significant scroll was not negative and the card has
        // buttons; e.g. buttons present but scrollDeltaY = -20 gives false.
        animateBottomBar(scrollDeltaY >= 0 && IAWithBottomButtonsCardItemViewModel
                .hasButtons(cardItemViewModel));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Guarded so that returning from the background does not replay the slide-in.
        if (!entranceStarted) {
            this.entranceStarted = true;
            playEntranceAnimation();
        }
    }

    private void playEntranceAnimation() {
        // Animates from -screenWidth to 0, moving content from off-screen right to its normal
        // place, after the 200 ms start delay set below.
        final Animator anim = ObjectAnimator.ofInt(findViewById(android.R.id.content), "scrollX", //
                -ScreenUtils.getScreenWidth(), 0);
        anim.setDuration(ResUtils.getInteger(R.integer.config_longAnimTime));
        anim.setInterpolator(new BestHighLevelDecelerateInterpolator());
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Fires 10% of the duration after the slide begins (a 500 ms duration gives 50
                // ms), so items start arriving while the page is still moving.
                ThreadUtils.postToMainThreadDelayed(
                        new Runnable() {

                            @Override
                            public void run() {
                                // 作为标记
                                entranceReady = true;
                                if (viewModel != null) {
                                    viewModel.showPendingIfReady();
                                }
                            }

                        }, (long) (anim.getDuration() * 0.1));
            }
        });
        anim.setStartDelay(200);
        anim.start();
    }

    public void scrollToTop() {
        recyclerView.scrollToTop();
    }

    /**
     * 立即销毁 Activity
     */
    private void finishImmediately() {
        // Calls super.finish() directly so the overridden finish() and its exit animation are
        // skipped.
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void finish() {
        if (finishing) {
            return;
        }
        this.finishing = true;
        // 关闭时播放动画
        playExitAnimation();
    }

    private void playExitAnimation() {
        final Animator anim = ObjectAnimator.ofInt(findViewById(android.R.id.content), "scrollX", //
                0, -ScreenUtils.getScreenWidth());
        anim.setDuration(ResUtils.getInteger(R.integer.config_longAnimTime));
        anim.setInterpolator(new BestHighLevelDecelerateInterpolator());
        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Posting, even with zero delay, runs finishImmediately after this end callback
                // has returned rather than inside it.
                ThreadUtils.postToMainThreadDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finishImmediately();
                    }
                }, 0);
            }
        });
        anim.start();
        // 上一个页面同时滑回原位
        Activity parentActivity = null;
        if (this.viewModel != null) {
            parentActivity = this.viewModel.getActivity();
        }
        if (parentActivity != null) {
            // The previous page's content starts shifted left by a fifth of the screen width and
            // slides back to 0 over the same duration as this page's exit.
            Animator parentAnim = ObjectAnimator.ofInt(parentActivity.findViewById(android.R.id.content),
                    "scrollX", (int) (0.2 * ScreenUtils.getScreenWidth()), 0);
            parentAnim.setDuration(ResUtils.getInteger(R.integer.config_longAnimTime));
            parentAnim.setInterpolator(new BestHighLevelDecelerateInterpolator());
            parentAnim.start();
        }

    }

    /**
     * 设置UI
     */
    private void bindViewModel() {
        // Null when the token resolves to nothing; then no UI binding happens and later view-model
        // calls are skipped by their null checks.
        this.viewModel = (IAChatActivityViewModel) getIntentDataFromCentralPivot();
        if (viewModel != null) {
            // 绑定至 UI 层
            bindViewModel(viewModel);
        }
    }

    private void setupViews() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Reverse layout with stack-from-end puts adapter position 0 at the bottom, so
        // scrollToPosition(0) in the default right-button action goes to the bottom item.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new FadeInUpAnimator(new AccelerateDecelerateInterpolator()) {
            private Runnable refreshRunnable = new Runnable() {

                @Override
                public void run() {
                    if (viewModel != null) {
                        viewModel.showNextPending();
                    }
                }
            };

            @Override
            public void onAddFinished(RecyclerView.ViewHolder item) {
                super.onAddFinished(item);
                // Each completed add animation asks the view model for its next pending item, so
                // queued items appear one after another rather than all at once.
                refreshWhenIdle();
            }

            public void refreshWhenIdle() {
                // 等 layout 结束后再调用
                if (!IAChatActivity.this.recyclerView.isComputingLayout()) {
                    refreshRunnable.run();
                } else {
                    ThreadUtils.postToMainThread(refreshRunnable);
                }
            }

            @Override
            public long getAddDuration() {
                return 300;
            }

            @Override
            public long getRemoveDuration() {
                return 300;
            }

            @Override
            public long getChangeDuration() {
                return 300;
            }

            @Override
            protected long getAddDelay(RecyclerView.ViewHolder holder) {
                // A zero add delay makes each new item start its fade-up at once instead of being
                // staggered.
                return 0;
            }

            @Override
            public void onChangeFinished(RecyclerView.ViewHolder item, boolean oldItem) {
                super.onChangeFinished(item, oldItem);
                refreshWhenIdle();
            }

        });
        leftText.setBackgroundDrawable(ViewUtils.wrapWithRippleNoMask(
                ViewUtils.createRoundedRectByCorners(Color.BLACK, cardPaddings)));
        rightText.setBackgroundDrawable(ViewUtils.wrapWithRippleNoMask(
                ViewUtils.createRoundedRectByCorners(Color.BLACK, cardPaddings)));
        // 右侧文字的默认事件
        ViewUtils.setClickListenerNoFast(rightText, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                recyclerView.scrollToPosition(0);
            }

        });
        // Layout params are used instead of getHeight() because the view has not been measured
        // yet; e.g. a 56 dp bar starts scrolled by minus its height and fully transparent.
        bottomBarContainer.setScrollY(bottomBarShown ? 0 : -bottomBarContainer.getLayoutParams().height);
        bottomBarContainer.setAlpha(0);
        // 初始时移出屏幕外，等待入场动画
        View rootLayout = findViewById(android.R.id.content);
        // Keeps the page off-screen until playEntranceAnimation slides it in, avoiding a one-frame
        // flash in place.
        rootLayout.setScrollX(-ScreenUtils.getScreenWidth());
    }

    private void findViews() {
        topBar = (TopBar) findViewById(R.id.cc_top_bar);
        recyclerView = (MyRecyclerView) findViewById(R.id.rv_list_content);
        touchMaskView = findViewById(R.id.v_forbidden_touch_mask_of_rv);
        bottomBarContainer = findViewById(R.id.fl_container_bottom_bar_4_anim);
        leftText = (TextView) findViewById(R.id.tv_left);
        leftBtnContainer = findViewById(R.id.fl_container_left_btn);
        rightText = (TextView) findViewById(R.id.tv_right);
        rightBtnContainer = findViewById(R.id.fl_container_right_btn);
        fragmentAnimContainer = (FrameLayout) findViewById(R.id.fl_container_fragment_anim);
        fragmentContainer = (FrameLayout) findViewById(R.id.fl_fragment_container);
    }

    @Override
    public void bindViewModel(IAChatActivityViewModel vm) {
        this.viewModel = vm;
        // Gives the view model this activity so it can call back into methods such as bindCardItem
        // and setTouchMaskHidden.
        vm.bindUi(this);
        topBar.bindViewModel(viewModel.createTopBarViewModel());
        bindList(vm);
    }

    public void bindList(IAChatActivityViewModel vm) {
        ViewUtils.setRecyclerAdapter(recyclerView, vm.getAdapter());
    }

    public void bindCardItem(IAWithBottomButtonsCardItemViewModel vm) {
        this.cardItemViewModel = vm;
        // Without buttons the texts keep their earlier binding; the bar stays hidden through
        // updateBottomBarVisibility.
        if (IAWithBottomButtonsCardItemViewModel.hasButtons(vm)) {
            bindBottomButtons(vm);
        }
        updateBottomBarVisibility();
    }

    private void animateBottomBar(boolean shown) {
        // Repeated requests for the current state do nothing, so scroll events firing many times a
        // second start at most one animation per change.
        if (shown != this.bottomBarShown) {
            this.bottomBarShown = shown;
            if (this.bottomBarAnimator != null && bottomBarAnimator.isRunning()) {
                bottomBarAnimator.cancel();
            }

            // Starting from the current values lets a reversal mid-way continue smoothly; a bar
            // 120 px tall, halfway out at scrollY -60 and alpha 0.5, goes -60→0 and 0.5→1 when
            // shown again.
            int currentScrollY = bottomBarContainer.getScrollY();
            float currentAlpha = bottomBarContainer.getAlpha();
            int destinyScrollY = 0;
            float destinyAlpha = 0;
            if (shown) {
                destinyScrollY = 0;
                destinyAlpha = 1;
            } else {
                // Measured height is used here, unlike the layout-param height in setupViews,
                // since by now the view has been laid out.
                destinyScrollY = -bottomBarContainer.getHeight();
                destinyAlpha = 0;
            }
            PropertyValuesHolder p1 = PropertyValuesHolder.ofInt("scrollY", currentScrollY, destinyScrollY);
            PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("alpha", currentAlpha, destinyAlpha);
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(bottomBarContainer, p1, p2);
            anim.setDuration(ResUtils.getInteger(R.integer.config_veryLongAnimTime));
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            this.bottomBarAnimator = anim;
            bottomBarAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    bottomBarAnimator = null;
                }

            });
            bottomBarAnimator.start();
        }
    }

    private void bindBottomButtons(IAWithBottomButtonsCardItemViewModel vm) {
        ColorButtonViewModel[] buttons = vm.getButtons();
        // Exactly two buttons are required; index 0 binds to the left text and index 1 to the
        // right, replacing the default scroll action.
        if (buttons.length != 2) {
            throw new IllegalArgumentException();
        }
        bindColorButton(vm.getButtons()[0], leftText);
        bindColorButton(vm.getButtons()[1], rightText);
    }

    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            // Re-setting the adapter is how a view-model refresh reaches the list.
            bindList(viewModel);
        }
    }

    @Override
    public void hideView() {

    }

    public void setTouchMaskHidden(boolean hidden) {
        // Hidden removes the mask with GONE; otherwise it becomes VISIBLE.
        ViewUtils.setVisibilityRestoringAlpha(touchMaskView, hidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setCurrentView(IView iv) {
    }

    @Override
    public void showView() {

    }

    @Override
    public boolean isActivityReady() {
        return isAlive();
    }

    public void showBottomListPanel(WithTitleBottomChoicesPanelVM vm) {
        // Created once and reused; each call only rebinds the new view model before showing it.
        if (bottomListPanel == null) {
            bottomListPanel = new WithTitleBottomListPanel(this.getActivity2());
        }
        bottomListPanel.bindViewModel(vm);
        bottomListPanel.show();
    }

    public boolean isEntranceReady() {
        return entranceReady;
    }

    public boolean isFragmentAnimating() {
        return fragmentAnimating;
    }

    public void showLocationFragment(EditLocationFragmentVM vm) {
        boolean fragmentPreviouslyNull = false;
        // The fragment instance lives as long as the activity; the flag tells addLocationFragment
        // whether it still needs adding to the container.
        if (this.locationFragment == null) {
            this.locationFragment = new EditLocationFragment();
            fragmentPreviouslyNull = true;
        }
        locationFragment.bindViewModel(vm);
        this.addLocationFragment(fragmentPreviouslyNull, locationFragment);
    }

    /**
     * 首次时添加地点 Fragment，随后延迟播放显示动画
     */
    private void addLocationFragment(boolean fragmentPreviouslyNull, EditLocationFragment fragment) {
        // While an animation is in progress the call is dropped, though showLocationFragment has
        // already bound the new view model to the fragment.
        if (!isFragmentAnimating()) {
            this.fragmentAnimating = true;
            if (fragmentPreviouslyNull) {
                getSupportFragmentManager().beginTransaction()
                        .add(fragmentContainer.getId(), fragment, null).commit();
                // Runs the add at once so the fragment is attached before the container slide
                // begins.
                getSupportFragmentManager().executePendingTransactions();
            }
            // The flag was set before this 400 ms wait, so hideFragmentContainer calls during the
            // wait are ignored too.
            ThreadUtils.postToMainThreadDelayed(new Runnable() {

                @Override
                public void run() {
                    animateFragmentContainer(true);
                }

            }, 400);
        }
    }

    private void animateFragmentContainer(final boolean show) {
        final int screenHeight = ScreenUtils.getScreenHeight(getActivity2());
        // 显示时从屏幕外滑入，隐藏时滑出到屏幕外
        int from = show ? -screenHeight : 0;
        int to = show ? 0 : -screenHeight;
        ObjectAnimator anim = ObjectAnimator.ofInt(fragmentAnimContainer, "scrollY", from, to);
        // The start offset is applied before the view becomes visible, so the container never
        // shows at its resting position first; with a 1920 px screen, showing runs scrollY
        // -1920→0.
        fragmentAnimContainer.setScrollY(from);
        fragmentAnimContainer.setVisibility(View.VISIBLE);
        anim.setInterpolator(new DecelerateInterpolator(3));
        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only the hide path sets GONE; clearing fragmentAnimating on both paths
                // re-enables later show and hide requests.
                if (!show) {
                    fragmentAnimContainer.setVisibility(View.GONE);
                }
                fragmentAnimating = false;
            }

        });
        anim.setDuration(ResUtils.getInteger(R.integer.config_longAnimTime));
        anim.start();
    }

    public void hideFragmentContainer() {
        if (!isFragmentAnimating()) {
            // Nothing happens when the container is already hidden, so the flag is not left set
            // with no animation to clear it.
            if (fragmentAnimContainer.getVisibility() == View.VISIBLE) {
                this.fragmentAnimating = true;
                animateFragmentContainer(false);
            }
        }
    }

}
