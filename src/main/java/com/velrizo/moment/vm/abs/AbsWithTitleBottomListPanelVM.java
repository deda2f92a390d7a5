/*
 * Base for view models of bottom panels that show a title above a list of choices. bindUi stores
 * the bound WithTitleBottomListPanel. getUi and getDialog both return that stored panel, so both
 * are null until bindUi or setPanel has run. Each subclass turns the choices into a RecyclerView
 * adapter through createAdapter. The title and the list are kept as given, and the list is not
 * copied.
 */
package com.velrizo.moment.vm.abs;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.detail.vm.abs.DialogUIProvider;
import com.velrizo.moment.widget.WithTitleBottomListPanel;

import java.util.List;

public abstract class AbsWithTitleBottomListPanelVM implements IViewModel, DialogUIProvider {

    private WithTitleBottomListPanel panel;


    private CharSequence title;
    /**
     * The wildcard element type lets subclasses pass a list of any IViewModel subtype, such as a
     * list of ColorButtonViewModel.
     */
    private List<? extends IViewModel> choices;

    @Override
    public void bindUi(IUI iui) {
        // The cast means only a WithTitleBottomListPanel can be bound; any other IUI throws
        // ClassCastException.
        setPanel((WithTitleBottomListPanel) iui);
    }

    @Override
    public void release() {

    }

    @Override
    public DialogInterface getDialog() {
        // The panel is returned as the DialogInterface itself, so dismissing through this handle
        // acts on the same object that getUi returns.
        return getPanel();
    }

    @Override
    public IUI getUi() {
        return getPanel();
    }

    /**
     * 创建一种新的PRPanelVM
     * @param title  弹出层的顶部标题
     * @param choices 弹出并显示的  选择按钮
     */
    public AbsWithTitleBottomListPanelVM(CharSequence title, List<? extends IViewModel> choices) {
        this.title = title;
        this.choices = choices;
    }

    /**
     * Must not return null. The activity is supplied by the caller for building the adapter.
     */
    @NonNull
    public abstract RecyclerView.Adapter createAdapter(Activity activity);

    public void setPanel(WithTitleBottomListPanel panel) {
        this.panel = panel;
    }

    public WithTitleBottomListPanel getPanel() {

        return panel;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public List<? extends IViewModel> getChoices() {
        return choices;
    }

    public void setChoices(List<? extends IViewModel> choices) {
        this.choices = choices;
    }
}
