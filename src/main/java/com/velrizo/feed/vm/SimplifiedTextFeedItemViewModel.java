/*
 * Wraps one text feed entry for display: the FeedModel, its text, a day index derived from the
 * creation time, the send state and a handler, paired with a SimplifiedTextFeedItemView attached
 * through bindUi. User actions go outward through the handler: showCopyChoices builds a one-item
 * choice list for copying, and refresh hands the model to the handler's onMoreClicked. release
 * asks the attached view to refresh itself.
 */
package com.velrizo.feed.vm;

import android.view.View;

import com.velrizo.base.IUI;
import com.velrizo.base.utils.ClipboardUtils;
import com.velrizo.base.utils.DateTimeUtils;
import com.velrizo.base.widget.ChoicesDialog;
import com.velrizo.feed.SendState;
import com.velrizo.feed.widget.FeedItemViewStyle;
import com.velrizo.feed.widget.left.SimplifiedTextFeedItemView;
import com.velrizo.models.FeedModel;

public class SimplifiedTextFeedItemViewModel implements IFeedItemViewModel {
    private int timestamp;
    private FeedModel model;
    private String text;
    private SendState sendState;
    private SimplifiedTextFeedItemView view;
    private ConcreteHandler handler;

    public SimplifiedTextFeedItemViewModel(FeedModel model, String text, int timestamp,
                                           SendState sendState, ConcreteHandler handler) {
        this.sendState = sendState;
        this.text = text;
        this.timestamp = timestamp;
        this.model = model;
        this.handler = handler;
    }

    public SimplifiedTextFeedItemViewModel(FeedModel feedModel, SendState sendState, ConcreteHandler handler) {
        // The text comes from feedModel.getText(), and the timestamp is whatever
        // DateTimeUtils.parseDayIndex returns for the create time; feedModel is dereferenced
        // before the other constructor runs, so it must not be null here.
        this(feedModel, feedModel.getText(), DateTimeUtils.parseDayIndex(feedModel.getCreateTime()), sendState, handler);
    }

    public void showCopyChoices(final String copyText) {
        // Without a handler there is nothing to show the choices, so the request is dropped
        // silently.
        if (null == handler) {
            return;
        }
        ChoicesDialog.ChoiceViewModel choiceViewModel = new ChoicesDialog.ChoiceViewModel();
        choiceViewModel.addItem(new ChoicesDialog.ChoiceItemViewModel("复制", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // copyText is captured when the choice list is built, so later setText calls do
                // not change what this choice copies.
                ClipboardUtils.copyText(copyText);
            }
        }));
        handler.onChoiceSelected(choiceViewModel);
    }

    public IFeedItemViewModel.ConcreteHandler getHandler() {
        return handler;
    }

    public void setHandler(IFeedItemViewModel.ConcreteHandler handler) {
        this.handler = handler;
    }

    @Override
    public void bindUi(IUI ui) {
        setView((SimplifiedTextFeedItemView) ui);
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    @Override
    public void setSendState(SendState sendState) {
        this.sendState = sendState;
    }

    @Override
    public SendState getSendState() {
        return sendState;
    }

    @Override
    public void setTipStateProvider(TipStateProvider tipStateProvider) {
    }

    public void setView(SimplifiedTextFeedItemView view) {
        this.view = view;
    }

    public SimplifiedTextFeedItemView getView() {
        return view;
    }

    @Override
    public void release() {
        if (view != null) {
            view.onUiRefresh();
        }
    }

    @Override
    public FeedItemViewStyle getViewStyle() {
        return null;
    }

    @Override
    public void refresh() {
        // Both are required because onMoreClicked receives the model together with this view
        // model.
        if (model != null && handler != null) {
            handler.onMoreClicked(model, this);
        }
    }

    @Override
    public int getItemType() {
        return timestamp;
    }

    @Override
    public FeedModel getModel() {
        return model;
    }

    public String getText() {
        return text;
    }

    public void setText(String content) {
        text = content;
    }
}
