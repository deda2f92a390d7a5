/*
 * Base for image shares: the message type is fixed to IMAGE, and subclasses supply the bitmap plus
 * the key under which Wechat caches its saved file.
 */
package com.velrizo.base.thirdparty.wechat;

import android.graphics.Bitmap;

import com.velrizo.base.thirdparty.wechat.abs.AbsWechatShareVM;

public abstract class WechatShareImageVM extends AbsWechatShareVM {

    public final static int WIDTH = 640;
    public final static int HEIGHT = 1136;

    @Override
    public final Wechat.MessageType getMessageType() {
        return Wechat.MessageType.IMAGE;
    }

    public abstract Bitmap getBitmap();
    public abstract String getCacheKey();
}
