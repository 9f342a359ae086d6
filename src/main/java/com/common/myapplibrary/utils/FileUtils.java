package com.common.myapplibrary.utils;

public class FileUtils {
    /**
     * The file name with its extension: the part after the last '/'; "" for null.
     */
    public static String getFileNameWithSuffix(String path) {
        if (path == null) {
            return "";
        }
        int index = path.lastIndexOf('/');
        return index < 0 ? path : path.substring(index + 1);
    }
}
