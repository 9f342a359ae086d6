/*
 * Shows one staff work order, fetched by the "id" extra, inside a scroll view that switches
 * between loading, error and success pages, with a title bar that gains colour as the header image
 * scrolls away. getOrderInfo fills beanInfo and calls setDataInfo, which fills the status,
 * deadline, handler, attachment list and flow log, then picks the visible action buttons from the
 * stored user type and user id. Both list adapters must exist before the first fetch, because
 * setDataInfo feeds them. Each editing screen is opened with request code 101, and a result of 101
 * from it triggers a fresh fetch so the page shows the new state.
 */
package com.zennedor.fglawstaff.activity.order

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.activity.FilePreviewActivity
import com.zennedor.fglawstaff.activity.group.ChatRecordActivity
import com.zennedor.fglawstaff.activity.group.ContractDetailsActivity
import com.zennedor.fglawstaff.activity.group.CreatOrderActivity
import com.zennedor.fglawstaff.activity.group.FinishOrderActivity
import com.zennedor.fglawstaff.entity.AffixBean
import com.zennedor.fglawstaff.entity.OrderBeanEntity
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.utils.ColorUtil
import com.zennedor.fglawstaff.utils.FileIoUtils
import com.zennedor.fglawstaff.utils.FileShareUtils
import com.zennedor.fglawstaff.utils.IClickListener
import com.common.myapplibrary.BaseActivity
import com.common.myapplibrary.BaseDialog
import com.common.myapplibrary.BaseTitleBar
import com.common.myapplibrary.adapter.CommonRecyclerAdapter
import com.common.myapplibrary.adapter.CommonRecyclerHolder
import com.common.myapplibrary.adapter.ListenerWithPosition
import com.common.myapplibrary.loading.LoadingViewState
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.utils.DateUtils
import com.common.myapplibrary.utils.DisplayUtil
import com.common.myapplibrary.utils.ScreenUtil
import com.common.myapplibrary.utils.SharedPreferencesUtils
import com.common.myapplibrary.utils.ToastUtils
import com.common.myapplibrary.utils.ViewHeightUtil
import com.common.myapplibrary.view.MyRecyclerView
import com.zy.multistatepage.MultiStateContainer
import com.zy.multistatepage.MultiStatePage
import com.zy.multistatepage.state.ErrorState
import com.zy.multistatepage.state.SuccessState

import java.text.SimpleDateFormat

class OrderDetailsActivity : BaseActivity(), IClickListener {

    /**
     * Wraps the scroll view so the whole body can be swapped for the loading, error or success
     * page. It is bound in initView, and getOrderInfo uses it, so initView must run before the
     * first fetch.
     */
    private lateinit var multiStateContainer: MultiStateContainer
    /**
     * Scroll distance in pixels over which the title bar fades in: the header image height (235dp)
     * minus the title bar (dp_48) and the status bar. For instance, if dip2px gives 470, dp_48
     * resolves to 96 and the status bar is 50, this is 470 - 146 = 324.
     */
    private var wight = 0

    /**
     * Order id taken from the launching intent; it stays "" if no extra is supplied, and it is
     * sent with the fetch and passed on to every child screen.
     */
    private var id: String = ""
    /**
     * Filled from the loaded order. Until the first successful fetch it is "", and that empty
     * value is what the contract and chat buttons pass on.
     */
    private var contractId: String = ""
    /**
     * Last order returned by the server. It stays null until a fetch succeeds, which keeps the
     * edit button in onClickView inert.
     */
    private var beanInfo: OrderBeanEntity? = null

    /**
     * Urgent fee of the loaded order, set to "0" when the server sends none, and handed to the
     * urgent-fee screen.
     */
    private var payMoney = ""


    override fun findViewByLayout(): Int {
        return R.layout.activity_home_order_details
    }

