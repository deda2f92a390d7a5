/*
 * Builds an empty-state block with an icon, a hint text and an optional button. The model can be
 * bound before or after the layout exists. bindViewModel always stores the model but stops early
 * while rootView is null. createView then calls renderIfBound, which applies a model stored
 * earlier once the children are cached.
 */
package com.velrizo.moment.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.moment.vm.ContentEmptyWithButtonViewModel;

public class ContentEmptyWithButtonView implements IView<ContentEmptyWithButtonViewModel> {
    private View rootView;
    private TextView hintView;
    private TextView buttonView;
    private ContentEmptyWithButtonViewModel viewModel;
    private ImageView iconView;

    public ContentEmptyWithButtonView(Context context) {
    }

    @Override
    public IView createView(Context context, ViewGroup parent) {
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_empty_view_with_button, parent, false);
        bindViews();

        // Applies a model that was bound before inflation. Without a model it does nothing, and
        // the view shows the layout defaults.
        renderIfBound();

        return this;
    }

    private void bindViews() {
        buttonView = (TextView) rootView.findViewById(R.id.tv_button);
        hintView = (TextView) rootView.findViewById(R.id.tv_empty_hint);
        iconView = (ImageView) rootView.findViewById(R.id.iv_empty);
    }

    private void renderIfBound() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    @Override
    public void bindViewModel(ContentEmptyWithButtonViewModel viewModel) {
        this.viewModel = viewModel;
        // This is an early bind before createView: only the model is kept, and rendering waits for
        // renderIfBound.
        if (rootView == null) {
            return;
        }
        viewModel.setView(this);

        // The icon's top margin is taken directly from getHeight as pixels. A value of 120 places
        // the icon 120px below the top of its parent. The cast requires the icon's parent to be a
        // RelativeLayout, and the params must be set back for the new margin to take effect.
        RelativeLayout.LayoutParams rammp = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        rammp.setMargins(0, viewModel.getHeight(), 0, 0);
        iconView.setLayoutParams(rammp);

        ViewUtils.setTextIfChanged(hintView, viewModel.getText());

        // Only when hasButton is true is the button shown and given its text, listener and a blue
        // rounded background with 3dp corners. Otherwise it is set to GONE and takes no space.
        if (viewModel.hasButton()) {
            ViewUtils.setVisibilityRestoringAlpha(buttonView, View.VISIBLE);
            ViewUtils.setTextIfChanged(buttonView, viewModel.getButtonText());
            ViewUtils.setClickListenerNoFast(buttonView, viewModel.getButtonListener());

            int bgColor = ResUtils.getColor(R.color.event_type_blue);
            buttonView.setBackgroundDrawable(ViewUtils.createRoundedRect(bgColor, UnitUtils.dipToPx(3.0)));
        } else {
            ViewUtils.setVisibilityRestoringAlpha(buttonView, View.GONE);
        }
    }

    /**
     * Does nothing before a model is bound; otherwise it repeats the bind, including the margin
     * and button setup.
     */
    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }
}
