/*
 * Backs the channel picker list. It holds the row view models (group titles, dividers and channel
 * rows) and builds a MultiTypeAdapter that maps each row class to its view class. setItems
 * attaches itself to each channel row, so rows can read the event for isSelected. Picking a row
 * closes the chooser, writes either a built-in event type or a custom channel id onto the event,
 * and then notifies the event of the change.
 */
package com.velrizo.editevent.vm;

import android.support.v7.widget.RecyclerView;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.fp.VisibilityProvider;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.widget.DividerView;
import com.velrizo.base.widget.divider.DividerViewModel;
import com.velrizo.base.widget.recyclerview.MultiTypeAdapter;
import com.velrizo.calendar.model.EventType;
import com.velrizo.editevent.EditEventViewModel;
import com.velrizo.editevent.widget.ChooseChannelGroupTitleView;
import com.velrizo.editevent.widget.ChooseChannelItemView;
import com.velrizo.editevent.widget.ChooseChannelView;
import com.velrizo.models.CalendarEventModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class ChooseChannelViewModel implements IViewModel {
    private ChooseChannelView channelView;
    private RecyclerView.Adapter adapter;
    /**
     * Passed by reference to the adapter, so rows added here are the adapter's data.
     */
    private final List<IViewModel> children = new ArrayList<>();
    private List<ChooseChannelItemViewModel> itemViewModels;
    private EditEventViewModel editViewModel;
    private VisibilityProvider visibility;


    public ChooseChannelViewModel(EditEventViewModel editViewModel, VisibilityProvider visibilityProvider) {
        this.editViewModel = editViewModel;
        this.visibility = visibilityProvider;
    }

    public RecyclerView.Adapter getAdapter() {
        // The adapter is built once, on the first call after a channel view is bound, because it
        // needs that view's context; before that this returns null.
        if (adapter == null && getChannelView() != null) {
            adapter = new MultiTypeAdapter(getChannelView().getAndroidView().getContext(), children, createViewTypeMap());
        }
        return adapter;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    private Map<Class, Class> createViewTypeMap() {
        Map<Class, Class> viewTypeMap = new HashMap<>();
        viewTypeMap.put(ChooseChannelItemViewModel.class, ChooseChannelItemView.class);
        viewTypeMap.put(DividerViewModel.class, DividerView.class);
        viewTypeMap.put(ChooseChannelGroupTitleViewModel.class, ChooseChannelGroupTitleView.class);
        return viewTypeMap;
    }

    public void markSelected(CalendarEventModel event) {
        for (IViewModel obj : children) {
            if (obj instanceof ChooseChannelItemViewModel) {
                ChooseChannelItemViewModel viewModel = (ChooseChannelItemViewModel) obj;
                if (StringUtils.isEqual(viewModel.getChannelId(), event.getChannelId())) {
                }
            }
        }
    }

    public ChooseChannelView getChannelView() {
        return channelView;
    }

    public void setChannelView(ChooseChannelView channelView) {
        this.channelView = channelView;
    }

    public void setItems(List<IViewModel> items) {
        // Appends to the existing rows rather than replacing them, while itemViewModels is
        // replaced by the channel rows of this call only.
        children.addAll(items);

        List<ChooseChannelItemViewModel> itemViewModels = new ArrayList<>();
        for (IViewModel item : items) {
            if (item instanceof ChooseChannelItemViewModel) {
                ChooseChannelItemViewModel channelItemViewModel = (ChooseChannelItemViewModel) item;
                channelItemViewModel.setViewModel(this);

                itemViewModels.add(channelItemViewModel);
            }
        }

        this.itemViewModels = itemViewModels;
    }

    public int getVisibilityValue () {
        // Requires the VisibilityProvider given to the constructor to be non-null.
        return visibility.getVisibility();
    }

    @Override
    public void refreshUI() {
        if (channelView != null) {
            channelView.refresh();
        }
    }

    @Override
    public void bindUI(IUI iui) {
        setChannelView((ChooseChannelView) iui);
    }

    @Override
    public IUI getUI() {
        return getChannelView();
    }

    public void selectChannel(ChooseChannelItemViewModel channelItemViewModel) {
        // The row's channel id is what is treated as the channel name.
        applyChannelName(channelItemViewModel.getChannelId());
    }

    public void applyChannelName(String channelName) {
        editViewModel.setChannelChooserVisible(false);
        // A non-null code means the id matches a built-in event type label; then the type is set,
        // any custom channel id is cleared and operableMask becomes 5. Any other id is kept as
        // customChannelId, with operableMask 7.
        Integer eventType = EventType.codeFromLabel(channelName);
        if (eventType != null) {
            editViewModel.getEditState().getEvent().eventType = eventType;
            editViewModel.getEditState().getEvent().customChannelId = null;
            editViewModel.getEditState().getEvent().operableMask = 5;
        } else {
            editViewModel.getEditState().getEvent().customChannelId = channelName;
            editViewModel.getEditState().getEvent().operableMask = 7;
        }

        // Called last, so the change is reported only after type, channel id and mask are all set.
        editViewModel.getEditState().getEvent().notifyChanged();
    }

    public CalendarEventModel getEvent() {
        return getEditViewModel().getEditState().getEvent();
    }

    public EditEventViewModel getEditViewModel() {
        return editViewModel;
    }

    public void setEditViewModel(EditEventViewModel editViewModel) {
        this.editViewModel = editViewModel;
    }
}