    /**
     * Sets up views only; it does not load anything. The header image is sized from a 375 by 235
     * design, and the same 235 height drives the fade distance.
     */
    override fun initView() {
        val width = 375
        val height = 235
        ViewHeightUtil.setViewHeight(this, findViewById<ImageView>(R.id.ivImg), 0, 1, width, height)
        setImmerseLayout(findViewById<BaseTitleBar>(R.id.titleBar).layout_title, false)
        // Padding subtracted from the header height here means the bar is fully coloured just as
        // the image slides under the title bar, not when the image leaves the screen.
        this@OrderDetailsActivity.wight = DisplayUtil.dip2px(
            this@OrderDetailsActivity,
            height.toFloat()
        ) - (resources.getDimension(R.dimen.dp_48) + ScreenUtil.getStatusBarHeight(
            this@OrderDetailsActivity
        )).toInt()
        val scrollView = findViewById<NestedScrollView>(R.id.scrollView)
        // Must happen before initData calls getOrderInfo, since multiStateContainer is lateinit
        // and is used at the start of every fetch.
        multiStateContainer = MultiStatePage.bindMultiState(scrollView)
        // With no extras at all, id keeps its "" default and the fetch is still sent with an empty
        // id.
        intent.extras?.apply {
            id = getString("id", "")
        }
    }

    /**
     * Adapters are created and attached before getOrderInfo, because setDataInfo writes into
     * fileAdapter and recordAdapter, and reaching a lateinit adapter before this would throw.
     */
    override fun initData() {
        fileAdapter = FileListAdapter(this)
        findViewById<MyRecyclerView>(R.id.recFile).adapter = fileAdapter
        recordAdapter = RecordListAdapter(this)
        findViewById<MyRecyclerView>(R.id.recRecord).adapter = recordAdapter
        getOrderInfo()
    }

