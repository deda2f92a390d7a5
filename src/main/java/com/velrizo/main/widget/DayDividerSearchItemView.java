/*
 * Row view for search results that shows one day's date heading. Call inflate (directly or through
 * createView) first, which builds the row and looks up its text view; bindViewModel then writes
 * the formatted day into that text view, which does nothing before inflate.
 */
package com.velrizo.main.widget;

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

public class DayDividerSearchItemView implements IView<DayDividerViewModel> {
    private View itemView;
    private TextView dateText;

    @Override
    public IView createView(Context context, ViewGroup parent) {
        // Returns this object itself, which implements IView, after inflating the row layout.
        return inflate(context, parent);
    }

    /**
     * The context is not used; views are built later in inflate.
     */
    public DayDividerSearchItemView(Context context)
    {

    }

    public DayDividerSearchItemView inflate(Context context,ViewGroup parent)
    {
        // Not attached to parent; the caller decides where the returned row is placed.
        itemView = LayoutInflater.from(context).inflate(R.layout.widget_item_day_divider_search,parent,false);
        bindViews();
        return this;
    }

    @Override
    public void onUiRefresh() {

    }

    public void bindViews()
    {
        dateText = (TextView) itemView.findViewById(R.id.tv);
    }

    @Override
    public View getAndroidView() {
        return itemView;
    }
    @Override
    public void bindViewModel(DayDividerViewModel model) {
        // A non-empty result from formatWeekday is used as is; the longer format below is built
        // only when it comes back empty.
        String localDate = StringUtils.formatWeekday(model.getDay());
        if(TextUtils.isEmpty(localDate))
        {
            // The day is converted with DateTimeUtils.toLocalSeconds before being compared against
            // now (a fresh ZXDate).
            ZXDate localDay = new ZXDate(DateTimeUtils.toLocalSeconds(model.getDay()));
            String dateDescription = StringUtils.formatDifferingDate(localDay, new ZXDate());
            // A separating space is added only after a non-empty relative description: description
            // "D" gives "D " followed by the full date, while an empty description leaves just the
            // full date.
            if(!TextUtils.isEmpty(dateDescription))
            {
                localDate = dateDescription + " ";
            }
            else
            {
                localDate = dateDescription;
            }
            localDate += StringUtils.formatChineseDateWithWeekday(localDay);
        }
        // Skips the update when the text view already shows the same string.
        ViewUtils.setTextIfChanged(dateText, localDate);
    }

}
