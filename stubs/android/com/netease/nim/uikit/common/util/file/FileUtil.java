// Stand-in for the NetEase IM UI kit's FileUtil (file size text).
package com.netease.nim.uikit.common.util.file;

import java.util.Locale;

public final class FileUtil {

    private FileUtil() {
    }

    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", size / 1024f);
        }
        if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1f MB", size / (1024f * 1024));
        }
        return String.format(Locale.US, "%.1f GB", size / (1024f * 1024 * 1024));
    }
}
