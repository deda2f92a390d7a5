/*
 * Shows one contact-group member as a list row with a fixed plain colour and an empty status
 * label. Its factory fills the row from the member's avatar, name and phone, and keeps the member
 * so later code, such as the deletion view model, can read its id.
 */
package com.velrizo.attendee.vm;

import android.view.View;

import com.velrizo.R;
import com.velrizo.attendee.vm.abs.MemberItemViewModel;
import com.velrizo.models.ContactGroupMemberModel;

public class GroupMemberItemViewModel extends MemberItemViewModel {
    private ContactGroupMemberModel contactMember;

    public GroupMemberItemViewModel(String avatar, String memberName, String contactInfo, boolean isSelectable, boolean isHighLight, MemberSelectStatus selectStatus, View.OnClickListener selectListener) {
        super(avatar, memberName, contactInfo, isSelectable, isHighLight, selectStatus, selectListener);
    }

    @Override
    public int getItemType() {
        return R.color.attendee_status_plain;
    }

    @Override
    public String getItemKey() {
        return "";
    }

    public void setContactMember(ContactGroupMemberModel contactMember) {
        this.contactMember = contactMember;
    }

    public ContactGroupMemberModel getContactMember() {
        return contactMember;
    }

    public static class Factory {
        public static GroupMemberItemViewModel create(ContactGroupMemberModel member, View.OnClickListener selectListener) {
            // Rows made here start not selectable, not highlighted and unselected. The deletion
            // list turns selection on afterwards.
            GroupMemberItemViewModel model = new GroupMemberItemViewModel(member.getAvatar(), member.getMemberName(), member.getMemberPhone(), false,
                    false, MemberSelectStatus.UnSelect, selectListener);
            // The stored member is what GroupDeleteMemberViewModel reads the member id from.
            model.setContactMember(member);
            return model;
        }
    }
}
