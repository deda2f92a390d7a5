// Stand-in for antistatic.spinnerwheel.AbstractWheel (android-spinnerwheel, not served by Maven
// Central). Written from the callers: a wheel of items from a WheelViewAdapter, one of which is the
// current item; dragged and flung by touch, it settles on the nearest item and tells its
// OnWheelScrollListeners when scrolling starts (onScrollingStarted) and stops (onScrollingFinished).
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Dragging, flinging and settling all go through doScroll, justify and computeScroll, which move
 * the item strip and step currentItem as whole items pass. The library's wheel also offers
 * changing and clicking listeners and an animated setCurrentItem; this stub has none of them.
 */
public abstract class AbstractWheel extends FrameLayout {

    /**
     * The number of visible items is fixed at five here, whereas the library's wheel takes it from
     * setVisibleItems or an XML attribute.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int JUSTIFY_DURATION = 200;

    protected WheelViewAdapter viewAdapter;
    protected int currentItem;
    protected boolean cyclic;
    /** Pixel offset of the items from their resting place; positive moves them down. */
    protected int scrollingOffset;
    protected final LinearLayout itemsLayout;

    private final List<OnWheelScrollListener> scrollListeners = new ArrayList<>();
    private final List<View> recycledItems = new ArrayList<>();
    private final Scroller scroller;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private float lastTouchY;
    private int lastScrollerY;
    private boolean scrolling;
    private boolean justifying;
    private int itemHeight;

    public AbstractWheel(Context context) {
        this(context, null);
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL));
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        setClipChildren(true);
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        recycledItems.clear();
        int count = getItemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        invalidateItemsLayout(true);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Selects an item; on a cyclic wheel any index is taken round, otherwise it is clamped. */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        index = normalize(index, count);
        scroller.forceFinished(true);
        justifying = false;
        scrollingOffset = 0;
        // Nothing is notified when the item changes here, whereas the library's wheel tells its
        // OnWheelChangedListeners whenever the current item changes.
        if (index != currentItem) {
            currentItem = index;
            invalidateItemsLayout(false);
        }
        itemsLayout.setTranslationY(0);
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidateItemsLayout(false);
    }

    /** Adds a listener told when scrolling starts and stops. */
    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollListeners.add(listener);
    }

    /** Rebuilds the shown items around the current item; clearCaches also drops reusable views. */
    public void invalidateItemsLayout(boolean clearCaches) {
        if (clearCaches) {
            recycledItems.clear();
        }
        for (int k = 0; k < itemsLayout.getChildCount(); k++) {
            recycledItems.add(itemsLayout.getChildAt(k));
        }
        itemsLayout.removeAllViews();
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int offset = -half; offset <= half; offset++) {
            int index = currentItem + offset;
            boolean valid = cyclic || (index >= 0 && index < count);
            View convert = recycledItems.isEmpty() ? null : recycledItems.remove(recycledItems.size() - 1);
            View item = valid ? viewAdapter.getItem(normalize(index, count), offset == 0, convert, itemsLayout)
                    : viewAdapter.getEmptyItem(null, itemsLayout);
            if (item == null) {
                item = new View(getContext());
            }
            if (item.getParent() instanceof ViewGroup) {
                ((ViewGroup) item.getParent()).removeView(item);
            }
            onItemAdded(item, offset == 0);
            itemsLayout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    itemHeight > 0 ? itemHeight : LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        itemsLayout.setTranslationY(scrollingOffset);
    }

    /** Lets subclasses style an item as it is placed. */
    protected void onItemAdded(View item, boolean isCenterItem) {
    }

    protected int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private int normalize(int index, int count) {
        if (cyclic) {
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mode != MeasureSpec.EXACTLY) {
            // Wrapping: as tall as VISIBLE_ITEMS items at their natural height.
            int natural = naturalItemHeight(widthMeasureSpec) * VISIBLE_ITEMS;
            height = mode == MeasureSpec.AT_MOST && natural > 0 ? Math.min(height, natural) : natural;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        int newItemHeight = height / VISIBLE_ITEMS;
        if (newItemHeight != itemHeight) {
            itemHeight = newItemHeight;
            for (int k = 0; k < itemsLayout.getChildCount(); k++) {
                View child = itemsLayout.getChildAt(k);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                params.height = itemHeight > 0 ? itemHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
                child.setLayoutParams(params);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int naturalItemHeight(int widthMeasureSpec) {
        if (itemsLayout.getChildCount() == 0) {
            return 0;
        }
        View child = itemsLayout.getChildAt(itemsLayout.getChildCount() / 2);
        child.measure(getChildMeasureSpec(widthMeasureSpec, 0, ViewGroup.LayoutParams.MATCH_PARENT),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return child.getMeasuredHeight();
    }

    private int itemHeight() {
        if (itemHeight > 0) {
            return itemHeight;
        }
        View first = itemsLayout.getChildCount() > 0 ? itemsLayout.getChildAt(0) : null;
        int height = first == null ? 0 : first.getHeight();
        return height > 0 ? height : Math.max(1, getHeight() / VISIBLE_ITEMS);
    }

    /** Moves the items by delta pixels, stepping the current item each time a whole item passes. */
    protected void doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int height = itemHeight();
        scrollingOffset += delta;
        int steps = scrollingOffset / height;
        int target = currentItem - steps;
        if (!cyclic) {
            if (target < 0) {
                steps = currentItem;
                target = 0;
                scrollingOffset = Math.min(scrollingOffset, steps * height + height / 2);
            } else if (target >= count) {
                steps = currentItem - (count - 1);
                target = count - 1;
                scrollingOffset = Math.max(scrollingOffset, steps * height - height / 2);
            }
        }
        if (steps != 0) {
            scrollingOffset -= steps * height;
            currentItem = normalize(target, count);
            invalidateItemsLayout(false);
        }
        itemsLayout.setTranslationY(scrollingOffset);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                justifying = false;
                lastTouchY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                startScrolling();
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                int delta = (int) (y - lastTouchY);
                if (delta != 0) {
                    lastTouchY = y;
                    doScroll(delta);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    lastScrollerY = 0;
                    justifying = false;
                    scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    invalidate();
                } else {
                    justify();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Settles on the nearest item by animating the leftover offset to zero. */
    private void justify() {
        int height = itemHeight();
        int distance = -scrollingOffset;
        if (scrollingOffset > height / 2) {
            distance = height - scrollingOffset;
        } else if (scrollingOffset < -height / 2) {
            distance = -height - scrollingOffset;
        }
        if (distance == 0) {
            finishScrolling();
            return;
        }
        justifying = true;
        lastScrollerY = 0;
        scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (!scrolling) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = y - lastScrollerY;
            lastScrollerY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            if (scroller.isFinished()) {
                afterScrollerStops();
            } else {
                postInvalidateOnAnimation();
            }
        } else if (scroller.isFinished() && velocityTracker == null) {
            afterScrollerStops();
        }
    }

    private void afterScrollerStops() {
        if (justifying) {
            justifying = false;
            scrollingOffset = 0;
            itemsLayout.setTranslationY(0);
            finishScrolling();
        } else {
            justify();
        }
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }
}
