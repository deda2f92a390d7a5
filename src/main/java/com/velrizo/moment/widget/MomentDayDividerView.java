/*
 * Shows a date header between days in the moment feed, built from the model's day value. Binding
 * prefers a relative label from StringUtils. When that label is empty, it shows the full dot-style
 * date and adds the year in parentheses only if it differs from the current year. No state beyond
 * the inflated views is kept, so onUiRefresh has nothing to redo.
 */
package com.velrizo.moment.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.DateTimeUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.feed.vm.DayDividerViewModel;
import com.velrizo.utils.ZXDate;

public class MomentDayDividerView implements IView<DayDividerViewModel> {

    private View rootView;
    private TextView monthAndDayView;
    private TextView yearView;

    @Override
    public IView createView(Context context, ViewGroup viewGroup) {
        return inflateView(context, viewGroup);
    }

    /**
     * The context is unused; views are created only by inflateView.
     */
    public MomentDayDividerView(Context context) {
    }

    public MomentDayDividerView inflateView(Context context, ViewGroup viewGroup) {
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.widget_day_divider_in_moment, viewGroup, false);
        bindViews();
        return this;
    }

    private void bindViews() {
        monthAndDayView = (TextView) rootView.findViewById(R.id.tv_month_and_day);
        yearView = (TextView) rootView.findViewById(R.id.tv_year);
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    @Override
    public void bindViewModel(DayDividerViewModel model) {
        int day = model.getDay();

        String relativeDay = StringUtils.formatRelativeDay(day);

        // A non-empty relative label stands alone and the year line is hidden.
        if (!TextUtils.isEmpty(relativeDay)) {
            ViewUtils.setTextIfChanged(monthAndDayView, relativeDay);
            ViewUtils.setVisibilityRestoringAlpha((View) yearView, View.GONE);
        } else {
            ViewUtils.setTextIfChanged(
                    monthAndDayView, StringUtils.formatFullYearByOffset(day, StringUtils.FormatStyle.DOT));

            // unitToMillis converts the day value to milliseconds, and dividing by 1000 gives the
            // seconds value ZXDate is built from; only its year is used.
            int year = new ZXDate(DateTimeUtils.unitToMillis(day) / 1000L).getYear();

            // Compared with the year of a ZXDate built with no argument; a match hides the year
            // line, since the date already implies it.
            if (year == new ZXDate().getYear()) {
                ViewUtils.setVisibilityRestoringAlpha((View) yearView, View.GONE);
            } else {
                // For a year value Y the text becomes "(Y)"; setTextIfChanged is used in every
                // text branch here.
                ViewUtils.setTextIfChanged(yearView, "(" + year + ")");
                ViewUtils.setVisibilityRestoringAlpha((View) yearView, View.VISIBLE);
            }
        }
    }

    @Override
    public void onUiRefresh() {}
}
