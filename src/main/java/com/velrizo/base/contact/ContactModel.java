/*
 * Pairs a ContactEntity with a selection flag, both replaceable through setters; the flag is a
 * boxed Boolean, so it can be null and callers that unbox it must check first.
 */
package com.velrizo.base.contact;

import com.velrizo.models.ContactEntity;

public class ContactModel {

    public ContactModel(ContactEntity entity, Boolean selected) {
        this.entity = entity;
        this.selected = selected;
    }

    private ContactEntity entity;
    private Boolean selected;

    public ContactEntity getEntity() {
        return entity;
    }

    public void setEntity(ContactEntity entity) {
        this.entity = entity;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
