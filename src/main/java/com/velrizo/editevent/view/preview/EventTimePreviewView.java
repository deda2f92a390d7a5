/*
 * A preview strip showing two date labels, up to two horizontal event bars, three quick-add time
 * labels and a few tappable controls. The constructors inflate the layout, cache the children,
 * attach click listeners and paint the outlined start and end time backgrounds. Every listener
 * checks viewModel for null, so taps before bindViewModel do nothing. bindViewModel registers this
 * view with the model, then trims or pads the model's event list so each of the two bars gets
 * exactly one entry, possibly null. onUiRefresh does nothing; the view changes only through
 * bindViewModel and setLocationVisible.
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
import com.velrizo.base.ISelfAndroidView;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.utils.XsColorUtils;
import com.velrizo.base.widget.ripple.OnRippleEndClickListener;
import com.velrizo.editevent.vm.EventTimePreviewViewModel;
import com.velrizo.editevent.vm.HorizontalEventViewModel;

import java.util.ArrayList;
import java.util.List;

public class EventTimePreviewView extends FrameLayout implements ISelfAndroidView<EventTimePreviewViewModel> {
    /**
     * Must not exceed the number of HorizontalEventViews that findViews puts into eventViews
     * (two), because the bind loop indexes eventViews up to this count.
     */
    public static final int MAX_VISIBLE_EVENTS = 2;
    /**
     * Computed once when the class loads: 3dp converted to pixels.
     */
    private static final int CORNER_RADIUS = UnitUtils.dipToPx(3.0);

    private EventTimePreviewViewModel viewModel;

    private TextView leftDateView;
    private TextView rightDateView;
    private List<HorizontalEventView> eventViews = new ArrayList<>();
    private TextView quickAddStartTime;
    private TextView quickAddMiddleTime;
    private TextView quickAddEndTime;
    private View goToDetailedEditView;

    private View locationIconView;
    private View locationGapView;
    private View atIconView;

    private View clickMaskBottomLeft;
    private View clickMaskBottomRight;

    public EventTimePreviewView(Context context) {
        super(context);
        initView();
    }

    public EventTimePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EventTimePreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EventTimePreviewView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.widget_horizontal_event_group, this);

        findViews();
        setupClickListeners();
        setupBackgrounds();
    }

    /**
     * The start and end labels get mirrored corner sets, each with one zero radius in a different
     * array slot. Both use a 0.5dp stroke of black at 20% alpha over the white button color. The
     * middle label keeps its layout background.
     */
    private void setupBackgrounds() {
        // BG
        quickAddStartTime.setBackgroundDrawable(ViewUtils.createRoundedRectFull(
                ResUtils.getColor(R.color.bg_btn_white),
                new float[]{0, CORNER_RADIUS, CORNER_RADIUS, CORNER_RADIUS},
                UnitUtils.dipToPx(0.5),
                XsColorUtils.applyAlpha(0xFF000000, 0.2)));

        quickAddEndTime.setBackgroundDrawable(ViewUtils.createRoundedRectFull(
                ResUtils.getColor(R.color.bg_btn_white),
                new float[]{CORNER_RADIUS, 0, CORNER_RADIUS, CORNER_RADIUS},
                UnitUtils.dipToPx(0.5),
                XsColorUtils.applyAlpha(0xFF000000, 0.2)));
    }

    private void setupClickListeners() {
        // Only this control's listener is wrapped in OnRippleEndClickListener; the others are
        // plain click listeners.
        ViewUtils.setClickListenerOrClear(goToDetailedEditView, OnRippleEndClickListener.wrap(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel != null) {
                    viewModel.goToDetailedEdit();
                }
            }
        }));

        // The whole strip is clickable. The child controls below have their own listeners, so
        // their taps go to those listeners rather than to onPreviewClicked.
        ViewUtils.setClickListenerOrClear(this, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel != null) {
                    viewModel.onPreviewClicked();
                }
            }
        });

        // The location and @ icons each append their own fixed keyword string through the same
        // appendKeyword call.
        ViewUtils.setClickListenerOrClear(locationIconView, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel != null) {
                    viewModel.appendKeyword("在");
                }
            }
        });

        ViewUtils.setClickListenerOrClear(atIconView, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel != null) {
                    viewModel.appendKeyword("@");
                }
            }
        });

        ViewUtils.setClickListenerOrClear(clickMaskBottomLeft, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel != null) {
                    viewModel.onBottomLeftClicked();
                }
            }
        });

        ViewUtils.setClickListenerOrClear(clickMaskBottomRight, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel != null) {
                    viewModel.onBottomRightClicked();
                }
            }
        });
    }

    private void findViews() {
        leftDateView = (TextView) findViewById(R.id.tv_left_date_in_time_preview);
        rightDateView = (TextView) findViewById(R.id.tv_right_date_in_time_preview);

        // The insertion order defines the index: the main event view is slot 0 and takes the first
        // event model, and the other event view is slot 1.
        HorizontalEventView mainEventView = (HorizontalEventView) findViewById(R.id.hev_main_event);
        eventViews.add(mainEventView);

        HorizontalEventView leftEventView = (HorizontalEventView) findViewById(R.id.hev_other_event1);
        eventViews.add(leftEventView);

        quickAddStartTime = (TextView) findViewById(R.id.tv_quick_add_start_time);
        quickAddMiddleTime = (TextView) findViewById(R.id.tv_quick_add_middle_time);
        quickAddEndTime = (TextView) findViewById(R.id.tv_quick_add_end_time);

        clickMaskBottomLeft = findViewById(R.id.v_click_mask_bottom_left);
        clickMaskBottomRight = findViewById(R.id.v_click_mask_bottom_right);

        goToDetailedEditView = findViewById(R.id.tv_go_to_detailed_edit);

        locationGapView = findViewById(R.id.v_gap_to_left_of_location_icon);
        locationIconView = findViewById(R.id.v_icon_location);
        atIconView = findViewById(R.id.v_icon_at);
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
    public void bindViewModel(EventTimePreviewViewModel viewModel) {
        this.viewModel = viewModel;
        // Gives the model a reference to this view before any text is set.
        viewModel.bindUi(this);

        leftDateView.setText(viewModel.getLeftDateText());
        rightDateView.setText(viewModel.getRightDateText());

        // bind 2x events
        List<HorizontalEventViewModel> fiveEventViewModels = viewModel.getEventViewModels();

        int initialEventCount = fiveEventViewModels.size();
        List<HorizontalEventViewModel> twoEventViewModels;

        if (initialEventCount > MAX_VISIBLE_EVENTS) {
            twoEventViewModels = fiveEventViewModels.subList(0, MAX_VISIBLE_EVENTS);
        } else if (initialEventCount < MAX_VISIBLE_EVENTS) {
            twoEventViewModels = new ArrayList<>();
            twoEventViewModels.addAll(fiveEventViewModels);
            int leftCount = MAX_VISIBLE_EVENTS - initialEventCount;
            while (leftCount-- > 0) {
                // A null entry makes that HorizontalEventView set itself GONE.
                twoEventViewModels.add(null);
            }
        } else {
            twoEventViewModels = fiveEventViewModels;
        }

        for (int i = 0; i < MAX_VISIBLE_EVENTS; ++i) {
            eventViews.get(i).bindViewModel(twoEventViewModels.get(i));
        }

        quickAddStartTime.setText(viewModel.getQuickAddStartTimeText());
        quickAddMiddleTime.setText(viewModel.getQuickAddMiddleTimeText());
        quickAddEndTime.setText(viewModel.getQuickAddEndTimeText());
    }

    @Override
    public void onUiRefresh() {

    }

    /**
     * The icon and its left gap are toggled together. GONE, not INVISIBLE, so hidden icons take no
     * space.
     */
    public void setLocationVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        ViewUtils.setVisibilityIfChanged(locationIconView, visibility);
        ViewUtils.setVisibilityIfChanged(locationGapView, visibility);
    }
}
