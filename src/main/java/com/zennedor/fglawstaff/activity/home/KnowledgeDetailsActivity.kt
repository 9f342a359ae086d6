/*
 * Shows one knowledge-base article: initData reads "id", "number" and "place" from the intent
 * extras, getKnowledgeDetails fetches the record, fills the views and then shows or hides actions
 * based on place, the record's flowState, the stored userType and whether the screen was opened
 * from the history list. The loaded knowledgeId, number, dataInfo and historyDatasList are shared
 * state that the title-bar menu, delete/recall, audit and history dialog all read afterwards.
 * initView must run before initData, because the request shows the loading state on
 * multiStateContainer. initData must run before addListener, because addListener registers on the
 * lateinit popupMore.
 */
package com.zennedor.fglawstaff.activity.home

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.zennedor.fglawstaff.Constants
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.activity.FilePreviewActivity
import com.zennedor.fglawstaff.entity.AffixBean
import com.zennedor.fglawstaff.entity.EventBusBean
import com.zennedor.fglawstaff.entity.KnowLedgeInfoBeanEntity
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.utils.FileIoUtils
import com.zennedor.fglawstaff.utils.FileShareUtils
import com.zennedor.fglawstaff.utils.IClickListener
import com.zennedor.fglawstaff.view.PopupMore
import com.common.myapplibrary.BaseActivity
import com.common.myapplibrary.BaseDialog
import com.common.myapplibrary.BaseTitleBar
import com.common.myapplibrary.adapter.CommonRecyclerAdapter
import com.common.myapplibrary.adapter.CommonRecyclerHolder
import com.common.myapplibrary.adapter.ListenerWithPosition
import com.common.myapplibrary.loading.LoadingViewState
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.utils.SharedPreferencesUtils
import com.common.myapplibrary.utils.ToastUtils
import com.common.myapplibrary.view.MyRecyclerView
import com.zy.multistatepage.MultiStateContainer
import com.zy.multistatepage.MultiStatePage
import com.zy.multistatepage.state.EmptyState
import com.zy.multistatepage.state.ErrorState
import com.zy.multistatepage.state.SuccessState

import org.greenrobot.eventbus.EventBus

/**
 * 知识库详情
 */
public class KnowledgeDetailsActivity : BaseActivity(), IClickListener {

    /**
     * Record id sent with number in the detail request; history rows open a new screen carrying
     * their own id here.
     */
    private var id = ""
    /**
     * Starts from the intent extra, is replaced by the server's number after a successful load,
     * and is forwarded to the edit screen.
     */
    var number = ""
    /**
     * Stays empty until a load succeeds; the more-menu guard checks it, and delete, recall, audit
     * and edit all send it as the record id.
     */
    var knowledgeId = ""
    /**
     * Which list opened the screen ("recycle", "store", "my" or anything else); it picks the
     * visible actions and is passed on to screens opened from history.
     */
    var place = ""

    /**
     * Handed whole to the edit screen as a Serializable extra.
     */
    private var dataInfo: KnowLedgeInfoBeanEntity? = null //视图渲染用数据
    /**
     * Null until loaded; a null or empty list makes the history menu item show a toast instead of
     * the dialog.
     */
    private var historyDatasList: List<KnowLedgeInfoBeanEntity.HistoryBean>? = null //历史版本
    private lateinit var popupMore: PopupMore //更多按钮弹窗
    private lateinit var adapter: FileListAdapter //附件列表适配器
    /**
     * Wraps the scroll view so one container can switch between loading, content, empty and error
     * states.
     */
    private lateinit var multiStateContainer: MultiStateContainer

    override fun findViewByLayout(): Int {
        return R.layout.activity_home_knowledge_details
    }

    override fun initView() {
        setImmerseLayout(findViewById<BaseTitleBar>(R.id.titleBar).layout_title, true)
        val scrollView = findViewById<NestedScrollView>(R.id.scrollView)
        multiStateContainer = MultiStatePage.bindMultiState(scrollView)
    }

    override fun initData() {
        popupMore = PopupMore(this)
        adapter = FileListAdapter(this)
        findViewById<MyRecyclerView>(R.id.rcListFile).setAdapter(adapter)
        // If the intent has no extras at all the safe-call chain yields null, and toString() turns
        // that into the text "null"; a missing key with extras present gives "".
        id = intent?.extras?.getString("id", "").toString()
        number = intent?.extras?.getString("number", "").toString()
        place = intent?.extras?.getString("place", "").toString()
        // Runs the first load with the id and number read just above.
        getKnowledgeDetails()
    }


