/*
 * Timeline row with a time label and a dot on the left and a content area on the right. createView
 * inflates the layout, looks up the views and creates a single MomentActItemViewV1 inside the
 * content container, and every bind reuses that view. bindViewModel recolors the label and dot
 * only when the time style differs from the last one applied, sets the label text for ALLDAY and
 * TIME, and always rebinds the content to the model's act item model. The cached timeStyle is the
 * only state kept between binds.
 */
package com.velrizo.moment.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.moment.vm.TimelineWrapperViewModel;

/**
 * 朋友圈时间轴
 */
public class TimelineWrapperView implements IView<TimelineWrapperViewModel> {

    private View rootView;
    private TextView timeText;
    private View dotView;
    private RelativeLayout contentContainer;

    // ------- extras ------

    private TimelineWrapperViewModel viewModel;
    /**
     * The last style applied; it starts null, so the first non-null style always sets the colors.
     */
    private TimelineWrapperViewModel.TimeStyle timeStyle;
    private MomentActItemViewV1 contentView;

    public TimelineWrapperView(Context context) {
    }

    @Override
    public IView createView(Context context, ViewGroup parent) {
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_timeline_wrapper, parent, false);
        bindViews();

        initContent();

        return this;
    }

    private void initContent() {
        // Inflated against the container for layout params and then added explicitly; this happens
        // once per wrapper.
        contentView = new MomentActItemViewV1(rootView.getContext()).inflateView(rootView.getContext(), contentContainer);
        contentContainer.addView(contentView.getAndroidView());
    }

    private void bindViews() {
        contentContainer = (RelativeLayout) rootView.findViewById(R.id.rl_content_container);
        dotView = rootView.findViewById(R.id.v_dot_on_timeline);
        timeText = (TextView) rootView.findViewById(R.id.tv_time);
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    @Override
    public void bindViewModel(TimelineWrapperViewModel viewModel) {
        this.viewModel = viewModel;

        // 仅在样式变化时更新颜色
        if (viewModel.getTimeStyle() != null && timeStyle != viewModel.getTimeStyle()) {
            // A null style skips this block and keeps the previous colors.
            timeStyle = viewModel.getTimeStyle();
            int textColor, bgColor, stroke;
            // TIME gives blue text and a blue dot; ALLDAY and any other value take the default
            // branch, which gives gray text and a white dot with a gray stroke.
            switch (viewModel.getTimeStyle()) {
                case TIME:
                    textColor = ResUtils.getColor(R.color.text_blue);
                    bgColor = ResUtils.getColor(R.color.bg_dot_blue_on_timeline);
                    stroke = ResUtils.getColor(R.color.stroke_blue_dot_timeline);
                    break;
                default:
                    textColor = ResUtils.getColor(R.color.text_gray);
                    bgColor = ResUtils.getColor(R.color.bg_white);
                    stroke = ResUtils.getColor(R.color.stroke_gray_dot_timeline);
                    break;
            }
            timeText.setTextColor(textColor);
            dotView.setBackgroundDrawable(createDotDrawable(bgColor, stroke));
        }

        // Text is set only for ALLDAY and TIME; a null or other style leaves the text from an
        // earlier bind on a reused row.
        if (viewModel.getTimeStyle() != null) switch (viewModel.getTimeStyle()) {
            case ALLDAY:
                ViewUtils.setTextIfChanged(timeText, ResUtils.getString(R.string.all_day));
                break;
            case TIME:
                // The model's time is turned into a label by StringUtils.formatTime.
                ViewUtils.setTextIfChanged(timeText, StringUtils.formatTime(viewModel.getTime()));
                break;
        }

        // The content is rebound on every call, even when the style is null.
        contentView.bindViewModel(viewModel.getActItemViewModel());
    }

    private Drawable createDotDrawable(int bgColor, int stroke) {
        // The dot is an oval with the given fill and a 1.5 dp stroke.
        return ViewUtils.createOval(bgColor, UnitUtils.dipToPx(1.5), stroke);
    }

    @Override
    public void onUiRefresh() {
    }
}
