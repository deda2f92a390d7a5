/*
 * Shows a full-screen tutorial overlay with one image for the right-slide gesture, on a dialog
 * whose content fades in and out. setActivityTutorial picks one of two images and needs
 * createContentView to have run first. attachToAnchor forwards touches on the overlay to another
 * view, and the animation lasts twice the base duration.
 */
package com.velrizo.detail.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velrizo.R;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.dialog.abs.BaseFullScreenContentAlphaAnimDialog;

public class DetailActivityRightSlidableTutorialDialog extends BaseFullScreenContentAlphaAnimDialog {

    private View contentView;

    private ImageView imageView;

    public DetailActivityRightSlidableTutorialDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected View createContentView(Activity activity, FrameLayout root) {
        contentView = LayoutInflater.from(activity).inflate(
                R.layout.dialog_tutorial_detail_activity_right_slidable, root, false);
        findViews();

        return contentView;
    }

    private void findViews() {
        imageView = (ImageView) contentView.findViewById(R.id.iv);
    }

    public void setActivityTutorial(boolean activityTutorial) {
        int resId = activityTutorial ?
                R.drawable.icon_tutorial_act_right_slide : R.drawable.icon_tutorial_event_right_slide;
        // imageView is looked up in createContentView, so it is null before that.
        imageView.setImageResource(resId);
    }

    public void attachToAnchor(View anchor) {
        // 把touch事件转发给anchor
        ViewUtils.setTouchForwardTo(getContentRoot(), anchor);
    }

    public void setContentAlpha(float alpha) {
        // Lets the caller fade the content directly, outside the dialog's own animation.
        getContentView().setAlpha(alpha);

    }

    @Override
    protected int getAnimDuration() {
        // Twice the base dialog's duration.
        return super.getAnimDuration() * 2;
    }
}
