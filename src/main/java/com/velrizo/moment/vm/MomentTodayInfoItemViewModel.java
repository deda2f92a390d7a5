/*
 * Describes one row of today's info: title, icon URI, subtitle and an optional click handler,
 * bound to its view through bindUi. Factory.createWithTitle gives a title-only row.
 * createFromActInstance fills a row from an activity instance, and clicking that row opens the
 * instance's detail page. release does nothing.
 */
package com.velrizo.moment.vm;

import android.view.View;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.models.ActInstance;
import com.velrizo.moment.widget.MomentTodayInfoItemView;

public class MomentTodayInfoItemViewModel implements IViewModel {
    private MomentTodayInfoItemView view;
    private String iconUri;
    private CharSequence title;
    private CharSequence subtitle;
    private View.OnClickListener onClickListener;

    @Override
    public void bindUi(IUI ui) {
        setView((MomentTodayInfoItemView)ui);
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    /**
     * Leaves the click handler null; the four-argument form sets it too.
     */
    public MomentTodayInfoItemViewModel(CharSequence title, String iconUri,
            CharSequence subtitle) {
        this.title = title;
        this.iconUri = iconUri;
        this.subtitle = subtitle;
    }

    public MomentTodayInfoItemViewModel(CharSequence title, String iconUri,
            CharSequence subtitle, View.OnClickListener onClickListener) {
        this.title = title;
        this.iconUri = iconUri;
        this.subtitle = subtitle;
        this.onClickListener = onClickListener;
    }

    /**
     * Returned unchanged; createFromActInstance applies the crop suffix before storing.
     */
    public String getIconUri() {
        return iconUri;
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

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setView(MomentTodayInfoItemView view) {
        this.view = view;
    }

    public MomentTodayInfoItemView getView() {
        return view;
    }

    @Override
    public void release() {

    }

    public static class Factory {
        public static MomentTodayInfoItemViewModel createWithTitle(CharSequence title) {
            // Icon, subtitle and listener all stay null.
            return new MomentTodayInfoItemViewModel(title, null, null, null);
        }

        public static MomentTodayInfoItemViewModel createFromActInstance(
                final ActInstance actInstance) {
            // The title comes from the owning official account's name, the icon from the head
            // image with the crop suffix, and the subtitle from the activity's own title. The
            // official account must be non-null.
            MomentTodayInfoItemViewModel viewModel =
                    new MomentTodayInfoItemViewModel(
                            actInstance.getOfficialAccount().getName(),
                            StringUtils.withCropSuffix(actInstance.getHeadImageUrl()),
                            actInstance.getTitle(),
                            null);
            // Copied into a final local so the anonymous listener can capture it.
            final MomentTodayInfoItemViewModel finalViewModel = viewModel;
            // Assigned to the private field directly after the view model exists; the nested
            // Factory class is allowed to do this.
            viewModel.onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view is read at click time, so the row must be bound before it is
                    // clicked.
                    DetailActivity.start(finalViewModel.getView()
                            .getActivity(), actInstance);
                }
            };
            return viewModel;
        }
    }

}
