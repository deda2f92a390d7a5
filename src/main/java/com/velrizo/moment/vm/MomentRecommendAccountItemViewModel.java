/*
 * Holds the text and click handler for one recommended-account row, bound to its view through
 * bindUi. Factory.create fills a row from an account and wires a click that opens that account's
 * page. Factory.getInstance returns one shared, lazily made instance with every field null.
 */
package com.velrizo.moment.vm;

import android.view.View;

import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.models.OfficialAccount;
import com.velrizo.moment.widget.MomentRecommendAccountItemView;
import com.velrizo.officialaccount.activity.OfficialAccountActivity;

public class MomentRecommendAccountItemViewModel implements IViewModel {
    private MomentRecommendAccountItemView view;
    private String title;
    private String subtitle;
    private View.OnClickListener onClickListener;

    @Override
    public void bindUi(IUI ui) {
        setView((MomentRecommendAccountItemView)ui);
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    public MomentRecommendAccountItemViewModel(String title, String subtitle,
                                               View.OnClickListener onClickListener) {
        this.title = title;
        this.subtitle = subtitle;
        this.onClickListener = onClickListener;
    }

    public String getTitle() {
        // The list suffix is applied on each read, not on store, so setTitle takes the raw value.
        return StringUtils.withListSuffix(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setView(MomentRecommendAccountItemView view) {
        this.view = view;
    }

    public MomentRecommendAccountItemView getView() {
        return view;
    }

    @Override
    public void release() {

    }

    public static class Factory {
        /**
         * Shared across callers; nothing resets or replaces it once created.
         */
        private static MomentRecommendAccountItemViewModel instance;

        public static MomentRecommendAccountItemViewModel getInstance() {
            if (instance == null) {
                instance = new MomentRecommendAccountItemViewModel(
                        null, null, null);
            }
            return instance;
        }

        /**
         * The logo URL goes into the title slot and the account name into the subtitle slot, so
         * getTitle returns the logo URL with the list suffix.
         */
        public static MomentRecommendAccountItemViewModel create(
                final OfficialAccount account) {
            final MomentRecommendAccountItemViewModel viewModel =
                    new MomentRecommendAccountItemViewModel(
                            account.getLogoUrl(),
                            account.getName(),
                            null);
            // Set after construction because the listener refers to viewModel itself. It reads the
            // view at click time, so the row must be bound by then.
            viewModel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OfficialAccountActivity.start(viewModel.getView().getActivity(), account);
                }
            });
            return viewModel;
        }

    }
}
