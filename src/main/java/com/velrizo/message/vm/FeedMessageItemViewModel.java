/*
 * Builds and drives the rows of the message list: static factories turn group, shared-calendar and
 * event messages into a model holding a title, content text, a badge count, an unread flag, an
 * optional badge handler and, for event types, the source EventMessage. The Type chosen at
 * creation decides both the text built here and, later, which screen a click opens. A
 * FeedMessageItemView is attached through bindUi and must be present before a click, because the
 * activity used to start the next screen is taken from it. On click the model opens the target
 * screen and marks the matching messages read through MessageManager. It may then report a
 * negative badge change to its handler, and finally it zeroes its badge and hands itself back to
 * the view.
 */
package com.velrizo.message.vm;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.velrizo.R;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.list.BaseListActivity;
import com.velrizo.base.style.EnterDirection;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.message.MessageManager;
import com.velrizo.message.activity.IAChatActivity;
import com.velrizo.message.widget.FeedMessageItemView;
import com.velrizo.models.CalendarChannelMessageModel;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.models.ContactGroupMessageModel;
import com.velrizo.models.EventMessage;
import com.velrizo.models.FeedModel;
import com.velrizo.models.MessageEntity;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示在消息列表请求中的单个未读消息通知类型。包括：
 * 1. 新消息通知 <br />
 * 2. 活动评论（Feed）<br />
 */
public class FeedMessageItemViewModel implements View.OnClickListener, IViewModel {

    /**
     * Upper bound applied only in the constructor: a source count of 150 is stored as 99, while
     * setBadgeCount stores any value unchanged.
     */
    private static final int MAX_BADGE_COUNT = 99;

    /**
     * Set by the factory; handleClick switches on it, and a null type makes a click do nothing at
     * all.
     */
    private Type type;
    private String title;
    private String content;
    /**
     * The group and calendar factories and the LAST_ENTER_EVENT case store 0 or 1 from
     * getEntityFlag; the feed, IA and LAST_ACT_FEED cases store the message's new-message count;
     * LAST_TENTATIVE stores 0.
     */
    private int badgeCount;

    /**
     * Package-visible and set through bindUi or setView; getActivity dereferences it, so a click
     * before binding fails.
     */
    FeedMessageItemView view;

    /**
     * 为false时，点击后通知handler减去未读计数
     */
    private boolean unread;

    /**
     * Receives the negative badge change after a click when unread is false; the group, calendar,
     * tentative and LAST_ACT_FEED factories pass null, so those rows report nothing unless
     * setHandler supplies one.
     */
    private FeedMessageItemHandler handler;
    /**
     * Set by createEventItem; the group and calendar factories pass null, and their click branches
     * do not read it.
     */
    private EventMessage message;

    public enum Type {
        /**
         * 最近的一条入活动消息（列表头部）
         */
        LAST_ENTER_EVENT,
        /**
         * 最新的一条群组消息（列表头部）
         */
        LAST_GROUP_MESSAGE,
        /**
         * 最新的一条日程消息（列表头部）
         */
        LAST_CALENDAR_MESSAGE,
        /**
         * 最近的一条待定（列表头部）
         */
        LAST_TENTATIVE,
        /**
         * 最近的一条好友请求项目（列表头部）
         */
        LAST_FRIEND,
        /**
         * 最近的一条活动动态（列表头部）
         */
        LAST_ACT_FEED,
        /**
         * 活动Feed
         */
        EVENT_FEED,
        /**
         * 活动动态
         */
        ACT_FEED,
        /**
         * IA消息
         */
        IA,
        /**
         * 入活动消息（如：某人邀请我加入活动）
         */
        ENTER_EVENT,
        /**
         * 群组消息（如：某人邀请我加入群体）
         */
        GROUP_MESSAGE,
        /**
         * 日程消息（如：某人邀请我加入共享日历）
         */
        CALENDAR_MESSAGE
    }

