package com.zennedor.fglawstaff.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.common.myapplibrary.utils.LogUtil;
import com.common.myapplibrary.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File helpers: picking a file, turning a picked Uri into a local path, and file names.
 */
public class FileUtils {

    /**
     * Folder in the cache dir that holds copies of picked files that have no path of their own.
     */
    private static final String PICKED_DIR = "picked";

    /**
     * Opens the system file picker; the chosen file comes back as data.getData() in
     * onActivityResult with the given request code.
     */
    public static void openFileManager(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast("未找到文件管理器");
        }
    }

    /**
     * Local path of a file:// or content:// Uri. A content Uri without a readable _data path is
     * copied into the app's cache dir and the copy's path is returned. "" when it cannot be resolved.
     */
    public static String getPath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return "";
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            String path = uri.getPath();
            return path == null ? "" : path;
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return "";
        }
        String dataPath = null;
        try {
            dataPath = ProviderUtils.getFilePathFromContentUri(uri, context.getContentResolver());
        } catch (Exception e) {
            LogUtil.v("FileUtils", "no _data for " + uri);
        }
        if (!TextUtils.isEmpty(dataPath) && new File(dataPath).canRead()) {
            return dataPath;
        }
        String name = new File(nonNull(getFileName(context, uri))).getName();
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            name = "file_" + System.currentTimeMillis();
        }
        File dir = new File(context.getCacheDir(), PICKED_DIR);
        File copy = new File(dir, name);
        saveFileFromUri(context, uri, copy.getAbsolutePath());
        return copy.exists() ? copy.getAbsolutePath() : "";
    }


    /**
     * The last segment of a path, e.g. "a/b/c.pdf" gives "c.pdf"; "" for null.
     */
    public static String getName(String path) {
        return com.common.myapplibrary.utils.FileUtils.getFileNameWithSuffix(path);
    }

    /**
     * Extension of a file name, path or URL without the dot, e.g. "pdf"; "" when there is none.
     */
    public static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        String name = fileName;
        if (name.contains("://")) {
            // a URL: the query and fragment are not part of the name
            int cut = name.indexOf('?');
            if (cut >= 0) {
                name = name.substring(0, cut);
            }
            cut = name.indexOf('#');
            if (cut >= 0) {
                name = name.substring(0, cut);
            }
        }
        name = getName(name);
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1);
    }

    /**
     * A file name not yet taken in dir: fileName itself, else "name(1).ext", "name(2).ext", ...
     * With no dir, fileName is returned as it is.
     */
    public static String setFileReleaseNames(String dir, String fileName) {
        if (fileName == null) {
            fileName = "";
        }
        if (dir == null || !new File(dir, fileName).exists()) {
            return fileName;
        }
        String extension = getExtension(fileName);
        String base = extension.isEmpty() ? fileName : fileName.substring(0, fileName.length() - extension.length() - 1);
        String suffix = extension.isEmpty() ? "" : "." + extension;
        int i = 1;
        String name = base + "(" + i + ")" + suffix;
        while (new File(dir, name).exists()) {
            i++;
            name = base + "(" + i + ")" + suffix;
        }
        return name;
    }

    /**
     * Copies the content of uri into destPath, creating its folder. Nothing is written for a null
     * uri or an unreadable one.
     */
    public static void saveFileFromUri(Context context, Uri uri, String destPath) {
        if (context == null || uri == null || destPath == null) {
            return;
        }
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return;
            }
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            LogUtil.v("FileUtils", "copy failed: " + e.getMessage());
            dest.delete();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * The display name of a Uri (OpenableColumns.DISPLAY_NAME), else its last path segment; null
     * when there is neither.
     */
    public static String getFileName(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (context != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (index >= 0) {
                        String name = cursor.getString(index);
                        if (!TextUtils.isEmpty(name)) {
                            return name;
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.v("FileUtils", "no display name for " + uri);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * MIME type from the file's extension, or null when it is not known.
     */
    public static String getMimeType(File file) {
        if (file == null) {
            return null;
        }
        String extension = getExtension(file.getName()).toLowerCase(Locale.ROOT);
        if (extension.isEmpty()) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
