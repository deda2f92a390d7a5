/*
 * Binds the fragment's attendees into rows showing avatar, name, a contact subtitle and a role
 * label, with colors and delete-button visibility chosen by role and by edit mode. The adapter
 * keeps no copy of the data: count, items and rows all read the fragment's attendees list, so
 * changes to that list show after notifyDataSetChanged. One shared delete listener serves every
 * row and opens a confirmation dialog for that row's attendee.
 */
package com.velrizo.detail.fragment;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrizo.R;
import com.velrizo.base.utils.DisplayUtil;
import com.velrizo.base.utils.Utils;
import com.velrizo.models.CalendarAttendeeModel;

import de.hdodenhof.circleimageview.CircleImageView;

class AttendeeListAdapter extends BaseAdapter {

    final AttendeeFragment fragment;
    Context context;
    boolean isOwner;
    /**
     * A single instance is shared by all rows, so the row is worked out from the clicked view
     * rather than captured per row.
     */
    View.OnClickListener deleteListener;

    public AttendeeListAdapter(final AttendeeFragment fragment, Context context, boolean isOwner) {
        super();
        this.fragment = fragment;
        this.context = context;
        this.isOwner = isOwner;
        deleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Climbs two parents from the button to reach the ListView, so the button must sit
                // directly in the row root, which sits in the list. getPositionForView then gives
                // the row index.
                final int position = ((ListView) v.getParent().getParent()).getPositionForView(v);
                CalendarAttendeeModel attendee = fragment.attendees.get(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                final View dialogView = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
                TextView content = (TextView) dialogView.findViewById(R.id.dialog_content);
                TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
                TextView delete = (TextView) dialogView.findViewById(R.id.delete);
                // The dialog is shown first, and then its window content is replaced with the
                // custom layout.
                final AlertDialog dialog = builder.create();
                dialog.show();
                dialog.getWindow().setContentView(dialogView);
                content.setText(fragment.getString(R.string.remove_user_from_event_description) + attendee.displayName + fragment.getString(R.string.remove_user_from_event_description));
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only closes the dialog.
                        dialog.dismiss();
                    }
                });
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        };
    }

    @Override
    public int getCount() {
        return fragment.attendees.size();
    }

    @Override
    public Object getItem(int position) {
        return fragment.attendees.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttendeeListViewHolder holder;

        if (convertView == null) {
            // The holder is stored as the view's tag so recycled rows skip the findViewById calls.
            convertView = LayoutInflater.from(context).inflate(R.layout.event_attendee_list_item, null);
            holder = new AttendeeListViewHolder(this);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
            holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
            holder.subtitleText = (TextView) convertView.findViewById(R.id.id_text);
            holder.roleText = (TextView) convertView.findViewById(R.id.role_text);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete_button);
            convertView.setTag(holder);
        } else {
            holder = (AttendeeListViewHolder) convertView.getTag();
        }

        final CalendarAttendeeModel attendee = fragment.attendees.get(position);

        holder.nameText.setText(attendee.displayName);

        // Phone numbers and emails are shown as they are, and any other non-empty contact info
        // shows a generic subtitle. Empty info clears the text, which a recycled row needs.
        if (Utils.isValidPhoneNumber(attendee.contactInfo) || Utils.isEmail(attendee.contactInfo)) {
            holder.subtitleText.setText(attendee.contactInfo);
        } else if (!TextUtils.isEmpty(attendee.contactInfo)) {
            holder.subtitleText.setText(fragment.getString(R.string.nonmobile_attendee_sub_title));
        } else {
            holder.subtitleText.setText("");
        }

        // Indexes roleNames by role value, so a role past the end of the array would throw.
        holder.roleText.setText(fragment.roleNames[attendee.role]);

        // A null avatar sets the default image explicitly, so a recycled row doesn't keep the
        // previous picture.
        if (attendee.avatar != null) {
            ImageLoader.getInstance().displayImage(attendee.avatar, holder.avatar, DisplayUtil.avatarOptions);
        } else {
            holder.avatar.setImageResource(R.drawable.default_avatar);
        }

        if (!fragment.editable) {
            holder.deleteButton.setVisibility(View.GONE);
        }

        // Roles 1, 3 and 4 use normal colors and show the delete button only in edit mode. Role 2
        // uses color c5 throughout and always hides the button.
        switch (attendee.role) {
            case 1:
                holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.subtitleText.setTextColor(ContextCompat.getColor(context, R.color.c2));
                holder.roleText.setTextColor(ContextCompat.getColor(context, R.color.c2));
                if (fragment.editMode) {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteButton.setVisibility(View.GONE);
                }
                break;
            case 2:
                holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.c5));
                holder.subtitleText.setTextColor(ContextCompat.getColor(context, R.color.c5));
                holder.roleText.setTextColor(ContextCompat.getColor(context, R.color.c5));
                holder.deleteButton.setVisibility(View.GONE);
                break;
            case 3:
            case 4:
                holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.subtitleText.setTextColor(ContextCompat.getColor(context, R.color.c2));
                holder.roleText.setTextColor(ContextCompat.getColor(context, R.color.c11));
                if (fragment.editMode) {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteButton.setVisibility(View.GONE);
                }
                break;
        }

        // Each row gets the shared listener, and the attendee is resolved at click time.
        holder.deleteButton.setOnClickListener(deleteListener);

        return convertView;
    }
}
