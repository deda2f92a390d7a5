/*
 * Contract for a view that hosts drag-and-drop: it supplies the container dragged items are drawn
 * in and accepts new DraggingSuit instances.
 */
package com.velrizo.main.widget;

import android.view.ViewGroup;

import com.velrizo.base.widget.dragndrop.DraggingSuit;

public interface DraggingSuitContainerProvider {
    public ViewGroup getDraggingContainer();
    public void addSuit(DraggingSuit suit);
}
