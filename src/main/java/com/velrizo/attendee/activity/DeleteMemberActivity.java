/*
 * Launches the list screen used for removing members of an event. The event-based start fills an
 * Intent with the event and instance only so EventDeleteMemberViewModel.initFromIntent can read
 * them. If either is null, the view model stays null and the other start shows a toast. A non-null
 * view model is launched through startActivityForResult2 with request code 0, so the caller gets a
 * result back.
 */
package com.velrizo.attendee.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.velrizo.attendee.vm.EventDeleteMemberViewModel;
import com.velrizo.attendee.vm.abs.AbsAllMemberViewModel;
import com.velrizo.base.data.CentralDataPivot;
import com.velrizo.base.list.BaseListActivity;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;

public class DeleteMemberActivity extends BaseListActivity<AbsAllMemberViewModel> {

    static final String TAG = "xs[DeleteMemberA]";

    public static void start(Activity activity, AbsAllMemberViewModel viewModel){
        if(viewModel == null) {
            Toast.makeText(activity, "暂时无法显示成员信息，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(activity, DeleteMemberActivity.class);
        intent.putExtra("intent_key_data_token", CentralDataPivot.storeData(viewModel));
        startActivityForResult2(activity, 0, viewModel);
    }

    public static void start(Activity activity, CalendarEventModel event, CalendarInstance instance) {
        Intent intent = null;
        EventDeleteMemberViewModel vm = null;
        if(event != null && instance != null) {
            intent = new Intent();
            intent.putExtra("calendarEventModel", event);
            intent.putExtra("calendarInstance", instance);
            vm = new EventDeleteMemberViewModel();
            vm.initFromIntent(intent);
        }
        start(activity, vm);
    }

}
