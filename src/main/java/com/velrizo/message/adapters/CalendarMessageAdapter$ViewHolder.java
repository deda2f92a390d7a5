package com.velrizo.message.adapters;

import android.view.View;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.widget.MarqueeTextView;
import com.velrizo.models.EventMessage;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Per-row view cache and click listener for the four action buttons. message is replaced on every
 * bind.
 */
class CalendarMessageAdapter$ViewHolder implements View.OnClickListener {

    CircleImageView avatar;
    MarqueeTextView titleView;
    MarqueeTextView subtitleView;
    TextView acceptButton;
    TextView declineButton;
    TextView maybeButton;
    TextView deleteButton;
    EventMessage message;

    final CalendarMessageAdapter adapter;
    
    CalendarMessageAdapter$ViewHolder(CalendarMessageAdapter adapter) {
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
