package com.velrizo.base.widget.dragndrop;

/**
 * The shadow drawn around a dragged item: a background drawable and the paddings (left, top,
 * right, bottom) it needs around the item.
 */
public class DraggingShadowDesc {
    private final int backgroundRes;
    private final int[] paddings;

    public DraggingShadowDesc(int backgroundRes) {
        this(backgroundRes, new int[]{0, 0, 0, 0});
    }

    public DraggingShadowDesc(int backgroundRes, int[] paddings) {
        this.backgroundRes = backgroundRes;
        this.paddings = paddings;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public int[] getPaddings() {
        return paddings;
    }
}
