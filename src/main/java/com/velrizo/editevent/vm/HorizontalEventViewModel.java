/*
 * Holds what a horizontal event bar shows: title, colour, sort order, and start and end positions
 * as fractions of the view width. Util turns an event's time span into a render window centred on
 * the event. The window is sized so the event fills the screen width minus padding on both sides,
 * and any time can be converted into a fraction of it. Factory builds a fixed sample bar.
 */
package com.velrizo.editevent.vm;

import com.velrizo.ZXApplication;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.CalendarColorUtils;
import com.velrizo.base.utils.ScreenUtils;
import com.velrizo.calendar.model.EventType;
import com.velrizo.editevent.view.preview.HorizontalEventView;

public class HorizontalEventViewModel implements IViewModel {
    private String title;
    private int sortOrder;
    private double startRatio;
    private double endRatio;
    private EventColor color;
    private HorizontalEventView view;

    //region IViewModel
    @Override
    public IUI getUi() {
        return getView();
    }

    @Override
    public void bindUi(IUI iUi) {
        setView((HorizontalEventView) iUi);
    }
    //endregion

    public double getStartRatio() {
        return startRatio;
    }

    public void setStartRatio(double startRatio) {
        this.startRatio = startRatio;
    }

    public double getEndRatio() {
        return endRatio;
    }

    public void setEndRatio(double endRatio) {
        this.endRatio = endRatio;
    }

    public EventColor getColor() {
        return color;
    }

    public void setColor(EventColor color) {
        this.color = color;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * A bar without a title is not shown.
     */
    public int getVisibility() {
        // A null or empty title hides the bar with GONE.
        return title == null || title.isEmpty() ? android.view.View.GONE : android.view.View.VISIBLE;
    }

    public void setView(HorizontalEventView view) {
        this.view = view;
    }

    public HorizontalEventView getView() {
        return view;
    }

    @Override
    public void release() {
        if (view != null) {
            view.bindViewModel(this);
        }
    }

    public static class Factory {
        public static HorizontalEventViewModel createSample() {
            HorizontalEventViewModel viewModel = new HorizontalEventViewModel();
            viewModel.setSortOrder(4);
            viewModel.setStartRatio(0.3);
            viewModel.setEndRatio(0.5);
            String typeKey = EventType.Ent.getLabel();
            viewModel.setColor(new EventColor(CalendarColorUtils.getCalendarColor(typeKey), CalendarColorUtils.getCalendarSolidColor(typeKey)));
            viewModel.setTitle("啊哈！我是来测试日程的横向时间视图的哦~");
            return viewModel;
        }
    }

    public static class Util {
        /**
         * 返回一个长度为2的数组，第一个元素是起始时间，第二个是时间范围
         * 此方法计算能在视图窗口内显示完全的日程比例
         */
        public static long[] computeVisibleRange(long startTimeMillis, long endTimeMillis, int horizontalPadding) {
            int screenWidth = ScreenUtils.getScreenWidth();
            // Milliseconds per pixel of the padded width. Example: a 1080px screen, 40px padding
            // and a span from 0 to 10000 give 10000 / 1000 = 10 ms per pixel and a visibleRange of
            // 10800.
            double ratio = 1.0 * (endTimeMillis - startTimeMillis) / (screenWidth - ZXApplication.getAppContext().getResources().getDimensionPixelOffset(horizontalPadding) * 2);
            long visibleRange = (long) (screenWidth * ratio);
            // Centres the window on the event's midpoint: 5000 - 5400 = -400, so the event spans
            // fractions 400/10800 ≈ 0.037 to 10400/10800 ≈ 0.963, matching the 40px padding.
            long renderStartTime = (long) (startTimeMillis + (endTimeMillis - startTimeMillis) / 2.0 - visibleRange / 2.0);
            return new long[]{renderStartTime, visibleRange};
        }

        public static double computeRatio(long[] visibleRange, long renderTimeMillis) {
            // 0 at the window's start and 1 at its end; times outside the window give values below
            // 0 or above 1.
            return 1.0 * (renderTimeMillis - visibleRange[0]) / visibleRange[1];
        }
    }
}
