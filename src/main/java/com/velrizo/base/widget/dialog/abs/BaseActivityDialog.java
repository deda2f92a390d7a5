/*
 * Shows its content in a separate DialogActivity instead of a window Dialog. A DialogActivityVM
 * connects the two: the activity asks the model for its content view, which is built once and
 * cached by getContentView. The cancel settings and the dismiss listener are stored on the model.
 * The dialog counts as showing while the model's activity is alive, and dismissal finishes that
 * activity.
 */
package com.velrizo.base.widget.dialog.abs;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;

import com.velrizo.base.activity.dialog.DialogActivity;
import com.velrizo.base.activity.dialog.vm.DialogActivityVM;

public abstract class BaseActivityDialog extends AbsDialog {
    private View view;

    /**
     * Delegates to getContentView, so the activity receives the same cached view instead of a new
     * one on each request.
     */
    private final DialogActivityVM viewModel = new DialogActivityVM() {
        @Override
        public View createContentView() {
            return BaseActivityDialog.this.getContentView();
        }
    };

    public BaseActivityDialog(Activity previousActivity) {
        super(previousActivity);
    }

    @Override
    public void setOnDismissListener(final DialogInterface.OnDismissListener listener) {
        // The listener is wrapped in the model's finish callback and receives this dialog as the
        // DialogInterface. A null listener is accepted and skipped when the callback runs.
        viewModel.setFinishCallback(new Runnable() {
            @Override
            public void run() {
                if(listener != null) {
                    listener.onDismiss(BaseActivityDialog.this);
                }
            }
        });
    }

    @Override
    public void setCancelable(boolean b) {
        // Also stored in the inherited field, so AbsDialog.show reapplies it through this method
        // before starting the activity.
        cancelable = b;
        viewModel.setBackAllowed(b);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean b) {
        viewModel.setCanceledOnTouchOutside(b);
    }

    @Override
    protected FrameLayout getContentParent() {
        if (viewModel != null && viewModel.getActivity() != null) {
            viewModel.getActivity().ensureAppInitialized();
        }
        // Always returns null, so createContentView receives no parent. The call only makes sure
        // the app is initialised when the model already has an activity.
        return null;
    }

    @Override
    public View getContentView() {
        // The view is built once. If createContentView sets no layout params, wrap-content params
        // are added, and a non-zero gravity is then written into them. Any params it does set must
        // be FrameLayout.LayoutParams, or the gravity cast throws.
        if (view == null) {
            view = createContentView(getActivity(), getContentParent());
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            }
            if (getGravity() != 0) {
                ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity = getGravity();
            }
        }
        return view;
    }

    @Override
    protected int getGravity() {
        return 0;
    }

    @Override
    protected void onPostShow() {

    }

    @Override
    public boolean isShowing() {
        // False until a DialogActivity has attached itself to the model, and false again once that
        // activity is no longer alive.
        return viewModel.getActivity() != null && viewModel.getActivity().isAlive();
    }

    @Override
    protected void onPreShow() {

    }

    @Override
    protected void showDialog() {
        DialogActivity.start(getActivity(), viewModel);
    }

    @Override
    protected void onPreDismiss() {

    }

    @Override
    protected void performDismiss() {
        // Reached only through dismissInternal after isShowing returned true, which requires the
        // model's activity to be non-null.
        viewModel.getActivity().finish();
    }

    @Override
    protected void onPostDismiss() {

    }
}
