/*
 * Starts system activities to take or pick a photo, and drives the vibrator through the
 * application context.
 */
package com.velrizo.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

/**
 * 调用系统功能：拍照、选图、振动。
 */
public class SystemUtils {

    /**
     * 打开相机拍照，照片保存到相机目录下的新文件；由 fragment（不为 null 时）或 activity 接收结果。
     *
     * @return 照片将要保存到的文件
     */
    public static File takePhoto(Activity activity, Fragment fragment, int requestCode) {
        // mkdirs does nothing if the directory exists, and the file name carries the current time
        // in milliseconds, so each call gets a new name.
        File dir = new File(ApplicationUtils.getCameraPath());
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the picture into this file, and the returned File is how the
        // caller finds it once the result arrives.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        // When a fragment is given it receives the result, and the activity is not used and may
        // then be null.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
        return file;
    }

    /** 从相册选一张图片。 */
    public static Intent createPickImageIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    public static void vibrate(long millis) {
        getVibrator().vibrate(millis);
    }

    /** 按 pattern（等待、振动交替）振动一次，不重复。 */
    public static void vibrate(long[] pattern) {
        getVibrator().vibrate(pattern, -1);
    }

    private static Vibrator getVibrator() {
        return (Vibrator) ApplicationUtils.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
    }
}
