package com.velrizo.message.vm;

import com.velrizo.base.IViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 助理聊天界面用于返回与服务器交互的状态
 */
class IAChatDataResponse {
    // 返回的条目。不能为空
    List<IViewModel> items = new ArrayList<>();
    // 服务端是否有更多数据
    boolean hasMore;
    // 以上数据是否有效。如有效，则使用
    boolean valid = true;
}
