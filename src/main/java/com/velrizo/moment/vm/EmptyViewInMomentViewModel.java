/*
 * Adds no members; all behaviour comes from IViewModelNoRefDefault typed to ActItemInMomentView.
 */
package com.velrizo.moment.vm;

import com.velrizo.base.mvvm.IViewModelNoRefDefault;
import com.velrizo.moment.widget.ActItemInMomentView;

public class EmptyViewInMomentViewModel extends IViewModelNoRefDefault<ActItemInMomentView> {
}
