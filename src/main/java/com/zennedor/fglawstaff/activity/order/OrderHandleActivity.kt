/*
 * Hands a work order to a chosen executor, with a remark and optional file attachments. Two
 * results arrive through onActivityResult. Request 101 returns a picked file, which is uploaded
 * with FileIoUtils and appended to the adapter as an AffixBean. Request 102 returns a person from
 * ChoicePersonalActivity, which sets staffId and fills the executor header. submitData needs both
 * staffId and a remark, serializes the adapter's list as affixList, and calls disposeWorkOrder,
 * setting result 101 on success. ossUtils and fileAdapter are assigned in initData, and the click
 * and result handlers rely on them.
 */
package com.zennedor.fglawstaff.activity.order

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.activity.home.ChoicePersonalActivity
import com.zennedor.fglawstaff.entity.AffixBean
import com.zennedor.fglawstaff.entity.ExecutorBeanEntity
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.utils.FileIoUtils
import com.zennedor.fglawstaff.utils.FileUtils
import com.zennedor.fglawstaff.utils.IClickListener
import com.zennedor.fglawstaff.utils.OssUtils
import com.zennedor.fglawstaff.utils.SelectPickeUtils
import com.common.myapplibrary.BaseActivity
import com.common.myapplibrary.adapter.CommonRecyclerAdapter
import com.common.myapplibrary.adapter.CommonRecyclerHolder
import com.common.myapplibrary.adapter.ListenerWithPosition
import com.common.myapplibrary.gson.GsonUtils
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.utils.DataManager
import com.common.myapplibrary.utils.LogUtil
import com.common.myapplibrary.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_home_order_handle.*

class OrderHandleActivity : BaseActivity(), IClickListener {
    // Taken from the intent's "id" extra; stays empty if it is missing.
    private var workId: String = ""
    // Empty until a person comes back through request 102; submitData refuses to send while it is
    // empty.
    private var staffId: String = ""
    // Accessing this before initData assigns it throws UninitializedPropertyAccessException, which
    // would happen on a file result.
    private lateinit var ossUtils: OssUtils
    private lateinit var fileAdapter: FileListAdapter
    override fun initView() {
        setImmerseLayout(titleBar.layout_title, true)
    }

    override fun initData() {
        ossUtils = OssUtils.getInstance().initAliOss()
        fileAdapter = FileListAdapter(this)
        rcListFile.adapter = fileAdapter
        if(intent!=null){
            intent.extras?.run {
                workId= getString("id","")
            }
        }
    }

    override fun addListener() {
        titleBar.setLeftLayoutClickListener(this)
        btnChoice.setOnClickListener(this)
        btnSelect.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
    }

