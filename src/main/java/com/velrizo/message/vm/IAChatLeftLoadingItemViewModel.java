package com.velrizo.message.vm;

import com.velrizo.base.mvvm.IViewModelNoRefDefault;
import com.velrizo.message.widget.IAChatLeftLoadingItemView;

/**
 * 助理界面聊天左侧正在加载项目
 */
public class IAChatLeftLoadingItemViewModel extends IViewModelNoRefDefault<IAChatLeftLoadingItemView> {

}
