/*
 * Shows a bottom panel listing choices as rows built in code. Each row has a title, an optional
 * icon, a subtitle and a "more" icon shown only for the selected item, with thin dividers between
 * rows. bindViewModel collects the rows and dividers already in the container, clears it and
 * refills it from the view model, reusing old views before creating new ones. getPanelHeight
 * derives the height from the same item count and reads viewModel, which stays null until
 * bindViewModel has run.
 */
package com.velrizo.detail.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.dialog.BaseBottomPanel;
import com.velrizo.detail.vm.BottomChoicePanel1VM;
import com.velrizo.detail.vm.act.BottomChoicesPanel1ItemViewModel;

import java.util.ArrayList;
import java.util.List;

public class BottomChoicesPanel1 extends BaseBottomPanel {
    /**
     * Vertical list holding rows and dividers alternately; it is created in createContentView, so
     * bindViewModel must come after that.
     */
    private LinearLayout container;
    private BottomChoicePanel1VM viewModel;

    /**
     * One choice row; it keeps the last bound item model so it can skip icon updates that are not
     * needed.
     */
    private static class BottomChoicesPanel1ItemView extends LinearLayout {
        private static final int ICON_SIZE = UnitUtils.dipToPx(24.0);
        private static final int MORE_ICON_SIZE = UnitUtils.dipToPx(15.0);

        private TextView titleView;
        private View iconView;
        private TextView subtitleView;
        private View moreIcon;

        private BottomChoicesPanel1ItemViewModel vm;

        public BottomChoicesPanel1ItemView(Context context) {
            super(context);
            initViews();
        }

        public BottomChoicesPanel1ItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initViews();
        }

