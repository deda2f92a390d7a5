/*
 * Shows a central dialog listing text choices one under another, separated by thin dividers.
 * Tapping a choice dismisses the dialog and then calls that choice's own listener.
 * createContentView builds the white vertical layout, and createLayoutParams sizes it to full
 * width less 40dp on each side. setChoices fills that layout, relying on contentLayout already
 * existing, and may be called again, reusing earlier item and divider views. ChoiceViewModel holds
 * the ordered items, and ChoiceItemViewModel pairs a text with an optional listener.
 */
package com.velrizo.base.widget;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.utils.BuildUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.dialog.BaseCentralDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 可选择多个选项的Dialog的封装
 *  新建4句
 *      ChoiceViewModel viewModel = new ChoiceViewModel();
 *      viewModel.addItem(new ChoiceItemViewModel("一个选项", listener(1)));
 *      viewModel.addItem(new ChoiceItemViewModel("另一个选项", listener(2)));
 *      new ChoicesDialog(activity).setChoices(viewModel).show();
 */
public class ChoicesDialog extends BaseCentralDialog {

    /**
     * Text size 16 goes to setTextSize, which reads it as sp; the other sizes are dp converted to
     * pixels once at class load.
     */
    private static final int itemTextSize = 16;
    private static final int itemBackgroundRes = R.drawable.selector_bg_item_dialog_choice;
    private static final int itemHeight = UnitUtils.dipToPx(48);
    private static final int horizontalMargin = UnitUtils.dipToPx(40);
    private static final int itemPaddingStart = UnitUtils.dipToPx(24);
    private static final int dividerHeight = UnitUtils.dipToPx(0.5);
    private static final int dividerColor = ResUtils.getColor(R.color._12_percent_black);

    private LinearLayout contentLayout;
    private FrameLayout.LayoutParams layoutParams;

    public ChoicesDialog(Activity owner) {
        super(owner);
    }

    @Override
    protected void initDialog(Activity owner, int theme) {
        super.initDialog(owner, theme);
        // Both the back key and a touch outside the content close the dialog.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected View createContentView(Activity owner, FrameLayout container) {
        contentLayout = new LinearLayout(owner);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(Color.WHITE);
        return contentLayout;
    }

    @NonNull
    @Override
    protected FrameLayout.LayoutParams createLayoutParams() {
        // The params are created once and cached, so later calls return the same instance with the
        // 40dp side margins.
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = horizontalMargin;
            layoutParams.rightMargin = horizontalMargin;
        }
        return layoutParams;
    }

    public ChoicesDialog setChoices(ChoiceViewModel choiceViewModel) {
        // Existing children are sorted by type: every TextView is treated as an item, and any
        // other view as a divider.
        List<TextView> reusableItems = new ArrayList<>();
        List<View> reusableDividers = new ArrayList<>();

        //移除所有子View，可以复用的子View收集到列表中
        int childCount = contentLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = contentLayout.getChildAt(i);
            if (child instanceof TextView) {
                //itemView
                reusableItems.add((TextView) child);
            } else {
                //dividerView
                reusableDividers.add(child);
            }
        }
        // This detaches the children without requesting a layout; the addView calls below request
        // one.
        contentLayout.removeAllViewsInLayout();

        // One params instance is shared by all items (48dp high) and another by all dividers
        // (0.5dp high).
        ViewGroup.LayoutParams itemLayoutParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        ViewGroup.LayoutParams dividerLayoutParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);

        int count = choiceViewModel.getItems().size();
        for (int i = 0; i < count; i++) {
            final ChoiceItemViewModel viewModel = choiceViewModel.getItems().get(i);
            TextView itemView;
            // Reused items are taken from the end of the list and keep the style set when first
            // created, so styleItem runs only for new views. Setting a new listener replaces the
            // old one, so a reused view never keeps the previous choice's handler.
            if (reusableItems.isEmpty()) {
                itemView = new AppCompatTextView(getActivity());
                styleItem(itemView);
            } else {
                itemView = reusableItems.remove(reusableItems.size() - 1);
            }
            itemView.setText(viewModel.getText());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismissListener runs first, so the dialog is closed before the choice's own
                    // listener runs.
                    dismissListener.onClick(v);
                    if (viewModel.getClickListener() != null) {
                        viewModel.getClickListener().onClick(v);
                    }
                }
            });
            // A divider follows every item except the last, so n choices give n - 1 dividers; for
            // example, three choices lay out as item, divider, item, divider, item.
            contentLayout.addView(itemView, itemLayoutParams);

            //添加分隔线
            if (i != count - 1) {
                View divider;
                if (reusableDividers.isEmpty()) {
                    divider = new View(getActivity());
                    divider.setBackgroundColor(dividerColor);
                } else {
                    divider = reusableDividers.remove(reusableDividers.size() - 1);
                }
                contentLayout.addView(divider, dividerLayoutParams);
            }
        }

        // Views left in the reuse lists stay detached. For example, going from four choices to two
        // leaves two items and two dividers out of the layout.
        return this;
    }

    /**
     * 选项的样式处理
     */
    private void styleItem(TextView itemView) {
        // Only the left padding is changed, to 24dp. On Lollipop and later the background is white
        // with a ripple from ViewUtils; earlier versions use a selector drawable.
        itemView.setPadding(itemPaddingStart, itemView.getPaddingTop(),
                itemView.getPaddingRight(), itemView.getPaddingBottom());
        itemView.setGravity(Gravity.CENTER_VERTICAL);
        itemView.setTextSize(itemTextSize);
        if (BuildUtils.IS_LOLLIPOP) {
            ViewUtils.setBackgroundColorOrRipple(itemView, ResUtils.getColor(R.color.bg_white));
        } else {
            itemView.setBackgroundResource(itemBackgroundRes);
        }
    }

    /**
     * Shared by every item; it is invoked before the item's own listener.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Mutable holder for one choice. Text is copied into the view when setChoices runs, but the
     * listener is read at click time, so later setClickListener calls still take effect.
     */
    public static class ChoiceItemViewModel {
        private String text;
        private View.OnClickListener clickListener;

        public ChoiceItemViewModel(String text, View.OnClickListener clickListener) {
            this.text = text;
            this.clickListener = clickListener;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public View.OnClickListener getClickListener() {
            return clickListener;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }

    public static class ChoiceViewModel {
        /**
         * getItems returns this list itself and setItems replaces it, so callers and the dialog
         * share the same list object.
         */
        private List<ChoiceItemViewModel> items = new ArrayList<>();

        public List<ChoiceItemViewModel> getItems() {
            return items;
        }

        public void setItems(List<ChoiceItemViewModel> items) {
            this.items = items;
        }

        public void addItem(ChoiceItemViewModel item) {
            this.items.add(item);
        }
    }
}
