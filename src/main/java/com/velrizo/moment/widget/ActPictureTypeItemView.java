/*
 * Shows an activity as a poster card with a darkening gradient overlay, type and cost labels, a
 * title, a participant count and a bottom text line. inflateView inflates the layout, caches its
 * children and then paints the label and mask backgrounds; applyBackgrounds needs the cached
 * fields, so it must come after bindViews. bindViewModel then fills the card from an
 * ActPictureTypeItemViewModel and keeps that model in a field. Refreshing does nothing, so the
 * card changes only when bindViewModel is called again.
 */
package com.velrizo.moment.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.ZXImageLoader;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.utils.XsColorUtils;
import com.velrizo.base.widget.customshapeimageview.CustomCornersRoundedRectCustomScaleTypeImageView;
import com.velrizo.moment.vm.secondary.ActPictureTypeItemViewModel;

public class ActPictureTypeItemView implements IView<ActPictureTypeItemViewModel> {
    private View rootView;
    private ImageView posterImage;
    private TextView typeView;
    private TextView costView;
    private TextView titleView;
    /**
     * Overlay view whose background receives the vertical gradient built in applyBackgrounds.
     */
    private View gradientMask;
    private TextView participantCountView;
    private TextView bottomView;
    /**
     * Most recently bound model; each bindViewModel call replaces it.
     */
    private ActPictureTypeItemViewModel viewModel;

    @Override
    public IView createView(Context context, ViewGroup parent) {
        return inflateView(context, parent);
    }

    public ActPictureTypeItemView(Context context) {
    }

    /**
     * attachToRoot is false, so the parent only provides layout params and the caller adds the
     * returned root.
     */
    public ActPictureTypeItemView inflateView(Context context, ViewGroup parent) {
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.widget_item_pic_type_act_instance, parent, false);
        bindViews();
        applyBackgrounds();
        return this;
    }

    /**
     * The gradient runs from top to bottom, starting at fully transparent black and ending at
     * black with alpha scaled by 0.5. This leaves the top of the poster untouched and darkens its
     * lower edge. A 1dp corner radius is converted to pixels.
     */
    private void applyBackgrounds() {
        GradientDrawable gradientDrawable = ViewUtils.createGradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 0x00000000, XsColorUtils.applyAlpha(0xFF000000, 0.5));
        gradientDrawable.setCornerRadius(UnitUtils.dipToPx(1.0));
        gradientMask.setBackgroundDrawable(gradientDrawable);

        // The type and cost labels get solid rounded rectangles with 1dp corners, in colours taken
        // from resources, so these backgrounds are set once per inflation rather than on every
        // bind.
        typeView.setBackgroundDrawable(ViewUtils.createRoundedRect(ResUtils.getColor(R.color.bg_label_type_on_act_poster_in_list), UnitUtils.dipToPx(1.0)));
        costView.setBackgroundDrawable(ViewUtils.createRoundedRect(ResUtils.getColor(R.color.bg_label_cost_on_act_poster_in_list), UnitUtils.dipToPx(1.0)));
    }

    /**
     * Each cast assumes the id is that widget type in the layout; a mismatch throws
     * ClassCastException while the card is inflated.
     */
    private void bindViews() {
        posterImage = (ImageView) rootView.findViewById(R.id.iv_poster);
        gradientMask = rootView.findViewById(R.id.v_gradient_mask);
        participantCountView = (TextView) rootView.findViewById(R.id.tv_participant_count);
        typeView = (TextView) rootView.findViewById(R.id.tv_type);
        costView = (TextView) rootView.findViewById(R.id.tv_cost);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        bottomView = (TextView) rootView.findViewById(R.id.tv_bottom);
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    @Override
    public void bindViewModel(final ActPictureTypeItemViewModel viewModel) {
        ActPictureTypeItemViewModel preViewModel = this.viewModel;
        this.viewModel = viewModel;

        ZXImageLoader.displayImageWithOptions(viewModel.getFormattedTitle(), posterImage,
                ImageConfig.getImageLoadingOptions());


        // Concatenating with an empty string turns the count into its string form, and a null
        // object would appear as the text "null".
        ViewUtils.setTextIfChanged(participantCountView, viewModel.getCount() + "");
        ViewUtils.setTextIfChanged(typeView, viewModel.getColor());
        ViewUtils.setTextIfChanged(costView, viewModel.getPrice());
        ViewUtils.setTextIfChanged(titleView, viewModel.getPlace());
        // Two values are joined with a spaced bar: values "A" and "B" become "A | B". If either
        // part is null, Java string concatenation inserts the text "null".
        ViewUtils.setTextIfChanged(bottomView, viewModel.getTimeText() + " | " + viewModel.getImageUrl());

        // The click handler sits on the card root, so any tap on the card reaches it.
        ViewUtils.setClickListenerNoFast(rootView, viewModel.getClickListener());
    }

    /**
     * Empty: a refresh does not rebind, and the card keeps whatever the last bindViewModel wrote.
     */
    @Override
    public void onUiRefresh() {

    }

    private void loadImageDeferred(final String url, final ImageSize targetSize, final CustomCornersRoundedRectCustomScaleTypeImageView imageView) {
        imageView.setImageResource(R.drawable.icon_image_default);
        rootView.post(new Runnable() {
            @Override
            public void run() {
                loadImage(url, targetSize, imageView);
            }
        });
    }

    private void loadImage(String url, ImageSize targetSize, CustomCornersRoundedRectCustomScaleTypeImageView imageView) {
        ZXImageLoader.displayImageWithOptions(url, imageView, ImageConfig.getImageLoadingOptions());
    }

    private int calculateAvailableWidth(int desiredWidth) {
        ViewGroup layout = (ViewGroup) posterImage.getParent();
        ViewGroup.MarginLayoutParams groupLayoutParams = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
        ViewGroup.MarginLayoutParams imageParams = (ViewGroup.MarginLayoutParams) posterImage.getLayoutParams();
        return desiredWidth - groupLayoutParams.leftMargin - groupLayoutParams.rightMargin - layout.getPaddingLeft() - layout.getPaddingRight() - imageParams.leftMargin - imageParams.rightMargin - posterImage.getPaddingLeft() - posterImage.getPaddingRight();
    }

}
