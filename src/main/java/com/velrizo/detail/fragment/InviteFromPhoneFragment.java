package com.velrizo.detail.fragment;

/**
 * Holds the callback through which the phone-contact invite list reports its actions.
 */
public class InviteFromPhoneFragment {

    public interface InvateProgressHandle {
        /**
         * Invites the contact with this phone number.
         */
        void invite(String phone);

        /**
         * A friend request sent from the list has finished.
         */
        void onApplyFinished(boolean success);
    }
}
