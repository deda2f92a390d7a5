/*
 * Deprecated chooser of event types. It owns a list of TypeViewModel children, each linked back to
 * it in the constructor, and its view is shown only while the editor's top bar is expanded.
 * Applying a type hides the editor's bottom panel, then writes the type's integer value into the
 * edited event when it lies between 1 and 10.
 */
package com.velrizo.editevent.vm;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.calendar.model.EventType;
import com.velrizo.editevent.EditEventViewModel;
import com.velrizo.editevent.view.ChooseTypeView;
import com.velrizo.models.CalendarEventModel;

import java.util.List;

/**
 * 类型选择 ViewModel
 * @deprecated
 */
@Deprecated
public class ChooseTypeViewModel implements IViewModel
{
    public ChooseTypeViewModel(List<TypeViewModel> typeViewModels, EditEventViewModel editEventViewModel)
    {
        this.typeViewModels = typeViewModels;
        this.editEventViewModel = editEventViewModel;
        for (final TypeViewModel typeViewModel : typeViewModels)
        {
            // Links each child back here; only the list passed to the constructor is linked this
            // way.
            typeViewModel.setParent(this);
        }
    }

    /**
     * 关联View
     */
    private ChooseTypeView view;
    /**
     * 真实内部的数据
     */
    private List<TypeViewModel> typeViewModels;

    private EditEventViewModel editEventViewModel;


    @Override
    public void bindUi(IUI ui)
    {
        setView((ChooseTypeView) ui);
    }

    @Override
    public IUI getUi()
    {
        return getView();
    }


    public int getVisibility()
    {
        // VISIBLE while the top bar is expanded, otherwise GONE, so the view takes no space when
        // collapsed.
        return editEventViewModel.getTopBarVM().isExpanded() ? View.VISIBLE : View.GONE;
    }

    public void setView(ChooseTypeView view)
    {
        this.view = view;
    }

    public ChooseTypeView getView()
    {
        return view;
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
     * 选择类型
     *
     * @param typeViewModel 类型 ViewModel
     */
    public void applyType(TypeViewModel typeViewModel)
    {
        /**
         * 改变底部 Panel 显示状态
         */
        editEventViewModel.setPanelShowing(false);
        /**
         * 同步到数据模型中更新数据
         */
        int typeInt = typeViewModel.getType().getValue();
        // Only values 1 to 10 are written. For example, 0 or 11 leave eventType unchanged,
        // although the panel has already been hidden.
        if (typeInt <= 0 || typeInt >= 11)
        {
            /**
             * 不符合我们的类型要求
             */
        }
        else
        {
            getEventModel().eventType = typeInt;
        }

    }

    /**
     * 选择类型
     *
     * @param type {@link EventType} 类型
     */
    public void selectType(EventType type)
    {
        // The first child whose type is the same constant is applied. When none matches, nothing
        // happens and the panel stays as it is.
        for (TypeViewModel typeViewModel : getTypeViewModels())
        {
            if (typeViewModel.getType() == type)
            {
                applyType(typeViewModel);
                break;
            }
        }
    }

    private void notifyAdapter()
    {
        if (view != null)
        {
            RecyclerView recyclerView = view.getRecyclerView();
            if (recyclerView != null && recyclerView.getAdapter() != null)
            {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }

    }

    /**
     * 获取日历模型
     *
     * @return 获取日历模型
     */
    public CalendarEventModel getEventModel()
    {
        return getEditEventViewModel().getEditModel().getCalendarEvent();
    }

    public List<TypeViewModel> getTypeViewModels()
    {
        return typeViewModels;
    }

    public void setTypeViewModels(List<TypeViewModel> typeViewModels)
    {
        this.typeViewModels = typeViewModels;
    }

    public EditEventViewModel getEditEventViewModel()
    {
        return editEventViewModel;
    }

    public void setEditEventViewModel(EditEventViewModel editEventViewModel)
    {
        this.editEventViewModel = editEventViewModel;
    }
}
