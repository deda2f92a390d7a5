/*
 * Backs a list with event messages, each shown as one line of text made from the time, the sender
 * name and the action text. Every notifyDataSetChanged call replaces the list with
 * MessageManager.getFeedMessages, so the adapter stays empty until the first call. Each row's
 * ViewHolder remembers the message it last bound and forwards row clicks to the adapter's handler,
 * which must be set through setHandler before any row is clicked.
 */
package com.velrizo.message.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.velrizo.R;
import com.velrizo.message.MessageManager;
import com.velrizo.models.EventMessage;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class FeedMessageAdapter extends BaseAdapter {

    @SuppressWarnings("unused")
    private static final String TAG = "FeedMessageAdapter";

    private Context context;

    FeedMessageHandler handler;

    public void setHandler(FeedMessageHandler handler) {
        this.handler = handler;
    }

    private List messages;
    DisplayImageOptions displayOptions;

    public FeedMessageAdapter(Context context) {
        this.context = context;

        messages = new ArrayList();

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
        messages = MessageManager.getFeedMessages();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return this.messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not stay stable when the data changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder(this);
            view = LayoutInflater.from(context).inflate(R.layout.list_row_feed_message, null);
            holder.textView = (TextView) view.findViewById(R.id.feed_message_content);

            // The holder itself is the click listener, so a recycled row reports whichever message
            // was bound to it most recently.
            view.setOnClickListener(holder);

            view.setTag(holder);
        }
        else
            holder = (ViewHolder) view.getTag();

        // Runs for both new and recycled rows, so every row is refilled from its current position.
        this.bindView(i, view, holder);

        return view;
    }

    private void bindView(int position, View view, ViewHolder holder) {
        EventMessage event = (EventMessage) this.getItem(position);
        holder.message = event;

        // The time and sender name are separated by a space, while the action text is joined
        // directly onto the name.
        holder.textView.setText(event.getTimeText() + " " + event.getSenderName() + event.getActionText());
    }

    static class ViewHolder implements View.OnClickListener {

        TextView textView;
        EventMessage message;

        final FeedMessageAdapter adapter;

        ViewHolder(FeedMessageAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            adapter.handler.onItemClick(this.message);
        }
    }

    public interface FeedMessageHandler {
        void onItemClick(EventMessage eventMessage);
    }
}
