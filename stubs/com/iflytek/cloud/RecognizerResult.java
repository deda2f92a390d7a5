// Stand-in for com.iflytek.cloud.RecognizerResult (iFlytek MSC speech SDK, not served by Maven
// Central): one chunk of recognised text in the service's JSON form.
package com.iflytek.cloud;

public class RecognizerResult {

    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
