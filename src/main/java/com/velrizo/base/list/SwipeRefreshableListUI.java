/*
 * Adds setting and reading the swipe-refresh spinner state to a list screen.
 */
package com.velrizo.base.list;

public interface SwipeRefreshableListUI<T extends BaseListViewModel> extends ListUI<T> {

    void updateRefreshing();

    boolean isRefreshing();

}
