/*
 * Turns Android document, content and file Uris into filesystem paths, reads image sizes and EXIF
 * rotation to pick a power-of-two sample size when decoding, creates uniquely named image files,
 * copies files and announces them to the media scanner, computes MD5 hex digests, and maps file
 * extensions to a type and an icon. getPath dispatches on the Uri's provider authority and ends in
 * queryDataColumn, which reads the "_data" column. Decoding runs decodeBitmap, then
 * decodeSampledBitmap, then readImageBounds, then getExifRotation. Icons run getFileIconResId,
 * then getFileType, then getFileExtension. All methods are static and share no state.
 */
package com.velrizo.base.utils;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.velrizo.R;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.utils.ZXDate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.Random;

public class FileUtils {

    /**
     * 根据Uri 获取真实地址
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getPath(final Uri uri) {

        // Only document Uris on KitKat or later take the provider branches; any other Uri is
        // resolved by its scheme, and every case not matched falls through to the final null.
        Context context = ApplicationUtils.getAppContext();

        //4.4版本之后
        final boolean afterKitkat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        if (afterKitkat && DocumentsContract.isDocumentUri(context, uri)) {//由Document提供的Uri
            if (isExternalStorageDocument(uri)) {//External Storage 存储里面
                final String docId = DocumentsContract.getDocumentId(uri);
                // The document id is split at ':' into a volume and a relative path, e.g.
                // "primary:DCIM/a.jpg" gives "primary" and "DCIM/a.jpg", joined onto the external
                // storage root; any other volume name returns null.
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }

            } else if (isDownloadsDocument(uri)) {//Download Documents 下载目录

                final String id = DocumentsContract.getDocumentId(uri);
                final Uri docUri;
                try {
                    // The downloads document id must be a numeric row id appended to the public
                    // downloads Uri; a non-numeric id returns null instead of throwing.
                    docUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                } catch (NumberFormatException e) {
                    return null;
                }
                return queryDataColumn(context, docUri, null, null);

            } else if (isMediaDocument(uri)) {//Media Documents  (图像，视频，音频)
                final String docId = DocumentsContract.getDocumentId(uri);
                // Media ids split into a type and a row id, e.g. "image:42" gives "image" and
                // "42", which the query matches through the "_id=?" selection.
                final String[] split = docId.split(":");
                final String type = split[0];

                Uri contentUri = null;
                if ("image".equals(type)) {//图片
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {//视频
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {//音频
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{split[1]};
                return queryDataColumn(context, contentUri, selection, selectionArgs);
            }
        } else {

            // Outside the document path, content Uris are looked up through their provider's
            // "_data" column, file Uris return their path part directly, and any other scheme
            // gives null.
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                return queryDataColumn(context, uri, null, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }

        }

        return null;
    }

    public static Uri getUriFromPath(String filePath) {
        return getUriFromFile(new File(filePath));
    }

    /**
     * 由文件获取Uri
     */
    public static Uri getUriFromFile(File file) {
        return Uri.fromFile(file);
    }

    /**
     * Returns the "_data" value of the first row, or null when the resolver gives no cursor or no
     * rows; getColumnIndexOrThrow throws if the provider has no such column, and the finally block
     * closes any cursor that was opened.
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        final String columnName = "_data";

        Cursor cursor = null;
        String collumnResult = null;
        final String[] projection = {columnName};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor == null) {
                return null;
            }

            if (cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(columnName);
                collumnResult = cursor.getString(column_index);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return collumnResult;
    }

    /**
     * 是否是外部储存
     */
    private static boolean isExternalStorageDocument(Uri uri) {
        // The authority must match exactly; a Uri with no authority gives false here and in the
        // two checks below.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * 是否是下载目录
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * 是否为Media
     */
    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Returns {width, height} as the image is displayed, with the sides swapped for images rotated
     * a quarter turn.
     */
    public static int[] getImageBounds(String localPath) {
        return readImageBounds(localPath);
    }

    private static int[] readImageBounds(String localPath) {
        final BitmapFactory.Options option = new BitmapFactory.Options();
        // With inJustDecodeBounds only the header is read, so outWidth and outHeight are filled
        // without allocating pixels; a file that cannot be decoded leaves them at -1.
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localPath, option);
        //获取旋转角度
        int exifRotation = getExifRotation(localPath);
        int tempHeight ;
        int tempWidth ;
        // For example, a 4000x3000 JPEG tagged with rotation 90 returns {3000, 4000}; 0 and 180
        // keep the order.
        switch (exifRotation) {
            case 90:
            case 270:
                //如果旋转了90或270度，则高宽调转
                tempHeight = option.outWidth;
                tempWidth = option.outHeight;
                break;
            default:
                tempHeight = option.outHeight;
                tempWidth = option.outWidth;
                break;
        }
        String mimeType = option.outMimeType;
        return new int[]{tempWidth, tempHeight};
    }

