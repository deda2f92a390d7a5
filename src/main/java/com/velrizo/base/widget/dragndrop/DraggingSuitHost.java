package com.velrizo.base.widget.dragndrop;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;
import com.velrizo.base.fp.Provider;
import com.velrizo.base.util.Direction;
import com.velrizo.calendar.CalendarViewController;

/**
 * The view that hosts a DraggingSuit: it supplies the containers, scroll view and pager the suit
 * works in, and is told when the suit moves, an item is being edited, or a page switch is wanted.
 */
public interface DraggingSuitHost {
    Activity getActivity();

    // 直接承载可拖动item的容器
    ViewGroup getConcreteItemDirectContainer();

    // 提供item当前所在的父容器
    Provider<ViewGroup> getContainerProvider();

    ScrollView getMainAreaScrollView();

    // 可为null
    ViewPager getViewPager();

    Class<? extends IView> getEditButtonViewClazz();

    IViewModel getEditButtonViewModel();

    DraggingShadowDesc getDraggingShadowDesc();

    /**
     * fixPosition is one of the DraggingSuit.FIX_POSITION_* values, FIX_POSITION_UNSET when the
     * suit is gone; then the suit bounds.
     */
    void onSuitMoved(int fixPosition, int left, int top, int right, int bottom);

    void onItemEditing(View itemView);

    boolean canSwitchPage(Direction direction);

    void switchPage(Direction direction);

    void setCalendarViewController(CalendarViewController controller);

}
