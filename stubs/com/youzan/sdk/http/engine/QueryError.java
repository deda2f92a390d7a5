// Stand-in for com.youzan.sdk.http.engine.QueryError (Youzan mall SDK, not served by Maven Central):
// why a Youzan request failed.
package com.youzan.sdk.http.engine;

public class QueryError {

    private final int code;
    private final String msg;

    public QueryError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
