/*
 * Full-screen animated tutorial dialog that inflates a guide layout and exposes its single button.
 * Callers can attach a click handler to that button and stretch the layout's root container to the
 * measured height of the real calendar view-mode button.
 */
package com.velrizo.main.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.velrizo.R;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.dialog.abs.BaseFullScreenAnimDialog;

public class CalendarViewModeBtnTutorialDialog extends BaseFullScreenAnimDialog{
    private View button, rootContainer, contentContainer;
    private View dialogView;

    public CalendarViewModeBtnTutorialDialog(Activity context) {
        super(context);
    }

    @Override
    protected void initDialog(Activity context, int themeResId) {
        super.initDialog(context, themeResId);
    }

    @Override
    protected View createContentView(Activity context, FrameLayout content) {
        // Inflated with attachToRoot false, so the view gets layout params from the content frame
        // but is not added to it here; the returned view is what the base dialog receives.
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_guide_switch_view, content, false);
        // Must run before either public method, because both use fields that are only assigned
        // here.
        findViews();
        return dialogView;
    }

    private void findViews()
    {
        rootContainer = dialogView.findViewById(R.id.ll_root_container);
        contentContainer = dialogView.findViewById(R.id.ll_content_container);
        button = dialogView.findViewById(R.id.v_btn);
    }

    public void setButtonClickListener(View.OnClickListener listener)
    {
        // Goes through ViewUtils.setClickListenerNoFast rather than a plain setOnClickListener.
        ViewUtils.setClickListenerNoFast(button,listener);
    }

    public void syncRootHeight(View calendarViewModeButton)
    {
        // Copies the button's current measured height, which is 0 until that button has been laid
        // out; requestLayout then applies the changed params.
        rootContainer.getLayoutParams().height = calendarViewModeButton.getHeight();
        rootContainer.requestLayout();
    }

}
