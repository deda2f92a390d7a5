/*
 * Drives a calendar chooser list in the event editor. A flat list of child view models (calendar
 * rows, dividers and SimpleTextViewModel group titles) is rendered by a multi-type adapter that
 * maps each view-model class to a view class, with the title view picked by the QUICK or DETAIL
 * style. Rows are added through addItems, which links each calendar row back here so it can read
 * the edited event's calendar id. Choosing a channel hides the editor's bottom panel and applies
 * the channel to the event model; refreshRange releases visible children so bound rows redraw.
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
import com.velrizo.editevent.EditEventViewModel;
import com.velrizo.editevent.widget.ChooseCalendarGroupTitleDetailStyleView;
import com.velrizo.editevent.widget.ChooseCalendarGroupTitleQuickStyleView;
import com.velrizo.editevent.widget.ChooseCalendarItemView;
import com.velrizo.editevent.widget.ChooseCalendarView;
import com.velrizo.models.CalendarChannelModel;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.setting.vm.SimpleTextViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseCalendarViewModel implements IViewModel
{


    /**
     * 关联UI对象
     */
    private ChooseCalendarView view;

    /**
     * 底部 Panel 可见性
     */
    private VisibilityProvider visibilityProvider;

    @Deprecated
    private List<ChooseCalendarItemViewModel> itemViewModels;

    /**
     * ViewModel列表
     */
    private final List<IViewModel> children = new ArrayList<>();

    /**
     * 编辑日程总ViewModel
     */
    private EditEventViewModel editEventViewModel;

    /**
     * Adapter
     */
    private RecyclerView.Adapter adapter;

    /**
     * 选择日历ViewModel风格
     */
    private final Style style;

    /**
     * 选择日历ViewModel风格
     */
    public enum Style
    {
        QUICK,
        DETAIL
    }

    public ChooseCalendarViewModel(EditEventViewModel editEventViewModel,
                                   VisibilityProvider visibilityProvider, Style style)
    {
        this.editEventViewModel = editEventViewModel;
        this.visibilityProvider = visibilityProvider;
        this.style = style;
    }

    public RecyclerView.Adapter getAdapter()
    {
        // Stays null until a view is bound, because the view's Android context is needed. Once
        // built, it keeps reading the children list, so rows added later by addItems are in the
        // list it renders.
        if (adapter == null && getView() != null)
        {
            adapter = new MultiTypeAdapter<>(getView().getAndroidView().getContext(), children, createViewTypeMap());
        }
        return adapter;
    }

    public void setAdapter(RecyclerView.Adapter adapter)
    {
        this.adapter = adapter;
    }

    /**
     * Calendar rows and dividers always map to the same views; only the group-title view depends
     * on the style.
     */
    private Map<Class, Class> createViewTypeMap()
    {
        Map<Class, Class> viewMap = new HashMap<>();

        viewMap.put(ChooseCalendarItemViewModel.class, ChooseCalendarItemView.class);
        viewMap.put(DividerViewModel.class, DividerView.class);

        switch (style)
        {
            case QUICK:
                viewMap.put(SimpleTextViewModel.class, ChooseCalendarGroupTitleQuickStyleView.class);
                break;

            case DETAIL:
                viewMap.put(SimpleTextViewModel.class, ChooseCalendarGroupTitleDetailStyleView.class);
                break;

            default:
                break;
        }
        return viewMap;
    }


    /**
     * 查找与日程所属日历匹配的项目
     */
    public void highlightMatching(CalendarEventModel eventModel)
    {

        for (IViewModel viewModel : children)
        {
            if (viewModel instanceof ChooseCalendarItemViewModel
                    && StringUtils.equalsSafely(((ChooseCalendarItemViewModel) viewModel).getCalendarId(), eventModel.getCalendarId()))
            {
            }
        }
    }


    public ChooseCalendarView getView()
    {
        return view;
    }

    public void setView(ChooseCalendarView view)
    {
        this.view = view;
    }

    @Override
    public void bindUi(IUI ui)
    {
        setView((ChooseCalendarView) ui);
    }

    @Override
    public IUI getUi()
    {
        return getView();
    }


    public void addItems(List<IViewModel> CalendarViewModels)
    {
        // All models join children in order, but only ChooseCalendarItemViewModel entries get this
        // model as parent. itemViewModels is replaced by just the rows of this batch.
        children.addAll(CalendarViewModels);
        List<ChooseCalendarItemViewModel> list = new ArrayList<>();
        for (IViewModel viewModel : CalendarViewModels)
        {
            if (!(viewModel instanceof ChooseCalendarItemViewModel))
            {
                continue;
            }
            ChooseCalendarItemViewModel model = (ChooseCalendarItemViewModel) viewModel;
            model.setParentViewModel(this);
            list.add(model);
        }
        this.itemViewModels = list;
    }

    public int getVisibility()
    {
        return visibilityProvider.getVisibility();
    }

    public void onShown()
    {
    }


    @Override
    public void release()
    {
        if (view != null)
        {
            view.onUiRefresh();
        }
    }

    /**
     * 选择日历
     *
     * @param channelModel 渠道数据模型
     */
    public void selectChannel(CalendarChannelModel channelModel)
    {
        /**
         * 改变底部 Panel 显示状态
         */
        editEventViewModel.setPanelShowing(false);
        /**
         * 同步到数据模型中更新数据
         */
        getEventModel().applyChannel(channelModel);
    }

    /**
     * 获取日历模型
     *
     * @return 获取日历模型
     */
    public CalendarEventModel getEventModel()
    {
        // The event is read through the editor on every call rather than cached, so a replaced
        // edit model is picked up.
        return getEditEventViewModel().getEditModel().getCalendarEvent();
    }

    public EditEventViewModel getEditEventViewModel()
    {
        return editEventViewModel;
    }

    public void setEditEventViewModel(EditEventViewModel editEventViewModel)
    {
        this.editEventViewModel = editEventViewModel;
    }

    public void refreshRange(int firstVisibleChildPosition, int lastVisibleChildPosition)
    {
        // Clamped to the children list; for example, 2..20 over 10 children covers 2..9. release
        // is called on each child, which for calendar rows refreshes a bound view.
        int from = Math.max(0, firstVisibleChildPosition);
        int to = Math.min(lastVisibleChildPosition, children.size() - 1);

        for (int i = from; i <= to; i++)
        {
            children.get(i).release();
        }
    }

    public Style getStyle()
    {
        return style;
    }
}
