/*
 * Declares the view model for MomentNoMoreTextView through IViewModelNoRefDefault, with no members
 * of its own.
 */
package com.velrizo.moment.vm;

import com.velrizo.base.mvvm.IViewModelNoRefDefault;
import com.velrizo.moment.widget.MomentNoMoreTextView;

public class MomentNoMoreTextViewModel extends IViewModelNoRefDefault<MomentNoMoreTextView> {
}
