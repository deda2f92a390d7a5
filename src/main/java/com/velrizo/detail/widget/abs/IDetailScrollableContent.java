/*
 * A bound view whose scroll position can be moved to the top or reset.
 */
package com.velrizo.detail.widget.abs;

import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;

public interface IDetailScrollableContent<T extends IViewModel> extends IView<T> {

    void scrollToTop();

    void resetScroll();
}
