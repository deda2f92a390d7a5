package com.velrizo.base.widget.dragndrop;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The layer the dragging suit is drawn on; the drawing rect is the part of it the dragged items may
 * use, in its own coordinates.
 */
public class DraggingCanvas extends FrameLayout {
    private Rect drawingRect = new Rect();

    public DraggingCanvas(Context context) {
        super(context);
    }

    public DraggingCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraggingCanvas(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Rect getDrawingRect() {
        return drawingRect;
    }

    public void setDrawingRect(Rect drawingRect) {
        this.drawingRect = drawingRect;
    }
}
