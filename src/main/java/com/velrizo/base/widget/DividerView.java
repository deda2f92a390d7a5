/*
 * A View that draws a divider line from a DividerViewModel. bindViewModel copies the model's
 * colors, padding and size into the view and sets up its layout params, and onDraw paints the
 * padding area in one color and the inner area in another. A null model or a size of 0 hides the
 * view with GONE. onUiRefresh binds the stored model again, so changes made to that model appear
 * without a new bind call.
 */
package com.velrizo.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Px;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.base.ISelfAndroidView;
import com.velrizo.base.IView;
import com.velrizo.base.widget.divider.DividerViewModel;

public class DividerView extends View implements ISelfAndroidView<DividerViewModel>{

    /**
     * Colors used by onDraw: innerColor fills the area inside the padding and outerColor fills the
     * padding. Both are copied from the model on each bind.
     */
    int innerColor;
    int outerColor;

    private DividerViewModel viewModel;
    private Class layoutParamsClass;

    public DividerView(Context context) {
        super(context);
    }

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DividerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DividerView setLayoutParamsClass(Class layoutParamsClass) {
        this.layoutParamsClass = layoutParamsClass;
        return this;
    }

    /**
     * Builds layout params of the given class through its (int, int) constructor.
     */
    private ViewGroup.LayoutParams createLayoutParams(Class layoutParamsClass, @Px int size, DividerViewModel.Orientation orientation) {
        if (layoutParamsClass == null) {
            layoutParamsClass = ViewGroup.LayoutParams.class;
        }
        try {
            final Class[] cs = new Class[]{int.class, int.class};
            final ViewGroup.LayoutParams result;
            switch (orientation) {
                // HORIZONTAL sets the width to size and the height to MATCH_PARENT. Every other
                // orientation sets MATCH_PARENT by size, so a size of 2 gives params of
                // (MATCH_PARENT, 2).
                case HORIZONTAL:
                    result = (ViewGroup.LayoutParams) layoutParamsClass.getConstructor(cs).newInstance(size, ViewGroup.LayoutParams.MATCH_PARENT);
                    break;
                default:
                    result = (ViewGroup.LayoutParams) layoutParamsClass.getConstructor(cs).newInstance(ViewGroup.LayoutParams.MATCH_PARENT, size);
                    break;
            }
            return result;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void setColor(DividerViewModel dividerViewModel) {
        innerColor = dividerViewModel.getColor();
        outerColor = dividerViewModel.getPaddingColor();
        // Redrawn even when size and padding stay, which request no layout.
        invalidate();
    }

    public DividerView bindView(Context context, ViewGroup parent) {

        return this;
    }


    @Override
    public IView createView(Context context, ViewGroup parent) {
        return bindView(context, parent);
    }

    @Override
    public View getAndroidView() {
        return this;
    }

    @Override
    public void bindViewModel(DividerViewModel androidViewModel) {
        viewModel = androidViewModel;

        if (viewModel == null) {
            hide();
            return;
        }

        // Colors are copied before the size check, so a hidden divider still holds the latest
        // colors when it is shown again.
        setColor(viewModel);
        final int size = viewModel.getSize();
        if (size == 0) {
            hide();
            return;
        }

        // A size that is not zero undoes an earlier hide().
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }

        final int[] padding = viewModel.getPadding();
        // The array is read as left, top, right, bottom and must hold at least four entries. A
        // null array clears any padding left from an earlier bind.
        if (padding != null) {
            setPadding(padding[0], padding[1], padding[2], padding[3]);
        } else {
            setPadding(0, 0, 0, 0);
        }

        // Params are built only once. After that only the dimension that matches the orientation
        // is updated, and a layout pass is requested only when that value changed.
        if (getLayoutParams() == null) {
            setLayoutParams(createLayoutParams(viewModel.getLayoutParamsClass(), size, viewModel.getOrientation()));
        } else {
            final ViewGroup.LayoutParams layoutParams = getLayoutParams();
            switch (viewModel.getOrientation()) {
                case HORIZONTAL:
                    if (layoutParams.width != size) {
                        layoutParams.width = size;
                        requestLayout();
                    }
                    break;
                default:
                    if (layoutParams.height != size) {
                        layoutParams.height = size;
                        requestLayout();
                    }
                    break;
            }
        }

    }

    private void hide() {
        // requestLayout is called only when the view actually changes to GONE, so hiding an
        // already hidden divider triggers no layout pass.
        if (getVisibility() != View.GONE) {
            setVisibility(View.GONE);
            requestLayout();
        }
    }


    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewModel != null) {
            // First fills the whole view with outerColor, then clips to the rect inside the
            // padding and fills it with innerColor. For example, a 100x4 view with a left padding
            // of 16 shows outerColor in x 0–16 and innerColor in x 16–100.
            canvas.clipRect(0, 0, getWidth(), getHeight());
            canvas.drawColor(outerColor);

            canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            canvas.drawColor(innerColor);
        }
    }
}
