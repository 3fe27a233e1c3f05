package com.ksyun.media.shortvideo.utils;

import java.io.File;

/**
 * Stand-in for the video SDK's file helper: only the member KSYEasyMergeKit calls.
 */
public class FileUtils {

    /** Deletes the file at path; false when there is none or it cannot be deleted. */
    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
