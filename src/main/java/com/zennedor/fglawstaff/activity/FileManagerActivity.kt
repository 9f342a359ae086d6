/*
 * Lists the files found below the app's external Downloads directory and lets the user share each
 * one. initData shows a loading state, then a background thread runs getDownFile, which walks the
 * directory tree recursively and appends one AffixBean per regular file to the shared listData.
 * The filled list is handed to the adapter on the UI thread, and the page switches to the success
 * or empty state. Each row shows an icon chosen from the file name, the name, the formatted size
 * and a share button that passes the stored path to FileShareUtils.
 */
package com.zennedor.fglawstaff.activity

import android.content.Context
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.entity.AffixBean
import com.zennedor.fglawstaff.nim.activity.file.FileIcons
import com.zennedor.fglawstaff.utils.FileShareUtils
import com.zennedor.fglawstaff.utils.IClickListener
import com.common.myapplibrary.BaseActivity
import com.common.myapplibrary.adapter.CommonRecyclerAdapter
import com.common.myapplibrary.adapter.CommonRecyclerHolder
import com.common.myapplibrary.loading.LoadingViewState
import com.common.myapplibrary.utils.DataManager
import com.zy.multistatepage.state.EmptyState
import com.zy.multistatepage.state.SuccessState
import kotlinx.android.synthetic.main.activity_manage_file_tools.*
import java.io.File
import java.util.ArrayList

/**
 * @Description :  文件管理工具
 */
class FileManagerActivity : BaseActivity(), IClickListener {
    /**
     * Shared accumulator for every recursive getDownFile call; it is never cleared here, so each
     * call adds to earlier results.
     */
    private val listData: ArrayList<AffixBean> = ArrayList()
    private lateinit var adapter: FileAdapter

    /**
     * Recursively collects every file below [filePath] into [listData].
     */
    fun getDownFile(filePath: String?): List<AffixBean> {
        // No external download directory available
        if (filePath == null) return listData
        val directory = File(filePath)
        // listFiles gives null when the path is not a readable directory; apply is then skipped.
        val listFiles = directory.listFiles()

        listFiles?.apply {
            // This return leaves only the current call, since apply is inline; a parent call goes
            // on with its other entries.
            if (size == 0) return listData
            forEach {
                if (it.isDirectory) {
                    // The returned list is ignored because entries land directly in listData.
                    getDownFile(it.absolutePath)
                } else {
                    val affixBean = AffixBean()
                    affixBean.nickname = it.name
                    affixBean.size = DataManager.getFormatSize(it.length())
                    affixBean.address = it.absolutePath
                    listData.add(affixBean)
                }
            }
        }
        refreshLayout.finishRefresh()
        return listData
    }

    override fun findViewByLayout(): Int = R.layout.activity_manage_file_tools

    override fun initView() {
        titleBar.setTitle("文件管理")
        setImmerseLayout(titleBar.layout_title, true)
        // Both gestures are off because the list is loaded once, in initData.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableLoadMore(false)
    }

    override fun initData() {
        adapter = FileAdapter(this)
        list.adapter = adapter
        multiStateContainer.show<LoadingViewState>()
        // The directory scan runs off the main thread. The list and the view state are set on the
        // UI thread.
        Thread {
            // getExternalFilesDir can return null, for example when storage is unavailable;
            // getDownFile then returns the still-empty list.
            val files = getDownFile(this@FileManagerActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath)
            runOnUiThread {
                adapter.setData(files)
                if (adapter.itemCount > 0) multiStateContainer.show<SuccessState>()
                else  multiStateContainer.show<EmptyState>()
            }
        }.start()
    }

    override fun addListener() {
        titleBar.setLeftLayoutClickListener(this)
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btn_title_left -> finish()
        }
    }

    /**
     * Starts with an empty list; setData supplies the rows later.
     */
    inner class FileAdapter(context: Context) : CommonRecyclerAdapter<AffixBean>(context, ArrayList(), R.layout.item_layout_file_list) {
        override fun convert(holder: CommonRecyclerHolder?, bean: AffixBean?) {
            bean?.apply {
                holder?.getView<ImageView?>(R.id.ivFileIcon)?.setImageResource(FileIcons.smallIcon(nickname))
                holder?.setText(R.id.tvFileName, nickname)
                holder?.setText(R.id.tvFileSize, size)
            }

            // The listener is set again on every bind, so a recycled row shares its current bean's
            // address; a null address is passed as an empty string.
            holder?.getView<TextView>(R.id.btnShare)
                    ?.setOnClickListener(object : IClickListener {
                        override fun onClickView(view: View?) {
                            FileShareUtils.shearFile(this@FileManagerActivity, bean?.address
                                    ?: "")
                        }
                    })

        }
    }
}
