/*
 * Renders a contact group row showing the group name, member count and member names, with a right
 * icon whose look depends on RightIconStyle. Each bind rewrites the texts and both click handlers,
 * while the icon's image, padding and background are only reapplied when the style differs from
 * the last one applied. inflate must run first, since it caches the child views.
 */
package com.velrizo.setting.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.setting.vm.ContactGroupItemViewModel;

public class ContactGroupItemView extends IViewDefault<ContactGroupItemViewModel> {

    /**
     * NONE hides the icon; ARROW shows a plain more icon; INFO shows an info icon with padding and
     * an oval ripple.
     */
    public enum RightIconStyle {
        NONE, ARROW, INFO
    }

    private View rootView;
    private TextView nameView;
    private TextView countView;
    private TextView namesView;
    private ImageView rightIcon;

    /**
     * Style last applied to the icon; it is null before the first bind, so the first bind always
     * applies one.
     */
    private RightIconStyle iconStyle;

    public ContactGroupItemView(Context context) {
        super(context);
    }

    @Override
    public IView createView(Context context, ViewGroup parent) {
        return inflate(context, parent);
    }

    public ContactGroupItemView inflate(Context context, ViewGroup parent) {
        view = LayoutInflater.from(context).inflate(R.layout.widget_item_contact_group, parent, false);
        bindViews();
        return this;
    }

    private void bindViews() {
        rootView = view.findViewById(R.id.rl_root_container);
        nameView = (TextView) view.findViewById(R.id.tv_group_name);
        countView = (TextView) view.findViewById(R.id.tv_member_count);
        namesView = (TextView) view.findViewById(R.id.tv_member_names);
        rightIcon = (ImageView) view.findViewById(R.id.iv_icon_right);
    }

    @Override
    public void bindViewModel(ContactGroupItemViewModel viewModel) {
        ViewUtils.setTextIfChanged(nameView, viewModel.getName());
        ViewUtils.setTextIfChanged(countView, viewModel.getMemberCount());
        ViewUtils.setTextIfChanged(namesView, viewModel.getMemberNames());
        ViewUtils.setClickListenerNoFast(rootView, viewModel.getClickListener());

        RightIconStyle iconStyle = viewModel.getRightIconStyle();
        if (this.iconStyle != iconStyle) {
            this.iconStyle = iconStyle;
            // ARROW, INFO and default share the visibility step, then split on the nested switch,
            // where default matches no case.
            switch (iconStyle) {
                case NONE:
                    ViewUtils.setVisibilityRestoringAlpha(rightIcon, View.GONE);
                    rightIcon.setBackgroundDrawable(null);
                    break;

                case ARROW:
                case INFO:
                default:
                    ViewUtils.setVisibilityRestoringAlpha(rightIcon, View.VISIBLE);
                    switch (iconStyle) {
                        case INFO:
                            rightIcon.setImageResource(R.drawable.icon_group_member_info);
                            // 18dp of padding on every side insets the info glyph within the
                            // view's oval ripple background.
                            int padding = UnitUtils.dipToPx(18);
                            rightIcon.setPadding(padding, padding, padding, padding);
                            rightIcon.setBackgroundResource(R.drawable.ripple_bg_transparent_oval);
                            break;

                        case ARROW:
                            rightIcon.setImageResource(R.drawable.icon_more);
                            // Padding and background are cleared so nothing from an earlier INFO
                            // style carries over to the arrow.
                            rightIcon.setPadding(0, 0, 0, 0);
                            rightIcon.setBackgroundDrawable(null);
                            break;
                    }
                    break;
            }
        }

        // Runs on every bind, so the icon's click handler follows the model even when the style is
        // unchanged.
        ViewUtils.setClickListenerOrClear(rightIcon, viewModel.getExtraClickListener());
    }
}
