/*
 * Renders one selectable event-type tab. createView inflates the tab layout, caches its child
 * views and paints the unselected style. bindViewModel then applies either the model's selected
 * colors or the gray-on-white unselected style, updates the icon and label, and makes the model
 * the click listener. The selected flag caches which style is on screen, so colors are rewritten
 * only when selection flips.
 */
package com.velrizo.editevent.view.choosetype;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.editevent.vm.TypeViewModel;

public class TypeView implements IView<TypeViewModel> {

    private View rootView;
    private View container;
    private View icon;
    private TextView typeName;
    private View underline;

    private boolean selected;
    private TypeViewModel viewModel;

    /**
     * The context is not used here; createView must be called before bindViewModel or
     * getAndroidView, since rootView and the child views are null until then.
     */
    public TypeView(Context context) {
    }

    @Override
    public IView createView(Context context, ViewGroup container) {
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_event_type, container, false);
        findViews();
        resetStyle();

        return this;
    }

    private void resetStyle() {
        applyUnselectedStyle();
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    private void findViews() {
        container = rootView.findViewById(R.id.rl_container);
        icon = rootView.findViewById(R.id.v_icon);
        typeName = (TextView) rootView.findViewById(R.id.tv_type_name);
        underline = rootView.findViewById(R.id.v_underline);
    }

    @Override
    public void bindViewModel(TypeViewModel viewModel) {
        this.viewModel = viewModel;

        // Style is rewritten only when selection changes. For example, the first bind of a
        // selected model flips the flag from false to true and paints its colors. A later bind of
        // another selected model with a different text color leaves the earlier colors in place.
        if (selected != viewModel.isSelected()) {
            selected = viewModel.isSelected();

            if (viewModel.isSelected()) {
                typeName.setTextColor(viewModel.getTextColor());
                underline.setBackgroundColor(viewModel.getTextColor());
                container.setBackgroundDrawable(ViewUtils.wrapWithRipple(new ColorDrawable(viewModel.getBackgroundColor())));
            } else {
                applyUnselectedStyle();
            }
        }

        icon.setBackgroundDrawable(viewModel.getIcon());
        ViewUtils.setTextIfChanged(typeName, viewModel.getLabel());

        // The view model is the click handler, so rebinding replaces any earlier model's listener.
        rootView.setOnClickListener(this.viewModel);
    }

    /**
     * Clearing the flag here keeps it in step with the gray style, so the next bind of a selected
     * model repaints the selected colors.
     */
    private void applyUnselectedStyle() {
        selected = false;
        typeName.setTextColor(ResUtils.getColor(R.color.text_gray));
        underline.setBackgroundDrawable(null);
        container.setBackgroundDrawable(ViewUtils.wrapWithRipple(new ColorDrawable(ResUtils.getColor(R.color.bg_white))));
    }

    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }
}
