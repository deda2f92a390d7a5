package com.velrizo.base;

/**
 * 自适应Android的交互接口，主要用于自定义Widget
 */
public interface ISelfAndroidView<K extends IViewModel> extends IView<K> {
}
