/*
 * Binds an event list row, inflated from widget_calendar_list_item, to an EventListItemViewModel
 * in the list, month and search scenes. createView inflates the layout and caches its child views
 * once. bindViewModel then copies every model value onto them, so a recycled row shows only the
 * latest model. The scene changes only where the bottom divider starts and whether a highlighted
 * row gets a striped background.
 */
package com.velrizo.calendar.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.ZXImageLoader;
import com.velrizo.base.image.ColorStripeDrawable;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.calendar.vm.EventListItemViewModel;

public class EventListItemView implements IView<EventListItemViewModel> {

    /**
     * The context is unused; the layout is inflated in createView, which has to run before
     * bindViewModel or getAndroidView.
     */
    public EventListItemView(Context context) {
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    // region Child Views
    private TextView titleView;
    private View typeColorMark;
    private TextView locationView, endTimeView, startTimeView;
    private ViewGroup rootContainer;
    private View contentContainer;
    private View rootView;
    private ImageView organizerAvatar;
    /**
     * Still filled from the model's icon and secondary icon on every bind.
     */
    private @Deprecated ImageView typeIcon;
    private View locationInfoContainer;

    // endregion

    // region UI State

    public enum Scene {
        LIST_VIEW,
        MONTH_VIEW,
        SEARCH
    }
    /**
     * The last scene applied to the divider, so its layout rule changes only when the scene
     * actually changes; it starts as null.
     */
    private Scene scene;

    private EventListItemViewModel viewModel;
    /**
     * Kept from findViews so scene changes can edit the divider's RelativeLayout rules without
     * looking the divider up again.
     */
    private RelativeLayout.LayoutParams dividerLayoutParams;

    // endregion

    @Override
    public IView createView(Context context, ViewGroup parent) {
        // Inflated against the parent for its layout params but not attached, which leaves
        // attachment to the caller.
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_calendar_list_item, parent, false);
        findViews();
        setupViews();

        return this;
    }

    private void setupViews() {
    }

    private void findViews() {
        organizerAvatar = (ImageView) rootView.findViewById(R.id.iv_organizer__in_calendar_list_item);

        titleView = (TextView) rootView.findViewById(R.id.tv_event_title__in_calendar_list_item);

        startTimeView = (TextView) rootView.findViewById(R.id.tv_start_time__in_calendar_list_item);

        endTimeView = (TextView) rootView.findViewById(R.id.tv_endtime__in_calendar_list_item);

        locationView = (TextView) rootView.findViewById(R.id.tv_location__in_calendar_list_item);

        rootContainer = (ViewGroup) rootView.findViewById(R.id.rl_root_container__in_calendar_list_item);

        typeColorMark = rootView.findViewById(R.id.v_type_color_mark__in_calendar_list_item);

        typeIcon = (ImageView) rootView.findViewById(R.id.iv_type_icon__in_calendar_list_item);

        View dividerView;
        dividerView = rootView.findViewById(R.id.v_bottom_divider__in_calendar_list_item);
        dividerLayoutParams = (RelativeLayout.LayoutParams) dividerView.getLayoutParams();


        contentContainer = rootView.findViewById(R.id.ll_content_container__in_calendar_list_item);

        locationInfoContainer = rootView.findViewById(R.id.ll_location_info_container__in_calendar_list_item);
    }

    @Override
    public void bindViewModel(EventListItemViewModel viewModel) {

        this.viewModel = viewModel;

        // A null scene keeps the divider as it was last configured.
        if (this.scene != viewModel.getScene()
                && viewModel.getScene() != null) {

            this.scene = viewModel.getScene();

            switch (viewModel.getScene()) {

                case SEARCH: {
                    // Anchor 0 clears the left alignment, so in search results the divider no
                    // longer lines up with the content container.
                    dividerLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, 0);
                    break;
                }

                default:
                    dividerLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, contentContainer.getId());
                    break;
            }
        }


        // The value of getFlags is used as the color of the type mark.
        typeColorMark.setBackgroundColor(viewModel.getFlags());
        typeIcon.setImageDrawable(viewModel.getIcon());
        typeIcon.setBackgroundDrawable(viewModel.getSecondaryIcon());

        // The avatar image is loaded from getLocation and hidden when that value is empty.
        if (TextUtils.isEmpty(viewModel.getLocation())) {
            ViewUtils.setVisibilityRestoringAlpha(organizerAvatar, View.GONE);
        } else {
            ViewUtils.setVisibilityRestoringAlpha(organizerAvatar, View.VISIBLE);
            ZXImageLoader.displayImageWithOptions(
                    viewModel.getLocation(), organizerAvatar, ImageConfig.getAvatarFadeOptions());
        }

        ViewUtils.setTextIfChanged(startTimeView, viewModel.getLabel());
        startTimeView.setTextColor(viewModel.getColor());

        ViewUtils.setTextOrHide(endTimeView, viewModel.getDetail());
        endTimeView.setTextColor(viewModel.getSecondaryColor());

        if (!TextUtils.isEmpty(viewModel.getSubtitle())) {
            ViewUtils.setVisibilityRestoringAlpha(locationInfoContainer, View.VISIBLE);
            ViewUtils.setTextIfChanged(locationView, viewModel.getSubtitle());
        } else {
            ViewUtils.setVisibilityRestoringAlpha(locationInfoContainer, View.GONE);
        }

        // A selected row fades every direct child of rootContainer to 60% and strikes through the
        // title; the else branch restores full opacity, which a recycled row needs.
        if (viewModel.isSelected()) {
            setChildrenAlpha(0.6F);
            ViewUtils.setStrikethroughText(titleView, viewModel.getTitle());
        } else {
            setChildrenAlpha(1.0F);
            ViewUtils.setTextIfChanged(titleView, viewModel.getTitle());
        }

        if (viewModel.isHighlighted()) {

            // In the search scene, a highlighted row keeps the container's current background.
            switch (viewModel.getScene()) {
                case MONTH_VIEW:
                case LIST_VIEW:
                    rootContainer.setBackgroundDrawable(ColorStripeDrawable.Factory.createForStyle(ColorStripeDrawable.Factory.Style.GRAY_TRANSPARENT));
                    break;
                case SEARCH:
                default:
                    break;
            }

        } else {
            rootContainer.setBackgroundColor(Color.TRANSPARENT);
        }

        // Rebound on every bind so clicks reach the listener of the current model.
        ViewUtils.setClickListenerNoFast(rootView, viewModel.getClickListener());
    }

    private void setChildrenAlpha(float alpha) {

        for (int i = 0; i < rootContainer.getChildCount(); i++) {
            View c = rootContainer.getChildAt(i);
            c.setAlpha(alpha);
        }
    }

    @Override
    public void onUiRefresh() {

    }
}
