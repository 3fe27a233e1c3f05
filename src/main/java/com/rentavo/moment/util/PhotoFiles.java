/*
 * Resolves the "R-Instant FHD" folder inside the public Pictures directory and builds image file
 * paths inside it. If the folder cannot be made, the external storage root is used instead.
 */
package com.rentavo.moment.util;

import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * 文件目录工具合集
 *
 */
public class PhotoFiles {
    public static File getPhotoDirectory() {
        File picturesDirectory = null;
        // getExternalStoragePublicDirectory exists only from API level 8, so older devices use the
        // storage root directly.
        if (Build.VERSION.SDK_INT < 8) {
            picturesDirectory = Environment.getExternalStorageDirectory();
        } else {
            picturesDirectory = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }

        File photoDirectory = null;
        if (picturesDirectory == null) {
            photoDirectory = Environment.getExternalStorageDirectory();
        } else {
            photoDirectory = new File(picturesDirectory, "R-Instant FHD");

            if (!photoDirectory.exists()) {
                if (photoDirectory.isFile()) {
                    photoDirectory.delete();
                }

                // If the folder cannot be created, the photo directory falls back to the storage
                // root. Callers can therefore get the root instead of the named folder.
                if (!photoDirectory.mkdirs()) {
                    photoDirectory = Environment.getExternalStorageDirectory();
                }
            }
        }
        return photoDirectory;
    }

    public static File getPhotoFile(String fileName) {
        File photoDirectory = getPhotoDirectory();
        File photoFile = null;

        // Returns null when the resolved directory does not exist.
        if (photoDirectory != null && photoDirectory.exists()) {
            photoFile = new File(photoDirectory, fileName);
        }
        return photoFile;
    }

    public static File newImageFile() {
        long time = System.currentTimeMillis();

        // The name comes from milliseconds, so 1700000000000 gives "tietu1700000000000.jpg". Two
        // calls within the same millisecond produce the same file.
        return getPhotoFile("tietu" + time + ".jpg");
    }

}
