package com.velrizo.sync;

import com.velrizo.http.ApiClient;
import com.velrizo.http.HttpRequestError;
import com.velrizo.push.PushClient;

import org.json.JSONObject;

/**
 * The push channel behind PushClient's natives: while connected it waits on the server for news
 * (a long poll that answers as soon as something new is there for the user) and then syncs, which
 * stores the news and broadcasts it. A lost connection is reported through PushClient.onError,
 * after which PushService retries.
 */
public class PushConnection implements Runnable {
    private final PushClient mClient;
    private volatile Thread mThread;

    public PushConnection(PushClient client) {
        mClient = client;
    }

    public synchronized boolean connect() {
        if (mThread == null) {
            mThread = new Thread(this, "push-connection");
            mThread.setDaemon(true);
            mThread.start();
        }
        return true;
    }

    public synchronized void disconnect() {
        Thread thread = mThread;
        mThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public void run() {
        long known = SyncManager.getVersion();
        while (mThread == Thread.currentThread()) {
            try {
                known = Math.max(known, SyncManager.getVersion());
                JSONObject news = new JSONObject(ApiClient.execute("/push/wait", ApiClient.params("version", known)));
                if (mThread != Thread.currentThread()) {
                    return;
                }
                long version = news.optLong("version");
                if (version > known) {
                    known = version;
                    SyncManager.sync(null);
                }
            } catch (ApiClient.ApiException e) {
                if (mThread == Thread.currentThread()) {
                    mThread = null;
                    mClient.onError(e.code == HttpRequestError.NotAuthorized
                            ? HttpRequestError.NOT_AUTHORIZED_MESSAGE : HttpRequestError.CONNECT_FAILED_MESSAGE);
                }
                return;
            } catch (Exception e) {
                if (mThread == Thread.currentThread()) {
                    mThread = null;
                    mClient.onError(HttpRequestError.UNKNOWN_MESSAGE);
                }
                return;
            }
        }
    }
}