    /**
     * Maps the EXIF orientation values 6, 3 and 8 to 90, 180 and 270 degrees; "1", a missing tag,
     * any other value, or a file ExifInterface cannot open all give 0.
     */
    public static int getExifRotation(String imagePath) {
        ExifInterface exif;
        int degree = 0;

        try {
            exif = new ExifInterface(imagePath);
        } catch (IOException e) {
            return degree;
        }

        String property = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

        if (property != null && !property.equals("1")) {
            if (property.equals("6")) {
                degree = 90;
            } else if (property.equals("3")) {
                degree = 180;
            } else if (property.equals("8")) {
                degree = 270;
            }
        }

        return degree;

    }

    /**
     * Only SMALLER_ENOUGH (and the default) decodes; LARGER_THAN_SMALL_ENOUGH is reported through
     * CrashUtils and returns null, so callers must handle a null bitmap.
     */
    public static Bitmap decodeBitmap(String localPath, ImageSize imgSize, BitmapCompressOption option) {
        Bitmap result = null;
        switch (option) {
            case LARGER_THAN_SMALL_ENOUGH:
                //暂时不支持
                CrashUtils.logExceptionWithMessage("解析图片暂未支持刚好比尽可能小大", new RuntimeException("暂未支持"));
                break;
            case SMALLER_ENOUGH:
            default:
                result = decodeSampledBitmap(localPath, imgSize);
                break;
        }
        return result;
    }

    private static Bitmap decodeSampledBitmap(String localPath, ImageSize imgSize) {
        int[] bounds = readImageBounds(localPath);
        BitmapFactory.Options options = new BitmapFactory.Options();

        // Each rate is target size over actual size, and the smaller one decides, so the decoded
        // image fits inside the target on both axes.
        float widthRate = imgSize.getWidth() * 1.0f / bounds[0];
        float heightRate = imgSize.getHeight() * 1.0f / bounds[1];
        float minRate = Math.min(widthRate, heightRate);

        // Picks the smallest power of two i with 1/i <= minRate; for a 500x500 target and a
        // 4000x3000 image, minRate is 0.125, so i = 1, 2 and 4 fail and 8 is used, decoding about
        // 500x375. A target as large as the image gives i = 1. If no power qualifies, the loop
        // ends when doubling overflows and inSampleSize keeps its default, which decodes at full
        // size.
        for (int i = 1; i > 0; i *= 2) {
            float adjustRate = 1.0f / i;
            if (adjustRate <= minRate) {
                options.inSampleSize = i;
                break;
            } else {
                continue;
            }
        }
        return BitmapFactory.decodeFile(localPath, options);
    }

    /**
     * 创建图片文件
     *
     * @return 文件句柄
     */
    public static @NonNull File createImageFile() {
        // Both factories return a JPEG handle in a folder supplied by ApplicationUtils: saved
        // images here, cropped images below.
        String imageFolderPath = ApplicationUtils.getSavedImagesPath();
        return createUniqueFile(imageFolderPath, "jpg");
    }

    public static @NonNull File createCameraImageFile() {
        String imageFolderPath = ApplicationUtils.getCroppedImagesPath();
        return createUniqueFile(imageFolderPath, "jpg");
    }

    /**
     * The folder is created if needed and only a File handle is returned; the file itself is not
     * created. The name is "<app_name_en>-<date>.<ext>". On a clash, a random number from 0 to
     * 9999 is placed after the date, and retries repeat until no file of that name exists. Each
     * retry builds from the base name, so suffixes never stack.
     */
    public static @NonNull File createUniqueFile(String folderPath,String fileExt) {
        File folder = new File(folderPath);
        folder.mkdirs();
        String _date1 = new ZXDate().formatFileSafe();

        String _name = ResUtils.getString(R.string.app_name_en) + "-" + _date1 + "." + fileExt;
        File imageFile = new File(folder, _name);
        while (imageFile.exists()) {
            //如果已经存在，重命名
            int r = new Random().nextInt(10000);
            _name = ResUtils.getString(R.string.app_name_en) + "-" + _date1 + r + "." + fileExt;
            imageFile = new File(folder, _name);
        }
        return imageFile;
    }

