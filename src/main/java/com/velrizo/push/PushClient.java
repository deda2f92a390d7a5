package com.velrizo.push;

import android.content.Context;
import android.util.Log;

import com.velrizo.base.annotation.NoProguard;
import com.velrizo.db.NativeHeap;
import com.velrizo.sync.PushConnection;

/**
 * 推送客户端
 */
public class PushClient {

	static private final String TAG = "PushClient";

	/** Native handle */
	private long nativeHandle = 0;

	/** Push context */
	private Context context;

	/**
	 * Constructor
	 *
	 * @param context push context
	 */
	public PushClient(Context context) {
		this.context = context;
		// The native handle is created once per client and stays valid until finalize frees it.
		this.nativeHandle = nativeNew(this);
	}

	/**
	 * Connect to server
	 *
	 * @return connect result
	 */
	protected boolean connect() {
		return nativeConnect(this.nativeHandle);
	}

	/**
	 * Disconnect
	 */
	protected void disconnect() {
		nativeDisconnect(this.nativeHandle);
	}

	/**
	 * Finalizer (called by GC)
	 */
	@Override
	protected void finalize() {
		// Zeroing after the free keeps a second finalize from releasing the same handle twice.
		if( this.nativeHandle > 0 ) {
			nativeFree(this.nativeHandle);
			this.nativeHandle = 0;
		}
	}

	/**
	 * Callback：Fatal error occurred on connection
	 *
	 * (May be transient, should attempt to reconnect)
	 *
	 * @param error error message
	 */
	@NoProguard
	public void onError(String error) {
        Log.d(TAG, "PushClient Error:" + error);
        // Goes through ACTION_ERROR, which only schedules a retry while started, with no retry
        // pending and a live network.
        PushService.reportError(context);
	}

	static private long nativeNew(PushClient client) {
		return NativeHeap.registerObject(new PushConnection(client));
	}
	static private boolean nativeConnect(long handle) {
		return ((PushConnection) NativeHeap.object(handle)).connect();
	}
	static private void nativeDisconnect(long handle) {
		((PushConnection) NativeHeap.object(handle)).disconnect();
	}
	static private void nativeFree(long handle) {
		PushConnection connection = (PushConnection) NativeHeap.object(handle);
		if (connection != null) {
			connection.disconnect();
		}
		NativeHeap.free(handle);
	}
}
