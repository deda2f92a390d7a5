/*
 * Shows a popup list of calendar view modes under an anchor view and applies the chosen mode
 * through the controller. The popup, its list and its adapter are built lazily on the first
 * showDropdown call and then reused. setController must come before that first show, because
 * initPopup hands the controller to the adapter. A click turns the row position into a mode via
 * CalendarViewMode.fromCode, sets it on the controller and dismisses the popup.
 */
package com.velrizo.calendar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.velrizo.R;
import com.velrizo.account.enums.CalendarViewMode;
import com.velrizo.calendar.CalendarViewController;

/**
 * 日历视图模式下拉选择
 */
@Deprecated
public class CalendarViewSpinner implements AdapterView.OnItemClickListener {
    private final String tag = "CalendarViewSpinner";
    private Context context;
    private CalendarViewController controller;
    /**
     * Null until the first showDropdown; its null state is what triggers initPopup.
     */
    private CalendarViewSpinnerAdapter adapter;
    private PopupWindow popupWindow;

    private RelativeLayout container;
    private FrameLayout listContainer;
    private ListView listView;

    public CalendarViewSpinner(Context context) {
        this.context = context;
    }

    public void setController(CalendarViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is taken as the mode code, e.g. position 1 maps to the mode whose code
        // is 1, so row order must match the mode codes; the adapter highlights rows by the same
        // codes.
        CalendarViewMode mode = CalendarViewMode.fromCode(position);
        controller.setViewMode(mode);
        popupWindow.dismiss();
    }

    /**
     * Builds the list, its inflated container and the popup once; they are kept in fields and
     * reused by later shows.
     */
    private void initPopup() {
        adapter = new CalendarViewSpinnerAdapter(context);
        adapter.setController(controller);

        listView = new ListView(context);
        AbsListView.LayoutParams listViewParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(listViewParams);
        listView.setDividerHeight(0);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setVerticalScrollBarEnabled(false);
        listView.measure((int) context.getResources().getDimension(R.dimen.calendar_viewspinner_width), (int) context.getResources().getDimension(R.dimen.calendar_viewspinner_height));

        // Inflated with a null root, so the layout's own root layout params are not applied and
        // are set explicitly from the container dimensions below.
        container = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.view_calendar_view_spinner, null);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(context.getResources().
                getDimensionPixelSize(R.dimen.calendar_viewspinner_container_width), context.getResources().
                getDimensionPixelSize(R.dimen.calendar_viewspinner_container_height));
        container.setLayoutParams(containerParams);
        listContainer = (FrameLayout) container.findViewById(R.id.calendar_viewspinner_listcontainer_framelayout);
        listContainer.addView(listView);

        popupWindow = new PopupWindow(context);
        popupWindow.setWidth((int) context.getResources().getDimension(R.dimen.calendar_viewspinner_container_width));
        popupWindow.setHeight((int)context.getResources().getDimension(R.dimen.calendar_viewspinner_container_height));
        // A BitmapDrawable with a null bitmap gives the popup a transparent but non-null
        // background, which together with outside-touchable lets a tap outside dismiss it;
        // focusable lets the back key dismiss it too.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
    }

    public void showDropdown(View anchor) {
        if(adapter == null) {
            initPopup();
        }
        // The same container is set as content on every show, so the list and its adapter persist
        // between openings.
        popupWindow.setContentView(container);
        int xoff = (int) - context.getResources().getDimension(R.dimen.calendar_viewspinner_xoff);
        int yoff = (int) - context.getResources().getDimension(R.dimen.calendar_viewspinner_yoff);
        // Both dimension offsets are negated, shifting the popup left by xoff and up by yoff
        // relative to the anchor's bottom-left corner.
        popupWindow.showAsDropDown(anchor, (int) - context.getResources().getDimension(R.dimen.calendar_viewspinner_xoff), (int) - context.getResources().getDimension(R.dimen.calendar_viewspinner_yoff));

    }
}
