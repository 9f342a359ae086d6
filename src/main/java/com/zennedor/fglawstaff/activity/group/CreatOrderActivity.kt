/*
 * Lets staff create a new work order or edit an existing one, gathering a category, an estimated
 * number of days, an optional fee, a description, an assistant and uploaded attachments, then
 * posting them to the server. initData decides the mode. A serialized order in the intent switches
 * the screen to edit mode and pre-fills it. Otherwise the screen creates a new order. Picker
 * dialogs fill in views and shared fields such as tree1Id, tree2Id and staffId. The submit button
 * reads those views and fields into a string map for createWorkOrder or updateWorkOrder.
 * Attachments are uploaded to OSS as they are picked and kept in FileListAdapter. Deletions of
 * server-side attachments accumulate in delAffixIds.
 */
package com.zennedor.fglawstaff.activity.group

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.entity.AffixBean
import com.zennedor.fglawstaff.entity.AssistantBean
import com.zennedor.fglawstaff.entity.OrderBeanEntity
import com.zennedor.fglawstaff.entity.TypeTreeBeanEntity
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

class CreatOrderActivity : BaseActivity(), IClickListener {

    private lateinit var fileAdapter: FileListAdapter
    private lateinit var ossUtils: OssUtils
    /**
     * Index of the last chosen assistant, used to preselect that row when the assistant picker
     * reopens.
     */
    var assistantPosition = 0
    /**
     * First-column and second-column indices of the last category choice (postion and postion2).
     * classifDialog uses them to reopen the picker on the same entry.
     */
    private var postion = 0
    private var postion2 = 0
    /**
     * Parent and child category ids from the picker, or from the order being edited. Both are sent
     * on submit and may still be empty.
     */
    private var tree1Id = ""
    private var tree2Id = ""
    private var contractId = ""
    private var workId = ""
    private var isUpdate = "0" //是否是编辑工单   1是 0否
    /**
     * Comma-separated ids of server-side attachments removed while editing. For example, deleting
     * ids a then b gives "a,b". Only updateWorkOrder sends it.
     */
    var delAffixIds = ""
    /**
     * Id of the chosen assistant. It stays empty for the prepended self-handling entry, which
     * makes submitData leave staffId out.
     */
    private var staffId = ""

    override fun findViewByLayout(): Int {
        return R.layout.activity_home_group_creatorder
    }

    override fun initView() {
        setImmerseLayout(findViewById<BaseTitleBar>(R.id.titleBar).layout_title, true)
    }

    /**
     * The OSS client and the adapter are set up before the intent is read, because edit mode fills
     * the adapter with the order's attachments straight away.
     */
    override fun initData() {
        ossUtils = OssUtils.getInstance().initAliOss()
        fileAdapter = FileListAdapter(this)
        findViewById<MyRecyclerView>(R.id.rcListFile).adapter = fileAdapter
        if (intent != null) {
            val extras = intent.extras
            if (extras != null) {
                workId = extras.getString("id", "")
                contractId = extras.getString("contractId", "")
                //这里是编辑工单的
                val data = extras.getSerializable("data")
                // A present "data" extra means edit mode. The order's own id and contractId then
                // replace any plain "id" and "contractId" extras read above. The type and
                // assistant rows are hidden, so updateWorkOrder neither checks nor sends them.
                if (data != null) {
                    val order = data as OrderBeanEntity
                    findViewById<BaseTitleBar>(R.id.titleBar).setTitle("编辑工单")
                    isUpdate = "1"
                    workId = order.id ?: ""
                    contractId = order.contractId ?: ""
                    tree1Id = order.tree1Id ?: ""
                    tree2Id = order.tree2Id ?: ""
                    findViewById<EditText>(R.id.etInputDescribe).setText(order.remark)
                    findViewById<TextView>(R.id.tvType2).text = order.treeName
                    // A missing estimate shows as "0", so the day field is not empty in edit mode.
                    val estimate = order.estimate ?: "0"
                    findViewById<EditText>(R.id.etInputDay).setText(estimate)
                    fileAdapter.setData(order.affixList)
                    findViewById<LinearLayout>(R.id.layoutType).visibility = GONE
                    findViewById<LinearLayout>(R.id.layoutAssistant).visibility = GONE
                }
            }
        }
    }

