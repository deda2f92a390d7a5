/*
 * Wraps the tip of a FeedModel as a feed item that holds a name, a detail text and an int
 * timestamp, which serves as its item type. It keeps no view: setView discards its argument and
 * getView returns null, so getUi also yields null. release, refresh and setTipStateProvider do
 * nothing, and getViewStyle returns null. After construction, only the send state, name and detail
 * change.
 */
package com.velrizo.feed.vm;

import com.velrizo.base.IUI;
import com.velrizo.base.utils.DateTimeUtils;
import com.velrizo.feed.SendState;
import com.velrizo.feed.widget.FeedItemViewStyle;
import com.velrizo.feed.widget.TipFeedItemView;
import com.velrizo.models.FeedModel;

public class TipFeedItemViewModel implements IFeedItemViewModel {
    private FeedModel feedModel;
    private String name;
    private String detail;
    private int timestamp;

    private SendState sendState;

    @Override
    public void bindUi(IUI iUI) {
        setView((TipFeedItemView) iUI);
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    public TipFeedItemViewModel(FeedModel model, SendState state) {
        // model and model.getTip() must be non-null, because the tip's name and detail and the
        // converted time are read while the arguments are built.
        this(model, model.getTip().name, model.getTip().detail, DateTimeUtils.toTimestamp(model.getTime()), state);
    }

    public TipFeedItemViewModel(FeedModel feedModel, String name, String detail, int timestamp, SendState state) {
        this.feedModel = feedModel;
        this.name = name;
        this.detail = detail;
        this.timestamp = timestamp;
        this.sendState = state;
    }

    public TipFeedItemView getView() {
        return null;
    }

    public void setView(TipFeedItemView view) {
    }

    @Override
    public void release() {

    }

    @Override
    public void setSendState(SendState state) {
        this.sendState = state;
    }

    @Override
    public SendState getSendState() {
        return sendState;
    }

    @Override
    public FeedItemViewStyle getViewStyle() {
        return null;
    }

    @Override
    public void setTipStateProvider(TipStateProvider provider) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public int getItemType() {
        // For items built from a model, this is the result of DateTimeUtils.toTimestamp on the
        // feed time.
        return timestamp;
    }

    @Override
    public FeedModel getModel() {
        return feedModel;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
