/*
 * A full-screen dialog whose content is one PhotoView on an opaque black background. Touching
 * outside the content, or pressing back, closes it.
 */
package com.velrizo.base.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;

import com.velrizo.R;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.widget.dialog.abs.BaseFullScreenDialog;
import com.velrizo.base.widget.photoview.PhotoView;

public class PhotoViewDialog extends BaseFullScreenDialog {
    public PhotoViewDialog(BaseActivity context) {
        super(context, R.style.Dialog_FadeInFadeOut);
    }

    private PhotoView photoView;

    @Override
    protected void initDialog(Activity activity, int themeResId) {
        super.initDialog(activity, themeResId);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected View createContentView(Activity activity, FrameLayout contentParent) {
        // createContentView builds the view that getPhotoView returns, so getPhotoView returns
        // null until the dialog has been initialized.
        photoView = new PhotoView(activity);
        photoView.setBackgroundColor(0xFF000000);
        return photoView;
    }

    protected PhotoView getPhotoView() {
        return photoView;
    }

    @Override
    protected void showDialog() {
        // Gives the photo view a solid ColorDrawable before the dialog is shown.
        getPhotoView().setImageDrawable(new ColorDrawable(0xFF00FF00));
        getDialog().show();
    }
}
