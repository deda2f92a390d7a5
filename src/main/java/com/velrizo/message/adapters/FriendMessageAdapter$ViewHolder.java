package com.velrizo.message.adapters;

import android.view.View;
import android.widget.TextView;

import com.velrizo.models.MessageEntity;

import de.hdodenhof.circleimageview.CircleImageView;

class FriendMessageAdapter$ViewHolder implements View.OnClickListener {

    MessageEntity message;

    CircleImageView avatar;
    TextView        nameView;
    TextView        subtitleView;
    TextView        actionButton;
    View            dividerView;
    View            bottomSpacer;

    final FriendMessageAdapter adapter;

    FriendMessageAdapter$ViewHolder(FriendMessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Only the message type decides the action: type 0 calls onAccept, type 2 calls onDecline,
        // and any other type does nothing. A handler must be set before the first tap.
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
