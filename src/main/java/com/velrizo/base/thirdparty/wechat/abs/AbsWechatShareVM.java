/*
 * Abstract base: subclasses supply a message type and share the THUMB_SIZE constant.
 */
package com.velrizo.base.thirdparty.wechat.abs;

import com.velrizo.base.thirdparty.wechat.Wechat;

public abstract class AbsWechatShareVM {
    protected static final int THUMB_SIZE = 150;

    public abstract Wechat.MessageType getMessageType();
}
