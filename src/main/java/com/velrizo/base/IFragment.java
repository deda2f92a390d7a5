package com.velrizo.base;

/**
 * Fragment的统一交互接口
 */
public interface IFragment<K extends IViewModel> extends IUI<K> {
}
