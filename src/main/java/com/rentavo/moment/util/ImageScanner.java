/*
 * Collects image file paths from two fixed folders under external storage. Each missing folder is
 * created first, then listed. Each folder's listing is sorted newest first and filtered by
 * extension. The first folder's paths come before the second's.
 */
package com.rentavo.moment.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ImageScanner {
    /**
     * 获取图片列表
     * 依次合并两个目录的图片，
     * 均按文件修改时间依次降序
     */
    public static ArrayList<String> listPictures() {
        String dir = Environment.getExternalStorageDirectory()
                .toString() + "/Pictures/R-Instant FHD/";
        String dir2 = Environment.getExternalStorageDirectory()
                .toString() + "/R-Instant FHD/R-Instant FHD/";
        ArrayList<String> list = new ArrayList<String>();
        // The list is not sorted across both folders. A newer image in the second folder still
        // follows every image in the first.
        list.addAll(scanDirectory(dir));
        list.addAll(scanDirectory(dir2));
        return list;
    }

    private static List<String> scanDirectory(String dirName) {
        Log.d("路径", "path==" + dirName);
        File dir = new File(dirName);
        List<String> list = new ArrayList<String>();
        // The result of mkdirs is ignored. If creation fails, listFiles returns null, which is
        // handled below and gives an empty list.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, new ModifiedTimeComparator());
            for (File file : files) {
                // Only these four exact-case extensions pass. Names ending in ".jpeg" or ".Jpg"
                // are skipped.
                if (!file.getPath().endsWith(".jpg")
                        && !file.getPath().endsWith(".png")
                        && !file.getPath().endsWith(".JPG")
                        && !file.getPath().endsWith(".PNG")) {
                    continue;
                }
                String p = file.getPath();
                Log.d("Path", "路径" + p);
                list.add(p);
            }
        }

        return list;
    }

    /**
     * 文件修改时间比较器，从最近修改的开始排序
     *
     */
    public static class ModifiedTimeComparator implements Comparator {

        public int compareModified(File f1, File f2) {
            // A newer file must compare as smaller to give descending order. For example, f1 at
            // 100 and f2 at 200 returns 1, so f2 sorts first.
            if (f1.lastModified() < f2.lastModified()) {
                return 1;
            } else if (f1.lastModified() == f2.lastModified()) {
                return 0;
            } else {
                return -1;
            }
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            // Elements that are not File objects throw ClassCastException here.
            return compareModified((File) lhs, (File) rhs);
        }
    }
}
