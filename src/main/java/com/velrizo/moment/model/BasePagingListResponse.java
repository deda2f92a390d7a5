/*
 * Wraps one page of loaded data with the page number it belongs to and the kind of load that
 * produced it, so a consumer knows how to merge it into what is already shown. All three values
 * can be changed through setters after construction.
 */
package com.velrizo.moment.model;

import com.velrizo.message.vm.abs.BasePageLoadingListViewModel;

/**
 * 分页中每次请求返回的数据。
 */
public class BasePagingListResponse<T> {

    /**
     * 加載分頁數據的類型。
     */
    private BasePageLoadingListViewModel.LoadType loadType;
    /**
     * 该数据是第几页的数据。
     */
    private int pageNo;

    private T data;

    public BasePagingListResponse(T data, BasePageLoadingListViewModel.LoadType loadType, int pageNo) {
        this.data = data;
        this.loadType = loadType;
        this.pageNo = pageNo;
    }

    /**
     * Uses NORMAL_PAGING as the load type when the caller does not name one.
     */
    public BasePagingListResponse(T data, int pageNo) {
        this(data, BasePageLoadingListViewModel.LoadType.NORMAL_PAGING, pageNo);
    }

    public BasePageLoadingListViewModel.LoadType getLoadType() {
        return loadType;
    }

    public void setLoadType(BasePageLoadingListViewModel.LoadType loadType) {
        this.loadType = loadType;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
