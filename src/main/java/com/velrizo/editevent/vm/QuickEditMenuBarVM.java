/*
 * Backs a menu bar whose buttons are the given item view models. On the first bindUi it splits the
 * usable screen width evenly among the items. It lazily builds one SingleTypeAdapter over the same
 * list, so setItemIndex and setItemTint change the very objects the adapter shows. The selected
 * index is a plain int held here.
 */
package com.velrizo.editevent.vm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.base.fp.Provider;
import com.velrizo.base.image.TintDrawableResVM;
import com.velrizo.base.mvvm.IViewModelDefault;
import com.velrizo.base.utils.ScreenUtils;
import com.velrizo.base.widget.recyclerview.SingleTypeAdapter;
import com.velrizo.editevent.widget.QuickEditMenuBar;
import com.velrizo.editevent.widget.QuickEditMenuBarItemView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class QuickEditMenuBarVM extends IViewModelDefault<QuickEditMenuBar> {

    public final static int ITEM_INDEX_0 = 0;
    public final static int ITEM_INDEX_1 = 1;
    public final static int ITEM_INDEX_2 = 2;
    public final static int ITEM_INDEX_3 = 3;
    public final static int ITEM_INDEX_4 = 4;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemIndex {
    }

    private int selected;
    private final List<QuickEditMenuBarItemViewModel> items;
    private RecyclerView.Adapter adapter;

    public QuickEditMenuBarVM(List<QuickEditMenuBarItemViewModel> items) {
        this.items = items;
    }

    @Override
    public void bindUi(QuickEditMenuBar ui) {

        boolean firstBind = this.ui == null;
        super.bindUi(ui);
        // the first bind shares the bar's width among the items (nothing else sets their width)
        if (firstBind) {
            updateItemWidths();
        }
    }

    private void updateItemWidths() {
        int length = items.size();
        int minus = 0;
        View androidView = getUi().getAndroidView();
        if (androidView.getLayoutParams() != null && androidView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) androidView.getLayoutParams();
            minus = marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
        }
        // Usable width is the screen width minus the bar's horizontal padding and margins, then
        // split by integer division. For example, a 1080 px screen with 20 px padding on each
        // side, no margins and 5 items gives 1040 / 5 = 208 px each, and any remainder is dropped.
        // An empty item list throws ArithmeticException here.
        int width = ScreenUtils.getScreenWidth() - androidView.getPaddingLeft() - androidView.getPaddingRight() - minus;
        width = width / length;
        for (QuickEditMenuBarItemViewModel item : items) {
            item.setWidth(width);
        }
    }


    public RecyclerView.Adapter createAdapter(Context context) {
        // Only the first call builds the adapter; the context passed on later calls is ignored.
        if (adapter == null) {
            adapter = new SingleTypeAdapter<>(context, items, QuickEditMenuBarItemView.class);
        }
        return adapter;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public void setItemIndex(int position, int index){
        // position indexes the items list, and any value outside it throws
        // IndexOutOfBoundsException.
        QuickEditMenuBarItemViewModel itemViewModel = items.get(position);
        itemViewModel.setIndex(index);
    }

    public void setItemTint(int position, int color){
        QuickEditMenuBarItemViewModel itemViewModel = items.get(position);
        Provider<Drawable> icon = itemViewModel.getIcon();
        // Only icons that are TintDrawableResVM can take a tint; any other provider is left as it
        // is, with no error.
        if(icon instanceof TintDrawableResVM){
            ((TintDrawableResVM) icon).setTintColor(color);
        }
    }
}
