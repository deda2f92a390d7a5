/*
 * Send status of a feed, with one constant that defers to the feed's own success flag.
 */
package com.velrizo.feed;

import com.velrizo.models.FeedModel;

public enum SendState {
    SUCCESS,   //本地已发出
    SENDING,   //发送中
    FAILED,    //发送失败
    BASE_ON_DATA_RECEIVED;  //重新读取一次数据，成功使用Success，失败使用failed

    /**
     * Only BASE_ON_DATA_RECEIVED changes: it becomes SUCCESS or FAILED from
     * feedModel.isSendSuccess(). Other constants, and a null feed, return this unchanged.
     */
    public SendState resolveState(FeedModel feedModel) {
        if (feedModel == null) {
            return this;
        }

        SendState result = this;
        switch (this) {
            case BASE_ON_DATA_RECEIVED:
                result = feedModel.isSendSuccess() ? SUCCESS : FAILED;
        }
        return result;
    }
}
