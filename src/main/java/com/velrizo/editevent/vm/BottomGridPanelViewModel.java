/*
 * Backs a bottom panel grid of ColorButtonViewModel cells. The cells are shown through a lazily
 * created single-type adapter over this same items list, which setItems refills in place and
 * fillPlaceholders pads up to eight cells; refreshRange releases visible bound cells.
 */
package com.velrizo.editevent.vm;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.velrizo.base.IViewModel;
import com.velrizo.base.mvvm.IViewModelDefault;
import com.velrizo.base.widget.recyclerview.SingleTypeAdapter;
import com.velrizo.editevent.widget.BottomPanelGridItemView;
import com.velrizo.moment.vm.ColorButtonViewModel;

import java.util.ArrayList;
import java.util.List;

public class BottomGridPanelViewModel extends IViewModelDefault
{
    private final List<ColorButtonViewModel> items = new ArrayList<>();
    private RecyclerView.Adapter adapter;

    public RecyclerView.Adapter getAdapter(Context context)
    {
        if (adapter == null)
        {
            // The adapter is given the items list itself, so later setItems or fillPlaceholders
            // changes are in the list it reads.
            adapter = new SingleTypeAdapter<>(context, items, BottomPanelGridItemView.class);
        }
        return adapter;
    }

    public List<ColorButtonViewModel> getItems()
    {
        return items;
    }

    public void setItems(List<ColorButtonViewModel> itemViewModels)
    {
        // Skipped when passed this very list, since clearing it first would leave nothing to copy
        // back.
        if (itemViewModels != this.items)
        {
            this.items.clear();
            this.items.addAll(itemViewModels);
        }
    }

    public void refreshRange(int firstVisibleChildPosition, int lastVisibleChildPosition)
    {
        // The range is clamped to the list; for example, -1..10 over 5 items becomes 0..4. Release
        // is called on bound items in order, and at the first unbound item the loop stops and the
        // whole adapter is notified instead.
        int start = Math.max(0, firstVisibleChildPosition);
        int end = Math.min(lastVisibleChildPosition, items.size() - 1);
        int position = start;
        for (; position <= end; position++)
        {
            IViewModel viewModel = items.get(position);
            if (null != viewModel.getUi())
            {
                viewModel.release();
            } else
            {
                break;
            }
        }
        // 存在尚未绑定UI的项目时刷新整个列表
        if (position <= end)
        {
            adapter.notifyDataSetChanged();
        }
    }

    public void fillPlaceholders()
    {
        // For example, 3 items get 5 placeholders, and with 8 or more items nothing is added.
        int placeHolderCount = 8 - items.size();
        while (placeHolderCount-- > 0)
        {
            ColorButtonViewModel item = new ColorButtonViewModel(null, 0, null);
            this.items.add(item);
        }
    }
}
