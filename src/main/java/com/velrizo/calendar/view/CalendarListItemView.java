/*
 * Presents one calendar list row from a CalendarListItemViewModel through the IView contract.
 * createView inflates the row and caches its child views. bind then copies the model's texts,
 * colors, icons, click listener and dimming onto those views, and getAndroidView returns the
 * inflated row. The constructor does nothing, so createView must run before bind, and before
 * getAndroidView can return a view.
 */
package com.velrizo.calendar.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.ZXImageLoader;
import com.velrizo.base.drawable.ColorStripeDrawable.Factory;
import com.velrizo.base.drawable.ColorStripeDrawable.Factory.CommonTypes;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.calendar.vm.CalendarListItemViewModel;

public class CalendarListItemView implements IView<CalendarListItemViewModel> {
    private View itemView;

    private TextView titleView;
    private TextView primaryText;
    private TextView secondaryText;
    private TextView footerText;
    private ViewGroup alphaContainer;

    private View colorStripe;
    private ImageView iconView;
    private View footerDivider;

    @Deprecated
    private ImageView badgeView;

    private RelativeLayout.LayoutParams layoutParams;
    private View anchorView;

    /**
     * The last scene whose alignment rule was applied; null until the first bind with a non-null
     * scene.
     */
    private Scene scene;

    private CalendarListItemViewModel viewModel;

    /**
     * The context is unused; all setup happens in createView.
     */
    public CalendarListItemView(Context context) {

    }

    @Override
    public IView createView(Context context, ViewGroup viewGroup) {
        // Inflated against the parent for its layout params but not attached; the caller adds
        // getAndroidView to the parent.
        itemView = LayoutInflater.from(context).inflate(R.layout.item_calendar_list_event, viewGroup, false);
        findViews();
        resetViews();
        return this;
    }

    private void resetViews() {

    }

    private void findViews() {
        iconView = (ImageView) itemView.findViewById(R.id.location_icon);
        titleView = (TextView) itemView.findViewById(R.id.title);
        primaryText = (TextView) itemView.findViewById(R.id.primary_text);
        secondaryText = (TextView) itemView.findViewById(R.id.secondary_text);
        footerText = (TextView) itemView.findViewById(R.id.featured_text);
        alphaContainer = (ViewGroup) itemView.findViewById(R.id.alpha_container);
        colorStripe = itemView.findViewById(R.id.color_stripe);
        badgeView = (ImageView) itemView.findViewById(R.id.badge_icon);
        // Keeps the text container's RelativeLayout params so bind can change its alignment rule
        // in place.
        layoutParams = (RelativeLayout.LayoutParams) itemView.findViewById(R.id.text_container).getLayoutParams();
        anchorView = itemView.findViewById(R.id.time_container);
        footerDivider = itemView.findViewById(R.id.footer_divider);
    }

    @Override
    public View getAndroidView() {
        return itemView;
    }

    @Override
    public void bind(CalendarListItemViewModel viewModel) {
        this.viewModel = viewModel;

        // 场景变化时调整文本区域的左对齐方式
        if (scene != viewModel.getScene() && viewModel.getScene() != null) {
            scene = viewModel.getScene();
            switch (viewModel.getScene()) {
                case SEARCH:
                    // Anchor 0 removes the ALIGN_LEFT rule, so search rows' text is not aligned to
                    // anchorView.
                    layoutParams.addRule(RelativeLayout.ALIGN_LEFT, 0);
                    break;
                default:
                    layoutParams.addRule(RelativeLayout.ALIGN_LEFT, anchorView.getId());
                    break;
            }
        }

        // The value from getIconRes is applied as a color.
        colorStripe.setBackgroundColor(viewModel.getIconRes());
        badgeView.setImageDrawable(viewModel.getLeftIcon());
        badgeView.setBackgroundDrawable(viewModel.getRightIcon());

        // The location text drives the icon: when it is empty the icon is hidden, and otherwise it
        // is passed to the image loader as the image source.
        if (TextUtils.isEmpty(viewModel.getLocation())) {
            ViewUtils.setVisibilityIfChanged(iconView, View.GONE);
        } else {
            ViewUtils.setVisibilityIfChanged(iconView, View.VISIBLE);
            ZXImageLoader.displayImageWithOptions(viewModel.getLocation(), iconView, ImageConfig.getDefaultOptions());
        }

        ViewUtils.setTextIfChanged(primaryText, viewModel.getTitle());
        primaryText.setTextColor(viewModel.getTitleColor());
        ViewUtils.setTextIfChanged(secondaryText, viewModel.getSubtitle());
        secondaryText.setTextColor(viewModel.getSubtitleColor());
        // The footer text is cleared rather than left as it was, so a reused row shows no previous
        // footer.
        if (!TextUtils.isEmpty(viewModel.getEndText())) {
            ViewUtils.setVisibilityIfChanged(footerDivider, View.VISIBLE);
            ViewUtils.setTextIfChanged(footerText, viewModel.getEndText());
        } else {
            ViewUtils.setVisibilityIfChanged(footerDivider, View.GONE);
            ViewUtils.setTextIfChanged(footerText, "");
        }
        // Highlighted rows fade each child of alphaContainer to 0.6 and show the start text
        // dimmed; other rows reset alpha to 1.
        if (viewModel.isHighlighted()) {
            setChildrenAlpha(0.6f);
            ViewUtils.setDimmedText(titleView, viewModel.getStartText());
        } else {
            setChildrenAlpha(1f);
            ViewUtils.setTextIfChanged(titleView, viewModel.getStartText());
        }

        // All-day rows get a gray transparent stripe only in MONTH_VIEW and LIST_VIEW, and SEARCH
        // leaves the background untouched. Rows that are not all-day are reset to transparent.
        if (viewModel.isAllDay()) {
            switch (viewModel.getScene()) {
                case MONTH_VIEW:
                case LIST_VIEW:
                    alphaContainer.setBackgroundDrawable(Factory.create(CommonTypes.GRAY_TRANSPARENT));
                    break;
            }
        } else {
            alphaContainer.setBackgroundColor(Color.TRANSPARENT);
        }

        ViewUtils.setClickListenerOrClear(itemView, viewModel.getClickListener());
    }

    private void setChildrenAlpha(float alpha) {
        // Only direct children change; alphaContainer itself keeps its alpha.
        for (int i = 0; i < alphaContainer.getChildCount(); i++) {
            View view = alphaContainer.getChildAt(i);
            view.setAlpha(alpha);
        }
    }

    @Override
    public void release() {

    }

    public enum Scene {
        LIST_VIEW, MONTH_VIEW, SEARCH
    }
}
