package com.velrizo.base.widget.dragndrop;

import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * A page a DraggingSuit drags items on.
 */
public interface DraggingSuitUI {
    ViewGroup getConcreteItemDirectContainer();

    ScrollView getMainAreaScrollView();

    /**
     * draggingState -1: no drag; 1: the bottom edge is dragged; otherwise the top edge or the whole
     * item. Then the suit bounds.
     */
    void onDragChanged(int draggingState, int left, int top, int right, int bottom);
}
