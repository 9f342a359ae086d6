/*
 * Lets staff close a work order: the order id comes from the launch intent, attachments are picked
 * with a file manager, uploaded to object storage and listed in the adapter, then the description
 * and the attachment list are posted to the server. The adapter's AffixBean list is the shared
 * state: uploads append to it, each row edits its template, and submitData serializes it. ossUtils
 * and fileAdapter are set in initData and must exist before a file result arrives or the form is
 * submitted. On success the screen returns result 101 and closes.
 */
package com.zennedor.fglawstaff.activity.group

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.entity.AffixBean
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.utils.FileIoUtils
import com.zennedor.fglawstaff.utils.FileUtils
import com.zennedor.fglawstaff.utils.IClickListener
import com.zennedor.fglawstaff.utils.OssUtils
import com.zennedor.fglawstaff.utils.SelectPickeUtils
import com.common.myapplibrary.BaseActivity
import com.common.myapplibrary.BaseTitleBar
import com.common.myapplibrary.adapter.CommonRecyclerAdapter
import com.common.myapplibrary.adapter.CommonRecyclerHolder
import com.common.myapplibrary.adapter.ListenerWithPosition
import com.common.myapplibrary.gson.GsonUtils
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.utils.DataManager
import com.common.myapplibrary.utils.LogUtil
import com.common.myapplibrary.utils.ToastUtils
import com.common.myapplibrary.view.MyRecyclerView

/**
 * des    完成工单页面
 */
class FinishOrderActivity:BaseActivity(), IClickListener {
    /**
     * Stays "" when the intent has no "id" extra, and is still sent under "workId" in that case.
     */
    private var workId = ""  // 工单id
    lateinit var fileAdapter: FileListAdapter
    private lateinit var ossUtils: OssUtils

