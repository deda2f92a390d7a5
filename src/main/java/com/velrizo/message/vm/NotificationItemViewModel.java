/*
 * Builds the view model for one notification row from an EventMessage. The factory takes the row
 * icon and the event title from the message and wraps the sender and the formatted update time in
 * a hidden TextFeedItemViewModel. A NotificationItemView is attached through bindUi, and openEvent
 * uses that view's activity to open the event's detail screen.
 */
package com.velrizo.message.vm;

import android.graphics.drawable.Drawable;

import com.velrizo.R;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.CalendarColorUtils;
import com.velrizo.base.utils.DateTimeUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.feed.SendState;
import com.velrizo.feed.vm.TextFeedItemViewModel;
import com.velrizo.feed.widget.FeedItemViewStyle;
import com.velrizo.message.widget.NotificationItemView;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.models.EventMessage;

import java.text.ParseException;

/**
 * 　通知消息的ViewModel类
 */
@Deprecated
public class NotificationItemViewModel implements IViewModel {
    /**
     * Text feed item built by fromMessage, holding the sender avatar, the sender name and the
     * formatted time line.
     */
    private TextFeedItemViewModel feedItem;
    private Drawable icon;
    private String title;
    private NotificationItemView view;
    /**
     * Package-private source message, kept so openEvent can look up the event by uid and original
     * time.
     */
    EventMessage eventMessage;

    //region IViewModel methods
    @Override
    public void bindUi(IUI ui) {
        // The cast throws ClassCastException if the UI is not a NotificationItemView, so this
        // model can only be bound to that view type.
        setView((NotificationItemView)ui);
    }

    @Override
    public IUI getUi() {
        return getView();
    }
    //endregion

    public NotificationItemViewModel(TextFeedItemViewModel feedItem, Drawable icon, String title,EventMessage eventMessage) {
        this.feedItem = feedItem;
        this.icon = icon;
        this.title = title;
        this.eventMessage = eventMessage;
    }

    /**
     * A ParseException from parsing the update time is passed to the caller, and no view model is
     * created.
     */
    public static NotificationItemViewModel fromMessage(EventMessage message) throws ParseException {
        Drawable icon = CalendarColorUtils.getMessageIcon(message);
        String title = message.getEventTitle();
        // A timestamp ending in "Z" goes through the ISO parser, and any other value is read as a
        // millisecond string; both paths give epoch milliseconds.
        long time = message.getUpdatedAt().endsWith("Z") ? DateTimeUtils.parseIsoTime(message.getUpdatedAt()) : DateTimeUtils.parseMillis(message.getUpdatedAt());
        // The visible time line is the date in CHINESE format, one space, then the time of day,
        // both taken from the same millisecond value.
        String content = StringUtils.formatDateByMillis(time, StringUtils.FormatStyle.CHINESE) + " " + StringUtils.formatTime(time);

        TextFeedItemViewModel feedItem = new TextFeedItemViewModel(
                message.getSenderAvatar(),
                message.getSenderName(),
                content,
                ResUtils.getString(R.string.message_desc_notification_enter_text),
                0,
                SendState.SUCCESS,
                FeedItemViewStyle.PLAIN,
                false,
                null
        );

        // The feed item is built but hidden, so only the icon and title carry the row until it is
        // made visible.
        feedItem.setVisible(false);

        // The original message is stored as well as the derived fields, because openEvent needs
        // its event keys.
        return new NotificationItemViewModel(feedItem, icon, title,message);
    }

    public void setView(NotificationItemView view) {
        this.view = view;
    }

    public NotificationItemView getView() {
        return view;
    }

    @Override
    public void release() {
        if(view != null){
            view.bindViewModel(this);
        }
    }

    //region Accessors & Mutators
    public TextFeedItemViewModel getFeedItem() {
        return feedItem;
    }

    public void setFeedItem(TextFeedItemViewModel feedItem) {
        this.feedItem = feedItem;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    //endregion

    public void openEvent(){
        // The event is looked up locally by uid and original start time. When it is not found, the tap
        // does nothing. The model needs a bound view to supply the activity.
        CalendarEventModel model = CalendarManager.getInstance().getEventByKey(eventMessage.getEventUid(),eventMessage.getEventOriginalTime());
        if(model != null){
            DetailActivity.start(getView().getActivity(),model, CalendarInstance.fromEventModel(model));
        }
    }
}
