/*
 * Draws a bottom bar in one of three styles chosen by a BottomBarViewModel: up to three
 * icon-and-text buttons, one or two solid-coloured text buttons, or a single rounded button. Every
 * constructor inflates widget_bottom_bar, adds it as this frame's child and caches its subviews.
 * bindViewModel checks the item count for the style, sets the height, shows only that style's
 * container and binds its items; onUiRefresh rebinds the last model. The model receives a
 * reference to this bar while binding, and a null model hides the whole bar.
 */
package com.velrizo.base.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.ISelfAndroidView;
import com.velrizo.base.IView;
import com.velrizo.base.utils.BuildUtils;
import com.velrizo.base.utils.ImageUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.bottombar.BottomBarViewModel;

public class BottomBar extends FrameLayout implements ISelfAndroidView<BottomBarViewModel> {

    /**
     * 3dp in pixels, computed once when the class loads; cornerRadii repeats it four times for the
     * rounded-rect helpers.
     */
    private static final int cornerRadius = UnitUtils.dipToPx(3);
    private static final float[] cornerRadii = {
            cornerRadius, cornerRadius, cornerRadius, cornerRadius
    };

    private View rootView;
    private View rootContainer;
    private View topDivider;
    private ViewGroup iconTextContainer;
    private View leftIconTextContainer;
    private ImageView leftIcon;
    private TextView leftText;
    private View dividerLeftOfCenter;
    private View centerIconTextContainer;
    private ImageView centerIcon;
    private TextView centerText;
    private View dividerLeftOfRight;
    private View rightIconTextContainer;
    private ImageView rightIcon;
    private TextView rightText;

    private ViewGroup fullColorContainer;
    private TextView leftFullColorText;
    private TextView rightFullColorText;

    private ViewGroup singleButtonContainer;
    private TextView singleButtonText;

    /**
     * Last model bound, kept for onUiRefresh; it becomes null when a null model is bound.
     */
    private BottomBarViewModel viewModel;

    public BottomBar(Context context) {
        super(context);
        init(context);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BottomBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * A null item hides its whole container. Otherwise the container is shown and given the item's
     * listener, or cleared of one, and the icon hides when the provider returns no drawable. The
     * text colour changes only when the item supplies one, so an unset colour keeps whatever the
     * view showed before.
     */
    private static void bindIconTextButton(BottomBarViewModel.IconTextButtonItemVM itemVM, View container, ImageView icon, TextView text) {
        if (itemVM == null) {
            ViewUtils.setVisibilityIfChanged(container, View.GONE);
        } else {
            ViewUtils.setVisibilityIfChanged(container, View.VISIBLE);
            ViewUtils.setClickListenerOrClear(container, itemVM.getClickListener());
            Drawable drawable = itemVM.getIconProvider().provide();
            icon.setImageDrawable(drawable);
            ViewUtils.setVisibilityIfChanged(icon, drawable == null ? GONE : VISIBLE);
            ViewUtils.setTextInvisible(text, itemVM.getText());
            if (itemVM.getTextColor() != null) {
                text.setTextColor(itemVM.getTextColor());
            }
        }
    }

    /**
     * Containers that are not visible have the click listeners of their direct children removed,
     * so a style switched away from keeps no listeners from an earlier binding.
     */
    private static void setContainerVisibility(ViewGroup container, int visibility) {
        ViewUtils.setVisibilityIfChanged(container, visibility);
        if (visibility != View.VISIBLE) {
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                //清除掉之前的点击监听器
                container.getChildAt(i).setOnClickListener(null);
            }
        }
    }

