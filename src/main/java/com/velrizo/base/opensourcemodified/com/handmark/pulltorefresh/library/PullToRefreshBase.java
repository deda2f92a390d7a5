/*
 * Stacks three children vertically: the header loading layout, a frame holding the refreshable
 * view that takes the remaining height, and the footer loading layout. Negative padding keeps the
 * two loading layouts out of sight. onInterceptTouchEvent claims a gesture once the subclass
 * reports the view is at its start or end and the finger passes the touch slop. onTouchEvent then
 * passes each move to pullEvent, which scrolls this whole layout and moves the state the loading
 * layouts display. Release animates scrollY back to 0, and the end of that animation resets the
 * state.
 */
package com.velrizo.base.opensourcemodified.com.handmark.pulltorefresh.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a scrollable view (the refreshable view). When that view is at its start (or end) and the
 * user keeps dragging, the whole wrapper scrolls instead, damped by the friction and limited by the
 * maximum pull distances, showing the loading layout above (or below) it. On release it scrolls back
 * to rest.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * DISABLED makes both touch handlers return false before doing anything else.
     */
    public enum Mode {
        // 不可拉动
        DISABLED,
        // 只能从顶部下拉
        PULL_FROM_START,
        // 只能从底部上拉
        PULL_FROM_END,
        BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum AnimationStyle {
        ROTATE,
        FLIP
    }

    /**
     * Only the loading layouts react to these states. PULL_TO_REFRESH holds while the pull is
     * shorter than the layout's content, RELEASE_TO_REFRESH once it reaches it, and RESET after
     * the bounce back.
     */
    enum State {
        RESET,
        PULL_TO_REFRESH,
        RELEASE_TO_REFRESH
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    /**
     * Finger distance is divided by this value, so a 100 px drag scrolls the view 50 px.
     */
    private static final float DEFAULT_FRICTION = 2.0f;
    private static final int DEFAULT_SCROLL_DURATION_MS = 200;
    private static final float DEFAULT_SCALE_FACTOR = 1.0f;

    private Mode mode;
    private AnimationStyle animationStyle;
    private State state = State.RESET;
    /**
     * Direction of the current drag, set by startDrag. It picks the header or the footer and the
     * sign of the scroll; while it is null, setState uses the header.
     */
    private Mode currentPullMode;

    private T refreshableView;
    private FrameLayout refreshableViewWrapper;
    private ILoadingLayout headerLayout;
    private ILoadingLayout footerLayout;

    private int touchSlop;
    /**
     * Where the pull is measured from. It is set on ACTION_DOWN only while the view is ready, and
     * startDrag does not move it, so the slop travelled before the takeover counts toward the
     * pull.
     */
    private float initialMotionX;
    private float initialMotionY;
    private float lastMotionX;
    private float lastMotionY;
    private boolean isBeingDragged;

    // <= 0: 默认的最大拉动距离
    private int maxPullScrollFromStart;
    /**
     * Same rule as the start limit: zero or less means the default distance.
     */
    private int maxPullScrollFromEnd;
    // < 0: 超过最大距离后不再移动; 否则超出部分按此比例移动
    private float finalSlopeForStart = -1f;

    private ValueAnimator scrollAnimator;
    private final List<OnScrollChangedListener> scrollChangedListeners = new ArrayList<>();

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null, Mode.PULL_FROM_START, AnimationStyle.ROTATE);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, Mode.PULL_FROM_START, AnimationStyle.ROTATE);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        init(context, null, mode, AnimationStyle.ROTATE);
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        super(context);
        init(context, null, mode, animStyle);
    }

    /**
     * createRefreshableView is called from this constructor, so in a subclass it runs before that
     * subclass's field initializers and constructor body.
     */
    private void init(Context context, AttributeSet attrs, Mode mode, AnimationStyle animStyle) {
        setOrientation(LinearLayout.VERTICAL);
        this.mode = mode;
        this.animationStyle = animStyle;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        refreshableView = (T) createRefreshableView(context, attrs);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Height 0 with weight 1 gives the wrapper whatever height the loading layouts leave;
        // index -1 appends it.
        super.addView(refreshableViewWrapper, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

        // super.addView bypasses the override below, which could put the loading layouts inside
        // the refreshable view. Index 0 places the header above the wrapper, and -1 places the
        // footer after it.
        headerLayout = createLoadingLayout(context, Mode.PULL_FROM_START, null);
        footerLayout = createLoadingLayout(context, Mode.PULL_FROM_END, null);
        // Each loading layout is as tall as its content.
        super.addView(headerLayout.getAndroidView(), 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerLayout.getContentSize()));
        super.addView(footerLayout.getAndroidView(), -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerLayout.getContentSize()));
    }

    protected abstract View createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Children given to this view (e.g. from a layout file) go into the refreshable view.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // AdapterView throws UnsupportedOperationException from addView, so such views, and views
        // that are not ViewGroups, leave the child in this layout.
        if (refreshableView instanceof ViewGroup && !(refreshableView instanceof AdapterView)) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    protected ILoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        return new OverScrollConstants.TransparentLoadingLayout(context);
    }

    protected float getFriction() {
        return DEFAULT_FRICTION;
    }

    protected float getScaleFactor() {
        return DEFAULT_SCALE_FACTOR;
    }

    protected int getPullToRefreshScrollDuration() {
        return DEFAULT_SCROLL_DURATION_MS;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    protected Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public AnimationStyle getAnimationStyle() {
        return animationStyle;
    }

    /**
     * Default limit of a pull: the wrapper's height divided by the friction.
     */
    public int getDefaultMaxPullScrollDistance() {
        // For a height of 1200 px and friction 2 this is 600 px; before the first layout the
        // height is 0, so the limit is 0.
        return Math.round(getHeight() / getFriction());
    }

    public void setMaxPullScrollFromStart(int distance) {
        maxPullScrollFromStart = distance;
    }

    public void setMaxPullScrollFromEnd(int distance) {
        maxPullScrollFromEnd = distance;
    }

    public void setFinalSlopeForStart(float slope) {
        finalSlopeForStart = slope;
    }

    public void addOnScrollChangedListener(OnScrollChangedListener listener) {
        if (!scrollChangedListeners.contains(listener)) {
            scrollChangedListeners.add(listener);
        }
    }

    public void removeOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollChangedListeners.remove(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Iterates over a copy so a listener may remove itself during the callback.
        for (OnScrollChangedListener listener : new ArrayList<>(scrollChangedListeners)) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    /**
     * The loading layouts sit just outside the visible area: the negative paddings move them out,
     * and the refreshable view keeps the whole height.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // With a header measured at 120 px, the top padding becomes -120, which puts the header
        // just above the visible area.
        int top = -headerLayout.getAndroidView().getMeasuredHeight();
        int bottom = -footerLayout.getAndroidView().getMeasuredHeight();
        // Padding and re-measure happen only when a loading layout's measured height has changed,
        // so ordinary layout passes skip them.
        if (getPaddingTop() != top || getPaddingBottom() != bottom) {
            setPadding(getPaddingLeft(), top, getPaddingRight(), bottom);
            // Padding changes the space of the weighted wrapper; measure again.
            measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
        }
        super.onLayout(changed, l, t, r, b);
    }

    private boolean isReadyForPull() {
        Mode m = getMode();
        return (m.permitsPullFromStart() && isReadyForPullStart()) || (m.permitsPullFromEnd() && isReadyForPullEnd());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (getMode() == Mode.DISABLED) {
            return false;
        }
        int action = event.getActionMasked();
        // Lift or cancel clears the drag flag and is never intercepted.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isBeingDragged = false;
            return false;
        }
        // Once a drag has been taken over, every further event of the gesture is claimed.
        if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN is never intercepted here, so the child still receives it; only the
                // start point is recorded.
                if (isReadyForPull()) {
                    lastMotionY = initialMotionY = event.getY();
                    lastMotionX = initialMotionX = event.getX();
                    isBeingDragged = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isReadyForPull()) {
                    float y = event.getY();
                    float x = event.getX();
                    float dy = y - lastMotionY;
                    float dx = x - lastMotionX;
                    // With a slop of 8, dy 10 and dx 4 start a drag, while dy 10 with dx 12 counts
                    // as horizontal and is left to the child.
                    if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                        Mode m = getMode();
                        // A finger moving down pulls from the start and one moving up pulls from
                        // the end; when the view is ready at both ends, the sign of dy decides.
                        if (m.permitsPullFromStart() && dy >= 1f && isReadyForPullStart()) {
                            startDrag(Mode.PULL_FROM_START, x, y);
                        } else if (m.permitsPullFromEnd() && dy <= -1f && isReadyForPullEnd()) {
                            startDrag(Mode.PULL_FROM_END, x, y);
                        }
                    }
                }
                break;
        }
        return isBeingDragged;
    }

    private void startDrag(Mode pullMode, float x, float y) {
        lastMotionY = y;
        lastMotionX = x;
        // The flag is set before the cancel below because cancelling a running animator calls
        // onAnimationEnd, and that listener resets the state only when no drag is in progress.
        isBeingDragged = true;
        currentPullMode = pullMode;
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getMode() == Mode.DISABLED) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // When no child consumed the down event, this view claims the gesture as long as
                // it is ready to be pulled.
                if (isReadyForPull()) {
                    lastMotionY = initialMotionY = event.getY();
                    lastMotionX = initialMotionX = event.getX();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (isBeingDragged) {
                    lastMotionY = event.getY();
                    lastMotionX = event.getX();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    // Nothing refreshes here: every release bounces back to rest.
                    smoothScrollTo(0);
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Drag distance / friction, limited by the maximum pull; past the start limit it grows by the
     * final slope when one is set (>= 0).
     */
    private void pullEvent() {
        // Example: a down at y 100 and a move to y 700 give (100 - 700) / 2 = -300. A start limit
        // of 200 turns that into -200, or into -(200 + 100 * 0.5) = -250 with slope 0.5.
        int value;
        int maxPull;
        ILoadingLayout layout;
        if (currentPullMode == Mode.PULL_FROM_END) {
            // End pulls use only the upward finger distance. A down at 500 and a move to 300 give
            // 200 / 2 = 100, which is then clamped to the end limit.
            value = Math.round(Math.max(initialMotionY - lastMotionY, 0) / getFriction());
            maxPull = maxPullScrollFromEnd > 0 ? maxPullScrollFromEnd : getDefaultMaxPullScrollDistance();
            if (value > maxPull) {
                value = maxPull;
            }
            layout = footerLayout;
        } else {
            // Start pulls keep only the downward distance, as a negative scroll that reveals the
            // header; a finger above its down point gives 0.
            value = Math.round(Math.min(initialMotionY - lastMotionY, 0) / getFriction());
            maxPull = maxPullScrollFromStart > 0 ? maxPullScrollFromStart : getDefaultMaxPullScrollDistance();
            if (-value > maxPull) {
                value = finalSlopeForStart >= 0 ? -Math.round(maxPull + (-value - maxPull) * finalSlopeForStart) : -maxPull;
            }
            layout = headerLayout;
        }
        // Scrolls this whole layout, not the refreshable view; onScrollChanged then tells the
        // listeners.
        scrollTo(0, value);

        if (value != 0) {
            // The minimum of 1 avoids division by zero. A scroll of -60 with a 120 px layout
            // passes 0.5 to onPull at scale factor 1.
            int contentSize = Math.max(1, layout.getContentSize());
            layout.onPull(Math.abs(value) * getScaleFactor() / contentSize);
            // Falling below the content size enters PULL_TO_REFRESH, including when backing off
            // from RELEASE_TO_REFRESH; reaching it from PULL_TO_REFRESH enters RELEASE_TO_REFRESH.
            if (state != State.PULL_TO_REFRESH && Math.abs(value) < contentSize) {
                setState(State.PULL_TO_REFRESH);
            } else if (state == State.PULL_TO_REFRESH && Math.abs(value) >= contentSize) {
                setState(State.RELEASE_TO_REFRESH);
            }
        }
    }

    private void setState(State newState) {
        state = newState;
        // RESET restores both layouts; the other states touch only the layout of the current
        // direction.
        ILoadingLayout layout = currentPullMode == Mode.PULL_FROM_END ? footerLayout : headerLayout;
        switch (newState) {
            case RESET:
                headerLayout.reset();
                footerLayout.reset();
                break;
            case PULL_TO_REFRESH:
                layout.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                layout.releaseToRefresh();
                break;
        }
    }

    private void smoothScrollTo(int target) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        // Animates from the current scrollY, for example -250, to the target over the scroll
        // duration, slowing toward the end; any earlier animation is cancelled first.
        scrollAnimator = ValueAnimator.ofInt(getScrollY(), target);
        scrollAnimator.setDuration(getPullToRefreshScrollDuration());
        scrollAnimator.setInterpolator(new DecelerateInterpolator());
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        scrollAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A drag that started during the bounce keeps its state.
                if (!isBeingDragged) {
                    setState(State.RESET);
                }
            }
        });
        scrollAnimator.start();
    }
}
