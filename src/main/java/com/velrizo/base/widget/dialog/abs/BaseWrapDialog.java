package com.velrizo.base.widget.dialog.abs;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.velrizo.base.widget.SizeSensitiveFrameLayout;

/**
 * Dialog whose content (the wrapped view) sits inside a wrapper frame. The wrapper is the dialog's
 * content view; the wrapped view is what createContentView returns, laid out with
 * createLayoutParams and the dialog's gravity.
 */
public abstract class BaseWrapDialog extends BaseDialog {
    // 包裹content的外层布局
    private SizeSensitiveFrameLayout wrapperView;
    // 子类创建的content
    private View wrappedView;

    public BaseWrapDialog(Activity activity) {
        super(activity);
    }

    public BaseWrapDialog(Activity activity, int dialogTheme) {
        super(activity, dialogTheme);
    }

    @Override
    protected void initDialog(Activity activity, int dialogTheme) {
        super.initDialog(activity, dialogTheme);
        onCreated();
    }

    /**
     * Builds the wrapper, asks the subclass for the wrapped view and puts the wrapper into the
     * dialog's content parent with the dialog's gravity.
     */
    @Override
    protected void attachContent(Activity activity, FrameLayout dialogContentParent) {
        wrapperView = new SizeSensitiveFrameLayout(activity);
        wrappedView = createContentView(activity, wrapperView);
        FrameLayout.LayoutParams wrappedParams = createLayoutParams();
        wrappedParams.gravity = getGravity();
        // Sizes and margins the view already carries (set in code or from its layout file) are
        // kept; createLayoutParams supplies the rest.
        ViewGroup.LayoutParams own = wrappedView.getLayoutParams();
        if (own != null) {
            if (own.width >= 0) {
                wrappedParams.width = own.width;
            }
            if (own.height >= 0) {
                wrappedParams.height = own.height;
            }
            if (own instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) own;
                wrappedParams.setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
            }
        }
        wrapperView.addView(wrappedView, wrappedParams);
        contentView = wrapperView;
        // The wrapper fills where the wrapped view fills and wraps it otherwise, so padding added
        // to the wrapper does not take space from the wrapped view.
        dialogContentParent.addView(wrapperView, new FrameLayout.LayoutParams(
                wrappedParams.width == ViewGroup.LayoutParams.MATCH_PARENT ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                wrappedParams.height == ViewGroup.LayoutParams.MATCH_PARENT ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                getGravity()));
    }

    // wrapped view的布局参数, 默认横向铺满
    @NonNull
    protected FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    // dialog创建完成后的回调
    protected void onCreated() {

    }

    /**
     * Window as wide as the screen, as high as its content, with no dim and touches outside it
     * going to the activity.
     */
    protected void initWindow() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = getGravity();
        window.setAttributes(params);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    // 窗口尺寸变化后重新布局wrapper
    protected void refreshWrapperLayout() {
        if (wrapperView != null) {
            wrapperView.requestLayout();
        }
    }

    // dialog的根布局(android.R.id.content)
    protected View getContentRoot() {
        return getContentParent();
    }

    // dialog所在的Context
    public Context getContext() {
        return getActivity();
    }

    public View getWrapperView() {
        return wrapperView;
    }

    public View getWrappedView() {
        return wrappedView;
    }

    public FrameLayout.LayoutParams getWrappedLayoutParams() {
        return wrappedView == null ? null : (FrameLayout.LayoutParams) wrappedView.getLayoutParams();
    }
}
