// Stand-in for com.amap.api.maps.AMap (AMap 3D map SDK, see model/LatLng). No map is drawn: the map
// keeps its camera position, applies camera updates, and tells the camera listener about every
// change (finished changes on the main thread, as the real map reports them after drawing).
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class AMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    /** The real map's default camera: Beijing at zoom 10. */
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(39.90923, 116.397428), 10F, 0F, 0F);
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCameraChangeListener cameraChangeListener;
    private OnMapTouchListener mapTouchListener;

    AMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update.applyTo(cameraPosition), true);
    }

    public void animateCamera(CameraUpdate update) {
        changeCamera(update.applyTo(cameraPosition), true);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    void changeCamera(CameraPosition position, boolean finished) {
        cameraPosition = position;
        final OnCameraChangeListener listener = cameraChangeListener;
        if (listener == null) {
            return;
        }
        listener.onCameraChange(position);
        if (finished) {
            final CameraPosition finalPosition = position;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCameraChangeFinish(finalPosition);
                }
            });
        }
    }

    /** A touch on the map view: reported to the touch listener, and a drag pans the camera. */
    void onTouch(MotionEvent event, float dx, float dy) {
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(event);
        }
        if (!uiSettings.isScrollGesturesEnabled()) {
            return;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && (dx != 0 || dy != 0)) {
            // Web Mercator: 256 px cover 360 degrees of longitude at zoom 0.
            double degreesPerPixel = 360.0 / (256.0 * Math.pow(2, cameraPosition.zoom));
            LatLng target = cameraPosition.target;
            double latitude = target.latitude + dy * degreesPerPixel * Math.cos(Math.toRadians(target.latitude));
            double longitude = target.longitude - dx * degreesPerPixel;
            changeCamera(new CameraPosition(new LatLng(latitude, longitude), cameraPosition.zoom,
                    cameraPosition.tilt, cameraPosition.bearing), false);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            changeCamera(cameraPosition, true);
        }
    }
}
