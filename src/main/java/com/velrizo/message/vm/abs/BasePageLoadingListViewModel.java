/*
 * Adds a typed page response and an initial load to the paging list. The constructor posts
 * loadInitialData to the main thread, and subclasses pass each loaded page of type R to
 * handlePageResponse.
 */
package com.velrizo.message.vm.abs;

import com.velrizo.base.list.ListUI;
import com.velrizo.base.utils.ThreadUtils;

/**
 * 基本的翻页列表ViewModel
 */
public abstract class BasePageLoadingListViewModel<R, T extends ListUI> extends AbsBasePageLoadingListViewModel<T> {

    // ------------------------ 对象变量 --------------------------
    public enum LoadType {
        CACHE,
        NORMAL_PAGING,
        RELOAD
    }

    // ------------------------ 构造器 --------------------------
    public BasePageLoadingListViewModel() {
        // Posted rather than called directly, so loadInitialData runs after construction finishes
        // when the object is built on the main thread.
        ThreadUtils.postToMainThread(new Runnable() {
            @Override
            public void run() {
                loadInitialData();
            }
        });
    }

    // ------------------------ 初始化 --------------------------

    protected abstract void loadInitialData();

    // ------------------------ 处理回调 --------------------------
    protected abstract void handlePageResponse(R response);
}
