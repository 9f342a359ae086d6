/*
 * Turns Android content URIs and media files into plain information. It can find a filesystem path
 * through the MediaStore DATA column, a MIME type through MediaMetadataRetriever, or a file path
 * for a FileProvider URI by calling FileProvider's private path strategy through reflection. The
 * three static methods share no state.
 */
package com.zennedor.fglawstaff.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.common.myapplibrary.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ProviderUtils {

    //获取content://格式uri的真实路径
    public static String getFilePathFromContentUri(Uri contentUri,
                                                   ContentResolver contentResolver) {
        // Returns the empty string when the query yields no cursor, no rows or no DATA column;
        // only the first row is read.
        String path = "";
        String[] filePathColumn = {MediaStore.MediaColumns.DATA};

        Cursor cursor = contentResolver.query(contentUri, filePathColumn, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (columnIndex > -1) {
                    path = cursor.getString(columnIndex);
                }
            }
            cursor.close();
        }
        return path;
    }
    /**
     * 获取文件的MIME类型
     */
    public static String getMimeType(String url)
    {
        String type = "*/*";

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        if(url != null) {
            try {
                retriever.setDataSource(url);
                type = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE );
            }
            catch(RuntimeException e) {
            }
        }
        try {
            // The retriever is released on every path, including after a failed setDataSource.
            // release declares IOException, hence the empty catch.
            retriever.release();
        } catch (IOException e) {
        }
        return type;
    }
    // 通过反射调用FileProvider的PathStrategy，获取FileProvider uri对应的文件路径
    public static String getFPUriToPath(Context activity, Uri uri) {
        try {
            List<PackageInfo> packs = null;
            PackageManager pckMan = activity.getPackageManager();
            if (pckMan != null) {
                // Every installed package is scanned for a provider whose authority equals the
                // URI's. The provider's class name is only logged, so matching rests on the
                // authority alone.
                packs = pckMan.getInstalledPackages(PackageManager.GET_PROVIDERS);
            }
            if (packs != null) {
                String fileProviderClassName = FileProvider.class.getName();
                for (PackageInfo pack : packs) {
                    ProviderInfo[] providers = pack.providers;
                    if (providers != null) {
                        for (ProviderInfo provider : providers) {
                            if (uri.getAuthority().equals(provider.authority)) {
                                LogUtil.v("TAG",provider.name + "===" + fileProviderClassName);
                                    try {
                                        // getPathStrategy(Context, String) is private and static
                                        // in FileProvider, so it is invoked with a null receiver
                                        // after setAccessible. The returned PathStrategy's
                                        // getFileForUri then maps the URI's path back to a File
                                        // under the configured roots.
                                        Method pathStrategyMethod = FileProvider.class.getDeclaredMethod("getPathStrategy",Context.class, String.class);
                                        pathStrategyMethod.setAccessible(true);
                                        Object args[] = new Object[2];
                                        args[0] = activity;
                                        args[1] = uri.getAuthority();
                                        Object pathStrategy = pathStrategyMethod.invoke(null, args);
                                        if (pathStrategy != null) {
                                            String strategyClassName = FileProvider.class.getName() + "$" + "PathStrategy";
                                            Class<?> strategy = Class.forName(strategyClassName);
                                            Method fileMethod = strategy.getDeclaredMethod("getFileForUri", Uri.class);
                                            fileMethod.setAccessible(true);
                                            Object file = fileMethod.invoke(pathStrategy, uri);
                                            if (file instanceof File) {
                                                return ((File) file).getAbsolutePath();
                                            }
                                        }
                                    } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException ex) {
                                        ex.printStackTrace();
                                    } catch (ClassNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                // The break only leaves this package's provider list. If this
                                // attempt produced no file, the outer loop goes on to the next
                                // package.
                                break;
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            // Any other failure, such as a URI with no authority, is printed and falls through to
            // the empty-string result.
            e.printStackTrace();
        }
        return "";
    }
}
