package com.velrizo.base.opensourcemodified.com.zhy.okhttputils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

/**
 * Saves a download to destFileDir/destFileName and reports the progress (fraction, bytes so far,
 * total bytes; total is -1 when the server does not say) on the main thread.
 */
public abstract class ZXFileCallback extends Callback<File> {

    private final String destFileDir;
    private final String destFileName;

    public ZXFileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public abstract void inProgress(float progress, long downloaded, long total);

    @Override
    public File parseNetworkResponse(Response response) throws Exception {
        File dir = new File(destFileDir);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can not create dir: " + destFileDir);
        }
        File file = new File(dir, destFileName);
        final long total = response.body().contentLength();
        long sum = 0;
        int lastPercent = -1;
        byte[] buf = new byte[8192];
        InputStream is = response.body().byteStream();
        FileOutputStream fos = new FileOutputStream(file);
        try {
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // One report per whole percent when the total is known, so the main thread is not flooded.
                int percent = total > 0 ? (int) (sum * 100 / total) : -1;
                if (total <= 0 || percent != lastPercent) {
                    lastPercent = percent;
                    postProgress(total > 0 ? sum * 1.0f / total : 0f, sum, total);
                }
            }
            fos.flush();
        } finally {
            fos.close();
            is.close();
        }
        return file;
    }

    private void postProgress(final float progress, final long downloaded, final long total) {
        OkHttpUtils.getInstance().deliver(new Runnable() {
            @Override
            public void run() {
                inProgress(progress, downloaded, total);
            }
        });
    }
}