    @Override
    public void bindUi(IUI ui) {
        // The cast means any UI other than a FeedMessageItemView throws ClassCastException here.
        setView ( (FeedMessageItemView)ui );
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    /**
     * Implemented by whatever keeps the total unread count; after a click the increment is
     * negative, e.g. -5 for a row whose badge was 5.
     */
    public static interface FeedMessageItemHandler {
        /**
         * 未读消息条数发生变化后，调用此回调
         *
         * @param increment 增加的未读条数
         */
        void onBadgeCountChanged ( int increment );
    }

    /**
     * Every argument is stored as given before the clamp below; negative counts pass through the
     * clamp unchanged.
     */
    public FeedMessageItemViewModel ( Type type, String title, String content, int badgeCount, boolean unread, FeedMessageItemHandler handler, EventMessage message ) {
        this.type = type;
        this.title = title;
        this.content = content;
        this.badgeCount = badgeCount;
        this.unread = unread;
        this.handler = handler;
        this.message = message;
        // 最大为 99
        this.badgeCount = Math.min ( MAX_BADGE_COUNT, this.badgeCount );
    }

    /**
     * 根据群组消息创建本类型的VM。如消息类型不被支持，则返回null
     *
     * @param message 群组消息
     * @param type    待创建的本Model类型
     * @return 创建成功的Model或者 null
     */
    @Nullable
    public static FeedMessageItemViewModel createGroupItem ( ContactGroupMessageModel message, Type type ) {
        FeedMessageItemViewModel model = null;
        if ( message != null ) {
            switch ( type ) {
                // The head row uses the generic notification title, so groupMessageText puts the
                // sender name in front of the content.
                case LAST_GROUP_MESSAGE:
                    model = new FeedMessageItemViewModel (
                        type,
                        ResUtils.getString ( R.string.message_title_notification ),
                        groupMessageText ( message, type ),
                        getEntityFlag ( message ),
                        true,
                        null,
                        null );
                    break;

                // Here the sender name is the title, so the content is built without the sender
                // prefix.
                case GROUP_MESSAGE:
                    model = new FeedMessageItemViewModel (
                        type,
                        message.getSenderName(),
                        groupMessageText ( message, type ),
                        getEntityFlag ( message ),
                        true,
                        null,
                        null );
                    break;
            }
        }
        return model;
    }

    /**
     * 根据共享日历消息创建本类型的VM。如消息类型不被支持，则返回null
     *
     * @param message 共享日历消息
     * @param type    待创建的本Model类型
     * @return 创建成功的Model或者 null
     */
    @Nullable
    public static FeedMessageItemViewModel createCalendarItem ( CalendarChannelMessageModel message, Type type ) {
        FeedMessageItemViewModel model = null;
        if ( message != null ) {
            switch ( type ) {
                // Same split as for groups: the head row gets the generic title and a
                // sender-prefixed text.
                case LAST_CALENDAR_MESSAGE:
                    model = new FeedMessageItemViewModel (
                        type,
                        ResUtils.getString ( R.string.message_title_notification ),
                        calendarMessageText ( message, type ),
                        getEntityFlag ( message ),
                        true,
                        null,
                        null );
                    break;

                case CALENDAR_MESSAGE:
                    model = new FeedMessageItemViewModel (
                        type,
                        message.getSenderName(),
                        calendarMessageText ( message, type ),
                        getEntityFlag ( message ),
                        true,
                        null,
                        null );
                    break;
            }
        }
        return model;
    }

    /**
     * Starts from the unsupported-version text and returns it unchanged for a null message or for
     * any code other than 212 to 215; otherwise the chosen pattern is filled with the calendar
     * summary.
     */
    public static String calendarMessageText ( CalendarChannelMessageModel message, Type type ) {
        String text;
        String format;
        text = ResUtils.getString ( R.string.feed_not_supported_in_current_version_text );
        if ( message != null ) {
            switch ( message.getType() ) {
                case 212:
                    format = "邀请你加入共享日历 #%s#";
                    break;

                case 213:
                    format = "加入了共享日历 #%s#";
                    break;

                case 214:
                    format = "退出了共享日历 #%s#";
                    break;

                case 215:
                    format = "将您移出了共享日历 #%s#";
                    break;

                // Returning here skips both the formatting and the sender prefix.
                default:
                    return text;
            }
            text = String.format ( Locale.getDefault(), format, message.getCalendarSummary() );

            // Only LAST_CALENDAR_MESSAGE gets the sender name and a space prepended;
            // CALENDAR_MESSAGE already shows the sender as its title.
            switch ( type ) {
                case LAST_CALENDAR_MESSAGE: // 发送者姓名在前
                    text = message.getSenderName() + " " + text;
                    break;
            }
        }
        return text;
    }

    /**
     * Unlike calendarMessageText, an unknown code does not fall back to the unsupported text: only
     * 206 and 205 have their own patterns, and every other code uses the invite pattern. The
     * unsupported text is returned only for a null message.
     */
    public static String groupMessageText ( ContactGroupMessageModel message, Type type ) {
        String text = ResUtils.getString ( R.string.feed_not_supported_in_current_version_text );
        String format;
        if ( message != null ) {
            switch ( message.getType() ) {
                case 206:
                    format = "加入了群组 #%s#";
                    break;

                case 205:
                    format = "退出了群组 #%s#";
                    break;

                default:
                    format = "邀请你加入群组 #%s#";
                    break;
            }
            // The group name fills the single %s; String.format writes a null name as the text
            // null.
            text = String.format ( Locale.getDefault(), format, message.getGroupName() );

            switch ( type ) {
                case LAST_GROUP_MESSAGE:
                    // 发送者姓名在前
                    text = message.getSenderName() + " " + text;
                    break;
            }
        }
        return text;
    }

    /**
     * 将事件消息（入活动通知/待定消息）转换为多种Model类型
     *
     * @param message 事件消息
     * @param type    前述通知的子类型
     * @param handler 事件处理器
     * @return 返回创建的Model。如果对应本类型的 {@link Type} 未定义，则返回null
     */
    @Nullable
    public static FeedMessageItemViewModel createEventItem ( @Nullable EventMessage message, Type type, FeedMessageItemHandler handler ) throws JSONException {
        // Stays null for a null message and for types without a case below, namely
        // LAST_GROUP_MESSAGE, LAST_CALENDAR_MESSAGE, LAST_FRIEND, ENTER_EVENT, GROUP_MESSAGE and
        // CALENDAR_MESSAGE.
        FeedMessageItemViewModel model = null;
        if ( message != null ) {
            String contentStr;
            boolean unread;
            switch ( type ) {
                case EVENT_FEED:
                case ACT_FEED: {
                    // Malformed feed JSON throws JSONException out of this method, so no model is
                    // produced for that message.
                    FeedModel feed = new FeedModel ( new JSONObject ( message.getFeedJson() ) );
                    // Feed type 0 gets a colon separator and any other type a plain space, e.g.
                    // sender S and content C give "S: C" for type 0 and "S C" otherwise; only the
                    // sender name is truncated.
                    String space = feed.getFeedType() == 0 ? ": " : " ";

                    contentStr = StringUtils.truncate ( message.getSenderName() ) + space + feed.getContent();
                    // Both feed types share this branch; only EVENT_FEED ends with unread false,
                    // which is what lets its click send the negative badge change to the handler.
                    unread = true;
                    switch ( type ) {
                        case EVENT_FEED:
                            unread = false;
                            break;
                    }
                    model = new FeedMessageItemViewModel (
                        type,
                        message.getEventTitle(),
                        contentStr,
                        message.getNewMessagesCount(),
                        unread,
                        handler,
                        message );
                }
                break;

                case LAST_ENTER_EVENT:
                    // Text comes from the message_desc_notification format. The badge is 0 or 1
                    // from the status, and because unread is true the handler passed here is not
                    // called on click.
                    contentStr = messageDescription ( message );
                    model = new FeedMessageItemViewModel (
                        type,
                        ResUtils.getString ( R.string.message_title_notification ),
                        contentStr,
                        getEntityFlag ( message ),
                        true,
                        handler,
                        message );
                    break;

                case LAST_TENTATIVE: // 待定的情况较为特殊，不参考消息的read和status字段
                    // Badge is fixed at 0 and no handler is set, so a click changes no count.
                    contentStr = StringUtils.truncate ( message.getSenderName() ) + ": " + message.getEventTitle();
                    model = new FeedMessageItemViewModel (
                        type,
                        ResUtils.getString ( R.string.tentative_events ),
                        contentStr,
                        0,
                        true,
                        null,
                        message );
                    break;

                case LAST_ACT_FEED:
                    // Only the event title is truncated; the badge carries the new-message count.
                    contentStr = String.format ( "「%s」有新的讨论", StringUtils.truncate ( message.getEventTitle() ) );
                    model = new FeedMessageItemViewModel (
                        type,
                        ResUtils.getString ( R.string.act_feed ),
                        contentStr,
                        message.getNewMessagesCount(),
                        true,
                        null,
                        message );
                    break;

                case IA:
                    // Title and content are fixed strings; unread false together with the given
                    // handler means a click subtracts the message count.
                    model = new FeedMessageItemViewModel (
                        type,
                        "时间助理小朝",
                        "您有一个新的智能出行提醒服务",
                        message.getNewMessagesCount(),
                        false,
                        handler,
                        message );
                    break;
            }
        }
        return model;
    }

    private static int getEntityFlag ( @NonNull MessageEntity entity ) {
        // Status 1 maps to a badge of 0 and any other status to 1, so these rows show at most a
        // count of one.
        return entity.getStatus() == 1 ? 0 : 1;
    }

    private static String messageDescription ( EventMessage entity ) {
        // The resource format is filled by position, sender name first and event title second.
        String format = ResUtils.getString ( R.string.message_desc_notification );
        return String.format ( format, entity.getSenderName(), entity.getEventTitle() );
    }

    public void setView ( FeedMessageItemView view ) {
        this.view = view;
    }

    public FeedMessageItemView getView () {
        return view;
    }

    @Override
    public void release () {
        // Rebinds the attached view to this model so it shows the current fields; without a view
        // nothing happens.
        if ( getView() != null ) getView().bindViewModel ( this );
    }

    public Type getType () {
        return type;
    }

    public void setType ( Type type ) {
        this.type = type;
    }

    public String getTitle () {
        return title;
    }

    public void setTitle ( String title ) {
        this.title = title;
    }

    public String getContent () {
        return content;
    }

    public void setContent ( String content ) {
        this.content = content;
    }

    public int getBadgeCount () {
        return badgeCount;
    }

    public void setBadgeCount ( int badgeCount ) {
        this.badgeCount = badgeCount;
    }

    public boolean isUnread () {
        return unread;
    }

    public void setUnread ( boolean unread ) {
        this.unread = unread;
    }

    public FeedMessageItemHandler getHandler () {
        return handler;
    }

    public void setHandler ( FeedMessageItemHandler handler ) {
        this.handler = handler;
    }

    @Override
    public void onClick ( View v ) {
        handleClick();
    }

    /**
     * 根据类型，进入相应的消息页面
     */
    private void handleClick () {
        // A null type skips the navigation, the badge reset and the refresh alike.
        if ( type != null ) {
            switch ( type ) {
                case LAST_GROUP_MESSAGE:
                case LAST_CALENDAR_MESSAGE:
                case LAST_ENTER_EVENT:
                {
                    // All three head rows open the same notification list and mark notification
                    // messages read with a null callback.
                    NotificationListViewModel vm = new NotificationListViewModel();
                    BaseListActivity.startActivity2 ( getActivity(), vm );
                    MessageManager.getInstance().markNotificationMessageRead ( null );
                }
                break;

                case EVENT_FEED:
                case ACT_FEED: {
                    // Reads the message, which createEventItem always sets for these types; the
                    // event is looked up by uid together with begin time.
                    String eventUid = message.getEventUid();
                    long beginTime = message.getBeginTime();
                    CalendarEventModel event = CalendarManager.getInstance().getEventByKey ( eventUid, beginTime );
                    // A missing event is logged and the click ends here, before the badge reset,
                    // so the row keeps its count.
                    if ( event == null ) {
                        CrashUtils.logExceptionWithMessage ( "跳转活动时取出的日程为空", new NullPointerException() );
                        return;
                    }
                    CalendarInstance instance = CalendarInstance.fromEventModel ( event );
                    DetailActivity.start ( getActivity(), event, instance, DetailActivity.ShowMode.MULTIPLE_RIGHT, EnterDirection.RIGHT2LEFT );
                    // Only the discussion messages of this one event are marked read.
                    MessageManager.getInstance().markDiscussMessageRead ( eventUid, null );
                }
                break;

                // The tentative and act-feed head rows only open their lists; nothing is marked
                // read here.
                case LAST_TENTATIVE: {
                    TentativeMessagePagingListViewModel vm = new TentativeMessagePagingListViewModel();
                    BaseListActivity.startActivity2 ( getActivity(), vm );
                }
                break;

                case LAST_ACT_FEED: {
                    ActFeedMessagePagingListViewModel vm = new ActFeedMessagePagingListViewModel();
                    BaseListActivity.startActivity2 ( getActivity(), vm );
                }
                break;

                case IA:
                    IAChatActivity.start ( getActivity(), new IAChatActivityViewModel ( getActivity() ) );
                    MessageManager.getInstance().markAssistantMessageRead ( null );
                    break;

                case LAST_FRIEND: {
                    FriendMessageListViewModel vm = new FriendMessageListViewModel();
                    BaseListActivity.startActivity2 ( getActivity(), vm );
                }
                break;
            }
            // Runs before the reset because the handler needs the old count, e.g. a badge of 5 is
            // reported as -5; rows with unread true or without a handler skip it.
            if ( ! isUnread() && handler != null  ) {
                handler.onBadgeCountChanged ( -badgeCount );
            }
            // 点击后清空未读计数并刷新视图
            badgeCount = 0;
            release();
        }
    }

    private Activity getActivity () {
        // Requires a bound view; calling this before bindUi throws NullPointerException.
        return getView().getActivity();
    }

    public EventMessage getMessage() {
        // Null for group and calendar rows.
        return message;
    }

}
