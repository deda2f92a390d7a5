/*
 * Renders a calendar title bar with a date text, a direction arrow and a loading spinner, all
 * driven by a CalendarTitleViewModel. inflateView must run before bindViewModel, because it finds
 * the child views and puts the arrow in the DISMISS state with zero alpha. Each bind, or each
 * onUiRefresh from the view model, rewrites the date text and applies the color theme. It then
 * compares the cached loadingState and arrowDirection with the model's values, so only a change
 * toggles visibility or starts the arrow's rotate-and-fade animation. The cached fields are the
 * only record of what the screen shows, so they must stay in step with the views.
 */
package com.velrizo.calendar.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.calendar.vm.CalendarTitleViewModel;
import com.velrizo.calendar.vm.CalendarTitleViewModel.ArrowDirection;
import com.velrizo.calendar.vm.CalendarTitleViewModel.LoadingState;

public class CalendarTitleView implements IView<CalendarTitleViewModel> {
    /**
     * Duration in milliseconds of the arrow's rotate-and-fade animation.
     */
    private static final int ANIMATION_DURATION = 250;

    /**
     * LIGHT_BG_THEME paints the arrow and text in dark colors; DARK_BG_THEME paints them white.
     */
    public static enum TitleColorTheme {
        LIGHT_BG_THEME, DARK_BG_THEME
    }

    private View rootView;
    private TextView timeText;
    private ImageView arrowView;
    private ProgressBar loadingBar;

    /**
     * The arrow animation in progress, or null once it has ended; starting a new animation ends
     * this one first.
     */
    public ObjectAnimator arrowAnimator;

    /**
     * Last arrow direction applied to the screen: set to DISMISS by resetArrow and compared with
     * the model on each bind.
     */
    private ArrowDirection arrowDirection;
    /**
     * Null until the first bind, so the first bind always applies the model's loading state.
     */
    private LoadingState loadingState;
    
    /**
     * Null until the first applyColorTheme call, so the first call always sets the colors.
     */
    private TitleColorTheme colorTheme;
    private CalendarTitleViewModel viewModel;

    @Override
    public IView createView(Context context, ViewGroup container) {
        // The returned IView is this object, already inflated.
        return inflateView(context, container);
    }

    public CalendarTitleView(Context context) {
    }

    /**
     * LEFT and RIGHT show the arrow fully (alpha 1); any other direction, such as DISMISS, hides
     * it (alpha 0).
     */
    private static float getArrowAlpha(ArrowDirection direction) {
        float alpha;
        switch (direction) {
        case LEFT:
        case RIGHT:
            alpha = 1.f;
            break;
        default:
            alpha = 0.f;
            break;
        }

        return alpha;
    }

    /**
     * RIGHT is 0 degrees and LEFT 180; any other direction is 90, so going from RIGHT to DISMISS
     * turns the arrow a quarter turn while it fades out.
     */
    private static float getArrowRotation(ArrowDirection direction) {
        float rotation;
        switch (direction) {
        case LEFT:
            rotation = 180.f;
            break;
        case RIGHT:
            rotation = 0.f;
            break;
        default:
            rotation = 90.f;
            break;
        }

        return rotation;
    }

    public CalendarTitleView inflateView(Context context, ViewGroup container) {
        // attachToRoot is false, so the caller must add getAndroidView() to the container itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_cc_title_bar_top__in_fragment_calendar, container, false);

        findViews();
        prepareViews();
        addListeners();
        // Must come after findViews, because it touches arrowView.
        resetArrow();

        return this;
    }

    private void prepareViews() {
    }

    private void resetArrow() {
        arrowDirection = ArrowDirection.DISMISS;
        // Only alpha is reset; the next animation sets the rotation from the from-direction's
        // value.
        hideArrow();
    }

    private void hideArrow() {
        arrowView.setAlpha(0);
    }

    private void addListeners() {
    }

