// Stand-in for com.amap.api.maps.TextureMapView (AMap 3D map SDK: its served jar renders through
// Android native libraries that cannot run on the JVM). A plain view that holds an AMap: no map
// is rendered; touches go to the map (a drag pans the camera) and the camera survives
// onSaveInstanceState/onCreate.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class TextureMapView extends FrameLayout {

    private static final String KEY_LATITUDE = "amap_camera_latitude";
    private static final String KEY_LONGITUDE = "amap_camera_longitude";
    private static final String KEY_ZOOM = "amap_camera_zoom";

    private final AMap map = new AMap();
    private float lastX;
    private float lastY;
    private boolean resumed;

    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextureMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_LATITUDE)) {
            map.changeCamera(new CameraPosition(new LatLng(savedInstanceState.getDouble(KEY_LATITUDE),
                    savedInstanceState.getDouble(KEY_LONGITUDE)), savedInstanceState.getFloat(KEY_ZOOM), 0F, 0F), false);
        }
    }

    /**
     * Only sets a flag, unlike the real view, which resumes drawing the map.
     */
    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            return;
        }
        CameraPosition position = map.getCameraPosition();
        outState.putDouble(KEY_LATITUDE, position.target.latitude);
        outState.putDouble(KEY_LONGITUDE, position.target.longitude);
        outState.putFloat(KEY_ZOOM, position.zoom);
    }

    /**
     * Only detaches the listeners, while the real view also releases the map's resources.
     */
    public void onDestroy() {
        resumed = false;
        map.setOnCameraChangeListener(null);
        map.setOnMapTouchListener(null);
    }

    /**
     * Only a one-finger drag is handled here, panning the camera through AMap.onTouch; unlike the
     * real view, pinch and rotate gestures do nothing.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (super.dispatchTouchEvent(event)) {
            return true;
        }
        float dx = 0;
        float dy = 0;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            dx = event.getX() - lastX;
            dy = event.getY() - lastY;
            lastX = event.getX();
            lastY = event.getY();
        }
        map.onTouch(event, dx, dy);
        return true;
    }
}
