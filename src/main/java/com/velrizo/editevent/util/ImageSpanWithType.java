/*
 * An image span that carries one payload: a location, a contact or a contact group, chosen by the
 * span type given at construction. Every payload getter and setter checks that stored type and
 * throws IllegalArgumentException on a mismatch. This keeps the single untyped payload field cast
 * only to the type that matches its span type.
 */
package com.velrizo.editevent.util;

import android.graphics.Bitmap;
import android.text.style.ImageSpan;

import com.velrizo.base.lbs.model.PoiModel;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.editevent.vm.ContactEntityWrapper;
import com.velrizo.models.ContactEntity;
import com.velrizo.models.ContactGroupModel;

public class ImageSpanWithType extends ImageSpan {

    public enum SpanType {
        Location,
        Contact,
        ContactGroup,
    }

    /**
     * Set only in the constructor, so the kinds of payload a span accepts never change.
     */
    private SpanType spanType;

    /**
     * Null until the matching setter runs, so a getter called before that returns null.
     */
    private Object payload;

    public ImageSpanWithType(Bitmap bitmap, SpanType spanType) {
        // Uses the application context rather than one supplied by the caller.
        super(ApplicationUtils.getAppContext(), bitmap);
        this.spanType = spanType;
    }

    public SpanType getSpanType() {
        return spanType;
    }

    /**
     * Throws for any span that is not a Contact span, even when the payload is null.
     */
    public ContactEntityWrapper getContact() {
        if (this.spanType != SpanType.Contact) {
            throw new IllegalArgumentException();
        }
        return (ContactEntityWrapper)this.payload;
    }

    /**
     * Goes through getContact, so it has the same type check and throws for non-contact spans.
     */
    public ContactEntity getContactEntity() {
        return getContact().getEntity();
    }

    public void setContact(ContactEntityWrapper contactEntity) {
        if (this.spanType != SpanType.Contact) {
            throw new IllegalArgumentException();
        }
        this.payload = contactEntity;
    }

    public ContactGroupModel getContactGroup() {
        if (this.spanType != SpanType.ContactGroup) {
            throw new IllegalArgumentException();
        }
        return (ContactGroupModel)this.payload;
    }

    public void setContactGroup(ContactGroupModel contactGroup) {
        if (this.spanType != SpanType.ContactGroup) {
            throw new IllegalArgumentException();
        }
        this.payload = contactGroup;
    }


    public PoiModel getLocation() {
        if (this.spanType != SpanType.Location) {
            throw new IllegalArgumentException();
        }
        return (PoiModel)this.payload;
    }

    public void setLocation(PoiModel location) {
        if (this.spanType != SpanType.Location) {
            throw new IllegalArgumentException();
        }
        this.payload = location;
    }
}
