/*
 * Holds the state of one detail-list row: title, subtitle, main and extra click listeners, a fixed
 * icon drawable, an icon provider, a divider, and visibility flags. Both resource-id constructors
 * turn the id into a TintDrawableResVM tinted with the gray icon color and use it as the provider.
 * The provider constructor takes the caller's provider directly. bindUi casts the UI to
 * DetailNewStyleItemView and passes it to bindView, which is empty. getUi returns createView's
 * null.
 */
package com.velrizo.detail.vm;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.velrizo.R;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.fp.Provider;
import com.velrizo.base.image.TintDrawableResVM;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.widget.divider.DividerViewModel;
import com.velrizo.detail.widget.DetailNewStyleItemView;

public class DetailNewStyleItemViewModel implements IViewModel {

    /**
     * A single static instance built when the class initializes, so UnitUtils and ResUtils are
     * called at that moment. It is 0.5dp thick, has 16dp at array positions 0 and 2, and uses the
     * gray divider color.
     */
    private static final DividerViewModel defaultDivider = new DividerViewModel(
        UnitUtils.dipToPx(0.5),
        new int[]{ UnitUtils.dipToPx(16.0), 0,
            UnitUtils.dipToPx(16.0), 0 },
        ResUtils.getColor(R.color.divider_gray_3), 0);

    private CharSequence title, subtitle;
    private View.OnClickListener clickListener, extraClickListener;
    /**
     * Null unless the five-argument constructor or setIcon supplies a drawable. It is kept
     * separately from iconProvider.
     */
    private Drawable icon = null;
    private Provider<Drawable> iconProvider;
    /**
     * Every item starts by pointing at the same shared default divider. setDivider swaps the
     * reference for one item only and leaves the shared instance untouched.
     */
    private DividerViewModel divider = defaultDivider;
    private boolean showDivider = true;
    private boolean hidden = false;

    @Override
    public void bindUi(IUI ui) {
        DetailNewStyleItemView view = (DetailNewStyleItemView) ui;
        bindView(view);
    }

    @Override
    public IUI getUi() {
        return createView();
    }

    public DetailNewStyleItemViewModel(int iconResId, CharSequence title, View.OnClickListener clickListener) {
        this.title = title;
        this.clickListener = clickListener;

        initIcon(iconResId);
    }

    /**
     * Sets both the explicit drawable and the tinted provider built from iconResId, so this row
     * carries two icon sources.
     */
    public DetailNewStyleItemViewModel(int iconResId, CharSequence title,
        View.OnClickListener clickListener, Drawable drawableIcon,
        View.OnClickListener extraClickListener) {
        this.title = title;
        this.clickListener = clickListener;
        this.icon = drawableIcon;
        this.extraClickListener = extraClickListener;

        initIcon(iconResId);
    }

    /**
     * Overwrites iconProvider with a provider that tints the resource in icon_gray.
     */
    private void initIcon(int iconResId) {
        iconProvider = new TintDrawableResVM(iconResId,
            ResUtils.getColor(R.color.icon_gray));
    }

    /**
     * This constructor leaves the click listeners and the icon null.
     */
    public DetailNewStyleItemViewModel(Provider<Drawable> iconProvider, CharSequence title) {
        this.iconProvider = iconProvider;
        this.title = title;
    }

    public void bindView(DetailNewStyleItemView view) {

    }

    public DetailNewStyleItemView createView() {
        return null;
    }

    @Override
    public void release() {

    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public DividerViewModel getDivider() {
        return divider;
    }

    public void setDivider(DividerViewModel divider) {
        this.divider = divider;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
    }

    public Provider<Drawable> getIconProvider() {
        return iconProvider;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public View.OnClickListener getExtraClickListener() {
        return extraClickListener;
    }

    public void setExtraClickListener(View.OnClickListener extraClickListener) {
        this.extraClickListener = extraClickListener;
    }
}
