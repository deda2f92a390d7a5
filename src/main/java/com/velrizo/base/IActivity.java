/*
 * Marks an activity as a UI bound to a view model of type K.
 */
package com.velrizo.base;

public interface IActivity<K extends IViewModel> extends IUI<K> {
}
