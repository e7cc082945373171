/*
 * Measures and empties the app's cache folders. getTotalCacheSize sizes the internal cache
 * directory, adds the external one when external storage is mounted, and formats the byte count.
 * clearAllCache walks the same two folders and deletes what is inside them.
 */
package com.telroria.zm.wszj.tool;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存大小的计算和清除：内部缓存目录，以及挂载时的外部缓存目录。
 */
public class CacheSize {

    /**
     * 缓存总大小，如 "0KB"、"12.3KB"、"1.5MB"、"2.1GB"。
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    /**
     * 删除缓存目录里的所有内容，目录本身保留。
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    // 目录或文件的总字节数，null 为 0
    private static long getFolderSize(File file) throws Exception {
        // getExternalCacheDir can return null, and that counts as zero here.
        if (file == null) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        // listFiles returns null when a folder cannot be read, and such a folder adds nothing.
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Children are emptied first so that delete, which removes only empty folders, can
            // then remove the folder; a file that still fails to delete stays and is counted in
            // the next size.
            deleteContents(f);
            f.delete();
        }
    }

    private static String getFormatSize(long size) {
        DecimalFormat format = new DecimalFormat("0.#");
        // For example, 1572864 bytes is 1536 KB, which is not below 1024, so it becomes 1.5 MB and
        // prints as "1.5MB"; 500 bytes gives "0.5KB". The pattern keeps at most one decimal.
        double kb = size / 1024.0;
        if (kb < 1024) {
            return format.format(kb) + "KB";
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return format.format(mb) + "MB";
        }
        return format.format(mb / 1024) + "GB";
    }
}
