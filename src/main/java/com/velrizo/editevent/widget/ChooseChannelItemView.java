/*
 * Binds one selectable channel row: a background built from the item id, a title, a left margin
 * and a right icon whose look depends on the icon style and the selection. bindViewModel gives the
 * model a reference to this view and stores the model, so refresh can rebind the same model later.
 * Icon size and the MORE drawable are set only when the style changes, while the CHECK drawable
 * and its visibility are set on each bind.
 */
package com.velrizo.editevent.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.editevent.vm.ChooseChannelItemViewModel;

public class ChooseChannelItemView implements IView<ChooseChannelItemViewModel> {

    private View rootView;
    private ChooseChannelItemViewModel viewModel;

    private View backgroundView;
    private View rightIconView;
    private TextView titleView;
    private View marginView;


    /**
     * Last style applied to the icon. It starts null, so the first bind always enters the style
     * branch. It is cached so that size and drawable are not reset on every bind.
     */
    public ChooseChannelItemViewModel.RightIconStyle rightIconStyle;

    public ChooseChannelItemView(Context context) {
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    @Override
    public ChooseChannelItemView inflate(Context context, ViewGroup parent) {
        rootView = LayoutInflater.from(context).inflate(R.layout.choose_channel_edit_item, parent, false);
        bindViews();
        return this;
    }

    private void bindViews() {
        backgroundView = rootView.findViewById(R.id.background);
        rightIconView = rootView.findViewById(R.id.icon_id);
        titleView = (TextView) rootView.findViewById(R.id.title_id);
        marginView = rootView.findViewById(R.id.margin_view);
    }

    @Override
    public void bindViewModel(ChooseChannelItemViewModel viewModel) {
        this.viewModel = viewModel;

        viewModel.bindView(this);

        // background
        backgroundView.setBackgroundDrawable(ViewUtils.createSolidRect(viewModel.getItemId()));

        // refresh style of rightIcon
        if (viewModel.getRightIconStyle() != this.rightIconStyle) {
            this.rightIconStyle = viewModel.getRightIconStyle();
            switch (viewModel.getRightIconStyle()) {
                // A MORE icon is shown at 16dp only when the row has a click listener; without one
                // the icon is hidden.
                case MORE:
                    if (viewModel.getClickListener() != null) {
                        ViewUtils.setVisibilityIfChanged(rightIconView, View.VISIBLE);
                        rightIconView.setBackgroundResource(R.drawable.choose_channel_more);
                        int px = UnitUtils.dipToPx(16.0);
                        ViewUtils.setSize(rightIconView, px, px);
                    } else {
                        ViewUtils.setVisibilityIfChanged(rightIconView, View.GONE);
                    }
                    break;
                // Every other style, CHECK included, gets a visible 20dp icon here. For CHECK, the
                // block below then decides visibility and drawable from the selection.
                default:
                    ViewUtils.setVisibilityIfChanged(rightIconView, View.VISIBLE);
                    int px = UnitUtils.dipToPx(20.0);
                    ViewUtils.setSize(rightIconView, px, px);
                    break;
            }
        }
        // This runs on every bind, outside the cached branch, so toggling the selection updates
        // the check mark without a style change.
        if (viewModel.getRightIconStyle() == ChooseChannelItemViewModel.RightIconStyle.CHECK) {
            if (viewModel.isSelected()) {
                // to 设置选中
                ViewUtils.setVisibilityIfChanged(rightIconView, View.VISIBLE);
                rightIconView.setBackgroundResource(R.drawable.choose_channel_subscribe);
            } else {
                ViewUtils.setVisibilityIfChanged(rightIconView, View.GONE);
            }

        }

        // title
        ViewUtils.setTextIfChanged(titleView, viewModel.getTitle());

        // margin
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) marginView
                .getLayoutParams();
        // The margin view is changed and laid out again only when the padding differs, which
        // avoids a layout pass on every bind. The cast above assumes the margin view's parent uses
        // margin layout params.
        if (layoutParams.leftMargin != viewModel.getHorizontalPadding()) {
            layoutParams.leftMargin = viewModel.getHorizontalPadding();
            marginView.requestLayout();
        }

        ViewUtils.setClickListenerOrClear(rootView, viewModel.getClickListener());
    }

    @Override
    public void refresh() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }
}
