/*
 * A feed entry for a summary, built on the icon-and-text feed item with a fixed icon and accent
 * color. It keeps a second handler of the SummaryActivityViewModel kind, and onItemClick sends
 * clicks there through onFeedItemAction instead of to the base class. It can also hold an
 * attachment view and formats a relative age for display.
 */
package com.velrizo.feed.vm;

import android.text.TextUtils;

import com.velrizo.R;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.detail.widget.SummaryAttachmentItemView;
import com.velrizo.feed.SendState;
import com.velrizo.feed.vm.abs.IconTextStyleFeedItemViewModel;
import com.velrizo.feed.widget.FeedItemViewStyle;
import com.velrizo.models.FeedModel;
import com.velrizo.utils.ZXDate;

import java.util.Date;

public class SummaryFeedItemViewModel extends IconTextStyleFeedItemViewModel {
    private static final String TAG = "xs[SummaryFeedItemVM]";
    private SummaryActivityViewModel.ConcreteHandler summaryHandler;
    private SummaryAttachmentItemView attachmentView2;
    private static final int iconRes = R.drawable.icon_minutes;
    /**
     * Resolved once when the class is first initialized, so ResUtils must be able to read colors
     * at that point.
     */
    private static final int accentColor = ResUtils.getColor(R.color.event_type_blue);

    public SummaryFeedItemViewModel(FeedModel feedModel, String title,
                                    SendState sendState,
                                    FeedItemViewStyle feedItemViewStyle,
                                    IFeedItemViewModel.ConcreteHandler feedHandler,
                                    SummaryActivityViewModel.ConcreteHandler handler) {
        super(feedModel, title, sendState, feedItemViewStyle, feedHandler, iconRes, accentColor);

        summaryHandler = handler;
    }

    /**
     * Returns the attachment view. release refreshes it.
     */
    public SummaryAttachmentItemView getAttachmentView() {
        return attachmentView2;
    }

    public void setAttachmentView(SummaryAttachmentItemView attachmentView2) {
        this.attachmentView2 = attachmentView2;
    }

    @Override
    public void release() {
        super.release();
        if (getAttachmentView() != null) {
            getAttachmentView().onUiRefresh();
        }
    }

    /**
     * Uses updateTime when present, else createTime. Under five minutes it returns a fixed short
     * label; otherwise it returns StringUtils.formatLargestUnit's text with a suffix appended. It
     * returns "" when there is no model, no timestamp or an empty formatted text. Example: an
     * entry updated two hours ago gives formatLargestUnit(7200000) plus the suffix.
     */
    public String getRelativeTime() {
        if (getModel() != null) {
            String ts = "";
            if (TextUtils.isEmpty(getModel().getUpdateTime())) {
                ts = getModel().getCreateTime();
            } else {
                ts = getModel().getUpdateTime();
            }
            if (!TextUtils.isEmpty(ts)) {
                Date date = ZXDate.parse(ts);
                // A timestamp in the future gives a negative diff, which is below five minutes and
                // takes the first branch.
                long diff = System.currentTimeMillis() - date.getTime();
                if (diff < UnitUtils.minutesToMillis(5L)) {
                    return "刚刚";
                }
                String tmp = StringUtils.formatLargestUnit(diff);
                if (!TextUtils.isEmpty(tmp)) {
                    tmp += "前";
                    return tmp;
                }
            }
        }
        return "";
    }

    @Override
    public void onItemClick() {
        notifySummaryHandler();
    }

    private void notifySummaryHandler() {
        if (summaryHandler != null) {
            summaryHandler.onFeedItemAction(this, getModel());
        }
    }
}
