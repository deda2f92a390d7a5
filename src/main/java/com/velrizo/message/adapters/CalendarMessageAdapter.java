package com.velrizo.message.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrizo.R;
import com.velrizo.base.widget.MarqueeTextView;
import com.velrizo.message.MessageManager;
import com.velrizo.models.EventMessage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups calendar messages into three lists. Each pending message (type 0) gets its own row. After
 * those come one row for all other types and one row for accepted messages (type 1), each showing
 * only the last message of its group.
 */
public class CalendarMessageAdapter extends BaseAdapter {

    @SuppressWarnings("unused")
    private static final String TAG = "CalendarMessageAdapter";

    private Context context;
    private List messages;
    private ArrayList pendingMessages;
    private ArrayList acceptedMessages;
    private ArrayList otherMessages;

    CalendarMessageHandler handler;

    public void setHandler(CalendarMessageHandler handler) {
        this.handler = handler;
    }

    DisplayImageOptions displayOptions;

    public CalendarMessageAdapter(Context context) {
        this.context = context;

        messages = new ArrayList();
        pendingMessages = new ArrayList();
        acceptedMessages = new ArrayList();
        otherMessages = new ArrayList();

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.default_cover_photo)
                .showImageOnLoading(R.drawable.default_cover_photo)
                .showImageForEmptyUri(R.drawable.default_cover_photo)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

    }

    /**
     * Rebuilds the three groups from MessageManager before notifying. Clearing first stops
     * messages from being counted again on each call.
     */
    @Override
    public void notifyDataSetChanged() {

        pendingMessages.clear();
        acceptedMessages.clear();
        otherMessages.clear();

        messages = MessageManager.getInstance().getCalendarMessages();
        for (int i = 0; i < messages.size(); i++) {
            EventMessage event = (EventMessage) messages.get(i);

            // Type 0 is pending and type 1 is accepted. Every other type, including 2 and 3, goes
            // to otherMessages.
            switch (event.getMessageType()) {
                case 0:
                    pendingMessages.add(messages.get(i));
                    break;
                case 1:
                    acceptedMessages.add(messages.get(i));
                    break;
                default:
                    otherMessages.add(messages.get(i));
            }

        }

        // Called last, so observers see the groups already filled.
        super.notifyDataSetChanged();
    }

    // Every pending message gets a row; other and accepted messages share one row each.
    @Override
    public int getCount() {
        // Example: 3 pending, 0 other and 2 accepted messages give 3 + 0 + 1 = 4 rows.
        int count = pendingMessages.size();
        
        if (otherMessages.size() > 0)
            count++;
        
        if (acceptedMessages.size() > 0)
            count++;

        return count;
    }

    @Override
    public Object getItem(int i) {
        return getMessage(i);
    }

    /**
     * Row order is pending rows by index, then the other row if there is one, then the accepted
     * row. Example with 2 pending and both groups present: rows 0 and 1 are pending, row 2 is the
     * last other message, row 3 is the last accepted message.
     */
    public EventMessage getMessage(int i) {
        if (i < pendingMessages.size())
            return (EventMessage) pendingMessages.get(i);
        if (i == pendingMessages.size() && otherMessages.size() > 0) {
            return (EventMessage) otherMessages.get(otherMessages.size() - 1);
        }
        // Any index past the pending and other rows maps to the last accepted message.
        return (EventMessage) acceptedMessages.get(acceptedMessages.size() - 1);
    }

    @Override
    public long getItemId(int i) {
        // The row position is the id, so ids shift whenever the groups change size.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // New rows are inflated once, their children are looked up and the buttons are wired to
        // the holder. Recycled rows reuse the holder stored in the tag.
        if (view == null) {
            holder = new ViewHolder(this);
            view = LayoutInflater.from(context).inflate(R.layout.list_row_calendar_message, null);
            holder.avatar = (CircleImageView) view.findViewById(R.id.calendar_avatar);
            holder.titleView = (MarqueeTextView) view.findViewById(R.id.text_content);
            holder.subtitleView = (MarqueeTextView) view.findViewById(R.id.sender_text);
            holder.acceptButton = (TextView) view.findViewById(R.id.button_accept);
            holder.declineButton = (TextView) view.findViewById(R.id.button_decline);
            holder.maybeButton = (TextView) view.findViewById(R.id.button_maybe);
            holder.deleteButton = (TextView) view.findViewById(R.id.button_delete);

            // One holder listens to all four buttons and tells them apart by view id.
            holder.acceptButton.setOnClickListener(holder);
            holder.declineButton.setOnClickListener(holder);
            holder.maybeButton.setOnClickListener(holder);
            holder.deleteButton.setOnClickListener(holder);

            view.setTag(holder);

        }
        else
            holder = (ViewHolder) view.getTag();

        view = this.bindView(i, view, holder);

        return view;
    }

    private View bindView(int position, View view, ViewHolder holder) {
        EventMessage event = this.getMessage(position);

        // Reassigned on every bind so that clicks on a recycled row act on the message it shows
        // now.
        holder.message = event;

        ImageLoader.getInstance().displayImage(event.getSenderAvatar(), holder.avatar, displayOptions);
        holder.subtitleView.setText(event.getSenderText());

        // Each type sets the visibility of all four buttons, because a recycled row keeps the
        // state of its previous message.
        switch (event.getMessageType()) {
            case 0:
                holder.titleView.setText(context.getString(R.string.invitation_title) + event.getEventTitle());
                holder.titleView.setTextColor(Color.parseColor("#333333"));

                holder.subtitleView.setTextColor(Color.parseColor("#8899a6"));

                holder.acceptButton.setVisibility(View.VISIBLE);
                holder.declineButton.setVisibility(View.VISIBLE);
                holder.maybeButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.GONE);
                break;
            case 1:
                if (acceptedMessages.size() > 1) {
                }
                holder.titleView.setText(context.getString(R.string.accept_prefix) + event.getEventTitle());

                holder.acceptButton.setVisibility(View.VISIBLE);
                holder.declineButton.setVisibility(View.VISIBLE);
                holder.maybeButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);

                break;
            case 2:
            case 3:
                if (otherMessages.size() > 1) {
                }
                // Type 2 uses the decline prefix and type 3 the delete prefix. Both share the
                // orange colors and show only the delete button.
                if (event.getMessageType() == 2) {
                    holder.titleView.setText(context.getString(R.string.decline_prefix) + event.getEventTitle());
                }
                else {
                    holder.titleView.setText(context.getString(R.string.delete_prefix) + event.getEventTitle());
                }
                holder.titleView.setTextColor(Color.parseColor("#ffaa00"));

                holder.subtitleView.setTextColor(Color.parseColor("#ff9d00"));

                holder.acceptButton.setVisibility(View.GONE);
                holder.declineButton.setVisibility(View.GONE);
                holder.maybeButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.VISIBLE);
                break;
        }

        return view;
    }

    /**
     * Per-row view cache and click listener for the four action buttons. message is replaced on every
     * bind.
     */
    static class ViewHolder implements View.OnClickListener {

        CircleImageView avatar;
        MarqueeTextView titleView;
        MarqueeTextView subtitleView;
        TextView acceptButton;
        TextView declineButton;
        TextView maybeButton;
        TextView deleteButton;
        EventMessage message;

        final CalendarMessageAdapter adapter;

        ViewHolder(CalendarMessageAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            // Dispatches on the button id to adapter.handler, which is read at click time. A handler
            // must be set before the first click. Other ids are ignored.
            switch (v.getId()) {
                case R.id.button_accept:
                    adapter.handler.onAccept(this.message);
                    break;
                case R.id.button_decline:
                    adapter.handler.onDecline(this.message);
                    break;
                case R.id.button_maybe:
                    adapter.handler.onMaybe(this.message);
                    break;
                case R.id.button_delete:
                    adapter.handler.onDelete(this.message);
                    break;
            }
        }
    }

    /**
     * Callbacks for calendar message rows. The row view holder calls all of them except onDetail.
     */
    public interface CalendarMessageHandler {
        void onAccept(EventMessage eventMessage);

        void onMaybe(EventMessage eventMessage);

        void onDecline(EventMessage eventMessage);

        void onDelete(EventMessage eventMessage);

        void onDetail(EventMessage eventMessage);
    }
}
