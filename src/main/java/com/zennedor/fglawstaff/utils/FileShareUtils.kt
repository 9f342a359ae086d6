/*
 * Turns a file handed over by a view or send intent into a local path, and shares a local file
 * with one fixed external activity. getFileUrl takes the uri from the launching intent. From API
 * 28 it copies the content into the external cache through localFileFor and
 * FileUtils.saveFileFromUri. Below API 28 it asks ProviderUtils for a real path. shearFile builds
 * a readable uri for a path and starts the share.
 */
package com.zennedor.fglawstaff.utils

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.common.myapplibrary.utils.LogUtil
import com.common.myapplibrary.utils.ToastUtils
import java.io.File

object FileShareUtils {

    /**
     * 从系统分享intent中获取文件路径url
     */
    fun getFileUrl(activity: Activity): String {
        var fileUrl = ""
        val intent = activity.intent
        val action = intent?.action
        if (Intent.ACTION_VIEW == action) {
            val uri = intent?.data
            if (uri != null) {
                // From API 28 no path lookup is tried: the content is copied into the external
                // cache and the path of that copy is returned.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
                    var localData =  localFileFor(activity, uri)
                    FileUtils.saveFileFromUri(activity, uri,localData.getAbsolutePath())
                    return localData.getAbsolutePath()
                }
                var filePath: String = Uri.decode(intent?.dataString ?: "")
                LogUtil.v("TAG", "原始获取路径=$filePath")
                if (!TextUtils.isEmpty(filePath) && filePath.contains("content")) {
                    // content uri: resolve it to a real file path, keeping the decoded string on failure
                    try {
                        // A throw here leaves the decoded string as the result; an empty result
                        // tries getFPUriToPath, and a throw there returns the empty string.
                        val contentPath: String = ProviderUtils.getFilePathFromContentUri(uri, activity.contentResolver)
                        try {
                            filePath = if (TextUtils.isEmpty(contentPath)) {
                                ProviderUtils.getFPUriToPath(activity, uri)
                            } else {
                                contentPath
                            }
                        } catch (ex: Exception) {
                            return contentPath
                        }
                        LogUtil.v("TAG", "filePath=$filePath")
                    } catch (ex: Exception) {
                    }
                }
                return filePath
            }else{
                return ""
            }
        } else if (Intent.ACTION_SEND == action) {
            val uri = intent?.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
                var localData =  localFileFor(activity, uri)
                FileUtils.saveFileFromUri(activity, uri,localData.getAbsolutePath())
                return localData.getAbsolutePath()
            }else{
                // A throw in either lookup returns "", since fileUrl is still empty whenever
                // either one can throw.
                try {
                    fileUrl = ProviderUtils.getFilePathFromContentUri(uri, activity.contentResolver)
                }catch (ex:Exception){
                    return fileUrl
                }

                try {
                    if (TextUtils.isEmpty(fileUrl)) {
                        fileUrl = ProviderUtils.getFPUriToPath(activity, uri)
                    }
                }catch (ex:Exception){
                    return fileUrl
                }
            }
        }
        return fileUrl
    }

    private fun localFileFor(activity: Activity, uri: Uri?): File {
        // Only the last path segment is kept, so "a/b/x.pdf" becomes "x.pdf" and the copy lands
        // directly in the cache directory; "." and ".." are blanked.
        var name = File(FileUtils.getFileName(activity, uri) ?: "").name
        if (name == "." || name == "..") {
            name = ""
        }
        return File(activity.externalCacheDir?.absolutePath, name)
    }

    fun shearFile(activity: Activity,path:String){
        var file = File(path)
        if (!file.exists()){
            ToastUtils.showToast("分享文件不存在！")
            return
        }
        var uri: Uri = if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            FileProvider.getUriForFile(activity,activity.packageName+".myfileprovider", file)
        }else{
            Uri.fromFile(file)
        }
        LogUtil.v("TAG--", uri.toString())
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        var type = FileUtils.getMimeType(file)
        intent.type = type ?: "*/*"
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // On API 30 and above the read grant is also given to the target package directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
            activity.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // With an explicit component only that one activity can match, so resolveActivity returns
        // null when it is not installed and the toast below appears.
        intent.component = ComponentName(
            "com.tencent.mm",
            "com.tencent.mm.ui.tools.ShareImgUI"
        )
        if (activity.packageManager?.resolveActivity(intent, 0) != null) {
            //有可以分享的应用
            activity.startActivity(Intent.createChooser(intent, "分享到"))
        } else {
            //没有可以分享的应用
            ToastUtils.showToast("没有可分享的应用")
        }

    }
}
