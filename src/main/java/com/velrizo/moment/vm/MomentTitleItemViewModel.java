/*
 * Describes a title row: icon URI, title, subtitle, a display style and three optional click
 * handlers, bound to its view through bindUi. The short constructor builds a plain row from a
 * drawable resource. createActivityCountItem builds an account row with a new-activity count and
 * the MORE style. release asks the bound view, if any, to redraw from these fields.
 */
package com.velrizo.moment.vm;

import android.view.View;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.models.OfficialAccount;
import com.velrizo.moment.widget.MomentTitleItemView;
import com.velrizo.officialaccount.activity.OfficialAccountActivity;

import java.util.Locale;

public class MomentTitleItemViewModel implements IViewModel {

    /**
     * Format with one integer placeholder, filled with the activity count.
     */
    private static final String NEW_ACTIVITIES_FORMAT = "· %d个新活动";
    private MomentTitleItemView view;
    private String iconUri;
    private CharSequence title;
    private CharSequence subtitle;
    private View.OnClickListener clickListener;
    private View.OnClickListener moreClickListener;
    private View.OnClickListener subClickListener;
    private MomentTitleItemView.Style style;

    @Override
    public void bindUi(IUI ui) {
        setView((MomentTitleItemView)ui);
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    public MomentTitleItemViewModel(int iconRes, CharSequence title) {
        this("drawable://" + iconRes, title, null, MomentTitleItemView.Style.NONE,
                null, null, null);
    }

    public MomentTitleItemViewModel(String iconUri, CharSequence title,
            CharSequence subtitle, MomentTitleItemView.Style style,
            View.OnClickListener clickListener,
            View.OnClickListener moreClickListener,
            View.OnClickListener subClickListener) {
        this.iconUri = iconUri;
        this.title = title;
        this.subtitle = subtitle;
        this.style = style;
        this.clickListener = clickListener;
        this.moreClickListener = moreClickListener;
        this.subClickListener = subClickListener;
    }

    public static MomentTitleItemViewModel createActivityCountItem(
            final OfficialAccount account,
            int count,
            View.OnClickListener moreClickListener) {
        // Formats the count with the default locale; for a count of 3 the placeholder becomes 3.
        String subTitle = String.format(
                Locale.getDefault(), NEW_ACTIVITIES_FORMAT, count);
        // The main click listener is passed as null here and set below, because it needs a
        // reference to the finished view model.
        final MomentTitleItemViewModel viewModel = new MomentTitleItemViewModel(
                account.getLogoUrl(), account.getName(), subTitle,
                MomentTitleItemView.Style.MORE,
                null, moreClickListener, null);
        viewModel.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the view only when clicked, so the row must be bound before a click. It
                // opens the page of the captured account.
                OfficialAccountActivity.start(viewModel.getView().getActivity(), account);
            }
        });
        return viewModel;
    }

    public MomentTitleItemView getView() {
        return view;
    }

    public void setView(MomentTitleItemView view) {
        this.view = view;
    }

    @Override
    public void release() {
        // Skipped until a view has been bound.
        if (view != null) {
            view.onUiRefresh();
        }
    }

    public String getIconUri() {
        return StringUtils.withListSuffix(iconUri);
    }

    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
    }

    public View.OnClickListener getMoreClickListener() {
        return moreClickListener;
    }

    public void setMoreClickListener(View.OnClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    public MomentTitleItemView.Style getStyle() {
        return style;
    }

    public void setStyle(MomentTitleItemView.Style style) {
        this.style = style;
    }

    public View.OnClickListener getSubClickListener() {
        return subClickListener;
    }

    public void setSubClickListener(View.OnClickListener subClickListener) {
        this.subClickListener = subClickListener;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
