/*
 * View model for DialogActivity. It holds the attached activity, the back-press rule and a finish
 * callback, and it builds the content view. release asks the attached activity to rebind, which
 * builds the content again through createContentView.
 */
package com.velrizo.base.activity.dialog.vm;

import android.view.View;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.activity.dialog.DialogActivity;

public abstract class DialogActivityVM implements IViewModel{

    private Runnable finishCallback;

    @Override
    public void bindUi(IUI iui) {
        // The given UI must be a DialogActivity, or the cast throws ClassCastException.
        attachActivity((DialogActivity) iui);
    }

    @Override
    public IUI getUi() {
        return getActivity();
    }

    /**
     * Defaults to false, so DialogActivity ignores back presses until this is set to true.
     */
    private boolean backAllowed;
    @Deprecated
    private Integer legacyCode;
    @Deprecated
    private boolean legacyFlag;
    @Deprecated
    private boolean canceledOnTouchOutside;

    public void setBackAllowed(boolean backAllowed) {
        this.backAllowed = backAllowed;
    }

    public boolean isBackAllowed() {
        return backAllowed;
    }

    @Deprecated
    public void setCanceledOnTouchOutside(boolean enabled) {
        canceledOnTouchOutside = enabled;
    }

    @Deprecated
    public boolean isCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    /**
     * Called on each bind and refresh; the returned view becomes the only child of the root
     * container.
     */
    public abstract View createContentView();

    private DialogActivity activity;

    public void attachActivity(DialogActivity activity) {
        this.activity = activity;
    }

    public DialogActivity getActivity() {
        return activity;
    }

    @Override
    public void release() {
        if (activity != null) {
            activity.onUiRefresh();
        }
    }

    public void setFinishCallback(Runnable finishCallback) {
        this.finishCallback = finishCallback;
    }

    public Runnable getFinishCallback() {
        return finishCallback;
    }
}
