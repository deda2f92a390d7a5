/*
 * Renders one text line in a feed. createView inflates the tip layout without attaching it to the
 * parent and caches its TextView. bindViewModel then sets the text to the truncated name, a fixed
 * label and the item's detail.
 */
package com.velrizo.feed.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.feed.vm.TipFeedItemViewModel;

public class TipFeedItemView implements IView<TipFeedItemViewModel> {

    private static final String TAG = "xs[LeftTextFeedIV]";
    private View rootView;
    private TextView contentView;
    private TipFeedItemViewModel viewModel;

    public TipFeedItemView(Context context) {
    }

    private void initData() {
    }

    private void findViews() {
        contentView = ((TextView) rootView.findViewById(R.id.tv_tip_content));
    }


    @Override
    public IView createView(Context pContext, ViewGroup pParent) {
        // attachToRoot is false, so the caller is responsible for adding rootView to the parent.
        rootView = LayoutInflater.from(pContext).inflate(R.layout.widget_item_feed_tip, pParent, false);
        findViews();
        initData();
        initListeners();
        return this;
    }

    private void initListeners() {
    }



    @Override
    public View getAndroidView() {
        return rootView;
    }

    @Override
    public void bindViewModel(TipFeedItemViewModel pItem) {
        this.viewModel = pItem;

        // The text is assembled as the truncated name, the fixed label, then the detail. For
        // example, a truncated name T and a detail D give "T 打赏了D".
        String truncatedName = StringUtils.truncate(pItem.getName());
        String rawText = truncatedName + " 打赏了" ;
        String rawFullText = rawText + pItem.getDetail();

        ViewUtils.setTextIfChanged(contentView, rawFullText);
    }

    @Override
    public void onUiRefresh() {
        // Rebinds the stored item; before the first bind there is nothing to refresh.
        if(viewModel != null) {
            bindViewModel(viewModel);
        }
    }
}