        public BottomChoicesPanel1ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initViews();
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public BottomChoicesPanel1ItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            initViews();
        }

        private void initViews() {
            setGravity(Gravity.CENTER_VERTICAL);
            // Rows have horizontal padding only; their height comes from the params set in
            // bindViewModel.
            setPadding(ITEM_PADDING, 0, ITEM_PADDING, 0);

            titleView = new AppCompatTextView(getContext());
            ViewUtils.setTextSizeRes(titleView, R.dimen.font_size_16_sp);
            titleView.setTextColor(ResUtils.getColor(R.color.text_title));
            titleView.setMaxLines(1);
            // With one line and no ellipsis, a long title is cut off without an ellipsis.
            titleView.setEllipsize(null);
            // Weight 1 lets the title take the leftover width, which pushes the icon, subtitle and
            // more icon to the right edge.
            addView(titleView, new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, 1.0f)
            );

            iconView = new View(getContext());
            LayoutParams iconParams = new LayoutParams(ICON_SIZE, ICON_SIZE);
            iconParams.rightMargin = UnitUtils.dipToPx(5.0);
            addView(iconView, iconParams);

            subtitleView = new AppCompatTextView(getContext());
            ViewUtils.setTextSizeRes(subtitleView, R.dimen.font_size_16_sp);
            subtitleView.setTextColor(ResUtils.getColor(R.color.text_title));
            subtitleView.setMaxLines(1);
            subtitleView.setEllipsize(null);
            ViewGroup.MarginLayoutParams subtitleParams = new ViewGroup.MarginLayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            subtitleParams.leftMargin = UnitUtils.dipToPx(5.0);
            addView(subtitleView, subtitleParams);

            moreIcon = new View(getContext());
            ViewGroup.MarginLayoutParams moreIconParams = new ViewGroup.MarginLayoutParams(MORE_ICON_SIZE, MORE_ICON_SIZE);
            moreIconParams.leftMargin = UnitUtils.dipToPx(5.0);
            moreIcon.setBackgroundResource(R.drawable.icon_more);

            addView(moreIcon, moreIconParams);

            // Every row gets this same id.
            setId(R.id.bottom_choice_panel_item_default_id);
        }

        public void bind(BottomChoicesPanel1ItemViewModel vm) {
            BottomChoicesPanel1ItemViewModel oldVm = this.vm;
            this.vm = vm;

            ViewUtils.setTextIfChanged(titleView, vm.getTitle());
            ViewUtils.setTextIfChanged(subtitleView, vm.getSubtitle());

            // The icon background is reset only on the first bind or when the resource changes; a
            // resource of 0 or less clears it.
            if (oldVm == null || oldVm.getIconRes() != vm.getIconRes()) {
                if (vm.getIconRes() > 0) {
                    iconView.setBackgroundResource(vm.getIconRes());
                } else {
                    iconView.setBackgroundDrawable(null);
                }
            }

            // The more icon is shown only for the selected choice.
            ViewUtils.setVisibilityRestoringAlpha(moreIcon, vm.isSelected() ? View.VISIBLE : View.GONE);

            // The listener and ripple are set on every bind, since a recycled row may have served
            // another item.
            ViewUtils.setClickListenerNoFast(this, vm.getListener());
            ViewUtils.setRippleBackground(this);
        }
    }

    /**
     * Row height; getPanelHeight also uses it, so the panel height matches the params used in
     * bindViewModel.
     */
    private static final int ITEM_HEIGHT = UnitUtils.dipToPx(52.0);
    private static final int ITEM_PADDING = UnitUtils.dipToPx(16.0);
    /**
     * Half a dip, converted by dipToPx.
     */
    private static final int DIVIDER_HEIGHT = UnitUtils.dipToPx(0.5);
    private static final int DIVIDER_COLOR = ResUtils.getColor(R.color._12_percent_black);

    public BottomChoicesPanel1(Activity activity) {
        super(activity);
    }

    @Override
    protected int getPanelHeight() {
        int count = viewModel.getItemCount();
        // n rows with n minus 1 dividers between them, e.g. 3 items give 3 × 52 + 2 × 0.5 = 157
        // dp.
        return count * ITEM_HEIGHT + (count - 1) * DIVIDER_HEIGHT;
    }

    @Override
    protected View createContentView(Activity activity, FrameLayout root) {
        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(ResUtils.getColor(R.color._95_percent_white));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        container.setLayoutParams(params);

        return container;
    }

    public void bindViewModel(BottomChoicePanel1VM vm) {
        viewModel = vm;

        List<BottomChoicesPanel1ItemView> itemViews = new ArrayList<>();
        List<View> dividerViews = new ArrayList<>();

        int count = container.getChildCount();

        // 回收已有的条目和分割线以便重用
        for (int i = 0; i < count; i++) {
            // Any child that is not a row is treated as a divider.
            View child = container.getChildAt(i);
            if (child instanceof BottomChoicesPanel1ItemView) {
                itemViews.add((BottomChoicesPanel1ItemView) child);
            } else {
                dividerViews.add(child);
            }
        }

        // Removes the children without requesting a layout; the addView calls below request one.
        container.removeAllViewsInLayout();

        ViewGroup.LayoutParams itemParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ITEM_HEIGHT);

        ViewGroup.LayoutParams dividerParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DIVIDER_HEIGHT);

        count = vm.getItemCount();

        for (int i = 0; i < count; i++) {
            View itemView;

            BottomChoicesPanel1ItemViewModel itemVm = vm.getItem(i);

            if (itemViews.isEmpty()) {
                itemView = new BottomChoicesPanel1ItemView(getContext());
            } else {
                // Reuse takes views from the end of the list. Example: if the old children were
                // row0 div0 row1 div1 row2 and there are now 2 items, row2, row1 and div1 are
                // reused and the rest are dropped.
                itemView = itemViews.remove(itemViews.size() - 1);
            }

            ((BottomChoicesPanel1ItemView) itemView).bind(itemVm);

            container.addView(itemView, itemParams);

            // No divider follows the last row.
            if (i != count - 1) {
                if (dividerViews.isEmpty()) {
                    itemView = new View(getContext());
                    // Only new dividers get the color here; reused dividers already have it.
                    itemView.setBackgroundColor(DIVIDER_COLOR);
                } else {
                    itemView = dividerViews.remove(dividerViews.size() - 1);
                }

                container.addView(itemView, dividerParams);
            }
        }
    }
}
