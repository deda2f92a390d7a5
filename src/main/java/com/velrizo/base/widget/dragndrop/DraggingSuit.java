/*
 * Shows a floating copy of an item, the suit, on an overlay canvas and lets the user move it, or
 * resize it by its top and bottom handles, then places the item where the suit ends up. A long
 * press on an item starts a platform drag when the drag handler allows it. The canvas's location
 * events call beginDrag and then onItemMove for each step, and the drag end calls finishItemDrag.
 * A drag that stays within the slop switches to an editing mode, in which the handles and the suit
 * take raw touches through the same methods. Touch input only stores points: per-frame runnables
 * move or resize the suit, auto-scroll the scroll view near its ends and, when the suit is held
 * past a side, ask the host to switch page. When a drop completes, the drag handler receives the
 * suit's final rectangle in item container coordinates with runnables that keep the result or put
 * the item back.
 */
package com.velrizo.base.widget.dragndrop;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.fp.Provider;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.base.mvvm.IViewModelNoRefDefault;
import com.velrizo.base.util.Direction;
import com.velrizo.base.utils.ScreenUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;

import hugo.weaving.DebugLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Constructor;

/**
 * just for drag target round and show the changing of target
 */
public class DraggingSuit extends IViewDefault<DraggingSuitViewModel> {
    /**
     * 扩展：1. 向上
     * 扩展：2。 向下
     */
    private static final int FLAG_EXTEND_UP = 1;
    private static final int FLAG_EXTEND_DOWN = 2;
    /**
     * Constant switch read by autoScrollByTouch and updateExpandFlags; when false, no direction is
     * armed and no auto-scroll happens.
     */
    private static final boolean AUTO_SCROLL_ENABLED = true;
    /**
     * Item alpha while its suit is being dragged; applyDragAppearance sets it back to 1
     * afterwards.
     */
    public static final float DRAG_ALPHA = 0.5F;
    /**
     * Suit alpha used when the view model supplies none.
     */
    public static final float DEFAULT_ALPHA = 0.8F;
    /**
     * Sent to the host through onSuitMoved, with an all-zero rectangle, whenever the suit stops
     * being reported; finishItemDrag also sets it before the drop.
     */
    public static final int FIX_POSITION_UNSET = -1;
    /**
     * FREE moves the whole suit; TOP and BOTTOM name the handle being dragged, which makes
     * beginDrag choose resizing instead of moving.
     */
    public static final int FIX_POSITION_FREE = 0;
    public static final int FIX_POSITION_TOP = 1;
    public static final int FIX_POSITION_BOTTOM = 2;
    public static final boolean DEBUG_ENABLED = false;
    private static final String LOG_TAG = "DRAG";
    private static final int FLAG_NONE = 0;
    /**
     * Bit values, so UP and DOWN can be combined in one int, as expandFlags and clampToContainer
     * do.
     */
    private static final int FLAG_UP = 1;
    private static final int FLAG_DOWN = 2;
    private static final int FLAG_LEFT = 4;
    private static final int FLAG_RIGHT = 8;
    /**
     * Fraction of the container height, at each end, in which auto-scroll starts; the speed rises
     * linearly from 0 at the inner border of that zone to full speed at the edge.
     */
    private static final float EDGE_THRESHOLD_RATIO = 0.3F;
    /**
     * 自动滑动的速度
     */
    private static final float AUTO_SCROLL_SPEED = 25.0F;
    private static final float SCROLL_FACTOR = 1.5F;
    private static final float UNIT_SCALE = 1;
    /**
     * The suit must hang past a side of the canvas by more than this fraction of its width before
     * a page-switch direction is set.
     */
    private static final float EDGE_SWIPE_RATIO = 0.2F;
    /**
     * How long the same side direction must last before a page switch is requested.
     */
    private static final long SWITCH_PAGE_DELAY_MS = 500;
    /**
     * Fallback handler: allows every drag and does nothing when a drag finishes; because it runs
     * neither runnable, finishDrag is never reached through it.
     */
    private static final DraggingSuitHandler DEFAULT_DRAG_HANDLER = new DraggingSuitHandler() {
        @Override
        public void onDragFinished(int left, int top, int right, int bottom, Runnable keepRunnable, Runnable restoreRunnable) {

        }

        @Override
        public boolean canStartDrag(View draggableItem) {
            return true;
        }

    };
    private static int screenWidth = ScreenUtils.getScreenWidth();
    public static final int DRAG_SLOP = ViewUtils.touchSlop;

    /**
     * Source-only marker for ints that hold one of the FIX_POSITION values; it adds no check of
     * its own.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DraggablePosition {

    }
    /**
     * Shared by both handles and the suit view; setupTouchListeners creates it, and
     * rebuildSuitView attaches it to each new suit, which relies on createView having run first.
     */
    public View.OnTouchListener editButtonTouchListener;
    private FrameLayout topMarkButton;
    private FrameLayout bottomMarkButton;
    /**
     * Item the suit currently wraps; set by beginDrag and cleared only by finishDrag.
     */
    private View draggedItemView;
    /**
     * 对应的View对应的模型
     */
    private DraggingSuitViewModel viewModel;
    /**
     * Side indicators shown while the suit hangs past the left or right edge;
     * updateContainerBounds sizes them to the scroll view's visible height.
     */
    private View leftEdgeView;

    private View rightEdgeView;
    private DraggingShadowDesc mDefaultShadowDesc = new DraggingShadowDesc(R.drawable.event_chip_shadow);
    /**
     * Class last used to build the suit; bindViewModel compares against it so that it rebuilds
     * only when the model names a different class.
     */
    private Class<? extends IView> suitViewClass;
    private IView topEditButtonView;
    private IView bottomEditButtonView;
    private View.OnTouchListener myTouchListener;
    /**
     * Item under the finger from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; while it is null, a
     * long-press runnable that still fires does nothing.
     */
    private View pressedView;
    /**
     * This listener's own copy of the latest down or move event, recycled when it is replaced; the
     * drag-end fallback reads its raw coordinates.
     */
    private MotionEvent pressedEvent;
    private Runnable longPressRunnable;
    /**
     * Smallest suit height that a resize or an auto-scroll may leave.
     */
    private static final int MIN_HEIGHT = UnitUtils.dipToPx(5);
    /**
     * Distance from the visible top or bottom that autoScrollByTouch uses to decide whether a
     * handle resize that gets too short caps the scroll.
     */
    private static final int SCROLL_EDGE_MARGIN = UnitUtils.dipToPx(50);
    private static final int SMALL_MARGIN = UnitUtils.dipToPx(3);
    /**
     * Slack allowed when checking whether the scroll view is already at its lowest scroll
     * position.
     */
    private static final int SCROLL_TOLERANCE = UnitUtils.dipToPx(1);
    /**
     * Per-frame scroll step used when the suit presses against an armed edge of the visible area
     * while the finger is outside the edge zone.
     */
    private static final int EDGE_STEP = UnitUtils.dipToPx(3);
    /**
     * Left, top, right and bottom, indexed by the INSET_ constants; they shrink the scroll view's
     * area into containerBounds.
     */
    private int[] insets = {0, 0, 0, 0};
    /**
     * Gives the parent the item returns to on a restore; set by the first beginDrag after
     * finishDrag and kept through later drags of the same item.
     */
    private Provider<ViewGroup> originalParentProvider;
    /**
     * Whether the last moveSuitTo changed either margin.
     */
    private boolean hasMoved;
    private DraggingCanvas canvas;
    /**
     * Suit rectangle saved on each touch step; updateEdgeDirection reads it to detect that the
     * suit hangs past a side.
     */
    private Rect suitRect;
    /**
     * Touch point and suit rectangle taken at the moment of anchoring; a new edge equals the
     * anchored edge plus the finger's offset from anchorPoint.
     */
    private PointF anchorPoint;
    private RectF anchorRect;
    /**
     * Null until initEditButtons sets IDLE; EDITING shows the handles and keeps the suit around
     * the item after a drag that stayed within the slop.
     */
    private OperationMode operationMode;
    private float suitAlpha = DEFAULT_ALPHA;
    /**
     * Visible part of the scroll view in canvas coordinates, shrunk by the insets; refreshed by
     * updateContainerBounds.
     */
    private Rect containerBounds;

