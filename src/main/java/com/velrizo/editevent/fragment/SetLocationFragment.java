/*
 * A deprecated, empty support Fragment subclass that declares no members.
 */
package com.velrizo.editevent.fragment;

import android.support.v4.app.Fragment;

@Deprecated
public class SetLocationFragment extends Fragment {
}
