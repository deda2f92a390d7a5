/*
 * Fills a list of contacts, each row with an avatar or a name-based placeholder, the name, the
 * contact's email value and a status button. Rows are grouped by the first character of each
 * contact's index letter, with a header on a group's first row and a footer on its last. The list
 * must be ordered so that contacts sharing an index letter are adjacent. Tapping the button on a
 * status 0 row opens an SMS invite, while on a status 1 row it sends a server invite and reports
 * the result through the progress handle. Contacts recorded in the adapter's own invited and added
 * lists override the server status when rows are drawn.
 */
package com.velrizo.setting.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StyleUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.contact.ContactRequest;
import com.velrizo.editevent.widget.TextHeaderView;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.ContactEntity;
import com.velrizo.setting.vm.AddFromPhoneViewModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Sections are char codes: getSectionForPosition gives a row's first index-letter char, and
 * getPositionForSection finds the first row with that char.
 */
@SuppressWarnings("FieldCanBeLocal")
public class AddFromPhoneAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * This text becomes the start of the SMS body. onClick appends the invite link string from
     * resources to it.
     */
    private final String inviteText = "用了示例应用，我的生活变得井然有序，极速智能添加，" +
            "便捷联系人邀约，你也来试试吧！点击链接即可下载";

    /**
     * The list is final and only its contents are replaced, so every method reads the same
     * instance that updateContacts fills.
     */
    final List<ContactEntity> contacts;
    Context context;

    /**
     * These lists record taps made through this adapter and are matched with List.contains, that
     * is, by ContactEntity.equals. updateContacts does not clear them, so marks carry over to a
     * refreshed list whose entities compare equal.
     */
    List<ContactEntity> invitedContacts, addedContacts;

    /**
     * Both callbacks of the status 1 request call this directly, so it must be set before such a
     * tap's reply arrives.
     */
    AddFromPhoneViewModel.ProgressHandle progressHandle;

    public AddFromPhoneAdapter(Context context) {
        this.contacts = new ArrayList<>();
        this.invitedContacts = new ArrayList<>();
        this.addedContacts = new ArrayList<>();
        this.context = context;
    }

    /**
     * The caller's list is copied into the adapter's own list, and a null argument leaves the
     * adapter empty. The list view is then asked to redraw.
     */
    public void updateContacts(List<ContactEntity> contacts) {
        this.contacts.clear();
        if (contacts != null) this.contacts.addAll(contacts);
        notifyDataSetChanged();
    }

    public void setProgressHandle(AddFromPhoneViewModel.ProgressHandle ph) {
        progressHandle = ph;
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
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_detail_add_invite_phone_contact, parent, false);
            holder.headerLayout = (LinearLayout) convertView.findViewById(R.id.ll_header);
            holder.headerText = (TextView) convertView.findViewById(R.id.tv_header);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.civ_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.phoneView = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.dividerView = convertView.findViewById(R.id.v_divider);
            holder.footerView = convertView.findViewById(R.id.v_footer);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
            holder.avatarTextView = (TextHeaderView) convertView.findViewById(R.id.tv_avatar);
            // The 36dp right margin is converted to pixels and set once, when the row is inflated.
            // Recycled rows keep it.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.statusView.getLayoutParams();
            lp.rightMargin = UnitUtils.dipToPx(36d);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ContactEntity contact = contacts.get(position);
        // A recycled holder may now show a different row, so its position is refreshed on every
        // bind. The click handler uses it to find the entity.
        holder.setPosition(position);
        holder.statusView.setOnClickListener(holder);
        if (TextUtils.isEmpty(contact.getAvatar())) {
            holder.avatarView.setVisibility(View.GONE);
            holder.avatarTextView.setVisibility(View.VISIBLE);
            holder.avatarTextView.setName(contact.getName());
        } else {
            holder.avatarView.setVisibility(View.VISIBLE);
            holder.avatarTextView.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(contact.getAvatar(), holder.avatarView, ImageConfig.getAvatarFadeOptions());
        }

        // Local marks are checked first, invited before added, and only then the server status. A
        // status outside 0 to 2 matches no case, so the button keeps the text and style it already
        // had.
        if (invitedContacts.contains(contact)) {
            holder.statusView.setText("已邀请");
            holder.statusView.setTextColor(ResUtils.getColor(R.color.text_btn_gray));
            holder.statusView.setBackgroundDrawable(null);
        } else if (addedContacts.contains(contact)) {
            holder.statusView.setText("已添加");
            holder.statusView.setTextColor(ResUtils.getColor(R.color.text_btn_gray));
            holder.statusView.setBackgroundDrawable(null);
        } else {
            //0邀请，1添加，2已邀请
            switch (contact.getStatus()) {
                case 0:
                    holder.statusView.setText("邀请");
                    StyleUtils.applyInvertedBtnStyle(holder.statusView, ResUtils.getColor(R.color.text_valid));
                    break;
                case 1:
                    holder.statusView.setText("添加");
                    StyleUtils.applyInvertedBtnStyle(holder.statusView, ResUtils.getColor(R.color.text_blue));
                    break;
                case 2:
                    holder.statusView.setText("已邀请");
                    holder.statusView.setTextColor(ResUtils.getColor(R.color.text_btn_gray));
                    holder.statusView.setBackgroundDrawable(null);
                    break;
            }
        }

        // A header is shown only on the first row with this section char. For index letters A, A,
        // B: row 0 maps to 'A' (65), whose first row is 0, so it gets a header. Row 1 maps to the
        // same row 0, so its header is hidden. Row 2 gets the B header.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.headerLayout.setVisibility(View.VISIBLE);
            holder.headerText.setText(contact.getIndexLetter());
        } else {
            holder.headerLayout.setVisibility(View.GONE);
        }

        // A footer is shown on the last row or where the next row's letter differs; otherwise a
        // divider is shown. The size check comes first so position + 1 is never read past the end.
        // For A, A, B this gives a divider, a footer, a footer.
        if (position == contacts.size() - 1 || !contact.getIndexLetter().equals(contacts.get(position + 1).getIndexLetter())) {
            holder.dividerView.setVisibility(View.GONE);
            holder.footerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
            holder.footerView.setVisibility(View.GONE);
        }
        holder.nameView.setText(contact.getName());
        // The second text line is filled from getEmail, the same value that onClick uses as the
        // SMS address.
        holder.phoneView.setText(contact.getEmail());
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    /**
     * This is a linear scan from the top that returns -1 when no row starts with the char. Every
     * index letter must be non-empty, or charAt(0) throws.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = contacts.get(i).getIndexLetter();
            char firstChar = sortStr.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * This returns the first char of the row's index letter as an int. For example, "B" gives 66.
     */
    @Override
    public int getSectionForPosition(int position) {
        return contacts.get(position).getIndexLetter().charAt(0);
    }

    /**
     * The holder is an inner class, so its click handler can read the adapter's lists and context.
     * Each holder is the click listener for its own status button.
     */
    class ViewHolder implements View.OnClickListener {
        LinearLayout headerLayout;
        TextView headerText, nameView, phoneView, statusView;
        ImageView avatarView;
        TextHeaderView avatarTextView;
        View dividerView, footerView;
        int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_status) {
                final ContactEntity entity = contacts.get(position);
                // The branch is picked from the entity's server status, not from the local marks,
                // and only statuses 0 and 1 act.
                switch (entity.getStatus()) {
                    case 0:
                        // The contact is marked and redrawn before the SMS screen opens, so the
                        // row reads as invited even if no message is sent.
                        invitedContacts.add(entity);
                        notifyDataSetChanged();
                        Uri uri = Uri.parse("smsto:" + entity.getEmail());
                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                        intent.putExtra("sms_body", inviteText + context.getString(R.string.url_invite_wx_friend));
                        context.startActivity(intent);
                        break;
                    case 1:
                        // The contact is marked as added only after the request succeeds. On
                        // failure the row is unchanged, and the message from HttpErrorHandler goes
                        // to the progress handle.
                        ContactRequest.alphaTestInviteContact(entity.getServerId(),
                                new HttpCallback() {
                                    @Override
                                    public void onSuccess(JSONObject data) {
                                        addedContacts.add(entity);
                                        notifyDataSetChanged();
                                        progressHandle.onInviteResult(true, null);
                                    }

                                    @Override
                                    public void onFailure(HttpRequestError error) {
                                        String errorMsg = HttpErrorHandler.getErrorMessage(error);
                                        progressHandle.onInviteResult(false, errorMsg);
                                    }
                                }
                        );
                        break;
                }
            }
        }
    }

}
