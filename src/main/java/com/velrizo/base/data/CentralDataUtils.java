/*
 * Reads and clears CentralDataPivot entries whose token travels in the "intent_key_data_token"
 * extra. The Intent variants unwrap the extras and fall back to null or no-op when the intent or
 * its extras are null, while the Bundle variants do the lookup.
 */
package com.velrizo.base.data;

import android.content.Intent;
import android.os.Bundle;

import com.velrizo.base.debug.AppDebugLog;

public class CentralDataUtils {
    public static <T> T getDataFromBundle(Bundle extras) {
        // A missing key yields -1, which is still passed to getData, so the result is whatever is
        // stored under -1.
        int token = extras.getInt("intent_key_data_token", -1);
        AppDebugLog.logStep("getCentralPivotDataFromTokenInBundle() called with: " + "token = [" + token + "], extras = [" +
                extras + "]");
        // The cast is unchecked, so a type mismatch surfaces as a ClassCastException where the
        // caller assigns the result.
        return (T) CentralDataPivot.getData(token);
    }

    public static void removeDataFromBundle(Bundle extras) {
        int token = extras.getInt("intent_key_data_token", -1);
        // -1 marks a missing token, and in that case the pivot map is left untouched.
        if (token != -1) {
            CentralDataPivot.removeData(token);
        }
        AppDebugLog.logStep("removeCentralPivotDataFromTokenInBundle() called with: " + "token = [" + token + "], extras = [" +
                extras + "]");
    }

    public static <T> T getDataFromIntent(Intent intent) {
        T result = null;
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                result = getDataFromBundle(extras);
            }
        }

        return result;
    }

    public static void removeDataFromIntent(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                removeDataFromBundle(extras);
            }
        }
    }
}