    override fun addListener() {
        findViewById<BaseTitleBar>(R.id.titleBar).setLeftLayoutClickListener(this)
        findViewById<BaseTitleBar>(R.id.titleBar).setRightLayoutClickListener(this)
        findViewById<Button>(R.id.btnRecovery).setOnClickListener(this)
        findViewById<TextView>(R.id.btnFail).setOnClickListener(this)  //失败
        findViewById<TextView>(R.id.btnSuccess).setOnClickListener(this)  //成功
        // The callback dispatches on the label text of the chosen item (edit, history versions,
        // delete); any other label does nothing.
        popupMore.setOnSelectCallback(object : PopupMore.OnSelectCallback {  //更多按钮点击回调
            override fun onClick(str: String) {
                popupMore.dismiss()
                when (str) {
                    "编辑" -> {
                        // The edit screen gets the server-side id and the full record, and this
                        // screen closes, so it is not left behind showing the pre-edit data.
                        val bundle = Bundle()
                        bundle.putString("id", knowledgeId)
                        bundle.putString("number", number)
                        bundle.putSerializable("data", dataInfo)
                        mystartActivity(KnowledgeEditActivity::class.java, bundle)
                        finish()
                    }
                    "历史版本" -> {
                        if (historyDatasList == null || historyDatasList!!.isEmpty()) ToastUtils.showToast("暂无历史版本") else historyDialog()
                    }
                    "删除" -> {
                        // Delete and recall share one endpoint and differ only in the motion
                        // value.
                        deleteKnowlege("delete")
                    }
                }
            }
        })
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btn_title_left -> finish()
            R.id.btn_title_right -> {
                // Before a successful load there is no id to act on, so the menu is refused rather
                // than opened.
                if (TextUtils.isEmpty(knowledgeId)) {
                    ToastUtils.showToast("暂无数据，不可操作")
                    return
                }
                if (null != popupMore) {
                    if (popupMore.isShowing) {
                        popupMore.dismiss()
                    } else {
                        popupMore.showPopupWindow(findViewById<BaseTitleBar>(R.id.titleBar).layout_title)
                    }
                }
            }
            // Recall is sent straight away, without a confirmation dialog.
            R.id.btnRecovery -> deleteKnowlege("recall")
            R.id.btnSuccess -> {
                // Audit actions go through a confirmation dialog first: "1" is pass and "0" is
                // fail.
                showTipsDialog("1")
            }
            R.id.btnFail -> {
                showTipsDialog("0")
            }
        }
    }

    /**
     * 审核信息提示框
     * 0是失败，1是成功
     */
    private fun showTipsDialog(action: String) {
        // The cast relies on BaseDialog returning an AlertDialog whose content is already
        // inflated, so findViewById finds the title and buttons.
        val dialog = BaseDialog.creatDialog(this, R.layout.layout_dialog, Gravity.CENTER) as AlertDialog
        val tv_dialog_title = dialog.findViewById<TextView>(R.id.tv_dialog_title)
        val btn_cancel = dialog.findViewById<Button>(R.id.btn_cancel)
        val btn_confirm = dialog.findViewById<Button>(R.id.btn_confirm)
        if ("0" == action) {
            tv_dialog_title.setText("确认审核失败？")
        } else if ("1" == action) {
            tv_dialog_title.setText("确认审核成功？")
        }
        btn_cancel.setOnClickListener(object : IClickListener {
            override fun onClickView(view: View?) {
                dialog.dismiss()
            }
        })
        btn_confirm.setOnClickListener(object : IClickListener {
            override fun onClickView(view: View?) {
                // Maps the dialog action to the server flowState: fail "0" sends "2" and pass "1"
                // sends "1". The dialog is not dismissed here, and the activity finishes only on
                // success.
                when (action) {
                    "0" -> {
                        auditKnowledge("2")
                    }
                    "1" -> {
                        auditKnowledge("1")
                    }
                }
            }
        })
    }

    /**
     * 历史版本弹窗
     */
    private fun historyDialog() {
        // Adapter position of the last tapped history row, captured by convert; -1 means none, so
        // every row starts grey.
        var position = -1
        val dialog = BaseDialog.creatDialog(this, R.layout.pop_layout_history, Gravity.BOTTOM) as AlertDialog
        val btnOK = dialog.findViewById<TextView>(R.id.btnOK)
        val recHistory = dialog.findViewById<MyRecyclerView>(R.id.recHistory)
        val adapter = object : CommonRecyclerAdapter<KnowLedgeInfoBeanEntity.HistoryBean>(this, R.layout.item_layout_knowledge_edition) {
            override fun convert(holder: CommonRecyclerHolder?, bean: KnowLedgeInfoBeanEntity.HistoryBean?) {
                val tvTitle = holder?.getView(R.id.tvTitle) as TextView?
                tvTitle?.text = "编辑时间：" + bean?.editTime + "\t\t\t编辑者:" + (if (bean != null) bean.editMan ?: "暂无" else "暂无")
                // Only the row whose bound position matches the last tap is drawn blue.
                if (null != holder && position == holder.listPosition) {
                    tvTitle?.setTextColor(Color.parseColor("#2279fe"))
                } else {
                    tvTitle?.setTextColor(Color.parseColor("#333333"))
                }
                (holder?.getView(R.id.layoutMain) as LinearLayout?)?.let {
                    it.setOnClickListener(object : IClickListener {
                        override fun onClickView(view: View?) {
                            // Opens another details screen for that version with form "history"
                            // and no number, so its request sends the version id with number "".
                            // This screen and the dialog stay open.
                            val bundle = Bundle()
                            bundle.putString("id", bean?.id)
                            bundle.putString("place", place)
                            bundle.putString("form", "history")
                            mystartActivity(KnowledgeDetailsActivity::class.java, bundle)
                            if (null != holder) {
                                // Records the tapped row and rebinds everything, so the highlight
                                // moves to that row.
                                position = holder.listPosition
                            }
                            notifyDataSetChanged()
                        }
                    })
                }
            }
        }
        recHistory.setAdapter(adapter)
        // The caller has already checked that this list is non-null and non-empty.
        adapter.setData(historyDatasList)
        btnOK.setOnClickListener(object : IClickListener {
            override fun onClickView(view: View?) {
                dialog.dismiss()
            }
        })

    }

    /**
     * 知识库详情
     */
    fun getKnowledgeDetails() {
        // The loading state is shown on every call, including retries from the error state.
        multiStateContainer.show<LoadingViewState>()
        val map = HashMap<String, String>()
        map["id"] = id
        map["number"] = number
        HttpRequest.send(this, RetrofitUtils.getApiServer().getKnowledgeDetails(map), object : MyObserver<KnowLedgeInfoBeanEntity>() {
            override fun onSuccess(data: KnowLedgeInfoBeanEntity?) {
                if (null != data) {
                    dataInfo = data
                    // Missing id or number from the server become "", and the empty id then keeps
                    // the more menu disabled.
                    knowledgeId = data.id ?: ""
                    number = data.number ?: ""
                    findViewById<TextView>(R.id.tvTitle).setText(data.title)
                    findViewById<TextView>(R.id.tvTime).setText(data.createTime)
                    findViewById<TextView>(R.id.tvViewNum).setText(data.view)
                    findViewById<TextView>(R.id.tvContent).setText(data.content)
                    // With no attachments the whole attachment section is hidden, and the adapter
                    // keeps its old data.
                    if (data.affixList.isNullOrEmpty()) {
                        findViewById<RelativeLayout>(R.id.layoutFile).visibility = View.GONE
                    } else {
                        adapter.setData(data.affixList)
                        findViewById<RelativeLayout>(R.id.layoutFile).visibility = View.VISIBLE
                    }
                    historyDatasList = data.historyList
                    multiStateContainer.show<SuccessState>()
                    //处理部分按钮的显示
                    when (place) {
                        "recycle" -> { //回收站
                            findViewById<Button>(R.id.btnRecovery).visibility = View.VISIBLE
                            popupMore.setDelVisibility(View.GONE)
                        }
                        "store", "my" -> { //知识库、我的
                            findViewById<Button>(R.id.btnRecovery).visibility = View.GONE
                            // The user type is read from SharedPreferences, and only "pm" or
                            // "attorney" may see the audit bar.
                            if (("pm" == SharedPreferencesUtils.getParam("userType", ""))||("attorney" == SharedPreferencesUtils.getParam("userType", ""))) {
                                if ("0"==data.flowState){
                                    findViewById<LinearLayout>(R.id.layoutBottom).visibility = View.VISIBLE
                                }
                            }
                            if ("0"==data.flowState){
                                popupMore.setHistoryVisibility(View.GONE)
                                popupMore.setDelVisibility(View.GONE)
                            }
                            if ("2"==data.flowState){
                                popupMore.setHistoryVisibility(View.GONE)
                            }
                        }
                        else -> {
                            findViewById<Button>(R.id.btnRecovery).visibility = View.GONE
                        }
                    }
                    //从历史版本弹窗进入时隐藏历史版本和删除
                    val form = intent?.extras?.getString("form", "")
                    if (form.toString() == "history") {
                        popupMore.setHistoryVisibility(View.GONE)
                        popupMore.setDelVisibility(View.GONE)
                    }
                }
                // A null body is a successful response with nothing to show, so the empty state is
                // used instead of the error state.
                if (null == data) {
                    multiStateContainer.show<EmptyState>()
                }
            }

            override fun onFailure(e: Throwable?, errorMsg: String?) {
                ToastUtils.showToast(errorMsg)
                // The retry button reruns the whole request, which goes back to the loading state.
                multiStateContainer.show(ErrorState().apply {
                    retry(object : ErrorState.OnRetryClickListener {
                        override fun retry() {
                            getKnowledgeDetails()
                        }
                    })
                })
            }
        })
    }

    /**
     * 删除或者召回  根据参数区分
     */
    private fun deleteKnowlege(motion: String) {
        val map = HashMap<String, String>()
        map["id"] = knowledgeId
        map["motion"] = motion
        HttpRequest.send(this, RetrofitUtils.getApiServer().deleteKnowledge(map), object : MyObserver<Any>(this) {
            override fun onSuccess(data: Any?) {
                // Both delete and recall post the same CMD_1000 event before closing, so any
                // subscriber gets one signal for either action.
                EventBus.getDefault().post(EventBusBean(Constants.CMD_1000))
                ToastUtils.showToast("操作成功！")
                finish()
            }

            override fun onFailure(e: Throwable?, errorMsg: String?) {
                ToastUtils.showToast(errorMsg)
            }
        })
    }

    /**
     * 审核文章知识库
     */
    private fun auditKnowledge(flowState: String) {
        // Unlike delete and recall, a successful audit posts no EventBus event; it only toasts and
        // closes.
        val map = HashMap<String, String>()
        map["id"] = knowledgeId
        map["flowState"] = flowState
        HttpRequest.send(this, RetrofitUtils.getApiServer().auditKnowledge(map), object : MyObserver<Any>(this) {
            override fun onSuccess(data: Any?) {
                ToastUtils.showToast("操作成功")
                finish()
            }

            override fun onFailure(e: Throwable?, errorMsg: String?) {
                ToastUtils.showToast(errorMsg)
            }
        })
    }

    /**
     * Declared inner so the row handlers can start activities and pass this activity as the
     * context for downloads.
     */
    inner class FileListAdapter(context: Context) : CommonRecyclerAdapter<AffixBean>(context, R.layout.item_layout_knowledge_details_file) {
        override fun convert(holder: CommonRecyclerHolder?, bean: AffixBean?) {
            val tvName = holder?.getView(R.id.tvFileName) as TextView?
            tvName?.paint?.color = Color.parseColor("#2279FE")
            if (null != bean) {
                tvName?.text = bean.nickname
            }
            // One listener serves the three child ids listed after it and dispatches on the
            // clicked view's id.
            holder?.setOnClickListener(object : ListenerWithPosition.OnClickWithPositionListener<Any> {
                override fun onClick(v: View?, position: Int, holder: Any?) {
                    when (v?.id) {
                        R.id.btnDownload -> {
                            // A missing address or name is passed as "". After the file is saved,
                            // the path is shown and the folder is opened.
                            FileIoUtils.fileDownload(this@KnowledgeDetailsActivity, bean?.address
                                    ?: "", bean?.nickname
                                    ?: "", object : FileIoUtils.OnSuccessListener {
                                override fun onSuccess(path: String) {
                                    ToastUtils.showToast("文件已成功保存至$path")
                                    FileIoUtils.showOpenFolder(this@KnowledgeDetailsActivity)
                                }
                            })
                        }
                        R.id.btnShare -> {
                            // Sharing downloads the file first and then shares the local path
                            // returned by the download.
                            FileIoUtils.fileDownload(this@KnowledgeDetailsActivity, bean?.address
                                    ?: "", bean?.nickname
                                    ?: "", object : FileIoUtils.OnSuccessListener {
                                override fun onSuccess(path: String) {
                                    FileShareUtils.shearFile(this@KnowledgeDetailsActivity, path)
                                }
                            })
                        }
                        // Tapping the row body opens the preview screen with the remote address
                        // rather than a downloaded copy.
                        R.id.layoutMain -> {
                            val bundle = Bundle()
                            bundle.putString("url", bean?.address ?: "")
                            bundle.putString("name", bean?.nickname ?: "")
                            mystartActivity(FilePreviewActivity::class.java, bundle)
                        }
                        else -> {
                        }
                    }
                }
            }, R.id.btnDownload, R.id.btnShare, R.id.layoutMain)
        }
    }


}
