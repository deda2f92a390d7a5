/*
 * Plain holder for what one calendar list row displays: title and subtitle with their colours,
 * start and end texts, location, flags, icons, click listener and scene. Subclasses fill the
 * protected fields. The two static factories build an adapter row or a highlightable row from a
 * CalendarInstance, set its scene and attach a click listener. View creation and binding are empty
 * here, so getView yields null unless a subclass overrides createView.
 */
package com.velrizo.calendar.vm;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.calendar.CalendarViewController;
import com.velrizo.calendar.view.CalendarListItemView;
import com.velrizo.calendar.view.CalendarListItemView.Scene;
import com.velrizo.models.CalendarInstance;
import com.velrizo.utils.ZXDate;

/**
 * 日程列表的每一项的ViewModel
 *
 */
public class CalendarListItemViewModel implements IViewModel {


    /**
     * Returned as stored here; the adapter subclass overrides getIconRes with the instance colour
     * index instead.
     */
    private int iconRes;

    /**
     * 任务标题
     */
    protected String title;

    /**
     * 任务标题的颜色
     */
    protected int titleColor;

    /**
     * 任务子标题，表示时间，比如“下午6:30”
     */
    protected String subtitle;

    /**
     * 任务子标题的颜色
     */
    protected int subtitleColor;

    /**
     * Set only by the public constructor or the setters; adapter subclasses override the getters
     * and read the instance texts instead.
     */
    private String startText;
    private String endText;

    /**
     * 地点
     */
    private String location;

    /**
     * 是否高亮
     */
    private boolean highlighted;

    /**
     * 是否全天
     */
    private boolean allDay;

    /**
     * 用户点击的事件
     */
    private OnClickListener clickListener;

    /**
     * 左边icon的drawable
     */
    @Deprecated
    private Drawable leftIcon;

    /**
     * 右边icon的drawable
     */
    @Deprecated
    private Drawable rightIcon;

    /**
     * 当前这一行所处的“界面”
     */
    protected Scene scene;

    @Override
    public void bindView(IUI iui) {
        // The cast requires a CalendarListItemView; any other IUI throws ClassCastException.
        bindView((CalendarListItemView) iui);
    }

    @Override
    public IUI getView() {
        // Delegates to createView, which returns null unless a subclass overrides it.
        return createView();
    }


    /**
     * Used by subclasses that fill the fields themselves, as the adapter does in bindInstance.
     */
    protected CalendarListItemViewModel() {

    }

    /**
     * highlighted, allDay, the colours and the icons stay at their default values here and must be
     * set through the setters.
     */
    public CalendarListItemViewModel(int iconRes, String title, String subtitle, String startText, String endText, String location, OnClickListener clickListener, Scene scene) {
        this.iconRes = iconRes;
        this.title = title;
        this.subtitle = subtitle;
        this.startText = startText;
        this.endText = endText;
        this.location = location;

        this.clickListener = clickListener;
        this.scene = scene;
    }


    public static CalendarListItemVMAdapter createAdapter(final CalendarViewController controller, final CalendarInstance instance, Scene scene, ZXDate zxDate) {
        CalendarListItemVMAdapter vm = new CalendarListItemVMAdapter(instance, zxDate);

        vm.setScene(scene);

        // The click opens the instance through the controller and skips silently when either one
        // is null at click time.
        vm.setClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller != null && instance != null) {
                    controller.openInstance(instance);
                }
            }
        });

        return vm;
    }

    /**
     * Unlike createAdapter, the caller supplies the click listener, which is attached exactly as
     * given.
     */
    public static CalendarListHighlightableItemVM createHighlightable(OnClickListener clickListener, CalendarInstance instance, Scene scene, ZXDate zxDate, String highlightText) {
        CalendarListHighlightableItemVM vm = new CalendarListHighlightableItemVM(instance, zxDate, highlightText);
        vm.setScene(scene);
        vm.setClickListener(clickListener);
        return vm;
    }

    public Scene getScene() {
        return scene;
    }

    public void setScene(Scene scene) {
        this.scene = scene;
    }

    /**
     * Does nothing here; bindView(IUI) routes into it after the cast.
     */
    public void bindView(CalendarListItemView view) {
    }

    public CalendarListItemView createView() {
        return null;
    }

    /**
     * There are no resources to release.
     */
    @Override
    public void release() {

    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getSubtitleColor() {
        return subtitleColor;
    }

    public void setSubtitleColor(int subtitleColor) {
        this.subtitleColor = subtitleColor;
    }

    public CharSequence getStartText() {
        return startText;
    }

    public void setStartText(String startText) {
        this.startText = startText;
    }

    public CharSequence getEndText() {
        return endText;
    }

    public void setEndText(String endText) {
        this.endText = endText;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * This is only the base value; adapter rows return the instance drawable instead of this
     * field.
     */
    public Drawable getLeftIcon() {
        return leftIcon;
    }

    public void setLeftIcon(Drawable leftIcon) {
        this.leftIcon = leftIcon;
    }

    /**
     * This is only the base value; the adapter subclass computes its right icon from the account
     * state instead.
     */
    public Drawable getRightIcon() {
        return rightIcon;
    }

    public void setRightIcon(Drawable rightIcon) {
        this.rightIcon = rightIcon;
    }

}
