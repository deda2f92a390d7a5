package com.velrizo.message.adapters;

import android.view.View;
import android.widget.TextView;

import com.velrizo.models.EventMessage;

class FeedMessageAdapter$ViewHolder implements View.OnClickListener {

    TextView textView;
    EventMessage message;
    
    final FeedMessageAdapter adapter;

    FeedMessageAdapter$ViewHolder(FeedMessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The handler must be set before the first tap. message is the one last bound to this row.
        adapter.handler.onItemClick(this.message);
    }
}
