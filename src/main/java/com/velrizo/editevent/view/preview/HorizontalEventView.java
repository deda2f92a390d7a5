/*
 * A single event bar placed inside its own width by a start and end ratio. bindViewModel hides the
 * view when the model is null. Otherwise it applies visibility, a background with a stroke in the
 * foreground color at 25% alpha, and the mark-line and title colors. It then stores the ratios and
 * recomputes the content container's left margin and width. onSizeChanged recomputes them from the
 * new measured width, which covers binds that happen before the first measure.
 */
package com.velrizo.editevent.view.preview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.utils.XsColorUtils;
import com.velrizo.editevent.vm.HorizontalEventViewModel;

public class HorizontalEventView extends FrameLayout implements IView<HorizontalEventViewModel> {
    private HorizontalEventViewModel viewModel;

    private TextView titleView;
    private View markLine;
    private View contentContainer;
    private MarginLayoutParams contentParams;

    public HorizontalEventView(Context context) {
        super(context);
        initView();
    }

    public HorizontalEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HorizontalEventView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HorizontalEventView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.widget_horizontal_event, this);

        titleView = (TextView) findViewById(R.id.tv_title);
        markLine = findViewById(R.id.v_mark_line);
        contentContainer = findViewById(R.id.fl_content_container);
        // This is the container's own params object, changed in place by updateLayoutParams. The
        // cast requires the parent layout to give MarginLayoutParams.
        contentParams = (MarginLayoutParams) contentContainer.getLayoutParams();
    }

    @Override
    public IView createView(Context context, ViewGroup container) {
        return this;
    }

    @Override
    public View getAndroidView() {
        return this;
    }

    @Override
    public void bindViewModel(HorizontalEventViewModel viewModel) {
        this.viewModel = viewModel;

        // A null model only hides the bar; the stored ratios and colors from the previous model
        // stay as they were.
        if (viewModel == null) {
            setVisibility(GONE);
        } else {
            // 可见性
            ViewUtils.setVisibilityIfChanged(this, viewModel.getVisibility());
            // 背景色
            contentContainer.setBackgroundDrawable(ViewUtils.createRoundedRectWithStroke(
                    this.viewModel.getColor().getBackgroundColor(),
                    0,
                    UnitUtils.dipToPx(0.5),
                    XsColorUtils.applyAlpha(this.viewModel.getColor().getForegroundColor(), 0.25)));

            // 文字
            markLine.setBackgroundColor(this.viewModel.getColor().getForegroundColor());
            titleView.setTextColor(this.viewModel.getColor().getForegroundColor());
            titleView.setText(this.viewModel.getTitle());

            // 位置
            startRatio = this.viewModel.getStartRatio();
            endRatio = this.viewModel.getEndRatio();
            updateLayoutParams();
        }
    }

    /**
     * Fractions of this view's measured width. They default to 0.0, so a size change before the
     * first bind gives a zero-width bar at the left edge.
     */
    private double startRatio;
    private double endRatio;

    /**
     * Example: a measured width of 400 with ratios 0.25 and 0.75 gives a left margin of 100 and a
     * width of 200; the casts truncate fractions. The layout request is posted only when a value
     * changed, and posting it keeps it out of the layout pass that calls onSizeChanged.
     */
    private void updateLayoutParams() {
        int left = (int) (startRatio * getMeasuredWidth());
        int width = (int) ((endRatio - startRatio) * getMeasuredWidth());
        if (contentParams.leftMargin != left || contentParams.width != width) {
            contentParams.leftMargin = left;
            contentParams.width = width;

            contentContainer.post(new Runnable() {
                @Override
                public void run() {
                    contentContainer.requestLayout();
                }
            });
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLayoutParams();
    }

    @Override
    public void onUiRefresh() {
        // Rebinding reapplies colors, text and position from the same model.
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }
}
