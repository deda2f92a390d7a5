/*
 * Declares an empty public class with no fields or methods.
 */
package com.velrizo.base.thirdparty.wechat;

public class WechatSendImageVM {
}
