/*
 * Shows a paged list of work orders for the "pending" place, with pull-to-refresh, load-more and a
 * retryable error view. getStaffWorkPage is the single loader: refresh, retry and the scene toggle
 * call it with false to restart at page 1, and load-more calls it with true to move to the next
 * page. Its callback either replaces or appends the adapter rows, then picks the loading, success,
 * empty or error view and sets the no-more-data flag. pageNum and scene are shared state that the
 * click handler, the loader and its callbacks all read and change. Rows open OrderDetailsActivity
 * with the order id, and users whose stored userType is "pm" also get a scene toggle and a per-row
 * button that calls pmSendUrge.
 */
package com.zennedor.fglawstaff.activity.home

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.activity.order.OrderDetailsActivity
import com.zennedor.fglawstaff.entity.OrderBeanEntity
import com.zennedor.fglawstaff.entity.PageBean
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.utils.IClickListener
import com.common.myapplibrary.BaseActivity
import com.common.myapplibrary.BaseTitleBar
import com.common.myapplibrary.adapter.CommonRecyclerAdapter
import com.common.myapplibrary.adapter.CommonRecyclerHolder
import com.common.myapplibrary.loading.LoadingViewState
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.utils.DateUtils
import com.common.myapplibrary.utils.SharedPreferencesUtils
import com.common.myapplibrary.utils.ToastUtils
import com.common.myapplibrary.view.DragFloatActionButton
import com.common.myapplibrary.view.MyRecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.zy.multistatepage.MultiStateContainer
import com.zy.multistatepage.state.EmptyState
import com.zy.multistatepage.state.ErrorState
import com.zy.multistatepage.state.SuccessState

import java.text.SimpleDateFormat
import java.util.HashMap

class PendingActivity : BaseActivity(), IClickListener {

