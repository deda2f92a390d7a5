/*
 * An empty support Fragment subclass that declares no members of its own.
 */
package com.velrizo.editevent.fragment;

import android.support.v4.app.Fragment;

public class OldEditLocationFragment extends Fragment {
}
