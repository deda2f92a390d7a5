package com.velrizo.base.widget.dragndrop;

import android.view.View;

/**
 * Decides whether an item may be dragged and applies a finished drag.
 */
public interface DraggingSuitHandler {
    boolean canStartDrag(View draggableItem);

    /**
     * The new bounds of the item; keepRunnable keeps the item there, restoreRunnable puts it back.
     */
    void onDragFinished(int left, int top, int right, int bottom, Runnable keepRunnable, Runnable restoreRunnable);
}