    /**
     * Page last requested, counted from 1; load-more raises it before the request and a failed
     * load-more lowers it again, so the next attempt asks for the same page.
     */
    var pageNum = 1
    /**
     * Assigned in initData; a load callback that runs before that would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: ListAdapter
    /**
     * Sent as the "scene" request parameter; only the btnType click switches it between "solo" and
     * "team".
     */
    private var scene: String = "solo"

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btn_title_left -> {
                finish()
            }
            // Each tap flips the scene and its button image, then reloads from page 1 so rows from
            // both scenes never mix in one list.
            R.id.btnType -> {
                if ("solo" == scene) {
                    findViewById<DragFloatActionButton>(R.id.btnType)
                        .setImageResource(R.drawable.btn_order_geren)
                    scene = "team"
                } else {
                    findViewById<DragFloatActionButton>(R.id.btnType)
                        .setImageResource(R.drawable.btn_order_tuandui)
                    scene = "solo"
                }
                getStaffWorkPage(false)
            }
        }
    }

    override fun initView() {
        setImmerseLayout(findViewById<BaseTitleBar>(R.id.titleBar).layout_title, true)
        // The cast assumes the stored userType is a String; the empty default makes a missing
        // value hide the button.
        val userType = SharedPreferencesUtils.getParam("userType", "") as String
        // Only "pm" users see the toggle, so everyone else always requests with the default "solo"
        // scene.
        findViewById<DragFloatActionButton>(R.id.btnType).visibility =
            if ("pm" == userType) View.VISIBLE else View.GONE
    }

    override fun initData() {
        adapter = ListAdapter(this)
        findViewById<MyRecyclerView>(R.id.list).adapter = adapter
        // First load; passing false resets pageNum to 1 and replaces the adapter rows.
        getStaffWorkPage(false)
    }

    override fun addListener() {
        findViewById<BaseTitleBar>(R.id.titleBar).setLeftLayoutClickListener(this)
        findViewById<DragFloatActionButton>(R.id.btnType).setOnClickListener(this)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    getStaffWorkPage(false)
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    getStaffWorkPage(true)
                }

            })
    }

    /**
     * 工单列表
     */
    fun getStaffWorkPage(isLoad: Boolean) {
        // The full-screen loading view is shown only when the refresh layout is idle, so
        // pull-to-refresh and load-more keep their own header or footer instead.
        if (findViewById<SmartRefreshLayout>(R.id.refreshLayout).state == RefreshState.None) {
            findViewById<MultiStateContainer>(R.id.multiStateContainer)
                .show(LoadingViewState::class.java) {

                }
        }
        // Example: with pageNum 2, load-more requests page 3, while a refresh or scene change
        // requests page 1.
        if (isLoad) {
            pageNum += 1
        } else {
            pageNum = 1
        }

        val params = HashMap<String, String>()
        params["place"] = "pending"
        params["pageNum"] = pageNum.toString()
        params["scene"] = scene
        HttpRequest.send(
            this,
            RetrofitUtils.getApiServer().getStaffWorkPage(params),
            object : MyObserver<PageBean<OrderBeanEntity>>() {
                override fun onSuccess(data: PageBean<OrderBeanEntity>?) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    // A null body leaves the rows as they were; the empty check below still runs
                    // on the existing rows.
                    if (null != data) {
                        if (isLoad) {
                            adapter.addData(data.records)
                        } else {
                            adapter.setData(data.records)
                        }
                        findViewById<MultiStateContainer>(R.id.multiStateContainer)
                            .show(SuccessState::class.java) {

                            }
                    }
                    // Runs after the success view is shown, so a first page with no records ends
                    // on the empty view, while an empty later page keeps the rows already loaded.
                    if (adapter.data.isEmpty()) {
                        findViewById<MultiStateContainer>(R.id.multiStateContainer)
                            .show(
                                EmptyState::class.java
                            ) {

                            }
                    }
                    // Example: pages 3 and pageNum 3 disables further loading; a null body counts
                    // as a single page, so loading also stops then.
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(
                        (data?.pages ?: 1) <= pageNum
                    )
                }

                override fun onFailure(e: Throwable?, errorMsg: String?) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    ToastUtils.showToast(errorMsg)
                    // A failed load-more undoes the increment (3 back to 2) and keeps the current
                    // rows; only a failed page 1 shows the error view, whose retry reloads from
                    // page 1.
                    if (pageNum != 1) {
                        pageNum--
                    } else {
                        val state = ErrorState()
                        state.retry(
                            object : ErrorState.OnRetryClickListener {
                                override fun retry() {
                                    getStaffWorkPage(false)
                                }
                            }
                        )
                        findViewById<MultiStateContainer>(R.id.multiStateContainer)
                            .show(state)
                    }
                }
            }
        )
    }

    /**
     * Sends the order id as "workId"; success only shows a toast and does not reload the list, so
     * row states stay as last fetched.
     */
    fun pmSendUrge(id: String) {
        val params = HashMap<String, String>()
        params["workId"] = id
        HttpRequest.send(
            this,
            RetrofitUtils.getApiServer().pmSendUrge(params),
            object : MyObserver<String>(this) {
                override fun onSuccess(data: String?) {
                    ToastUtils.showToast("催单成功")
                }

                override fun onFailure(e: Throwable?, errorMsg: String?) {
                    ToastUtils.showToast(errorMsg)
                }

            }
        )
    }

    /**
     * Inner so that row clicks can call the activity's pmSendUrge and mystartActivity.
     */
    inner class ListAdapter(context: Context) :
        CommonRecyclerAdapter<OrderBeanEntity>(context, R.layout.item_layout_pending) {
        override fun convert(
            holder: CommonRecyclerHolder?,
            bean: OrderBeanEntity?
        ) {
            val tvRrgentTag = holder?.getView<TextView>(R.id.tvRrgentTag)
            val tvSend = holder?.getView<TextView>(R.id.tvSend)
            if (null != bean) {
                holder?.setText(R.id.tvName, bean.treeName.toString())
                holder?.setText(R.id.tvSeverObj, "服务对象：" + bean.serName)
                // A null state maps to "" and falls through to else, which leaves the status label
                // blank.
                when (bean.state ?: "") {
                    "0" -> {
                        holder?.setText(R.id.tvType, "待处理")
                    }
                    "1" -> {
                        holder?.setText(R.id.tvType, "已处理")
                    }
                    "2" -> {
                        holder?.setText(R.id.tvType, "进行中")
                    }
                    "3" -> {
                        holder?.setText(R.id.tvType, "待发送")
                    }
                    else -> {
                        holder?.setText(R.id.tvType, "")
                    }
                }
                // For state "1", estimateTime is shown as it is; every other state shows the time
                // left or overdue relative to now.
                if ("1" == bean.state) {
                    holder?.setText(R.id.tvTime, "完成时间：" + bean.estimateTime)
                } else {
                    // SimpleDateFormat.parse throws ParseException when estimateTime does not
                    // match this pattern; the parsed date is used only to choose the prefix below.
                    var dueDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(bean.estimateTime)
                    var sysTime = System.currentTimeMillis()
                    // Both branches pass the same arguments to DateUtils.timeSubtractToString;
                    // only the prefix differs, chosen by whether the due date is still in the
                    // future.
                    if (dueDate.time > sysTime) {
                        holder?.setText(
                            R.id.tvTime,
                            "剩余：" + DateUtils.timeSubtractToString(bean.estimateTime, sysTime)
                        )
                    } else {
                        holder?.setText(
                            R.id.tvTime,
                            "逾期：" + DateUtils.timeSubtractToString(bean.estimateTime, sysTime)
                        )
                    }
                }
                // The tag is shown whenever urgentMoneyId is non-empty; a null id counts as empty.
                tvRrgentTag?.visibility =
                    if (!TextUtils.isEmpty(bean.urgentMoneyId)) View.VISIBLE else View.GONE
                val type = SharedPreferencesUtils.getParam("userType", "")
                // The send button is shown to "pm" users for every order whose state is not "1".
                tvSend?.visibility =
                    if ("pm" == type && "1" != bean.state) View.VISIBLE else View.GONE
            }
            // These listeners are attached outside the null check, so a row with a null bean opens
            // the details screen with a null "id".
            holder?.getView<RelativeLayout>(R.id.list_item)?.setOnClickListener(object :
                IClickListener {
                override fun onClickView(view: View?) {
                    val bundle = Bundle()
                    bundle.putString("id", bean?.id)
                    mystartActivity(OrderDetailsActivity::class.java, bundle)
                }


            })
            holder?.getView<TextView>(R.id.tvSend)?.setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    // A null id is sent as an empty string.
                    pmSendUrge(bean?.id ?: "")
                }
            })
        }

    }

    /**
     * Layout that holds the title bar, btnType, refreshLayout, multiStateContainer and list looked
     * up above.
     */
    override fun findViewByLayout(): Int {
        return R.layout.activity_home_pending
    }

}
