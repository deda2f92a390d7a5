package com.velrizo.base.widget.dragndrop;

import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;

/**
 * What a DraggingSuit shows and whom it tells: the view class drawn as the dragged suit, its
 * alpha, and the handler of finished drags.
 */
public class DraggingSuitViewModel implements IViewModel<DraggingSuit> {
    private Class<? extends IView> suitViewClass;
    private float suitAlpha = DraggingSuit.DEFAULT_ALPHA;
    private DraggingSuitHandler handler;
    private DraggingSuit ui;

    public DraggingSuitViewModel() {
    }

    public float getSuitAlpha() {
        return suitAlpha;
    }

    public Class<? extends IView> getSuitViewClass() {
        return suitViewClass;
    }

    public void setDraggableViewClass(Class<? extends IView> suitViewClass) {
        this.suitViewClass = suitViewClass;
    }

    public DraggingSuitHandler getHandler() {
        return handler;
    }

    public void setHandler(DraggingSuitHandler handler) {
        this.handler = handler;
    }

    @Override
    public void release() {
        ui = null;
    }

    @Override
    public DraggingSuit getUi() {
        return ui;
    }

    @Override
    public void bindUi(DraggingSuit ui) {
        this.ui = ui;
    }
}
