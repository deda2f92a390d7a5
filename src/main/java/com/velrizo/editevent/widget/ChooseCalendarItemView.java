package com.velrizo.editevent.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.CalendarColorUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.editevent.vm.ChooseCalendarItemViewModel;

/**
 * Row for one calendar in the chooser list. It caches the last bound colour and icon style, so a
 * rebind only touches views whose inputs changed.
 */
public class ChooseCalendarItemView implements IView<ChooseCalendarItemViewModel> {

    private View rootView;
    private View dotView;
    private View iconView;
    private TextView nameView;
    private Integer lastColor;
    private View dividerTopView;
    public ChooseCalendarItemViewModel.RightIconStyle rightIconStyle;
    private ChooseCalendarItemViewModel viewModel;

    /**
     * Child views are created in createView/inflate, not here. Until then every view field is
     * null, so bindViewModel must not run before inflation.
     */
    public ChooseCalendarItemView(Context context) {
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    @Override
    public void bindViewModel(ChooseCalendarItemViewModel vm) {
        viewModel = vm;
        vm.bindUi(this);

        // 改变左边的圆点
        if (lastColor == null || lastColor != vm.getColor()) {
            // The dot drawable is rebuilt only when getColor() differs from the cached value, and
            // createSolidDrawable is given that color.
            lastColor = vm.getColor();
            dotView.setBackgroundDrawable(CalendarColorUtils.createSolidDrawable(vm.getColor()));
        }

        // 改变右边的图标
        if (vm.getRightIconStyle() != rightIconStyle
                || vm.getRightIconStyle() == ChooseCalendarItemViewModel.RightIconStyle.MORE) {
            // Icon size and visibility are applied when the style changes, and on every MORE
            // bind since its icon depends on the click listener.
            rightIconStyle = vm.getRightIconStyle();
            rootView.findViewById(R.id.tv_icon_word).setVisibility(View.GONE);
            switch (vm.getRightIconStyle()) {
                case MORE:
                    if (vm.getClickListener() != null) {
                        ViewUtils.setVisibilityRestoringAlpha(iconView, View.VISIBLE);
                        iconView.setBackgroundResource(R.drawable.icon_more);
                        int logoWidth = UnitUtils.dipToPx(16d);
                        ViewUtils.setSize(iconView, logoWidth, logoWidth);
                        // the icon is a control here: its word stands beside it (the row takes the tap)
                        rootView.findViewById(R.id.tv_icon_word).setVisibility(View.VISIBLE);
                    } else {
                        ViewUtils.setVisibilityRestoringAlpha(iconView, View.GONE);
                    }
                    break;
                default:
                    ViewUtils.setVisibilityRestoringAlpha(iconView, View.VISIBLE);
                    int logoWidth = UnitUtils.dipToPx(20d);
                    ViewUtils.setSize(iconView, logoWidth, logoWidth);
            }
        }
        // CHECK is checked again on every bind, outside the style-change block, so the tick
        // follows the current selection each time.
        if (vm.getRightIconStyle() == ChooseCalendarItemViewModel.RightIconStyle.CHECK) {
            if (vm.isCalendarSelected()) {
                ViewUtils.setVisibilityRestoringAlpha(iconView, View.VISIBLE);
                iconView.setBackgroundResource(R.drawable.icon_save_blue);
            } else {
                ViewUtils.setVisibilityRestoringAlpha(iconView, View.GONE);
            }
        }

        // 刷新文本
        ViewUtils.setTextIfChanged(nameView, vm.getTitle());

        // 刷新分割线
        if (vm.getHeight() == -1) {
            ViewUtils.setVisibilityRestoringAlpha(dividerTopView, View.GONE);
        } else {
            ViewUtils.setVisibilityRestoringAlpha(dividerTopView, View.VISIBLE);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) dividerTopView.getLayoutParams();
            // Layout is requested only when the margin actually changes, so an unchanged refresh
            // costs no layout pass.
            if (layoutParams.leftMargin != vm.getHeight()) {
                layoutParams.leftMargin = vm.getHeight();
                dividerTopView.requestLayout();
            }
        }
        // With no click listener the old one is cleared, so a rebound row does not keep the
        // previous handler.
        ViewUtils.setClickListenerOrClear(rootView, vm.getClickListener());
    }

    /**
     * Runs the full bind again against the last view model. Before the first bind it does nothing.
     */
    @Override
    public void onUiRefresh() {
        if(viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    @Override
    public IView createView(Context context, ViewGroup viewGroup) {
        return inflate(context, viewGroup);
    }

    public ChooseCalendarItemView inflate(Context context, ViewGroup viewGroup) {
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.widget_choose_calendar_item, viewGroup, false);
        bindViews();
        return this;
    }

    private void bindViews() {
        dotView = rootView.findViewById(R.id.v_dot);
        iconView = rootView.findViewById(R.id.v_icon_desc);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        dividerTopView = rootView.findViewById(R.id.v_divider_top);
    }
}
