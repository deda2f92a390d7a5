/*
 * Bundles what is handed to the detail activity. The event, its calendar instance and an act
 * instance are fixed at construction. A show mode and an enter direction can be changed later, and
 * the constructor fills them with defaults when null. A consumed flag, false until a caller sets
 * it, lets the receiver mark the data as already handled.
 */
package com.velrizo.detail.transferdata;

import com.velrizo.base.style.EnterDirection;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.models.ActInstance;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;

public class DetailActivityIntentData {

    private final CalendarEventModel eventModel;

    private final CalendarInstance instance;

    private final ActInstance actInstance;

    /**
     * Starts false; only setConsumed changes it.
     */
    private boolean consumed;

    private DetailActivity.ShowMode showMode;

    private EnterDirection enterDirection;

    public DetailActivityIntentData(CalendarEventModel eventModel, CalendarInstance instance,
            ActInstance actInstance, DetailActivity.ShowMode mode, EnterDirection enterDirection) {
        this.eventModel = eventModel;
        this.instance = instance;
        this.actInstance = actInstance;

        this.showMode = mode;
        this.enterDirection = enterDirection;

        applyDefaults();
    }

    /**
     * A null direction becomes NONE and a null show mode becomes BASE_ON_DATA, so both getters
     * return non-null right after construction.
     */
    private void applyDefaults() {
        if (this.enterDirection == null) {
            this.enterDirection = EnterDirection.NONE;
        }
        if (this.showMode == null) {
            this.showMode = DetailActivity.ShowMode.BASE_ON_DATA;
        }
    }

    public CalendarEventModel getEventModel() {
        return this.eventModel;
    }

    public CalendarInstance getInstance() {
        return this.instance;
    }

    public ActInstance getActInstance() {
        return this.actInstance;
    }

    public DetailActivity.ShowMode getShowMode() {
        return this.showMode;
    }

    /**
     * Setters do not reapply the defaults, so passing null here makes getShowMode return null.
     */
    public void setShowMode(DetailActivity.ShowMode showMode) {
        this.showMode = showMode;
    }

    public EnterDirection getEnterDirection() {
        return this.enterDirection;
    }

    public void setEnterDirection(EnterDirection enterDirection) {
        this.enterDirection = enterDirection;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }

    public boolean isConsumed() {
        return consumed;
    }

}
