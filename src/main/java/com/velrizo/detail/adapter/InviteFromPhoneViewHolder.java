/*
 * Holds one contact row's views and acts as its button listener, turning a click into an action
 * for the contact at the holder's current position. Status 0 passes the phone number to the
 * adapter's progress handle. Status 1 sends a friend request; on success it adds the contact to
 * the invited set and redraws, and it reports the outcome to the handle either way.
 */
package com.velrizo.detail.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.contact.ContactRequest;
import com.velrizo.editevent.widget.TextHeaderView;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.ContactEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONObject;

class InviteFromPhoneViewHolder implements View.OnClickListener {
    /**
     * The adapter sets this on every bind because the holder is reused for different contacts.
     */
    int position;
    LinearLayout headerLayout;
    TextView headerText;
    CircleImageView avatar;
    TextHeaderView nameHeader;
    TextView nameText;
    View longDivider;
    View shortDivider;
    TextView actionButton;

    final InviteFromPhoneAdapter adapter;

    InviteFromPhoneViewHolder(InviteFromPhoneAdapter adapter) {
        this.adapter = adapter;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_invite_action) {
            // Captured as final so the callback acts on the contact that was clicked, even if the
            // row is rebound before the response.
            final ContactEntity entity = adapter.contacts.get(position);
            switch (entity.getStatus()) {
                case 0:
                    adapter.progressHandle.invite(entity.getPhone());
                    break;
                case 1:
                    ContactRequest.applyFriend(entity.getUserId(), new HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject object) {
                            adapter.invitedContacts.add(entity);
                            adapter.notifyDataSetChanged();
                            adapter.progressHandle.onApplyFinished(true);
                        }

                        @Override
                        public void onFailure(HttpRequestError e) {
                            // Nothing is added on failure, so the button keeps its add-friend
                            // style.
                            HttpErrorHandler.showErrorToast(e);
                            adapter.progressHandle.onApplyFinished(false);
                        }
                    });
                    break;
                case 2:
                    break;
                default:
                    break;
            }
        }
    }
}
