/*
 * Holds the display state of one text feed entry and passes user actions to a ConcreteHandler. It
 * is built either from raw strings or from a FeedModel, whose sender, content and time it copies
 * into fields. The view is attached later through bindUi, and getUi returns it. The copy menu,
 * header taps and refresh call the handler only when it is set; the bottom bar view model is
 * rebuilt from the current model, handler and tip provider each time it is requested.
 */
package com.velrizo.feed.vm;

import android.support.annotation.NonNull;
import android.view.View;

import com.velrizo.base.IUI;
import com.velrizo.base.utils.ClipboardUtils;
import com.velrizo.base.utils.DateTimeUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.widget.ChoicesDialog;
import com.velrizo.feed.SendState;
import com.velrizo.feed.widget.FeedItemViewStyle;
import com.velrizo.feed.widget.left.LeftTextFeedItemView;
import com.velrizo.models.FeedModel;
import com.velrizo.utils.ZXDate;

public class TextFeedItemViewModel implements IFeedItemViewModel {
    private static final String TAG = "xs[TextFeedItemVM]";
    private LeftTextFeedItemView view;
    private boolean visible = true;
    private String senderName;
    private String senderAvatar;
    private String timeText;
    /**
     * Returned unchanged by getItemType; the FeedModel constructors fill it from
     * DateTimeUtils.parseDayIndex of the feed time.
     */
    private int timestamp;
    private String content;
    private SendState sendState;
    /**
     * May be null and may be replaced later through setHandler; every use except
     * getBottomBarViewModel checks it for null first.
     */
    private ConcreteHandler handler;
    private FeedModel feedModel;
    /**
     * When set, refresh reports this view model to the handler instead of the current one.
     */
    private IFeedItemViewModel sourceViewModel;
    private TipStateProvider tipStateProvider;

    /**
     * 底栏样式视图时是否显示底栏
     */
    private boolean bottomBarEnabled;

    /**
     * Cached between getBottomBarViewModel calls and handed back to
     * FeedItemBottomBarViewModel.create as the previous instance.
     */
    private FeedItemBottomBarViewModel bottomBarViewModel;

    private FeedItemViewStyle style;


    @Override
    public void bindUi(IUI iUI) {
        setView((LeftTextFeedItemView) iUI);
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    public TextFeedItemViewModel(String senderName, String senderAvatar,
                                 String timeText, String content, int timestamp, SendState state,
                                 FeedItemViewStyle viewStyle, boolean bottomBarEnabled,
                                 ConcreteHandler handler) {
        this.senderName = senderName;
        this.senderAvatar = senderAvatar;
        this.timeText = timeText;
        this.content = content;
        this.timestamp = timestamp;
        this.sendState = state;
        this.style = viewStyle;
        this.bottomBarEnabled = bottomBarEnabled;
        this.handler = handler;
    }

    /**
     * Defaults bottomBarEnabled to true and leaves sourceViewModel null, so refresh reports this
     * item itself.
     */
    public TextFeedItemViewModel(FeedModel feedModel, SendState state, @NonNull FeedItemViewStyle style, ConcreteHandler handler) {
        this(feedModel, state, style, true, handler, null);
    }

    public TextFeedItemViewModel(FeedModel feedModel, SendState state, @NonNull FeedItemViewStyle viewStyle,
                                 boolean bottomBarEnabled, ConcreteHandler handler, IFeedItemViewModel sourceViewModel) {
        // The first two values are the avatar and the name, as LeftTextFeedItemView and
        // NotificationItemViewModel use them. feedModel must not be null. Its time string is read twice: once into the display text
        // through ZXDate and once into the day index that getItemType gives the day dividers, as the other items do.
        this(feedModel.getSenderAvatar(), feedModel.getSenderName(), formatTime(feedModel.getTime()), feedModel.getContent(),
                DateTimeUtils.parseDayIndex(feedModel.getTime()), state,
                viewStyle, bottomBarEnabled, handler);
        this.feedModel = feedModel;
        this.sourceViewModel = sourceViewModel;
    }

    /**
     * ZXDate parses the raw feed time string, and StringUtils formats the parsed value into the
     * text stored as timeText.
     */
    private static String formatTime(String time) {
        return StringUtils.formatTimeOfDate(ZXDate.parse(time));
    }

    /**
     * Builds a choice list with a single entry that copies the given text to the clipboard, then
     * hands it to the handler to show; without a handler nothing happens.
     */
    public void showCopyMenu(final String text) {
        if (handler != null) {
            ChoicesDialog.ChoiceViewModel vm = new ChoicesDialog.ChoiceViewModel();
            vm.addItem(new ChoicesDialog.ChoiceItemViewModel("复制", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardUtils.copyText(text);
                }
            }));
            handler.onChoiceSelected(vm);
        }
    }

    @Override
    public void setTipStateProvider(TipStateProvider tipStateProvider) {
        this.tipStateProvider = tipStateProvider;
    }

    public void setHandler(ConcreteHandler handler) {
        this.handler = handler;
    }

    @Override
    public void refresh() {
        // Forwards the FeedModel and the reporting view model to handler.onMoreClicked, and does
        // nothing unless both feedModel and handler are set.
        if (feedModel != null && handler != null) {
            IFeedItemViewModel vm = sourceViewModel != null ? sourceViewModel : this;
            handler.onMoreClicked(feedModel, vm);
        }
    }

    @Override
    public int getItemType() {
        return timestamp;
    }

    public LeftTextFeedItemView getView() {
        return view;
    }

    public void setView(LeftTextFeedItemView view) {
        this.view = view;
    }

    @Override
    public void release() {
        // Asks the bound view to redraw through onUiRefresh; with no view bound, this call does
        // nothing.
        if (getView() != null) {
            getView().onUiRefresh();
        }
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public SendState getSendState() {
        return sendState;
    }

    @Override
    public FeedItemViewStyle getViewStyle() {
        return style;
    }

    @Override
    public void setSendState(SendState sendState) {
        this.sendState = sendState;
    }

    @Override
    public FeedModel getModel() {
        return feedModel;
    }

    public void setFeedModel(FeedModel feedModel) {
        this.feedModel = feedModel;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isBottomBarEnabled() {
        return bottomBarEnabled;
    }

    public void setBottomBarEnabled(boolean bottomBarEnabled) {
        this.bottomBarEnabled = bottomBarEnabled;
    }
    /**
     * True only when the style is BOTTOM_BAR and the flag is set; for example, PLAIN style with
     * bottomBarEnabled true gives false.
     */
    public boolean isBottomBarShown() {
        return getViewStyle() == FeedItemViewStyle.BOTTOM_BAR && isBottomBarEnabled();
    }
    public FeedItemBottomBarViewModel getBottomBarViewModel() {
        // Each call passes the current feedModel, handler and tipStateProvider, so a later
        // setHandler or setTipStateProvider reaches the next result; the returned instance
        // replaces the cached one.
        bottomBarViewModel = FeedItemBottomBarViewModel.create(feedModel, handler, tipStateProvider, bottomBarViewModel);
        return bottomBarViewModel;
    }

    public void notifyHeaderClick() {
        // Reads name, avatar and id from the FeedModel rather than the senderName and senderAvatar
        // fields, so setSenderName does not change what the handler receives.
        if (handler != null && feedModel != null) {
            handler.onEntryUpdated(feedModel.getSenderName(), feedModel.getSenderAvatar(), feedModel.getSenderId());
        }
    }
}
