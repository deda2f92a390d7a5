/*
 * Gives every VoiceProcessListener callback an empty body, so a subclass overrides only the
 * callbacks it needs.
 */
package com.velrizo.base.voice;

public abstract class VoiceProcessListenerAdapter<K> implements VoiceProcessListener<K> {

    @Override
    public void onStart() {

    }

    @Override
    public void onVolumeChanged(double volumeRatio) {

    }

    @Override
    public void onResult(K eventInfo) {

    }

    @Override
    public void onError(String errorMessage) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onEnd() {

    }
}
