/*
 * Base model for the repeat-rule picker. It holds the current RepeatMode and an end time, and
 * leaves closing and submitting to subclasses. Its fragment binding is a no-op, so getUi returns
 * null unless a subclass overrides getFragment.
 */
package com.velrizo.editevent.vm;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.calendar.utils.RepeatMode;
import com.velrizo.editevent.fragment.EditRepeatRRuleFragment;

public abstract class EditRepeatRRuleFragmentVM implements IViewModel{

    private RepeatMode repeatMode;
    /**
     * -1 until setEndTime is called, so callers can tell when no end time has been set.
     */
    private long endTimeMillis = -1L;
    //region IViewModel
    @Override
    public IUI getUi() {
        return getFragment();
    }

    @Override
    public void bindUi(IUI iUi) {
        // The cast throws ClassCastException for any other IUI.
        bindFragment((EditRepeatRRuleFragment) iUi);
    }

    public void bindFragment(EditRepeatRRuleFragment fragment) {

    }

    public EditRepeatRRuleFragment getFragment() {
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

    public long getEndTime() {
        return endTimeMillis;
    }

    public void setEndTime(long endTimeMillis) {
        this.endTimeMillis = endTimeMillis;
    }

    /**
     * 关闭重复设置页 (the close button)
     */
    public abstract boolean closeEditor();

    /**
     * 提交选中的重复规则并关闭本页；返回 true 表示已接受
     */
    public abstract boolean submitRepeatMode(RepeatMode repeatMode);
}
