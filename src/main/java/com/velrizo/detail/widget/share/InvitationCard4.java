/*
 * Uses the fourth invitation card layout and keeps that layout's own background, since its
 * bindBackground never sets one from the view model.
 */
package com.velrizo.detail.widget.share;

import android.content.Context;

import com.velrizo.R;
import com.velrizo.detail.vm.share.InvitationCardViewModel;

public class InvitationCard4 extends InvitationCard1 {


    public InvitationCard4(Context context) {
        super(context);
    }

    @Override
    protected void bindBackground(InvitationCardViewModel vm) {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.widget_invitation_card_4;
    }
}
