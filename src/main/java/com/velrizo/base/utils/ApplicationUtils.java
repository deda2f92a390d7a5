/*
 * Builds directory path strings for app files from the application context. External paths sit
 * under the shared storage root, in a folder named by the lowercased app_name_en string. Internal
 * paths sit under the app's private files directory. Only strings are built here; the named
 * subfolders are not created.
 */
package com.velrizo.base.utils;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.velrizo.R;
import com.velrizo.ZXApplication;
import com.velrizo.base.annotation.NoProguard;

import java.io.File;

public class ApplicationUtils {
    public static final boolean IS_ENABLED = true;

    @NoProguard
    public static Context getAppContext() {
        return ZXApplication.getAppContext();
    }

    @NoProguard
    public static ZXApplication getZXApplication() {
        return ZXApplication.getInstance();
    }

    /**
     * Example: parent "camera" gives the storage root, then the lowercased app name, then camera,
     * joined with File.separator and with no trailing separator.
     */
    private static String getExternalPath(String parent) {
        String root = Environment.getExternalStorageDirectory().toString();
        String productionDir = ResUtils.getString(R.string.app_name_en).toLowerCase();
        return root + File.separator + productionDir + File.separator + parent;
    }

    /**
     * Resolves against getFilesDir, so the result lies in the app's private storage rather than
     * under the external root.
     */
    private static String getInternalPath(String name) {
        return getAppContext().getFilesDir().getAbsolutePath() + File.separator + name;
    }

    /** 应用私有的缓存目录。 */
    public static String getCacheDirPath() {
        return getAppContext().getCacheDir().getAbsolutePath();
    }

    @NonNull
    public static String getSavedImagesPath() {
        return getExternalPath("saved_images");
    }

    @NonNull
    public static String getCroppedImagesPath() {
        return getInternalPath("cropped_images");
    }

    @NonNull
    public static String getCameraPath() {
        return getExternalPath("camera");
    }

    public static String getVoicePath() {
        return getInternalPath("voice");
    }

    public static String getUpdatePath() {
        return getExternalPath("update");
    }

    public static String getDownloadPath() {
        return getExternalPath("download");
    }
}
