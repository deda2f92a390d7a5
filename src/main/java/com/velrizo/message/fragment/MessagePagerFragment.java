/*
 * Declares a list fragment typed to a MessagePagerFragmentViewModel that adds nothing to
 * BaseListFragment.
 */
package com.velrizo.message.fragment;

import com.velrizo.base.list.BaseListFragment;
import com.velrizo.message.vm.MessagePagerFragmentViewModel;

public class MessagePagerFragment<T extends MessagePagerFragmentViewModel> extends BaseListFragment<T> {

}
