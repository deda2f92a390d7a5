package com.velrizo.base.widget.recyclerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velrizo.base.IViewModel;
import com.velrizo.base.widget.commonitem.vm.NoMoreTextHintViewModel;
import com.velrizo.feed.vm.SimpleLoadingMoreViewModel;
import com.velrizo.base.widget.recyclerview.pageloading.PageLoadingHelper;
import com.velrizo.base.widget.recyclerview.pageloading.PageLoadingView;

import java.util.List;
import java.util.Map;

/**
 * MultiTypeAdapter that pages: when the last item is bound it appends a loading item and asks for
 * the next page through onLoadMore; finishLoadingMore removes the loading item again, and
 * setNoMoreData stops paging and shows the "no more" hint.
 */
public abstract class PageLoadingListMultiTypeAdapter extends MultiTypeAdapter<IViewModel> implements PageLoadingView {
    private final PageLoadingHelper helper;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loadingMore;

    public PageLoadingListMultiTypeAdapter(Context context, List<IViewModel> items, Map<Class, Class> viewModelViewMap) {
        super(context, items, PageLoadingHelper.registerViewModelMappings(viewModelViewMap));
        helper = new PageLoadingHelper(items, this);
    }

    // 加载下一页
    public abstract void onLoadMore();

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (position == getItemCount() - 1 && !loadingMore && helper.isLoadMoreEnabled()) {
            // Posted: items must not be inserted while the list is binding.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!loadingMore && helper.isLoadMoreEnabled()) {
                        helper.showLoadingMoreIfNeeded();
                    }
                }
            });
        }
    }

    // 当前页加载完成
    public void finishLoadingMore() {
        helper.removeLoadingMoreItem();
        hideLoadingMore();
    }

    // 没有更多数据了
    public void setNoMoreData() {
        finishLoadingMore();
        helper.endLoadMore();
    }

    public boolean isNoMoreData() {
        return !helper.isLoadMoreEnabled();
    }

    // 重新开始分页
    public void resetLoadingState() {
        finishLoadingMore();
        hideNoMoreTextHint();
        helper.enableLoadMore();
    }

    @Override
    public SimpleLoadingMoreViewModel getLoadingMoreViewModel() {
        return new SimpleLoadingMoreViewModel();
    }

    /**
     * null: no "no more" hint is shown.
     */
    @Override
    public NoMoreTextHintViewModel getNoMoreTextHintViewModel() {
        return null;
    }

    @Override
    public void hideNoMoreTextHint() {
        // The hint, when shown, is the last item.
        int index = getItems().size() - 1;
        if (index >= 0 && getItems().get(index) instanceof NoMoreTextHintViewModel) {
            getItems().remove(index);
            notifyItemRemoved(index);
        }
    }

    @Override
    public void showLoadingMore() {
        loadingMore = true;
    }

    @Override
    public void hideLoadingMore() {
        loadingMore = false;
    }

    @Override
    public void resetLoadMore() {
        resetLoadingState();
    }

    @Override
    public boolean isLoadingMore() {
        return loadingMore;
    }

    @Override
    public void onLoadingMoreInserted() {
        onLoadMore();
    }
}
