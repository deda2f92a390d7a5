/*
 * Backs a list of app friends, each wrapped with a selection state and grouped under letter
 * headers. getView draws a header on the first row of each letter group, a divider between rows of
 * the same group and a footer after a group's last row, and it sets the check icon from the
 * wrapper's state. The SectionIndexer methods provide the grouping, using the first character of
 * each contact's index letter as the section number. They assume the list is sorted so that equal
 * letters sit together.
 */
package com.velrizo.editevent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.ZXImageLoader;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.editevent.vm.ContactEntityWrapper;
import com.velrizo.models.ContactEntity;

import java.util.List;

public class InviteAppFriendAdapter extends BaseAdapter implements SectionIndexer {
    private List<ContactEntityWrapper> wrappers = null;
    private Context context;

    public InviteAppFriendAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the list without notifying the view, so callers refresh it themselves. getCount reads
     * this list, so it must be set before the list is shown.
     */
    public void setWrappers(List<ContactEntityWrapper> wrappers) {
        this.wrappers = wrappers;
    }

    @Override
    public int getCount() {
        return wrappers.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        ContactEntityWrapper wrapper = wrappers.get(position);
        ContactEntity contact = wrapper.getEntity();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_detail_add_invite_app_friend, null);
            holder = new ViewHolder();
            holder.headerLayout = (LinearLayout) convertView.findViewById(R.id.ll_header);
            holder.headerText = (TextView) convertView.findViewById(R.id.tv_header);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.avatar = ((ImageView) convertView.findViewById(R.id.civ_avatar));
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selected);
            holder.divider = convertView.findViewById(R.id.v_divider);
            holder.footer = convertView.findViewById(R.id.v_footer);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The wrapper is stored on the row under R.id.data on every bind, so a recycled row always
        // carries the wrapper it now shows.
        convertView.setTag(R.id.data, wrapper);
        // header
        if (position == this.getPositionForSection(this.getSectionForPosition(position))) {
            // Reached when this row is the first with its letter. For letters A, A, B,
            // getPositionForSection returns 0 for A and 2 for B, so rows 0 and 2 get headers and
            // row 1 hides its header.
            holder.headerLayout.setVisibility(View.VISIBLE);
            holder.headerText.setText(contact.getIndexLetter());
        } else {
            holder.headerLayout.setVisibility(View.GONE);
        }
        // divider
        if (position != wrappers.size() - 1 && (contact.getIndexLetter().equals(wrappers.get(position + 1).getEntity().getIndexLetter()))) {
            // Row 0 of A, A, B shows a divider because its neighbour shares the letter; row 1 and
            // the last row show the footer instead. This test compares whole index strings, while
            // the header test compares only their first character.
            holder.divider.setVisibility(View.VISIBLE);
            holder.footer.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.GONE);
            holder.footer.setVisibility(View.VISIBLE);
        }

        ContactEntityWrapper.SelectedState selected = wrapper.getSelectedState();

        // only touch the icon when the state of the reused row changed
        if (holder.state != selected) {
            // holder.state remembers what the icon last showed. A new holder starts at null, so
            // its first bind always draws the icon.
            ContactEntityWrapper.SelectedState lastSelected = holder.state;
            holder.state = selected;
            switch (selected) {
                case INVALID:
                    holder.selectedIcon.setImageResource(R.drawable.icon_radio_check_unavailable);
                    break;
                case SELECTED:
                case UNSELECTED:
                    // The selector drawable is set only when coming from no state or from INVALID.
                    // Between SELECTED and UNSELECTED, only the view's selected flag changes.
                    if (lastSelected == null || lastSelected == ContactEntityWrapper.SelectedState.INVALID) {
                        holder.selectedIcon.setImageResource(R.drawable.selector_contact_check);
                    }
                    holder.selectedIcon.setSelected(selected == ContactEntityWrapper.SelectedState.SELECTED);
                    break;
            }
        }

        ZXImageLoader.displayImageWithOptions(contact.getAvatar(), holder.avatar, ImageConfig.getAvatarFadeOptions());
        holder.nameText.setText(contact.getName());

        return convertView;
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }    ///////////////////// SectionIndexer TOP - 这里的section指的是头部标签的标题///////////////////////////////

    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < this.getCount(); i++) {
            // Linear scan for the first row whose index letter starts with the section character;
            // returns -1 when no row does.
            if (wrappers.get(i).getEntity().getIndexLetter().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section number is the char code of the index letter's first character, so every
        // index letter must be non-empty.
        return wrappers.get(position).getEntity().getIndexLetter().charAt(0);
    } ///////////////////// SectionIndexer END ///////////////////////////////

    public class ViewHolder {
        LinearLayout headerLayout;
        TextView headerText;
        TextView nameText;
        ImageView avatar;
        public ImageView selectedIcon;
        View divider;
        View footer;
        ContactEntityWrapper.SelectedState state;
    }
}
