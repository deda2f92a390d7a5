/*
 * Renders the event editor's title bar as a live HH:mm clock, a static add/edit caption, or the
 * event's calendar name with a dropdown arrow. bindViewModel stores the model, registers this view
 * on it and calls refreshState, which rotates the arrow for the expanded flag, picks a mode
 * through setTitleStyle and then fills the caption through updateTitle; onUiRefresh repeats this
 * with the stored model. The mode field set by setTitleStyle is also read by the click listener.
 * In TIME mode a java.util.Timer ticks every second and posts text updates to the UI thread, and
 * leaving TIME mode or detaching from the window cancels it.
 */
package com.velrizo.editevent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.calendar.CalendarHolder;
import com.velrizo.editevent.vm.EditEventTopBarViewModel;
import com.velrizo.models.CalendarEventModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Description 编辑界面的标题栏 <br/>
 */
public class EditEventTopBarView extends RelativeLayout implements IView<EditEventTopBarViewModel> {

    private enum TopBarViewMode {TIME, TYPE, STATIC_TEXT}
    /**
     * Last mode applied by setTitleStyle; null until the first bind, and checked by the click
     * listener so taps only toggle expansion in TYPE mode.
     */
    private TopBarViewMode mode;

    private EditEventTopBarViewModel viewModel;

    private Context context;

    private TextView timeText, typeText;
    private ImageView dropdownIcon;
    private View titleView;

    /**
     * Created on each clock start and used only inside runnables posted to the UI thread.
     */
    private SimpleDateFormat timeFormat;
    /**
     * Non-null exactly while the clock runs, so startClock and stopClock use it as the running
     * flag.
     */
    private Timer clockTimer;

    /**
     * Starts false, matching the arrow's default rotation of 0, so setExpanded only acts on real
     * changes.
     */
    private boolean expanded;

    public EditEventTopBarView(Context context) {
        super(context);
        init(context);
    }

