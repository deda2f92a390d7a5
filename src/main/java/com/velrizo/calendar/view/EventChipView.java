/*
 * Renders one calendar event as a colored, rounded chip whose text may combine a time range, the
 * event title and the organizer name. createChipView builds a horizontal root that holds a small
 * color mark and a text view. bindViewModel then sets margins from the model's bounds, and
 * applyViewModel picks how many of those text parts fit. A one-shot global-layout listener runs
 * after layout: it hides the text if not even one line fits, and otherwise cuts it short with an
 * ellipsis. onUiRefresh rewrites only the leading time range, using the prefixLength recorded by
 * the last bind.
 */
package com.velrizo.calendar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.base.utils.CalendarColorUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.StyleUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.utils.XsColorUtils;
import com.velrizo.calendar.vm.EventChipViewModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.utils.ZXDate;

import java.util.concurrent.TimeUnit;

public class EventChipView extends IViewDefault<EventChipViewModel> {
    /**
     * Size in pixels of each side of the color mark, computed once when the class loads.
     */
    private static final int dotSize = UnitUtils.dipToPx(4.0);
    /**
     * Stroke width of the chip outline, used by both background variants in applyViewModel.
     */
    private static final int strokeWidth = UnitUtils.dipToPx(0.5);

    private EventChipViewModel viewModel;
    private LinearLayout rootLayout;
    private TextView titleView;
    private View colorMarkView;

    // length of the time prefix at the start of the chip text, 0 if the text starts with the title
    private int prefixLength;

    @Override
    public IView createView(Context context, ViewGroup parent) {
        return createChipView(context, parent);
    }

    public EventChipView(Context context) {
        super(context);
    }

