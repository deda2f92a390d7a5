/*
 * Subtype of OfficialAccountItemViewModel that adds nothing; exact-class checks elsewhere tell its
 * rows apart.
 */
package com.velrizo.moment.vm;

import com.velrizo.models.OfficialAccount;

public class SimpleOfficialAccountItemViewModel extends OfficialAccountItemViewModel {
    public SimpleOfficialAccountItemViewModel(OfficialAccount data) {
        super(data);
    }
}
