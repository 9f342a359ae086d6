/*
 * Shows a remote document inside a TbsReaderView placed in the layoutWeb container, downloading it
 * first when no local copy exists. initData reads the url and name extras and looks for a copy in
 * the app's external Downloads folder. If none is found, it picks a filename with an extension:
 * from the name, else from the URL, else from the Content-Type of an OSS HEAD request made with
 * temporary credentials fetched from the server. Every branch ends in displayFile. PopupFileMore
 * is given the same name and URL that are used for the download, so its menu acts on the current
 * file.
 */
package com.zennedor.fglawstaff.activity

import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.LinearLayout

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.HeadObjectRequest
import com.alibaba.sdk.android.oss.model.HeadObjectResult
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.entity.OssKeyEntity
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.utils.FileIoUtils
import com.zennedor.fglawstaff.utils.FileUtils
import com.zennedor.fglawstaff.utils.OssUtils
import com.zennedor.fglawstaff.view.PopupFileMore
import com.common.myapplibrary.BaseActivity
import com.common.myapplibrary.BaseTitleBar
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.utils.ToastUtils
import com.netease.nim.highavailable.LogUtils
import com.tencent.smtt.sdk.TbsReaderView

import java.io.File

class FilePreviewActivity : BaseActivity() {

    /**
     * Created in initView; it must exist before displayFile or onDestroy run.
     */
    private lateinit var tbsReaderView: TbsReaderView
    private lateinit var popupFileMore: PopupFileMore
    var fileUrl: String? = null
    var fileName: String? = null
    /**
     * Ignores every reader event.
     */
    var readerCallback = TbsReaderView.ReaderCallback { _, _, _ -> }

    override fun findViewByLayout(): Int = R.layout.activity_filepreview

    override fun initView() {
        setImmerseLayout(findViewById<BaseTitleBar>(R.id.titleView).layout_title, true)
        tbsReaderView = TbsReaderView(this, readerCallback)
        findViewById<LinearLayout>(R.id.layoutWeb)?.addView(
            tbsReaderView,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
    }

    override fun initData() {
        // The "" default covers a missing key, but the result is still null when the intent has no
        // extras.
        fileUrl = intent?.extras?.getString("url", "")
        fileName = intent?.extras?.getString("name", "")
        popupFileMore = PopupFileMore(this)
        popupFileMore.updateData(fileName, fileUrl)
        findViewById<BaseTitleBar>(R.id.titleView)?.setTitle(fileName)

        val extDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        // For example, the Downloads folder plus "/" plus "contract.pdf". A file already there is
        // shown without any network call.
        val localPath = "${extDir?.absolutePath}${File.separator}${fileName}"
        if (File(localPath).exists()) {
            displayFile(File(localPath))
            return
        } else {
            val fileNameFormat = FileUtils.getExtension(fileName)
            val fileUrlFormat = FileUtils.getExtension(fileUrl)
            // With name "report.docx", the file downloads under that name. With name "report" and
            // a URL ending in pdf, it becomes "report.pdf". If neither has an extension, the type
            // is asked from OSS.
            if (!TextUtils.isEmpty(fileNameFormat)) {
                downFile(fileUrl, fileName)
            } else if (!TextUtils.isEmpty(fileUrlFormat)) {
                downFile(fileUrl, "$fileName.$fileUrlFormat")
            } else {
                initAliOss()
            }
        }
    }

    override fun addListener() {
        findViewById<BaseTitleBar>(R.id.titleView).setLeftLayoutClickListener() {
            finish()
        }
        findViewById<BaseTitleBar>(R.id.titleView).setRightLayoutClickListener() {
            popupFileMore.showPopupWindow()
        }
    }

    fun downFile(url: String?, fileName: String?) {
        // Refreshes the popup with the filename actually used, which may have gained an extension.
        popupFileMore.updateData(fileName, url)
        // Null arguments become empty strings, and the listener receives the local path of the
        // saved file.
        FileIoUtils.fileDownload(this, url ?: "", fileName ?: "", object : FileIoUtils.OnSuccessListener {
            override fun onSuccess(path: String) {
                displayFile(File(path))
            }
        })
    }

    private fun displayFile(path: File) {
        val bundle = Bundle()
        bundle.putString("filePath", path.absolutePath)
        // The reader needs a working folder, so a tempPath directory under external cache is
        // created when it is missing.
        val tempPath = File(externalCacheDir?.absolutePath, "tempPath/")
        if (!tempPath.exists()) {
            tempPath.mkdirs()
        }
        bundle.putString("tempPath", tempPath.absolutePath)
        val extName =  FileUtils.getExtension(path.absolutePath)
        // Strips any dots, so the reader receives a bare extension such as "pdf".
        val extension = extName.replace(".", "")

        // preOpen reports whether the reader supports this extension. If it returns false, nothing
        // is opened and the view stays empty.
        val result = tbsReaderView.preOpen(extension, false)
        if (result) {
            tbsReaderView.openFile(bundle)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the reader when the activity is destroyed.
        tbsReaderView.onStop()
    }

    fun initAliOss() {
        // Asks the server for temporary OSS credentials. Only a successful reply leads to the HEAD
        // request.
        HttpRequest.send(this, RetrofitUtils.getApiServer().getOss(), object : MyObserver<OssKeyEntity>() {
            override fun onSuccess(data: OssKeyEntity) {
                val accessKey = data.credentials.accessKeyId
                val secretKey = data.credentials.accessKeySecret
                val securityToken = data.credentials.securityToken
                val credentialProvider = OSSStsTokenCredentialProvider(accessKey, secretKey, securityToken)

                // 3-second connect timeout, 30-second socket timeout, up to 10 parallel requests
                // and 3 retries.
                val conf = ClientConfiguration().apply {
                    connectionTimeout = 3 * 1000
                    socketTimeout = 30 * 1000
                    maxConcurrentRequest = 10
                    maxErrorRetry = 3
                }
                val endpoint = OssUtils.getEndpoint()
                val ossClient = OSSClient(this@FilePreviewActivity, endpoint, credentialProvider, conf)
                getFileType(ossClient);
            }

            override fun onFailure(e: Throwable?, errorMsg: String?) {
                ToastUtils.showToast(errorMsg)
            }
        })
    }

    fun getFileType(ossClient: OSSClient) {
        // The object key is the URL with the OSS object root removed. For example, root + "docs/a"
        // gives "docs/a", looked up in the "law-abiding" bucket.
        val headRequest = HeadObjectRequest("law-abiding", fileUrl?.replace(OssUtils.getObjectRoot(), ""))
        ossClient.asyncHeadObject(headRequest, object : OSSCompletedCallback<HeadObjectRequest, HeadObjectResult> {
            override fun onSuccess(request: HeadObjectRequest?, result: HeadObjectResult) {
                val fileSize = result.metadata.contentLength
                val contentType = result.metadata.contentType
                if (contentType != null) {
                    //文件类型
                    val type = contentType.split("/") [1]
                    LogUtils.e("TAG", "文件后缀===" + fileName + "." + type)
                    // downFile updates the popup and starts the download, so it is run on the UI
                    // thread.
                    runOnUiThread {
                        downFile(fileUrl, fileName + "." + type)
                    }
                }
            }

            override fun onFailure(request: HeadObjectRequest?, clientExcepion: ClientException?, serviceException: ServiceException?) {
                // 请求异常。
                clientExcepion?.printStackTrace()
                ToastUtils.showToast("下载失败")
            }
        })
    }
}
