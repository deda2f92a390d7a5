/*
 * Holds one attendee row's views so getView can rebind a recycled row without new lookups; it
 * keeps a reference to its adapter.
 */
package com.velrizo.detail.fragment;

import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

class AttendeeListViewHolder {
    CircleImageView avatar;
    TextView nameText;
    TextView subtitleText;
    TextView roleText;
    ImageView deleteButton;

    final AttendeeListAdapter adapter;

    AttendeeListViewHolder(AttendeeListAdapter adapter) {
        this.adapter = adapter;
    }
}
