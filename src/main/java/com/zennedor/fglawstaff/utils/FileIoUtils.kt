/*
 * Wraps file download and upload in a progress dialog, and also offers a prompt that opens
 * FileManagerActivity. Downloads go through the shared DownLoadUtil instance into the app's
 * external Downloads directory. Uploads go through the OssUtils passed in. A single main-looper
 * Handler posts each success listener, so callers get the path on the main thread whichever thread
 * reports the result. Any dismissal of the download dialog cancels the download, but dismissing
 * the upload dialog does not stop the upload.
 */
package com.zennedor.fglawstaff.utils

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.activity.FileManagerActivity
import com.common.myapplibrary.BaseDialog
import com.common.myapplibrary.httpclient.DownLoadUtil
import com.common.myapplibrary.update.update_app.view.NumberProgressBar
import com.common.myapplibrary.utils.LogUtil
import com.common.myapplibrary.utils.ToastUtils

import java.io.File

import kotlin.math.roundToInt

object FileIoUtils {
    /**
     * Declared as a fun interface so callers can pass a lambda that receives the resulting path.
     */
    fun interface OnSuccessListener{
        fun onSuccess(path:String)
    }

    /**
     * 下载附件
     */
    private var handler = Handler(Looper.getMainLooper())
    /**
     * Builds the target path from the Downloads directory and fileName, starts the download, then
     * wires the close button and dismiss handling.
     */
    fun fileDownload(context: Context, url: String, fileName: String,listener: OnSuccessListener) {
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast("下载链接为空")
            return
        }
        // getExternalFilesDir returns null when external storage is unavailable, so appPath can be
        // null when it is passed on.
        val appPath: String? = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath
        val filePath: String = FileUtils.setFileReleaseNames(appPath, fileName)

        val dialog = BaseDialog.creatDialog(context, R.layout.dialog_layout_download, Gravity.CENTER) as AlertDialog
        val btnClose = dialog.findViewById<ImageView>(R.id.btnClose)
        val tvTitle = dialog.findViewById<TextView>(com.common.myapplibrary.R.id.tvTitle)
        val progressView = dialog.findViewById<NumberProgressBar>(R.id.progressView)
        // Touching outside the dialog does not close it, so it ends through the close button or a
        // download callback.
        dialog.setCanceledOnTouchOutside(false)

        DownLoadUtil.getInstance()
            .download(url, appPath, filePath, object : DownLoadUtil.OnDownloadListener {
                override fun onBefore() {

                }

                override fun onResponse(file: File?) {
                    // The listener gets the absolute path, or "" if the file is null, and the
                    // dialog is dismissed afterwards on the main thread.
                    if(null!=listener) handler.post(Runnable {
                        listener.onSuccess(file?.absolutePath?:"")
                        dialog.dismiss()
                    })
                }

                override fun onProgress(progress: Float, total: Long) {
                    // Progress is handled as a fraction, so 0.456 becomes 45.6, which rounds to 46
                    // on a 100-step bar.
                    progressView.max = 100
                    progressView.setProgress((progress * 100).roundToInt())
                }

                // Every reported error, whatever its cause, shows the same cancelled toast and
                // closes the dialog.
                override fun onError(e: Exception?) {
                    ToastUtils.showToast("下载取消")
                    dialog.dismiss()
                }
            })
        btnClose.setOnClickListener { dialog.dismiss() }
        // Whether the dialog closes through the button, an error or success, this cancels the
        // shared download.
        dialog.setOnDismissListener {
            DownLoadUtil.getInstance().cancelDownLoad()
        }
    }

    /**
     * 上传附件
     */
    fun fileUpload(context: Context, filePath: String, ossUtils: OssUtils, listener: OnSuccessListener) {
        // Uses the same dialog layout as the download, with the title changed to show an upload is
        // under way.
        val dialog = BaseDialog.creatDialog(context, R.layout.dialog_layout_download, Gravity.CENTER) as AlertDialog
        val btnClose = dialog.findViewById<ImageView>(R.id.btnClose)
        val tvTitle = dialog.findViewById<TextView>(com.common.myapplibrary.R.id.tvTitle)
        val progressView = dialog.findViewById<NumberProgressBar>(R.id.progressView)
        dialog.setCanceledOnTouchOutside(false)
        tvTitle.text = "文件上传中..."
        // The close button is hidden, so the user cannot end an upload through it.
        btnClose.visibility = View.INVISIBLE
        ossUtils.uploadFile(filePath, object : OssUtils.OssCallbackListener<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult) {

                // The listener receives the request's object key rather than a local path, or ""
                // when the request is null.
                if (null != listener) handler.post(Runnable {
                    listener.onSuccess(request?.objectKey ?: "")
                })
                // Dismissal happens straight away on the callback's thread, while the listener
                // call waits for the main thread.
                dialog.dismiss()
            }

            override fun onFailure(
                request: PutObjectRequest?,
                clientException: ClientException?,
                serviceException: ServiceException?
            ) {
                LogUtil.v("TAG--", "clientException=" + clientException?.message)
                LogUtil.v("TAG--", "serviceException=" + serviceException?.message)
                // A failed upload is told and the dialog closed; the success listener is never
                // called.
                ToastUtils.showToast("文件上传失败")
                dialog.dismiss()
            }

            // Upload progress already arrives as an integer percentage, unlike the download's
            // fraction, so it is set without scaling.
            override fun onProgress(progress: Int) {
                progressView.max = 100
                progressView.setProgress(progress)
            }
        })
        btnClose.setOnClickListener { dialog.dismiss() }
        // Nothing runs on dismiss, so closing this dialog leaves the upload going.
        dialog.setOnDismissListener {
        }
    }

    /**
     * Asks whether to open the file manager, and on confirm dismisses the prompt and starts
     * FileManagerActivity.
     */
    fun showOpenFolder(context: Context) {
        val dialog = BaseDialog.creatDialog(context, R.layout.layout_dialog, Gravity.CENTER) as AlertDialog
        val tvTitle = dialog.findViewById<TextView>(R.id.tv_dialog_title)
        val btnCancel = dialog.findViewById<TextView>(R.id.btn_cancel)
        val btnConfirm = dialog.findViewById<TextView>(R.id.btn_confirm)
        tvTitle.text = "下载成功是否打开对应文件夹？"
        btnCancel.setOnClickListener { dialog.dismiss() }
        btnConfirm.setOnClickListener {
            handler.post(object : Runnable {
                override fun run() {
                    dialog.dismiss()
                    // No FLAG_ACTIVITY_NEW_TASK is set here, so the given context must be an
                    // activity for startActivity to work.
                    val intent = Intent(context, FileManagerActivity::class.java)
                    context.startActivity(intent)
                }
            })
        }
    }
}
