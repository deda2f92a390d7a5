package com.velrizo.base.widget.volume;

import android.view.View;

/**
 * Scales a view with the input volume: 1 at silence, the max scale at full volume.
 */
public class VolumeRespViewHelper {
    private static final float DEFAULT_MAX_SCALE = 1.5f;

    private final View view;
    private float maxScale = DEFAULT_MAX_SCALE;

    public VolumeRespViewHelper(View view) {
        this.view = view;
    }

    public VolumeRespViewHelper setMaxScale(float maxScale) {
        this.maxScale = maxScale;
        return this;
    }

    /**
     * The volume is a ratio from 0 to 1; values outside are clamped.
     */
    public void updateVolume(double volumeRatio) {
        double fraction = Math.max(0.0, Math.min(volumeRatio, 1.0));
        float scale = (float) (1.0 + (maxScale - 1.0) * fraction);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