    override fun addListener() {
        findViewById<BaseTitleBar>(R.id.titleBar).setLeftLayoutClickListener(this)
        findViewById<TextView>(R.id.btnChoice).setOnClickListener(this)
        findViewById<TextView>(R.id.tvType1).setOnClickListener(this)
        findViewById<TextView>(R.id.tvType2).setOnClickListener(this)
        findViewById<Button>(R.id.btnSubmit).setOnClickListener(this)
        findViewById<TextView>(R.id.tvAssistant).setOnClickListener(this)
    }

    /**
     * Routes every registered click. Submit picks the update or create request from isUpdate,
     * which only initData sets.
     */
    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btn_title_left -> {
                finish()
            }
            R.id.btnChoice -> {
                FileUtils.openFileManager(this, 101)
            }

            R.id.btnSubmit -> {
                if ("1" == isUpdate) {
                    updateWorkOrder()
                } else {
                    submitData()
                }
            }
            R.id.tvType2 -> {
                getOrderType()
            }
            R.id.tvType1 -> {
                typeDialog()
            }
            R.id.tvAssistant -> {
                getWorkStaffList()
            }
            else -> {
            }
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first empty one with a toast. The order
     * is type, category, days, fee and description. The fee is required only while layoutMoney is
     * visible, and classifDialog sets that visibility.
     */
    private fun submitData() {
        val typeText = findViewById<TextView>(R.id.tvType1).text.toString()
        val treeName = findViewById<TextView>(R.id.tvType2).text.toString()
        val estimate = findViewById<EditText>(R.id.etInputDay).text.toString()
        val remark = findViewById<EditText>(R.id.etInputDescribe).text.toString()
        val exceedMoney = findViewById<EditText>(R.id.etInputMoney).text.toString()
        if (TextUtils.isEmpty(typeText)) {
            ToastUtils.showToast("请选择类型")
            return
        }
        if (TextUtils.isEmpty(treeName)) {
            ToastUtils.showToast("请选择分类")
            return
        }
        if (TextUtils.isEmpty(estimate)) {
            ToastUtils.showToast("请输入完成天数")
            return
        }
        if (findViewById<LinearLayout>(R.id.layoutMoney).visibility == VISIBLE && TextUtils.isEmpty(exceedMoney)) {
            ToastUtils.showToast("请输入费用")
            return
        }
        if (TextUtils.isEmpty(remark)) {
            ToastUtils.showToast("请输入描述")
            return
        }
        // The type text from tvType1 only gates submission. The map's "type" entry is always sent
        // empty.
        val map = HashMap<String, String>()
        map["contractId"] = contractId
        // Hyphens are stripped from the id before sending. For example, "ab-12" becomes "ab12".
        map["id"] = workId.replace("-", "")
        map["remark"] = remark
        map["tree1Id"] = tree1Id
        map["tree2Id"] = tree2Id
        map["treeName"] = treeName
        map["type"] = ""
        map["estimate"] = estimate
        // This path is reached only while isUpdate is "0", so that is the value sent here.
        map["isUpdate"] = isUpdate
        if (!TextUtils.isEmpty(exceedMoney)) {
            map["exceedMoney"] = exceedMoney
        }
        if (!TextUtils.isEmpty(staffId)) {
            map["staffId"] = staffId
        }
        // Attachments are serialized as one JSON string, including any template each row chose.
        // The key is left out when the list is empty.
        if (fileAdapter.itemCount > 0) {
            val affixList = GsonUtils.gsonToString(fileAdapter.data)
            map["affixList"] = affixList
        }
        HttpRequest.send(this,
            RetrofitUtils.getApiServer().createWorkOrder(map),
            object : MyObserver<Any>(this@CreatOrderActivity) {
                override fun onSuccess(data: Any?) {
                    ToastUtils.showToast("提交成功")
                    // Result code 101 tells the caller that an order was saved. The same code is
                    // set after an update.
                    setResult(101)
                    finish()
                }

                override fun onFailure(e: Throwable?, errorMsg: String?) {
                    ToastUtils.showToast(errorMsg)
                }
            })
    }

