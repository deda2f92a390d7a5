/*
 * Represents one event-type choice in a picker owned by a ChooseTypeViewModel and holds its label,
 * icon and colours. A click applies the type through the parent and marks the edit as a type
 * change. isSelected compares this type's value with the event type in the parent's event model.
 */
package com.velrizo.editevent.vm;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.calendar.model.EventType;

@Deprecated
public class TypeViewModel implements View.OnClickListener, IViewModel {
    private EventType type;
    /**
     * The owning picker. onClick and isSelected both go through it, so it must be set before
     * either one is used.
     */
    private ChooseTypeViewModel parent;
    private Drawable icon;
    private String label;
    private int textColor;
    private int backgroundColor;
    private int position;

    public boolean isSelected(){
        // Needs both type and parent to be set; if either is null this throws
        // NullPointerException.
        return type.getValue() == getParent().getEventModel().eventType;
    }

    @Override
    public void onClick(View v) {
        // Needs a parent. The type is applied before the edit state is marked changed and
        // setActivityMode(1) runs.
        getParent().applyType(this);
        getParent().getEditEventViewModel().getQuickEditVM().setTypeChanged(true);
        getParent().getEditEventViewModel().setActivityMode(1);
    }

    public EventType getType() {
        return type;
    }

    public void setType(EventType type) {
        this.type = type;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public ChooseTypeViewModel getParent() {
        return parent;
    }

    public void setParent(ChooseTypeViewModel parent) {
        this.parent = parent;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void bindUi(IUI ui) {

    }

    @Override
    public IUI getUi() {
        return null;
    }

    @Override
    public void release() {

    }
}
