/*
 * A group row whose icons and tap behaviour follow a three-state checked value from its view
 * model. Null means the group can only be added: the expand icon is gone, the add icon shows and a
 * row tap selects. True or false makes it expandable, with the expand icon rotated 0 or 180
 * degrees, and a row tap toggles the value. The add icon shows only for null or true. Listeners
 * read the stored model at click time, so taps before the first bind do nothing.
 */
package com.velrizo.editevent.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.editevent.vm.SelectAGroupItemViewModel;

public class SelectAGroupItemView extends IViewDefault<SelectAGroupItemViewModel> {
    private View rootContainer;
    private TextView titleView;
    private ImageView addIconView;
    private SelectAGroupItemViewModel viewModel;
    private ImageView expandIconView;

    public SelectAGroupItemView(Context context) {
        super(context);
    }

    @Override
    public IView createView(Context context, ViewGroup container) {
        view = LayoutInflater.from(context).inflate(R.layout.widget_item_select_a_group, container, false);
        findViews();
        bindClicks();
        return this;
    }

    private void bindClicks() {
        final View.OnClickListener addClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewModel != null) {
                    viewModel.select();
                }
            }
        };
        final View.OnClickListener expandClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewModel != null) {
                    // Flips the value and then reports it; for example, false becomes true, so
                    // setChecked(true) runs and then onCheckedChanged(true). A null value is never
                    // toggled here, since the row then routes to add.
                    boolean nextChecked = !viewModel.getChecked();
                    viewModel.setChecked(nextChecked);
                    viewModel.onCheckedChanged(nextChecked);
                }
            }
        };

        ViewUtils.setClickListenerNoFast(addIconView, addClickListener);
        ViewUtils.setClickListenerNoFast(expandIconView, expandClickListener);
        ViewUtils.setClickListenerNoFast(rootContainer, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewModel != null) {
                    Boolean checked = viewModel.getChecked();
                    // Null routes a row tap to the add action; true or false routes it to the
                    // toggle.
                    if (checked == null) {
                        addClickListener.onClick(view);
                    } else {
                        expandClickListener.onClick(view);
                    }
                }
            }
        });
    }

    private void findViews() {
        rootContainer = view.findViewById(R.id.ll_root_container);
        titleView = ((TextView) view.findViewById(R.id.tv_title));
        addIconView = ((ImageView) view.findViewById(R.id.iv_add));
        expandIconView = ((ImageView) view.findViewById(R.id.iv_expand));
    }

    @Override
    public void bindViewModel(SelectAGroupItemViewModel viewModel) {
        this.viewModel = viewModel;
        ViewUtils.setTextIfChanged(titleView, viewModel.getTitle());
        Boolean checked = this.viewModel.getChecked();
        if (checked == null) {
            ViewUtils.setVisibilityRestoringAlpha(expandIconView, View.GONE);
        } else {
            ViewUtils.setVisibilityRestoringAlpha(expandIconView, View.VISIBLE);
            // Checked shows the icon at 0 degrees and unchecked turns it to 180.
            expandIconView.setRotation(checked ? 0 : 180);
        }

        // Unchecked (false) hides the add icon; null and true both show it.
        ViewUtils.setVisibilityRestoringAlpha(addIconView, checked == null || checked ? View.VISIBLE : View.GONE);
    }
}
