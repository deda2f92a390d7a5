/*
 * A link-style variant of the detail row that reuses all of its parent's binding logic, swaps in
 * its own layout and keeps that layout's margins fixed.
 */
package com.velrizo.detail.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.R;
import com.velrizo.detail.vm.DetailNewStyleLinkItemViewModel;

public class DetailNewStyleLinkItemView extends DetailNewStyleItemView<DetailNewStyleLinkItemViewModel> {
    public DetailNewStyleLinkItemView(Context context) {
        super(context);
    }

    public DetailNewStyleLinkItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailNewStyleLinkItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DetailNewStyleLinkItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * This runs from the parent constructor through init. The link layout has to provide the same
     * view ids that the parent's bindViews looks up.
     */
    @Override
    protected View createContentView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.widget_detail_item_new_style_link, parent, false);
    }

    /**
     * With this override the subtitle state no longer changes the text container's margins, so the
     * link layout's own values always apply.
     */
    @Override
    protected void updateMargins(@NonNull Boolean needMoreSpacing) {
        // Empty impl
    }
}
