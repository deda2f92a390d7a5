/*
 * Builds one round filter button with an icon and a label. inflateView inflates the layout, caches
 * the icon and text views and, on Lollipop or later, puts an oval ripple behind the root.
 * bindViewModel sets the icon drawable, the label and the click handler. HotActFilterBtnGroupView
 * creates these buttons through inflateView and sizes each one as a square.
 */
package com.velrizo.moment.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.BuildUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.moment.vm.secondary.HotActFilterBtnViewModel;

public class HotActFilterBtnView implements IView<HotActFilterBtnViewModel> {
    private View rootView;
    private View iconView;
    private TextView textView;

    @Override
    public IView createView(Context context, ViewGroup parent) {
        return inflateView(context, parent);
    }

    public HotActFilterBtnView(Context context) {
    }

    /**
     * attachToRoot is false, so the parent supplies only layout params. Returning this allows
     * creation and inflation to be chained in one expression.
     */
    public HotActFilterBtnView inflateView(Context context, ViewGroup parent) {
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.widget_btn_hot_act_category, parent, false);
        bindViews();
        applyRippleBackground();
        return this;
    }

    /**
     * The ripple background is applied only when BuildUtils.IS_LOLLIPOP is true. On earlier
     * versions the root keeps the background defined in the layout.
     */
    private void applyRippleBackground() {
        if (BuildUtils.IS_LOLLIPOP) {
            rootView.setBackgroundResource(R.drawable.ripple_bg_transparent_oval);
        }
    }

    private void bindViews() {
        iconView = rootView.findViewById(R.id.v_icon);
        textView = (TextView) rootView.findViewById(R.id.tv_text);
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    @Override
    public void bindViewModel(HotActFilterBtnViewModel viewModel) {
        // The icon is set as the background of a plain View, so the drawable stretches to fill the
        // icon view's bounds.
        iconView.setBackgroundResource(viewModel.getIconResId());
        ViewUtils.setTextIfChanged(textView, viewModel.getText());
        // The click handler goes on the root, which carries the ripple, so the feedback and the
        // tap area match.
        ViewUtils.setClickListenerNoFast(rootView, viewModel.getClickListener());
    }

    @Override
    public void onUiRefresh() {

    }
}
