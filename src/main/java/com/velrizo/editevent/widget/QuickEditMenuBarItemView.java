/*
 * A menu bar cell that inflates its layout once and copies width, icon, badge, label and click
 * listener from its view model on each bind. The width and icon are compared with the current
 * values before they are applied. This avoids relayout and image resets when nothing has changed.
 */
package com.velrizo.editevent.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.editevent.vm.QuickEditMenuBarItemViewModel;

public class QuickEditMenuBarItemView extends IViewDefault<QuickEditMenuBarItemViewModel> {
    private ImageView iconView;
    private TextView badgeView;
    private TextView labelView;
    private View rootContainer;
    /**
     * Holds the drawable last applied, so the next bind can compare by reference.
     */
    public Drawable currentIcon;

    public QuickEditMenuBarItemView(Context context) {
        super(context);
    }

    @Override
    public IView createView(Context context, ViewGroup container) {
        view = LayoutInflater.from(context).inflate(R.layout.item_quick_edit_menu_bar, container, false);
        findViews();
        return this;
    }

    private void findViews() {
        rootContainer = view.findViewById(R.id.rl_root_container);
        iconView = ((ImageView) view.findViewById(R.id.iv));
        badgeView = ((TextView) view.findViewById(R.id.tv_badge_value));
        labelView = ((TextView) view.findViewById(R.id.tv_label_quick_edit_menu_item));
    }

    @Override
    public void bindViewModel(QuickEditMenuBarItemViewModel viewModel) {
        // a 动态width
        if (viewModel.getWidth() != rootContainer.getLayoutParams().width) {
            rootContainer.getLayoutParams().width = viewModel.getWidth();
            rootContainer.requestLayout();
        }

        // b icon
        Drawable icon = viewModel.getDrawable();
        if (currentIcon != icon) {
            currentIcon = icon;
            iconView.setImageDrawable(currentIcon);
        }

        // c badge
        int badge = viewModel.getIndex();
        // A positive index shows as its number, so 3 shows "3"; zero or a negative index passes
        // null and the badge text is cleared.
        ViewUtils.setTextIfChanged(badgeView, (badge > 0 ? badge + "" : null));

        ViewUtils.setTextIfChanged(labelView, viewModel.getLabel());

        // d click listener
        ViewUtils.setClickListenerNoFast(rootContainer, viewModel.getClickListener());
    }
}