    public EditEventTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditEventTopBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        // Inflates into this layout with attach set to true, so the lookups below search the added
        // children.
        LayoutInflater.from(context).inflate(R.layout.widget_cc_edit_event_top_bar_central, this, true);
        timeText = (TextView) findViewById(R.id.edit_event_top_bar_text_time);
        typeText = (TextView) findViewById(R.id.edit_event_top_bar_text_type);
        dropdownIcon = (ImageView) findViewById(R.id.edit_event_top_bar_icon_dropdown);
        titleView = findViewById(R.id.edit_event_top_bar_title);
    }

    private void startClock() {
        // Keeps repeated refreshes in TIME mode from stacking timers.
        if (clockTimer == null) {
            timeFormat = new SimpleDateFormat("HH:mm");
            final Runnable updateTimeRunnable = new Runnable() {
                @Override
                public void run() {
                    String text = timeFormat.format(new Date());
                    timeText.setText(text);
                }
            };
            // Runs once at once so the clock text is filled without waiting for the first tick.
            updateTimeRunnable.run();

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Timer tasks run on the Timer's own background thread, so the text change is
                    // posted to the view's UI thread rather than touching the TextView here.
                    post(updateTimeRunnable);
                }
            };

            clockTimer = new Timer();
            // First tick after 1000 ms, then every 1000 ms; binding at 10:04:59.5 shows 10:04 at
            // once and 10:05 about a second later.
            clockTimer.schedule(task, 1000, 1000);
        }
    }

    private void stopClock() {
        if (clockTimer != null) {
            // A cancelled Timer cannot take new tasks, so the field is cleared and the next
            // startClock builds a new one.
            clockTimer.cancel();
            clockTimer = null;
        }
    }

    /**
     * Fills typeText for the given mode; TIME needs nothing here because the clock owns timeText.
     * STATIC_TEXT picks the edit or add caption from isEdit, and TYPE dereferences eventModel to
     * look up its calendar channel name.
     */
    public void updateTitle(TopBarViewMode mode, boolean isEdit, CalendarEventModel eventModel) {
        switch (mode) {
            case STATIC_TEXT: {
                ViewUtils.setTextIfChanged(typeText, isEdit ? "编辑日程" : "添加日程");
                ViewUtils.setTextSizeRes(typeText, R.dimen.font_size_19_sp);
                break;
            }
            case TYPE: {
                ViewUtils.setTextIfChanged(typeText, CalendarHolder.findChannelOrDefault(eventModel.getCalendarId()).getName());
                ViewUtils.setTextSizeRes(typeText, R.dimen.font_size_17_sp);
                break;
            }
        }
    }

    /**
     * Installed on titleView only in TYPE mode; it flips the expanded flag through the event view
     * model, so the arrow turns only when refreshState runs again.
     */
    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mode == TopBarViewMode.TYPE) {
                boolean nextState = !viewModel.isExpanded();
                viewModel.getEventViewModel().setTitleExpanded(nextState);
                viewModel.getEventViewModel().setTitleMode(1);
            }
        }
    };

    @Override
    public IView createView(Context context, ViewGroup parent) {
        return null;
    }

    @Override
    public View getAndroidView() {
        return this;
    }

    @Override
    public void onUiRefresh() {
        // Does nothing before the first bindViewModel.
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    @Override
    public void bindViewModel(EditEventTopBarViewModel viewModel) {
        this.viewModel = viewModel;
        // Gives the model its back-reference to this view before the state is drawn.
        viewModel.setView(this);

        refreshState();
    }

    /**
     * Applies the arrow rotation, then the mode, then the caption; setTitleStyle must run before
     * updateTitle because updateTitle is passed the mode it stores.
     */
    private void refreshState() {

        // 是否展开
        setExpanded(viewModel.isExpanded());

        boolean isAllDay = viewModel.getEventViewModel().isAllDay();

        // 设置 Title 相关
        setTitleStyle(
            viewModel.getEventViewModel().isTitleStatic()
                    ? TopBarViewMode.STATIC_TEXT
                    : (isAllDay ? TopBarViewMode.TIME : TopBarViewMode.TIME)
                    );

        updateTitle(mode, viewModel.getEventViewModel().isEditing(), viewModel.getEventModel());

    }

    /**
     * Returns the same listener that setTitleStyle installs in TYPE mode.
     */
    public View.OnClickListener getOnClickListener() {
        return this.titleClickListener;
    }

    // 根据参数，设置当前视图应该在什么模式
    private void setTitleStyle(TopBarViewMode mode) {

        // Stored before the switch so updateTitle and the click listener see the new mode.
        this.mode = mode;

        switch (mode) {

            case TIME: {
                timeText.setVisibility(View.VISIBLE);
                typeText.setVisibility(View.INVISIBLE);

                dropdownIcon.setVisibility(View.INVISIBLE);
                titleView.setClickable(false); // 顺便加上不可点击的 属性

                // Only TIME runs the clock; the other branches stop it so no timer keeps writing
                // to a hidden TextView.
                startClock();
                break;
            }

            case STATIC_TEXT: {
                timeText.setVisibility(View.INVISIBLE);
                typeText.setVisibility(View.VISIBLE);

                dropdownIcon.setVisibility(View.INVISIBLE);
                titleView.setClickable(false); // 顺便加上不可点击的 属性

                stopClock();
                break;
            }

            case TYPE: {
                timeText.setVisibility(View.INVISIBLE);
                typeText.setVisibility(View.VISIBLE);

                dropdownIcon.setVisibility(View.VISIBLE);
                // Setting a click listener also makes titleView clickable again after TIME or
                // STATIC_TEXT cleared it.
                titleView.setOnClickListener(titleClickListener);

                stopClock();
                break;
            }
        }

    }

    // 设置当前的 mode 是下拉或是上拉
    private void setExpanded(boolean expanded) {
        // 不一样的情况才需要额外处理
        if (expanded != this.expanded) {
            this.expanded = expanded;
            if (expanded) {
                // Half a turn points the dropdown arrow the other way while expanded.
                dropdownIcon.setRotation(180);
            } else {
                dropdownIcon.setRotation(0);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the timer thread once the view leaves the window so it stops posting updates.
        stopClock();
    }
}
