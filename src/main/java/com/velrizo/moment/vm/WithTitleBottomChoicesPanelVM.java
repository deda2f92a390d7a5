/*
 * Bottom panel view model that shows a title above a list of ColorButtonViewModel choices. The
 * base class stores the title and the list. createAdapter wraps that list in a SingleTypeAdapter
 * that renders each choice with WithTitleBottomChoicesPanelItemView.
 */
package com.velrizo.moment.vm;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.velrizo.base.widget.recyclerview.SingleTypeAdapter;
import com.velrizo.moment.vm.abs.AbsWithTitleBottomListPanelVM;
import com.velrizo.moment.widget.WithTitleBottomChoicesPanelItemView;

import java.util.List;

/**
 * <pre>
 *     desc   : 带对话框的、指定数量的Choices如何展示
 * </pre>
 */
public class WithTitleBottomChoicesPanelVM extends AbsWithTitleBottomListPanelVM {

    /**
     * 创建一种新的PRVM
     * @param title  弹出层的顶部标题
     * @param choices 弹出并显示的  选择按钮
     */
    public WithTitleBottomChoicesPanelVM(CharSequence title, List<ColorButtonViewModel> choices) {
        super(title, choices);
    }

    @Override
    @NonNull
    public RecyclerView.Adapter createAdapter(Activity activity) {
        // The adapter gets the list that getChoices returns at call time, so a later setChoices
        // replaces the field but not the list held by an adapter already built.
        return new SingleTypeAdapter<>(activity, getChoices(), WithTitleBottomChoicesPanelItemView.class);
    }
}
