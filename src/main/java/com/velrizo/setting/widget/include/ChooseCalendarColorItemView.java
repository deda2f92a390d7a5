/*
 * Shows one colour swatch in a calendar-colour picker, with a tick mark when it is the selected
 * one. createView inflates the layout and finds the container and tick view, and it must run
 * before bindViewModel, which reads both. bindViewModel paints the swatch from the view model's
 * colour, shows or hides the tick and attaches the click listener. The background is rebuilt only
 * when the colour differs from the one last bound, so rebinding with the same colour keeps the
 * existing drawable.
 */
package com.velrizo.setting.widget.include;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velrizo.R;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.utils.XsColorUtils;
import com.velrizo.base.widget.ripple.OnRippleEndClickListener;
import com.velrizo.setting.vm.ChooseCalendarColorItemViewModel;

public class ChooseCalendarColorItemView extends IViewDefault<ChooseCalendarColorItemViewModel>{
    private FrameLayout rootContainer;
    private View tickView;
    /**
     * Computed once for all instances and shared by the gradient fill and the black rounded
     * rectangle, so both layers have the same corners.
     */
    private static final int cornerRadius = UnitUtils.dipToPx(3.0);
    /**
     * Holds the colour last painted, starting at 0; a first bind whose colour is 0 matches it and
     * leaves the container's background as inflated.
     */
    private int currentColor = 0;

    public ChooseCalendarColorItemView(Context context) {
        super(context);
    }

    @Override
    public ChooseCalendarColorItemView createView(Context context, ViewGroup viewGroup) {
        view = LayoutInflater.from(context).inflate(R.layout.include_choose_calendar_color_item,viewGroup,false);
        bindViews();
        return this;
    }

    private void bindViews() {
        rootContainer = (FrameLayout) view.findViewById(R.id.fl_root_container);
        tickView = view.findViewById(R.id.v_tick);
    }

    @Override
    public void bindViewModel(ChooseCalendarColorItemViewModel vm) {
        int calendarColor = vm.getColor();
        // A different colour rebuilds the ripple background; the same colour skips straight to the
        // tick and listener updates.
        if(calendarColor != currentColor){
            currentColor = calendarColor;

            // 创建渐变填充背景
            GradientDrawable gradientDrawable = ViewUtils.createGradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                    XsColorUtils.blendColors(Color.WHITE ,  0.2,calendarColor), calendarColor);
            gradientDrawable.setCornerRadius(cornerRadius);

            // 创建黑色圆角底层背景
            Drawable roundRectDrawable = ViewUtils.createRoundedRect(Color.BLACK,cornerRadius);

            // The black rounded rectangle and the gradient fill are combined into one ripple
            // drawable, which replaces the container's background.
            Drawable rippleDrawable = ViewUtils.createRippleDrawable(roundRectDrawable,gradientDrawable);
            rootContainer.setBackgroundDrawable(rippleDrawable);
        }
        // Runs on every bind, outside the colour check, so a selection change shows even when the
        // colour stays the same.
        ViewUtils.setVisibilityRestoringAlpha(tickView, vm.isSelected() ? View.VISIBLE : View.GONE);
        ViewUtils.setClickListenerNoFast(rootContainer,
                OnRippleEndClickListener.wrap(vm.getClickListener()));
    }
}
