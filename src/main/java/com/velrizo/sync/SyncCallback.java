package com.velrizo.sync;

import com.velrizo.base.annotation.NoProguard;

/**
 * Told once when a save, delete or sync has finished talking to the server, whether it worked or
 * not. Always called on the main thread.
 */
@NoProguard
public abstract class SyncCallback {
    public abstract void onCompleted();
}
