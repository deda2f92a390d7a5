/*
 * A list fragment typed to MomentPagerFragmentVM whose behaviour all comes from BaseListFragment.
 */
package com.velrizo.moment.fragment;

import com.velrizo.base.list.BaseListFragment;
import com.velrizo.moment.vm.MomentPagerFragmentVM;

public class MomentPagerFragment extends BaseListFragment<MomentPagerFragmentVM> {
}
