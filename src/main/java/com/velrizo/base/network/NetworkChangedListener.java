/*
 * Callback that NetworkChangedBroadcastReceiver invokes with the broadcast's context and intent.
 */
package com.velrizo.base.network;

import android.content.Context;
import android.content.Intent;

public interface NetworkChangedListener {
    void onNetworkChanged(Context context, Intent intent);
}