    /**
     * Used in edit mode. It skips the type check because its row is hidden. It sends no staffId or
     * isUpdate, but adds delAffixIds so the server can drop removed attachments.
     */
    private fun updateWorkOrder() {
        val treeName = findViewById<TextView>(R.id.tvType2).text.toString()
        val estimate = findViewById<EditText>(R.id.etInputDay).text.toString()
        val remark = findViewById<EditText>(R.id.etInputDescribe).text.toString()
        val exceedMoney = findViewById<EditText>(R.id.etInputMoney).text.toString()
        if (TextUtils.isEmpty(treeName)) {
            ToastUtils.showToast("请选择分类")
            return
        }
        if (TextUtils.isEmpty(estimate)) {
            ToastUtils.showToast("请输入完成天数")
            return
        }
        if (findViewById<LinearLayout>(R.id.layoutMoney).visibility == VISIBLE && TextUtils.isEmpty(exceedMoney)) {
            ToastUtils.showToast("请输入费用")
            return
        }
        if (TextUtils.isEmpty(remark)) {
            ToastUtils.showToast("请输入描述")
            return
        }
        val map = HashMap<String, String>()
        map["contractId"] = contractId
        map["id"] = workId.replace("-", "")
        map["remark"] = remark
        map["tree1Id"] = tree1Id
        map["tree2Id"] = tree2Id
        map["treeName"] = treeName
        map["type"] = ""
        map["estimate"] = estimate
        if (!TextUtils.isEmpty(exceedMoney)) {
            map["exceedMoney"] = exceedMoney
        }
        if (fileAdapter.itemCount > 0) {
            val affixList = GsonUtils.gsonToString(fileAdapter.data)
            map["affixList"] = affixList
        }
        if (!TextUtils.isEmpty(delAffixIds)) {
            map["delAffixIds"] = delAffixIds
        }
        HttpRequest.send(this,
            RetrofitUtils.getApiServer().updateWorkOrder(map),
            object : MyObserver<Any>(this@CreatOrderActivity) {
                override fun onSuccess(data: Any?) {
                    ToastUtils.showToast("提交成功")
                    setResult(101)
                    finish()
                }

                override fun onFailure(e: Throwable?, errorMsg: String?) {
                    ToastUtils.showToast(errorMsg)
                }
            })
    }

