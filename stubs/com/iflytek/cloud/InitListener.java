// Stand-in for com.iflytek.cloud.InitListener (iFlytek MSC speech SDK, not served by Maven Central):
// told when a recognizer is ready.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