    private View suitView;
    /**
     * Range the touch has covered since the last resetTouchBounds; its size tells a tap from a
     * drag, and its edges arm auto-scroll.
     */
    private RectF touchBounds;
    private Activity activity;
    private DraggingSuitHost host;
    /**
     * Limits on the scroll position for the current gesture; set to the full int range on reset
     * and capped by autoScrollByTouch when a handle resize reaches MIN_HEIGHT.
     */
    private Rect scrollBounds;
    /**
     * Latest touch, with x in canvas coordinates and y measured from containerBounds.top.
     */
    private PointF touchPoint;
    private Provider<ViewGroup> targetParentProvider;
    private ViewGroup.MarginLayoutParams originalLayoutParams;
    private View shadowView;
    /**
     * Side direction currently held; Left or Right pauses auto-scroll and the host updates.
     */
    private Direction direction = Direction.None;
    private Handler handler;
    /**
     * Time the current side direction began, or Long.MAX_VALUE when no side is held.
     */
    private long directionStartTime;
    /**
     * True from the page-switch request until the pager settles; host updates are held back during
     * that time.
     */
    private boolean pageSwitching;
    /**
     * Run once when the ViewPager next becomes idle, then cleared.
     */
    private Runnable pendingPageRunnable;
    /**
     * Runs scrollRunnable plus either moveRunnable or resizeRunnable on each frame of a drag;
     * posted scroll work checks it to drop frames that arrive after the drag ended.
     */
    private UIAnimationRunnableGroup animationGroup;
    /**
     * Window positions filled by updateContainerBounds; the page-switch callback compares the old
     * and new scroll view positions.
     */
    private int[] scrollViewLocation;
    private ItemPositionDragListener itemDragListener;
    private int[] canvasLocation;
    ScrollOnDraggingProcessRunnable scrollRunnable;
    UIAnimationRunnable<DraggingSuit> moveRunnable;
    UIAnimationRunnable<DraggingSuit> resizeRunnable;
    /**
     * Directions in which auto-scroll is armed, FLAG_UP and/or FLAG_DOWN; cleared by beginDrag and
     * when a handle resize caps the scroll.
     */
    private int expandFlags;
    @DraggablePosition
    private int fixPosition = FIX_POSITION_FREE;
    @NonNull
    private DraggingSuitHandler dragHandler = DEFAULT_DRAG_HANDLER;

    /**
     * Adds a new item, positioned by layoutParams in item container coordinates, and runs it
     * through a drag without movement. The top margin is shifted by getTopOffset into canvas
     * coordinates so that clampToContainer and clampSize work in their own space, then shifted
     * back.
     */
    public void addDraggableItem(View view, FrameLayout.LayoutParams layoutParams) {
        view.setOnTouchListener(getItemTouchListener());
        updateContainerBounds();
        // Example: a top margin of 500 with a topOffset of -120 is clamped as 380 in canvas space,
        // then stored as 500 again unless a clamp moved it.
        int topOffset = getTopOffset();
        layoutParams.topMargin += topOffset;
        clampToContainer(layoutParams, 0);
        clampSize(layoutParams, 0);
        layoutParams.topMargin -= topOffset;
        host.getConcreteItemDirectContainer().addView(view, layoutParams);
        int visibility = view.getVisibility();
        // Hidden while the drag below places the suit; endItemDrag makes it VISIBLE, and the inner
        // runnable then restores the visibility it had before.
        view.setVisibility(View.INVISIBLE);
        // startMove at (0, 0) begins a FREE drag, which fits the suit over the item; the touch
        // point never changes afterwards, so the touch bounds stay empty.
        this.view.post(new Runnable() {
            @Override
            public void run() {
                itemDragListener.startMove(view, 0, 0);
                // The drag ends on a later post; handleDrop then treats it as a tap and, from
                // IDLE, switches to EDITING around the new item.
                DraggingSuit.this.view.post(new Runnable() {
                    @Override
                    public void run() {
                        itemDragListener.endItemDrag(view);
                        view.setVisibility(visibility);
                    }
                });
            }
        });
    }

    private ScrollView getMainScrollView() {
        return host.getMainAreaScrollView();
    }

    private ViewGroup getItemContainer() {
        return host.getConcreteItemDirectContainer();
    }

    public View getDraggedItemView() {
        return this.draggedItemView;
    }

    public View getSuitView() {
        return suitView;
    }

    private int getCachedScreenWidth() {
        return screenWidth;
    }

    /**
     * The order matters: findViews fills the fields that setupTouchListeners and initEditButtons
     * use. The suit view itself is built in bindViewModel, not here.
     */
    @Override
    public IView createView(Context context, ViewGroup container) {
        view = LayoutInflater.from(context).inflate(R.layout.widget_suit_dragging, container, false);
        findViews();
        setupTouchListeners();
        initEditButtons();
        return this;
    }


    /**
     * Keeps the array itself, in INSET_ order; the next updateContainerBounds applies it.
     */
    public void setInsets(int[] insets) {
        this.insets = insets;
    }

    /**
     * A null handler in the model leaves the current one in place; the suit is rebuilt only when
     * the model names a different class, so the repeated binds from onUiRefresh keep the same
     * view.
     */
    @Override
    public void bindViewModel(DraggingSuitViewModel viewModel) {
        this.viewModel = viewModel;
        setSuitAlpha(viewModel.getSuitAlpha());
        if (viewModel.getHandler() != null) {
            setDragHandler(viewModel.getHandler());
        }
        if (suitViewClass != viewModel.getSuitViewClass()) {
            suitViewClass = viewModel.getSuitViewClass();
            rebuildSuitView();
        }
    }

    /**
     * 设置拖动后的ALPHA
     */
    public void setSuitAlpha(Float alpha) {
        suitAlpha = alpha == null ? DEFAULT_ALPHA : alpha.floatValue();
    }

    /**
     * Re-runs bindViewModel with the current model; before the first bind it does nothing.
     */
    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    public DraggingSuitViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Replaces the suit with a new instance of suitViewClass, built through its Context
     * constructor; any reflective or creation failure is rethrown unchecked. The new view is
     * inserted at index 0, ahead of the canvas's other children. It takes the shared edit touch
     * listener and starts in its not-dragging look.
     */
    private void rebuildSuitView() {
        if (suitView != null) {
            canvas.removeView(suitView);
        }
        try {
            suitView = suitViewClass.getConstructor(Context.class).newInstance(activity).createView(activity, canvas).getAndroidView();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        suitView.setOnTouchListener(editButtonTouchListener);
        canvas.addView(suitView, 0);
        applyDragAppearance(draggedItemView, false);
    }

    public int getActivityWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }


