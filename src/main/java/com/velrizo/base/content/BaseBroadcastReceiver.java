/*
 * Makes every subclass's handleReceive run only after the application object reports itself
 * initialized. If it is already initialized, the broadcast is handled straight away in onReceive.
 * Otherwise a DBAsyncTask first calls initialize in doInBackground and then calls handleReceive
 * from onPostExecute, with the original context and intent captured by the anonymous task.
 */
package com.velrizo.base.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.calendar.utils.DBAsyncTask;

public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (ApplicationUtils.getZXApplication().isInitialized()) {
            handleReceive(context, intent);
        } else {
            // Initialize the application in the background before handling the broadcast
            final DBAsyncTask<Object, Object, Object> asyncTask = new DBAsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object[] params) {
                    // This call must finish before handleReceive runs, because subclasses rely on
                    // the initialized application.
                    ApplicationUtils.getZXApplication().initialize();
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    handleReceive(context, intent);
                }
            };
            asyncTask.execute();
        }
    }

    /**
     * Subclasses implement this instead of onReceive. It may run either directly or after deferred
     * initialization.
     */
    public abstract void handleReceive(Context context, Intent intent);

}
