// Stand-in for io.fabric.sdk.android.services.concurrency.AsyncTask (Fabric, not served by Maven
// Central): Fabric's copy of the platform AsyncTask; here it is the platform one.
package io.fabric.sdk.android.services.concurrency;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
