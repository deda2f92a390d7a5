/*
 * Backs the visible calendar screen: a list of header rows and checkable calendar rows, saved as a
 * set of hidden calendar ids when the user leaves. The constructor builds three sections: local
 * calendars grouped by account, shared channels, and Google calendar channels. Each section starts
 * with a SimpleTextViewModel header and is added only when it has calendars. createAdapter maps
 * the two row model types to their views. consumeBackPress saves the hidden ids before the base
 * class handles the back press.
 */
package com.velrizo.setting.vm;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.base.list.BaseListActivity;
import com.velrizo.base.list.BaseListViewModel;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.widget.recyclerview.MultiTypeAdapter;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.calendar.CalendarHolder;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.models.CalendarChannelModel;
import com.velrizo.models.CalendarModel;
import com.velrizo.setting.widget.CalendarCheckItemView;
import com.velrizo.setting.widget.SimpleTextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VisibleCalendarListViewModel extends BaseListViewModel<BaseListActivity, RecyclerView.Adapter> {

    public TopBarViewModel topBar;

    /**
     * Holds only the check rows, without headers, so saveInvisibleCalendars can walk the
     * calendars alone.
     */
    private final List<GoogleItemViewModel> checkItems = new ArrayList<>();

    public VisibleCalendarListViewModel() {

        // The list is built once per instance; onResume does nothing, so changes to the calendar
        // sources made after construction are not shown.
        buildItems();
    }

    private void buildItems() {

        checkItems.clear();

        List<CalendarModel> localCalendars = CalendarManager.getInstance().getLocalCalendars();
        // Because this is a HashMap, account sections appear in map iteration order, not in the
        // order getLocalCalendars returns. Within a section, calendars keep their source order.
        // Example: calendars A1, B1, A2 give the groups A:[A1, A2] and B:[B1].
        Map<String, ArrayList<CalendarModel>> group = new HashMap<>();
        for (CalendarModel calendar : localCalendars) {
            // HashMap accepts a null key, so calendars with a null accountName are grouped
            // together under a header built from null.
            if (null == group.get(calendar.accountName)) {
                ArrayList<CalendarModel> list = new ArrayList<>();
                list.add(calendar);
                group.put(calendar.accountName, list);
            } else {
                group.get(calendar.accountName).add(calendar);
            }
        }

        Set<String> accountNames = group.keySet();
        for (String accountName : accountNames) {
            this.items.add(new SimpleTextViewModel(accountName));
            ArrayList<CalendarModel> modelList = group.get(accountName);
            for (CalendarModel model : modelList) {
                GoogleItemViewModel<CalendarModel> calendarCheckItemModel = GoogleItemViewModel.fromCalendarModel(model, null);
                this.items.add(calendarCheckItemModel);
                // The same instance goes into both lists, so a row's checked state is shared
                // between the adapter and the save loop.
                checkItems.add(calendarCheckItemModel);
            }
        }


        // A LinkedHashMap, so shared channels keep their insertion order.
        LinkedHashMap<String, CalendarChannelModel> channelModelMap = CalendarHolder.getSharedChannels();
        if (!channelModelMap.isEmpty()) {
            this.items.add(new SimpleTextViewModel(ResUtils.getString(R.string.shared_calendar)));
            for (CalendarChannelModel model : channelModelMap.values()) {
                GoogleItemViewModel<CalendarChannelModel> channelScheduleItemModel = GoogleItemViewModel.fromChannelModel(model);
                this.items.add(channelScheduleItemModel);
                checkItems.add(channelScheduleItemModel);
            }
        }

        LinkedHashMap<String, CalendarChannelModel> allChannelModelMap = CalendarHolder.getChannels();
        List<CalendarChannelModel> googleCalendars = new ArrayList<>();
        Collection<CalendarChannelModel> values = allChannelModelMap.values();
        // Only channels for which isGoogleCalendar is true are kept for the Google section.
        for (CalendarChannelModel value : values) {
            if (value.isGoogleCalendar()) {
                googleCalendars.add(value);
            }
        }
        if (!googleCalendars.isEmpty()) {
            // The header text is the Google account name stored in AccountManager.
            String googleAccount = AccountManager.getAssociatedGoogleAccount(ApplicationUtils.getAppContext());
            this.items.add(new SimpleTextViewModel(googleAccount));
            for (CalendarChannelModel model : googleCalendars) {
                GoogleItemViewModel<CalendarChannelModel> calendarCheckItemModel = GoogleItemViewModel.fromChannelModel(model);
                this.items.add(calendarCheckItemModel);
                checkItems.add(calendarCheckItemModel);
            }
        }
    }

    @Override
    public TopBarViewModel createTopBarViewModel() {

        // Created on the first call and cached in topBar; later calls return the same instance.
        if (null == topBar) {
            topBar = TopBarViewModel.Factory.create(R.drawable.icon_back_gray,
                                                    ResUtils.getString(R.string.visible_calendar),
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            getHostActivity().onBackPressed();
                                                        }
                                                    },
                                                    null);
        }

        return topBar;
    }

    @Override
    public void onResume() {
    }

    @Override
    protected RecyclerView.Adapter createAdapter(Activity activity) {

        // Keyed by row model class: GoogleItemViewModel rows render as CalendarCheckItemView and
        // SimpleTextViewModel headers as SimpleTextView. These are the only two types buildItems
        // adds.
        Map<Class, Class> typeMap = new HashMap<>();
        typeMap.put(GoogleItemViewModel.class, CalendarCheckItemView.class);
        typeMap.put(SimpleTextViewModel.class, SimpleTextView.class);
        return new MultiTypeAdapter(activity, items, typeMap);
    }

    @Override
    public boolean consumeBackPress() {

        // Saves before delegating to the base class, so the hidden set is stored whatever the base
        // class returns.
        saveInvisibleCalendars();
        return super.consumeBackPress();
    }

    /**
     * Collects the calendar ids of unchecked rows and passes them to
     * CalendarHolder.setInvisibleCalendarIds. When every row is checked, the set is empty.
     */
    public void saveInvisibleCalendars() {

        Set<String> sets = new HashSet<>();
        for (GoogleItemViewModel model : checkItems) {
            // Example: rows with ids a, b and c where only b is unchecked give the set {"b"}.
            if (!model.getChecked()) {
                String name = null;
                if (model.getModel() instanceof CalendarModel) {
                    name = ((CalendarModel) model.getModel()).getCalendarId();
                } else if (model.getModel() instanceof CalendarChannelModel) {
                    name = ((CalendarChannelModel) model.getModel()).getCalendarId();
                }
                // Rows whose model is neither type, or whose id is null, are skipped. Two rows
                // with the same id add it only once.
                if (null != name) sets.add(name);
            }
        }
        CalendarHolder.setInvisibleCalendarIds(sets);
    }

    @Override
    public Integer getBackgroundColor() {
        // Looked up through ResUtils on each call.
        return ResUtils.getColor(R.color.bg_gray);
    }
}
