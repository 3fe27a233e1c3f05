/*
 * Static helpers that make saved files visible in the device media store. One asks the media
 * scanner to scan a single path, and the other inserts a video row directly through the content
 * resolver.
 */
package com.rentavo.moment.camera.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaUtils {

    /**
     * Asks the media scanner to scan the specified file.
     */
    public static void scanFile(Context ctx, String filePath) {
        // Null MIME types let the scanner infer them from the file. The callback does nothing, so
        // the call returns before the scan finishes.
        android.media.MediaScannerConnection.scanFile(ctx, new String[] { filePath }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });

    }

    /**
     * Inserts the specified video into the media store video database.
     */
    public static void insertVideo(Context context, String videoPath, String mimeType) {
        File videoFile = new File(videoPath);
        // Capacity 5 matches the five columns put below.
        ContentValues values = new ContentValues(5);
        long current = System.currentTimeMillis();
        values.put(MediaStore.Video.Media.TITLE, videoFile.getName());
        // DATE_ADDED is in seconds, so 12,345,678 ms becomes 12,345.
        values.put(MediaStore.Video.Media.DATE_ADDED, (int) (current / 1000));
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
        values.put(MediaStore.Video.Media.ALBUM, "");

        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

}
