/*
 * Shows a scrollable day timeline with a rectangle marking a time range, which the user resizes by
 * dragging the top and bottom markers and, when enabled, moves by dragging the rectangle itself.
 * Minutes and pixels convert both ways through TIMELINE_SPAN and usableHeight:
 * positionRangeByMinutes and layoutRange place views, and syncRangeFromLayout turns view positions
 * back into minutes. updateTimeTexts then stores those minutes and shows them. Each touch handler
 * disables the scroll view on DOWN, relayouts and resyncs on every MOVE, and on UP restores
 * scrolling and reports startMinute and endMinute to the listener. The chained setters are read
 * while the view is built or first laid out, so they must be called before the fragment's view is
 * created.
 */
package com.velrizo.editevent.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.utils.CalendarColorUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.calendar.model.EventType;
import com.velrizo.utils.ZXDate;

// 日历选择时间fragment
public class TimeRangePickerFragment extends Fragment implements View.OnTouchListener {

    /**
     * Minutes represented by the full usable height: 1440 * 9 / 8 = 1620, so midnight at the end
     * of the day sits at 1440 / 1620 = 8/9 of usableHeight and the last ninth stays free below it.
     */
    private static final int TIMELINE_SPAN = 1440 * 9 / 8;

    /**
     * Receives the final start and end minutes only when a drag ends (ACTION_UP), not on every
     * move.
     */
    private OnTimeChangeListener timeChangeListener;
    /**
     * Set through setRange and read when the first layout runs; if either date is null, the range
     * defaults to the current hour through the next hour.
     */
    private ZXDate startDate;
    private ZXDate endDate;
    /**
     * Last snapped start and end in minutes since the start of startDate's day, written only by
     * updateTimeTexts and the default branch of updateLayout, and sent to the listener.
     */
    private int startMinute;
    private int endMinute;
    /**
     * Enlarged touch areas handed to the markers through ViewUtils.setTouchDelegate; layoutRange
     * moves them along with the range corners, so they must be laid out whenever the range moves.
     */
    private View topDelegateView;
    private View bottomDelegateView;
    /**
     * True only during a whole-range drag, so syncRangeFromLayout keeps the stored duration and
     * shifts only the start; marker drags set it false so the end is read from the rectangle's
     * bottom edge.
     */
    private boolean endFollowsRange;

