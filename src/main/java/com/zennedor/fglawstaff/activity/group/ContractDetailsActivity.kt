/*
 * Shows one group contract, fetched by the id in the launching intent's extras. It fills the
 * header fields and a work-order list, and lets the user filter that list by type, call the
 * contact, renew, open chat, view authority or view the log. Control starts in initView, which
 * reads the id and calls getContractInfo; a successful response goes to setContractInfo, which
 * stores the entity in data, fills the views, sets the adapter's list and rebuilds typesList. The
 * filter dialog, the click handlers and onActivityResult all reuse contractId and typesList, while
 * getContractWorkList replaces only the adapter's rows. The title bar's opacity follows the scroll
 * offset measured against wight.
 */
package com.zennedor.fglawstaff.activity.group

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.activity.AuthorityActivity
import com.zennedor.fglawstaff.activity.order.OrderDetailsActivity
import com.zennedor.fglawstaff.activity.order.OrderUrgentMoneyActivity
import com.zennedor.fglawstaff.activity.v2.ContractLogActivity
import com.zennedor.fglawstaff.activity.v2.ContractMoneyV2Activity
import com.zennedor.fglawstaff.entity.ContractInfoBeanEntity
import com.zennedor.fglawstaff.entity.OrderBeanEntity
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.nim.activity.MyTeamMessageActivity
import com.zennedor.fglawstaff.utils.ColorUtil
import com.zennedor.fglawstaff.utils.IClickListener
import com.zennedor.fglawstaff.view.UnderlineTextView
import com.common.myapplibrary.BaseActivity
import com.common.myapplibrary.BaseDialog
import com.common.myapplibrary.BaseTitleBar
import com.common.myapplibrary.adapter.CommonRecyclerAdapter
import com.common.myapplibrary.adapter.CommonRecyclerHolder
import com.common.myapplibrary.loading.LoadingViewState
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.utils.CallPhoneUtils
import com.common.myapplibrary.utils.DateUtils
import com.common.myapplibrary.utils.DisplayUtil
import com.common.myapplibrary.utils.ScreenUtil
import com.common.myapplibrary.utils.SharedPreferencesUtils
import com.common.myapplibrary.utils.StringUtils
import com.common.myapplibrary.utils.ToastUtils
import com.common.myapplibrary.utils.ViewHeightUtil
import com.common.myapplibrary.view.MyRecyclerView
import com.netease.nim.uikit.api.NimUIKit
import com.zy.multistatepage.MultiStateContainer
import com.zy.multistatepage.MultiStatePage
import com.zy.multistatepage.state.ErrorState
import com.zy.multistatepage.state.SuccessState

import java.text.SimpleDateFormat

/**
 * 集团合同详情
 *
 */
class ContractDetailsActivity : BaseActivity(), IClickListener {
    /**
     * Created in initData; setContractInfo and getContractWorkList only replace its data, so it
     * must be initialized before either network response arrives.
     */
    private lateinit var adapter: OrderListAdapter
    /**
     * Last entity returned by getContractInfo; null until the first success, so the click handlers
     * read it with safe calls or skip work while it is null.
     */
    private var data: ContractInfoBeanEntity? = null
    /**
     * Wraps the scroll view so the loading, error and success states can replace its content; it
     * is bound in initView before the first request uses it.
     */
    lateinit var multiStateContainer: MultiStateContainer
    /**
     * Scroll distance in pixels over which the title bar goes from transparent to its full color.
     */
    private var wight: Int = 0
    /**
     * Filter choices for the dialog; setContractInfo is the only place that fills it, always
     * putting 全部 at index 0, followed by the contract's typeArray.
     */
    private var typesList = ArrayList<String>()
    /**
     * Contract id from the intent extras; it stays empty if there are no extras and is sent as-is
     * in every request and bundle.
     */
    private var contractId = ""
    /**
     * Selected index into typesList; -1 means nothing has been picked, and the value outlives
     * dialog dismissal, so the next dialog highlights the previous choice.
     */
    var postion: Int = -1
    override fun initView() {
        val activity = this@ContractDetailsActivity
        val ivImg = findViewById<ImageView>(R.id.ivImg)
        ViewHeightUtil.setViewHeight(activity, ivImg, 0, 1, 375, 235)
        val btnGroup = findViewById<ImageView>(R.id.btnGroup)
        ViewHeightUtil.setViewHeight(activity, btnGroup, 30, 1, 375, 65)
        val titleBar = findViewById<BaseTitleBar>(R.id.titleBar)
        setImmerseLayout(titleBar.layout_title, false)
        // The 235dp header height minus the title bar (dp_48) and status bar heights. For example,
        // 235dp at 3x density is 705px; with a 144px title bar and a 72px status bar, wight
        // becomes 489.
        wight = DisplayUtil.dip2px(this@ContractDetailsActivity, 235f) -
                (resources.getDimension(R.dimen.dp_48) +
                        ScreenUtil.getStatusBarHeight(this@ContractDetailsActivity)).toInt()
        val scrollView = findViewById<NestedScrollView>(R.id.scrollView)
        multiStateContainer = MultiStatePage.bindMultiState(scrollView)
        // Only when extras exist is the id read and the contract requested; without extras no
        // request is made and the container keeps its bound content.
        intent.extras?.let {
            contractId = it.getString("id", "")
            getContractInfo()
        }

        // The stored user type decides both this icon and where btnGroup leads in onClickView;
        // assistants get the chat icon.
        val userTypeM = SharedPreferencesUtils.getParam("userType", "") as String
        if ("assistant" == userTypeM) {
            btnGroup.setImageResource(R.drawable.icon_liaotian)
        }
    }

