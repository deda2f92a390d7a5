package com.velrizo.base.widget.photoview;

import android.app.Activity;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Zoomable image view (pinch, double tap, drag) for viewing a single picture.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Activity activity) {
        super(activity);
    }

    /**
     * Drops the zoom handling and its listeners; called when the viewer is released.
     */
    public void release() {
        if (getIPhotoViewImplementation() instanceof PhotoViewAttacher) {
            ((PhotoViewAttacher) getIPhotoViewImplementation()).cleanup();
        }
    }
}
