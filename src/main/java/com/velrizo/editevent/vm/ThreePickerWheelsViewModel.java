/*
 * Holds the setup for three picker wheels: their adapters, current item indices and relative
 * weights, plus a listener that takes three indices. Each setter requires exactly three values.
 */
package com.velrizo.editevent.vm;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

import com.velrizo.base.mvvm.IViewModelDefault;
import com.velrizo.editevent.view.ThreePickerWheelsView;

public class ThreePickerWheelsViewModel extends IViewModelDefault<ThreePickerWheelsView> {

    private OnScrollAllFinishedListener listener;
    private WheelViewAdapter[] adapters;
    private int[] indices;
    private int[] values;

    public int[] getValues() {
        return values;
    }

    public void setWheelWeights(int ... values) {
        // Any count other than three throws IllegalArgumentException. The varargs array is stored
        // as passed, so an array the caller hands in stays shared with the caller.
        checkCount(values, 3);
        this.values = values;
    }

    public WheelViewAdapter[] getAdapters() {
        return adapters;
    }

    public void setAdapters(WheelViewAdapter ... adapters) {
        checkCount(adapters, 3);
        this.adapters = adapters;
    }

    public int[] getIndices() {
        return indices;
    }

    public void setCurrentItems(int... indices) {
        checkCount(indices, 3);
        this.indices = indices;
    }

    /**
     * Two overloads are needed because an int[] cannot be passed as an Object[].
     */
    private static void checkCount(int[] arr, int count) {
        if(arr.length != count) throw new IllegalArgumentException();
    }

    private static void checkCount(Object[] arr, int count) {
        if(arr.length != count) throw new IllegalArgumentException();
    }

    public interface OnScrollAllFinishedListener{
        void onScrollFinished(int index1, int index2, int index3);
    }

    public OnScrollAllFinishedListener getListener() {
        return listener;
    }

    public void setOnScrollAllFinishedListener(OnScrollAllFinishedListener listener) {
        this.listener = listener;
    }

}
