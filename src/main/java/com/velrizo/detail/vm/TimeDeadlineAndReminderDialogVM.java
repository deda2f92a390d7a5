/*
 * Carries the time, deadline and reminder texts for a TimeDeadlineAndReminderDialog as plain
 * strings, all set in the constructor and changeable through setters.
 */
package com.velrizo.detail.vm;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.detail.widget.TimeDeadlineAndReminderDialog;

public class TimeDeadlineAndReminderDialogVM implements IViewModel {
    /**
     * 绑定View对象
     */
    @Override
    public void bindUi(IUI ui) {
        // Casts the UI to the dialog type, so any other IUI implementation fails with a
        // ClassCastException.
        this.bindDialog((TimeDeadlineAndReminderDialog) ui);
    }

    /**
     * 获取绑定的View
     *
     * @return 绑定的View
     */
    @Override
    public IUI getUi() {
        return getDialog();
    }


    /**
     * These fields are package-private, so other classes in this package can read and write them
     * without the accessors.
     */
    String time;
    String deadline;
    String reminder;

    public TimeDeadlineAndReminderDialogVM(String time, String deadline, String reminder){
        this.time = time;
        this.deadline = deadline;
        this.reminder = reminder;
    }

    public void bindDialog(TimeDeadlineAndReminderDialog dialog) {
    }

    public TimeDeadlineAndReminderDialog getDialog() {
        return null;
    }

    @Override
    public void release() {

    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public String getReminder() {
        return reminder;
    }

    public void setReminder(String reminder) {
        this.reminder = reminder;
    }

}
