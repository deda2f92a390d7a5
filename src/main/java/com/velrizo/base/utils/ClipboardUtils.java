/*
 * Copies and reads plain text through the system clipboard using the application context. Below
 * Honeycomb it uses the legacy android.text clipboard; from Honeycomb on it uses ClipData. Reading
 * takes only the first clip item and turns it into text through readItemText, which tries the
 * item's text, then the content behind its URI, then its intent.
 */
package com.velrizo.base.utils;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class ClipboardUtils {
    @SuppressLint("NewApi")
    public static boolean copyText(String text) {
        boolean success = false;
        try {
            Context context = ApplicationUtils.getAppContext();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
            } else {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("标签", text);
                clipboard.setPrimaryClip(clip);
            }
            success = true;
        } catch (Exception e) {
        }
        return success;
    }

    @SuppressLint("NewApi")
    public static String getPasteText() {

        Context context = ApplicationUtils.getAppContext();
        String result;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            result = clipboard.getText().toString();
        } else {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ContentResolver cr = context.getContentResolver();
            ClipData clipData = clipboard.getPrimaryClip();
            result = "";
            if (clipData != null) {
                // Only item 0 is read; any further items in the clip are ignored.
                ClipData.Item item = clipData.getItemAt(0);
                CharSequence text = null;
                Uri uri = item.getUri();
                if (null == text) {
                    CharSequence nt = readItemText(context, item);
                    result = nt.toString();
                }
            }
        }

        return result;
    }

    @SuppressLint("NewApi")
    private static CharSequence readItemText(Context mContext, ClipData.Item item) {
        CharSequence text = item.getText();
        if (text == null) {
            Uri uri = item.getUri();
            if (uri != null) {

                FileInputStream stream = null;
                try {
                    AssetFileDescriptor descr = mContext.getContentResolver().openTypedAssetFileDescriptor(uri, "text/*", null);
                    stream = descr.createInputStream();
                    InputStreamReader reader = new InputStreamReader(stream, "UTF-8");

                    StringBuilder builder = new StringBuilder(128);
                    char[] buffer = new char[8192];
                    int len;
                    // The loop stops once read returns -1 at end of stream, appending up to 8192
                    // chars per pass.
                    while ((len = reader.read(buffer)) > 0)
                        builder.append(buffer, 0, len);
                    return builder.toString();

                } catch (FileNotFoundException e) {

                } catch (IOException e) {
                    // For I/O errors other than FileNotFoundException, the method logs the error
                    // and returns the exception's toString() as the text.
                    Log.w("ClippedData", "Failure loading text", e);
                    return e.toString();
                } finally {
                    // The finally block runs on every exit from the try, including the early
                    // returns. Errors while closing are ignored.
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                return uri.toString();
            }
            Intent intent = item.getIntent();
            if (intent != null) {
                return intent.toUri(1);
            }
            text = "";
        }
        return text;
    }
}
