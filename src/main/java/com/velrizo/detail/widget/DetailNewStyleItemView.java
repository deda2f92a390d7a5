/*
 * Renders one row of the detail page: a leading icon, a title, an optional subtitle, an optional
 * trailing icon and an optional divider. Each constructor calls init, which inflates the content
 * once through the overridable createContentView, looks up the child views and attaches the
 * content to this frame. bindViewModel then drives everything from the view model. A null model
 * hides the row. Whether a click listener is present decides clickability, the ripple background
 * and the trailing icon. An empty subtitle switches the text block to the larger vertical margins.
 */
package com.velrizo.detail.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.DividerView;
import com.velrizo.detail.vm.DetailNewStyleItemViewModel;

/**
 * 详情页面的一行条目
 */
public class DetailNewStyleItemView<T extends DetailNewStyleItemViewModel> extends FrameLayout implements IView<T> {

    /**
     * 16dp converted to pixels once, when the class loads; used as the square size of the default
     * trailing icon.
     */
    private static final int ICON_SIZE = UnitUtils.dipToPx(16.0);

    /**
     * This is the text container inside the inflated layout, not this frame; updateMargins changes
     * its margins, and subclasses may read it.
     */
    protected View rootView;
    private View contentView;
    private View iconView;
    private TextView titleView, descView;

    private View iconDescContainer;
    private ImageView iconDescImage;

    /**
     * A boxed Boolean that starts as null, so the first updateMargins call never matches it and
     * always applies margins.
     */
    private Boolean lastSpacingFlag;
    /**
     * Looked up by id and stays null when the inflated layout has no cc_divider, so binding checks
     * it first.
     */
    @Nullable private DividerView dividerView;

    @Override
    public IView createView(Context context, ViewGroup viewGroup) {
        return inflateView(context, viewGroup);
    }

    public DetailNewStyleItemView(Context context) {
        super(context);
        init(context);
    }

    public DetailNewStyleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DetailNewStyleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DetailNewStyleItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * inflateView receives this frame only as the inflation parent; the content is created without
     * being attached, so addView attaches it here exactly once.
     */
    public void init(Context context) {
        inflateView(context, this);
        addView(contentView);
    }

    /**
     * The null check makes repeated calls, such as createView after construction, return the same
     * instance without inflating again.
     */
    public DetailNewStyleItemView inflateView(Context context, ViewGroup parent) {

        if (this.contentView == null) {
            contentView = createContentView(context, parent);
            bindViews();
            onViewInflated();
        }

        return this;
    }

    /**
     * Subclasses override this to change the layout. It runs from the superclass constructor, so
     * an override must not rely on subclass fields, which are not yet initialised at that point.
     * The replacement layout must still contain the ids that bindViews looks up.
     */
    protected View createContentView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.widget_detail_item_new_style, parent, false);
    }

    private void onViewInflated() {
    }

    private void bindViews() {

        iconView = contentView.findViewById(R.id.v_icon);
        rootView = contentView.findViewById(R.id.ll_texts_container);
        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        descView = (TextView) contentView.findViewById(R.id.tv_desc);

        iconDescImage = (ImageView) contentView.findViewById(R.id.iv_icon_desc);
        iconDescContainer = contentView.findViewById(R.id.fl_container_icon_desc);

        dividerView = (DividerView) contentView.findViewById(R.id.cc_divider);
    }

    @Override
    public View getAndroidView() {
        return contentView;
    }

    @Override
    public void onUiRefresh() {

    }

    /**
     * The click listener decides three things together: whether the row is clickable, whether the
     * trailing icon container is visible, and whether the row gets a ripple background or none.
     */
    @Override
    public void bindViewModel(T viewModel) {
        if (viewModel == null) {
            ViewUtils.setVisibilityIfChanged(contentView, View.GONE);
        } else {
            ViewUtils.setVisibilityIfChanged(contentView, View.VISIBLE);

            // icon部分
            iconView.setBackgroundDrawable(viewModel.getIconProvider().provide());

            // 标题部分
            bindTitle(viewModel);

            // 右侧 icon 部分
            final int iconVisible = viewModel.getClickListener() != null ? View.VISIBLE : View.GONE;
            // A row without a click listener gets its listener cleared and setClickable(false), so
            // a reused view does not keep the behaviour of an earlier model.
            ViewUtils.setClickListenerOrClear(contentView, viewModel.getClickListener());
            contentView.setClickable( viewModel.getClickListener() != null);

            ViewUtils.setVisibilityIfChanged(iconDescContainer, iconVisible);
            if (iconVisible == View.VISIBLE) {
                final ViewGroup.LayoutParams params = iconDescImage.getLayoutParams();
                // A custom icon keeps its own size through WRAP_CONTENT. The default icon_more is
                // forced to ICON_SIZE square. requestLayout runs only when the params actually
                // change.
                if (viewModel.getIcon() != null) {
                    iconDescImage.setImageDrawable(viewModel.getIcon());

                    if (params.width != ViewGroup.LayoutParams.WRAP_CONTENT
                            || params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        iconDescImage.requestLayout();
                    }

                } else {
                    iconDescImage.setImageResource(R.drawable.icon_more);

                    // For example, a row that last showed a custom icon has WRAP_CONTENT params.
                    // Falling back to icon_more sets both sides to ICON_SIZE and triggers one
                    // layout pass; binding again leaves the params untouched.
                    if (params.width != ICON_SIZE || params.height != ICON_SIZE) {
                        params.width = ICON_SIZE;
                        params.height = ICON_SIZE;
                        iconDescImage.requestLayout();
                    }
                }
                // 可点击时设置background
                ViewUtils.setRippleBackground(contentView);

                // The trailing image can carry its own listener, separate from the row listener;
                // passing null clears it.
                ViewUtils.setClickListenerOrClear(iconDescImage, viewModel.getExtraClickListener());
            } else {
                // Removes the ripple that a clickable model may have set earlier on this reused
                // view.
                contentView.setBackgroundDrawable(null);
            }

            if (dividerView != null) {
                dividerView.bindViewModel(viewModel.getDivider());
            }

            // The title is single-line exactly when the model reports isShowDivider.
            titleView.setSingleLine(viewModel.isShowDivider());

            // 子标题部分
            if (TextUtils.isEmpty(viewModel.getSubtitle())) {
                // With no subtitle the title stands alone, so the container gets the larger
                // spacing.
                ViewUtils.setVisibilityIfChanged(descView, View.GONE);
                updateMargins(true);
            } else {
                // setTextOrHide is given a non-empty subtitle here, so the description is shown.
                ViewUtils.setTextOrHide(descView, viewModel.getSubtitle());
                updateMargins(false);
            }

        }
    }

    public void bindTitle(DetailNewStyleItemViewModel viewModel) {
        ViewUtils.setTextIfChanged(titleView, viewModel.getTitle());
    }

    @SuppressWarnings("WeakerAccess")
    protected void updateMargins(@NonNull Boolean needMoreSpacing) {
        // needMoreSpacing must not be null because equals is called on it. Repeating the same flag
        // skips both the params change and requestLayout.
        if (!needMoreSpacing.equals(lastSpacingFlag)) {
            lastSpacingFlag = needMoreSpacing;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
            // true gives 17dp top and 16dp bottom; false gives 7dp top and 8dp bottom. The
            // rootView layout params must be MarginLayoutParams for the cast to succeed.
            params.topMargin = UnitUtils.dipToPx(needMoreSpacing ? 17.0 : 7.0);
            params.bottomMargin = UnitUtils.dipToPx(needMoreSpacing ? 16.0 : 8.0);
            rootView.requestLayout();
        }
    }
}
