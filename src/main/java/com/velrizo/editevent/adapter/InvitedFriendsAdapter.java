/*
 * Shows attendee rows with avatar, name and contact, and in delete mode turns each row into a
 * remove button. The adapter keeps the very list passed to setAttendees, so removals made here are
 * visible to whoever holds that list and are read back through getAttendees. Toggling delete mode
 * re-renders the rows so each row's delete mark and click listener match the current mode.
 */
package com.velrizo.editevent.adapter;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrizo.R;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.models.CalendarAttendeeModel;

import java.util.ArrayList;

/**
 * Attendee list of EditParticipantFragment. setDeleteMode(true) switches into delete mode, where tapping a
 * row removes that attendee and reports the new title ("invite_number1(n)") to the listener.
 */
public class InvitedFriendsAdapter extends BaseAdapter {

    public interface onDelChangeListener {
        void onDelChange(String titleTip);
    }

    private final FragmentActivity context;
    /**
     * Never null: starts empty and setAttendees replaces null with a new empty list, so getCount
     * and getView need no null checks.
     */
    private ArrayList<CalendarAttendeeModel> attendees = new ArrayList<CalendarAttendeeModel>();
    private boolean deleteMode;
    private onDelChangeListener listener;

    public InvitedFriendsAdapter(FragmentActivity context) {
        this.context = context;
    }

    /**
     * The attendees left in the list.
     */
    public ArrayList<CalendarAttendeeModel> getAttendees() {
        return attendees;
    }

    /**
     * Switches delete mode on or off.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        notifyDataSetChanged();
    }

    public void setOnDelChangeListener(onDelChangeListener listener) {
        this.listener = listener;
    }

    public void setAttendees(ArrayList<CalendarAttendeeModel> attendees) {
        // The list is kept by reference, not copied.
        this.attendees = attendees == null ? new ArrayList<CalendarAttendeeModel>() : attendees;
        notifyDataSetChanged();
    }

    /**
     * Whether delete mode is on.
     */
    public boolean isDeleteMode() {
        return deleteMode;
    }

    @Override
    public int getCount() {
        return attendees.size();
    }

    @Override
    public Object getItem(int position) {
        return attendees.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids shift after a removal.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up and cached in a ViewHolder only for a new row; a recycled row
        // reuses the holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_add_attendee_listview, parent, false);
            holder.headerLayout = (LinearLayout) convertView.findViewById(R.id.ll_header);
            holder.photoView = (ImageView) convertView.findViewById(R.id.civ_attendee_list_photo);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_attendee_list_name);
            holder.contactText = (TextView) convertView.findViewById(R.id.tv_attendee_list_contact);
            holder.deleteFlag = (ImageView) convertView.findViewById(R.id.iv_delete_member_flag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CalendarAttendeeModel attendee = attendees.get(position);
        // The header section of the shared row layout is always hidden in this list.
        holder.headerLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(attendee.avatar)) {
            ImageLoader.getInstance().displayImage(attendee.avatar, holder.photoView, ImageConfig.getAvatarFadeOptions());
        } else {
            // An empty or missing avatar still goes through the loader for this view, with a null
            // URI and the same options.
            ImageLoader.getInstance().displayImage(null, holder.photoView, ImageConfig.getAvatarFadeOptions());
        }
        holder.nameText.setText(attendee.displayName);
        holder.contactText.setText(attendee.contactInfo);
        holder.deleteFlag.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
        // Outside delete mode the listener is set to null so a recycled row never keeps a delete
        // action bound earlier.
        convertView.setOnClickListener(deleteMode ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the attendee captured when the row was bound, not whatever sits at the
                // position now; e.g. with 4 attendees the listener then receives the
                // invite_number1 text followed by "(3)".
                attendees.remove(attendee);
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onDelChange(context.getString(R.string.invite_number1) + "(" + attendees.size() + ")");
                }
            }
        } : null);
        return convertView;
    }

    static class ViewHolder {
        LinearLayout headerLayout;
        ImageView photoView;
        TextView nameText;
        TextView contactText;
        ImageView deleteFlag;
    }
}
