/*
 * A small AsyncTask-style helper: execute runs doInBackground on the shared DBThreadPool and then
 * posts onPostExecute with the result to the main thread.
 */
package com.velrizo.calendar.utils;

import com.velrizo.base.utils.ThreadUtils;

public abstract class DBAsyncTask<Params, Progress, Result> {

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    public DBAsyncTask<Params, Progress, Result> execute(final Params... params) {
        // Each call to execute submits a separate job, so calling it twice runs doInBackground
        // twice.
        DBThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);

                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });

        return this;
    }
}
