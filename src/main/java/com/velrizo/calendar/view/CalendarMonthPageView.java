/*
 * Lays out one month of a calendar as a weekday header above up to six week rows, which sit in a
 * frame body and are placed by their top margins. refresh() works out how many rows the month
 * needs and snaps them into a grid. Tapping a date in the current month calls openDropdown(),
 * which either slides the rows apart to show the dropdown, pages it, or collapses it. Row movement
 * is driven by two Scrollers in computeScroll() or by the row views' own scrolling. Both paths end
 * in a switch on scrollCallbackType, which must be set before the movement starts and decides the
 * dropdown's final state.
 */
package com.velrizo.calendar.view;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.velrizo.R;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.ScreenUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.calendar.CalendarViewController;
import com.velrizo.utils.ZXDate;

import java.util.ArrayList;

public class CalendarMonthPageView extends LinearLayout implements View.OnTouchListener {
    private static final String logTag = "CalendarMonthPageView";
    private static final int ROW_COUNT = 6;

    private ZXDate startDateOfTheMonth;
    private ZXDate firstDateOfTheMonth;
    private FrameLayout bodyView;
    private CalendarMonthHeaderViewAdapter headerAdapter;
    private ArrayList<CalendarMonthRowView> rowViews;
    private CalendarViewController calendarViewController;
    private CalendarMonthDropdownView dropdownView;

    private int rowHeight;
    private int visibleRowCount;
    private int selectedRowIndex;
    /**
     * Inset in pixels kept at both the top and the bottom of the body, so rows fill the body
     * height minus twice this value.
     */
    private int extraHeight;

    /**
     * Moves the selected row and every row above it as one block when the dropdown opens.
     */
    private Scroller upperScroller;
    /**
     * Moves the rows below the dropdown as one block; it is only started when at least one row
     * lies below the dropdown.
     */
    private Scroller lowerScroller;

    /**
     * Chooses what happens once rows stop moving; Open, Close or OpenAfterClosed must be assigned
     * before the movement starts.
     */
    private ScrollCallbackType scrollCallbackType;
    /**
     * Counts completed row moves in onRowScrollDone(); the finish handling runs once it reaches
     * visibleRowCount.
     */
    private int finishedRowScrolls;
    /**
     * Set while rows are moving; openDropdown() ignores taps while it is true.
     */
    private boolean isAnimating;
    /**
     * The pending fields hold the tap that arrived while the dropdown was open on another row,
     * replayed once the rows are back in the grid.
     */
    private CalendarMonthRowView pendingRowView;
    private ZXDate pendingDate;
    private int pendingCol;

    private float downX;
    private float downY;
    /**
     * Distance from the ACTION_DOWN point, compared against touchSlop to tell a tap from a drag.
     */
    private float moveDistance;
    private int touchSlop;

    private CalendarMonthView monthView;

    public CalendarMonthPageView(Context context, CalendarMonthView monthView) {
        super(context);

        this.isAnimating = false;
        this.scrollCallbackType = ScrollCallbackType.None;
        this.scrollStatus = CalendarMonthRowView.ScrollStatus.None;
        this.finishedRowScrolls = 0;
        // Touch slop comes from the application context, so it is the platform's scaled threshold
        // in pixels.
        this.touchSlop = ViewConfiguration.get(ApplicationUtils.getAppContext()).getScaledTouchSlop();
        this.monthView = monthView;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.page_calendar_month, this, true);

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
        setOrientation(VERTICAL);

        this.upperScroller = new Scroller(getContext());
        this.lowerScroller = new Scroller(getContext());

        GridView headerView = (GridView) findViewById(R.id.view_calendar_month_header);
        headerAdapter = new CalendarMonthHeaderViewAdapter(context);
        headerView.setAdapter(headerAdapter);

        this.dropdownView = (CalendarMonthDropdownView) findViewById(R.id.view_calendar_month_dropdown);
        this.bodyView = (FrameLayout) findViewById(R.id.view_calendar_month_body);

        this.extraHeight = getContext().getResources().getDimensionPixelSize(R.dimen.calendar_month_extra_height);

        rowViews = new ArrayList<>();

