/*
 * Loads the instances in a time range from two sources at once, the local calendar query and the
 * native EventStore cursor. Both loads run on DBThreadPool, and each fills its half of one shared
 * InstancesCursor. QueryCallback counts the two completions and hands the combined cursor to the
 * caller once both are done.
 */
package com.velrizo.calendar;

import android.database.Cursor;

import com.velrizo.base.model.ObjectCallback;
import com.velrizo.calendar.utils.DBThreadPool;

public enum CalendarQueryHelper {
	INSTANCE;

	private static final String messageTag = "InviteMessageC";

	private LocalCalendarManager localManager = LocalCalendarManager.getInstance();
	private CalendarManager calendarManager = CalendarManager.getInstance();

	public static CalendarQueryHelper getInstance() {
		return INSTANCE;
	}

	public void queryInstances(long start, long end, ObjectCallback<InstancesCursor> callback) {

		// One QueryCallback is shared by both runnables, so both cursors land in the same
		// InstancesCursor.
		QueryCallback c = new QueryCallback(callback);
		LocalQuery localQuery = new LocalQuery(start, end, c);
		// LocalQuery scales start and end by 1000, while VelrizoQuery passes them unchanged; for
		// example, start 60 reaches the local query as 60000 but the native query as 60.
		DBThreadPool.getInstance().execute(localQuery);

		VelrizoQuery velrizoQuery = new VelrizoQuery(start, end, c);
		DBThreadPool.getInstance().execute(velrizoQuery);
	}

	private class LocalQuery implements Runnable {

		long start;
		long end;
		QueryCallback callback;

		LocalQuery(long start, long end, QueryCallback callback) {
			this.start = start;
			this.end = end;
			this.callback = callback;
		}
		@Override
		public void run() {
			// ----------------- localQuery -----------------
			Cursor cursor = localManager.query(start * 1000L, end * 1000L);
			callback.onLocalCursorLoaded(cursor);
		}

	}

	private class VelrizoQuery implements Runnable {

		long begin_millis;
		long end_millis;
		QueryCallback callback;

		VelrizoQuery(long begin_millis, long end_millis, QueryCallback callback) {
			this.begin_millis = begin_millis;
			this.end_millis = end_millis;
			this.callback = callback;
		}
		@Override
		public void run() {
			// ----------------- velrizoQuery -----------------
			com.velrizo.db.Cursor cursor = calendarManager.queryCursor(begin_millis, end_millis);
			callback.onVelrizoCursorLoaded(cursor);
		}

	}

	/**
	 * Gathers both cursors, and fires onSuccess2 once, on whichever pool thread finishes second; a
	 * null callback means nothing is delivered.
	 */
	private static class QueryCallback {
		private ObjectCallback<InstancesCursor> callback;
		boolean localDone;
		boolean velrizoDone;
		InstancesCursor result;

		QueryCallback(ObjectCallback<InstancesCursor> callback) {
			this.callback = callback;
			this.localDone = false;
			this.velrizoDone = false;
			this.result = new InstancesCursor();
		}

		public void onLocalCursorLoaded(Cursor cursor) {
			result.setCursor(cursor);

			markReady(true);
		}

		public void onVelrizoCursorLoaded(com.velrizo.db.Cursor cursor) {
			result.setDbCursor(cursor);

			markReady(false);
		}

		// Delivers the result once both the local and the native query have finished
		private synchronized void markReady(boolean fromLocal) {
			// The method is synchronized, so the two threads' flag updates cannot interleave, and
			// only the second arrival sees both flags set.
			if (fromLocal) {
				localDone = true;
			} else {
				velrizoDone = true;
			}
			if (velrizoDone && localDone) {
				if (null != callback) {
					callback.onSuccess2(result);
				}
			}
		}
	}
}
