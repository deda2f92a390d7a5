/*
 * Full-screen tutorial dialog for the main screen's voice button, whose content fades via the
 * alpha-animating base class. It inflates a guide layout, hands its inner tutorial container to
 * the base class as the animated view, and links its guide icon to the real voice button through a
 * touch delegate.
 */
package com.velrizo.main.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.velrizo.R;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.dialog.abs.BaseFullScreenContentAlphaAnimDialog;

public class VoiceBtnInMainTutorialDialog extends BaseFullScreenContentAlphaAnimDialog {
    private View rootView, icon,tutorialContainer;

    public VoiceBtnInMainTutorialDialog(Activity context) {
        super(context);
    }

    @Override
    protected View createContentView(Activity activity, FrameLayout content) {
        // Not attached to the content frame here; the returned view is what the base dialog
        // receives.
        rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_guide_voice_in_main,content,false);
        bindViews();
        return rootView;
    }

    private void bindViews() {
        tutorialContainer = rootView.findViewById(R.id.ll_container_tutorial_voice_in_main);
        icon = rootView.findViewById(R.id.v_icon_guide_voice_in_main);
    }

    @Override
    protected View getAnimatedView() {
        // Only this inner container is animated, not the whole inflated root.
        return tutorialContainer;
    }

    public void setIconClickListener(View voiceButton) {
        // Registers no click listener directly; it passes the guide icon and the real voice button
        // to ViewUtils.setTouchDelegate.
        ViewUtils.setTouchDelegate(icon,voiceButton);
    }

    public void dismissTutorial() {
        // Runs the same animated dismissal as hideTutorial.
        animateDismiss();
    }

    public void hideTutorial()
    {
        animateDismiss();
    }
}
