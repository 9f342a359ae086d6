/*
 * Shows a paged, pull-to-refresh list of audit messages and opens a detail screen when one is
 * tapped. initData attaches the adapter and loads page 1. addListener makes a refresh reload page
 * 1 and a load-more fetch the next page. getAuditMessageListPage keeps pageNum in step with the
 * results, undoing the step when a load-more fails, and switches the state container between
 * loading, success, empty and error. The inner adapter binds each message's text and chooses a
 * screen from the prefix of its params string.
 */
package com.zennedor.fglawstaff.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.activity.group.ContractDetailsActivity
import com.zennedor.fglawstaff.activity.home.KnowledgeDetailsActivity
import com.zennedor.fglawstaff.activity.order.OrderDetailsActivity
import com.zennedor.fglawstaff.entity.AuditMsgBeanEntity
import com.zennedor.fglawstaff.entity.PageBean
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.utils.IClickListener
import com.common.myapplibrary.BaseFrament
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

class ExamineNoticeFragment() : BaseFrament() {
    /**
     * Assigned in initData before the first request, because the request callbacks read and write
     * it.
     */
    private lateinit var adapter:ExamineListAdapter
    /**
     * One-based page most recently requested; raised before each load-more and lowered again if
     * that load fails.
     */
    var pageNum=1
    override fun findViewByLayout(): Int {
        return R.layout.layout_listview
    }

    override fun initView() {
    }

    override fun initData() {
        adapter = ExamineListAdapter(requireActivity())
        requireView().findViewById<MyRecyclerView>(R.id.list).setAdapter(adapter)
        getAuditMessageListPage(false)
    }

    override fun addListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getAuditMessageListPage(false)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getAuditMessageListPage(true)
            }

        })
    }

    /**
     * When isLoad is true, the next page is appended to the list. When it is false, pageNum goes
     * back to 1 and the list is replaced.
     */
    fun getAuditMessageListPage(isLoad :Boolean) {
        if(isLoad){
            pageNum++
        }else{
            pageNum = 1
        }
        // The full-screen loading state is shown only when the refresh layout is idle, so that a
        // pull or load-more gesture keeps its own indicator over the existing rows.
        if(RefreshState.None==requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).state){
            requireView().findViewById<MultiStateContainer>(R.id.multiStateContainer).show(LoadingViewState::class.java,true, OnNotifyListener {

            })
        }
        val hashMap = HashMap<String, String>()
        hashMap["pageNum"] = pageNum.toString()
        HttpRequest.send(requireActivity(),
            RetrofitUtils.getApiServer().getAuditMessageListPage(hashMap),
            object :  MyObserver<PageBean<AuditMsgBeanEntity>>() {
                override fun onSuccess(data: PageBean<AuditMsgBeanEntity>?) {
                    // Success is shown first, and the empty check below may replace it once the
                    // adapter holds the new rows.
                    requireView().findViewById<MultiStateContainer>(R.id.multiStateContainer).show(SuccessState::class.java,true, OnNotifyListener {

                    })
                    // Both finish calls are made because the callback does not record whether a
                    // refresh or a load-more started the request.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    if(isLoad){
                        adapter.addData(data?.records)
                    }else{
                        adapter.setData(data?.records)
                    }
                    // This checks the whole adapter, so an empty extra page after rows already
                    // loaded leaves the list visible.
                    if(adapter.data.isEmpty()){
                        requireView().findViewById<MultiStateContainer>(R.id.multiStateContainer).show(EmptyState::class.java,true, OnNotifyListener {

                        })
                    }
                    // Load-more is disabled once the current page reaches the total. For example,
                    // pages=3 and pageNum=3 gives no more data. A missing pages value counts as 1,
                    // so page 1 then ends paging.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData((data?.pages?:1)<=pageNum)
                }

                override fun onFailure(e: Throwable?, errorMsg: String?) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    ToastUtils.showToast(errorMsg)
                    // A failed load-more moves pageNum back, so the next attempt asks for the same
                    // page again. For example, a failed request for page 3 leaves pageNum at 2. A
                    // failure on page 1 shows the error state instead, and its retry reloads from
                    // page 1.
                    if(pageNum!=1){
                        pageNum--
                    }else{
                        requireView().findViewById<MultiStateContainer>(R.id.multiStateContainer).show(ErrorState().apply {
                            retry(ErrorState.OnRetryClickListener {
                                getAuditMessageListPage(false)
                            })
                        })
                    }
                }
            })
    }


    inner class ExamineListAdapter(context: Context) :
        CommonRecyclerAdapter<AuditMsgBeanEntity>(context, R.layout.item_layout_examine_notice) {

        override fun convert(holder: CommonRecyclerHolder?, bean: AuditMsgBeanEntity?) {
            bean?.apply {
                holder?.setText(R.id.title,title )
                holder?.setText(R.id.text,content )
                holder?.setText(R.id.time,createTime )
            }
            // A new listener is set on every bind, so a recycled holder always acts on the bean it
            // currently shows.
            holder?.getView<LinearLayout>(R.id.top)?.setOnClickListener(object : IClickListener {
                override fun onClickView(view: View?) {
                    // params has the form "<type>_<id>"
                    bean?.params?.apply {
                        // A branch runs only when there are exactly two parts. For example,
                        // "workBack_42" opens OrderDetailsActivity with id "42". An id that
                        // contains an underscore, or an unknown prefix, matches no branch, and the
                        // tap does nothing.
                        val split = this.split("_")
                        if(split.size==2&&"know"== split[0]){
                            val bundle = Bundle();
                            bundle.putString("id",split[1])
                            // Only the knowledge screen receives the extra "place" value.
                            bundle.putString("place","store")
                            mystartActivity(KnowledgeDetailsActivity::class.java,bundle)
                        }else if(split.size==2&&"assignPm"== split[0]){
                            val bundle = Bundle();
                            bundle.putString("id",split[1])
                            mystartActivity(ContractDetailsActivity::class.java,bundle)
                        }else if(split.size==2&&"workBack"== split[0]){
                            val bundle = Bundle();
                            bundle.putString("id",split[1])
                            mystartActivity(OrderDetailsActivity::class.java,bundle)
                        }else if(split.size==2&&"workShift"== split[0]){
                            val bundle = Bundle();
                            bundle.putString("id",split[1])
                            mystartActivity(OrderDetailsActivity::class.java,bundle)
                        }
                    }
                }

            })
        }

    }
}
