/*
 * Hides a FrameLayout with View.GONE whenever a broadcast arrives. setContainer must be called
 * before the first broadcast, since onReceive uses the field directly.
 */
package com.velrizo.editevent.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

public class ShareToWXResultReceiver extends BroadcastReceiver {
    FrameLayout container;

    @Override
    public void onReceive(Context context, Intent intent) {
        container.setVisibility(View.GONE);
    }


    public void setContainer(FrameLayout container) {
        this.container = container;
    }
}
