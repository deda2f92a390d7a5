/*
 * Defines the list row model: plain fields with accessors that EventListItemView reads, plus two
 * factories that build the instance-backed subclasses. The protected fields scene, color, label,
 * secondaryColor and detail are written directly by subclasses. The factories differ only in the
 * listener they install: createAdapter opens the instance's detail through the controller, while
 * createHighlightable uses the listener the caller passes in. No view reference is ever stored.
 */
package com.velrizo.calendar.vm;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.calendar.CalendarViewController;
import com.velrizo.calendar.view.EventListItemView;
import com.velrizo.models.CalendarInstance;
import com.velrizo.utils.ZXDate;

/**
 * 日历列表ViewModel
 */
public class EventListItemViewModel implements IViewModel {
    /**
     * Protected so subclasses and the factories here can set them directly without going through
     * the setters.
     */
    protected EventListItemView.Scene scene;
    protected int color;
    protected String label;
    protected int secondaryColor;
    protected String detail;
    private int flags;
    //Title
    private String title;
    //Subtitle
    private String subtitle;
    //Location
    private String location;
    private boolean selected;
    private boolean highlighted;
    private View.OnClickListener clickListener;
    /**
     * Subclasses override getIcon and getSecondaryIcon, so these fields are only read by instances
     * of this base class.
     */
    @Deprecated
    protected Drawable icon;
    @Deprecated
    private Drawable secondaryIcon;

    /**
     * Leaves every field at its default so subclasses can fill them in, as EventListItemVMAdapter
     * does in its constructor.
     */
    protected EventListItemViewModel() {
    }

    public EventListItemViewModel(int flags, String label, String detail, String title, String subtitle,
                                  String location, View.OnClickListener clickListener, EventListItemView.Scene scene) {
        this.flags = flags;
        this.label = label;
        this.detail = detail;
        this.title = title;
        this.subtitle = subtitle;
        this.location = location;
        this.clickListener = clickListener;
        this.scene = scene;
    }

    /**
     * The cast still runs, so passing a UI that is not an EventListItemView throws
     * ClassCastException, even though setView keeps nothing.
     */
    @Override
    public void bindUi(IUI iui) {
        setView((EventListItemView) iui);
    }

    /**
     * getView always returns null and setView keeps nothing, so this model never reports a bound
     * UI.
     */
    @Override
    public IUI getUi() {
        return getView();
    }

    /**
     * The instance must not be null, because the adapter constructor reads its fields at once; the
     * null checks inside the listener only guard the click itself.
     */
    public static EventListItemVMAdapter createAdapter(final CalendarViewController controller, final CalendarInstance instance, EventListItemView.Scene scene, ZXDate date) {
        EventListItemVMAdapter model = new EventListItemVMAdapter(instance, date);
        model.scene = scene;
        model.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller != null && instance != null) {
                    controller.openInstanceDetail(instance);
                }
            }
        });
        return model;
    }

    /**
     * Builds the highlight-capable variant; unlike createAdapter it uses the given listener as is,
     * and a null listener leaves the row without a click action.
     */
    public static EventListHighlightableItemVM createHighlightable(View.OnClickListener listener, CalendarInstance instance, EventListItemView.Scene scene, ZXDate date, String highlightText) {
        EventListHighlightableItemVM vm = new EventListHighlightableItemVM(instance, date, highlightText);
        vm.scene = scene;
        vm.setClickListener(listener);
        return vm;
    }

    public EventListItemView.Scene getScene() {
        return scene;
    }

    public void setScene(EventListItemView.Scene scene) {
        this.scene = scene;
    }

    public EventListItemView getView() {
        return null;
    }

    public void setView(EventListItemView view) {
    }

    /**
     * Nothing to release, since the model holds no view reference.
     */
    @Override
    public void release() {

    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public void setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Drawable getSecondaryIcon() {
        return secondaryIcon;
    }

    public void setSecondaryIcon(Drawable secondaryIcon) {
        this.secondaryIcon = secondaryIcon;
    }
}
