// Stand-in for com.youzan.sdk.http.engine.OnRegister (Youzan mall SDK, not served by Maven Central):
// the result of YouzanSDK.asyncRegisterUser.
package com.youzan.sdk.http.engine;

public interface OnRegister {

    void onFailed(QueryError error);

    void onSuccess();
}
