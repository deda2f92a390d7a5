/*
 * Reusable list item view that also exposes its view model.
 */
package com.velrizo.base;

/**
 * 回收复用的View类型，针对ListView、RecyclerView等类型
 */
public interface IRecyclableView<K extends IViewModel> extends IView<K> {
    public K getViewModel();
}
