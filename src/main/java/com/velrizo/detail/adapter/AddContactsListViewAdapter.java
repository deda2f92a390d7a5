/*
 * Shows a list of contacts, one row each, with avatar, name and email, a check mark when the row's
 * position is in a set the caller shares, and a letter header on the first row of each index
 * letter. Sections are keyed by the character code of a contact's index letter, and getView
 * compares getSectionForPosition with getPositionForSection to decide which rows get a header.
 */
package com.velrizo.detail.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrizo.R;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.models.ContactEntity;

import java.util.List;
import java.util.Set;

public class AddContactsListViewAdapter extends BaseAdapter implements SectionIndexer {

    Context context;

    /**
     * Owned and changed by the caller; the adapter only reads it when drawing rows, so a change
     * shows after the list redraws.
     */
    Set<Integer> checkedPositions;

    public AddContactsListViewAdapter(Context context, Set<Integer> checkedPositions) {
        this.context = context;
        this.checkedPositions = checkedPositions;
    }

    public void setContacts(List<ContactEntity> contacts) {
        // The adapter keeps the caller's list as given; getCount reads it directly, so it must be
        // set before the list asks for rows.
        this.contacts = contacts;
        this.notifyDataSetChanged();
    }

    List<ContactEntity> contacts;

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
        // Every row reports the same id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // New rows inflate the layout once and keep their views in a ViewHolder tag; reused rows
        // take the holder back from the tag.
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_add_attendee_listview, null);
            viewHolder.headerLayout = (LinearLayout) convertView.findViewById(R.id.ll_header);
            viewHolder.headerText = (TextView) convertView.findViewById(R.id.tv_header);
            viewHolder.photoView = (ImageView) convertView.findViewById(R.id.civ_attendee_list_photo);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_attendee_list_name);
            viewHolder.contactText = (TextView) convertView.findViewById(R.id.tv_attendee_list_contact);
            viewHolder.deleteFlag = (ImageView) convertView.findViewById(R.id.iv_delete_member_flag);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ContactEntity contact = contacts.get(position);
        viewHolder.setPosition(position);

        if (!TextUtils.isEmpty(contact.getAvatar())) {
            ImageLoader.getInstance().displayImage(contact.getAvatar(), viewHolder.photoView, ImageConfig.getAvatarFadeOptions());
        } else {
            // Clears any pending load and the old picture so a reused row does not show the
            // previous contact's avatar.
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.photoView);
            viewHolder.photoView.setImageDrawable(null);
        }
        viewHolder.nameText.setText(contact.getName());
        viewHolder.contactText.setText(contact.getEmail());

        // A header is shown only on the first position with this letter. With letters A, A, B,
        // position 1 maps to section 65, whose first position is 0, so it gets no header. Contacts
        // therefore need to be grouped by letter for each group to get one header.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            viewHolder.headerLayout.setVisibility(View.VISIBLE);
            viewHolder.headerText.setText(contact.getIndexLetter());
        } else {
            viewHolder.headerLayout.setVisibility(View.GONE);
        }

        if (checkedPositions.contains(position))
            viewHolder.deleteFlag.setImageResource(R.drawable.icon_radio_check_on);
        else
            viewHolder.deleteFlag.setImageResource(R.drawable.icon_radio_check_off);

        return convertView;
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Linear scan for the first contact whose index letter has this character code; returns -1
        // when none matches.
        for (int i = 0; i < getCount(); i++) {
            if (contacts.get(i).getIndexLetter().charAt(0) == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section is the first character of the index letter as an int, so 'A' gives 65; an
        // empty index letter throws here.
        return contacts.get(position).getIndexLetter().charAt(0);
    }

    class ViewHolder {
        LinearLayout headerLayout;
        TextView headerText;
        ImageView photoView;
        TextView nameText;
        TextView contactText;
        ImageView deleteFlag;

        /**
         * Set on every bind so the holder matches the row it currently shows.
         */
        int position;

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
