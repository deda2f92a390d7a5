/*
 * Feeds a ListView with one selectable row per attendee and handles row clicks itself, so it must
 * also be registered as the list's item click listener. Attendees are wrapped in MemberViewModel
 * objects that hold the selection state. getView binds them to recycled MemberListItemView rows,
 * and each click flips a row's state, reports it to the optional listener and redraws.
 */
package com.velrizo.attendee.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.velrizo.attendee.vm.MemberViewModel;
import com.velrizo.attendee.widget.MemberListItemView;
import com.velrizo.detail.modelpatch.AttendeeModelHelper;
import com.velrizo.models.CalendarAttendeeModel;

import java.util.ArrayList;
import java.util.List;

public class DeleteMemberListViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    Context context;
    private ConcreteListener listener;

    @Override
    public Object getItem(int position) {
        return getViewModel(position);
    }

    public interface ConcreteListener {
        void onSelectionChanged(MemberViewModel viewModel, boolean selected);
    }

    private List<CalendarAttendeeModel> attendees;

    /**
     * Built in the same order as attendees, so a list position indexes both; setAttendees replaces
     * both together.
     */
    private List<MemberViewModel> memberViewModels;

    public DeleteMemberListViewAdapter(Context context, List<CalendarAttendeeModel> attendeeModels, ConcreteListener listener) {
        this.context = context;
        this.listener = listener;
        this.attendees = attendeeModels;
        memberViewModels = ModelHelper.toViewModels(attendeeModels);
    }

    public void setAttendees(List<CalendarAttendeeModel> attendees) {
        this.attendees = attendees;
        memberViewModels = ModelHelper.toViewModels(attendees);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return memberViewModels.size();
    }

    public MemberViewModel getViewModel(int position) {
        return memberViewModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they change when setAttendees swaps the data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberListItemView itemView;
        // Recycled rows are reused as they are, which relies on every row this adapter creates
        // being a MemberListItemView.
        if (convertView == null) {
            itemView = new MemberListItemView(context).inflate(context, parent);
        } else {
            itemView = (MemberListItemView) convertView;
        }
        itemView.bind(getViewModel(position));
        return itemView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MemberViewModel viewModel = memberViewModels.get(position);
        // The listener receives the state after the toggle, then the list is redrawn to show it.
        viewModel.toggleSelect();
        if (listener != null) {
            listener.onSelectionChanged(viewModel, viewModel.isSelected());
        }
        notifyDataSetChanged();
    }

    public void setListener(ConcreteListener listener) {
        this.listener = listener;
    }


    public static class ModelHelper extends AttendeeModelHelper {
        /**
         * Passes true for every attendee; a null list throws at the loop.
         */
        public static List<MemberViewModel> toViewModels(List<CalendarAttendeeModel> models) {
            List<MemberViewModel> viewModels = new ArrayList<>();
            for (CalendarAttendeeModel model : models) {
                viewModels.add(new MemberViewModel(model, true));
            }
            return viewModels;
        }
    }
}