    override fun findViewByLayout(): Int {
        return R.layout.activity_home_group_finishorder
    }
    override fun onClick(p0: View?) {
        super.onClick(p0)
    }
    override fun initView() {
        setImmerseLayout(findViewById<BaseTitleBar>(R.id.titleBar).layout_title, true)
    }
    override fun initData() {
        // The upload in onActivityResult uses this instance, so it must be set before any picked
        // file comes back.
        ossUtils = OssUtils.getInstance().initAliOss()
        fileAdapter = FileListAdapter(this)
        findViewById<MyRecyclerView>(R.id.rcListFile).adapter = fileAdapter

        if (intent != null) {
            val extras = intent.extras
            if (extras != null) {
                // The "" default keeps workId non-null when the key is missing.
                workId = extras.getString("id","")
            }
        }

    }
    override fun addListener() {
        findViewById<BaseTitleBar>(R.id.titleBar).setLeftLayoutClickListener(this)
        findViewById<TextView>(R.id.btnChoice).setOnClickListener(this)
        findViewById<Button>(R.id.btnSubmit).setOnClickListener(this)
    }

    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btn_title_left -> {
                finish()
            }
            R.id.btnChoice -> {
                // Request code 101 must match the check in onActivityResult, or picked files are
                // ignored.
                FileUtils.openFileManager(this, 101)

            }
            R.id.btnSubmit -> {
                submitData()
            }
        }
    }
    private fun submitData() {
        val description: String = findViewById<EditText>(R.id.etInputDescribe).text.toString()
        // Only an empty string is rejected; a description of just spaces passes this check.
        if (TextUtils.isEmpty(description)) {
            ToastUtils.showToast("请输入描述")
            return
        }
        val map = HashMap<String, String>()
        map["workId"] = workId
        map["remark"] = description
        // With no attachments the "affixList" key is left out rather than sent empty. Otherwise
        // the adapter's beans are sent as JSON, with the template each row picked.
        if (fileAdapter.itemCount > 0) {
            val affix = GsonUtils.gsonToString(fileAdapter.data)
            map["affixList"] = affix
        }
        HttpRequest.send(this, RetrofitUtils.getApiServer().finishWorkOrder(map),
                object : MyObserver<String>(this) {
                    override fun onFailure(throwable: Throwable, msg: String?) {
                        ToastUtils.showToast(msg)
                    }

                    override fun onSuccess(data: String) {
                        ToastUtils.showToast("工单已完成")
                        // This 101 is a result code for the caller, separate from the request code
                        // 101 used for the file picker.
                        setResult(101)
                        finish()
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked. The null checks on data and on its uri are what end a pick
        // that returned nothing.
        if (101 == requestCode) {
            if (data == null) {
                return
            }
            val uri = data.data ?: return
            var filePath = ""
            filePath = FileUtils.getPath(this, uri)
            LogUtil.v("TAG", "filePath=$filePath")

            if (TextUtils.isEmpty(filePath)) {
                ToastUtils.showToast("文件路径获取失败")
                return
            }

            // The upload runs asynchronously, and only its success callback is handled here. A row
            // is added only after the file reaches storage.
            FileIoUtils.fileUpload(this, filePath, ossUtils,
                    FileIoUtils.OnSuccessListener { objectKey ->
                        ToastUtils.showToast("上传成功")
                        val bean = AffixBean()
                        // The size is read from the local file, not from the uploaded object.
                        bean.size = DataManager.getFileSizeByFormat(filePath)
                        // The stored address is the storage root joined with the object key
                        // returned by the upload, so each attachment keeps a full link.
                        bean.address = OssUtils.getObjectRoot() + objectKey
                        bean.nickname = FileUtils.getName(filePath)
                        // An empty template makes the row show the "choose template type" prompt
                        // until the user picks one.
                        bean.template = ""
                        fileAdapter.data.add(bean)
                        // The whole list is redrawn after one item is appended.
                        fileAdapter.notifyDataSetChanged()


                    }
            )


        }
    }

    /**
     * Inner class, so the picker can use the activity as its context.
     */
    inner class FileListAdapter(context: Context) : CommonRecyclerAdapter<AffixBean>(context, R.layout.item_layout_knowledge_file) {


        override fun convert(holder: CommonRecyclerHolder?, bean: AffixBean?) {
            val tvFileName = holder?.getView<TextView>(R.id.tvFileName)
            tvFileName?.text = bean?.nickname
            tvFileName?.paint?.color = Color.parseColor("#2279FE")
            val btnMobanType = holder?.getView<TextView>(R.id.btnMobanType)
            btnMobanType?.visibility = View.VISIBLE
            // For example, template "网络模板" shows "网络模板>", and an empty or null template shows the
            // prompt.
            btnMobanType?.text = if (bean?.template.isNullOrEmpty()) "选择模板类型>" else bean?.template + ">"
            // Clicks on the remove and template buttons are bound again on each bind. Remove uses
            // the position the listener supplies, while the template dialog uses the bean bound
            // here.
            holder?.setOnClickListener(ListenerWithPosition.OnClickWithPositionListener<Any?> { v, position, holder ->
                when (v?.id) {
                    R.id.btnMobanType -> {
                        templateTypeDialog(btnMobanType, bean)
                    }

                    R.id.btnRemove -> {
                        removeData(position)
                    }
                }
            }, R.id.btnRemove, R.id.btnMobanType)
        }

        /**
         * Shows three fixed template types. The initial selection is the bean's current type, and
         * indexOf's -1 for an unset type is raised to 0 so the first entry is preselected; "客户模板"
         * preselects index 2.
         */
        fun templateTypeDialog(btnMobanType:TextView?,bean:AffixBean?){
            val types = arrayListOf("公司模板","网络模板","客户模板")
            SelectPickeUtils.getInstance(this@FinishOrderActivity).showPickerView("选择",types,
                OnOptionsSelectListener { options1, options2, options3, v ->
                    btnMobanType?.text = types[options1]+">"
                    // The bean keeps the bare label without ">", so the submitted JSON and the
                    // preselect lookup both match the types list.
                    bean?.template = types[options1]
                })
                .setSelectOptions(types.indexOf(bean?.template).coerceAtLeast(0))
        }
    }

}