    LockableScrollView scrollView;
    LinearLayout lastLine;
    LinearLayout timeMarkerLine;
    Button topMarker;
    Button bottomMarker;
    RelativeLayout rangeLayout;
    RelativeLayout rangeBackgroundLayout;
    RelativeLayout firstTimeline;
    LinearLayout lineRight;
    int edgePadding = 9; // 上下时间线超出的Padding
    TextView startTimeView;
    TextView endTimeView;
    TextView lastTimeView;
    TextView backupTimeView;
    TextView backupTimeView2;
    ImageView detailSeparator;
    ImageView backupSeparator;
    ImageView shadowBottom;
    int topMarkerTop;
    int topMarkerBottom;
    int bottomMarkerTop;
    int bottomMarkerBottom;
    int rangeTopSaved;
    int rangeBottomSaved;
    /**
     * Largest scroll offset, content height minus viewport height; auto-scroll down stops once one
     * more step would reach it.
     */
    double maxScroll;
    double minScrollTop;
	/**
	 * Top pixel bound for dragging, set to 0 in updateLayout, so neither the top marker nor the
	 * range can go above the content.
	 */
	double topLimit;
    int reserved;
    double containerWidth;
    double containerBottom;
	/**
	 * Pixel height mapped onto TIMELINE_SPAN minutes: the content bottom minus edgePadding and
	 * markerSize, leaving room for the bottom marker below the last minute.
	 */
	double usableHeight;
    int markerSize = 33;
    /**
     * With the defaults this is (33 - 9) / 4 = 6 in integer arithmetic; the same 6 and 9 appear in
     * both directions of the minute/pixel conversion.
     */
    int markerOffset = (markerSize - edgePadding) / 4; // margin
    /**
     * Raw screen Y of the previous event for each drag; each MOVE resets it, so every move applies
     * only the delta since the last event.
     */
    float topTouchStartY = 0;
    float bottomTouchStartY = 0;
    float rangeTouchStartY = 0;
    /**
     * While true, onRangeTouch consumes range touches without moving anything.
     */
    boolean touchLocked = false;
    /**
     * Posted from bindViews so updateLayout runs after the first layout pass, when widths, heights
     * and lastLine's bottom are no longer zero.
     */
    Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            updateLayout();
        }
    };
    /**
     * Read only in bindViews, so setRangeTouchEnabled has an effect only if called before the view
     * is created.
     */
    private boolean rangeTouchEnabled = false;
    private int autoScrollStep = 10; // 滚动步长10
    /**
     * Granularity for rounding minutes down; it is used as a modulus everywhere, so it must be
     * positive or the % throws ArithmeticException.
     */
    private int snapMinutes = 1;
    /**
     * Key passed to CalendarColorUtils by applyColors; changing it after the view exists takes
     * effect only after another applyColors call.
     */
    private String eventTypeKey = EventType.Work.getLabel();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return bindViews(inflater.inflate(R.layout.fragment_time_range_picker,
                container, false));
    }

    /**
     * Routes touches from the range and both markers. The range handler's true consumes its
     * gesture, while the marker handlers return false so the Button's own touch handling still
     * runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.rl_range:
                return onRangeTouch(event);
            case R.id.btn_mark_top:
                onTopMarkerTouch(event);
                break;
            case R.id.btn_mark_bottom:
                onBottomMarkerTouch(event);
                break;
        }
        return false;
    }

    /**
     * Looks up every child view, wires the marker touch listeners and delegates, applies colors,
     * and hides the scroll view until updateLayout has positioned everything and faded it in.
     */
    private View bindViews(View view) {
        scrollView = (LockableScrollView) view.findViewById(R.id.sv_container);
        lastLine = (LinearLayout) view.findViewById(R.id.ll_last_line);
        firstTimeline = (RelativeLayout) view.findViewById(R.id.ll_firstTimeline);
        timeMarkerLine = (LinearLayout) view.findViewById(R.id.ll_time_marker);
        topMarker = (Button) view.findViewById(R.id.btn_mark_top);
        bottomMarker = (Button) view.findViewById(R.id.btn_mark_bottom);
        rangeLayout = (RelativeLayout) view.findViewById(R.id.rl_range);
        rangeBackgroundLayout = (RelativeLayout) view.findViewById(R.id.rl_range_bg);
        lineRight = (LinearLayout) view.findViewById(R.id.ll_line_right);
        topDelegateView = view.findViewById(R.id.fl_btn_mark_top_delegate);
        bottomDelegateView = view.findViewById(R.id.fl_btn_mark_bottom_delegate);
        ViewUtils.setTouchDelegate(topDelegateView, topMarker);
        ViewUtils.setTouchDelegate(bottomDelegateView, bottomMarker);
        startTimeView = (TextView) view.findViewById(R.id.tv_start_time);
        endTimeView = (TextView) view.findViewById(R.id.tv_end_time);
        lastTimeView = (TextView) view.findViewById(R.id.tv_last_time);

        backupTimeView = (TextView) view.findViewById(R.id.tv_backup);
        backupTimeView2 = (TextView) view.findViewById(R.id.tv_backup2);

        detailSeparator = (ImageView) view.findViewById(R.id.iv_detail_seperate);
        backupSeparator = (ImageView) view.findViewById(R.id.iv_seperate_backup);
        shadowBottom = (ImageView) view.findViewById(R.id.iv_time_range_rect_shadow_bottom);

        shadowBottom.setVisibility(View.INVISIBLE);

        topMarker.setOnTouchListener(this);
        bottomMarker.setOnTouchListener(this);
        // The range listener is attached only here, so enabling range drags later does nothing to
        // an existing view.
        if (rangeTouchEnabled)
            rangeLayout.setOnTouchListener(this);

        // Runs updateLayout on the next message of the range view's queue, after measurement,
        // because the pixel math needs real sizes.
        rangeLayout.post(updateRunnable);

        applyColors();

        // The container starts fully transparent so the unpositioned first layout is never seen;
        // fadeInScrollView reveals it.
        hideScrollView();
        return view;
    }

    /**
     * Derives the pixel scale from the laid-out content, places the current-time marker, positions
     * the range from startDate and endDate (or the current hour), fills in the texts and scrolls
     * the range into view.
     */
    private void updateLayout(){
        int[] scrollViewLocation = {0,0};
        scrollView.getLocationOnScreen(scrollViewLocation);
        int startY = 0;

        minScrollTop = startY;
        topLimit = startY;
        containerWidth = scrollView.getWidth();
        containerBottom = lastLine.getBottom();
        // With a 3282 px content height this gives 3282 - 9 - 33 = 3240, which is 2 px per minute
        // over 1620 minutes.
        usableHeight = containerBottom - edgePadding - markerSize;

        // Largest scroll offset, content height minus viewport height; auto-scroll down stops once
        // one more step would reach it.
        maxScroll = containerBottom - scrollView.getHeight();

        ZXDate time = new ZXDate();
        int time_min = time.getMinute();
        int time_hour = time.getHour();
        int nextHour = time_hour + 1;
        // The now-marker is hidden only when a start date is given and falls on another day; with
        // no start date it always shows the current time.
        if(startDate != null && !startDate.isSameDay(time))
            timeMarkerLine.setVisibility(View.INVISIBLE);
        else {
            positionTimeMarker(timeMarkerLine, time_hour, time_min);
        }
        if(startDate != null && endDate != null){
            int startMinute = startDate.getMinute();
            int startHour = startDate.getHour();
            int endMinute = endDate.getMinute();
            int endHour = endDate.getHour();

            int startMinutes = startHour * 60 + startMinute;
            int endMinutes = endHour * 60 + endMinute;
            // Both ends are rounded down to the snap grid: with snapMinutes 5, a 9:07 start (547)
            // becomes 545 (9:05).
            if(startMinutes % snapMinutes != 0 || endMinutes % snapMinutes != 0) {
                startMinutes -= startMinutes % snapMinutes;
                endMinutes -= endMinutes % snapMinutes;
            }
            // For a range ending on a later day, the end is recomputed from endDate's clock time
            // plus the day offset as minutes; if that offset is one day, 01:00 becomes 60 + 1440 =
            // 1500. Values past 1620 are clamped to the bottom by positionRangeByMinutes.
            if(!startDate.isSameDay(endDate))
                endMinutes = endMinute + endHour * 60 + UnitUtils.daysToMinutes(startDate.daysSince(endDate));

            positionRangeByMinutes(startMinutes, endMinutes);
            updateTimeTexts(startMinutes, endMinutes);
        }else {
            // No range given: covers the current whole hour to the next, scaled against the
            // content height minus a marker height, and labels the duration as one hour.
            layoutRange((int) (time_hour * 60 / (double) TIMELINE_SPAN * (containerBottom - topMarker.getHeight())),
                    (int) (nextHour * 60 / (double) TIMELINE_SPAN * (containerBottom - bottomMarker.getHeight()) + bottomMarker.getHeight() ));
            startTimeView.setText(time_hour + ":00");
            endTimeView.setText(nextHour + ":00");
            lastTimeView.setText("1" + getActivity().getResources().getString(R.string.hour));
            startMinute = time_hour * 60;
            endMinute = nextHour * 60;
        }
        // Scrolling and fade-in come last, so the view becomes visible only with the range already
        // in place.
        scrollToRange();
        fadeInScrollView();
    }

    private void hideScrollView(){
        scrollView.setAlpha(0.0f);
    }

    /**
     * Animates alpha from 0 to 1 over 400 ms; the end listener pins alpha at exactly 1.
     */
    private void fadeInScrollView(){
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(scrollView, "alpha", 0.0f, 1.0f);
        fadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                scrollView.setAlpha(1.0f);
            }
        });
        fadeIn.setDuration(400L);
        fadeIn.start();
    }

    private void moveTopMarker(int top){
        layoutRange(top, rangeLayout.getBottom());
    }

    private void moveBottomMarker(int bottom){
        layoutRange(rangeLayout.getTop(), bottom);
    }

    public void hideShadow(){
        if(shadowBottom != null)
            shadowBottom.setVisibility(View.INVISIBLE);
    }

    /**
     * Sizes the range rectangle in pixels within the parent FrameLayout, then moves the two touch
     * delegates onto its corners. With a 1000 px container the range gets a 150 px left margin and
     * an 850 px width.
     */
    private void layoutRange(int top, int bottom){
        int marginLeft = (int)(containerWidth * 0.15); // 只占container的85%, 偏移量为15%
        FrameLayout.LayoutParams rangeLayoutParams = (FrameLayout.LayoutParams) rangeLayout.getLayoutParams();
        rangeLayoutParams.width = (int)(containerWidth * 0.85); // 只占container的85%
        rangeLayoutParams.height = bottom - top;
        int marginBottom = (int) containerBottom - top - rangeLayoutParams.height;
        rangeLayoutParams.setMargins(marginLeft, top, 0, 0);
        rangeLayout.requestLayout();

        // The top marker's touch area sits at the rectangle's right edge, centred vertically on
        // its top.
        FrameLayout.LayoutParams topDelegateParams = (FrameLayout.LayoutParams) topDelegateView.getLayoutParams();
        int delegateTop = top - topDelegateParams.height / 2;
        topDelegateParams.setMargins(marginLeft + rangeLayoutParams.width - topDelegateParams.width, delegateTop,
                0, 0);
        topDelegateView.requestLayout();

        // The bottom marker's touch area sits at the left edge, centred vertically on the
        // rectangle's bottom.
        FrameLayout.LayoutParams bottomParams = (FrameLayout.LayoutParams) bottomDelegateView.getLayoutParams();
        bottomParams.setMargins(marginLeft, rangeLayoutParams.height + top - bottomParams.height / 2, 0, 0);
        bottomDelegateView.requestLayout();
    }

    /**
     * Converts minutes to range pixels. With usableHeight 3240, 540 to 600 minutes gives a top of
     * 1080 - 9 + 6 = 1077 and a bottom of 1200 + 33 + 6 = 1239. syncRangeFromLayout undoes exactly
     * these offsets.
     */
    private void positionRangeByMinutes(int startMinutes, int endMinutes){
        int rangeTop = (int)( startMinutes * usableHeight / (double)TIMELINE_SPAN);
        int rangeBottom;
        // Ends past TIMELINE_SPAN are held to the bottom of the usable height so the rectangle
        // never extends beyond the content.
        if(endMinutes > TIMELINE_SPAN)
            rangeBottom = (int)usableHeight;
        else
            rangeBottom = (int) (endMinutes * usableHeight / (double)TIMELINE_SPAN);
        rangeBottom += markerSize + markerOffset;
        rangeTop += - edgePadding + markerOffset;
        layoutRange(rangeTop, rangeBottom);
    }

    private void positionTimeMarker(LinearLayout timeMarker, int hour, int minute){
        double halfHeight = topMarker.getHeight() / 2;
        int minutes = hour * 60 + minute;
        // Centres the marker line on the minute's y, scaling over the content height minus a
        // marker height and shifting by half a marker. The bottom margin takes up the remaining
        // space.
        int top = (int)(halfHeight + minutes / (double) TIMELINE_SPAN * (containerBottom-topMarker.getHeight()) - timeMarker.getHeight()/2);
        int bottom = (int)(containerBottom - top - timeMarker.getHeight());
        ((FrameLayout.LayoutParams)timeMarker.getLayoutParams()).setMargins(0, top, 0, bottom);
    }

    /**
     * Scrolls so the middle of the range sits at the middle of the viewport, unless the middle is
     * already within the first half-screen. When the middle is in the last half-screen, it scrolls
     * by the full content height minus the viewport height instead.
     */
    private void scrollToRange(){
        if(startDate != null && endDate != null) {
            int scrollHeight = (endDate.getHour() * 60 + endDate.getMinute()) -
                    (startDate.getHour() * 60 + startDate.getMinute()) + UnitUtils.daysToMinutes(startDate.daysSince(endDate));
            // The range length and start are converted with the same minutes-per-pixel scale used
            // by positionTimeMarker, not usableHeight.
            scrollHeight = (int) (scrollHeight * ((containerBottom-bottomMarker.getHeight())/ TIMELINE_SPAN));
            int minutes = startDate.getHour() * 60 + startDate.getMinute();
            int startScrollY = (int)((containerBottom-bottomMarker.getHeight()) / TIMELINE_SPAN * minutes);
            // 让时间范围的中点滚动到可视区域中间
            int goal = startScrollY + scrollHeight / 2;
            int screenHeight = scrollView.getHeight();
            int scrollFactor = screenHeight / 2;
            int hbottom = (int) containerBottom - (screenHeight) / 2;
            // Example with a 1000 px viewport: a midpoint of 2000 scrolls by 1500, putting it 500
            // px down the screen; a midpoint of 400 leaves the scroll unchanged.
            if (!(goal <= scrollFactor))
                if (goal > scrollFactor && goal < hbottom)
                    scrollView.scrollBy(0, goal - scrollFactor);
                else
                    scrollView.scrollBy(0, (int) containerBottom - screenHeight);
        }
    }

    /**
     * Reads the range edges back as minutes over a 1440-minute scale of the content height minus a
     * marker height, rounds both down to the snap grid, and repositions the range through
     * positionRangeByMinutes.
     */
    private void snapRangeToGrid(){
        int maxHeight = (int) containerBottom - bottomMarker.getHeight();
        int snapStartHeight = (int)(((double)1440) * (rangeLayout.getTop()) / maxHeight);
        int snapEndHeight = (int)(((double)1440) * (rangeLayout.getBottom() - topMarker.getHeight()) / maxHeight);
        positionRangeByMinutes(snapStartHeight - snapStartHeight % snapMinutes, snapEndHeight - snapEndHeight % snapMinutes);
    }

    // startMinute、endMinute为时间范围转换成的分钟数
    private void updateTimeTexts(int startMinute, int endMinute){
        int startHour;
        int endHour;
        int startMinutes;
        int endMinutes;

        // Rounds down to the snap grid, then stores the minutes before formatting, so the listener
        // gets the stored values even when the early return below skips the text update.
        if(startMinute % snapMinutes != 0 || endMinute % snapMinutes != 0){
            startMinute -= startMinute % snapMinutes;
            endMinute -= endMinute % snapMinutes;
        }
        this.startMinute = startMinute;
        this.endMinute = endMinute;

        // Hours wrap at 24, so an end of 1500 minutes displays as 1:00.
        startHour = (startMinute / 60) % 24; // 求每小时余24小时
        endHour = (endMinute / 60) % 24;
        startMinutes = startMinute % 60;
        endMinutes = endMinute % 60;

        // The duration splits into days, hours and minutes: 540 to 675 gives 135 minutes, or 2
        // hours and 15 minutes.
        int diff = endMinute - startMinute;
        int diffHour = diff / 60;
        int diffMinute = diff % 60;
        int days = diffHour / 24;
        int hours = diffHour % 24;
        String startTimeStr =  "" + startHour + ":" + (startMinutes >= 10 ? startMinutes : "0" + startMinutes);
        String endTimeStr = "" + endHour + ":" + (endMinutes >= 10 ? endMinutes : "0" + endMinutes);
        String timeStr = new String();
        if(days!=0) timeStr = days + ResUtils.getString(R.string.day_tian);
        // Resource strings need the activity; when the fragment is detached, no text or visibility
        // is changed.
        if(getActivity()==null) {
            Log.i("!!!", "null activity");
            return;
        }

        if(hours == 0) {
            if(days!=0) timeStr += getActivity().getResources().getString(R.string.day_and);
            timeStr += diffMinute + getActivity().getResources().getString(R.string.minute);
        }
        else if(diffMinute == 0){
            timeStr += hours + getActivity().getResources().getString(R.string.hour);
        }
        else{
            timeStr += hours + getActivity().getResources().getString(R.string.hour) + diffMinute +
                    getActivity().getResources().getString(R.string.minute);
        }
        // 范围过矮时改用单行的备用时间显示
        int startH = startTimeView.getHeight();
        int bH = bottomMarker.getLayoutParams().height;
        int endH = lastTimeView.getHeight();
        int startBottom = startH + ((ViewGroup.MarginLayoutParams)startTimeView.getLayoutParams()).topMargin + endH;
        int lastBottom = ((ViewGroup.MarginLayoutParams)lastTimeView.getLayoutParams()).topMargin + startBottom + bH/2
                + rangeBackgroundLayout.getPaddingTop() + rangeBackgroundLayout.getPaddingBottom()
        - UnitUtils.dipToPx(8.0) ;
        // Falls back to the compact backup texts when the range is too short for the stacked
        // start, end and duration views, or when the duration is under an hour. The needed height
        // adds both text heights, their top margins, half a marker, the background padding, and
        // minus 8 dp.
        if(rangeBackgroundLayout.getHeight() < lastBottom || (days==0 && hours==0)){
            startTimeView.setVisibility(View.INVISIBLE);
            endTimeView.setVisibility(View.INVISIBLE);
            lastTimeView.setVisibility(View.INVISIBLE);
            detailSeparator.setVisibility(View.INVISIBLE);
            backupTimeView.setVisibility(View.VISIBLE);
            backupTimeView2.setVisibility(View.VISIBLE);
            backupSeparator.setVisibility(View.VISIBLE);
            backupTimeView.setText(startTimeStr);
            backupTimeView2.setText(endTimeStr + "  " + timeStr);
        } else {
            backupTimeView.setVisibility(View.INVISIBLE);
            backupTimeView2.setVisibility(View.INVISIBLE);
            backupSeparator.setVisibility(View.INVISIBLE);
            startTimeView.setVisibility(View.VISIBLE);
            endTimeView.setVisibility(View.VISIBLE);
            lastTimeView.setVisibility(View.VISIBLE);
            detailSeparator.setVisibility(View.VISIBLE);
        }

        // The stacked views are filled in both cases, so switching layouts later shows current
        // values.
        startTimeView.setText(startTimeStr);
        endTimeView.setText(endTimeStr);
        lastTimeView.setText(timeStr);
    }

    /**
     * Reads the range's pixel edges back as minutes and hands them to updateTimeTexts, which
     * stores and shows them.
     */
    private void syncRangeFromLayout(boolean fromRange){
        int marks = rangeLayout.getTop() + edgePadding - markerOffset;
        int length = endMinute - startMinute;
        // Inverse of positionRangeByMinutes: a range top of 1077 px with usableHeight 3240 gives
        // (1077 + 9 - 6) * 1620 / 3240 = 540 minutes, 9:00 before snapping.
        int start = (int)(marks * TIMELINE_SPAN / usableHeight);
        int end;
        // While the whole range is dragged, the end is the new start plus the stored duration, so
        // pixel rounding cannot change the length.
        if(endFollowsRange)
            end = start + length;
        else
            end = (int)((rangeLayout.getBottom() - markerSize - markerOffset) * TIMELINE_SPAN / usableHeight);

        // Every call passes true, so the result is always rounded down to the snap grid before
        // display.
        if(fromRange && (start % snapMinutes != 0 || end % snapMinutes != 0)){
            start -= start % snapMinutes;
            end -= end % snapMinutes;
        }
        updateTimeTexts(start, end);
    }

    // 判断顶部Marker拖动
    private void onTopMarkerTouch(MotionEvent event){
        // Moves only the range top. The bottom marker's bounds are captured on DOWN and used as
        // the lower limit while dragging.
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                topTouchStartY = event.getRawY();
                bottomMarkerTop = rangeLayout.getBottom() - bottomMarker.getHeight();
                bottomMarkerBottom = rangeLayout.getBottom();
                scrollView.setScrollingEnabled(false);
                endFollowsRange = false;
                break;
            case MotionEvent.ACTION_UP:
                scrollView.setScrollingEnabled(true);
                syncRangeFromLayout(true);
                if(timeChangeListener != null)
                    timeChangeListener.onTimeChanged(startMinute, endMinute);
                break;
            case MotionEvent.ACTION_MOVE:
                // The new top is the current range top plus the finger movement since the last
                // event.
                topMarkerTop = (int)(event.getRawY() - topTouchStartY) + rangeLayout.getTop();
                topMarkerBottom = topMarkerTop + topMarker.getHeight();
                // The top cannot rise above topLimit.
                if(topMarkerTop < topLimit){
                    topMarkerTop = (int) topLimit;
                    topMarkerBottom = topMarkerTop + topMarker.getHeight();
                }
                // The top marker's bottom may overlap the bottom marker's top by at most 1 px, so
                // with 33 px markers the range stays at least 65 px tall.
                if(topMarkerBottom > bottomMarkerTop + 1){
                    topMarkerBottom = bottomMarkerTop + 1;
                    topMarkerTop = topMarkerBottom - topMarker.getHeight();
                }
                moveTopMarker(topMarkerTop);
                topTouchStartY = event.getRawY();
                // 自动scroll
                int[] screenLocation = {0,0};
                int[] scrollViewLocation = {0,0};
                topMarker.getLocationOnScreen(screenLocation);
                scrollView.getLocationOnScreen(scrollViewLocation);
                // Within 80 px of either viewport edge, the view scrolls one step and the marker
                // moves the same step so it stays under the finger. Upward scrolling needs more
                // than one step of scroll left; downward needs room before maxScroll.
                if(scrollView.getScrollY() > autoScrollStep && screenLocation[1] < scrollViewLocation[1] + 80){
                    scrollView.smoothScrollBy(0, -autoScrollStep);
                    topMarkerTop -= autoScrollStep;
                    topMarkerBottom -= autoScrollStep;
                    moveTopMarker(topMarkerTop);
                }
                if(scrollView.getScrollY() + autoScrollStep < maxScroll)
                    if(screenLocation[1] + topMarker.getHeight() > scrollViewLocation[1] + scrollView.getHeight() - 80){
                        scrollView.smoothScrollBy(0,+autoScrollStep);
                        topMarkerTop += autoScrollStep;
                        topMarkerBottom += autoScrollStep;
                        moveTopMarker(topMarkerTop);
                    }
                // Texts update on every move, but the listener is told only on UP.
                syncRangeFromLayout(true);
                break;
        }
    }
    
    /**
     * Moves only the range bottom. The top marker's bounds are captured on DOWN and used as the
     * upper limit while dragging.
     */
    private void onBottomMarkerTouch(MotionEvent event){
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                topMarkerTop = rangeLayout.getTop();
                topMarkerBottom = rangeLayout.getTop() + topMarker.getHeight();
                bottomTouchStartY = event.getRawY();
                scrollView.setScrollingEnabled(false);
                endFollowsRange = false;
                break;
            case MotionEvent.ACTION_UP:
                scrollView.setScrollingEnabled(true);
                syncRangeFromLayout(true);
                if(timeChangeListener != null)
                    timeChangeListener.onTimeChanged(startMinute, endMinute);
                break;
            case MotionEvent.ACTION_MOVE:
                // The new bottom is the current range bottom plus the finger movement since the
                // last event.
                bottomMarkerBottom = (int)(event.getRawY() - bottomTouchStartY) + rangeLayout.getBottom();
                bottomMarkerTop = bottomMarkerBottom - bottomMarker.getHeight();
                // The bottom marker may overlap the top marker by up to 11 px, so with 33 px
                // markers the range stays at least 55 px tall.
                if(bottomMarkerTop < topMarkerBottom - 11){
                    bottomMarkerTop = topMarkerBottom - 11;
                    bottomMarkerBottom = bottomMarkerTop + bottomMarker.getHeight();
                }
                // The bottom cannot pass the end of the content.
                if(bottomMarkerBottom > containerBottom){
                    bottomMarkerBottom = (int)containerBottom;
                    bottomMarkerTop = (int)(containerBottom - bottomMarker.getHeight());
                }
                moveBottomMarker(bottomMarkerBottom);
                bottomTouchStartY = event.getRawY();
                int[] screenLocation = {0,0};
                int[] scrollViewLocation = {0,0};
                bottomMarker.getLocationOnScreen(screenLocation);
                scrollView.getLocationOnScreen(scrollViewLocation);
                // The same edge auto-scroll as the top marker, applied to the bottom marker's
                // screen position.
                if (scrollView.getScrollY() > autoScrollStep && screenLocation[1] < scrollViewLocation[1] + 80) {
                    scrollView.smoothScrollBy(0, -autoScrollStep);
                    bottomMarkerTop -= autoScrollStep;
                    bottomMarkerBottom -= autoScrollStep;
                    moveBottomMarker(bottomMarkerBottom);
                }
                if(scrollView.getScrollY() + autoScrollStep < maxScroll) {
                    if (screenLocation[1] + bottomMarker.getHeight() > scrollViewLocation[1] + scrollView.getHeight() - 80) {
                        scrollView.smoothScrollBy(0, +autoScrollStep);
                        bottomMarkerTop += autoScrollStep;
                        bottomMarkerBottom += autoScrollStep;
                        moveBottomMarker(bottomMarkerBottom);
                    }
                }
                syncRangeFromLayout(true);
                break;
        }
    }
    
    /**
     * Shifts the whole rectangle by the finger movement, keeping its height. While this runs,
     * endFollowsRange makes the reported duration stay fixed.
     */
    private boolean onRangeTouch(MotionEvent event){ // 移动rect范围，中间时间任意改变
        if(touchLocked)
            return true;
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                rangeTopSaved = rangeLayout.getTop();
                rangeBottomSaved = rangeLayout.getBottom();
                rangeTouchStartY = event.getRawY(); // 按下时Y坐标
                scrollView.setScrollingEnabled(false);
                // The blurred shadow bitmap is redrawn on each press to match the current range
                // height.
                drawShadow();
                shadowBottom.setVisibility(View.VISIBLE);
                endFollowsRange = true;
                break;
            case MotionEvent.ACTION_UP:
                scrollView.setScrollingEnabled(true);
                shadowBottom.setVisibility(View.INVISIBLE);
                syncRangeFromLayout(true); // 时间取整
                if(timeChangeListener != null)
                    timeChangeListener.onTimeChanged(startMinute, endMinute);
                break;
            case MotionEvent.ACTION_MOVE:
                // Both saved edges shift by the movement since the last event.
                int diff = (int)(event.getRawY() - rangeTouchStartY); // 相对上次Y坐标的偏移量
                rangeTopSaved += diff; // top Y移动
                rangeBottomSaved += diff;
                // If the range hits the top or the bottom of the content, it is pinned there and
                // the other edge is rebuilt from the current height, so the rectangle never
                // shrinks.
                if(rangeTopSaved < (int)topLimit){ // top顶部超出边界
                    rangeTopSaved = (int) topLimit;
                    rangeBottomSaved = rangeTopSaved + rangeLayout.getHeight();
                }
                if(rangeBottomSaved > (int)containerBottom){
                    rangeBottomSaved = (int) containerBottom;
                    rangeTopSaved = rangeBottomSaved - rangeLayout.getHeight();
                }
                layoutRange(rangeTopSaved, rangeBottomSaved); // 直接设置rect的top值
                rangeTouchStartY = event.getRawY(); // 重新设定变量（相当重置点击事件起始）
                
                int[] scrollViewLocation = {0,0};
                int[] screenLocation = {0,0};
                scrollView.getLocationOnScreen(scrollViewLocation);
                rangeLayout.getLocationOnScreen(screenLocation);
                // Near the bottom edge of the viewport the view scrolls one step down, and the
                // range moves with it, until maxScroll is close.
                if(screenLocation[1] + rangeLayout.getHeight() > scrollViewLocation[1] + scrollView.getHeight() - 80) {
                    if(scrollView.getScrollY() + autoScrollStep < maxScroll) { // 未向下滚动至极限
                        scrollView.smoothScrollBy(0, +autoScrollStep);
                        rangeTopSaved += autoScrollStep;
                        rangeBottomSaved += autoScrollStep;
                        layoutRange(rangeTopSaved, rangeBottomSaved);
                    }
                }
                if(screenLocation[1] < scrollViewLocation[1] + 80){
                    if(scrollView.getScrollY() > autoScrollStep) {
                        scrollView.smoothScrollBy(0, -autoScrollStep);
                        rangeTopSaved -= autoScrollStep;
                        rangeBottomSaved -= autoScrollStep;
                        topMarkerTop = rangeTopSaved - topMarker.getHeight()/2;
                        bottomMarkerTop = rangeBottomSaved - bottomMarker.getHeight()/2;
                        layoutRange(rangeTopSaved, rangeBottomSaved);
                    }
                }
                syncRangeFromLayout(true);
                break;
        }
        // Always true, so the range view receives the rest of the gesture, including the locked
        // case.
        return true;
    }

    /**
     * Renders a blurred rectangle into a new ARGB bitmap the size of the range, 85% of the
     * container width, and sets it on the shadow view.
     */
    public void drawShadow(){
        int imageWidth = (int)(containerWidth * 0.85); // 85%
        int imageHeight = rangeLayout.getHeight();
        Paint shadowPaint = new Paint();
        shadowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(getResources().getColor(R.color.rectangle_shadow));
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(20, BlurMaskFilter.Blur.NORMAL);
        shadowPaint.setMaskFilter(blurMaskFilter);
        Bitmap bmp = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        Canvas shadowCanvas = new Canvas(bmp);
        // The rectangle is inset 20 px left, 30 px top and 20 px bottom, so the blur radius of 20
        // has room to fade inside the bitmap.
        shadowCanvas.drawRect(new Rect(20, 20+10, imageWidth, imageHeight-20), shadowPaint);

        shadowBottom.setImageBitmap(bmp);
    }

    /**
     * Both arguments are minutes since the start of startDate's day, already snapped; the end can
     * exceed 1440 for ranges that cross midnight.
     */
    public interface OnTimeChangeListener{
        void onTimeChanged(int startMinute, int endMinute);
    }

    /**
     * The setters return this so calls can be chained while building the fragment.
     */
    public TimeRangePickerFragment setRangeTouchEnabled(boolean rangeTouchEnabled) {
        this.rangeTouchEnabled = rangeTouchEnabled;
        return this;
    }

    public TimeRangePickerFragment setAutoScrollStep(int autoScrollStep) {
        this.autoScrollStep = autoScrollStep;
        return this;
    }

    public TimeRangePickerFragment setOnTimeChangeListener(OnTimeChangeListener timeChangeListener) {
        this.timeChangeListener = timeChangeListener;
        return this;
    }

    /**
     * Applied to the range given to setRange and to every drag result; must be positive.
     */
    public TimeRangePickerFragment setSnapMinutes(int snapMinutes) {
        this.snapMinutes = snapMinutes;
        return this;
    }

    // 设置日程类型颜色
    public TimeRangePickerFragment setEventTypeKey(String typeKey) {
        this.eventTypeKey = typeKey;
        return this;
    }

    /**
     * Stored only; the range is placed when the posted updateLayout runs, so calling this after
     * the first layout does not move the range.
     */
    public TimeRangePickerFragment setRange(ZXDate startTime, ZXDate endTime) {
        this.startDate = startTime;
        this.endDate = endTime;
        return this;
    }

    // 设置日程类型颜色
    public void applyColors(){
        // The stroke color paints the right edge line and the marker outlines, and the solid color
        // fills the range background.
        int strokeColor = CalendarColorUtils.getCalendarColor(eventTypeKey);
        int solidColor = CalendarColorUtils.getCalendarSolidColor(eventTypeKey);

        lineRight.setBackgroundColor(strokeColor);
        rangeBackgroundLayout.setBackgroundColor(solidColor);

        GradientDrawable draw = ViewUtils.createOval(ResUtils.getColor(R.color.bg_btn_white),
                UnitUtils.dipToPx(3.0), strokeColor);
        // Both markers share one oval drawable instance with a white fill and a 3 dp stroke.
        bottomMarker.setBackgroundDrawable(draw);
        topMarker.setBackgroundDrawable(draw);
    }
}
