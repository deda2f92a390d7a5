/*
 * Shows the friend-request messages from MessageManager as a RecyclerView list and acts as the
 * handler for every row. The constructor builds each row model with this list as its handler.
 * Accepting a request calls ContactRequest.acceptFriend and updates the row on success, while
 * expiry marks friend messages read. The top bar, with a back button and a title, is built once
 * and then reused.
 */
package com.velrizo.message.vm;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velrizo.R;
import com.velrizo.base.list.BaseListViewModel;
import com.velrizo.base.list.ListUI;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.widget.recyclerview.SingleTypeAdapter;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.contact.ContactRequest;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.message.MessageManager;
import com.velrizo.message.widget.FriendMessageItemView;
import com.velrizo.models.MessageEntity;
import com.velrizo.sync.SyncManager;

import org.json.JSONObject;

public class FriendMessageListViewModel extends BaseListViewModel<ListUI, RecyclerView.Adapter>
                                            implements FriendMessageItemViewModel.FriendMessageItemHandler {

    public FriendMessageListViewModel() {
        reloadFriendItems();
    }

    private void reloadFriendItems() {
        // Clearing first makes a repeated call replace the rows instead of appending to them.
        items.clear();

        for ( MessageEntity message : MessageManager.getInstance().getFriendMessages() ) {
            FriendMessageItemViewModel model = FriendMessageItemViewModel.createFromEntity ( message, this );
            items.add ( model );
        }
    }

    @Override
    protected RecyclerView.Adapter createAdapter(Activity activity ) {
        return new SingleTypeAdapter<> (
            activity, items, FriendMessageItemView.class );
    }

    @Override
    public void onResume () {

    }

    @Override
    public void onApply ( final FriendMessageItemViewModel model ) {
        // Shows a progress indicator with empty text; each callback below dismisses it before
        // doing anything else.
        getListUi().getBaseActivity().showCentralProgress ( "" );
        ContactRequest.acceptFriend ( model.getEntity().getSenderId(), new HttpCallback() {
            @Override
            public void onSuccess ( JSONObject response ) {
                getListUi().getBaseActivity().dismissCentralProgress();
                model.setButtonType ( FriendMessageItemViewModel.ButtonType.ACCEPTED );
                // The row may have left the list while the request ran; -1 only skips the adapter
                // refresh.
                int position = items.indexOf ( model );
                if ( position != -1 ) getAdapter().notifyItemChanged ( position );
                // The message is marked processed by its id, and the server response goes to
                // SyncManager after the row shows ACCEPTED.
                MessageManager.getInstance().markMessageProcessed ( model.getEntity().getId() );
                SyncManager.processResponse ( response, null );
            }

            @Override
            public void onFailure ( HttpRequestError error) {
                // On failure the row keeps APPLY, so the user can press it again.
                getListUi().getBaseActivity().dismissCentralProgress();
                HttpErrorHandler.showErrorDialog ( getListUi().getActivity2(), error );
            }
        });
    }

    @Override
    public void onExpired ( FriendMessageItemViewModel model ) {
        // Marks all friend messages read, not only this one. It then sets handled so any pending
        // timer check on the row sees true, and calls release on the row.
        MessageManager.getInstance().markFriendMessagesRead ( null );
        model.setHandled ( true );
        model.release();
    }

    @Override public TopBarViewModel createTopBarViewModel() {
        // Built only on the first call and returned as is afterwards.
        if ( topBarViewModel == null ) {
            topBarViewModel = new TopBarViewModel();
            TopBarItemVM.TopBarIconItemVM left = new TopBarItemVM.TopBarIconItemVM ( R.drawable.icon_back_gray, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getListUi().getActivity2().finish();
                }
            });
            topBarViewModel.setLeftItem(left);

            TopBarItemVM.TopBarTextItemVM title = new TopBarItemVM.TopBarTextItemVM( ResUtils.getString( R.string.friend ));
            topBarViewModel.setTitleItem(title);
        }
        return topBarViewModel;
    }

}
