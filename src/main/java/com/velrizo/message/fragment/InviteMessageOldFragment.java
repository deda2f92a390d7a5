/*
 * Shows calendar and friend invitation messages in two lockable lists, with an image shown when
 * both are empty, and acts on the user's choices through the adapters' handler callbacks.
 * onCreateView builds both adapters and registers this fragment as their handler. The callbacks
 * then call MessageManager or ContactRequest asynchronously, and for friend accept and decline
 * they refresh the lists and the empty image through updateEmptyState on success. markRead sends
 * one request to mark friend messages read when the friend list holds any message with status 0.
 * Page start and end are reported to MobclickAgent on resume and pause.
 */
package com.velrizo.message.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.velrizo.R;
import com.velrizo.contact.ContactRequest;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.message.MessageManager;
import com.velrizo.message.adapters.CalendarMessageAdapter;
import com.velrizo.message.adapters.FriendMessageAdapter;
import com.velrizo.message.widgets.LockableListView;
import com.velrizo.models.EventMessage;
import com.velrizo.models.MessageEntity;
import com.velrizo.sync.SyncManager;

import org.json.JSONObject;

public class InviteMessageOldFragment extends Fragment implements
        CalendarMessageAdapter.CalendarMessageHandler, FriendMessageAdapter.FriendMessageHandler {

    public static final String TAG                   = "InviteMessageOldF";

    /**
     * Set in onCreateView; updateEmptyState and markRead dereference these, so they must not be
     * called before the view is created.
     */
    CalendarMessageAdapter      calendarAdapter;
    FriendMessageAdapter        friendAdapter;
    ImageView                   emptyView;
    LockableListView            calendarListView;
    LockableListView            friendListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        Log.d(TAG, "-->Create fragment");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_invite_message, container, false);

        calendarListView = (LockableListView)view.findViewById(R.id.calendar_invite_list_view);
        friendListView = (LockableListView) view.findViewById(R.id.friend_invite_list_view);

        emptyView = (ImageView) view.findViewById(R.id.iv_list_empty);

        friendAdapter = new FriendMessageAdapter(getActivity());
        friendAdapter.setHandler(this);
        friendListView.setAdapter(friendAdapter);

        calendarAdapter = new CalendarMessageAdapter(getActivity());
        calendarAdapter.setHandler(this);
        calendarListView.setAdapter(calendarAdapter);

        // Done here so the empty image matches the adapters' initial contents before the view is
        // first shown.
        updateEmptyState();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Refreshes both lists and shows the empty image only when both adapters report zero items;
     * for example, counts of 0 and 2 hide it.
     */
    public void updateEmptyState () {
        calendarAdapter.notifyDataSetChanged();
        friendAdapter.notifyDataSetChanged();
        if(calendarAdapter.getCount() == 0 && friendAdapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAccept (EventMessage message) {
    }

    @Override
    public void onMaybe (EventMessage message) {
    }

    @Override
    public void onDecline (EventMessage message) {
    }

    @Override
    public void onDelete (EventMessage message) {
        MessageManager.getInstance().deleteMessage(message, new HttpCallback() {

            @Override
            public void onSuccess (JSONObject data) {
            }

            @Override
            public void onFailure (HttpRequestError error) {

            }
        });
    }

    @Override
    public void onDetail (EventMessage message) {
    }

    @Override
    public void onAccept (final MessageEntity entity) {
        // Accepting sends the sender's id, not the message id; the message id is only used locally
        // once the request succeeds.
        ContactRequest.acceptFriend(entity.getSenderId(), new HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                Log.d(TAG, "--->Accept friend success");
                // Marked processed before updateEmptyState so the refreshed adapters can reflect
                // the change; the server response is then handed to SyncManager.
                MessageManager.getInstance().markMessageProcessed(entity.getId());
                updateEmptyState();
                SyncManager.processResponse(data, null);
            }

            @Override
            public void onFailure(HttpRequestError error) {
                Log.d(TAG, "--->Accept friend failed:" + error);
            }
        });
    }

    @Override
    public void onDecline (final MessageEntity entity) {
        // Declining goes through markMessageProcessed with a callback rather than ContactRequest,
        // and the lists refresh only when that call succeeds.
        MessageManager.getInstance().markMessageProcessed(entity.getId(), new HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                updateEmptyState();
            }

            @Override
            public void onFailure(HttpRequestError error) {
            }
        });
    }

    public void markRead() {
        Log.i(TAG, "markRead");
        boolean hasUnread = false;
        // Stops at the first status-0 message, so at most one request is sent per call however
        // many such messages exist.
        for (int i = 0; i < friendAdapter.getCount(); i++) {
            MessageEntity friendInvite = friendAdapter.getMessage(i);
            if (friendInvite.getStatus() == 0) {
                hasUnread = true;
                break;
            }
        }
        if (hasUnread) {
            MessageManager.getInstance().markFriendMessagesRead(new HttpCallback(){

                @Override
                public void onSuccess (JSONObject data) {
                    Log.i(TAG, "markFriendMessagesRead Success");
                }

                @Override
                public void onFailure (HttpRequestError error) {
                    Log.i(TAG, "markFriendMessagesRead Failure");
                }
            });
        }
    }

    @Override
    public void onRemove (MessageEntity entity) {

    }
}