    /**
     * Takes the available width from instance.flags and the available height from
     * instance.revision minus instance.sequence, each less the text view padding. It then
     * estimates the pixel heights of the time line, the title and the organizer line to choose the
     * text.
     */
    private void applyViewModel(final EventChipViewModel viewModel) {
        final CalendarInstance instance = viewModel.getInstance();
        // background stroke
        Drawable background;
        // An undecided self-attendee gets the instance drawable layered under a transparent
        // rounded rect with a 25% alpha stroke; every other instance gets a filled rounded rect
        // with the same stroke.
        if (instance.isSelfAttendeeUndecided()) {
            final Drawable instanceDrawable = CalendarColorUtils.getInstanceDrawable(instance);
            final Drawable stroke = ViewUtils.createRoundedRectWithStroke(Color.TRANSPARENT,
                    0, strokeWidth, XsColorUtils.applyAlpha(CalendarColorUtils.getInstanceBackgroundColor(instance), 0.25));
            background = new LayerDrawable(new Drawable[]{instanceDrawable, stroke});
        } else {
            background = ViewUtils.createRoundedRectWithStroke(CalendarColorUtils.getInstanceColor(instance), 0, strokeWidth, XsColorUtils.applyAlpha(CalendarColorUtils.getInstanceBackgroundColor(instance), 0.25));
        }
        rootLayout.setBackgroundDrawable(background);

        colorMarkView.setBackgroundColor(CalendarColorUtils.getInstanceBackgroundColor(instance));

        final String timeText = formatTimeRange(viewModel);

        final Paint paint = titleView.getPaint();
        final float timeTextWidth = paint.measureText(timeText);

        final int paddingV = titleView.getPaddingTop() + titleView.getPaddingBottom();
        final int paddingH = titleView.getPaddingLeft() + titleView.getPaddingRight();

        // Floored at 1 so the integer divisions below can never divide by zero when the padding
        // meets or exceeds the width.
        int maxLineWidth = Math.max(instance.flags - paddingH, 1);
        // Despite the name, this is a pixel height: every comparison below tests summed line
        // heights in pixels against it.
        int maxLineCount = instance.revision - instance.sequence - paddingV;

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        final float fontHeight = fontMetrics.bottom - fontMetrics.top;

        if (maxLineWidth == 0) {
            Log.d("", "oldBind() called with: viewModel = [" + viewModel + "]");
        }
        // The line count is the integer-truncated text width divided by the line width, plus one,
        // times the font height. A 250 px title with a 100 px line width gives 250 / 100 + 1 = 3
        // lines, so 48 px at a 16 px font height.
        float titleHeight = (instance.title == null)
                ? 0
                : ((int) paint.measureText(instance.title) / maxLineWidth + 1) * fontHeight;

        String attendeeInfo;
        if (TextUtils.isEmpty(instance.organizerName)) {
            attendeeInfo = "";
        } else {
            attendeeInfo = "\n" + instance.organizerName;
        }
        // An empty organizer string still measures as one line here, so attendeeInfoHeight is
        // never below fontHeight.
        float attendeeInfoHeight = ((int) paint.measureText(attendeeInfo) / maxLineWidth + 1) * fontHeight;

        this.prefixLength = 0;

        // whether the time range fits on one line
        String newText;
        // Example with a 16 px font height and a one-line title and organizer: a 60 px budget fits
        // 16 + 16 + 16 = 48, so all three parts show, while a 40 px budget keeps only the time and
        // title. When the time range is wider than one line it is dropped, so prefixLength stays
        // 0.
        if (timeTextWidth < maxLineWidth) {
            // if we can display the organizer name
            if (attendeeInfoHeight + (fontHeight + titleHeight) < maxLineCount) {
                newText = timeText + '\n' + instance.title + attendeeInfo;
                this.prefixLength = timeText.length();
            } else {
                if (titleHeight + fontHeight < maxLineCount) {
                    newText = timeText + '\n' + instance.title;
                    this.prefixLength = timeText.length();
                } else {
                    newText = instance.title;
                }
            }
        } else {
            // if we can display the organizer name
            if (titleHeight + attendeeInfoHeight < maxLineCount) {
                newText = instance.title + attendeeInfo;
            } else {
                newText = instance.title;
            }
        }

        applyChipText(newText);

        // Computed before the listener so the truncation step can reapply the strikethrough at the
        // title's position in the untruncated text.
        final int beginIndex = instance.title == null ? -1 : newText.indexOf(instance.title);
        final int endIndex = instance.title == null ? -1 : instance.title.length();

        // hasAlarm drives both this dimming and the title strikethrough in applyChipText.
        StyleUtils.setDimmed(rootLayout, instance.hasAlarm);

        titleView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed on its first call so each bind truncates once; every bind adds a
                        // fresh listener because the previous one is already gone.
                        titleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        // Whole lines of fontHeight that fit in the laid-out height inside the
                        // padding; for example, 52 px minus 4 px of padding, divided by 16 px,
                        // gives 3.
                        final int availableLineCount = Math.max((int) ((titleView.getHeight() - titleView.getPaddingTop() - titleView.getPaddingBottom()) / fontHeight), 0);

                        int visibility = availableLineCount < 1
                                ? View.GONE : View.VISIBLE;

                        if (visibility == View.VISIBLE) {
                            final float textSize = titleView.getTextSize();
                            final int maxWidth = titleView.getWidth() - titleView.getPaddingLeft() - titleView.getPaddingRight();

                            // Each character is measured only when the width is narrower than the
                            // text size; if any single character is wider than the width, the view
                            // is hidden.
                            if (maxWidth < textSize) {
                                for (int i = 0; i < titleView.getText().length(); i++) {
                                    final float textWidth = titleView.getPaint().measureText(titleView.getText(), i, i+1);
                                    if (textWidth > maxWidth) {
                                        visibility = View.GONE;
                                        break;
                                    }
                                }
                            }
                        }

                        ViewUtils.setVisibilityRestoringAlpha(titleView, visibility);

                        if (titleView.getVisibility() == View.VISIBLE
                                && titleView.getLineCount() > availableLineCount) {
                            Layout layout = titleView.getLayout();
                            if (layout != null) {

                                // Keeps the text up to the end of layout line availableLineCount -
                                // 2, so with 3 available lines the first two lines stay and the
                                // ellipsis takes the third.
                                int subStrEndIndex = layout.getLineEnd(availableLineCount - 2);

                                final CharSequence t1 = titleView.getText().subSequence(0, subStrEndIndex);
                                String newText = t1.toString() + StringUtils.ELLIPSIS;

                                if (instance.hasAlarm && instance.title != null) {
                                    // beginIndex is clamped to the truncated length so a title cut
                                    // by the ellipsis does not index past the new text.
                                    ViewUtils.setStrikethroughRange(titleView, newText,
                                            Math.min(beginIndex, newText.length()), endIndex);
                                } else {
                                    ViewUtils.setTextIfChanged(titleView, newText);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Each end of the range comes from the view model's time range when that is set. Otherwise the
     * instance's own time is used on the day it starts or ends, and the day boundary on other
     * days, so a middle day of a multi-day event reads "00:00 - 24:00".
     */
    private String formatTimeRange(EventChipViewModel viewModel) {

        final CalendarInstance instance = viewModel.getInstance();
        final ZXDate dateObject = viewModel.getDate();
        final Long rangeBeginTime = viewModel.getTimeRange()[0];
        final Long rangeEndTime = viewModel.getTimeRange()[1];

        final Long beginTime = rangeBeginTime == null
                ? Long.valueOf((instance.startDay == dateObject.getJulianDay()) ? instance.beginTime
                        : dateObject.startOfDaySeconds()) : rangeBeginTime;
        final Long endTime = rangeEndTime == null
                ? Long.valueOf((instance.endDay == dateObject.getJulianDay()) ? instance.endTime
                        : dateObject.startOfNextDaySeconds()) : rangeEndTime;

        // Times are held in seconds and converted to milliseconds for formatting.
        final String beginTimeText = StringUtils.formatTime(TimeUnit.SECONDS.toMillis(beginTime));
        String endTimeText = StringUtils.formatTime(TimeUnit.SECONDS.toMillis(endTime));
        // an end at midnight is shown as 24:00
        if (endTimeText.equals("00:00")) {
            // A range ending at the start of the next day would read 22:00 - 00:00; it is shown as
            // 22:00 - 24:00 instead.
            endTimeText = "24:00";
        }

        return beginTimeText + " - " + endTimeText;
    }

    /**
     * Strikes through the title inside the full text when the instance has its alarm flag and a
     * title; otherwise sets plain text, skipping the update when the text is unchanged.
     */
    private void applyChipText(String newText) {
        final CalendarInstance instance = viewModel.getInstance();

        if (instance.hasAlarm && instance.title != null) {
            final int beginIndex = newText.indexOf(instance.title);
            final int endIndex = instance.title.length();
            ViewUtils.setStrikethroughRange(titleView, newText, beginIndex, endIndex);
        } else {
            ViewUtils.setTextIfChanged(titleView, newText);
        }
    }

    /**
     * The child views must exist before setupLayout and bindTag run, because those calls
     * dereference rootLayout, titleView and view.
     */
    public EventChipView createChipView(Context context, ViewGroup parent) {
        createChildViews(context);
        initContext(context);
        setupClickListener();
        setupLayout();
        bindTag();
        return this;
    }

    private void bindTag() {
        // Lets code that holds only the Android view get back to this wrapper through the
        // id_for_iview tag.
        view.setTag(R.id.id_for_iview, this);
    }

    private void setupLayout() {
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(dotSize, dotSize);
        colorMarkView.setLayoutParams(p);
        // Hidden at setup; applyViewModel only recolors it.
        ViewUtils.setVisibilityRestoringAlpha(colorMarkView, View.GONE);

        setupTextStyle();
    }

    private void setupTextStyle() {
        titleView.setTextColor(ResUtils.getColor(R.color.text_valid));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResUtils.getDimensionPixelSize(R.dimen.font_size_12_sp));
        titleView.setTypeface(Typeface.SANS_SERIF);

        // These paddings feed the width and height budgets computed in applyViewModel.
        int paddingLeft = ResUtils.getDimensionPixelSize(R.dimen.calendar_day_body_event_chip_view_text_top_padding);
        titleView.setPadding(paddingLeft, UnitUtils.dipToPx(2.0), paddingLeft, UnitUtils.dipToPx(2.0));
    }

    private void createChildViews(Context context) {
        rootLayout = new LinearLayout(context);
        rootLayout.setId(R.id.rl_root_container);

        // Insets the chip content by the day body's chip spacing on every side.
        int padding = CalendarDayBodyPageView.chipEventSpacing;
        rootLayout.setPadding(padding, padding, padding, padding);

        colorMarkView = new View(context);
        titleView = new AppCompatTextView(context);

        // rootLayout becomes the inherited view field that bindTag and bindViewModel tag.
        this.view = rootLayout;

        rootLayout.addView(colorMarkView);
        rootLayout.addView(titleView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void setupClickListener() {
        ViewUtils.setClickListenerNoFast(rootLayout, new View.OnClickListener() {
            @Override
            public void onClick(View __v) {
                // Clicks before the first bind find no view model and are ignored; later clicks go
                // to whichever model is bound at the moment of the click.
                if (viewModel != null) {
                    viewModel.performClick(__v);
                }
            }
        });
    }

    public void initContext(Context ctx) {
    }

    @Override
    public void bindViewModel(EventChipViewModel viewModel) {
        // The previous model is kept only to decide whether the root view's tag needs rewriting.
        final EventChipViewModel oldViewModel = this.viewModel;
        this.viewModel = viewModel;

        // Margins are applied before the text is chosen, so the layout pass that triggers the
        // listener uses the new bounds.
        applyLayoutMargins(viewModel.getBounds());
        applyViewModel(viewModel);

        // tag the root view with the newly bound view model
        if (oldViewModel != viewModel) {
            this.view.setTag(R.id.id_for_iviewmodel, viewModel);
        }
    }

    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            refreshText(viewModel);
        }
    }

    private void refreshText(EventChipViewModel viewModel) {
        // Only text that starts with a time range is rewritten, and the rest of the current text
        // is kept. With the prefix "09:00 - 10:00" (13 characters) and the text "09:00 -
        // 10:00\nStandup", the fresh time range is joined to "\nStandup".
        if (prefixLength >= 1) {
            final String timeText = formatTimeRange(viewModel);
            final String text = titleView.getText().toString();

            if (prefixLength <= text.length()) {
                applyChipText(timeText + text.substring(prefixLength, text.length()));
            }
        }
    }

    /**
     * Reuses the view's current MarginLayoutParams, or a zero-sized FrameLayout one when none
     * exists, and copies the bounds into its margins through rectToMargins.
     */
    private void applyLayoutMargins(Rect newContainerBounds) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getAndroidView()
                .getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(0, 0);
        }

        ViewUtils.rectToMargins(newContainerBounds, lp);

        // Params edited in place are not picked up on their own, so requestLayout is called
        // explicitly; newly created params go through setLayoutParams, which requests layout
        // itself.
        if (getAndroidView().getLayoutParams() != lp) {
            getAndroidView().setLayoutParams(lp);
        } else {
            getAndroidView().requestLayout();
        }
    }
    
}
