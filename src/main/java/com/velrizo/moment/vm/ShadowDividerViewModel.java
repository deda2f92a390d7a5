/*
 * Binds a ShadowDividerView through IViewModelNoRefDefault, adding no members.
 */
package com.velrizo.moment.vm;

import com.velrizo.base.mvvm.IViewModelNoRefDefault;
import com.velrizo.moment.widget.ShadowDividerView;

public class ShadowDividerViewModel extends IViewModelNoRefDefault<ShadowDividerView> {
}
