/*
 * Holds one friend-request row for FriendMessageItemView: createFromEntity derives the button
 * state and the handled flag from a MessageEntity, and the handler interface lets the owning list
 * accept a request or react when it stays unhandled. The first bindUi starts a 2000 ms timer on
 * the main thread, and if the row is still not handled when it fires, onExpired is called. A
 * button click reaches onApply only while the button is APPLY.
 */
package com.velrizo.message.vm;

import android.view.View;

import com.velrizo.R;
import com.velrizo.base.mvvm.IViewModelDefault;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.message.widget.FriendMessageItemView;
import com.velrizo.models.MessageEntity;

public class FriendMessageItemViewModel extends IViewModelDefault<FriendMessageItemView> {

    /**
     * Delay in milliseconds between the first binding and the expiry check.
     */
    private static final int DELAY_MILLIS = 2000;

    private String name;
    private String subtitle;
    private String phoneLabel;
    /**
     * Starts as status != 0 from createFromEntity; once it is true, a pending expiry timer does
     * nothing.
     */
    private boolean handled;
    private View.OnClickListener clickListener;

    public static enum ButtonType {APPLY, ACCEPTED, NONE}
    private ButtonType buttonType;

    private FriendMessageItemHandler handler;
    private MessageEntity entity;

    public static interface FriendMessageItemHandler {
        /**
         * 用户点击接受按钮时的回调
         * @param model 被点击的ViewModel
         */
        void onApply(FriendMessageItemViewModel model);

        /**
         * 延时之后此消息仍未被处理时的回调
         * @param model 此ViewModel
         */
        void onExpired(FriendMessageItemViewModel model);
    }

    public FriendMessageItemViewModel ( String name, String subtitle, String phoneLabel, ButtonType buttonType, boolean handled, MessageEntity entity, FriendMessageItemHandler handler ) {
        this.name = name;
        this.subtitle = subtitle;
        this.phoneLabel = phoneLabel;
        this.buttonType = buttonType;
        this.handled = handled;
        this.entity = entity;
        this.handler = handler;
    }

    public static FriendMessageItemViewModel createFromEntity ( MessageEntity entity, FriendMessageItemHandler handler ) {
        ButtonType type;
        // Type 0 shows APPLY until status is 2, then ACCEPTED; every other type shows ACCEPTED.
        // Only status 0 leaves handled false, e.g. a type 0 entity with status 0 is APPLY and
        // unhandled, while one with status 2 is ACCEPTED and handled.
        switch ( entity.getType() ) {
            case 0:
                type = entity.getStatus() == 2 ? ButtonType.ACCEPTED : ButtonType.APPLY;
                break;

            default:
                type = ButtonType.ACCEPTED;
                break;
        }
        return new FriendMessageItemViewModel (
            entity.getSenderAvatar(),
            entity.getSenderName(),
            ResUtils.getString ( R.string.activity_message_friend_from_phone_number ),
            type,
            entity.getStatus() != 0,
            entity,
            handler );
    }

    /**
     * 在本方法被调用后2秒。若此时 {@link #handled}为false，则开始调用 {@link #handler} 的
     * {@link FriendMessageItemHandler#onExpired(FriendMessageItemViewModel)} 方法
     */
    public void scheduleHandlerCallback () {
        // Nothing is scheduled for a row that is already handled or has no handler.
        if ( ! isHandled() && handler != null ) {
            ThreadUtils.postToMainThreadDelayed ( new Runnable() {
                @Override
                public void run () {
                    // handled is checked again at fire time, so marking the row handled within the
                    // 2000 ms keeps onExpired from being called.
                    if ( ! isHandled() ) handler.onExpired ( FriendMessageItemViewModel.this );
                }
            }, DELAY_MILLIS );
        }
    }

    public void setHandler ( FriendMessageItemHandler handler ) {
        this.handler = handler;
    }

    /** 在本事件被调用时，调用 {@link #handler}的{@link FriendMessageItemHandler#onApply(FriendMessageItemViewModel)}方法 */
    public void onButtonClicked() {
        // ACCEPTED and NONE fall through without a call, so clicks after acceptance are ignored.
        switch ( getButtonType() ) {
            case APPLY:
                if ( handler != null ) handler.onApply ( this );
                break;
        }
    }

    @Override
    public void bindUi(FriendMessageItemView view) {
        // getUi is read before super.bindUi stores the view, so only a binding made while no UI is
        // attached schedules the timer; rebinding an attached row does not restart it.
        if ( getUi() == null ) {
            scheduleHandlerCallback();
        }
        super.bindUi ( view );
    }

    public String getName () {
        return name;
    }

    public void setName ( String name ) {
        this.name = name;
    }

    public String getSubtitle () {
        return subtitle;
    }

    public void setSubtitle ( String subtitle ) {
        this.subtitle = subtitle;
    }

    public String getPhoneLabel () {
        return phoneLabel;
    }

    public void setPhoneLabel ( String phoneLabel ) {
        this.phoneLabel = phoneLabel;
    }

    public ButtonType getButtonType () {
        return buttonType;
    }

    public void setButtonType ( ButtonType buttonType ) {
        this.buttonType = buttonType;
    }

    public MessageEntity getEntity () {
        return entity;
    }

    public void setEntity ( MessageEntity entity ) {
        this.entity = entity;
    }

    public boolean isHandled() {
        return handled;
    }

    public void setHandled ( boolean handled ) {
        this.handled = handled;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener ( View.OnClickListener clickListener ) {
        this.clickListener = clickListener;
    }

}
