/*
 * Shows phone contacts in a list grouped under headers by the first character of each contact's
 * sort key, with an action button on each row whose label and style come from the contact's status
 * or from the invited set. setContacts supplies the list and must be called before the list asks
 * for a count, since every lookup reads it directly. Each row's view holder handles clicks and
 * reports to the handle set through setProgressHandle. Successful friend requests land in
 * invitedContacts, which overrides the status on the next redraw.
 */
package com.velrizo.detail.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrizo.R;
import com.velrizo.detail.fragment.InviteFromPhoneFragment.InvateProgressHandle;
import com.velrizo.editevent.widget.TextHeaderView;
import com.velrizo.models.ContactEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class InviteFromPhoneAdapter extends BaseAdapter implements SectionIndexer {

    Context context;
    List<ContactEntity> contacts;
    // 已经邀请了的朋友
    List<ContactEntity> invitedContacts;
    DisplayImageOptions displayOptions;
    InvateProgressHandle progressHandle;

    public InviteFromPhoneAdapter(Context context) {
        invitedContacts = new ArrayList();
        // Avatars fall back to the default image while loading, on failure and for an empty URL.
        // resetViewBeforeLoading clears a recycled view so it doesn't briefly show the previous
        // contact's picture.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.default_avatar)
                .showImageOnLoading(R.drawable.default_avatar)
                .showImageForEmptyUri(R.drawable.default_avatar)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        this.context = context;
    }

    /**
     * The list should be ordered by sort key so that rows sharing a first character sit together,
     * which the header and divider logic rely on.
     */
    public void setContacts(List<ContactEntity> contacts) {
        this.contacts = contacts;
        this.notifyDataSetChanged();
    }

    public void setProgressHandle(InvateProgressHandle progressHandle) {
        this.progressHandle = progressHandle;
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    /**
     * Scans from the top for the first contact whose sort key starts with the character whose code
     * equals section, and returns that index or -1. Example: sort keys A, A, B with section 66
     * give 2.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            if (contacts.get(i).getSortKey().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section is the char code of the sort key's first character, so an empty sort key
        // would throw here.
        return contacts.get(position).getSortKey().charAt(0);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InviteFromPhoneViewHolder holder;
        if (convertView == null) {
            holder = new InviteFromPhoneViewHolder(this);
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.invite_from_phone_contacts_list_item, null);
            holder.headerLayout = (LinearLayout) convertView.findViewById(R.id.layout_header);
            holder.headerText = (TextView) convertView.findViewById(R.id.header_text);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_profile_name);
            holder.longDivider = convertView.findViewById(R.id.long_divider);
            holder.shortDivider = convertView.findViewById(R.id.short_divider);
            holder.actionButton = (TextView) convertView.findViewById(R.id.button_invite_action);
            holder.nameHeader = (TextHeaderView) convertView.findViewById(R.id.text_header_view);

            convertView.setTag(holder);
        } else {
            holder = (InviteFromPhoneViewHolder) convertView.getTag();
        }
        final ContactEntity entity = contacts.get(position);

        // Rows are recycled, so the position is reset on every bind; the click handler reads the
        // contact at this position.
        holder.setPosition(position);
        holder.actionButton.setOnClickListener(holder);

        if (TextUtils.isEmpty(entity.getAvatarUrl())) {
            holder.avatar.setVisibility(View.GONE);
            holder.nameHeader.setVisibility(View.VISIBLE);
            holder.nameHeader.setName(entity.getName());
        } else {
            holder.avatar.setVisibility(View.VISIBLE);
            holder.nameHeader.setVisibility(View.GONE);

            ImageLoader.getInstance().displayImage(entity.getAvatarUrl(), holder.avatar, displayOptions);
        }

        // Membership is decided by List.contains, so ContactEntity equality applies. A contact in
        // this set shows as invited whatever its status is.
        if (invitedContacts.contains(entity)) {
            holder.actionButton.setText("已邀请");
            holder.actionButton.setTextColor(Color.parseColor("#8899a6"));
            holder.actionButton.setBackgroundDrawable(null);
        } else {
            // Status 0 and any unknown value get the invite style, 1 the add-friend style, and 2
            // the same plain style as the invited branch above.
            switch (entity.getStatus()) {
                case 0:
                    holder.actionButton.setText("邀请");
                    holder.actionButton.setTextColor(Color.parseColor("#7ed221"));
                    holder.actionButton.setBackgroundResource(R.drawable.btn_invite_friend_bg);
                    break;
                case 1:
                    holder.actionButton.setText("添加");
                    holder.actionButton.setTextColor(Color.parseColor("#58aeef"));
                    holder.actionButton.setBackgroundResource(R.drawable.btn_add_friend_bg);
                    break;
                case 2:
                    holder.actionButton.setText("已邀请");
                    holder.actionButton.setTextColor(Color.parseColor("#8899a6"));
                    holder.actionButton.setBackgroundDrawable(null);
                    break;
                default:
                    holder.actionButton.setText("邀请");
                    holder.actionButton.setTextColor(Color.parseColor("#7ed221"));
                    holder.actionButton.setBackgroundResource(R.drawable.btn_invite_friend_bg);
                    break;
            }

        }

        // A header appears only on the first row of its section. Example: sort keys A, A, B give
        // headers at 0 and 2; at 1, section 65 maps back to 0, not 1.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.headerLayout.setVisibility(View.VISIBLE);
            holder.headerText.setText(entity.getSortKey());
        } else {
            holder.headerLayout.setVisibility(View.GONE);
        }

        // The last row, or a row whose next sort key differs, ends a group and gets the short
        // divider; rows inside a group get the long one. This compares whole sort keys, while
        // headers compare first characters only.
        if (position == contacts.size() - 1 || !entity.getSortKey().equals(contacts.get(position + 1).getSortKey())) {
            holder.longDivider.setVisibility(View.GONE);
            holder.shortDivider.setVisibility(View.VISIBLE);
        } else {
            holder.longDivider.setVisibility(View.VISIBLE);
            holder.shortDivider.setVisibility(View.GONE);
        }

        holder.nameText.setText(entity.getName());

        return convertView;
    }
}
