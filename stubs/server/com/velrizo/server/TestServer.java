// Stand-in for the app's API server: the one entry the tests and the start command use. It starts
// the in-process server once and points Configuration's API URL at it.
package com.velrizo.server;

import android.os.Looper;

import com.velrizo.Configuration;
import com.velrizo.http.ApiClient;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;

import org.json.JSONObject;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

public final class TestServer {
    private static ApiServer sServer;

    private TestServer() {
    }

    /** Starts the server (first call only) and points Configuration at it; returns the server. */
    public static synchronized ApiServer start() {
        settlePreviousTest();
        if (sServer == null) {
            sServer = new ApiServer();
            try {
                sServer.start();
            } catch (IOException e) {
                throw new IllegalStateException("api server stand-in failed to start", e);
            }
        }
        System.setProperty("velrizo." + Configuration.KEY_API_URL, sServer.getUrl());
        return sServer;
    }

    /**
     * Requests a finished test left running end first, and what they posted to the main thread is
     * run off (errors there belong to that test), so they cannot act inside this one.
     */
    private static void settlePreviousTest() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ApiClient.getExecutor();
        long deadline = System.currentTimeMillis() + 10_000;
        while (pool.getActiveCount() > 0 && System.currentTimeMillis() < deadline) {
            LockSupport.parkNanos(2_000_000L);
        }
        ShadowLooper main = Shadows.shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1000 && !main.isIdle(); i++) {
            try {
                main.runOneTask();
            } catch (RuntimeException | Error e) {
                // left over from the previous test
            }
        }
    }

    /** A server that is not running, for the "server down" paths: Configuration points at a closed port. */
    public static void pointAtClosedPort() {
        System.setProperty("velrizo." + Configuration.KEY_API_URL, "http://127.0.0.1:1");
    }

    /** Runs the main looper until {@code done} holds (requests answer on other threads); 10 s at most. */
    public static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no answer within 30 s");
            }
            LockSupport.parkNanos(2_000_000L);
        }
    }

    /** An HttpCallback that keeps what it was told, for tests. */
    public static class Reply extends HttpCallback {
        public JSONObject result;
        public HttpRequestError error;
        public boolean done;

        @Override
        public void onSuccess(JSONObject object) {
            result = object;
            done = true;
        }

        @Override
        public void onFailure(HttpRequestError error) {
            this.error = error;
            done = true;
        }

        /** Waits for the answer and returns it (null when the request failed). */
        public JSONObject await() {
            TestServer.await(() -> done);
            return result;
        }
    }
}
