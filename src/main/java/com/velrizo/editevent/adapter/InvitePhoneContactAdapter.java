/*
 * Backs a phone contact list in which each row has an invite button that adds the contact to a
 * selected list or removes it. getView fills each row from contacts, marks it invited when
 * selectedContacts holds the contact, and draws letter headers, dividers and footers through the
 * section index over each index letter's first character. Each row's ViewHolder is also the
 * button's click listener: it toggles membership, tells the SelectedListChangeListener and redraws
 * the list. setContacts and setSelectedContacts must both be called before the list is drawn.
 */
package com.velrizo.editevent.adapter;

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
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StyleUtils;
import com.velrizo.editevent.fragment.InvitePhoneContactFragment;
import com.velrizo.editevent.widget.TextHeaderView;
import com.velrizo.models.ContactEntity;

import java.util.List;

public class InvitePhoneContactAdapter extends BaseAdapter implements
        SectionIndexer {

    Context context;
    List<ContactEntity> contacts;
    /**
     * Held by reference, so a toggle edits the list passed to setSelectedContacts in place.
     * Membership uses the list's equals-based contains and remove.
     */
    List<ContactEntity> selectedContacts;
    InvitePhoneContactFragment.SelectedListChangeListener listener;

    public InvitePhoneContactAdapter(Context context) {
        this.context = context;
    }

    public void setContacts(List<ContactEntity> contacts) {
        this.contacts = contacts;
        // Replacing either list redraws the rows at once.
        notifyDataSetChanged();
    }

    public void setSelectedContacts(List<ContactEntity> selectedContacts) {
        this.selectedContacts = selectedContacts;
        notifyDataSetChanged();
    }

    public void setSelectedListener(InvitePhoneContactFragment.SelectedListChangeListener listener) {
        this.listener = listener;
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_detail_add_invite_phone_contact, null);
            holder.headerLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_header);
            holder.headerText = (TextView) convertView
                    .findViewById(R.id.tv_header);
            holder.avatar = (ImageView) convertView
                    .findViewById(R.id.civ_avatar);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.divider = convertView.findViewById(R.id.v_divider);
            holder.footer = convertView.findViewById(R.id.v_footer);
            holder.statusText = (TextView) convertView
                    .findViewById(R.id.tv_status);
            holder.avatarText = (TextHeaderView) convertView
                    .findViewById(R.id.tv_avatar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ContactEntity contact = contacts.get(position);

        // The position is refreshed on every bind, so a click on a recycled row acts on the
        // contact it now shows, not the one it was created for.
        holder.setPosition(position);
        holder.statusText.setOnClickListener(holder);
        // A contact with no avatar URL shows a text avatar built from the name instead of the
        // image. Both views get their visibility set on every bind, so recycled rows never keep
        // the other mode.
        if (TextUtils.isEmpty(contact.getAvatar())) {
            holder.avatar.setVisibility(View.GONE);
            holder.avatarText.setVisibility(View.VISIBLE);
            holder.avatarText.setName(contact.getName());
        } else {
            holder.avatar.setVisibility(View.VISIBLE);
            holder.avatarText.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(contact.getAvatar(),
                    holder.avatar, ImageConfig.getAvatarFadeOptions());
        }

        // Contacts already selected get the invited label in gray with the background cleared.
        // Others get the invite label and the inverted blue button style. Both branches set the
        // text, so a recycled row never shows the previous contact's status.
        if (this.selectedContacts.contains(contact)) {
            holder.statusText.setText(context.getString(R.string.invite_number1));
            holder.statusText.setTextColor(ResUtils.getColor(R.color.text_btn_gray));
            holder.statusText.setBackgroundDrawable(null);
        } else {
            holder.statusText.setText(context.getString(R.string.invite));
            StyleUtils.applyInvertedBtnStyle(holder.statusText, ResUtils.getColor(R.color.text_blue));
        }

        // header
        if (position == this
                .getPositionForSection(this.getSectionForPosition(position))) {
            // The row is the first whose index letter starts with this character; for A, A, B,
            // rows 0 and 2 show headers.
            holder.headerLayout.setVisibility(View.VISIBLE);
            holder.headerText.setText(contact.getIndexLetter());
        } else {
            holder.headerLayout.setVisibility(View.GONE);
        }
        // divider
        if (position != contacts.size() - 1
                && (contact.getIndexLetter().equals(contacts.get(position + 1)
                .getIndexLetter()))) {
            // A row shows a divider only when the next row has the same index letter. The last row
            // of each group, including the very last row, shows the footer.
            holder.divider.setVisibility(View.VISIBLE);
            holder.footer.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.GONE);
            holder.footer.setVisibility(View.VISIBLE);
        }

        holder.nameText.setText(contact.getName());

        return convertView;
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    ///////////////////// SectionIndexer TOP - 这里的section指的是头部标签的标题///////////////////////////////

    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < this.getCount(); i++) {
            // Linear scan for the first row starting with the section character; returns -1 when
            // no row does.
            if (contacts.get(i).getIndexLetter().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section number is the char code of the index letter's first character, so index
        // letters must be non-empty.
        return contacts.get(position).getIndexLetter().charAt(0);
    }

    ///////////////////// SectionIndexer END ///////////////////////////////

    class ViewHolder implements View.OnClickListener {

        TextHeaderView avatarText;
        LinearLayout headerLayout;
        TextView headerText;
        ImageView avatar;
        TextView nameText;
        TextView statusText;
        View divider;
        View footer;
        int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // Only the status view triggers the toggle.
            if (v.getId() == R.id.tv_status) {
                ContactEntity theContact = contacts.get(position);
                // Toggles membership: a selected contact is removed and any other contact is
                // added.
                if (InvitePhoneContactAdapter.this.selectedContacts
                        .contains(theContact)) {
                    InvitePhoneContactAdapter.this.selectedContacts
                            .remove(theContact);
                } else {
                    InvitePhoneContactAdapter.this.selectedContacts
                            .add(theContact);
                }

                // If a listener is set, it receives the adapter's own selected list after the
                // change. The whole list is then redrawn so every button shows the new state.
                if (InvitePhoneContactAdapter.this.listener != null) {
                    InvitePhoneContactAdapter.this.listener
                            .onSelectedListChanged(InvitePhoneContactAdapter.this.selectedContacts);
                }

                InvitePhoneContactAdapter.this.notifyDataSetChanged();
            }

        }
    }
}
