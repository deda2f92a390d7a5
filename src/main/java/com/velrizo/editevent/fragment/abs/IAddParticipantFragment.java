/*
 * Contract for the add-participant UI bound to an AddParticipantFragmentVM: it refreshes its
 * selection from a long value and exposes its host Activity.
 */
package com.velrizo.editevent.fragment.abs;

import android.app.Activity;

import com.velrizo.base.IUI;
import com.velrizo.editevent.vm.AddParticipantFragmentVM;

public interface IAddParticipantFragment extends IUI<AddParticipantFragmentVM> {

    void refreshSelection(long selectedDelay);

    Activity getHostActivity();
}