    /**
     * Allocates the geometry holders and frame runnables once; every drag reuses them.
     */
    public DraggingSuit(DraggingSuitHost host) {
        super(host.getActivity());
        activity = host.getActivity();
        this.host = host;
        containerBounds = new Rect();
        suitRect = new Rect();
        anchorRect = new RectF();
        anchorPoint = new PointF();
        touchPoint = new PointF();
        touchBounds = new RectF();
        scrollBounds = new Rect();
        scrollViewLocation = new int[2];

        itemDragListener = new ItemPositionDragListener();
        canvasLocation = new int[2];
        scrollRunnable = new ScrollOnDraggingProcessRunnable(this);
        moveRunnable = new InvokeTouchMoveRunnable(this);
        resizeRunnable = new InvokeTouchResizeRunnable(this);

        // A page switch ends asynchronously: the completion runnable from requestPageSwitch waits
        // here and runs once, when the pager reaches the idle state.
        if (host.getViewPager() != null) {
            host.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (state == ViewPager.SCROLL_STATE_IDLE && pendingPageRunnable != null) {
                        pendingPageRunnable.run();
                        pendingPageRunnable = null;
                    }
                }
            });
        }
    }

    /**
     * Sizes dst like src and places it at src's window position. A negative layout width or
     * height, such as MATCH_PARENT or WRAP_CONTENT, is replaced by the measured size. Margins are
     * src's window offset from the padded origin of dst's parent; for example, src at x 140 with
     * the parent at x 20 and left padding 8 gives leftMargin 112. dst's layout params must be
     * MarginLayoutParams.
     */
    private static void matchBounds(View src, View dst) {
        int[] locationSrc = new int[2];
        src.getLocationInWindow(locationSrc);
        View root = (View) dst.getParent();
        int[] locationRoot = new int[2];
        root.getLocationInWindow(locationRoot);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) dst.getLayoutParams();
        lp.width = src.getLayoutParams().width < 0 ? src.getWidth() : src.getLayoutParams().width;
        lp.height = src.getLayoutParams().height < 0 ? src.getHeight() : src.getLayoutParams().height;
        lp.leftMargin = locationSrc[0] - (locationRoot[0] + root.getPaddingLeft());
        lp.topMargin = locationSrc[1] - (locationRoot[1] + root.getPaddingTop());
        dst.requestLayout();
    }

    private static boolean isWithinTolerance(Rect rect1, Rect rect2, int tolerance) {
        int temp = Math.abs(rect1.left - rect2.left);
        temp = Math.max(temp, Math.abs(rect1.top - rect2.top));
        temp = Math.max(temp, Math.abs(rect1.right - rect2.right));
        temp = Math.max(temp, Math.abs(rect1.bottom - rect2.bottom));
        return temp <= tolerance;
    }

    private static Rect getMarginRect(View view) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        return new Rect(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
    }

    public static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    /**
     * Sends a synthetic ACTION_CANCEL so that the item's touch listener stops its long-press timer
     * and blocks a click on the release; MyTouchListener does not read the coordinates on cancel.
     */
    public static void cancelTouch(View itemView) {
        long now = SystemClock.uptimeMillis();
        MotionEvent cancelEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
        itemView.dispatchTouchEvent(cancelEvent);
        cancelEvent.recycle();
    }

    /**
     * Ends edit mode from outside a drag. The handler gets the suit's final rectangle with the
     * keep and restore runnables, the handles hide, and the host receives FIX_POSITION_UNSET with
     * a zero rectangle.
     */
    public void cancelEditing() {
        dispatchDragHandler();
        setOperationMode(OperationMode.IDLE);
        host.onSuitMoved(FIX_POSITION_UNSET, 0, 0, 0, 0);
    }

    /**
     * Builds two separate instances of the host's edit button class, one for each handle, through
     * a Context constructor. If construction throws, the exception is only printed and the handles
     * get red "?" placeholders. Ends by entering IDLE, which hides both handles because
     * operationMode starts as null.
     */
    private void initEditButtons() {
        leftEdgeView.setVisibility(View.GONE);
        rightEdgeView.setVisibility(View.GONE);
        Class<? extends IView> editButtonViewClazz = host.getEditButtonViewClazz();
        try {
            Constructor<? extends IView> constructor = editButtonViewClazz.getConstructor(Context.class);
            topEditButtonView = constructor.newInstance(activity);
            bottomEditButtonView = constructor.newInstance(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (topEditButtonView != null) {
            topEditButtonView = topEditButtonView.createView(activity, topMarkButton);
            topMarkButton.addView(topEditButtonView.getAndroidView());
        } else {
            showPlaceholderButton(topMarkButton);
        }
        if (bottomEditButtonView != null) {
            bottomEditButtonView = bottomEditButtonView.createView(activity, bottomMarkButton);
            bottomMarkButton.addView(bottomEditButtonView.getAndroidView());
        } else {
            Log.w(LOG_TAG, "initViews: EditButtonView is not set!");
            showPlaceholderButton(bottomMarkButton);
        }
        setOperationMode(OperationMode.IDLE);
    }

    /**
     * Clears the handle container and fills it with a centered red "?" on a white background.
     */
    private void showPlaceholderButton(FrameLayout markButtonDelegate) {
        Log.w(LOG_TAG, "initViews: EditButtonView is not set!");
        markButtonDelegate.removeAllViews();
        AppCompatTextView textView = new AppCompatTextView(activity);
        textView.setText("?");
        textView.setTextSize(16);
        textView.setTextColor(activity.getResources().getColor(android.R.color.holo_red_dark));
        textView.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
        textView.setGravity(Gravity.CENTER);
        markButtonDelegate.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * The canvas receives platform drag events through this listener; the edit listener serves
     * both handles and the suit view.
     */
    private void setupTouchListeners() {
        canvas.setOnDragListener(itemDragListener);
        editButtonTouchListener = new View.OnTouchListener() {
            // View that received the current ACTION_DOWN; events from any other view are swallowed
            // until this one is released.
            private View downView;
            private float downX;
            private float downY;
            private boolean isClick;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Converts raw coordinates by subtracting the canvas's window location, which
                // updateContainerBounds refreshes on every DOWN.
                if (downView == null || v == downView) {
                    float x = event.getRawX();
                    float y = event.getRawY();
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        updateContainerBounds();
                    }
                    x = x - canvasLocation[0];
                    y = y - canvasLocation[1];
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downView = v;
                            int fixPosition = FIX_POSITION_FREE;
                            // The touched view picks the mode: the top handle resizes from the
                            // top, the bottom handle from the bottom, and any other view, the
                            // suit, moves freely.
                            if (v == topMarkButton) {
                                fixPosition = FIX_POSITION_TOP;
                            } else if (v == bottomMarkButton) {
                                fixPosition = FIX_POSITION_BOTTOM;
                            }
                            // beginDrag reuses the item the suit already wraps; in EDITING it does
                            // not fit the suit again, so the suit keeps its edited rectangle.
                            beginDrag(draggedItemView, x, y, fixPosition);
                            downX = x;
                            downY = y;
                            isClick = true;
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            onItemMove(x, y);
                            // Once the finger leaves the slop around the DOWN point, the gesture
                            // can no longer count as a click.
                            isClick &= ViewUtils.isWithinTouchSlop(x, y, downX, downY);
                            return true;
                        case MotionEvent.ACTION_UP:
                            finishItemDrag(draggedItemView);
                            // A release that is still within the slop counts as a tap and is
                            // forwarded as a click on the wrapped item, after the drop.
                            if (isClick && ViewUtils.isWithinTouchSlop(x, y, downX, downY)) {
                                draggedItemView.performClick();
                            }
                            break;
                        // Cancel goes straight to the reset below without calling finishItemDrag.
                        case MotionEvent.ACTION_CANCEL:
                            break;
                        default:
                            // Other actions, such as extra pointers, are refused without clearing
                            // downView.
                            return false;
                    }
                    downView = null;
                }
                return true;
            }
        };
        topMarkButton.setOnTouchListener(editButtonTouchListener);
        bottomMarkButton.setOnTouchListener(editButtonTouchListener);
        // While editing, a touch that reaches the canvas itself, rather than a handle or the suit,
        // ends editing and is consumed; in IDLE the canvas lets the touch pass.
        canvas.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consume = operationMode == OperationMode.EDITING;
                if (consume) {
                    cancelEditing();
                }
                return consume;
            }
        });
    }

    private void setDragHandler(DraggingSuitHandler dragHandler) {
        if (dragHandler == null) {
            this.dragHandler = DEFAULT_DRAG_HANDLER;
        } else {
            this.dragHandler = dragHandler;
        }
    }

    /**
     * Reports the suit's rectangle in item container coordinates. The first runnable keeps the new
     * placement through finishDrag(false); the second restores the item's old parent and layout
     * through finishDrag(true).
     */
    private void dispatchDragHandler() {
        dragHandler.onDragFinished(getSuitLeft(), getSuitTop(),
                getSuitRight(), getSuitBottom(),
                new Runnable() {
                    @Override
                    public void run() {
                        finishDrag(false);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        finishDrag(true);
                    }
                });
    }

    /**
     * Uses the layout params' height and width, so they must hold exact pixel sizes, as
     * matchBounds sets them.
     */
    public int getSuitBottom() {
        return getSuitTop() + suitView.getLayoutParams().height;
    }

    public int getSuitRight() {
        return getSuitLeft() + suitView.getLayoutParams().width;
    }

    /**
     * Converts the suit's canvas top into item container coordinates. Example: with the scroll
     * view top at canvas y 180 and scrollY 300, the offset is -120, so a topMargin of 100 gives a
     * suit top of 220.
     */
    public int getSuitTop() {
        return ((ViewGroup.MarginLayoutParams) suitView.getLayoutParams()).topMargin - getTopOffset();
    }

    public int getSuitLeft() {
        return ((ViewGroup.MarginLayoutParams) suitView.getLayoutParams()).leftMargin - getLeftOffset();
    }

    /**
     * Canvas y at which the item container's content origin is drawn: the scroll view's top in the
     * canvas minus its scroll. Subtracting the top inset removes the inset that
     * updateContainerBounds added into containerBounds.
     */
    public int getTopOffset() {
        return containerBounds.top - insets[INSET_TOP] - getMainScrollView().getScrollY();
    }

    /**
     * Left counterpart of getTopOffset; containerBounds.left already includes the left inset,
     * which is taken back out here.
     */
    public int getLeftOffset() {
        return containerBounds.left - insets[INSET_LEFT];
    }

    /**
     * Indices into insets, matching Rect's left, top, right, bottom order.
     */
    private static final int INSET_TOP = 1;
    private static final int INSET_BOTTOM = 3;
    private static final int INSET_LEFT = 0;
    private static final int INSET_RIGHT = 2;

    /**
     * Keeps the suit inside the item container's whole content, not only its visible part, in
     * canvas coordinates. The upper limit is the content top plus the top inset; the lower limit
     * is the content bottom less the bottom inset. TOP and FREE slide the suit up to fit, while
     * BOTTOM trims the height. Example: scroll view top 180, insets 20 and 10, scrollY 300,
     * content 2000 high: the limits are -100 and 1870, so a suit 100 high at 1800 moves to 1770.
     */
    private void clampSize(ViewGroup.MarginLayoutParams layoutParams, @DraggablePosition int fixPosition) {
        int oldTopMargin = layoutParams.topMargin;
        int oldHeight = layoutParams.height;
        layoutParams.topMargin = Math.max(containerBounds.top - getMainScrollView().getScrollY(), layoutParams.topMargin);
        int containerBottomBound = getItemContainer().getHeight() - getMainScrollView().getScrollY() + containerBounds.top - insets[INSET_TOP] - insets[INSET_BOTTOM];
        switch (fixPosition) {
            case FIX_POSITION_TOP:
            case FIX_POSITION_FREE:
                layoutParams.topMargin = Math.min(containerBottomBound - layoutParams.height, layoutParams.topMargin);
                break;
            case FIX_POSITION_BOTTOM:
                layoutParams.height = Math.min(containerBottomBound - oldTopMargin, layoutParams.height);
        }
        // After a clamp, the anchor is reset to the clamped rectangle and the current touch, so
        // later finger movement counts from here instead of jumping back.
        if (oldTopMargin != layoutParams.topMargin || oldHeight != layoutParams.height) {
            saveAnchorRect();
        }
    }

    /**
     * Runs once per frame during a FREE drag and reads the latest touchPoint instead of each
     * event, so several touch moves within one frame cause one layout. After moving, it checks
     * whether the suit hangs past a side.
     */
    private void moveOnFrame() {
        // only move once the touch has left the touch slop
        if (!(touchBounds.width() < ViewUtils.touchSlop) || !(touchBounds.height() < ViewUtils.touchSlop)) {
            moveSuitTo(touchPoint.x, touchPoint.y);
            updateEdgeDirection();
        }
    }

    /**
     * Pairs the current touch with the suit's current margins; moveSuitTo and resizeByTouch add
     * the finger's offset from this point to this rectangle.
     */
    private void saveAnchorRect() {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) suitView.getLayoutParams();
        anchorPoint.set(touchPoint.x, touchPoint.y);
        anchorRect.set(lp.leftMargin, lp.topMargin, lp.leftMargin + lp.width, lp.topMargin + lp.height);
    }

    private void relocateToTouch() {
        resizeByTouch(touchPoint.x, touchPoint.y);
    }

    /**
     * Moves one edge of the suit with the finger while the other edge stays in place. TOP: the top
     * follows the finger and the height shrinks by the same amount. BOTTOM: the anchored bottom
     * plus the finger's offset, capped at containerBounds.bottom, becomes the new bottom. Example:
     * anchored bottom 600, finger 30 lower, top 500, cap 1000: the height becomes 130.
     */
    private void resizeByTouch(float x, float y) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) suitView.getLayoutParams();
        int bottom = lp.topMargin + lp.height, oldTopMargin = lp.topMargin;
        switch (fixPosition) {
            case FIX_POSITION_TOP:
                lp.topMargin = (int) (anchorRect.top + y - anchorPoint.y);
                lp.height -= lp.topMargin - oldTopMargin;
                break;
            case FIX_POSITION_BOTTOM:
                lp.height = (int) (anchorRect.bottom + y - anchorPoint.y);
                lp.height = Math.min(lp.height, containerBounds.bottom) - oldTopMargin;
                break;
        }

        // Both clamps work on the margins; afterwards the TOP case rebuilds the height from the
        // original bottom, so clamping the top cannot move the bottom.
        clampSize(lp, fixPosition);
        clampToContainer(lp, fixPosition);
        switch (fixPosition) {
            case FIX_POSITION_TOP:
                lp.height = bottom - lp.topMargin;
                // When the suit is too short, the top is pushed up so the height equals MIN_HEIGHT
                // and the bottom stays. Example: bottom 400, top dragged to 398, MIN_HEIGHT 10:
                // the top becomes 390.
                if (lp.height - MIN_HEIGHT < 0) {
                    lp.topMargin += lp.height - MIN_HEIGHT;
                    lp.height = MIN_HEIGHT;
                }
                break;
            case FIX_POSITION_BOTTOM:
                lp.height = Math.max(lp.height, MIN_HEIGHT);
                break;
            // beginDrag uses resizeRunnable for any fixPosition other than FREE; only TOP and
            // BOTTOM are handled, and any other value throws.
            default:
                throw new IllegalArgumentException("mFixPosition == " + fixPosition);
        }

        suitView.requestLayout();

        // The host and the handles follow every frame of a resize.
        notifyHostDrag();
        updateEditButtonPositions();
    }

    private Window getWindow() {
        return activity.getWindow();
    }

    /**
     * One listener instance is shared by all items.
     */
    public View.OnTouchListener getItemTouchListener() {
        if (myTouchListener == null) {
            myTouchListener = new MyTouchListener();
        }
        return myTouchListener;
    }

    /**
     * Starts a platform drag with empty clip data and the default shadow builder; the item itself
     * is the local state that the canvas listener reads back.
     */
    private void startDragItem(View itemView, MotionEvent pressedItemMotionEvent) {
        itemView.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(), itemView, 0);
    }

    /**
     * Vibrates for 80 ms, then either starts the drag or, when the handler refuses, cancels the
     * item's touch so that its release is not taken as a click.
     */
    private void onItemLongPress(View itemView) {
        vibrate(activity, 80);
        if (dragHandler.canStartDrag(itemView)) {
            startDragItem(itemView, pressedEvent);
        } else {
            cancelTouch(itemView);
        }
    }

    private void scheduleLongPress(boolean start) {
        if (start) {
            postLongPressCheck();
        } else {
            cancelLongPress();
        }
    }

    /**
     * Uses the system long-press timeout; the same runnable instance is posted each time, so
     * cancelLongPress can remove it.
     */
    private void postLongPressCheck() {
        getHandler().postDelayed(getLongPressRunnable(), ViewConfiguration.getLongPressTimeout());
    }

    /**
     * Nothing to remove when no Handler or runnable has been created yet.
     */
    private void cancelLongPress() {
        if (handler != null) {
            if (longPressRunnable != null) {
                handler.removeCallbacks(longPressRunnable);
            }
        }
    }

    /**
     * Created on first use and bound to the calling thread's Looper, which for touch callbacks is
     * the UI thread.
     */
    public Handler getHandler() {
        if (this.handler == null) {
            this.handler = new Handler();
        }
        return this.handler;
    }

    private Runnable getLongPressRunnable() {
        if (longPressRunnable == null) {
            longPressRunnable = new Runnable() {
                @Override
                public void run() {
                    // pressedView is cleared on release, so a timer that fires after ACTION_UP
                    // does nothing.
                    if (pressedView != null) {
                        scheduleLongPress(false);
                        onItemLongPress(pressedView);
                    }
                }
            };
        }
        return longPressRunnable;
    }

    public boolean isEditing() {
        return operationMode == OperationMode.EDITING;
    }

    /**
     * Starts moving or resizing the suit for itemView from canvas point (x, y); y is converted to
     * count from containerBounds.top. In IDLE the suit is first fitted over the item; in EDITING
     * it already is, and it keeps its edited size. Touch point, anchor and touch bounds are then
     * set in that order, so the anchor pairs with this touch and the bounds start empty, and the
     * per-frame group starts.
     */
    private void beginDrag(View itemView, float x, float y, @DraggablePosition int fixPosition) {
        updateContainerBounds();
        y -= containerBounds.top;
        draggedItemView = itemView;
        // Kept from the first drag until finishDrag, so a restore after several edit drags returns
        // the item to the parent it had before the first one.
        if (originalParentProvider == null) {
            originalParentProvider = host.getContainerProvider();
        }
        targetParentProvider = host.getContainerProvider();
        this.fixPosition = fixPosition;
        boolean fixedPosition = fixPosition != FIX_POSITION_FREE;
        if (operationMode == OperationMode.IDLE) {
            attachTo(draggedItemView);
        }
        applyDragAppearance(draggedItemView, true);
        saveSuitRect();
        setTouchPoint(x, y);
        saveAnchorRect();
        resetTouchBounds();
        expandFlags = FLAG_NONE;
        // Handle drags resize on each frame and free drags move; in both, the scroll step runs
        // first because the group calls its runnables in array order.
        if (fixedPosition) {
            animationGroup = new UIAnimationRunnableGroup<>(scrollRunnable, resizeRunnable);
        } else {
            animationGroup = new UIAnimationRunnableGroup<>(scrollRunnable, moveRunnable);
        }
        animationGroup.start();
        updateShadow();
        notifyHostDrag();
    }

    /**
     * The host's descriptor is used when it gives one; otherwise the built-in one.
     */
    private DraggingShadowDesc getShadowDesc() {
        DraggingShadowDesc draggingShadowDesc = host.getDraggingShadowDesc();
        return draggingShadowDesc == null ? mDefaultShadowDesc : draggingShadowDesc;
    }

    /**
     * The shadow shows only for FREE drags, as the suit's rectangle grown by the descriptor's
     * left, top, right and bottom paddings. Example: a suit at (40, 300) of size 200x100 with
     * paddings 4, 2, 4, 6 gives a shadow at (36, 298) of size 208x108.
     */
    private void updateShadow() {
        ViewUtils.setVisibilityIfChanged(shadowView, fixPosition == FIX_POSITION_FREE ? View.VISIBLE : View.GONE);
        if (shadowView.getVisibility() == View.VISIBLE) {
            shadowView.setBackgroundResource(getShadowDesc().getBackgroundRes());
            ViewGroup.MarginLayoutParams laySuit = (ViewGroup.MarginLayoutParams) suitView.getLayoutParams();
            ViewGroup.MarginLayoutParams layShadow = (ViewGroup.MarginLayoutParams) shadowView.getLayoutParams();
            int[] pads = getShadowDesc().getPaddings();
            layShadow.leftMargin = laySuit.leftMargin - pads[0];
            layShadow.topMargin = laySuit.topMargin - pads[1];
            layShadow.width = pads[0] + laySuit.width + pads[2];
            layShadow.height = pads[1] + laySuit.height + pads[3];
            shadowView.requestLayout();
        }
    }

    /**
     * Called at the end of every drag and every edit gesture. fixPosition is set to UNSET first,
     * so the host report below carries it and updateShadow hides the shadow. If the drop leaves
     * the suit IDLE, the item regains full alpha, the host is told, and the handler receives the
     * result; if the suit is now EDITING, the host is told which item is being edited. Finally the
     * side indicators are cleared and the frame group stops.
     */
    private void finishItemDrag(View itemView) {
        fixPosition = FIX_POSITION_UNSET;
        handleDrop(itemView);
        if (operationMode != OperationMode.EDITING) {
            applyDragAppearance(draggedItemView, false);
            host.onSuitMoved(fixPosition, 0, 0, 0, 0);

            dispatchDragHandler();
        } else {
            host.onItemEditing(draggedItemView);
        }

        setDirection(Direction.None);

        updateShadow();
        if (animationGroup != null) {
            animationGroup.stop();
        }
    }

    /**
     * Reached through the handler's runnables. With restore, the item goes back to its original
     * parent, if the provider still returns one, with its saved margins and size. In every case
     * the drag's item and saved state are cleared, so a restore must happen before any other
     * finishDrag for the same drag.
     */
    public void finishDrag(boolean restore) {
        if (restore) {
            ViewGroup descImmediate = originalParentProvider.provide();
            if (descImmediate != null) {
                moveChildBetween((ViewGroup) draggedItemView.getParent(), descImmediate);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) draggedItemView.getLayoutParams();
                lp.leftMargin = originalLayoutParams.leftMargin;
                lp.topMargin = originalLayoutParams.topMargin;
                lp.rightMargin = originalLayoutParams.rightMargin;
                lp.bottomMargin = originalLayoutParams.bottomMargin;
                lp.height = originalLayoutParams.height;
                lp.width = originalLayoutParams.width;
                draggedItemView.requestLayout();
            }
        }
        draggedItemView = null;
        originalParentProvider = null;
        originalLayoutParams = null;
    }

    /**
     * A drag in IDLE that never left the slop on either axis counts as a tap: the suit stays
     * around the item without clamping, and edit mode starts. Any real drag, and any drag in
     * EDITING, places the item where the suit is.
     */
    private void handleDrop(View itemView) {
        boolean isStartEditing = operationMode == OperationMode.IDLE;
        if (isStartEditing) {
            if (touchBounds.height() < ViewUtils.touchSlop && touchBounds.width() < ViewUtils.touchSlop) {
                detachFrom(itemView);
                setOperationMode(OperationMode.EDITING);
            } else {
                dropOnTarget(itemView);
            }
        } else {
            dropOnTarget(itemView);
        }
    }

    /**
     * Acts only when the mode changes. IDLE hides the handles and gives the item full alpha again;
     * EDITING shows the handles, binds each one to the host's edit button model and places them on
     * the suit's edges.
     */
    private void setOperationMode(OperationMode operationMode) {
        if (this.operationMode != operationMode) {
            this.operationMode = operationMode;
            switch (operationMode) {
                case IDLE:
                    bottomMarkButton.setVisibility(View.GONE);
                    topMarkButton.setVisibility(View.GONE);
                    applyDragAppearance(draggedItemView, false);
                    break;
                case EDITING:
                    bottomMarkButton.setVisibility(View.VISIBLE);
                    topMarkButton.setVisibility(View.VISIBLE);
                    if (topEditButtonView != null) {
                        topEditButtonView.bindViewModel(host.getEditButtonViewModel());
                    }
                    if (bottomEditButtonView != null) {
                        bottomEditButtonView.bindViewModel(host.getEditButtonViewModel());
                    }
                    updateEditButtonPositions();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Converts y to the containerBounds.top origin that touchPoint uses.
     */
    private void onItemMove(float x, float y) {
        onDragMove(x, y - containerBounds.top);
    }

    private void findViews() {
        canvas = (DraggingCanvas) findView(R.id.fl_dragging_canvas);
        topMarkButton = (FrameLayout) findView(R.id.fl_btn_mark_top_delegate);
        bottomMarkButton = (FrameLayout) findView(R.id.fl_btn_mark_bottom_delegate);
        leftEdgeView = findView(R.id.v_edge_left);
        rightEdgeView = findView(R.id.v_edge_right);
        shadowView = findView(R.id.v_dragging_shadow);
    }

    private View findView(int id) {
        return view.findViewById(id);
    }

    private void attachTo(View itemView) {
        updateSuitAround(itemView, true);
    }

    private void detachFrom(View itemView) {
        updateSuitAround(itemView, false);
    }

    /**
     * Fits the suit over the item: it copies the item's view model to the suit, copies the item's
     * window position and size, saves the item's layout for a later restore, optionally clamps to
     * the visible area, and places the handles.
     */
    private void updateSuitAround(View itemView, boolean clamp) {
        bindSuitModel(itemView, suitView);
        matchBounds(itemView, suitView);
        saveItemLayoutParams();
        if (clamp) {
            clampToContainer(((ViewGroup.MarginLayoutParams) suitView.getLayoutParams()), fixPosition);
        }
        updateEditButtonPositions();
    }

    /**
     * A copy, so later changes to the item's params do not change the saved state.
     */
    private void saveItemLayoutParams() {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) draggedItemView.getLayoutParams();
        originalLayoutParams = new ViewGroup.MarginLayoutParams(lp);
    }

    /**
     * Centers the top handle vertically on the suit's top edge, aligned to the suit's right side,
     * and the bottom handle on the bottom edge, aligned to its left side. Example: suit top 300,
     * height 100, handles 40 high: topMargins of 280 and 380.
     */
    private void updateEditButtonPositions() {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) suitView.getLayoutParams();
        ViewGroup.MarginLayoutParams lpTop = (ViewGroup.MarginLayoutParams) topMarkButton.getLayoutParams();
        lpTop.topMargin = lp.topMargin - lpTop.height / 2;
        lpTop.leftMargin = lp.leftMargin + lp.width - lpTop.width;
        topMarkButton.requestLayout();
        ViewGroup.MarginLayoutParams lpBottom = (ViewGroup.MarginLayoutParams) bottomMarkButton.getLayoutParams();
        lpBottom.topMargin = lp.topMargin + lp.height - lpBottom.height / 2;
        lpBottom.leftMargin = lp.leftMargin;
        bottomMarkButton.requestLayout();
    }

    /**
     * While dragging, the item is dimmed to DRAG_ALPHA and the suit is shown; otherwise the item
     * is fully opaque and the suit is INVISIBLE but keeps its layout. A null view is skipped.
     */
    private void applyDragAppearance(View itemView, boolean isDragging) {
        int markVisibility;
        float draggingAlpha;
        if (isDragging) {
            draggingAlpha = DRAG_ALPHA;
            markVisibility = View.VISIBLE;
        } else {
            draggingAlpha = 1.0F;
            markVisibility = View.INVISIBLE;
        }
        if (itemView != null) {
            itemView.setAlpha(draggingAlpha);
        }
        if (suitView != null) {
            suitView.setVisibility(markVisibility);
            if (suitView.getAlpha() != suitAlpha) {
                suitView.setAlpha(suitAlpha);
            }
        }
    }

    /**
     * Moves the view model stored as a tag on src to the IView stored as a tag on dst; it runs
     * from item to suit when attaching and from suit to item when dropping. A null dst means the
     * suit was never built, which bindViewModel does.
     */
    private void bindSuitModel(View src, View dst) {
        if (dst == null) {
            throw new NullPointerException("View On Canvas hasn't been initialized. Have you init DraggingSuit yet?");
        }
        IViewModelNoRefDefault mIViewModel = (IViewModelNoRefDefault) src.getTag(R.id.id_for_iviewmodel);
        ((IView) dst.getTag(R.id.id_for_iview)).bindViewModel(mIViewModel);
    }

    /**
     * Keeps the suit inside the visible area given by containerBounds. FREE clamps both ends, but
     * only when the suit fits within the canvas height; TOP guards only the top; BOTTOM only caps
     * the top so that the bottom edge stays at or above the bottom of the area. Example: bounds
     * from 220 to 1190, suit height 100, FREE at top 1150: the top becomes 1090.
     */
    private void clampToContainer(ViewGroup.MarginLayoutParams layoutParams, @DraggablePosition int fixPosition) {
        int fixFlags = FLAG_NONE;
        switch (fixPosition) {
            case FIX_POSITION_FREE:
                if (layoutParams.height <= canvas.getHeight()) {
                    fixFlags = FLAG_DOWN | FLAG_UP;
                }
                break;
            case FIX_POSITION_TOP:
                fixFlags = FLAG_UP;
                break;
            case FIX_POSITION_BOTTOM:
                fixFlags = FLAG_DOWN;
        }
        if ((fixFlags & FLAG_UP) != 0) {
            layoutParams.topMargin = Math.max(layoutParams.topMargin, containerBounds.top);
        }
        if ((fixFlags & FLAG_DOWN) != 0) {
            layoutParams.topMargin = Math.min(layoutParams.topMargin, containerBounds.bottom - layoutParams.height);
        }
    }

    /**
     * Scrolls the main scroll view once per frame while the finger is near the top or bottom of
     * the visible area, in a direction already armed in expandFlags. For handle drags, the suit's
     * opposite edge is kept with the content during the scroll, and the suit stays at least
     * MIN_HEIGHT tall.
     */
    private void autoScrollByTouch(Rect touchRegion, PointF cursor) {
        if (!AUTO_SCROLL_ENABLED) {
            return;
        } else if (hasMoved) {
        }
        // A region of zero height has no edge zones, so nothing scrolls.
        int totalTouchRegionHeight = touchRegion.height();
        if (totalTouchRegionHeight == 0) {
            return;
        }
        // Position in the region from -0.5 at the top to 0.5 at the bottom. Example: height 1000
        // and y 950 give 0.45, which is 0.05 from the edge, so the depth is (0.3 - 0.05) / 0.3 =
        // 0.83, a downward step of about 21 dp.
        float touchRelativeYInAllTouchRegion = 1f / totalTouchRegionHeight * cursor.y - 0.5f;
        // grows from 0 to 1 as the touch gets into the outer edge region
        float depthPercentageToEdge = Math.max(0, EDGE_THRESHOLD_RATIO - (0.5f - Math.abs(touchRelativeYInAllTouchRegion))) * (1f / EDGE_THRESHOLD_RATIO);
        int flags = expandFlags;
        // The cast applies to signum alone, giving -1, 0 or 1 times the pixel step.
        int actualScrollDelta = (int) Math.signum(touchRelativeYInAllTouchRegion) * UnitUtils.dipToPx(depthPercentageToEdge * AUTO_SCROLL_SPEED);
        // A direction the finger has not yet armed gets no scroll, so a drag that starts already
        // inside an edge zone does not scroll.
        if (actualScrollDelta > 0) {
            if ((flags & FLAG_DOWN) == 0) {
                actualScrollDelta = 0;
            }
        } else if (actualScrollDelta < 0) {
            if ((flags & FLAG_UP) == 0) {
                actualScrollDelta = 0;
            }
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) suitView.getLayoutParams();
        // Outside the edge zone, a suit that presses against an armed edge of the visible area
        // still creeps by EDGE_STEP per frame.
        if (actualScrollDelta == 0) {
            if ((flags & FLAG_DOWN) != 0 && (lp.topMargin + lp.height >= containerBounds.bottom)) {
                actualScrollDelta = EDGE_STEP;
            } else if ((flags & FLAG_UP) != 0 && (lp.topMargin <= containerBounds.top)) {
                actualScrollDelta = -EDGE_STEP;
            }
        }

        // Predicts the suit's height after this scroll: TOP keeps the top at the finger, so
        // scrolling down shortens the suit; BOTTOM keeps the bottom, so the top moves with the
        // content.
        int oldTopMargin = lp.topMargin, oldHeight = lp.height;
        int newTopMargin = oldTopMargin;
        int newHeight = oldHeight;
        switch (fixPosition) {
            case FIX_POSITION_TOP:
                newHeight -= actualScrollDelta;
                break;
            case FIX_POSITION_BOTTOM:
                newTopMargin -= actualScrollDelta;
                newHeight += actualScrollDelta;
                break;
        }
        // Positive when that height would fall below MIN_HEIGHT; the value is the shortfall.
        int deltaHeight = newHeight;
        deltaHeight = MIN_HEIGHT - deltaHeight;

        boolean disableScroll = false;
        // When the opposite edge lies more than SCROLL_EDGE_MARGIN inside the visible end, the
        // scroll is reduced by the shortfall and scrollBounds is capped at the current position in
        // that direction; resetTouchBounds runs first because it also reopens scrollBounds, and
        // arming restarts from this touch. Otherwise the scroll goes ahead, and the posted step
        // below restores MIN_HEIGHT.
        if ((fixPosition == FIX_POSITION_TOP || fixPosition == FIX_POSITION_BOTTOM) && deltaHeight > 0) {
            switch (fixPosition) {
                case FIX_POSITION_TOP:
                    int scrollEdge = canvas.getDrawingRect().top + getMainScrollView().getHeight() - SCROLL_EDGE_MARGIN;
                    disableScroll = lp.topMargin + lp.height > scrollEdge;
                    break;
                case FIX_POSITION_BOTTOM:
                    scrollEdge = canvas.getDrawingRect().top + SCROLL_EDGE_MARGIN;
                    disableScroll = lp.topMargin < scrollEdge;
                    break;
            }

            if (!disableScroll) {
                expandFlags = FLAG_NONE;
                resetTouchBounds();
                switch (fixPosition) {
                    case FIX_POSITION_TOP:
                        actualScrollDelta -= deltaHeight;
                        scrollBounds.bottom = getMainScrollView().getScrollY();
                        break;
                    case FIX_POSITION_BOTTOM:
                        actualScrollDelta += deltaHeight;
                        scrollBounds.top = getMainScrollView().getScrollY();
                        break;
                }
            }

        }
        // The target is clamped to scrollBounds; nothing is posted when it equals the current
        // position or canScrollBy refuses.
        final int scrollStart = getMainScrollView().getScrollY();
        int target = Math.max(scrollBounds.top, scrollStart + actualScrollDelta);
        final int finalTarget = target = Math.min(scrollBounds.bottom, target);
        if (getMainScrollView().getScrollY() == finalTarget) { // 如果不再需要滚动
            return;
        }
        if (!canScrollBy(target - scrollStart)) {
            return;
        }

        // Applied on the next animation frame, and only while the drag is still running. The
        // scroll view may clamp the position, so the suit is adjusted by the distance actually
        // scrolled, then grown back to MIN_HEIGHT if needed: for TOP the top moves up, for BOTTOM
        // only the height grows.
        ViewCompat.postOnAnimation(getAndroidView(), new Runnable() {
            @Override
            public void run() {
                if (animationGroup != null && animationGroup.isRunning()) {
                    getMainScrollView().setScrollY(finalTarget);
                    int finalActualScrollDelta = getMainScrollView().getScrollY() - scrollStart;

                    int finalNewTopMargin = lp.topMargin, finalNewHeight = lp.height;
                    switch (fixPosition) {
                        case FIX_POSITION_TOP:
                            finalNewHeight -= finalActualScrollDelta;
                            break;
                        case FIX_POSITION_BOTTOM:
                            finalNewTopMargin -= finalActualScrollDelta;
                            finalNewHeight += finalActualScrollDelta;
                            break;
                    }
                    int topDelta = MIN_HEIGHT - finalNewHeight;

                    if (topDelta > 0) {
                        finalNewHeight += topDelta;
                        switch (fixPosition) {
                            case FIX_POSITION_TOP:
                                finalNewTopMargin -= topDelta;
                                break;
                            case FIX_POSITION_BOTTOM:
                                break;
                        }
                    }

                    if (finalNewTopMargin != lp.topMargin || finalNewHeight != lp.height) {
                        lp.topMargin = finalNewTopMargin;
                        lp.height = finalNewHeight;
                        suitView.requestLayout();
                    }
                    notifyHostDrag();
                }
            }
        });
    }

    /**
     * Refuses a zero delta, and any downward delta once the scroll is within SCROLL_TOLERANCE of
     * its maximum, the container height minus the viewport height; upward deltas pass.
     */
    private boolean canScrollBy(int actualScrollDelta) {
        if (actualScrollDelta == 0) {
            return false;
        }
        if (actualScrollDelta > 0) {
            if (getMainScrollView().getScrollY() >= getItemContainer().getHeight() - getMainScrollView().getHeight() - SCROLL_TOLERANCE) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tells the host the suit's rectangle in container coordinates along with the edge that stays
     * in place: TOP and BOTTOM are swapped, because dragging the top handle leaves the bottom
     * where it is. Nothing is sent while a side direction is held or a page switch is pending.
     */
    private void notifyHostDrag() {
        int fix = fixPosition;
        switch (fixPosition) {
            case FIX_POSITION_TOP:
                fix = FIX_POSITION_BOTTOM;
                break;
            case FIX_POSITION_BOTTOM:
                fix = FIX_POSITION_TOP;
                break;

        }
        if (direction == Direction.None && !pageSwitching) {
            host.onSuitMoved(fix,
                    getSuitLeft(),
                    getSuitTop(),
                    getSuitRight(),
                    getSuitBottom());
        }
    }


    /**
     * Places the suit at the anchored rectangle plus the finger's offset from the anchor, then
     * clamps it to the visible area and to the content. Example: anchored top 400, anchor y 420,
     * finger y 470: the top becomes 450. Layout, handles, shadow and the host update only when a
     * margin actually changed.
     */
    private void moveSuitTo(float x, float y) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) suitView.getLayoutParams();
        int oldTopMargin = lp.topMargin, oldLeftMargin = lp.leftMargin;
        lp.topMargin = (int) (anchorRect.top + y - anchorPoint.y);
        lp.leftMargin = (int) (anchorRect.left + x - anchorPoint.x);
        clampToContainer(lp, fixPosition);
        clampSize(lp, fixPosition);
        hasMoved = oldTopMargin != lp.topMargin || oldLeftMargin != lp.leftMargin;
        if (hasMoved) {
            suitView.requestLayout();
            if (operationMode == OperationMode.EDITING) {
                updateEditButtonPositions();
            }
            updateShadow();
            notifyHostDrag();
        }
    }

    /**
     * Arms a direction once the finger has moved back from its extreme by more than DRAG_SLOP:
     * FLAG_UP when it is that far above the lowest point reached, FLAG_DOWN when that far below
     * the highest. The flags only accumulate until beginDrag or a capped resize clears them.
     */
    private void updateExpandFlags() {
        if (AUTO_SCROLL_ENABLED) {
            if (touchPoint.y - touchBounds.bottom < -DRAG_SLOP) {
                expandFlags |= FLAG_UP;
            }
            if (touchPoint.y - touchBounds.top > DRAG_SLOP) {
                expandFlags |= FLAG_DOWN;
            }
        }
    }

    /**
     * Uses suitRect from the last touch step. Example: a suit 200 px wide needs its left below -40
     * for Left, or its right beyond the canvas width plus 40 for Right.
     */
    private void updateEdgeDirection() {
        if (suitRect.left < 0.0f - suitView.getWidth() * EDGE_SWIPE_RATIO) {
            setDirection(Direction.Left);
        } else if (suitRect.right > canvas.getWidth() + suitView.getLayoutParams().width * EDGE_SWIPE_RATIO) {
            setDirection(Direction.Right);
        } else {
            setDirection(Direction.None);
        }
    }

    /**
     * Left or Right shows that side's indicator; None hides both.
     */
    private void updateEdgeViews() {
        switch (direction) {
            case Left:
                ViewUtils.setVisibilityIfChanged(leftEdgeView, View.VISIBLE);
                break;
            case Right:
                ViewUtils.setVisibilityIfChanged(rightEdgeView, View.VISIBLE);
                break;
            default:
                ViewUtils.setVisibilityIfChanged(leftEdgeView, View.GONE);
                ViewUtils.setVisibilityIfChanged(rightEdgeView, View.GONE);
                break;
        }
    }

    /**
     * Every direction change passes through here, so the indicators follow it.
     */
    private void setDirection(@NonNull Direction direction) {
        changeDirection(direction);
        updateEdgeViews();
    }

    /**
     * A side the host cannot switch to counts as None. A new side starts the timer; the same side
     * held for more than SWITCH_PAGE_DELAY_MS sends UNSET to the host, marks a switch as pending,
     * asks the host to switch, and resets to None so that timing starts over. Example: Left first
     * seen at 1000 ms and still held at 1600 ms triggers the switch.
     */
    private void changeDirection(@NonNull Direction direction) {
        if (direction != Direction.None && !host.canSwitchPage(direction)) {
            direction = Direction.None;
        }
        if (direction == Direction.None) {
            this.direction = direction;
            // Long.MAX_VALUE as the start time means no side is being timed.
            directionStartTime = Long.MAX_VALUE;
        } else {
            long now = SystemClock.elapsedRealtime();
            if (this.direction != direction) {
                this.direction = direction;
                directionStartTime = now;
            } else if ((now - directionStartTime) > SWITCH_PAGE_DELAY_MS) {
                host.onSuitMoved(FIX_POSITION_UNSET, 0, 0, 0, 0);
                pageSwitching = true;
                requestPageSwitch(direction, new Runnable() {
                    @Override
                    public void run() {
                        // After the page settles, the scroll view may sit somewhere else in the
                        // window; touch and anchor points are shifted by that movement so the suit
                        // keeps its offset under the finger. Example: if the scroll view moved
                        // from y 300 to y 280, both points gain 20.
                        int[] oldLocation = new int[]{scrollViewLocation[0], scrollViewLocation[1]};
                        updateContainerBounds();
                        touchPoint.x -= scrollViewLocation[0] - oldLocation[0];
                        touchPoint.y -= scrollViewLocation[1] - oldLocation[1];
                        anchorPoint.x -= scrollViewLocation[0] - oldLocation[0];
                        anchorPoint.y -= scrollViewLocation[1] - oldLocation[1];
                        pageSwitching = false;
                    }
                });
                setDirection(Direction.None);
            }
        }
    }

    /**
     * The completion runs from the ViewPager listener set up in the constructor, once scrolling is
     * idle.
     */
    private void requestPageSwitch(Direction direction, Runnable onSwitchFinished) {
        host.switchPage(direction);
        pendingPageRunnable = onSwitchFinished;
    }

    /**
     * Releases each frame runnable and the current group, if there is one.
     */
    public void cancelAnimations() {
        if (moveRunnable != null) {
            moveRunnable.release();
        }
        if (scrollRunnable != null) {
            scrollRunnable.release();
        }
        if (resizeRunnable != null) {
            resizeRunnable.release();
        }
        if (animationGroup != null) {
            animationGroup.release();
        }
    }

    /**
     * Only records state, and the frame runnables do the moving; suitRect is therefore saved
     * before this frame's move.
     */
    private void onDragMove(float x, float y) {
        setTouchPoint(x, y);
        saveSuitRect();
        updateExpandFlags();
    }

    /**
     * 作用：保存suit的矩形
     */
    private void saveSuitRect() {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) suitView.getLayoutParams();
        suitRect.set(lp.leftMargin,
                lp.topMargin,
                lp.leftMargin + lp.width,
                lp.topMargin + lp.height);
    }

    /**
     * Places the item where the suit is: copies the suit's view model back, moves the item into
     * the host's item container when it has another parent, and gives it the suit's window
     * position and size.
     */
    private void dropOnTarget(View itemView) {
        bindSuitModel(suitView, itemView);
        reparentItem();
        matchBounds(suitView, itemView);
        if (operationMode == OperationMode.EDITING) {
            updateEditButtonPositions();
        }
    }

    private void reparentItem() {
        ViewGroup parent = (ViewGroup) draggedItemView.getParent();
        moveChildBetween(parent, host.getConcreteItemDirectContainer());
    }

    /**
     * Does nothing when both parents are the same; a null parent on either side is skipped.
     */
    private void moveChildBetween(ViewGroup parentOld, ViewGroup parentNew) {
        if (parentOld == parentNew) {
            return;
        }
        if (parentOld != null) {
            parentOld.removeView(draggedItemView);
        }
        if (parentNew != null) {
            parentNew.addView(draggedItemView);
        }
    }

    private void setTouchPoint(float x, float y) {
        touchPoint.set(x, y);
        expandTouchBounds();
    }

    /**
     * Collapses touchBounds to the current touch and reopens scrollBounds to the full int range;
     * both then follow the new gesture.
     */
    private void resetTouchBounds() {
        touchBounds.set(touchPoint.x, touchPoint.y, touchPoint.x, touchPoint.y);
        scrollBounds.set(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    private void expandTouchBounds() {
        touchBounds.top = Math.min(touchBounds.top, touchPoint.y);
        touchBounds.bottom = Math.max(touchBounds.bottom, touchPoint.y);
        touchBounds.left = Math.min(touchBounds.left, touchPoint.x);
        touchBounds.right = Math.max(touchBounds.right, touchPoint.x);
    }

    /**
     * @see #containerBounds
     */
    private void updateContainerBounds() {
        // Recomputes, in canvas coordinates, the scroll view's padded viewport as the canvas
        // drawing rect, stretches both side indicators over it, and sets containerBounds to the
        // viewport less the insets. Example: scroll view at window y 300, canvas at 100, height
        // 1000, insets top 20 and bottom 10: y is 200, and containerBounds runs from 220 to 1190.
        getMainScrollView().getLocationInWindow(scrollViewLocation);
        canvas.getLocationInWindow(canvasLocation);
        int y = scrollViewLocation[1] - canvasLocation[1];
        canvas.setDrawingRect(new Rect(0,
                y + getMainScrollView().getPaddingTop(),
                0 + getMainScrollView().getWidth(),
                y + getMainScrollView().getHeight() - getMainScrollView().getPaddingBottom()));

        ViewGroup.MarginLayoutParams leftEdgeLp = (ViewGroup.MarginLayoutParams) leftEdgeView.getLayoutParams();
        leftEdgeLp.topMargin = canvas.getDrawingRect().top;
        leftEdgeLp.height = canvas.getDrawingRect().height();
        leftEdgeView.requestLayout();
        ViewGroup.MarginLayoutParams rightEdgeLp = (ViewGroup.MarginLayoutParams) rightEdgeView.getLayoutParams();
        rightEdgeLp.topMargin = leftEdgeLp.topMargin;
        rightEdgeLp.height = leftEdgeLp.height;
        rightEdgeView.requestLayout();

        int l = 0 + insets[INSET_LEFT];
        int t = y + insets[INSET_TOP];
        int r = 0 + getMainScrollView().getWidth() - insets[INSET_RIGHT];
        int b = y + getMainScrollView().getHeight() - insets[INSET_BOTTOM];
        containerBounds.set(l, t, r, b);
    }

    public Provider<ViewGroup> getOriginalParentProvider() {
        return originalParentProvider;
    }

    private enum OperationMode {
        IDLE,
        EDITING
    }

    /**
     * Runs several frame runnables as one: on each frame it calls them in array order, and it
     * takes its target and animation view from the first one, so it needs at least one runnable.
     */
    private class UIAnimationRunnableGroup<T> extends UIAnimationRunnable<T> {

        UIAnimationRunnable<T>[] runnables;

        public UIAnimationRunnableGroup(UIAnimationRunnable<T>... runnables) {
            super(runnables[0].targetRef.get());
            this.runnables = runnables;
        }

        @Override
        protected void onAnimationFrame(T object) {
            for (UIAnimationRunnable<T> runnable : runnables) {
                runnable.onAnimationFrame(object);
            }
        }

        @Override
        protected View getAnimationView(T object) {
            return runnables[0].getAnimationView(object);
        }
    }

    /**
     * Auto-scroll step for each frame, skipped while the suit is held past a side.
     */
    private static class ScrollOnDraggingProcessRunnable extends UIAnimationRunnable<DraggingSuit> {

        public ScrollOnDraggingProcessRunnable(DraggingSuit helper) {
            super(helper);
        }

        @Override
        protected View getAnimationView(DraggingSuit object) {
            return object.getWindow().getDecorView();
        }

        @Override
        protected void onAnimationFrame(DraggingSuit draggingSuit) {
            if (draggingSuit.direction != Direction.Left && draggingSuit.direction != Direction.Right) {
                draggingSuit.autoScrollByTouch(draggingSuit.containerBounds, draggingSuit.touchPoint);
            }
        }
    }

    /**
     * Resize step for each frame of a handle drag, timed against the window's decor view; it uses
     * the raw type, so it casts its target.
     */
    private static class InvokeTouchResizeRunnable extends UIAnimationRunnable {
        @Override
        protected View getAnimationView(Object object) {
            return getRootView((DraggingSuit) object);
        }

        @Override
        protected void onAnimationFrame(Object object) {
            invokeResize((DraggingSuit) object);
        }

        public InvokeTouchResizeRunnable(DraggingSuit suit) {
            super(suit);
        }

        protected void invokeResize(DraggingSuit suit) {
            suit.relocateToTouch();
        }

        protected View getRootView(DraggingSuit suit) {
            return suit.getWindow().getDecorView();
        }
    }

    /**
     * Free-move step for each frame, with the same structure as the resize runnable.
     */
    private static class InvokeTouchMoveRunnable extends UIAnimationRunnable {
        @Override
        protected View getAnimationView(Object object) {
            return getRootView((DraggingSuit) object);
        }

        @Override
        protected void onAnimationFrame(Object object) {
            invokeMove((DraggingSuit) object);
        }

        public InvokeTouchMoveRunnable(DraggingSuit suit) {
            super(suit);
        }

        protected void invokeMove(DraggingSuit suit) {
            suit.moveOnFrame();
        }

        protected View getRootView(DraggingSuit suit) {
            return suit.getWindow().getDecorView();
        }
    }

    /**
     * Turns platform drag events on the canvas into the suit's begin, move and end calls; the
     * first ACTION_DRAG_LOCATION begins the drag, and location events give coordinates relative to
     * the canvas.
     */
    private class ItemPositionDragListener implements View.OnDragListener {
        private boolean isDragStarted;

        @Override
        public boolean onDrag(View itemView, DragEvent event) {
            // Returning true for every event, ACTION_DRAG_STARTED included, keeps the canvas
            // receiving the rest of the drag.
            dispatchDragEvent(event);
            return true;
        }

        @DebugLog
        private void dispatchDragEvent(DragEvent event) {
            switch (event.getAction()) {

                case DragEvent.ACTION_DRAG_ENDED:
                    final View draggedView = (View) event.getLocalState();
                    // When no location event arrived, the drag is begun at the pressed event's raw
                    // position and ended on a later message.
                    if (!isDragStarted) {
                        startMove(draggedView, pressedEvent.getRawX(), pressedEvent.getRawY());
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                endItemDrag(draggedView);
                            }
                        });
                    } else {
                        endItemDrag(draggedView);
                    }
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    startMove((View) event.getLocalState(), event.getX(), event.getY());
                    break;
            }
        }

        /**
         * Begins at most once per drag; endItemDrag resets isDragStarted.
         */
        private void startMove(View itemView, float x, float y) {
            if (!isDragStarted) {
                isDragStarted = true;
                beginDragAt(itemView, x, y);
            }
            moveTo(x, y);
        }

        private void beginDragAt(View itemView, float x, float y) {
            beginDrag(itemView, x, y, FIX_POSITION_FREE);
        }

        private void moveTo(float x, float y) {
            onItemMove(x, y);
        }

        /**
         * The item becomes visible after the drop, whatever its visibility was before.
         */
        private void endItemDrag(View itemView) {
            isDragStarted = false;
            finishItemDrag(itemView);
            itemView.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Handles an item's touches outside a drag: it tracks the press for the long-press timer,
     * keeps the latest event, and performs a click on a release within the slop that was not
     * cancelled. It always returns true, so the item keeps receiving the gesture.
     */
    private final class MyTouchListener implements View.OnTouchListener {
        private float downX;
        private float downY;
        private boolean isClick;
        private boolean isCancelled;

        /**
         * pressedEvent is this listener's own copy; the previous copy is recycled first.
         */
        private void keepPressedEvent(MotionEvent event) {
            if (pressedEvent != null) {
                pressedEvent.recycle();
            }
            pressedEvent = MotionEvent.obtain(event);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressedView = v;
                    keepPressedEvent(event);
                    scheduleLongPress(true);
                    downX = event.getRawX();
                    downY = event.getRawY();
                    isClick = true;
                    isCancelled = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    keepPressedEvent(event);
                    isClick &= ViewUtils.isWithinTouchSlop(event.getRawX(), event.getRawY(), downX, downY);
                    break;
                case MotionEvent.ACTION_UP:
                    // Falls through into the cancel case, so a release also stops the long-press
                    // timer and clears pressedView.
                    if (!isCancelled && isClick && ViewUtils.isWithinTouchSlop(event.getRawX(), event.getRawY(), downX, downY)) {
                        v.performClick();
                    }
                case MotionEvent.ACTION_CANCEL:
                    scheduleLongPress(false);
                    pressedView = null;
                    // isCancelled stays set until the next ACTION_DOWN, which blocks a click if an
                    // UP still follows.
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        isCancelled = true;
                    }
                    break;
            }
            return true;
        }
    }
}
