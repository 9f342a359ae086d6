/*
 * Shows a paged list of system notices from the server, with pull-to-refresh and load-more.
 * initData attaches the adapter and requests the first page, and the refresh layout's listener
 * later calls getNoticeList to reload page 1 or append the next page. The request callbacks share
 * pageNum with the caller: success replaces or appends rows and switches the state container to
 * content or empty, while failure rolls the page back or shows a retryable error. Tapping a row
 * opens a detail screen chosen by the notice's phase, passing its params as "id".
 */
package com.zennedor.fglawstaff.activity.home

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout

import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.activity.group.ContractDetailsActivity
import com.zennedor.fglawstaff.activity.order.OrderDetailsActivity
import com.zennedor.fglawstaff.entity.GaogaoBeanEntity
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
import com.common.myapplibrary.utils.ToastUtils
import com.common.myapplibrary.view.MyRecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.zy.multistatepage.MultiStateContainer
import com.zy.multistatepage.OnNotifyListener
import com.zy.multistatepage.state.EmptyState
import com.zy.multistatepage.state.ErrorState
import com.zy.multistatepage.state.SuccessState

/**
 * 系统通知
 */
class MessagenNoticeActivity : BaseActivity(), IClickListener {
    /**
     * One-based page counter. It is raised before a load-more request and lowered again if that
     * request fails, so the next attempt asks for the same page.
     */
    var pageNum = 1
    private var pageSize = 10

    /**
     * Assigned in initData before the first request is sent, because the request callbacks read
     * and write its rows.
     */
    private lateinit var adapter: NoticeListAdapter

    /**
     * Uses super<IClickListener> to pick the interface's own onClick implementation.
     */
    override fun onClick(view: View?){
        super<IClickListener>.onClick(view)
    }

    override fun initView() {
        val titleBar: BaseTitleBar = findViewById(R.id.titleBar)
        setImmerseLayout(titleBar.layout_title, true)
    }

    override fun initData() {
        adapter = NoticeListAdapter(this)
        val list: MyRecyclerView = findViewById(R.id.list)
        list.adapter = adapter
        // False starts from page 1 and replaces any rows.
        getNoticeList(false)
    }

