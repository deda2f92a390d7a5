/*
 * Lists the user's shared calendars from CalendarHolder as rows that open a detail screen, with a
 * top bar whose add icon starts creating a shared calendar. Items are loaded in the constructor
 * and loaded again on every onResume, each time replacing the shared items list in the map's
 * iteration order. A single cached MultiTypeAdapter renders those items with
 * ChooseCalendarItemView, and a fixed layout serves as the empty view.
 */
package com.velrizo.setting.vm;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;
import com.velrizo.base.list.BaseListActivity;
import com.velrizo.base.list.BaseListViewModel;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.widget.recyclerview.MultiTypeAdapter;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.calendar.CalendarHolder;
import com.velrizo.editevent.vm.ChooseCalendarItemViewModel;
import com.velrizo.editevent.widget.ChooseCalendarItemView;
import com.velrizo.models.CalendarChannelModel;
import com.velrizo.setting.activity.EditSharedCalendarActivity;
import com.velrizo.setting.activity.SharedCalendarDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MySharedCalendarListActivityVM
        extends BaseListViewModel<BaseListActivity, RecyclerView.Adapter>
{

    public TopBarViewModel topBar;

    /**
     * Cached by createAdapter so repeated calls return the same adapter, which renders the items
     * list.
     */
    private RecyclerView.Adapter adapter2;

    public MySharedCalendarListActivityVM()
    {
        loadSharedChannels();
    }

    private void loadSharedChannels()
    {
        // A LinkedHashMap keeps its insertion order, so rows appear in the order CalendarHolder
        // stored the channels.
        LinkedHashMap<String, CalendarChannelModel> shardChannelsHM= CalendarHolder.getSharedChannels();
        // When no map is available the previous items stay as they are.
        if(shardChannelsHM!= null)
        {
            List<IViewModel> buffer = new ArrayList<IViewModel>();
            int i = 0;
            for(final CalendarChannelModel calendarChannel:shardChannelsHM.values())
            {
                // Each row uses the MORE right icon and opens the detail screen for its own
                // channel on click.
                ChooseCalendarItemViewModel vm = ChooseCalendarItemViewModel.fromChannel(calendarChannel,
                        ChooseCalendarItemViewModel.RightIconStyle.MORE,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openCalendarDetail(calendarChannel);
                            }
                        });
                // The counter only moves from 0 to 1, so only the first row gets MATCH_PARENT
                // height and every later row keeps its default.
                if(i == 0)
                {
                    i++;
                    vm.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                }
                buffer.add(vm);
            }

            // The rows are built in a separate buffer and swapped into items only after the loop
            // completes.
            items.clear();
            items.addAll(buffer);
            this.release();
        }
    }

    private void openCalendarDetail(CalendarChannelModel model)
    {
        // The detail activity receives a new view model wrapping the clicked channel.
        SharedCalendarDetailActivity.start(getHostActivity(),new SharedCalendarDetailActivityVM(model));
    }

    @Override
    public TopBarViewModel createTopBarViewModel()
    {
        // Built once and reused; the back icon goes through getListUi, so it needs a bound list
        // UI.
        if(topBar == null)
        {
            topBar = new TopBarViewModel();
            // back-view-model
            TopBarItemVM.TopBarIconItemVM backVM =
                    new TopBarItemVM.TopBarIconItemVM(R.drawable.icon_back_gray, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MySharedCalendarListActivityVM.this.getListUi().onBackPressed();
                        }
                    });
            topBar.setLeftItem(backVM);
            // title-view-model
            TopBarItemVM.TopBarTextItemVM titleVM =
                    new TopBarItemVM.TopBarTextItemVM(ResUtils.getString(R.string.shared_calendar));
            topBar.setTitleItem(titleVM);

            // right-view-model
            {
                TopBarItemVM.TopBarIconItemVM addVM =
                        new TopBarItemVM.TopBarIconItemVM(R.drawable.icon_add_group, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MySharedCalendarListActivityVM.this.openCreateSharedCalendar();
                            }
                        });
                topBar.setRightItem(addVM);
            }
        }
        return topBar;
    }

    private void openCreateSharedCalendar()
    {
        // Opens the edit screen in create mode through a new CreateSharedCalendarActivityVM.
        EditSharedCalendarActivity.start(this.getHostActivity(),new CreateSharedCalendarActivityVM());
    }


    @Override
    public void onResume() {
        // Reloads on every resume, so calendars created or changed on other screens show up when
        // the user returns.
        loadSharedChannels();
    }

    @Override
    protected RecyclerView.Adapter createAdapter(Activity activity) {
        if(this.adapter2 == null)
        {
            Map<Class<? extends IViewModel>, Class<? extends IView>> base2ProxyConcreteViewMap = new HashMap<>();
            base2ProxyConcreteViewMap.put(ChooseCalendarItemViewModel.class, ChooseCalendarItemView.class);
            // Built with the host activity rather than the activity argument, and only the first
            // call creates it.
            adapter2 = new MultiTypeAdapter(getHostActivity(), this.items, base2ProxyConcreteViewMap);
        }
        return adapter2;
    }

    @Override
    public IView createView(Activity activity) {
        return new IViewDefault(activity){
            @Override
            public void bindViewModel(IViewModel model) {
            }

            @Override
            public IView createView(Context context, ViewGroup parent) {

                view = LayoutInflater.from(context).inflate(R.layout.include_empty_view_my_shared_calendar_list, parent, false);
                return this;
            }
        };
    }

    @Override
    public Integer getBackgroundColor() {
        // Resolved on each call, unlike the group list, which resolves its color once.
        return ResUtils.getColor(R.color.bg_gray);
    }
}
