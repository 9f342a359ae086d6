/*
 * Edits an existing knowledge article. initData fills the title, content, category and attachment
 * list from the entity passed in the intent extras, and submitData later sends the whole form in
 * one edit request. The category button fetches the type tree and opens typeDialog, which updates
 * tree1Id, tree2Id and the category text. Picked files are uploaded in onActivityResult and added
 * to fileAdapter. Removing a stored attachment in FileListAdapter records its id in delAffixIds,
 * which submitData sends along with the remaining list.
 */
package com.zennedor.fglawstaff.activity.home

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.zennedor.fglawstaff.Constants
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.entity.AffixBean
import com.zennedor.fglawstaff.entity.EventBusBean
import com.zennedor.fglawstaff.entity.KnowLedgeInfoBeanEntity
import com.zennedor.fglawstaff.entity.KnowLedgeTypeBeanEntity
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
import com.common.myapplibrary.utils.ToastUtils
import com.common.myapplibrary.view.MyRecyclerView

import org.greenrobot.eventbus.EventBus

class KnowledgeEditActivity : BaseActivity(), IClickListener {

    /**
     * Holds the current attachment list; submitData serializes its data into affixList.
     */
    lateinit var fileAdapter: FileListAdapter
    private lateinit var ossUtils: OssUtils

    /**
     * postion and postion2 are the last picked category indexes, used to preselect the picker when
     * it reopens; both start at 0.
     */
    private var postion = 0
    private var postion2 = 0
    /**
     * knowledgeId and number come from the extras and are sent back unchanged on submit.
     */
    private var knowledgeId = ""
    private var number = ""
    /**
     * tree1Id and tree2Id start from the passed entity and are replaced whenever a category is
     * picked.
     */
    private var tree1Id = ""
    private var tree2Id = ""
    /**
     * Comma-joined ids of stored attachments removed on this screen, for example "7,9" after
     * removing id 7 then id 9; it is sent only when non-empty.
     */
    var delAffixIds = ""

    override fun initView() {
        setImmerseLayout(true, -1)
    }

    override fun initData() {
        // Must be set before any upload in onActivityResult uses it.
        ossUtils = OssUtils.getInstance().initAliOss()
        fileAdapter = FileListAdapter(this)
        findViewById<MyRecyclerView>(R.id.rcListFile).setAdapter(fileAdapter)

        // With no extras, every field keeps its empty default and the form starts blank.
        intent?.extras?.let {
            knowledgeId = it.getString("id", "")
            number = it.getString("number", "")
            (it.getSerializable("data") as KnowLedgeInfoBeanEntity).let { bean ->
                tree1Id = bean.tree1Id ?: ""
                tree2Id = bean.tree2Id ?: ""
                // The stored tree name joins its levels with commas and is shown with dashes, for
                // example "A,B" shows as "A-B", the same format typeDialog writes.
                findViewById<TextView>(R.id.tvType).text = bean.treeName?.replace(",", "-")
                findViewById<EditText>(R.id.etInputTitle).setText(bean.title ?: "")
                findViewById<EditText>(R.id.etInputContent).setText(bean.content ?: "")
                bean.affixList?.let { fileData -> fileAdapter.setData(fileData) }
            }
        }
    }