    override fun addListener() {
        // The right-hand button 2 on the title bar is the edit action. setDataInfo shows or hides
        // it by order state.
        findViewById<BaseTitleBar>(R.id.titleBar).setLeftLayoutClickListener(this)
        findViewById<BaseTitleBar>(R.id.titleBar).setRightLayoutClickListener2(this)

        findViewById<TextView>(R.id.btnContractInfo).setOnClickListener(this)
        findViewById<TextView>(R.id.btnChatRecord).setOnClickListener(this)

        findViewById<TextView>(R.id.btnReminder).setOnClickListener(this)
        findViewById<TextView>(R.id.btnReturn).setOnClickListener(this)
        findViewById<TextView>(R.id.btnComplete).setOnClickListener(this)
        findViewById<TextView>(R.id.btnSpeed).setOnClickListener(this)

        findViewById<TextView>(R.id.btnUrgent).setOnClickListener(this)
        findViewById<TextView>(R.id.btnHandle).setOnClickListener(this)

        // Sets the title bar colour from the scroll offset: fully transparent at the top, a linear
        // alpha between the top and wight, and the opaque branch beyond that.
        findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY <= 0) {   //设置标题的背景颜色
                findViewById<BaseTitleBar>(R.id.titleBar).setBackgroundColor(
                    ColorUtil.getColorWithAlpha(
                        0f,
                        Color.parseColor("#2279FE")
                    )
                )
            } else if (scrollY > 0 && scrollY <= wight) {   //滑动过程中渐变
                // Fraction of the fade distance scrolled, in the range above 0 and up to 1. For
                // instance, with wight 324 and scrollY 162, f is 0.5. If wight is 0 or less, no
                // scroll offset can enter this branch.
                val f = scrollY.toFloat() / wight
                findViewById<BaseTitleBar>(R.id.titleBar).setBackgroundColor(
                    ColorUtil.getColorWithAlpha(
                        f,
                        Color.parseColor("#2279FE")
                    )
                )
            } else {    //滑动到banner下面设置普通颜色
                findViewById<BaseTitleBar>(R.id.titleBar).setBackgroundColor(
                    ColorUtil.getColorWithAlpha(
                        255f,
                        Color.parseColor("#2279FE")
                    )
                )
            }
        }
    }

    /**
     * Routes every registered click. All screens that can change the order are launched with
     * request code 101, so onActivityResult can reload this page after them.
     */
    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btn_title_left -> {
                finish()
            }
            // contractId comes from the loaded order, so tapping before the fetch finishes sends
            // an empty id.
            R.id.btnContractInfo -> {
                val bundle = Bundle()
                bundle.putString("id", contractId)
                mystartActivity(ContractDetailsActivity::class.java, bundle)
            }
            R.id.btnReminder -> { //催单
                // The reminder is refused locally when there is no order id, so no request goes
                // out with an empty workId.
                if (TextUtils.isEmpty(id)) {
                    ToastUtils.showToast("暂无工单数据")
                    return
                }
                pmSendUrge(id)
            }
            R.id.btnReturn -> { //失败结单
                val bundle = Bundle()
                bundle.putString("id", id)
                // Failed close: OrderFailActivity gets the order id, and a 101 result from it
                // reloads this page.
                mystartActivityForResult(OrderFailActivity::class.java, bundle, 101)
            }
            R.id.btnComplete -> { //确认完成

                val bundle = Bundle()
                bundle.putString("id", id)
                // Confirm complete is handled by FinishOrderActivity under the same 101 reload
                // rule.
                mystartActivityForResult(FinishOrderActivity::class.java, bundle, 101)
            }
            R.id.btnChatRecord -> {//聊天记录

                val bundle = Bundle()
                // The chat screen gets the order id as "msgId" and the contract id as "id", the
                // reverse of the keys used for the other screens.
                bundle.putString("msgId", id)
                bundle.putString("id",contractId)
                bundle.putString("pageName", "")
                mystartActivity(ChatRecordActivity::class.java, bundle)
            }
            R.id.btnSpeed -> {
                val bundle = Bundle()
                bundle.putString("id", id)
                // Continue processing opens OrderEditProcessActivity with the order id, again
                // under request code 101.
                mystartActivityForResult(OrderEditProcessActivity::class.java, bundle, 101)
            }
            R.id.btnUrgent -> {  //加急 设置加急费用
                val bundle = Bundle()
                // The current urgent fee goes along so the urgent screen can start from it. The
                // value is "0" when the order has no fee, and "" before the first load.
                bundle.putString("money", payMoney)
                bundle.putString("id", id)
                mystartActivityForResult(OrderUrgentMoneyActivity::class.java, bundle, 101)
            }
            R.id.btnHandle -> {
                val bundle = Bundle()
                bundle.putString("id", id)
                mystartActivityForResult(OrderHandleActivity::class.java, bundle, 101)
            }
            // Editing needs the full loaded entity, passed as a Serializable under "data". Before
            // any successful fetch the tap is ignored.
            R.id.btn_title_right2 -> {  //对象存在则可修改
                if (beanInfo == null) return
                val bundle = Bundle()
                bundle.putSerializable("data", beanInfo)
                mystartActivityForResult(CreatOrderActivity::class.java, bundle, 101)
            }
        }
    }

    private fun tipsDialog() {
        val ref = BaseDialog.creatDialog(this, R.layout.layout_dialog, Gravity.CENTER) as AlertDialog
        val tv_dialog_title = ref.findViewById<TextView>(R.id.tv_dialog_title)
        val tv_cancel = ref.findViewById<TextView>(R.id.btn_cancel)
        val tv_ok = ref.findViewById<TextView>(R.id.btn_ok)

        tv_dialog_title.text = "确认完成工单？"
        tv_cancel.setOnClickListener {
            ref.dismiss()
        }
        tv_ok.setOnClickListener {
            ref.dismiss()
            finishOrder()
        }
    }

    /**
     * Bottom dialog that lists the attachments of one flow-log entry. Each row can share, download
     * or preview its file through FileDialogAdapter.
     */
    private fun fileListDialog(list: List<AffixBean>) {
        val ref = BaseDialog.creatDialog(
            this,
            R.layout.pop_layout_file, Gravity.BOTTOM
        )
        val recList = ref.findViewById<MyRecyclerView>(R.id.rec)
        val btnClose = ref.findViewById<ImageView>(R.id.btnClose)
        val adapter = FileDialogAdapter(this, R.layout.item_layout_order_file2)
        recList.adapter = adapter
        adapter.setData(list)
        btnClose.setOnClickListener(object : IClickListener {
            override fun onClickView(v: View?) {
                ref.dismiss()
            }
        })
    }

    /**
     * Row binder for the attachment dialog. It fills the name and size, then wires the three row
     * buttons to download, share or preview the same file address.
     */
    inner class FileDialogAdapter(context: Context, layoutId: Int) :
        CommonRecyclerAdapter<AffixBean>(context, layoutId) {
        override fun convert(holder: CommonRecyclerHolder?, bean: AffixBean?) {
            if (bean != null) {
                // A non-empty template becomes a prefix on the name. For instance, template "A"
                // with nickname "b" shows "A - b", while an empty template shows just "b".
                val template = if (TextUtils.isEmpty(bean.template)) "" else "${bean.template ?: ""} - "
                holder?.setText(
                    R.id.tvFileName,
                    "${template}${bean.nickname}"
                )
                holder?.setText(R.id.tvFileSize, bean.size)
            }
            // One listener serves the three button ids. If bean is null, the actions still run
            // with an empty address and name.
            holder?.setOnClickListener(object : ListenerWithPosition.OnClickWithPositionListener<Any> {
                override fun onClick(v: View?, position: Int, holder: Any?) {
                    when (v?.id) {
                        R.id.btnShare -> { //分享
                            // Share first downloads the file and only shares once a local path
                            // comes back in onSuccess.
                            FileIoUtils.fileDownload(
                                this@OrderDetailsActivity,
                                bean?.address ?: "",
                                bean?.nickname ?: "",
                                object : FileIoUtils.OnSuccessListener {
                                    override fun onSuccess(path: String) {
                                        FileShareUtils.shearFile(this@OrderDetailsActivity, path)
                                    }
                                })
                        }
                        R.id.btnDownload -> { //下载
                            // Download saves the file, then reports the saved path and offers to
                            // open the folder.
                            FileIoUtils.fileDownload(
                                this@OrderDetailsActivity,
                                bean?.address ?: "",
                                bean?.nickname ?: "",
                                object : FileIoUtils.OnSuccessListener {
                                    override fun onSuccess(path: String) {
                                        ToastUtils.showToast("文件已成功保存至$path")
                                        FileIoUtils.showOpenFolder(this@OrderDetailsActivity)
                                    }
                                })
                        }
                        R.id.btnPreview -> { //预览
                            // Preview does not download here. It hands the remote address and the
                            // display name to FilePreviewActivity.
                            val bundle = Bundle()
                            bundle.putString("url", bean?.address ?: "")
                            bundle.putString("name", bean?.nickname ?: "")
                            mystartActivity(FilePreviewActivity::class.java, bundle)
                        }
                    }
                }
            }, R.id.btnShare, R.id.btnDownload, R.id.btnPreview)
        }

    }

    /**
     * Created in initData and fed by setDataInfo with the order-level attachments.
     */
    private lateinit var fileAdapter: FileListAdapter

    /**
     * Binds the order's own attachment list as coloured file names with the delete icon hidden.
     * Tapping a name opens the preview screen for that file.
     */
    inner class FileListAdapter(context: Context) :
        CommonRecyclerAdapter<AffixBean>(context, R.layout.item_layout_order_file) {
        override fun convert(holder: CommonRecyclerHolder?, bean: AffixBean?) {
            val tvFileName = holder?.getView<TextView>(R.id.tvFileName)
            tvFileName?.paint?.color = Color.parseColor("#2279FE")
            // The shared row layout has a delete icon, but this page is read-only, so the icon is
            // always hidden.
            holder?.getView<ImageView>(R.id.ivFileDel)?.visibility = View.GONE
            val template = if (TextUtils.isEmpty(bean?.template)) "" else "${bean?.template ?: ""} - "
            tvFileName?.text = "${template}${bean?.nickname}"
            tvFileName?.setOnClickListener(object : IClickListener {
                override fun onClickView(v: View?) {
                    bean?.apply {
                        val bundle = Bundle()
                        bundle.putString("url", bean.address ?: "")
                        bundle.putString("name", bean.nickname ?: "")
                        mystartActivity(FilePreviewActivity::class.java, bundle)
                    }
                }
            })
        }

        private fun showDialog(bean: AffixBean?) {
            val ref = BaseDialog.creatDialog(this@OrderDetailsActivity, R.layout.layout_dialog, Gravity.CENTER) as AlertDialog
            val tvTitle = ref.findViewById<TextView>(R.id.tv_dialog_title)
            val btnCancel = ref.findViewById<Button>(R.id.btn_cancel)
            val btnOk = ref.findViewById<Button>(R.id.btn_ok)
            tvTitle.text = "确认下载[${bean?.nickname}]到本地？"
            btnCancel.setOnClickListener {
                ref.dismiss()
            }
            btnOk.setOnClickListener {
                ref.dismiss()
                FileIoUtils.fileDownload(
                    this@OrderDetailsActivity,
                    bean?.address ?: "",
                    bean?.nickname ?: "",
                    object : FileIoUtils.OnSuccessListener {
                        override fun onSuccess(path: String) {
                            ToastUtils.showToast("文件已成功保存至$path")
                        }
                    })
            }
        }
    }

    /**
     * Fetch cycle: show the loading page, request the order by id, store and render it on success,
     * or show a toast plus an error page on failure. It is called from initData, from the error
     * page's retry, and after a child screen returns 101.
     */
    fun getOrderInfo() {
        multiStateContainer.show(LoadingViewState::class.java, true) {

        }
        val map = HashMap<String, String>()
        map["id"] = id
        HttpRequest.send(this@OrderDetailsActivity,
            RetrofitUtils.getApiServer().getStaffWorkInfo(map),
            object : MyObserver<OrderBeanEntity>() {
                override fun onSuccess(data: OrderBeanEntity?) {
                    // beanInfo is stored before rendering, so the edit button works as soon as the
                    // page appears. A null body renders nothing and leaves the loading page in
                    // place.
                    beanInfo = data
                    setDataInfo(data)
                }

                override fun onFailure(e: Throwable?, errorMsg: String?) {
                    ToastUtils.showToast(errorMsg)
                    // The retry callback just calls getOrderInfo again, which puts the loading
                    // page back first.
                    multiStateContainer.show(ErrorState().apply {
                        retry(object : ErrorState.OnRetryClickListener {
                            override fun retry() {
                                getOrderInfo()
                            }
                        })
                    })
                }
            })
    }

    /**
     * Binds the flow log as a timeline. Each entry shows its title, an optional remark, its time,
     * a link to its attachments and a payment marker worked out from its pay fields.
     */
    inner class RecordListAdapter(context: Context) :
        CommonRecyclerAdapter<OrderBeanEntity.FlowLogBean>(
            context,
            R.layout.item_layout_order_record
        ) {

        override fun convert(holder: CommonRecyclerHolder?, bean: OrderBeanEntity.FlowLogBean?) {
            val icon = holder?.getView<ImageView>(R.id.icon)
            val tvLookFile = holder?.getView<TextView>(R.id.tvLookFile)
            val tvPayMoney = holder?.getView<TextView>(R.id.tvPayMoney)
            val tvFlowState = holder?.getView<TextView>(R.id.tvFlowState)
            tvLookFile?.paint?.color = Color.parseColor("#2279FE")
            // Only the row at position 0 gets the completed icon. The else branch is needed
            // because recycled holders would otherwise keep the first row's icon.
            if (holder?.layoutPosition == 0) {
                icon?.setImageResource(R.drawable.icon_jlu_wancheng)
            }else
                icon?.setImageResource(R.drawable.icon_jlu_circle)
            tvLookFile?.setOnClickListener(object : IClickListener {
                override fun onClickView(v: View?) {
                    // Opens the attachment dialog for this entry only. A null entry or a null
                    // affixList does nothing.
                    bean?.apply {
                        bean.affixList?.apply {
                            fileListDialog(this)
                        }
                    }
                }
            })
            tvPayMoney?.setOnClickListener(object : IClickListener {
                override fun onClickView(v: View?) {
                    val bundle = Bundle()
                    // Opens the payment screen with this entry's own id and amount. It is not
                    // started for result, so returning from it does not reload the page.
                    bundle.putString("id", bean?.id)
                    bundle.putString("money", bean?.payMoney)
                    mystartActivity(OrderMoneyActivity::class.java, bundle)
                }
            })
            if (bean != null) {
                holder?.setText(R.id.tvTitle, bean.title) //主标题
                val remark = holder?.getView<TextView>(R.id.tvRemark)
                if (!TextUtils.isEmpty(bean.remark)) {
                    remark?.visibility = View.VISIBLE
                    holder?.setText(R.id.tvRemark, bean.remark)
                } else {
                    remark?.visibility = View.GONE
                }
                holder?.setText(R.id.tvCreateTime, bean.createTime)
                // INVISIBLE rather than GONE keeps the row layout fixed whether or not the entry
                // has files.
                tvLookFile?.visibility = if (bean.affixList.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
                // Both payment views are reset on every bind so a recycled holder cannot carry
                // over the previous row's marker; the checks below then reveal at most one of
                // them.
                tvPayMoney?.visibility = View.INVISIBLE
                tvFlowState?.visibility = View.INVISIBLE
                // Payment cases: no payWay with payState "-1" is unpaid, offline with "0" is
                // awaiting review, and any payWay with "1" is paid. Any other combination shows no
                // marker. For instance, payWay "" with payState "-1" shows "未支付" on an ended order
                // and the pay link otherwise.
                if (TextUtils.isEmpty(bean.payWay) && "-1" == bean.payState) {//费用未支付
                    // Reads the activity's status text. setDataInfo writes it before handing the
                    // flow log to this adapter, so rows see the current order status.
                    val tvStatus = findViewById<TextView>(R.id.tvStatus)
                    if ("已结束" == tvStatus.text) {
                        tvFlowState?.visibility = View.VISIBLE
                        tvFlowState?.text = "未支付"
                    }else{
                        tvPayMoney?.visibility = View.VISIBLE
                    }
                } else if ("offline" == bean.payWay && "0" == bean.payState) { //线下支付
                    tvFlowState?.visibility = View.VISIBLE
                    tvFlowState?.text = "待审核"
                } else if (!TextUtils.isEmpty(bean.payWay) && "1" == bean.payState) { //已支付
                    tvFlowState?.visibility = View.VISIBLE
                    tvFlowState?.text = "已支付"
                }
            }
        }

    }

    /**
     * Created in initData and filled by setDataInfo with the order's flow log.
     */
    private lateinit var recordAdapter: RecordListAdapter


    /**
     * Renders one loaded order into the page and then chooses the action buttons. A null order is
     * ignored and the page keeps its current state.
     */
    fun setDataInfo(data: OrderBeanEntity?) {
        data?.let {
            contractId = data.contractId ?: ""
            payMoney = data.urgentMoney ?: "0"

            val tvStatus = findViewById<TextView>(R.id.tvStatus)
            // State codes map to labels, and any other value, including null, leaves the status
            // blank. RecordListAdapter later compares against the "已结束" label set for "1".
            when (data.state ?: "") {
                "0" -> { //待处理
                    tvStatus.text = "待处理"
                }
                "1" -> { //已结束
                    tvStatus.text = "已结束"
                }
                "2" -> { //进行中
                    tvStatus.text = "进行中"
                }
                "3" -> { //待发送
                    tvStatus.text = "待发送"
                }
                else -> {
                    tvStatus.text = ""
                }
            }

            findViewById<TextView>(R.id.tvName).text = data.treeName.toString()
            //估计结束时间
            if (data.state != "1" && data.state != "3") {
                // Open orders, meaning any state except "1" and "3" (unknown states included), can
                // be edited and show a countdown to estimateTime.
                findViewById<BaseTitleBar>(R.id.titleBar).setRightLayoutVisibility2(View.VISIBLE)
                val dtf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                // estimateTime must match "yyyy-MM-dd HH:mm:ss". The parsed time only picks the
                // prefix: an estimate still in the future is labelled remaining, and one already
                // past is labelled overdue, both followed by DateUtils' difference text.
                val time = dtf.parse(data.estimateTime).time
                val currentTime = System.currentTimeMillis()
                if (time > currentTime) {
                    findViewById<TextView>(R.id.tvDay)?.text =
                        "剩余：" + DateUtils.timeSubtractToString(
                            data.estimateTime,
                            currentTime
                        )
                } else {
                    findViewById<TextView>(R.id.tvDay)?.text =
                        "逾期：" + DateUtils.timeSubtractToString(
                            data.estimateTime,
                            currentTime
                        )
                }
            } else {
                // Closed orders (states "1" and "3") show their finish time instead, and the edit
                // button is hidden.
                findViewById<TextView>(R.id.tvDay)?.text = "完成：${data.finishTime}"
                findViewById<BaseTitleBar>(R.id.titleBar).setRightLayoutVisibility2(View.GONE)
            }
            // Handler block: name, account and a role label mapped from userType, with "未知" for
            // any unlisted type. The whole block is hidden when staffInfo is null.
            data.staffInfo?.apply {
                findViewById<TextView>(R.id.tvNickName).text = nickname
                findViewById<TextView>(R.id.tvAccount).text = "处理人账号：${account}"
                when (userType) {
                    "pm" -> { //主管
                        findViewById<TextView>(R.id.tvRole).text = "主管"
                    }
                    "legal" -> { //法务
                        findViewById<TextView>(R.id.tvRole).text = "法务"
                    }
                    "attorney" -> { //律师
                        findViewById<TextView>(R.id.tvRole).text = "律师"
                    }
                    "assistant" -> { //助理
                        findViewById<TextView>(R.id.tvRole).text = "助理"
                    }
                    "agency" -> { //代理
                        findViewById<TextView>(R.id.tvRole).text = "代理"
                    }
                    else -> {
                        findViewById<TextView>(R.id.tvRole).text = "未知"
                    }
                }
            }
            //找不到处理人不显示
            findViewById<LinearLayout>(R.id.layoutPerson).visibility =
                if (data.staffInfo == null) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.tvCreatTime).text = data.createTime
            findViewById<TextView>(R.id.tvDescribe).text = data.remark?.trim()

            // The attachment section appears only for a non-empty list. Null and empty both hide
            // it without touching the adapter.
            if (data.affixList != null) {
                if (data.affixList.isNullOrEmpty()) {
                    findViewById<LinearLayout>(R.id.layoutOrderFile).visibility = View.GONE
                } else {
                    fileAdapter.setData(data.affixList)
                    findViewById<LinearLayout>(R.id.layoutOrderFile).visibility = View.VISIBLE
                }
            } else {
                findViewById<LinearLayout>(R.id.layoutOrderFile).visibility = View.GONE
            }
            // The flow log is set after tvStatus is written, which the record rows depend on for
            // the unpaid case.
            recordAdapter.setData(data.flowLogList)
            //button
            val userType = SharedPreferencesUtils.getParam("userType", "")
            val userId = SharedPreferencesUtils.getParam("id", "")
            // Managers never see the handler bar from this branch. They get the reminder button
            // only while the order is open, meaning not state "1" or "3".
            if ("pm" == userType) {  //我是管理者
                findViewById<LinearLayout>(R.id.layoutBottom).visibility = View.GONE
                if (data.state != "1" && data.state != "3") //完成 结束 隐藏催单按钮
                    findViewById<TextView>(R.id.btnReminder).visibility = View.VISIBLE
                else
                    findViewById<TextView>(R.id.btnReminder).visibility = View.GONE
            }
            // Legal staff and assistants get the handle button. They also get the urgent button
            // when the order is open and no urgent fee has been set, and the attorney actions are
            // hidden.
            if ("legal" == userType || "assistant" == userType) { //我是处理人 法务或 助理

                findViewById<LinearLayout>(R.id.layoutBottom).visibility = View.VISIBLE

                findViewById<TextView>(R.id.btnReminder).visibility = View.GONE //催单
                findViewById<TextView>(R.id.btnReturn).visibility = View.GONE //失败结单
                findViewById<TextView>(R.id.btnComplete).visibility = View.GONE //完成结单
                findViewById<TextView>(R.id.btnSpeed).visibility = View.GONE //继续处理
                if (userType != "pm" && data.state != "1" && data.state != "3" && TextUtils.isEmpty(
                        data.urgentMoneyId
                    )
                ) //完成 结束 隐藏加急按
                    findViewById<TextView?>(R.id.btnUrgent)?.visibility = View.VISIBLE //加急
                else
                    findViewById<TextView?>(R.id.btnUrgent)?.visibility = View.GONE //加急
                findViewById<TextView>(R.id.btnHandle).visibility = View.VISIBLE
            }
            // Attorneys get failed close, complete and continue, and lose urgent and handle. This
            // branch leaves layoutBottom unchanged.
            if ("attorney" == userType) { //我是处理人 律师

                findViewById<TextView>(R.id.btnReminder).visibility = View.GONE //催单
                findViewById<TextView>(R.id.btnReturn).visibility = View.VISIBLE //失败结单
                findViewById<TextView>(R.id.btnComplete).visibility = View.VISIBLE //完成结单
                findViewById<TextView>(R.id.btnSpeed).visibility = View.VISIBLE //继续处理
                findViewById<TextView>(R.id.btnUrgent).visibility = View.GONE //加急
                findViewById<TextView>(R.id.btnHandle).visibility = View.GONE
            }
            // This check runs last and overrides every role branch for layoutBottom: the bar shows
            // only when the viewer's id equals the handler's id. For instance, a manager who is
            // also the handler still sees the bar.
            if (userId == data.staffInfo?.id) {  //我是处理人 律师 法务 助理都显示

                findViewById<LinearLayout>(R.id.layoutBottom).visibility = View.VISIBLE

            } else {
                findViewById<LinearLayout>(R.id.layoutBottom).visibility = View.GONE
            }
            // The success page is shown only after all fields and buttons are set, so the body
            // never appears half filled.
            multiStateContainer.show(SuccessState::class.java, true) {}
        }
    }

    /**
     * 主管催单
     *      参数:
     *      id--工单ID
     */
    private fun pmSendUrge(id: String) {
        // Sends the reminder under the key "workId". The result only produces a toast, and the
        // page is not reloaded, since the order data does not change here.
        val map = HashMap<String, String>()
        map["workId"] = id
        HttpRequest.send(this, RetrofitUtils.getApiServer().pmSendUrge(map),
            object : MyObserver<String>(this) {
                override fun onSuccess(data: String?) {
                    ToastUtils.showToast("催单成功")
                }

                override fun onFailure(e: Throwable?, errorMsg: String?) {
                    ToastUtils.showToast(errorMsg)
                }
            })
    }

    private fun finishOrder() {
        val map = HashMap<String, String>()
        map["workId"] = id
        HttpRequest.send(this, RetrofitUtils.getApiServer().finishWorkOrder(map),
            object : MyObserver<String>(this) {
                override fun onSuccess(data: String?) {
                    ToastUtils.showToast("工单已完成")
                    setResult(101)
                    finish()
                }

                override fun onFailure(e: Throwable?, errorMsg: String?) {
                    ToastUtils.showToast(errorMsg)
                }
            })
    }

    /**
     * Only request 101 answered with result 101 triggers a reload. Cancelled or other results
     * leave the page as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (101 == requestCode && 101 == resultCode) {
            getOrderInfo()
        }
    }
}
