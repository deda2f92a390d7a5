package com.velrizo.moment.vm.secondary;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   : 筛选按钮组的ViewModel
 * </pre>
 */
public class HotActFilterBtnGroupViewModel implements IViewModel{

    /**
     * The constructor replaces this empty list with its argument, so passing null leaves buttons
     * null.
     */
    private List<HotActFilterBtnViewModel> buttons = new ArrayList<>();
    /**
     * selectedIndex is never checked against the size of buttons.
     */
    private int selectedIndex;

    public HotActFilterBtnGroupViewModel(int selectedIndex, List<HotActFilterBtnViewModel> buttons) {
        this.selectedIndex = selectedIndex;
        this.buttons = buttons;
    }

    public List<HotActFilterBtnViewModel> getButtons() {
        return buttons;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void bindUi(IUI iui) {

    }

    @Override
    public void release() {

    }

    @Override
    public IUI getUi() {
        return null;
    }
}
