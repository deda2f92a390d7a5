// Stand-in for antistatic.spinnerwheel.OnWheelScrollListener (android-spinnerwheel, not served by
// Maven Central). Written from the callers: onScrollingStarted(...) when a wheel starts scrolling,
// onScrollingFinished(...) when it stops.
package antistatic.spinnerwheel;

public interface OnWheelScrollListener {

    /** The wheel started scrolling (a touch drag or a fling began). */
    void onScrollingStarted(AbstractWheel wheel);

    /** The wheel stopped scrolling and rests on its current item. */
    void onScrollingFinished(AbstractWheel wheel);
}
