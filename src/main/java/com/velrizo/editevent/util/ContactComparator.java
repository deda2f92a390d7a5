/*
 * Sorts contacts whose index letter is "#" after all others, and orders the rest by upper-cased
 * sort key.
 */
package com.velrizo.editevent.util;

import com.velrizo.models.ContactEntity;

import java.util.Comparator;

public class ContactComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        // Raw Comparator, so both arguments are cast and must be ContactEntity instances.
        return compareContacts((ContactEntity) o1, (ContactEntity) o2);
    }

    public int compareContacts(ContactEntity contact1, ContactEntity contact2) {
        // contact2 is checked first, so when both are "#" the result is -1.
        if (("#".equals(contact2.getIndexLetter()))) {
            return -1;
        } else if (("#".equals(contact1.getIndexLetter()))) {
            return 1;
        } else {
            return contact1.getSortKey().toUpperCase().compareTo(contact2.getSortKey().toUpperCase());
        }
    }
}
