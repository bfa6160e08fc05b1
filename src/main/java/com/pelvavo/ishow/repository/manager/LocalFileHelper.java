/*
 * Reads the device media library through a ContentResolver. It lists readable, non-empty local
 * videos and pictures as LocalFileInfo items, maps an image file path to its media content Uri
 * (adding the file to the library when no row exists), and resolves a content Uri back to a file
 * path. The list queries run on the shared instance, which holds the application context, while
 * the two Uri helpers are static and use the context or resolver the caller passes. Each method
 * closes any cursor it opened before returning normally.
 */
package com.pelvavo.ishow.repository.manager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.pelvavo.ishow.ShowApplication;
import com.pelvavo.ishow.bean.LocalFileInfo;

import java.io.File;
import java.util.ArrayList;

public class LocalFileHelper {

    private static final String TAG = "LocalFileHelper";

    private static LocalFileHelper sInstance;

    private final ContentResolver contentResolver;

    private final Context context;

    public static LocalFileHelper getInstance() {
        if (sInstance == null){
            sInstance = new LocalFileHelper(ShowApplication.getApplication());
        }
        return sInstance;
    }

    private LocalFileHelper(Context context){
        // Only the application context is kept, so the singleton does not hold a shorter-lived
        // context.
        this.context = context.getApplicationContext();
        this.contentResolver = context.getApplicationContext().getContentResolver();
    }

    public ArrayList<LocalFileInfo> findAllVideo() {

        ArrayList<LocalFileInfo> localFileInfos = new ArrayList<>();
        String[] projection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION
        };
        // No selection or sort order: every video row on external storage is visited.
        Cursor cursor = contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                null);
        if (cursor == null) {
            return localFileInfos;
        }
        if (cursor.moveToFirst()) {
            do {
                LocalFileInfo fileItem = new LocalFileInfo();
                fileItem.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                File file = new File(fileItem.getFilePath());
                boolean canRead = file.canRead();
                long length = file.length();
                // File.length is 0 for a missing file, so rows whose file is gone are skipped too;
                // continue in a do-while still evaluates moveToNext, so the loop goes on to the
                // next row.
                if (!canRead || length == 0) {
                    continue;
                }

                fileItem.setSize(length);
                fileItem.setFileName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                // Negative durations are clamped to 0.
                duration = duration >= 0 ? duration : 0;
                fileItem.setDuration(duration);
                // Only names ending in lowercase ".mp4" are kept, so "clip.MP4" is dropped even
                // after passing the size check; the log line below runs for dropped rows as well.
                if (fileItem.getFileName() != null && fileItem.getFileName().endsWith(".mp4")){
                    localFileInfos.add(fileItem);
                }
                Log.d(TAG,"fileItem = " + fileItem.toString());
            } while (cursor.moveToNext());
        }
        cursor.close();
        return localFileInfos;
    }

    public ArrayList<LocalFileInfo> findAllPicture() {
        ArrayList<LocalFileInfo> localFileInfos = new ArrayList<LocalFileInfo>();
        LocalFileInfo pictureInfo;
        String[] projection = new String[]{MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DESCRIPTION};
        Cursor cursor = context.getApplicationContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, null);
        if (cursor == null) {
            return localFileInfos;
        }
        // The cursor starts before the first row, so moveToNext both enters and advances the loop;
        // an empty result leaves the list empty.
        while (cursor.moveToNext()) {
            pictureInfo = new LocalFileInfo();
            pictureInfo.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
            File file = new File(pictureInfo.getFilePath());
            boolean canRead = file.canRead();
            long length = file.length();
            if (!canRead || length == 0) {
                continue;
            }
            pictureInfo.setFileName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)));
            // Type 1 marks a picture; findAllVideo sets no type, and pictures get no size or
            // duration.
            pictureInfo.setFileType(1);
            localFileInfos.add(pictureInfo);
        }
        cursor.close();
        return localFileInfos;
    }

    public static Uri getImageContentUri(Context context, String imageFilePath) {
        String filePath = imageFilePath;
        // Finds the media row whose DATA column equals the path exactly.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // 媒体库中没有记录时，文件存在则插入一条
            File imageFile = new File(filePath);
            // insert returns the new row's Uri, or null if the provider rejects it; a path with no
            // file returns null without touching the library.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }


    public static String getFilePathFromContentUri(Uri selectedVideoUri,
                                                   ContentResolver contentResolver) {
        String filePath;
        String[] filePathColumn = {MediaStore.MediaColumns.DATA};

        Cursor cursor = contentResolver.query(selectedVideoUri, filePathColumn,
                null, null, null);

        // Null when the query fails or matches no row; the finally block also closes the cursor on
        // the empty-row return.
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // The stored DATA value is returned as is, null included.
            filePath = cursor.getString(columnIndex);
        } finally {
            cursor.close();
        }
        return filePath;
    }
}