    /**
     * 文件存入相册
     */
    static void scanMediaFile(File file) {
        // On KitKat and later only this file is scanned; on older versions a MEDIA_MOUNTED
        // broadcast for the whole external storage root is sent instead.
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            ApplicationUtils.getAppContext().sendBroadcast(mediaScanIntent);
        } else {
            ApplicationUtils.getAppContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * 检测是否有SD卡(SDCard mount)
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 将sourceFile复制到destFile
     */
    public static boolean copyFile(File sourceFile, File destFile) {
        // If both paths are the same, nothing is touched and the method returns false. Otherwise
        // the whole source is copied through a channel transfer starting at position 0, the
        // destination is scanned, and true is returned. An IOException is printed and rethrown as
        // a RuntimeException that carries only its message.
        if (!sourceFile.getAbsolutePath().equals(destFile.getAbsolutePath())) {
            FileInputStream sourceStream = null;
            FileOutputStream destStream = null;
            try {
                sourceStream = new FileInputStream(sourceFile);
                // FileOutputStream creates the destination or truncates an existing one before the
                // transfer.
                destStream = new FileOutputStream(destFile);
                FileChannel sourceChannel = sourceStream.getChannel();
                FileChannel targetChannel = destStream.getChannel();
                sourceChannel.transferTo(0, sourceChannel.size(), targetChannel);
            } catch (IOException ex) {
                ex.printStackTrace();
                throw new RuntimeException(ex.getMessage());
            } finally {
                if (sourceStream != null) {
                    try {
                        sourceStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (destStream != null) {
                    try {
                        destStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            //并存入相册
            scanMediaFile(destFile);
            return true;
        }
        return false;
    }

    public static boolean deleteFile(File file) {
        // When deletion fails at once, the file is queued for deletion at VM exit, but false is
        // still returned.
        boolean delete = file.delete();
        if (!delete) {
            file.deleteOnExit();
        }
        return delete;
    }

    public static String stripFileScheme(String url) {
        if (url == null) {
            return null;
        } else if (url.startsWith("file://")) {
            return url.substring("file://".length());
        } else {
            return url.startsWith("/") ? url : null;
        }
    }

    @NonNull
    public static String getFileMd5(File file) {
        // Returns "" for a null file, a directory or missing file, or any error while reading or
        // hashing; otherwise the file is read in 1024-byte chunks into the digest.
        if (file == null) return "";
        AppDebugLog.logMd5("getFileMD5() called with: " + "file.getAbsolutePath() = [" + file.getAbsolutePath() + "]");
        if (file.isFile()) {
            MessageDigest digest;
            FileInputStream in = null;
            byte buffer[] = new byte[1024];
            int len;
            try {
                digest = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
                // Signum 1 keeps the digest positive. Padded to 32 hex characters, so a digest
                // with leading zeros reads as the standard MD5 string.
                BigInteger bigInt = new BigInteger(1, digest.digest());
                return String.format("%032x", bigInt);
            } catch (Exception e) {
                e.printStackTrace();
                AppDebugLog.logMd5(e.getMessage());
                CrashUtils.logException(e);
                return "";
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            AppDebugLog.logMd5("non-File!");
        }
        return "";
    }

    /**
     * Returns the text after the last '/', e.g. "a/b/c.pdf" gives "c.pdf"; an empty or null path,
     * or one without a slash, gives "".
     */
    public static String getFileName(String fullPath){
        if(!TextUtils.isEmpty(fullPath)){
            int last = fullPath.lastIndexOf("/");
            if(last != -1){
                return fullPath.substring(last + 1, fullPath.length());
            }
        }
        return "";
    }

    /**
     * Returns the text after the last '.', lower-cased, e.g. "Report.PDF" gives "pdf"; an empty or
     * null string, or one with no dot, gives null.
     */
    public static String getFileExtension(String fullPath){
        if(!TextUtils.isEmpty(fullPath)){
            int last = fullPath.lastIndexOf('.');
            if(last != -1){
                return fullPath.substring(last + 1, fullPath.length()).toLowerCase();
            }

        }

        return null;
    }

    public static FileType getFileType(String mimeType){
        // The argument is matched only by its extension, so "a.DOCX" gives DOC_DOCX, and no
        // extension or an unlisted one gives OTHER.
        String fileExt = getFileExtension(mimeType);
        if(TextUtils.isEmpty(fileExt)){
            return FileType.OTHER;
        }
        switch (fileExt){
            case "doc":
            case "docx":
                return FileType.DOC_DOCX;
            case "xls":
            case "xlsx":
                return FileType.XLS_XLSX;
            case "ppt":
            case "pptx":
                return FileType.PPT_PPTX;
            case "pdf":
                return FileType.PDF;
            case "zip":
                return FileType.ZIP;
            default:
                return FileType.OTHER;
        }
    }

    public static int getFileIconResId(String fileUrl){
        FileType fileType = getFileType(fileUrl);
        // The generic icon is the starting value, so OTHER and any unmatched type keep it.
        int resId = R.drawable.icon_file_other;
        switch (fileType){
            case DOC_DOCX:
                resId = R.drawable.icon_file_doc_docs;
                break;
            case XLS_XLSX:
                resId = R.drawable.icon_file_xls_xlsx;
                break;
            case PPT_PPTX:
                resId = R.drawable.icon_file_ppt_pptx;
                break;
            case PDF:
                resId = R.drawable.icon_file_pdf;
                break;
            case ZIP:
                resId = R.drawable.icon_file_zip;
                break;
            default:
                break;
        }
        return resId;
    }

    /**
     * Groups related extensions into one type each, with OTHER as the fallback.
     */
    public enum FileType{
        DOC_DOCX,
        XLS_XLSX,
        PPT_PPTX,
        PDF,
        ZIP,
        OTHER
    }

    /**
     * Consumed by decodeBitmap, where only SMALLER_ENOUGH produces a bitmap.
     */
    public enum BitmapCompressOption {
        LARGER_THAN_SMALL_ENOUGH,
        SMALLER_ENOUGH
    }
}
