/*
 * Callbacks for one upload id each: selection, progress, a parsed success payload, or a failure
 * code.
 */
package com.velrizo.utils;

import com.velrizo.base.annotation.NoProguard;

import org.json.JSONObject;

@NoProguard
public interface UploadHandler {
    void onSelected(String id);
    void onProgress(String id, int progress);
    void onSuccess(String id, JSONObject isSuccess);
    void onFailure(String id, int errorCode);

}
