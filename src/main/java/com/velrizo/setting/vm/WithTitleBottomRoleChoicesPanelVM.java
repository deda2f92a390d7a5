/*
 * Builds a bottom list panel whose choices are drawn by a multi-type adapter, from the title and
 * choices given to the base class. A per-instance map pairs each choice view-model class with the
 * view class that renders it, and createAdapter hands that map and the current choices to the
 * adapter.
 */
package com.velrizo.setting.vm;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.velrizo.base.IViewModel;
import com.velrizo.base.widget.recyclerview.MultiTypeAdapter;
import com.velrizo.moment.vm.ColorButtonViewModel;
import com.velrizo.moment.vm.abs.AbsWithTitleBottomListPanelVM;
import com.velrizo.moment.widget.WithTitleBottomChoicesPanelItemView;
import com.velrizo.setting.widget.VerticalTitleAndDescTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WithTitleBottomRoleChoicesPanelVM extends AbsWithTitleBottomListPanelVM {

    /**
     * Filled once in the constructor with two entries; a choice of any other class has no view
     * paired here.
     */
    private Map<Class,Class> typeMap = new HashMap<>();

    public WithTitleBottomRoleChoicesPanelVM(CharSequence title, List<? extends IViewModel> choices) {
        super(title, choices);
        typeMap.put(VerticalTitleAndDescTextViewModel.class, VerticalTitleAndDescTextView.class);
        typeMap.put(ColorButtonViewModel.class, WithTitleBottomChoicesPanelItemView.class);
    }

    @NonNull
    @Override
    public RecyclerView.Adapter createAdapter(Activity activity) {
        return new MultiTypeAdapter<>(activity, getChoices(), typeMap);
    }
}
