/*
 * Implements CalendarViewController so the day header can use a HotActsGroupedByTimeHeaderVM as
 * its controller. setDate writes the header VM's end date and getFocusDate reads it back, so dates
 * the header sets are what it later reads as focus. getInstancesOn forwards to instancesOn, which
 * returns null, so the header receives no instances. The other view-mode, navigation, grid and
 * drag members have empty bodies or return null or 0.
 */
package com.velrizo.moment.controller;

import android.view.ViewGroup;

import com.velrizo.account.enums.CalendarViewMode;
import com.velrizo.base.widget.dragndrop.DraggingSuit;
import com.velrizo.calendar.CalendarViewController;
import com.velrizo.calendar.vm.InvisibleInstanceDesc;
import com.velrizo.models.CalendarInstance;
import com.velrizo.moment.vm.secondary.HotActsGroupedByTimeHeaderVM;
import com.velrizo.utils.ZXDate;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets CalendarDayHeaderPageView drive the hot-acts header. Only setDate, getFocusDate and
 * getInstancesOn reach the view model. Every other member does nothing and returns null or 0.
 */
public class HotActsGroupedByTimeHeaderAdapter implements CalendarViewController {

    /**
     * This is the same header VM the activity passed in, so end-date changes here are visible to
     * the activity's header.
     */
    private HotActsGroupedByTimeHeaderVM viewModel;

    public HotActsGroupedByTimeHeaderAdapter(HotActsGroupedByTimeHeaderVM viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * The header can call this without effect: no view mode is stored, and getViewMode always
     * returns null.
     */
    @Override
    public void setViewMode(CalendarViewMode mode) {

    }

    @Override
    public CalendarViewMode getViewMode() {
        return null;
    }

    @Override
    public void openAddEvent(long date) {

    }

    @Override
    public void willMoveToPreviousDay() {

    }

    @Override
    public void willMoveToFollowingDay() {

    }

    @Override
    public void didMoveToPreviousDay() {

    }

    @Override
    public void scrollToPosition(int position) {

    }

    @Override
    public int getScrollPosition() {
        // Scroll position is always reported as 0, and scrollToPosition ignores its argument.
        return 0;
    }

    @Override
    public void didMoveToFollowingDay() {

    }

    @Override
    public void willMoveToPreviousWeek() {

    }

    @Override
    public void willMoveToFollowingWeek() {

    }

    @Override
    public void didMoveToPreviousWeek() {

    }

    @Override
    public void didMoveToFollowingWeek() {

    }

    @Override
    public void willMoveToPreviousMonth() {

    }

    @Override
    public void willMoveToFollowingMonth() {

    }

    @Override
    public void didMoveToPreviousMonth() {

    }

    @Override
    public void didMoveToFollowingMonth() {

    }

    @Override
    public void setTopBarAlpha(float scale) {

    }

    @Override
    public void setDate(ZXDate date) {
        // A date set by the header becomes the VM's end date. This is the only setter here that
        // stores anything.
        viewModel.setEndDate(date);
    }

    @Override
    public void setPendingDate(ZXDate date) {

    }

    @Override
    public void selectDate(ZXDate date) {

    }

    @Override
    public ZXDate getPendingDate() {
        return null;
    }

    @Override
    public ZXDate getCurrentDate() {
        return null;
    }

    @Override
    public ZXDate getFocusDate() {
        // Returns the end date stored by setDate, or whatever the VM held before.
        return viewModel.getEndDate();
    }

    @Override
    public int getFirstWeekday() {
        return 0;
    }

    @Override
    public ZXDate getMonthStart() {
        return null;
    }

    /**
     * The grid, month, week and day getters all return null, so callers must cope with null dates
     * from this controller.
     */
    @Override
    public ZXDate getGridStart() {
        return null;
    }

    @Override
    public ZXDate getGridEnd() {
        return null;
    }

    @Override
    public ZXDate getPrevMonthStart() {
        return null;
    }

    @Override
    public ZXDate getPrevMonthGridStart() {
        return null;
    }

    @Override
    public ZXDate getPrevMonthGridEnd() {
        return null;
    }

    @Override
    public ZXDate getNextMonthStart() {
        return null;
    }

    @Override
    public ZXDate getNextMonthGridStart() {
        return null;
    }

    @Override
    public ZXDate getNextMonthGridEnd() {
        return null;
    }

    @Override
    public ZXDate getWeekStart() {
        return null;
    }

    @Override
    public ZXDate getNextWeekStart() {
        return null;
    }

    @Override
    public ZXDate getPrevWeekStart() {
        return null;
    }

    @Override
    public ZXDate getPreviousDay() {
        return null;
    }

    @Override
    public ZXDate getNextDay() {
        return null;
    }

    /**
     * This is not an interface method. It returns null for any date, including null.
     */
    public ArrayList<CalendarInstance> instancesOn(ZXDate date) {
        return null;
    }

    @Override
    public List<List<CalendarInstance>> getInstancesAt(int position) {
        return null;
    }

    @Override
    public List<List<CalendarInstance>> queryInstances(int startDay, int startFlags, int endDay, int endFlags, int threshold) {
        return null;
    }

    @Override
    public List<CalendarInstance> getInstancesOn(ZXDate date) {
        // Delegates to instancesOn, so the result is null for every date.
        return instancesOn(date);
    }

    @Override
    public void openInstanceDetail(CalendarInstance instance) {

    }

    @Override
    public void refreshViews() {

    }

    @Override
    public void setInvisibleInstanceDesc(InvisibleInstanceDesc invisibleInstanceDesc) {

    }

    @Override
    public InvisibleInstanceDesc getInvisibleInstanceDesc() {
        return null;
    }

    @Override
    public void addSuit(DraggingSuit suit) {

    }

    /**
     * No drag container is given, and addSuit ignores its argument, so dragging has nowhere to
     * attach.
     */
    @Override
    public ViewGroup getDraggingContainer() {
        return null;
    }
}
