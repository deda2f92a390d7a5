/*
 * Shows friend-related messages in a list. Each row has the sender's avatar loaded by Universal
 * Image Loader, the sender name, and an action button whose look depends on the message type and
 * status. The list comes from setMessages or, on every notifyDataSetChanged, from
 * MessageManager.getInstance().getFriendMessages, which replaces whatever was set before. Rows are
 * recycled through a ViewHolder that keeps the bound message, and taps on the button or the row
 * are routed by type to the handler's onAccept or onDecline. The last row hides its divider and
 * shows a bottom spacer instead.
 */
package com.velrizo.message.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrizo.R;
import com.velrizo.message.MessageManager;
import com.velrizo.models.MessageEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FriendMessageAdapter extends BaseAdapter {

    public static String TAG = "FriendMessageAdapter";

    Context context;
    /**
     * A raw List, cast to MessageEntity on each read in getMessage, so every element must be a
     * MessageEntity.
     */
    List messages;
    DisplayImageOptions displayOptions;
    FriendMessageHandler handler;

    public void setHandler(FriendMessageHandler handler) {
        this.handler = handler;
    }

    /**
     * Keeps the list reference as given; the next notifyDataSetChanged replaces it with
     * MessageManager's list.
     */
    public void setMessages(List messages) {
        this.messages = messages;
    }

    public FriendMessageAdapter(Context context) {
        this.context = context;

        messages = new ArrayList();

        // Avatar options: the default cover photo is shown while loading, on failure and for an
        // empty URI. Views are reset before each load so a recycled row does not keep showing the
        // previous avatar. Images are cached in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.default_cover_photo)
                .showImageOnLoading(R.drawable.default_cover_photo)
                .showImageForEmptyUri(R.drawable.default_cover_photo)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public void notifyDataSetChanged() {
        messages = MessageManager.getInstance().getFriendMessages();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return getMessage(i);
    }

    public MessageEntity getMessage(int i) {
        return (MessageEntity) messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the message's own id instead of its position, so a row's id follows its message
        // when positions shift.
        return getMessage(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder(this);
            view = LayoutInflater.from(context).inflate(R.layout.list_row_friend_message, null);
            holder.avatar = (CircleImageView) view.findViewById(R.id.user_avatar);
            holder.nameView = (TextView) view.findViewById(R.id.user_name);
            holder.subtitleView = (TextView) view.findViewById(R.id.user_time);
            holder.actionButton = (TextView) view.findViewById(R.id.btn_action);
            holder.dividerView = view.findViewById(R.id.divider);
            holder.bottomSpacer = view.findViewById(R.id.bottom_spacer);

            // The button and the whole row share the holder as their listener, so either tap gets
            // the same type-based handling.
            holder.actionButton.setOnClickListener(holder);
            view.setOnClickListener(holder);

            view.setTag(holder);
        }
        else
            holder = (ViewHolder) view.getTag();

        this.bindView(i, view, holder);

        return view;
    }

    private void bindView(int position, View view, ViewHolder holder) {
        MessageEntity message = getMessage(position);
        holder.message = message;

        // Button by type: 0 shows accept on a green background, or green accepted text when status
        // is 2. 1 always shows accepted. 2 shows ignore on an icon background, or green ignored
        // text when status is 2. 3 shows denied. Any other type leaves the button as the recycled
        // row last set it.
        switch (message.getType()) {
            case 0:
                if (message.getStatus() == 2) {
                    // Resource 0 removes the background, leaving plain coloured text.
                    holder.actionButton.setBackgroundResource(0);
                    holder.actionButton.setTextColor(ContextCompat.getColor(context, R.color.green));
                    holder.actionButton.setText(context.getString(R.string.friend_status_accepted));
                }
                else {
                    holder.actionButton.setBackgroundResource(R.drawable.modern_et_done_green);
                    holder.actionButton.setTextColor(Color.WHITE);
                    holder.actionButton.setText(context.getString(R.string.friend_msg_action_accept));
                }
                break;
            case 1:
                holder.actionButton.setBackgroundResource(0);
                holder.actionButton.setTextColor(ContextCompat.getColor(context, R.color.green));
                holder.actionButton.setText(context.getString(R.string.friend_status_accepted));
                break;
            case 2:
                if (message.getStatus() == 2) {
                    holder.actionButton.setBackgroundResource(0);
                    holder.actionButton.setText(context.getString(R.string.friend_status_ignored));
                    holder.actionButton.setTextColor(ContextCompat.getColor(context, R.color.green));
                }
                else {
                    holder.actionButton.setBackgroundResource(R.drawable.et_frindsuggest_add_icon);
                    holder.actionButton.setText(context.getString(R.string.friend_msg_action_ignore));
                    holder.actionButton.setTextColor(ContextCompat.getColor(context, R.color.convert_gray));
                }
                break;
            case 3:
                holder.actionButton.setBackgroundResource(0);
                holder.actionButton.setTextColor(ContextCompat.getColor(context, R.color.green));
                holder.actionButton.setText(context.getString(R.string.friend_status_denied));
                break;
        }

        holder.nameView.setText(message.getSenderName());

        ImageLoader.getInstance().displayImage((message.getSenderAvatar()), holder.avatar, displayOptions);

        // For example, with 5 messages only position 4 hides the divider and shows the spacer.
        // Both branches set both views, so a recycled row that used to be last gets its divider
        // back.
        if (position == getCount() - 1) {
            holder.dividerView.setVisibility(View.GONE);
            holder.bottomSpacer.setVisibility(View.VISIBLE);
        }
        else {
            holder.dividerView.setVisibility(View.VISIBLE);
            holder.bottomSpacer.setVisibility(View.GONE);
        }
    }

    static class ViewHolder implements View.OnClickListener {

        MessageEntity message;

        CircleImageView avatar;
        TextView        nameView;
        TextView        subtitleView;
        TextView        actionButton;
        View            dividerView;
        View            bottomSpacer;

        final FriendMessageAdapter adapter;

        ViewHolder(FriendMessageAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            // Only types 0 and 2 reach the handler, and other types are ignored. Status is not
            // checked here, so a type 0 message with status 2 still calls onAccept. The handler
            // must be set before such a message is tapped.
            switch (message.getType()) {
                case 0:
                    adapter.handler.onAccept(message);
                    break;
                case 2:
                    adapter.handler.onDecline(message);
                    break;
            }
        }
    }

    public interface FriendMessageHandler {
        void onAccept(MessageEntity messageEntity);

        void onDecline(MessageEntity messageEntity);

        void onRemove(MessageEntity messageEntity);
    }
}
