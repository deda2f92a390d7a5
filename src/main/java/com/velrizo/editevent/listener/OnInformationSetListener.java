/*
 * Callback contract that passes information in a Bundle and reports whether it checks out.
 */
package com.velrizo.editevent.listener;

import android.os.Bundle;

public interface OnInformationSetListener {
    void setInformation(Bundle bundle);
    boolean checkInformation();
}