        // Always create 6 rows of dates; unused rows are hidden in refresh()
        for (int i = 0; i < ROW_COUNT; i++) {
            CalendarMonthRowView rowView = new CalendarMonthRowView(context, this);
            rowView.setOnTouchListener(this);

            rowViews.add(rowView);
            bodyView.addView(rowView);
        }

        // refresh() needs the body's measured height, so it waits for the first global layout and
        // then removes itself to run only once. The controller and both dates must be set by then,
        // because refresh() reads them.
        ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                refresh();
                removeLayoutListener(this);
            }
        });
    }

    public void removeLayoutListener(ViewTreeObserver.OnGlobalLayoutListener toBeRemoved) {
        // Before API 16 the listener can only be removed through the older method name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) { // API 16
            getViewTreeObserver().removeGlobalOnLayoutListener(toBeRemoved);
        } else {
            getViewTreeObserver().removeOnGlobalLayoutListener(toBeRemoved);
        }
    }

    public void setCalendarViewController(CalendarViewController controller) {
        this.calendarViewController = controller;

        dropdownView.setCalendarViewController(controller);
        headerAdapter.setCalendarViewController(controller);

        // Dropdown, header and every row share one controller; refresh() and onRowTapped() read
        // the first weekday and current date from it.
        for (int i = 0; i < ROW_COUNT; i++) {
            CalendarMonthRowView rowView = rowViews.get(i);
            rowView.setCalendarViewController(controller);
        }
    }

    public void setStartDateOfTheFirstWeek(ZXDate startDateOfTheMonth) {
        AppDebugLog.logMonthView(logTag + ": setStartDateOfTheMonth() called with: " + "startDateOfTheMonth = [" + startDateOfTheMonth + "]");
        this.startDateOfTheMonth = startDateOfTheMonth;

        for (int i = 0; i < ROW_COUNT; i++) {
            CalendarMonthRowView rowView = rowViews.get(i);
            // Row i starts 7 * i days after the first week's start, so six rows cover 42
            // consecutive days.
            rowView.setStartZXDateOfTheRow(startDateOfTheMonth.addDays(7 * i));
        }
    }

    public void setFirstDateOfTheMonth(ZXDate firstDateOfTheMonth) {
        AppDebugLog.logMonthView(logTag + ": setFirstDateOfTheMonth() called with: " + "firstDateOfTheMonth = [" + firstDateOfTheMonth + "]");
        this.firstDateOfTheMonth = firstDateOfTheMonth;

        for (int i = 0; i < ROW_COUNT; i++) {
            CalendarMonthRowView rowView = rowViews.get(i);
            rowView.setFirstDateOfTheMonth(firstDateOfTheMonth);
        }
    }

    public void update() {
        AppDebugLog.logMonthView(logTag + ": update() called with: " + "startDateOfTheMonth = [" + startDateOfTheMonth + "]");

        // Only rows shown by the last refresh() are updated; hidden rows keep stale dates.
        for (int i = 0; i < visibleRowCount; i++) {
            CalendarMonthRowView rowView = rowViews.get(i);
            rowView.update();
        }

        dropdownView.refreshCurrentPage();
    }

    public void refresh() {
        AppDebugLog.logMonthView(logTag + ": refresh() called with: " + "startDateOfTheMonth = [" + startDateOfTheMonth + "]");

        headerAdapter.notifyDataSetChanged();

        ZXDate lastDateOfLastWeek = firstDateOfTheMonth.lastDayOfMonth()
                .lastDayOfWeek(this.calendarViewController.getFirstWeekday());
        // Counts the days from the first week's start through the month's last week, inclusive; if
        // daysSince yields 34, lastVisibleDays is 35 and visibleRowCount is 5.
        int lastVisibleDays = startDateOfTheMonth.daysSince(lastDateOfLastWeek) + 1;
        this.visibleRowCount = lastVisibleDays / 7;

        int totalHeight = bodyView.getHeight();
        // Body height minus both insets is split among the visible rows; for a 1000 px body, 20 px
        // inset and 5 rows: (1000 - 40) / 5 = 192.
        rowHeight = (int) Math.ceil((totalHeight - extraHeight * 2) / visibleRowCount);

        for (int i = 0; i < ROW_COUNT; i++) {
            CalendarMonthRowView rowView = rowViews.get(i);

            if (i >= visibleRowCount) {
                rowView.setVisibility(GONE);
            } else {
                rowView.setVisibility(VISIBLE);

                FrameLayout.LayoutParams rowLayoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, rowHeight);
                // Grid position: row i's top is i row heights below the top inset, e.g. row 2 at
                // 192 * 2 + 20 = 404.
                rowLayoutParams.topMargin = rowHeight * i + extraHeight;
                rowView.setLayoutParams(rowLayoutParams);

                // Clears any column highlight left from an earlier dropdown.
                rowView.setSelectedCol(-1);
                rowView.refresh();
            }
        }

        // Snaps rows into place without animation and marks the dropdown closed, so a refresh
        // always shows the plain grid.
        layoutRows(false);
        dropdownView.setOpened(false);
    }

    /**
     * Handles a tap on a date. A closed dropdown opens under the tapped row. An open one on
     * another row collapses first and reopens through OpenAfterClosed. On the same row, a later or
     * earlier column pages the dropdown forward or back, and the same column closes it.
     */
    public void openDropdown(CalendarMonthRowView rowView, ZXDate date, int col) {
        if (isAnimating) {
            return;
        }

        if (!dropdownView.isOpened()) {
            // Paging between months is turned off while the dropdown is open; both close paths
            // turn it back on.
            monthView.setScrollToFollowingViewDisabled(true);
            monthView.setScrollToPreviousViewDisabled(true);

            this.scrollCallbackType = ScrollCallbackType.Open;

            dropdownView.setSelectedRowView(rowView);
            dropdownView.selectDate(date, col);
            dropdownView.endRotation();

            animateDropdownOpen(rowView);

            dropdownView.setOpened(true);
        } else {
            if (dropdownView.getSelectedRowView() != rowView) {
                this.scrollCallbackType = ScrollCallbackType.OpenAfterClosed;
                pendingRowView = rowView;
                pendingDate = date;
                pendingCol = col;

                // Rows animate back to the grid; onRowScrollDone() then replays the pending tap.
                layoutRows(true);

                dropdownView.setOpened(true);
            } else {
                if (dropdownView.getSelectedCol() < col) {
                    dropdownView.selectDate(date, col);
                    dropdownView.scrollToFollowingPage();
                } else if (dropdownView.getSelectedCol() > col) {
                    dropdownView.selectDate(date, col);
                    dropdownView.scrollToPreviousPage();
                } else {
                    this.scrollCallbackType = ScrollCallbackType.Close;

                    layoutRows(true);

                    dropdownView.setOpened(false);
                    monthView.setScrollToFollowingViewDisabled(false);
                    monthView.setScrollToPreviousViewDisabled(false);
                }
            }
        }
    }

    /**
     * Selected row's index within the visible rows decides the layout. Normally the selected row
     * ends at the top and the dropdown sits right below it. For the last visible row, the row
     * before it stays on top, so the dropdown still fits two rows above its bottom edge. The
     * dropdown height is the visible height minus two rows.
     */
    private void animateDropdownOpen(CalendarMonthRowView rowView) {
        finishedRowScrolls = 0;
        isAnimating = true;

        int rowViewIndex = rowViews.indexOf(rowView);

        FrameLayout.LayoutParams layoutParams;
        int totalHeight = bodyView.getHeight();
        int visibleTotalHeight = totalHeight - extraHeight * 2;
        int topRowCount;
        layoutParams = (FrameLayout.LayoutParams) dropdownView.getLayoutParams();
        // With 960 px visible and 192 px rows the dropdown is 960 - 384 = 576 px tall.
        layoutParams.height = visibleTotalHeight - 2 * rowHeight;
        if (rowViewIndex == visibleRowCount - 1) {
            topRowCount = rowViewIndex - 1;

            // Last row: the dropdown begins two rows down, below the previous row and the selected
            // row.
            layoutParams.topMargin = rowHeight * 2 + extraHeight;

        } else {
            topRowCount = rowViewIndex;

            layoutParams.topMargin = rowHeight + extraHeight;
        }
        dropdownView.setLayoutParams(layoutParams);

        ViewUtils.setVisibilityRestoringAlpha(dropdownView, VISIBLE);

        // Rows below the selected one move down, leaving room for the dropdown
        int bottomRowCount = visibleRowCount - rowViewIndex - 2;

        // computeScroll() uses this index to split rows between the two scrollers.
        selectedRowIndex = rowViewIndex;
        // Upper block starts at the top inset and rises by topRowCount rows; for index 1 it goes
        // from 20 to -172, leaving row 1 at 20.
        startScrollAnimation(upperScroller,
                0, extraHeight,
                0, -topRowCount * rowHeight);
        if (rowViewIndex < visibleRowCount - 2) {
            // Lower block starts at the grid position of the next row and drops by bottomRowCount
            // rows; for index 1 of 5 rows it goes from 404 to 788, just under a dropdown spanning
            // 212 to 788.
            startScrollAnimation(lowerScroller,
                    0, extraHeight + rowHeight * (rowViewIndex + 1),
                    0, bottomRowCount * rowHeight);
        }
    }

    public void startScrollAnimation(Scroller scroller,
                                     int startX, int startY,
                                     int dx, int dy) {
        // Setting Scrolling lets computeScroll() pick up the animation; invalidate() triggers the
        // first frame.
        scrollStatus = CalendarMonthRowView.ScrollStatus.Scrolling;
        // 500 ms matches the delay layoutRows() uses before hiding the dropdown.
        int duration = 500;
        scroller.startScroll(startX, startY, dx, dy, duration);
        invalidate();
    }

    /**
     * Runs on each draw while scrolling. It turns each scroller's current Y into row top margins,
     * keeping rows inside a block one row height apart. It keeps invalidating until both scrollers
     * are done, then marks the animation Finished and calls onScrollFinished() once.
     */
    @Override
    public void computeScroll() {
        if (scrollStatus == CalendarMonthRowView.ScrollStatus.Scrolling) {

            if (upperScroller.computeScrollOffset()) {
                for (int i = 0; i <= selectedRowIndex; i++) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rowViews.get(i).getLayoutParams();
                    layoutParams.topMargin = rowHeight * i + upperScroller.getCurrY();
                    rowViews.get(i).setLayoutParams(layoutParams);
                }
            }

            if (lowerScroller.computeScrollOffset()) {
                for (int i = selectedRowIndex + 1; i < visibleRowCount; i++) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rowViews.get(i).getLayoutParams();
                    // Rows below are offset from the first row after the selection, which sits
                    // exactly at the scroller's Y.
                    layoutParams.topMargin = rowHeight * (i - selectedRowIndex - 1) + lowerScroller.getCurrY();
                    rowViews.get(i).setLayoutParams(layoutParams);
                }
            }

            invalidate();

            if (!upperScroller.computeScrollOffset()
                    && !lowerScroller.computeScrollOffset()) {

                scrollStatus = CalendarMonthRowView.ScrollStatus.Finished;
                onScrollFinished();
            }
        }
    }

    /**
     * Final step after a two-scroller animation, chosen by scrollCallbackType. For OpenAfterClosed
     * it switches the type to Open and starts a new opening animation for the pending tap.
     */
    public void onScrollFinished() {
        switch (scrollCallbackType) {
            case Open:
                dropdownView.setOpened(true);
                dropdownView.endRotation();
                dropdownView.refreshCurrentPage();
                break;
            case Close:
                dropdownView.setOpened(false);

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dropdownView.getLayoutParams();
                // Negative margin equal to its height moves the dropdown just above the body's top
                // edge.
                layoutParams.topMargin = -dropdownView.getHeight();
                dropdownView.setLayoutParams(layoutParams);
                break;
            case OpenAfterClosed:
                dropdownView.setOpened(false);

                scrollCallbackType = ScrollCallbackType.Open;

                dropdownView.setSelectedRowView(pendingRowView);
                dropdownView.selectDate(pendingDate, pendingCol);
                dropdownView.endRotation();
                animateDropdownOpen(pendingRowView);
                break;
        }
        isAnimating = false;
    }

    /**
     * Collapses an open dropdown at once, with no animation, and turns month paging back on.
     */
    public void closeIfOpened() {
        if (dropdownView.isOpened()) {
            scrollCallbackType = ScrollCallbackType.Close;

            // Without animation, each row reports done at once, so the Close handling runs before
            // this returns.
            layoutRows(false);
            monthView.setScrollToFollowingViewDisabled(false);
            monthView.setScrollToPreviousViewDisabled(false);
        }
    }

    /**
     * Puts every visible row back at its grid position. Animated, each row scrolls itself, and the
     * dropdown is moved off screen after 500 ms. Otherwise margins are set directly and
     * onRowScrollDone() is called per row, so after the last row the callback switch runs.
     */
    private void layoutRows(boolean needAnimation) {
        finishedRowScrolls = 0;
        isAnimating = true;

        for (int i = 0; i < visibleRowCount; i++) {
            final CalendarMonthRowView rowView = rowViews.get(i);
            if (needAnimation) {
                rowView.smoothScrollTo(0, rowHeight * i + extraHeight);
                // One delayed hide is posted per visible row; each one just moves the dropdown off
                // screen.
                ThreadUtils.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideDropdownOffscreen();
                    }
                }, 500L);
            } else {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rowView.getLayoutParams();
                layoutParams.topMargin = rowHeight * i + extraHeight;
                rowView.setLayoutParams(layoutParams);

                onRowScrollDone();

                hideDropdownOffscreen();
            }
        }
    }

    private void hideDropdownOffscreen() {
        ViewGroup.MarginLayoutParams dropdownLayoutParams = (ViewGroup.MarginLayoutParams) dropdownView.getLayoutParams();
        // Twice the screen height puts the dropdown well below any visible area.
        dropdownLayoutParams.topMargin = ScreenUtils.getScreenHeight() * 2;
        dropdownView.requestLayout();
    }

    /**
     * Counts one finished row; only the call that reaches visibleRowCount acts. OpenAfterClosed
     * returns early so isAnimating stays true while animateDropdownOpen() runs. The other cases
     * clear isAnimating, as does a None type such as during the first refresh().
     */
    public void onRowScrollDone() {
        finishedRowScrolls++;
        if (finishedRowScrolls < visibleRowCount) {
            return;
        }

        switch (scrollCallbackType) {
            case Open:
                dropdownView.setOpened(true);
                dropdownView.endRotation();
                dropdownView.refreshCurrentPage();
                break;
            case Close:
                dropdownView.setOpened(false);

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dropdownView.getLayoutParams();
                layoutParams.topMargin = -dropdownView.getHeight();
                dropdownView.setLayoutParams(layoutParams);
                break;
            case OpenAfterClosed:
                dropdownView.setOpened(false);

                scrollCallbackType = ScrollCallbackType.Open;

                dropdownView.setSelectedRowView(pendingRowView);
                dropdownView.selectDate(pendingDate, pendingCol);
                dropdownView.endRotation();
                animateDropdownOpen(pendingRowView);
                return;
        }
        isAnimating = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down makes the row deliver the move and up events that follow.
                moveDistance = 0;
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                moveDistance = computeMoveDistance(event);
                // Stops claiming the gesture once the finger has moved past the slop, e.g. 20 px
                // with a 16 px slop.
                return moveDistance <= touchSlop;
            case MotionEvent.ACTION_UP:
                // Only a gesture that stayed within the slop counts as a tap; a 3 by 4 px wobble
                // is 5 px.
                if (moveDistance < touchSlop) {
                    onRowTapped(v, event);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Straight-line distance from the down point; for deltas (3, 4) it returns 5.
     */
    private float computeMoveDistance(MotionEvent event) {
        float deltaX = event.getX() - downX;
        float deltaY = event.getY() - downY;

        return (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }

    /**
     * Maps the tap's x to a column and adds it to the row's first date. Only dates in the
     * controller's current month open the dropdown, so leading and trailing days from nearby
     * months are ignored.
     */
    private void onRowTapped(View tappingView, MotionEvent event) {
        CalendarMonthRowView rowView = (CalendarMonthRowView) tappingView;
        int index = rowView.getColumnAt(event.getX());
        ZXDate zxDate = rowView.getStartZXDateOfTheRow().addDays(index);
        if (zxDate.isSameMonth(this.calendarViewController.getCurrentDate())) {
            openDropdown(rowView, zxDate, index);
        }
    }


    /**
     * Final dropdown state to apply when rows stop moving.
     */
    private enum ScrollCallbackType {
        None, Open, Close, OpenAfterClosed
    }

    /**
     * computeScroll() runs its work only while this is Scrolling, so the finish callback fires
     * once per animation.
     */
    private CalendarMonthRowView.ScrollStatus scrollStatus;
}