    @Override
    public IView createView(Context context, ViewGroup viewGroup) {
        // The layout is inflated with this bar as parent for its layout params but is not attached
        // here; init attaches it. The method returns this bar, not the inflated root.
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_bottom_bar, viewGroup, false);
        findViews();
        return this;
    }

    private void init(Context context) {
        // createView has to run before addView, because it is what assigns rootView.
        createView(context, this);
        addView(rootView);
    }

    private void findViews() {
        rootContainer = rootView.findViewById(R.id.ll_root_container__of_bottom_bar);
        topDivider = rootView.findViewById(R.id.v_top_divider__in_bottom_bar);

        iconTextContainer = (ViewGroup) rootView.findViewById(R.id.ll_container_icon_text_style__in_bottom_bar);
        leftIconTextContainer = rootView.findViewById(R.id.ll_container_left_icon_text_style__in_bottom_bar);
        leftIcon = (ImageView) rootView.findViewById(R.id.iv_icon_left_icon_text_style__in_bottom_bar);
        leftText = (TextView) rootView.findViewById(R.id.tv_left_icon_text_style__in_bottom_bar);
        dividerLeftOfCenter = rootView.findViewById(R.id.v_divider_to_left_of_center_icon_text);
        centerIconTextContainer = rootView.findViewById(R.id.ll_container_center_icon_text_style__in_bottom_bar);
        centerIcon = (ImageView) rootView.findViewById(R.id.iv_icon_center_icon_text_style__in_bottom_bar);
        centerText = (TextView) rootView.findViewById(R.id.tv_center_icon_text_style__in_bottom_bar);
        dividerLeftOfRight = rootView.findViewById(R.id.v_divider_to_left_of_right_icon_text);
        rightIconTextContainer = rootView.findViewById(R.id.ll_container_right_icon_text_style__in_bottom_bar);
        rightIcon = (ImageView) rootView.findViewById(R.id.iv_icon_right_icon_text_style__in_bottom_bar);
        rightText = (TextView) rootView.findViewById(R.id.tv_right_icon_text_style__in_bottom_bar);

        fullColorContainer = (ViewGroup) rootView.findViewById(R.id.ll_container_full_color_style__in_bottom_bar);
        leftFullColorText = (TextView) rootView.findViewById(R.id.tv_left_full_color_style__in_bottom_bar);
        rightFullColorText = (TextView) rootView.findViewById(R.id.tv_right_full_color_style__in_bottom_bar);

        singleButtonContainer = (ViewGroup) rootView.findViewById(R.id.ll_container_single_button_style__in_bottom_bar);
        singleButtonText = (TextView) rootView.findViewById(R.id.tv_single_button_style__in_bottom_bar);
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    @Override
    public void bindViewModel(BottomBarViewModel viewModel) {
        // In the layout editor nothing is bound, the model is not stored and visibility stays as
        // inflated.
        if (isInEditMode()) {
            return;
        }
        this.viewModel = viewModel;
        if (viewModel == null) {
            ViewUtils.setVisibilityIfChanged(this, View.GONE);
        } else {
            ViewUtils.setVisibilityIfChanged(this, View.VISIBLE);
            // The bar is made visible and linked to the model before validation, so both have
            // happened even when a count check below throws.
            viewModel.setBottomBar(this);
            int childCount = viewModel.getItemCount();
            switch (viewModel.getStyle()) {
                case ICON_TEXT_BUTTONS:
                    // The icon-text style accepts one to three items, full-colour one or two, and
                    // single-button exactly one. Any other count throws IllegalArgumentException
                    // before the height or containers change.
                    if (childCount < 1 || childCount > 3) {
                        throw new IllegalArgumentException("ICON_TEXT_BUTTONS style, child count must be 3!");
                    }
                    break;
                case FULL_COLOR_BUTTONS:
                    if (childCount != 2 && childCount != 1) {
                        throw new IllegalArgumentException("FULL_COLOR_BUTTONS style, child count must be 2!");
                    }
                    break;
                case
                        SINGLE_BUTTON:
                    if (childCount != 1) {
                        throw new IllegalArgumentException("SINGLE_BUTTON style, there must be only 1 child item vms");
                    }
                    break;
            }

            // The height is written, and a layout requested, only when it differs, so rebinding
            // with the same height causes no relayout.
            if (rootView.getLayoutParams().height != viewModel.getHeight()) {
                rootView.getLayoutParams().height = viewModel.getHeight();
                rootView.requestLayout();
            }

            // All three containers start as GONE and only the chosen style's becomes visible. For
            // example, FULL_COLOR_BUTTONS leaves the icon-text and single-button containers
            // hidden, with their children's listeners cleared.
            int iconTextContainerVisibility = View.GONE;
            int fullColorContainerVisibility = View.GONE;
            int singleButtonContainerVisibility = View.GONE;
            switch (viewModel.getStyle()) {
                case ICON_TEXT_BUTTONS:
                    iconTextContainerVisibility = View.VISIBLE;
                    break;
                case FULL_COLOR_BUTTONS:
                    fullColorContainerVisibility = View.VISIBLE;
                    break;
                case SINGLE_BUTTON:
                    singleButtonContainerVisibility = View.VISIBLE;
                    break;
            }
            setContainerVisibility(iconTextContainer, iconTextContainerVisibility);
            setContainerVisibility(fullColorContainer, fullColorContainerVisibility);
            setContainerVisibility(singleButtonContainer, singleButtonContainerVisibility);

            switch (viewModel.getStyle()) {
                case ICON_TEXT_BUTTONS:
                    bindIconTextButtons(viewModel);
                    break;
                case FULL_COLOR_BUTTONS:
                    bindFullColorButtons(viewModel);
                    break;
                case SINGLE_BUTTON:
                    bindSingleButton(viewModel);
                    break;
            }

            // The top divider follows the model's isVisible flag, not the bar's own visibility.
            ViewUtils.setVisibilityIfChanged(topDivider, viewModel.isVisible() ? View.VISIBLE : View.GONE);
        }
    }

    private void bindIconTextButtons(BottomBarViewModel viewModel) {
        // Item 0 exists after validation; items 1 and 2 are read only when the count reaches them.
        // A missing item hides both its button and the divider to its left, so with two items the
        // right button and its divider are gone.
        BottomBarViewModel.IconTextButtonItemVM leftVm = (BottomBarViewModel.IconTextButtonItemVM) viewModel.getItem(0);
        bindIconTextButton(leftVm, leftIconTextContainer, leftIcon, leftText);

        BottomBarViewModel.IconTextButtonItemVM centerVm = null;
        if (viewModel.getItemCount() >= 2) {
            centerVm = (BottomBarViewModel.IconTextButtonItemVM) viewModel.getItem(1);
        }
        ViewUtils.setVisibilityIfChanged(dividerLeftOfCenter, centerVm == null ? View.GONE : View.VISIBLE);
        bindIconTextButton(centerVm, centerIconTextContainer, centerIcon, centerText);

        BottomBarViewModel.IconTextButtonItemVM rightVm = null;
        if (viewModel.getItemCount() >= 3) {
            rightVm = (BottomBarViewModel.IconTextButtonItemVM) viewModel.getItem(2);
        }
        ViewUtils.setVisibilityIfChanged(dividerLeftOfRight, rightVm == null ? View.GONE : View.VISIBLE);
        bindIconTextButton(rightVm, rightIconTextContainer, rightIcon, rightText);
    }

    private void bindFullColorButtons(BottomBarViewModel viewModel) {
        // With a single item, the right full-colour text receives a null item and is hidden.
        BottomBarViewModel.FullColorButtonItemVM leftVm = (BottomBarViewModel.FullColorButtonItemVM) viewModel.getItem(0);
        bindFullColorButton(leftVm, leftFullColorText);

        BottomBarViewModel.FullColorButtonItemVM rightVm = null;
        if (viewModel.getItemCount() >= 2) {
            rightVm = (BottomBarViewModel.FullColorButtonItemVM) viewModel.getItem(1);
        }
        bindFullColorButton(rightVm, rightFullColorText);
    }

    private void bindFullColorButton(BottomBarViewModel.FullColorButtonItemVM itemVM, TextView textView) {
        if (itemVM == null) {
            ViewUtils.setVisibilityIfChanged(textView, View.GONE);
        } else {
            ViewUtils.setVisibilityIfChanged(textView, View.VISIBLE);
            ViewUtils.setClickListenerOrClear(textView, itemVM.getClickListener());
            ViewUtils.setTextInvisible(textView, itemVM.getText());
            textView.setTextColor(itemVM.getTextColor());
            // A new GradientDrawable in the item's background colour is built on every bind. Only
            // clickable items get it wrapped, in a ripple on Lollipop and later or a pressed-state
            // drawable before, so buttons without a listener show no touch feedback.
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(itemVM.getBackgroundColor());

            Drawable drawable = shape;
            if (itemVM.getClickListener() != null) {
                if (BuildUtils.IS_LOLLIPOP) {
                    drawable = ViewUtils.wrapWithRippleSelf(shape);
                } else {
                    drawable = ImageUtils.createPressedDrawable(shape, null);
                }
            }
            textView.setBackgroundDrawable(drawable);
        }
    }

    private void bindSingleButton(BottomBarViewModel viewModel) {
        // Text, colour and listener are always set here. When present, paddings are applied to the
        // container as left, top, right, bottom from indices 0 to 3. A null array keeps the
        // padding from before.
        BottomBarViewModel.SingleButtonItemVM itemVM = (BottomBarViewModel.SingleButtonItemVM) viewModel.getItem(0);

        ViewUtils.setClickListenerOrClear(singleButtonText, itemVM.getClickListener());
        ViewUtils.setTextInvisible(singleButtonText, itemVM.getText());
        singleButtonText.setTextColor(itemVM.getTextColor());
        if (itemVM.getPaddings() != null) {
            singleButtonContainer.setPadding(
                    itemVM.getPaddings()[0], itemVM.getPaddings()[1], itemVM.getPaddings()[2], itemVM.getPaddings()[3]);
        }

        Drawable drawable;
        // A stroke colour of -1 selects a plain rounded rect; any other value draws an outline
        // with the item's stroke width and colour.
        if (itemVM.getStrokeColor() != -1) {
            drawable = ViewUtils.createRoundedRectFull(itemVM.getBackgroundColor(), cornerRadii, itemVM.getStrokeWidth(), itemVM.getStrokeColor());
        } else {
            drawable = ViewUtils.createRoundedRectByCorners(itemVM.getBackgroundColor(), cornerRadii);
        }

        // Touch feedback wraps the final drawable, outline included, and only when a listener is
        // set.
        if (itemVM.getClickListener() != null) {
            if (BuildUtils.IS_LOLLIPOP) {
                drawable = ViewUtils.wrapWithRippleSelf(drawable);
            } else {
                drawable = ImageUtils.createPressedDrawable(drawable, null);
            }
        }
        singleButtonText.setBackgroundDrawable(drawable);
    }

    @Override
    public void onUiRefresh() {
        // Rebinds the stored model; before the first bind, or after binding null, this does
        // nothing.
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }
}
