// Stand-in for antistatic.spinnerwheel.OnWheelScrollListener (android-spinnerwheel, not served by
// Maven Central). Written from the callers: a(...) when a wheel starts scrolling, b(...) when it stops.
package antistatic.spinnerwheel;

public interface OnWheelScrollListener {

    /** The wheel started scrolling (a touch drag or a fling began). */
    void a(AbstractWheel wheel);

    /** The wheel stopped scrolling and rests on its current item. */
    void b(AbstractWheel wheel);
}