    private void findViews() {

        timeText = (TextView) rootView.findViewById(R.id.tv_time);
        arrowView = (ImageView) rootView.findViewById(R.id.iv_arrow_diff_day);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    @Override
    public void bindViewModel(CalendarTitleViewModel viewModel) {
        this.viewModel = viewModel;
        // Registers this view so the model can call onUiRefresh, which rebinds the same model.
        this.viewModel.bindUi(this);
        String timeTextContent;
        // DAY accuracy shows the full date; every other accuracy shows only year and month.
        switch (viewModel.getAccuracy()) {
        case DAY:
            timeTextContent = StringUtils.formatFullDate(viewModel.getDateMillis(), StringUtils.FormatStyle.DOT);
            break;
        default:
            timeTextContent = StringUtils.formatYearMonth(viewModel.getDateMillis(), StringUtils.FormatStyle.DOT);
            break;
        }

        ViewUtils.setTextIfChanged(timeText, timeTextContent);

        applyColorTheme(viewModel.getColorTheme());

        // Views are touched only when the loading state changes, so repeated binds in the same
        // state don't restart visibility animations.
        if (loadingState != viewModel.getLoadingState()) {
            loadingState = viewModel.getLoadingState();
            switch (viewModel.getLoadingState()) {
                case LOADING:
                    ViewUtils.setVisibilityIfChanged(loadingBar, View.VISIBLE);
                    // While loading, the spinner replaces the arrow.
                    ViewUtils.setVisibilityRestoringAlpha(arrowView, View.GONE);
                    break;
                case LOADED:
                    // The arrow keeps its direction: just fade it back in, otherwise the direction animation shows it
                    if (viewModel.getArrowDirection() == this.arrowDirection
                            && viewModel.getArrowDirection() != ArrowDirection.DISMISS) {
                        ViewUtils.animateVisibility(arrowView, View.VISIBLE);
                    } else {
                        ViewUtils.setVisibilityRestoringAlpha(arrowView, View.VISIBLE);
                    }
                    ViewUtils.animateVisibility(loadingBar, View.GONE);
                    break;
                default:
                    break;
                }
        }


        // Runs after the loading block on purpose: the LOADED branch compares the model's
        // direction with the still-old cached one. Example: cached DISMISS, model RIGHT, state
        // turns LOADED; the arrow is shown at once, then animated from rotation 90, alpha 0 to
        // rotation 0, alpha 1.
        if (viewModel.getArrowDirection() != this.arrowDirection) {
            // The old direction is kept so the animation knows its starting rotation and alpha.
            ArrowDirection fromDirection = this.arrowDirection;
            this.arrowDirection = viewModel.getArrowDirection();
            animateArrow(this.arrowDirection, fromDirection);
        }
    }

    private void applyColorTheme(TitleColorTheme theme) {
        if (colorTheme != theme) {
            colorTheme = theme;
            switch (theme) {
                case LIGHT_BG_THEME:
                    arrowView.setColorFilter(ResUtils.getColor(R.color.icon_black));
                    timeText.setTextColor(ResUtils.getColor(R.color.text_valid));
                    break;
                case DARK_BG_THEME:
                    arrowView.setColorFilter(ResUtils.getColor(R.color.icon_white));
                    timeText.setTextColor(ResUtils.getColor(R.color.text_white));
                    break;
            }
        }
    }

    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    private void animateArrow(final ArrowDirection direction, ArrowDirection fromDirection) {
        // end() jumps the running animation to its final values and fires onAnimationEnd, which
        // clears the field before a new animation is built.
        if (arrowAnimator != null && arrowAnimator.isRunning()) {
            arrowAnimator.end();
        }
        // Equal directions start nothing, though a running animation has still been ended.
        if (direction != fromDirection) {
            float arrowRotationFrom = getArrowRotation(fromDirection);
            float arrowRotationTo = getArrowRotation(direction);

            float arrowAlphaFrom = getArrowAlpha(fromDirection);
            float arrowAlphaTo = getArrowAlpha(direction);

            PropertyValuesHolder rotationValues = PropertyValuesHolder.ofFloat("rotation", arrowRotationFrom, arrowRotationTo);
            PropertyValuesHolder alphaValues = PropertyValuesHolder.ofFloat("alpha", arrowAlphaFrom, arrowAlphaTo);

            arrowAnimator = ObjectAnimator.ofPropertyValuesHolder(arrowView, rotationValues, alphaValues);
            arrowAnimator.setDuration(ANIMATION_DURATION);
            arrowAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    super.onAnimationEnd(animation);
                    // Cleared so the next call sees no animation running.
                    arrowAnimator = null;
                }
            });
            arrowAnimator.start();
        }
    }
}
