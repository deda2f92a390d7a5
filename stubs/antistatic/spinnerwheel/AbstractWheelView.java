// Stand-in for antistatic.spinnerwheel.AbstractWheelView (android-spinnerwheel, not served by Maven
// Central). Written from the callers: a wheel whose items away from the centre are shown faded by
// the passive coefficient.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class AbstractWheelView extends AbstractWheel {

    private float passiveCoeff = 0.7F;

    public AbstractWheelView(Context context) {
        super(context);
    }

    public AbstractWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Opacity (0..1) of the items that are not the current one. */
    public void setPassiveCoeff(float coeff) {
        passiveCoeff = Math.max(0F, Math.min(1F, coeff));
        invalidateItemsLayout(false);
    }

    @Override
    protected void onItemAdded(View item, boolean isCenterItem) {
        item.setAlpha(isCenterItem ? 1F : passiveCoeff);
    }
}
