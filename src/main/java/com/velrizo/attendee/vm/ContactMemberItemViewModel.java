/*
 * Builds a member-list row for a ContactEntity, showing its avatar and name with the email as the
 * hint. Rows made by createForContact are disabled and show the plain name rather than a display
 * name. In single-select mode they are selectable and shown as selected-disabled; otherwise only
 * an unselected wrapper is accepted.
 */
package com.velrizo.attendee.vm;

import android.view.View;

import com.velrizo.attendee.vm.abs.MemberItemViewModel;
import com.velrizo.editevent.vm.ContactEntityWrapper;
import com.velrizo.models.ContactEntity;

public class ContactMemberItemViewModel extends MemberItemViewModel {

    private ContactEntity entity;

    public static MemberItemViewModel createForContact(ContactEntityWrapper wrapper,
                                                       View.OnClickListener removeClickListener,
                                                       boolean singleSelectMode) {
        ContactEntity contact = wrapper.getEntity();
        ContactMemberItemViewModel model = new ContactMemberItemViewModel(contact, removeClickListener);
        if (singleSelectMode) {
            model.setSelectable(true);
            model.setSelectStatus(MemberSelectStatus.SelectedDisable);
        } else {
            // Any wrapper state other than UNSELECTED throws IllegalArgumentException, so outside
            // single-select mode callers may pass only unselected contacts.
            switch (wrapper.getSelectedState()) {
                case UNSELECTED: {
                    model.setSelectStatus(MemberSelectStatus.UnSelect);
                    break;
                }
                default: {
                    throw new IllegalArgumentException();
                }
            }
        }
        return model;
    }

    private ContactMemberItemViewModel(ContactEntity entity, View.OnClickListener removeClickListener) {
        // The email fills the hint slot, and the row starts unselectable with a null select status
        // until createForContact sets one.
        this(entity.getAvatar(), entity.getName(), entity.getEmail(), false,
             false, null, removeClickListener);
        setUseDisplayName(false);
        setEnabled(false);
        this.entity = entity;
    }

    public ContactMemberItemViewModel(String avatar, String displayName, String hint, boolean selectable,
                                      boolean showTag, MemberSelectStatus selectStatus, View.OnClickListener removeClickListener) {
        super(avatar, displayName, hint, selectable, showTag, selectStatus, removeClickListener);
    }

    /**
     * Every contact row reports item type 0 and a null key.
     */
    @Override public int getItemType() {
        return 0;
    }

    @Override public String getItemKey() {
        return null;
    }

    public ContactEntity getEntity() {
        return entity;
    }
}