    override fun findViewByLayout(): Int {
        return R.layout.activity_home_order_handle
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btn_title_left -> {
                finish()
            }
            R.id.btnSelect -> {
                val bundle=Bundle()
                // The "form" extra tells the picker which flow is calling; request code 102 is
                // matched in onActivityResult.
                bundle.putString("form","处理工单")
                mystartActivityForResult(ChoicePersonalActivity::class.java,bundle,102)
            }
            R.id.btnChoice -> {
                //选择模板文件
                FileUtils.openFileManager(this, 101)
            }
            R.id.btnSubmit->{
                submitData()
            }
        }
    }
    private fun submitData() {
        val remark = etInputRemarks.text.toString()
        // The executor is checked before the remark, so at most one toast appears per tap.
        if (TextUtils.isEmpty(staffId)) {
            ToastUtils.showToast("请先选择执行人")
            return
        }
        if (TextUtils.isEmpty(remark)) {
            ToastUtils.showToast("请输入备注内容")
            return
        }
        /*staffId : string
        workId : 工单id
        remark : string
        affixList : 附件集合*/
        val map = HashMap<String, String>()
        map["staffId"] = staffId
        map["workId"] = workId
        map["remark"] = remark
        // With no attachments the affixList key is left out entirely. Otherwise the whole list
        // goes out as one JSON string, including each row's chosen template label.
        if(fileAdapter.itemCount>0) {
            val json = GsonUtils.gsonToString(fileAdapter.data)
            map["affixList"] = json
        }
        HttpRequest.send(this, RetrofitUtils.getApiServer().disposeWorkOrder(map),
                object : MyObserver<String>(this) {
                    override fun onSuccess(data: String?) {
                        ToastUtils.showToast("提交成功")
                        setResult(101)
                        finish()
                    }

                    override fun onFailure(e: Throwable?, errorMsg: String?) {
                        ToastUtils.showToast(errorMsg)
                    }
                })
    }

    // Only request codes 101 and 102 are handled; any other code falls through with no effect.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (101 == requestCode) {
            val uri = data?.data
            if (uri != null) {
                val filePath = FileUtils.getPath(this, uri)
                LogUtil.v("TAG", "filePath=$filePath")
                // Some URIs yield no usable path; then nothing is uploaded and the list is
                // unchanged.
                if (TextUtils.isEmpty(filePath)) {
                    ToastUtils.showToast("文件路径获取失败")
                    return
                }
                // The non-null assertion rests on the empty check above, which returned for null.
                FileIoUtils.fileUpload(this, filePath!!, ossUtils, object : FileIoUtils.OnSuccessListener {
                    override fun onSuccess(path: String) {
                        ToastUtils.showToast("上传成功")
                        val bean=AffixBean()
                        bean.size=DataManager.getFileSizeByFormat(filePath)
                        // The stored address is the object root followed by the uploaded path. The
                        // size and name come from the local file, and the template starts empty
                        // until the user picks one.
                        bean.address="${OssUtils.getObjectRoot()}$path"
                        bean.nickname= FileUtils.getName(filePath)
                        bean.template=""
                        // Each successful upload appends one entry, so uploading the same file
                        // twice produces two rows.
                        fileAdapter.data.add(bean)
                        fileAdapter.notifyDataSetChanged()
                    }
                })
            }
        }else if(102==requestCode ){
            // A cancelled pick, or any result code other than 102, leaves the current executor
            // unchanged.
            if(102 == resultCode&& data!=null){
                val bundle=data.extras
                var personalInfo:ExecutorBeanEntity?=null
                var type=""
                if(bundle!=null){
                    type=bundle.getString("type","")
                    // A missing "data" extra gives null and skips the update; a value of another
                    // type would throw ClassCastException here.
                    personalInfo=bundle.getSerializable("data") as ExecutorBeanEntity?
                }
                if(personalInfo!=null){
                    // A person with a null id yields an empty staffId, so submit stays blocked
                    // even though the header is shown.
                    staffId=personalInfo?.id?:""
                    btnSelect.text=personalInfo?.account
                    tvName.text=personalInfo?.nickname
                    tvRole.text=type
                    layoutPersonal.visibility= View.VISIBLE
                }

            }
        }
    }

    inner class FileListAdapter(context: Context) : CommonRecyclerAdapter<AffixBean>(context, R.layout.item_layout_knowledge_file) {
        /**
         * Binds one attachment row: shows the file name in blue, shows the template button, and
         * wires delete and template clicks to this row's position and bean.
         */
        override fun convert(holder: CommonRecyclerHolder?, bean: AffixBean?) {
            holder?.getView<TextView>(R.id.tvFileName)?.run {
                text = bean?.nickname
                paint?.color = Color.parseColor("#2279FE")
            }
            val btnMobanType = holder?.getView<TextView>(R.id.btnMobanType)?.apply {
                visibility = View.VISIBLE
            }
            holder?.setOnClickListener(object : ListenerWithPosition.OnClickWithPositionListener<Any> {
                override fun onClick(v: View?, position: Int, holder: Any?) {
                    when (v?.id) {
                        R.id.img_delete -> {
                            // The removed row is no longer part of fileAdapter.data, so it is not
                            // sent in affixList.
                            removeData(position)
                        }
                        R.id.btnMobanType -> {
                            templateTypeDialog(btnMobanType, bean)
                        }
                    }
                }
            }, R.id.img_delete, R.id.btnMobanType)
        }

        /**
         * The chosen label is written both to the button text, with a ">" suffix, and to
         * bean.template, which is what submitData serializes.
         */
        fun templateTypeDialog(btnMobanType: TextView?, bean: AffixBean?) {
            val types = arrayListOf<String>("公司模板", "网络模板", "客户模板")
            SelectPickeUtils.getInstance(this@OrderHandleActivity).showPickerView("选择", types, object : OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                    btnMobanType?.run {
                        text = types[options1] + ">"
                    }
                    bean?.template=types[options1]
                }
            }).setSelectOptions(types.indexOf(bean?.template).coerceAtLeast(0))
        }
    }


}
