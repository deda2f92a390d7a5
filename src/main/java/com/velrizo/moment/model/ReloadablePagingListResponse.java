/*
 * Adds a page range, fromPage to toPage, to a paged response.
 */
package com.velrizo.moment.model;

import com.velrizo.message.vm.abs.BasePageLoadingListViewModel;

public class ReloadablePagingListResponse<T> extends BasePagingListResponse<T> {
    /**
     * 数据数据中第一页开始的页码
     */
    private int fromPage;
    /**
     * 数据中的最后一页
     */
    private int toPage;

    public ReloadablePagingListResponse(T data, int pageNo) {
        super(data, pageNo);
    }

    public ReloadablePagingListResponse(T data, BasePageLoadingListViewModel.LoadType loadType, int pageNo) {
        super(data, loadType, pageNo);
    }

    public int getFromPage() {
        return fromPage;
    }

    /**
     * Neither constructor sets the range, so both bounds read 0 until setRange is called. The two
     * bounds are always set together.
     */
    public void setRange(int fromPage, int toPage) {
        this.fromPage = fromPage;
        this.toPage = toPage;
    }

    public int getToPage() {
        return toPage;
    }
}
