/*
 * A tutorial overlay dialog built from a layout in which one view serves as the dismiss target.
 * That view gets a transparent background wrapped in a ripple, so it shows touch feedback without
 * drawing anything of its own. Tapping it closes the dialog.
 */
package com.velrizo.editevent.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.velrizo.R;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.dialog.abs.BaseActivityDialog;

public class QuickEditTimeClickableTutorialDialog extends BaseActivityDialog {
    private View contentView;
    private View lightView;

    public QuickEditTimeClickableTutorialDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected View createContentView(Activity activity, FrameLayout container) {
        contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_tutorial_quick_edit_time_clickable, container, false);
        // findViews must run first, because the next two steps both use lightView.
        findViews();
        bindDismissClick();
        setupLightBackground();
        return contentView;
    }

    private void setupLightBackground() {
        lightView.setBackgroundDrawable(ViewUtils.wrapWithRipple(new ColorDrawable(Color.TRANSPARENT)));
    }

    private void bindDismissClick() {
        ViewUtils.setClickListenerNoFast(lightView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void findViews() {
        lightView = contentView.findViewById(R.id.v_light);
    }
}
