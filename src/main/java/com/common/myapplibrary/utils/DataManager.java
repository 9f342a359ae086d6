package com.common.myapplibrary.utils;

import java.io.File;
import java.util.Locale;

/**
 * File sizes as text.
 */
public class DataManager {
    /**
     * Bytes as B, KB, MB or GB with two decimals, e.g. 1536 gives "1.50KB".
     */
    public static String getFormatSize(long size) {
        if (size < 1024) {
            return Math.max(size, 0) + "B";
        }
        double kb = size / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.2fKB", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return String.format(Locale.US, "%.2fMB", mb);
        }
        return String.format(Locale.US, "%.2fGB", mb / 1024.0);
    }

    /**
     * The size of the file at path, formatted; "0B" when it does not exist.
     */
    public static String getFileSizeByFormat(String path) {
        if (path == null) {
            return getFormatSize(0);
        }
        File file = new File(path);
        return getFormatSize(file.isFile() ? file.length() : 0);
    }
}