    override fun addListener() {
        findViewById<BaseTitleBar>(R.id.titleBar).setLeftLayoutClickListener(this)
        findViewById<TextView>(R.id.btnChoice).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.btnType).setOnClickListener(this)
        findViewById<Button>(R.id.btnSubmit).setOnClickListener(this)
    }

    override fun onClickView(view: View?) {
        // btn_title_left is the view id the title bar's left layout reports through
        // setLeftLayoutClickListener.
        when(view?.id) {
            R.id.btn_title_left -> finish()
            // Request code 101 is the one onActivityResult handles.
            R.id.btnChoice -> FileUtils.openFileManager(this, 101)
            R.id.btnType -> getKnowledgeType()
            R.id.btnSubmit -> submitData()
        }
    }

    private fun submitData() {
        // The displayed dash-joined category text is what gets sent as treeName.
        val type = findViewById<TextView>(R.id.tvType)?.text?.toString() ?: ""
        val title = findViewById<EditText>(R.id.etInputTitle)?.text?.toString()?.trim() ?: ""
        val content = findViewById<EditText>(R.id.etInputContent)?.text?.toString()?.trim() ?: ""
        // The checks run in order, so only the first missing field is reported, and nothing is
        // sent until all three are non-empty.
        if (TextUtils.isEmpty(type)) {
            ToastUtils.showToast("请选择文章分类")
        } else if (TextUtils.isEmpty(title)) {
            ToastUtils.showToast("请填写文章标题")
        } else if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast("请填写文章内容")
        } else {
            val map = HashMap<String, Any>()
            map["id"] = knowledgeId
            map["number"] = number
            map["title"] = title
            map["tree1Id"] = tree1Id
            map["tree2Id"] = tree2Id
            map["treeName"] = type
            map["content"] = content
            // affixList is sent only while at least one attachment remains, as a JSON string of
            // the adapter data.
            if (fileAdapter.itemCount > 0) {
                map["affixList"] = GsonUtils.gsonToString(fileAdapter.data)
            }
            if (!TextUtils.isEmpty(delAffixIds)) {
                map["delAffixIds"] = delAffixIds
            }
            HttpRequest.send(
                this, RetrofitUtils.getApiServer().editKnowledge(map),
                object : MyObserver<Any>(this) {
                    override fun onSuccess(data: Any?) {
                        // The CMD_1000 event is posted before finish so subscribers can refresh
                        // after the edit.
                        EventBus.getDefault().post(EventBusBean(Constants.CMD_1000))
                        ToastUtils.showToast("提交成功")
                        finish()
                    }

                    override fun onFailure(e: Throwable?, errorMsg: String?) {
                        ToastUtils.showToast(errorMsg)
                    }
                })
        }
    }

    private fun getKnowledgeType() {
        HttpRequest.send(this,
            RetrofitUtils.getApiServer().getKnowledgeType(""),
            object : MyObserver<List<KnowLedgeTypeBeanEntity>>(this) {
                override fun onSuccess(data: List<KnowLedgeTypeBeanEntity>?) {
                    // A null list opens nothing, while an empty list reaches typeDialog, which
                    // reports that there is no data.
                    if (data != null) {
                        typeDialog(data)
                    }
                }
                override fun onFailure(e: Throwable?, errorMsg: String?) {
                    ToastUtils.showToast(errorMsg)
                }
            })
    }

    override fun findViewByLayout(): Int {
        return R.layout.activity_home_knowledge_edit
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked; a cancelled pick carries no data URI, so the let block skips
        // it.
        if (101 == requestCode) {
            data?.data?.let {
                val filePath = FileUtils.getPath(this@KnowledgeEditActivity, it)
                if (TextUtils.isEmpty(filePath)) {
                    ToastUtils.showToast("文件路径获取失败")
                } else {
                    // The upload is asynchronous, and the attachment is added only in the success
                    // callback.
                    FileIoUtils.fileUpload(this@KnowledgeEditActivity, filePath, ossUtils, object : FileIoUtils.OnSuccessListener{
                        override fun onSuccess(path: String) {
                            ToastUtils.showToast("上传成功")
                            val bean = AffixBean()
                            bean.size = DataManager.getFileSizeByFormat(filePath)
                            // The stored address is the object root followed by the path returned
                            // by the upload.
                            bean.address = "${OssUtils.getObjectRoot()}${path}"
                            bean.nickname = FileUtils.getName(filePath)
                            // A new bean has no id, so deleting it before submit adds nothing to
                            // delAffixIds.
                            bean.template = ""
                            fileAdapter.data.add(bean)
                            fileAdapter.notifyDataSetChanged()
                        }
                    })
                }
            }
        }
    }

    /**
     * Shows a two-level category picker; a first-level entry without children gets one empty child.
     */
    private fun typeDialog(datas: List<KnowLedgeTypeBeanEntity?>?) {
        if (datas == null || datas.isEmpty()) {
            ToastUtils.showToast("暂无分类数据")
            return
        }
        val types1 = ArrayList<KnowLedgeTypeBeanEntity>()
        val types2 = ArrayList<ArrayList<KnowLedgeTypeBeanEntity>>()
        for (item in datas) {
            if (item != null) {
                types1.add(item)
                // Substituting one empty child keeps types2 index-aligned with types1 and gives
                // every first-level entry a second-column option; picking that option sets tree2Id
                // from the empty entity.
                types2.add(item.sonTypeList?.takeIf { it.isNotEmpty() } ?: arrayListOf(KnowLedgeTypeBeanEntity()))
            }
        }
        SelectPickeUtils.getInstance(this)
            .showPickerView("选择", types1, types2, OnOptionsSelectListener { options1, options2, _, _ ->
                postion = options1
                postion2 = options2
                tree1Id = types1[options1].id
                tree2Id = types2[options1][options2].id
                findViewById<TextView>(R.id.tvType).text =
                    types1[options1].name + "-" + types2[options1][options2].name
            }).setSelectOptions(postion, postion2)
    }

    inner class FileListAdapter(context: Context
    ) : CommonRecyclerAdapter<AffixBean?>(context, R.layout.item_layout_knowledge_file
    ) {
        override fun convert(holder: CommonRecyclerHolder?, bean: AffixBean?) {
            val tvFileName = holder?.getView(R.id.tvFileName) as TextView?
            tvFileName?.text = bean?.nickname
            // Draws the file name in the link color.
            tvFileName?.paint?.color = Color.parseColor("#2279FE")

            holder?.setOnClickListener(object : ListenerWithPosition.OnClickWithPositionListener<Any> {
                override fun onClick(v: View, position: Int, holder: Any?) {
                    // Only items that already have an id, meaning stored attachments, are recorded
                    // for server-side deletion; fresh uploads are only dropped from the list.
                    if (!TextUtils.isEmpty(bean?.id)) {
                        if (TextUtils.isEmpty(delAffixIds)) {
                            delAffixIds += bean?.id
                        } else {
                            delAffixIds += "," + bean?.id
                        }
                    }
                    // Dropping the row also removes the item from adapter data, so it will not
                    // appear in affixList on submit.
                    removeData(position)
                }
            }, R.id.btnDel)
        }
    }
}
