/*
 * A full-screen dialog over a black backdrop at 0.8 alpha that shows three text lines (time,
 * deadline and reminder) on a white rounded card. The base class obtains the content through
 * createContentView, which inflates the layout, finds the views and paints the card. bindViewModel
 * then copies the three strings from the view model. createView and initView return this without
 * inflating, so the views exist only after createContentView.
 */
package com.velrizo.detail.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.utils.XsColorUtils;
import com.velrizo.base.widget.dialog.abs.BaseFullScreenContentAlphaAnimDialog;
import com.velrizo.detail.vm.TimeDeadlineAndReminderDialogVM;

/**
 *
 * 时间、截止日期和提醒提示弹窗。<br/>
 */
public class TimeDeadlineAndReminderDialog extends BaseFullScreenContentAlphaAnimDialog implements IView<TimeDeadlineAndReminderDialogVM>{

    public TimeDeadlineAndReminderDialog(Activity activity){
        super(activity);
    }

    @Override
    public IView createView(Context context, ViewGroup container) {
        return initView(context,container);
    }

    @Override
    protected void initDialog(Activity activity, int theme) {
        super.initDialog(activity, theme);
        setCancelable(true);
        // Tapping the backdrop dismisses the dialog, and so does the back key via setCancelable.
        setCanceledOnTouchOutside(true);
        // Black with 0.8 alpha applied, giving the dimmed backdrop behind the card.
        setBackgroundColor( XsColorUtils.applyAlpha(Color.BLACK, 0.8) );
    }

    @Override
    protected View createContentView(Activity activity, FrameLayout container) {
        rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_time_deadline_and_time, container, false);
        findViews();
        // This gives the content a white 6dp rounded background, so it must
        // run after findViews.
        applyRoundedBackground();
        return rootView;
    }

    private void applyRoundedBackground(){
        contentContainer.setBackgroundDrawable(ViewUtils.createRoundedRect(
                ResUtils.getColor(R.color.bg_white), UnitUtils.dipToPx(6)));
    }

    private void findViews(){
        contentContainer = rootView.findViewById(R.id.ll_content_container);
        timeView = (TextView) rootView.findViewById(R.id.tv_time);
        deadlineView = (TextView) rootView.findViewById(R.id.tv_deadline);
        reminderView = (TextView) rootView.findViewById(R.id.tv_reminder);
    }

    @Override
    public void bindViewModel(TimeDeadlineAndReminderDialogVM viewModel) {
        String time = viewModel.getTime();
        String deadline = viewModel.getDeadline();
        String reminder = viewModel.getReminder();

        ViewUtils.setTextIfChanged(timeView, time);
        ViewUtils.setTextIfChanged(deadlineView, deadline);
        ViewUtils.setTextIfChanged(reminderView, reminder);
    }

    @Override
    @Deprecated
    public void onUiRefresh() {}

    @Override
    public View getAndroidView() {
        return rootView;
    }

    /*
     * private fields
     */
    private View rootView;
    private View contentContainer;
    private TextView timeView;
    private TextView deadlineView;
    private TextView reminderView;

    /**
     * Performs no inflation; only createContentView builds the views.
     */
    public TimeDeadlineAndReminderDialog initView(Context context, ViewGroup container) {
        return this;
    }
}
