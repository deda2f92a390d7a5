/*
 * Holds the start and end dates for the day-paged screen and tells the owning activity view model
 * when the end date moves to another day. Day selection sets the end date as an offset from the
 * start date.
 */
package com.velrizo.moment.vm.secondary;

import android.support.annotation.NonNull;

import com.velrizo.utils.ZXDate;

public class HotActsGroupedByTimeHeaderVM {

    private HotActsGroupedByTimeActivityVM owner;

    public HotActsGroupedByTimeHeaderVM(ZXDate startDate, ZXDate endDate, HotActsGroupedByTimeActivityVM owner) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.owner = owner;
    }

    private ZXDate startDate;
    private ZXDate endDate;

    public ZXDate getEndDate() {
        return endDate;
    }

    public void setEndDate(@NonNull ZXDate endDate) {
        // 只有EndDate变化时才更新并通知owner
        if (this.endDate == null || !(endDate.isSameDay(this.endDate))) {
            this.endDate = endDate;
            if (owner != null) {
                owner.release();    // 通知Activity重新刷新操作
            }
        }
    }

    public ZXDate getStartDate() {
        return startDate;
    }

    /**
     * Unlike setEndDate, this neither compares days nor notifies the owner.
     */
    public void setStartDate(ZXDate startDate) {
        this.startDate = startDate;
    }

    public int getDayCount() {

        return startDate.daysSince(endDate);
    }

    /**
     * index is a day offset from startDate. For example, index 0 reselects the start day, and
     * selecting the day already stored as the end date is ignored by setEndDate.
     */
    public void selectDay(int index) {

        setEndDate(startDate.addDays(index));
    }
}
