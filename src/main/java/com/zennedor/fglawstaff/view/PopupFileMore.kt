/*
 * Bottom popup that offers share, download and close for one file whose name and url are set by
 * updateData. Download hands both to FileIoUtils. Share looks for a file of that name in the app's
 * external Downloads directory and passes it to FileShareUtils.shearFile.
 */
package com.zennedor.fglawstaff.view

import android.app.Activity
import android.content.Context
import android.os.Environment
import android.view.Gravity
import android.view.animation.Animation
import android.widget.TextView
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.utils.FileIoUtils
import com.zennedor.fglawstaff.utils.FileShareUtils
import com.common.myapplibrary.utils.ToastUtils
import java.io.File
import razerdp.basepopup.BasePopupWindow
import razerdp.util.animation.AnimationHelper
import razerdp.util.animation.TranslationConfig

class PopupFileMore : BasePopupWindow {

    /**
     * Both stay "" until updateData runs, so a tap before that downloads and shares with an empty
     * name.
     */
    private var fileName = ""
    private var fileUrl = ""

    constructor(context: Activity) : super(context) {
        setBackPressEnable(true)
        setOutSideDismiss(true)
        setPopupGravity(Gravity.BOTTOM)
        setContentView(R.layout.popup_filemore)
        init()
    }

    /**
     * Unlike the Activity constructor, this one caps the popup at height h.
     */
    constructor(context: Context, w: Int, h: Int) : super(context) {
        setMaxHeight(h)
        setBackPressEnable(true)
        setOutSideDismiss(true)
        popupGravity = Gravity.BOTTOM
        setContentView(R.layout.popup_filemore)
        init()

    }

    /**
     * Null values are stored as "", the same as the defaults.
     */
    fun updateData(fileName: String?, fileUrl: String?) {
        this.fileName = fileName ?: ""
        this.fileUrl = fileUrl ?: ""
    }

    private fun init(){
        findViewById<TextView>(R.id.btnShare).setOnClickListener {
            // Dismissing first closes the popup whether or not the share goes ahead.
            dismiss()
            // Sharing only finds a file stored at this exact path: the app's external Downloads
            // directory, a separator, then fileName.
            val path:String = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath +File.separator+fileName

            if (!File(path).exists()){
                ToastUtils.showToast("请下载文件再分享")
                return@setOnClickListener
            }
            FileShareUtils.shearFile(context, path)
        }
        findViewById<TextView>(R.id.btnDownload).setOnClickListener {
            dismiss()
            downFile(fileUrl,fileName)
        }
        findViewById<TextView>(R.id.btnClose).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Slides in from the bottom edge; the dismiss animation slides it back out to the bottom.
     */
    override fun onCreateShowAnimation(): Animation {
        return AnimationHelper.asAnimation()
            .withTranslation(TranslationConfig.FROM_BOTTOM)
            .toShow()
    }

    override fun onCreateDismissAnimation(): Animation {
        return AnimationHelper.asAnimation()
            .withTranslation(TranslationConfig.TO_BOTTOM)
            .toShow()
    }

    /**
     * Null arguments become "". Only success gives feedback: a toast, then the question whether
     * to open the downloads folder.
     */
    private fun downFile(fileUrl: String?, fileName: String?){
        FileIoUtils.fileDownload(context, fileUrl ?: "", fileName?: "", object : FileIoUtils.OnSuccessListener{
            override fun onSuccess(path: String) {
                ToastUtils.showToast("下载成功！")
                FileIoUtils.showOpenFolder(context)
            }
        })
    }
}