    override fun initData() {
        adapter = OrderListAdapter(this@ContractDetailsActivity)
        val rcList = findViewById<MyRecyclerView>(R.id.rcList)
        rcList.adapter = adapter
    }

    override fun findViewByLayout(): Int = com.zennedor.fglawstaff.R.layout.activity_home_group_contract_details

    /**
     * Every control below routes through this activity's onClickView, which dispatches by view id.
     */
    override fun addListener() {
        findViewById<BaseTitleBar>(R.id.titleBar).setLeftLayoutClickListener(this@ContractDetailsActivity)
        findViewById<BaseTitleBar>(R.id.titleBar).setRightLayoutClickListener2(this@ContractDetailsActivity)
        findViewById<TextView>(R.id.btnCall).setOnClickListener(this@ContractDetailsActivity)
        findViewById<TextView>(R.id.btnRenew).setOnClickListener(this@ContractDetailsActivity)
        findViewById<ImageView>(R.id.btnGroup).setOnClickListener(this@ContractDetailsActivity)
        findViewById<UnderlineTextView>(R.id.btnScreen).setOnClickListener(this@ContractDetailsActivity)
        findViewById<TextView>(R.id.btnAuthority).setOnClickListener(this@ContractDetailsActivity)
        val scrollView = findViewById<NestedScrollView>(R.id.scrollView)
        scrollView.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(
                v: NestedScrollView,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                // Maps the scroll offset to title bar alpha: transparent at the top, rising
                // linearly until wight, then the full-color branch.
                if (scrollY <= 0) { //滚动到顶部
                    findViewById<BaseTitleBar>(R.id.titleBar).setBackgroundColor(
                        ColorUtil.getColorWithAlpha(0f, Color.parseColor("#2279FE"))
                    )
                } else if (scrollY > 0 && scrollY <= wight) { //滚动中...
                    // Multiplying by 1f forces float division; integer division would give 0 for
                    // every offset below wight. With wight 489 and scrollY 245, f is about 0.5.
                    val f = scrollY * 1f / wight
                    findViewById<BaseTitleBar>(R.id.titleBar).setBackgroundColor(
                        ColorUtil.getColorWithAlpha(f, Color.parseColor("#2279FE"))
                    )
                } else {
                    findViewById<BaseTitleBar>(R.id.titleBar).setBackgroundColor(
                        ColorUtil.getColorWithAlpha(255f, Color.parseColor("#2279FE"))
                    )
                }
            }

        })
    }

    /**
     * Builds a bottom dialog listing typesList; tapping a row only moves postion and redraws the
     * highlight, and the list request runs only when OK is pressed.
     */
    private fun screenDialog() {
        val dialog = BaseDialog.creatDialog(
            this@ContractDetailsActivity,
            R.layout.pop_layout_screen,
            Gravity.BOTTOM
        )
        val btnOk = dialog.findViewById<TextView>(R.id.btnOK)
        val recList = dialog.findViewById<MyRecyclerView>(R.id.recList)
        val typesAdapter = object : CommonRecyclerAdapter<String>(
            this@ContractDetailsActivity,
            R.layout.item_layout_group_order_type
        ) {
            override fun convert(holder: CommonRecyclerHolder?, t: String?) {
                val content = holder?.getView<LinearLayout>(R.id.itemLayout)
                val tvTitle = holder?.getView<TextView>(R.id.tvTitle)
                tvTitle?.text = t
                tvTitle?.gravity = Gravity.CENTER
                // The row whose list position equals postion is drawn in the highlight color, and
                // every other row uses the default color, so exactly one row stands out once a
                // choice exists.
                if (holder != null && postion == holder.listPosition) {
                    tvTitle?.setTextColor(Color.parseColor("#2279FE"))
                } else {
                    tvTitle?.setTextColor(Color.parseColor("#333333"))
                }
                content?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Falls back to 0 when the holder is null, which selects the first entry.
                        postion = holder?.listPosition ?: 0
                        // A full redraw is needed so the previously highlighted row is repainted
                        // in the default color too.
                        notifyDataSetChanged()
                    }
                })
            }
        }
        recList.adapter = typesAdapter
        typesAdapter.data = typesList
        btnOk.setOnClickListener(object : IClickListener {
            override fun onClickView(view: View?) {
                dialog.dismiss()
                // Nothing is requested if no row was ever picked. Choosing 全部 resets the button
                // label to 筛选 and sends an empty type string; any other entry becomes both the
                // label and the type.
                if (postion != -1 && typesList.isNotEmpty()) {
                    val btnScreen = findViewById<UnderlineTextView>(R.id.btnScreen)
                    btnScreen.text =
                        if ("全部" == typesList[postion]) "筛选" else typesList[postion]
                    val type = if ("全部" == typesList[postion]) "" else typesList[postion]
                    getContractWorkList(type)
                }
            }

        })
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btn_title_left -> finish()
            R.id.btnAuthority -> {
                // Ignored until contract info has loaded, because the bundle carries the whole
                // entity.
                data?.let {
                    val bundle = Bundle()
                    bundle.putSerializable("data", data)
                    mystartActivity(AuthorityActivity::class.java, bundle)
                }
            }

            R.id.btnGroup -> { //跳转群聊
                // Assistants open the record screen keyed by contract id; all other users open the
                // team chat keyed by the contract's code, which is null before data loads.
                val userTypeM = SharedPreferencesUtils.getParam("userType", "") as String
                if ("assistant" == userTypeM) {
                    val bundle = Bundle()
                    bundle.putString("id", contractId)
                    mystartActivity(ChatRecordActivity::class.java, bundle)
                } else {
                    MyTeamMessageActivity.start(
                        this@ContractDetailsActivity, data?.code,
                        NimUIKit.getCommonTeamSessionCustomization(), null, null
                    )
                }
            }

            R.id.btnCall -> { //拨打电话
                // A null or empty phone, including the case before data loads, shows a toast and
                // returns before any dialer dialog appears.
                if (TextUtils.isEmpty(data?.linkPhone)) {
                    ToastUtils.showToast("暂无联系方式")
                    return
                }
                val instent = CallPhoneUtils.getInstent(this@ContractDetailsActivity)
                instent.showDialogPhone(data?.linkPhone)
            }

            // Renewal proceeds only when refundState is exactly "0"; a null data also fails this
            // check and shows the refund toast.
            R.id.btnRenew -> if ("0" != data?.refundState) {
                ToastUtils.showToast("退款合同不能续费")
            } else { //续费
                val bundle = Bundle()
                bundle.putString("id", contractId)
                // A null payMoney is sent as "0.00".
                bundle.putString("money", data?.payMoney ?: "0.00")
                bundle.putSerializable("data", data)
                mystartActivity(ContractMoneyV2Activity::class.java, bundle)
            }

            R.id.btnScreen -> { //筛选
                // A list that holds only the 全部 entry, or nothing before data loads, offers
                // nothing to filter by, so the dialog is not opened.
                if (typesList.isEmpty() || typesList.size == 1) {
                    ToastUtils.showToast("暂无更多筛选类型")
                    return
                }
                screenDialog()
            }

            R.id.btn_title_right2 -> {
                val bundle = Bundle()
                bundle.putString("id", contractId)
                mystartActivity(ContractLogActivity::class.java, bundle)
            }
        }
    }

    /**
     * Shows the loading state, then fetches the contract by contractId. On success setContractInfo
     * fills the page; on failure a toast appears along with an error state whose retry calls this
     * method again.
     */
    fun getContractInfo() {
        multiStateContainer.show<LoadingViewState>()
        val maps = HashMap<String, String>()
        maps["id"] = contractId
        HttpRequest.send(
            this@ContractDetailsActivity,
            RetrofitUtils.getApiServer().getContractInfo(maps),
            object : MyObserver<ContractInfoBeanEntity>() {
                override fun onSuccess(data: ContractInfoBeanEntity?) {
                    data?.let { setContractInfo(it) }
                }

                override fun onFailure(e: Throwable?, errorMsg: String?) {
                    ToastUtils.showToast(errorMsg)
                    multiStateContainer.show(
                        ErrorState().apply {
                            retry(
                                ErrorState.OnRetryClickListener {
                                    getContractInfo()
                                }
                            )
                        }
                    )
                }
            })
    }

    /**
     * Stores the entity, fills the header views, replaces the order list and rebuilds typesList,
     * then picks the status text and finally switches the container to the success state.
     */
    fun setContractInfo(data: ContractInfoBeanEntity) {
        this.data = data
        val tvNo = findViewById<TextView>(R.id.tvNo)
        tvNo.text = "NO." + data.number
        val tvName = findViewById<TextView>(R.id.tvName)
        tvName.text = data.conName
        val builder = StringUtils.changePartTextSize(
            this@ContractDetailsActivity,
            "\uffe5" + data.payMoney,
            13,
            0, 1
        )
        val tvPrice = findViewById<TextView>(R.id.tvPrice)
        tvPrice.text = builder
        val tvTime = findViewById<TextView>(R.id.tvTime)
        // A null year shows 0年.
        tvTime.text = "${data.year ?: 0}年"
        val tvDay = findViewById<TextView>(R.id.tvDay)
        tvDay.text = "剩余天数：${data.surplus}天"
        val tvServerCompany = findViewById<TextView>(R.id.tvServerCompany)
        tvServerCompany.text = "服务对象：${data.serName}"
        adapter.data = data.workOrderList
        // Cleared first so reloading does not duplicate entries; 全部 stays at index 0 for the
        // checks in screenDialog.
        typesList.clear()
        typesList.add("全部")
        data.typeArray?.let { typesList.addAll(it) }
        //合同状态（state=0或state=3且refundState=0且finalityTime为空时显示“待审核”）
        val state = data.state
        // The branches are checked in order and the first match wins. For example, state 1 with
        // refundState "0" and an empty finalityTime shows the remaining days; the same with
        // finalityTime set shows 已结束; state 1 with refundState "2" and finalityTime set matches no
        // branch, so tvDay is hidden.
        if ((state == 0 || state == 3) && "0" == data.refundState
            && TextUtils.isEmpty(data.finalityTime)
        ) {
            tvDay.text = "待审核"
        } else if (state == 1 && ("0" == data.refundState || "2" == data.refundState)
            && TextUtils.isEmpty(data.finalityTime)
        ) { // 显示 剩余天数:xx天
            // Replaces the text set above, showing 0 days when surplus is null.
            tvDay.text = "剩余天数:%s天".format(data.surplus ?: 0)
        } else if (state == 2 && "0" == data.refundState &&
            TextUtils.isEmpty(data.finalityTime)
        ) { // 显示 审核失败
            tvDay.text = "审核失败"
        } else if (state == 1 && "1" == data.refundState &&
            !TextUtils.isEmpty(data.finalityTime)
        ) {
            tvDay.text = "已退款" // 显示 已退款
        } else if (state == 1 && "0" == data.refundState &&
            !TextUtils.isEmpty(data.finalityTime)
        ) { // 显示 已结束
            tvDay.text = "已结束"
        } else {
            tvDay.visibility = View.GONE
        }
        multiStateContainer.show<SuccessState>()
    }

    /**
     * Fetches only the work orders for contractId, filtered by type, and replaces the adapter's
     * rows; the header fields and typesList are left as they are, and a failure only shows a
     * toast.
     */
    private fun getContractWorkList(type: String) {
        val maps = HashMap<String, String>()
        maps["type"] = type
        maps["contractId"] = contractId
        HttpRequest.send(
            this@ContractDetailsActivity,
            RetrofitUtils.getApiServer().getContractWorkList(maps),
            object : MyObserver<ContractInfoBeanEntity>(this@ContractDetailsActivity) {
                override fun onSuccess(data: ContractInfoBeanEntity?) {
                    data?.let { adapter.data = data.workOrderList }
                }

                override fun onFailure(e: Throwable?, errorMsg: String?) {
                    ToastUtils.showToast(errorMsg)
                }

            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the request and result codes must be 101, the request code used when the urgent
        // screen is opened from a row. The list is then reloaded with an empty type, while
        // btnScreen keeps its label and postion keeps its index.
        if (101 == requestCode && 101 == resultCode) { //刷新列表
            getContractWorkList("")
        }
    }

    /**
     * Binds each work-order row: a status label from the state code, a remaining or overdue time,
     * and an urgent label or button chosen from the user type and urgentMoneyId.
     */
    inner class OrderListAdapter(context: Context) :
        CommonRecyclerAdapter<OrderBeanEntity>(context, R.layout.item_layout_group_order) {
        override fun convert(holder: CommonRecyclerHolder?, bean: OrderBeanEntity?) {
            val itemLayout: RelativeLayout? = holder?.getView<RelativeLayout>(R.id.itemLayout)
            val tvUrgentLable = holder?.getView<TextView>(R.id.tvUrgentLable)
            val btnUrgent = holder?.getView<TextView>(R.id.btnUrgent)
            // Set before the bean null check, so the id placed in the bundle may be null.
            itemLayout?.setOnClickListener(object : IClickListener {
                override fun onClickView(view: View?) {
                    val bundle = Bundle()
                    bundle.putString("id", bean?.id)
                    mystartActivity(OrderDetailsActivity::class.java, bundle)
                }
            });
            bean?.let {
                holder?.setText(R.id.tvContent, "${bean.treeName}")
                // Unknown or null state codes show an empty status.
                when (bean.state ?: "") { //0-待处理 1-已处理 2-进行中 3-待发送
                    "0" -> holder?.setText(R.id.tvStatus, "待处理")
                    "1" -> holder?.setText(R.id.tvStatus, "已处理")
                    "2" -> holder?.setText(R.id.tvStatus, "进行中")
                    "3" -> holder?.setText(R.id.tvStatus, "待发送")
                    else -> holder?.setText(R.id.tvStatus, "")
                }
                // Orders in any state other than 1 or 3 show a countdown, which requires
                // estimateTime to parse in the yyyy-MM-dd HH:mm:ss pattern.
                if ("1" != bean.state && "3" != bean.state) {
                    val format1 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val date = format1.parse(bean.estimateTime)
                    val time: Long = date.time
                    val currentTimeMillis = System.currentTimeMillis()
                    // A deadline still in the future is shown as 剩余 (remaining); one that is equal
                    // or past is shown as 逾期 (overdue). Both texts come from the same difference
                    // helper.
                    if (time > currentTimeMillis) {
                        holder?.setText(
                            R.id.tvTime, "剩余：" + DateUtils.timeSubtractToString(
                                bean.estimateTime,
                                currentTimeMillis
                            )
                        )
                    } else {
                        holder?.setText(
                            R.id.tvTime, "逾期：" + DateUtils.timeSubtractToString(
                                bean.estimateTime,
                                currentTimeMillis
                            )
                        )
                    }
                } else {
                    // Orders in state 1 or 3 show finishTime instead of a countdown.
                    holder?.setText(R.id.tvTime, "完成：" + bean.finishTime)
                }
                val userTypeM = SharedPreferencesUtils.getParam("userType", "").toString()
                // Assistant or legal users looking at an open order (state not 1 or 3) see the
                // label if urgentMoneyId exists and the button otherwise. Everyone else never sees
                // the button and sees the label only when urgentMoneyId is set.
                if (("assistant" == userTypeM || "legal" == userTypeM) && "1" != bean.state && "3" != bean.state) {
                    if (!TextUtils.isEmpty(bean.urgentMoneyId)) {//存在加急,显示加急标签
                        tvUrgentLable?.visibility = View.VISIBLE
                        btnUrgent?.visibility = View.GONE
                    } else {//不存在加急,显示加急按钮
                        tvUrgentLable?.visibility = View.GONE
                        btnUrgent?.visibility = View.VISIBLE
                    }
                } else {
                    btnUrgent?.visibility = View.GONE
                    if (!TextUtils.isEmpty(bean.urgentMoneyId)) {
                        tvUrgentLable?.visibility = View.VISIBLE
                    } else {
                        tvUrgentLable?.visibility = View.GONE
                    }
                }

                // Opens the urgent payment screen for a result, with a null urgentMoney sent as
                // "0.00"; request code 101 is what onActivityResult checks before reloading the
                // list.
                btnUrgent?.setOnClickListener(object : IClickListener {
                    override fun onClickView(view: View?) {
                        val bundle = Bundle()
                        bundle.putString("money", bean?.urgentMoney ?: "0.00")
                        bundle.putString("id", bean?.id)
                        mystartActivityForResult(
                            OrderUrgentMoneyActivity::class.java, bundle, 101
                        )
                    }
                })
            }
        }


    }
}
