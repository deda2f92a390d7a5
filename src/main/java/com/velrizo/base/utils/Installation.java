/*
 * Gives each install of the app a stable random id. On the first call, if no file named
 * INSTALLATION exists in the app's files directory, a random UUID is written to it. The file is
 * then read back and the id is cached in a static field that later calls return. The method is
 * synchronized, so concurrent first calls cannot both write the file.
 */
package com.velrizo.base.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

class Installation {
    private static String installationId = null;
    private static final String FILE_NAME = "INSTALLATION";

    public static synchronized String getInstallationId(Context context) {
        if (installationId == null) {
            File installation = new File(context.getFilesDir(), FILE_NAME);
            try {
                if (!installation.exists()) {
                    writeInstallationId(installation);
                }
                installationId = readInstallationId(installation);
            } catch (Exception e) {
                // Any failure to create or read the file surfaces as an unchecked exception, and
                // the cache stays null so the next call tries again.
                throw new RuntimeException(e);
            }
        }
        return installationId;
    }

    private static String readInstallationId(File f) throws IOException {
        RandomAccessFile rf = new RandomAccessFile(f, "r");
        byte[] bytes = new byte[(int) rf.length()];
        rf.readFully(bytes);
        rf.close();
        return new String(bytes, "UTF-8");
    }

    private static void writeInstallationId(File f) throws IOException {
        FileOutputStream out = new FileOutputStream(f);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes("UTF-8"));
        out.close();
    }
}
