/*
 * Adds paging to the base list view model. createAdapter2 builds a PageLoadingListMultiTypeAdapter
 * over items, whose load-more requests go to loadNextPage and whose end-of-list hint shows
 * noMoreText. A no-more-data mark made before any adapter exists is held in noMoreDataPending and
 * applied when the first list UI is bound.
 */
package com.velrizo.message.vm.abs;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.velrizo.base.IUI;
import com.velrizo.base.list.BaseListViewModel;
import com.velrizo.base.list.ListUI;
import com.velrizo.base.widget.commonitem.vm.NoMoreTextHintViewModel;
import com.velrizo.base.widget.recyclerview.PageLoadingListMultiTypeAdapter;

import java.util.Map;

/**
 * 基本的翻页列表ViewModel
 */
public abstract class AbsBasePageLoadingListViewModel<T extends ListUI> extends BaseListViewModel<T, RecyclerView.Adapter> {

    // ------------------------ 对象变量 --------------------------
    private boolean noMoreDataPending; //adapter还未设定时被标记为无更多数据，等待绑定后再应用
    /**
     * Text for the end-of-list hint; createNoMoreHint reads it at the moment the hint is created.
     */
    protected String noMoreText;

    // ------------------------ 初始化 --------------------------

    /**
     * 通过重写此方法而为Adapter增加除了基本视图外的新(或覆盖扩展)共用视图
     *
     * @return <ViewModel类, 对应的视图类>
     */
    protected abstract Map<Class, Class> createItemViewMap();

    /**
     * Called from the adapter's onLoadMore when it asks for the next page.
     */
    protected abstract void loadNextPage();

    @Override
    protected RecyclerView.Adapter createAdapter(Activity activity) {
        return createAdapter2(activity);
    }

    /**
     * 重置Adapter的加载状态
     */
    protected void resetPaging() {
        if (adapter != null) {
            ((PageLoadingListMultiTypeAdapter) adapter).resetLoadingState();
        }
    }

    protected final boolean isNoMoreData() {
        // Before an adapter exists, this reports the pending flag, so a mark made early is still
        // seen.
        return adapter != null ? ((PageLoadingListMultiTypeAdapter) adapter).isNoMoreData() : noMoreDataPending;
    }

    protected void markNoMoreData() {
        // Without an adapter, the mark is held in noMoreDataPending until setListUi applies it.
        if (getAdapter() != null) {
            ((PageLoadingListMultiTypeAdapter) getAdapter()).setNoMoreData();
        } else {
            noMoreDataPending = true;
        }
    }

    /**
     * 绑定页面的UI
     */
    @Override
    public void bindUi(IUI ui) {
        setListUi((T) ui);
    }

    @Override
    public void setListUi(ListUI listUi) {
        // The previous UI is captured before super.setListUi replaces it, so that the change from
        // null to a UI can be detected.
        ListUI lastListUi = this.listUi;
        super.setListUi((T) listUi);
        // noMoreDataPending is cleared once applied, so a later bind does not apply it again.
        if (listUi != null && lastListUi == null) { //先前的UI为空，说明是一个全新的UI绑定历史，而现在有了
            //绑定UI之前已被标记为无更多数据，则在绑定了UI之后应用到Adapter
            if (noMoreDataPending) {
                ((PageLoadingListMultiTypeAdapter) getAdapter()).setNoMoreData();
                noMoreDataPending = false;
            }
        }
    }

    // ------------------------ 便捷获取 部分 --------------------------
    protected final PageLoadingListMultiTypeAdapter createAdapter2(Activity activity) {
        Map<Class, Class> itemViewMap = createItemViewMap();
        // onLoadMore and the no-more hint are routed back to this view model, so subclasses
        // control paging through loadNextPage and noMoreText.
        return new PageLoadingListMultiTypeAdapter(activity, items, itemViewMap) {

            @Override
            public void onLoadMore() {
                AbsBasePageLoadingListViewModel.this.loadNextPage();
            }

            @NonNull
            @Override
            public NoMoreTextHintViewModel getNoMoreTextHintViewModel() {
                return AbsBasePageLoadingListViewModel.this.createNoMoreHint();
            }
        };
    }

    /**
     * 到底部之后的提示文字
     */
    protected NoMoreTextHintViewModel createNoMoreHint() {
        return new NoMoreTextHintViewModel(noMoreText);
    }
}