    override fun addListener() {
        val titleBar: BaseTitleBar = findViewById(R.id.titleBar)
        titleBar.setLeftLayoutClickListener(this)
        val refreshLayout: SmartRefreshLayout = findViewById(R.id.refreshLayout)
        // Pull-down reloads page 1; pull-up fetches the following page and appends it.
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getNoticeList(false)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getNoticeList(true)
            }
        })
    }

    override fun onClickView(view: View?) {
        // Only the title bar's left button is handled, and it closes the screen.
        if(view?.id == R.id.btn_title_left){
            finish()
        }
    }

    fun getNoticeList(isLoad: Boolean){
        val refreshLayout: SmartRefreshLayout = findViewById(R.id.refreshLayout)
        // The full-screen loading state appears only when no refresh or load-more gesture is
        // active, such as the first load or an error retry. During a gesture the refresh layout's
        // own indicator is already visible.
        if (refreshLayout.state == RefreshState.None) {
            val multiStateContainer: MultiStateContainer = findViewById(R.id.multiStateContainer)
            multiStateContainer.show(LoadingViewState::class.java,true, OnNotifyListener { })
        }
        // Example: with pageNum 2, load-more requests page 3, and a refresh requests page 1.
        if(isLoad){
            pageNum++
        }else{
            pageNum = 1
        }
        // "port" and "type" are fixed for every request; only the page values change.
        var map = HashMap<String,String>()
        map["port"] = "staff"
        map["type"] = "sys"
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        HttpRequest.send(this, RetrofitUtils.getApiServer().getMsgList(map),
            object : MyObserver<PageBean<GaogaoBeanEntity>>() {
                override fun onSuccess(data: PageBean<GaogaoBeanEntity>?) {
                    val multiStateContainer: MultiStateContainer =
                        findViewById(R.id.multiStateContainer)
                    multiStateContainer.show(SuccessState::class.java,true, OnNotifyListener { })
                    // Both finish calls run, so whichever gesture started the request is ended.
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    // A load-more appends the page's records after the existing rows, and a
                    // refresh or first load replaces them.
                    if(isLoad){
                        adapter.addData(data?.records)
                    }else{
                        adapter.setData(data?.records)
                    }

                    // 列表为空时显示EmptyState空布局
                    if(adapter.data.isEmpty()){
                        val multiStateContainer: MultiStateContainer =
                            findViewById(R.id.multiStateContainer)
                        multiStateContainer.show(EmptyState::class.java,true, OnNotifyListener { })
                    }
                }

                override fun onFailure(e: Throwable?,errorMsg: String?) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    ToastUtils.showToast(errorMsg)
                    // A pageNum other than 1 can only come from a failed load-more. Example: page
                    // 3 fails, pageNum goes back to 2, and the earlier rows stay. A failure on
                    // page 1 replaces the list with an error state whose retry reloads page 1.
                    if(pageNum != 1){
                        pageNum--
                    }else{
                        val multiStateContainer: MultiStateContainer =
                            findViewById(R.id.multiStateContainer)
                        multiStateContainer.show(
                            ErrorState().apply {
                                retry(object : ErrorState.OnRetryClickListener {
                                    override fun retry() {
                                        getNoticeList(false)
                                    }
                                })
                            }
                        )
                    }
                }
            })
    }

    /**
     * Inner class so that row clicks can call the activity's mystartActivity.
     */
    inner class NoticeListAdapter(context: Context) :
        CommonRecyclerAdapter<GaogaoBeanEntity?>(context, R.layout.item_layout_msg_notice) {
        override fun convert(holder: CommonRecyclerHolder?, bean: GaogaoBeanEntity?) {
            // The listener is set again on every bind, so a recycled row opens the notice it
            // currently shows.
            holder?.getView<RelativeLayout>(R.id.layout)?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // urge, workBack and workShift open order details. audit_know opens knowledge
                    // details, and assignPm opens contract details. Each of these passes params as
                    // "id" and does nothing if params is empty. audit_diy opens ExamineActivity
                    // with no bundle. complain and any other phase do nothing.
                    when (bean?.phase) {
                        "urge" -> {
                            //订单催办跳转详情
                            if(TextUtils.isEmpty(bean?.params)) return
                            val bundle = Bundle()
                            bundle.putString("id", bean?.params)
                            mystartActivity(OrderDetailsActivity::class.java, bundle)
                        }
                        "workBack", "workShift" -> {
                            //跳转订单详情
                            if(TextUtils.isEmpty(bean?.params)) return
                            val bundle = Bundle()
                            bundle.putString("id", bean?.params)
                            mystartActivity(OrderDetailsActivity::class.java, bundle)
                        }
                        "audit_know" -> {
                            //知识点
                            if(TextUtils.isEmpty(bean?.params)) return
                            val bundle = Bundle()
                            bundle.putString("id", bean?.params)
                            mystartActivity(
                                KnowledgeDetailsActivity::class.java,
                                bundle
                            )
                        }
                        "audit_diy" -> {
                            //自定义审批跳转我的审批
                            mystartActivity(ExamineActivity::class.java)
                        }
                        "assignPm" -> {
                            //指派项目经理
                            if(TextUtils.isEmpty(bean?.params)) return
                            val bundle = Bundle()
                            bundle.putString("id", bean?.params)
                            mystartActivity(
                                ContractDetailsActivity::class.java,
                                bundle
                            )
                        }
                        "complain" -> {
                            //投诉
                        }
                    }
                }
            })

            // A null bean leaves the row's views untouched. Every row gets the same logo drawable,
            // and the title id comes from the library's R rather than the app's.
            bean?.let {
                holder?.setImageResource(R.id.ivLogo,R.drawable.icon_news_xttz)
                holder?.setText(com.common.myapplibrary.R.id.tvTitle, it.title)
                holder?.setText(R.id.tvContent, it.content)
                holder?.setText(R.id.tvTime, it.createTime)
            }
        }

    }

    /**
     * This layout must hold the titleBar, list, refreshLayout and multiStateContainer views that
     * are looked up above.
     */
    override fun findViewByLayout(): Int = R.layout.activity_home_msg_notice
}
