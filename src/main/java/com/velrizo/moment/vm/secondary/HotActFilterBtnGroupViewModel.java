/*
 * Groups the filter buttons of one row with a shared button size in pixels. The constructor keeps
 * the caller's list object in place of the initial empty ArrayList. Later changes to that list
 * therefore show through getButtons, and passing null leaves the field null.
 */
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

    private List<HotActFilterBtnViewModel> buttons = new ArrayList<>();
    /**
     * Width and height of every button, in pixels.
     */
    private int buttonSize;

    public HotActFilterBtnGroupViewModel(int buttonSize, List<HotActFilterBtnViewModel> buttons) {
        this.buttonSize = buttonSize;
        this.buttons = buttons;
    }

    public List<HotActFilterBtnViewModel> getButtons() {
        return buttons;
    }

    public int getButtonSize() {
        return buttonSize;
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
