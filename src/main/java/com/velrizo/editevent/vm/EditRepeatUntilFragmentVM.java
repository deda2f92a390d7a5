/*
 * Base model for the repeat-until picker. It stores the repeat mode and the until time and leaves
 * mode changes and closing to subclasses. Its fragment binding is a no-op, so getUi returns null
 * by default.
 */
package com.velrizo.editevent.vm;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.calendar.utils.RepeatMode;
import com.velrizo.editevent.fragment.EditRepeatUntilFragment;

public abstract class EditRepeatUntilFragmentVM implements IViewModel {
    RepeatMode repeatMode;
    /**
     * Starts at 0 until setUntilTime is called.
     */
    long untilTime;

    //region IViewModel
    @Override
    public IUI getUi() {
        return getFragment();
    }

    @Override
    public void bindUi(IUI iUi) {
        // The cast throws ClassCastException for any other IUI.
        bindFragment((EditRepeatUntilFragment) iUi);
    }

    public void bindFragment(EditRepeatUntilFragment fragment) {

    }

    public EditRepeatUntilFragment getFragment() {
        return null;
    }
    //endregion

    @Override
    public void release() {

    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public long getUntilTime() {
        return untilTime;
    }

    public void setUntilTime(long untilTime) {
        this.untilTime = untilTime;
    }

    public abstract void onRepeatModeChanged(RepeatMode repeatMode);

    public abstract boolean closeEditor();
}