    /**
     * Two fixed options. The picker preselects the second one only when tvType1 already shows it,
     * and otherwise the first.
     */
    private fun typeDialog() {
        val types = arrayListOf<String>("文书", "案件")
        val dialog = SelectPickeUtils.getInstance(this)
            .showPickerView(
                "选择", types,
                object : OnOptionsSelectListener {
                    override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                        findViewById<TextView>(R.id.tvType1).text = types[options1]
                    }
                })
        dialog.setSelectOptions((if (findViewById<TextView>(R.id.tvType1).text == "案件") 1 else 0))
    }

    /**
     * Fetches the category tree for this contract. A null response shows nothing. A non-null one
     * goes to classifDialog, which handles an empty list.
     */
    private fun getOrderType() {
        val map = HashMap<String, String>()
        map["type"] = "工单类型"
        map["contractId"] = contractId
        HttpRequest.send(
            this, RetrofitUtils.getApiServer().getTreeInfoByType(map),
            object : MyObserver<TypeTreeBeanEntity>(this@CreatOrderActivity) {

                override fun onSuccess(data: TypeTreeBeanEntity?) {
                    data?.let {
                        classifDialog(data)
                    }
                }

                override fun onFailure(e: Throwable?, errorMsg: String?) {
                    ToastUtils.showToast(errorMsg)
                }
            })
    }

    /**
     * Builds parallel lists for a two-column picker: types holds parents, and types2[i] holds the
     * children of types[i]. Null parents are skipped in both lists, so their indices stay aligned.
     */
    private fun classifDialog(data: TypeTreeBeanEntity?) {
        val treeInfoList = data?.treeInfoList
        if (treeInfoList == null || treeInfoList.isEmpty()) {
            ToastUtils.showToast("暂无分类数据")
            return
        }
        val types = ArrayList<TypeTreeBeanEntity.TypeBeanEntity?>()
        val types2 = ArrayList<List<TypeTreeBeanEntity.TypeBeanEntity?>>()
        for (datum in treeInfoList) {
            if (datum == null) {
                continue
            }
            types.add(datum)
            // A parent with a missing or empty sonTreeList gets a one-item list holding an empty
            // bean. This gives the second picker column an entry for every first-column item and
            // keeps types2[options1] valid.
            types2.add(datum.sonTreeList?.takeIf { it.isNotEmpty() } ?: arrayListOf(TypeTreeBeanEntity.TypeBeanEntity()))
        }
        SelectPickeUtils.getInstance(this)
            .showPickerView("选择", types, types2,
                object : OnOptionsSelectListener {
                    // On selection, the two indices and ids are stored, "parent-child" is shown,
                    // and the child's estimate is prefilled. The fee row is then shown or hidden.
                    override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                        postion = options1
                        postion2 = options2
                        tree1Id = types[options1]?.id ?: ""
                        tree2Id = types2[options1][options2]?.id ?: ""
                        findViewById<TextView>(R.id.tvType2).text =
                            types[options1]?.name.toString() + "-" + types2[options1][options2]?.name
                        findViewById<EditText>(R.id.etInputDay).setText(types2[options1][options2]?.estimate ?: "")
                        findViewById<LinearLayout>(R.id.layoutDay).visibility = VISIBLE
                        // The child's authority picks a counter from the response: call uses
                        // callServ, risk uses riskServ, and lawsuit uses lawsuitServ. A counter
                        // that is null or at most 0 shows the fee row and makes the fee required.
                        // For example, authority "risk" with riskServ 0 shows it, while riskServ 3
                        // hides it. Any other authority hides it.
                        if (types2[options1][options2]?.authority == "call") {
                            if ((data?.callServ ?: 0) <= 0) {
                                findViewById<LinearLayout>(R.id.layoutMoney).visibility = VISIBLE
                            } else {
                                findViewById<LinearLayout>(R.id.layoutMoney).visibility = GONE
                            }
                        } else if (types2[options1][options2]?.authority == "risk") {
                            if ((data?.riskServ ?: 0) <= 0) {
                                findViewById<LinearLayout>(R.id.layoutMoney).visibility = VISIBLE
                            } else {
                                findViewById<LinearLayout>(R.id.layoutMoney).visibility = GONE
                            }
                        } else if (types2[options1][options2]?.authority == "lawsuit") {
                            if ((data?.lawsuitServ ?: 0) <= 0) {
                                findViewById<LinearLayout>(R.id.layoutMoney).visibility = VISIBLE
                            } else {
                                findViewById<LinearLayout>(R.id.layoutMoney).visibility = GONE
                            }
                        } else {
                            findViewById<LinearLayout>(R.id.layoutMoney).visibility = GONE
                        }
                    }
                }).setSelectOptions(postion, postion2)
    }


    /**
     * Shows each attachment with its name and template button. It is an inner class so that
     * deletes can append to the activity's delAffixIds.
     */
    inner class FileListAdapter(context: Context) :
        CommonRecyclerAdapter<AffixBean?>(context, R.layout.item_layout_knowledge_file) {

        override fun convert(holder: CommonRecyclerHolder?, bean: AffixBean?) {
            holder?.getView<TextView>(R.id.tvFileName)?.text = bean?.nickname
            holder?.getView<TextView>(R.id.tvFileName)?.paint?.color = Color.parseColor("#2279FE")
            val btnMobanType = holder?.getView<TextView>(R.id.btnMobanType)
            btnMobanType?.visibility = VISIBLE
            // An empty template shows a "choose template type" prompt instead of a name.
            btnMobanType?.text = if (bean?.template.isNullOrEmpty()) "选择模板类型>" else bean?.template

            holder?.setOnClickListener(
                object : ListenerWithPosition.OnClickWithPositionListener<Any?> {
                    override fun onClick(v: View?, position: Int, holder: Any?) {
                        when (v?.id) {
                            // Only attachments with an id already exist on the server and are
                            // recorded for deletion. Newly uploaded ones have no id and are just
                            // dropped from the list.
                            R.id.btnDel -> {
                                if (!TextUtils.isEmpty(bean?.id)) {
                                    if (TextUtils.isEmpty(delAffixIds)) {
                                        delAffixIds = delAffixIds + bean?.id
                                    } else {
                                        delAffixIds = delAffixIds + "," + bean?.id
                                    }
                                }
                                removeData(position)
                            }
                            R.id.btnMobanType -> {
                                templateTypeDialog(btnMobanType, bean)
                            }
                            else -> {
                            }
                        }

                    }

                }, R.id.btnDel, R.id.btnMobanType
            )
        }

        /**
         * Writes the choice into the bean as well as the button, so the template is serialized
         * with affixList on submit.
         */
        fun templateTypeDialog(btnMobanType: TextView?, bean: AffixBean?) {
            val types = arrayListOf<String>("公司模板", "网络模板", "客户模板")
            SelectPickeUtils.getInstance(this@CreatOrderActivity)
                .showPickerView("选择", types, object : OnOptionsSelectListener {
                    override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                        btnMobanType?.text = types[options1] + ">"
                        bean?.template = types[options1]
                    }
                }).setSelectOptions(types.indexOf(bean?.template).coerceAtLeast(0))
        }

    }

    /**
     * Request code 101 matches the file manager opened from btnChoice. Any other code is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            101 -> {
                val uri = data?.data
                if (uri != null) {
                    val filePath = FileUtils.getPath(this, uri)
                    LogUtil.v("TAG", "filePath=$filePath")
                    // An unresolved path stops here with a toast and nothing is uploaded.
                    if (TextUtils.isEmpty(filePath)) {
                        ToastUtils.showToast("文件路径获取失败")
                    } else {
                        FileIoUtils.fileUpload(this, filePath, ossUtils,
                            object : FileIoUtils.OnSuccessListener {
                                // The row is added only after the upload succeeds. It gets the
                                // full object address, a formatted size, the file name and an
                                // empty template. It has no id, so deleting it later does not
                                // touch delAffixIds.
                                override fun onSuccess(address: String) {
                                    val affixBean = AffixBean()
                                    affixBean.size = DataManager.getFileSizeByFormat(filePath)
                                    affixBean.address = OssUtils.getObjectRoot() + address
                                    affixBean.nickname = FileUtils.getName(filePath)
                                    affixBean.template = ""
                                    fileAdapter.data.add(affixBean)
                                    fileAdapter.notifyDataSetChanged()
                                }
                            })
                    }
                }
            }
            else -> {
            }
        }
    }


    /**
     * Loads assistants and puts a self-handling entry with an empty id at index 0. That makes row
     * 0 mean "no staffId".
     */
    private fun getWorkStaffList() {
        val map = HashMap<String, String>()
        map["userType"] = "assistant"
        HttpRequest.send(this,
            RetrofitUtils.getApiServer().getWorkStaffList(map),
            object : MyObserver<ArrayList<AssistantBean>>(this@CreatOrderActivity) {

                override fun onSuccess(data: ArrayList<AssistantBean>?) {
                    data?.let {
                        val bean = AssistantBean()
                        bean.nickname = "自己处理"
                        bean.id = ""
                        it.add(0, bean)
                        assistantDialog(it)
                    }
                }

                override fun onFailure(e: Throwable?, errorMsg: String?) {
                    ToastUtils.showToast(errorMsg)
                }
            })
    }

    /**
     * Shows each bean's pickerViewText. It saves the index for preselection and the id for
     * submission.
     */
    private fun assistantDialog(data: ArrayList<AssistantBean>) {
        SelectPickeUtils.getInstance(this)
            .showPickerView("选择处理人", data,
                object : OnOptionsSelectListener {
                    override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                        assistantPosition = options1
                        findViewById<TextView>(R.id.tvAssistant).text = data[options1]?.pickerViewText ?: ""
                        staffId = data[options1]?.id ?: ""
                    }
                }).setSelectOptions(assistantPosition)
    }
}
