/*
 * Lays out share-way tiles in one horizontal row, with equal-weight spacers before, between and
 * after them, so n items give n+1 spacers. Each bind clears the row and rebuilds it. Tiles from
 * the previous bind are reused in order before new ones are made through the chosen Inflater. Only
 * newly created tiles are sized to a third of screenWidth; reused tiles keep their earlier size.
 * onUiRefresh rebinds the last model.
 */
package com.velrizo.detail.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ScreenUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.detail.vm.share.ShareWayItemViewModel;
import com.velrizo.detail.vm.share.ShareWaysHorizontalListViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享方式的列表视图，水平方向。<br/>
 */
public class ShareWaysHorizontalListView implements IView<ShareWaysHorizontalListViewModel>{

    public ShareWaysHorizontalListView(Context context) {
    }

    public ShareWaysHorizontalListView inflate (Context context, ViewGroup container) {
        rootView = LayoutInflater.from(context).inflate(R.layout.include_horizontal_list_view_share_ways,container,false);
        findViews();
        return this;
    }

    public void findViews(){
        // The cast requires the inflated layout root to be a LinearLayout.
        linearLayout = (LinearLayout) rootView;
    }

    @Override
    public IView createView(Context context, ViewGroup container) {
        return inflate(context,container);
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    private Context getContext(){
        return rootView.getContext();
    }

    @Override
    public void bindViewModel(ShareWaysHorizontalListViewModel viewModel) {
        this.viewModel = viewModel;

        /*
         * clear previous.
         */
        linearLayout.removeAllViews();

        /*
         * reuse item views
         */
        List<ShareWayItemView> reusableItemViews = new ArrayList<>(itemViews);
        // The pool holds last bind's tiles, and itemViews is refilled with the ones used now. With
        // 4 old tiles and 3 items, the first three are reused and the fourth is dropped.
        itemViews.clear();

        addSpacer();
        for(ShareWayItemViewModel itemViewModel : viewModel.getItems()) {
            ShareWayItemView itemView;
            if( !reusableItemViews.isEmpty() ) {
                itemView = reusableItemViews.remove(0);
            } else {
                itemView = itemViewInflater.create(getContext(),linearLayout);
                // A width of 1080 yields 360px squares. A later setItemWidth affects only tiles
                // created after it.
                itemView.setSize(screenWidth / 3);
            }

            itemView.bindViewModel(itemViewModel);
            linearLayout.addView(itemView.getAndroidView());
            itemViews.add(itemView);
            addSpacer();
        }
    }

    /**
     * 在{@link #linearLayout}中添加一个空格。<br/>
     */
    public void addSpacer(){
        // ... 这里统一使用weight=1，使得视图可以自动铺满水平方向 ...
        linearLayout.addView(createSpacer());
    }
    /**
     * Width 0 with weight 1 and 1dp height, so every spacer takes an equal share of the unused
     * width.
     */
    private View createSpacer (){
        View spacerView = new View(getContext());
        spacerView.setLayoutParams(new LinearLayout.LayoutParams(0,UnitUtils.dipToPx(1),1));
        return spacerView;
    }

    @Override
    public void onUiRefresh() {
        if( viewModel != null ){
            bindViewModel(viewModel);
        }
    }

    private View rootView;
    private LinearLayout linearLayout;

    private ShareWaysHorizontalListViewModel viewModel;
    /**
     * Captured when the list is constructed; setItemWidth can override it.
     */
    private int screenWidth = ScreenUtils.getScreenWidth();

    /* 默认使用普通样式的inflater */
    private ShareWayItemView.Inflater itemViewInflater = ShareWayItemView.plainInflater;

    /**
     * 用于持有{@link ShareWayItemView}对象，当重新调用
     * {@link #bindViewModel(ShareWaysHorizontalListViewModel)}方法时，会重复利用该引用集合中的
     * item视图，防止反复创建item视图造成的浪费。<br/>
     */
    private List<ShareWayItemView> itemViews = new ArrayList<>();

    /**
     * 设置用于计算新建item尺寸的宽度，item边长为该宽度的三分之一。<br/>
     */
    public void setItemWidth(int w){
        // Zero is accepted and gives zero-sized new tiles.
        if( w < 0 ) throw new IllegalArgumentException();
        this.screenWidth = w;
    }

    public void setInflater(@NonNull ShareWayItemView.Inflater inflater){
        this.itemViewInflater = inflater;
    }
}
