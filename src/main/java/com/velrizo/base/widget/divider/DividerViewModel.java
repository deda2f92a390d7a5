/*
 * View model that a DividerView binds to. It holds the line thickness, the optional padding and
 * the colour painted in it, the line colour, the orientation and an optional layout-params class.
 * It keeps the bound view so that setHeight can ask it to refresh. Every constructor chains to the
 * four-argument one, the only place size, padding and colours are set. The nested Factory builds
 * the two stock gray line styles from resources.
 */
package com.velrizo.base.widget.divider;

import android.graphics.Color;
import android.widget.AbsListView;

import com.velrizo.R;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.widget.DividerView;

/**
 * Describes a divider for DividerView: its thickness (size), main color, padding (left, top, right,
 * bottom) painted in the padding color, and the direction of the line.
 */
public class DividerViewModel implements IViewModel<DividerView> {
    private int size;
    /**
     * Null when the one- or two-argument constructor is used. Otherwise it holds left, top, right
     * and bottom, and the array is stored as passed.
     */
    private int[] padding;
    private int color;
    private int paddingColor;
    /**
     * Only the (size, orientation) constructor changes this default.
     */
    private Orientation orientation = Orientation.VERTICAL;
    /**
     * No constructor sets this; only setLayoutParamsClass fills it.
     */
    private Class layoutParamsClass;

    /**
     * Set by bindUi and cleared by release. setHeight refreshes only while a view is bound.
     */
    private DividerView ui;

    // 透明的间隔
    public DividerViewModel(int size) {
        // Both the line colour and the padding colour are transparent, which makes this an empty
        // gap of size pixels.
        this(size, Color.TRANSPARENT);
    }

    public DividerViewModel(int size, int color) {
        this(size, null, color, Color.TRANSPARENT);
    }

    public DividerViewModel(int size, Orientation orientation) {
        // Chains through the transparent-gap constructor, then replaces the default VERTICAL.
        this(size);
        this.orientation = orientation;
    }

    public DividerViewModel(int size, int[] padding, int color, int paddingColor) {
        this.size = size;
        this.padding = padding;
        this.color = color;
        this.paddingColor = paddingColor;
    }

    public int getSize() {
        return size;
    }

    /**
     * Returns the same field as getSize whatever the orientation; for HORIZONTAL that value is the
     * width.
     */
    public int getHeight() {
        return size;
    }

    public void setHeight(int height) {
        // Changes the field getSize reads, so both getters return the new value at once.
        size = height;
        if (ui != null) {
            ui.onUiRefresh();
        }
    }

    public int[] getPadding() {
        return padding;
    }

    public int getColor() {
        return color;
    }

    public int getPaddingColor() {
        return paddingColor;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public Class getLayoutParamsClass() {
        return layoutParamsClass;
    }

    /**
     * Returns this so the call can be chained after a Factory method.
     */
    public DividerViewModel setLayoutParamsClass(Class<AbsListView.LayoutParams> layoutParamsClass) {
        this.layoutParamsClass = layoutParamsClass;
        return this;
    }

    @Override
    public void release() {
        ui = null;
    }

    @Override
    public DividerView getUi() {
        return ui;
    }

    @Override
    public void bindUi(DividerView ui) {
        this.ui = ui;
    }

    /**
     * HORIZONTAL: the size is the width (a vertical line between items side by side). VERTICAL:
     * the size is the height.
     */
    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    public static class Factory {
        /**
         * Both pixel sizes are computed once, when Factory is first initialised.
         */
        private static final int LINE_SIZE = UnitUtils.dipToPx(0.5);
        private static final int HALF_LINE_LEFT_PADDING = UnitUtils.dipToPx(16.0);

        public enum Option {
            // 铺满的线
            PLAIN_LINE_FULL,
            // 左侧留白的线
            PLAIN_LINE_HALF
        }

        public static DividerViewModel getDefault() {
            return create();
        }

        public static DividerViewModel create() {
            return create(Option.PLAIN_LINE_FULL);
        }

        public static DividerViewModel create(Option option) {
            switch (option) {
                case PLAIN_LINE_HALF:
                    // 16dp of left padding painted in the white background colour, followed by the
                    // gray line; top, right and bottom padding stay 0.
                    return new DividerViewModel(LINE_SIZE, new int[]{HALF_LINE_LEFT_PADDING, 0, 0, 0},
                            ResUtils.getColor(R.color.gray_d9d9d9), ResUtils.getColor(R.color.bg_white));
                default:
                    // PLAIN_LINE_FULL: a gray line with null padding and a transparent padding
                    // colour.
                    return new DividerViewModel(LINE_SIZE, ResUtils.getColor(R.color.gray_d9d9d9));
            }
        }
    }
}
