/*
 * Fetches knowledge entries with getKnowledgeList, twenty per page, into a RecyclerView. Every
 * load goes through getKnowLedgeList: false restarts at page 1 and replaces the rows, while true
 * asks for the next page and appends. The reply drives the empty, error and success states and the
 * no-more-data flag. Tapping a row opens KnowledgeDetailsActivity with the entry's number.
 */
package com.zennedor.fglawstaff.activity.home

import android.content.Context
import android.os.Bundle
import android.view.View

import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.entity.KnowLedgeBeanEntity
import com.zennedor.fglawstaff.entity.PageBean
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.utils.IClickListener
import com.common.myapplibrary.BaseActivity
import com.common.myapplibrary.adapter.CommonRecyclerAdapter
import com.common.myapplibrary.adapter.CommonRecyclerHolder
import com.common.myapplibrary.loading.LoadingViewState
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.utils.ToastUtils
import com.zy.multistatepage.state.EmptyState
import com.zy.multistatepage.state.ErrorState
import com.zy.multistatepage.state.SuccessState

import kotlinx.android.synthetic.main.activity_home_my_knowledge.*

/**
 * 我的知识：本人的知识（place = my），下拉刷新、上拉加载，点击查看详情
 */
class MyKnowledgeActivity : BaseActivity(), IClickListener {

    private lateinit var adapter: ContentAdapter
    // The page most recently requested, starting at 1; it is advanced before the request and
    // stepped back if a load-more fails.
    private var pageNum = 1
    private val pageSize = 20

    override fun findViewByLayout(): Int = R.layout.activity_home_my_knowledge

    override fun initView() {
        setImmerseLayout(titleBar.layout_title, true)
    }

    override fun initData() {
        adapter = ContentAdapter(this)
        list.adapter = adapter
        // The loading state is shown only here, for the first page; later refreshes rely on the
        // refresh layout's own indicator.
        multiStateContainer.show<LoadingViewState>()
        getKnowLedgeList(false)
    }

    override fun addListener() {
        titleBar.setLeftLayoutClickListener(this)
        refreshLayout.setOnRefreshListener { getKnowLedgeList(false) }
        refreshLayout.setOnLoadMoreListener { getKnowLedgeList(true) }
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btn_title_left -> finish()
        }
    }

    private fun getKnowLedgeList(isLoad: Boolean) {
        // pageNum changes before the reply arrives; for example, from 2 a load-more requests page
        // 3.
        pageNum = if (isLoad) pageNum + 1 else 1
        val map = HashMap<String, String>()
        map["place"] = "my"
        map["search"] = ""
        map["tree1Id"] = ""
        map["tree2Id"] = ""
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        HttpRequest.send(this, RetrofitUtils.getApiServer().getKnowledgeList(map), object : MyObserver<PageBean<KnowLedgeBeanEntity>>() {
            override fun onSuccess(data: PageBean<KnowLedgeBeanEntity>?) {
                // Both finish calls run on every reply, so whichever indicator started is stopped.
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                if (isLoad) adapter.addData(data?.records) else adapter.data = data?.records
                adapter.notifyDataSetChanged()
                // This checks the adapter's whole list, so an empty load-more page after earlier
                // rows still shows success.
                if (adapter.data.isEmpty()) multiStateContainer.show<EmptyState>() else multiStateContainer.show<SuccessState>()
                // Load-more stops once the reported page count is at or below the page just
                // loaded; for example, pages 3 after page 3 stops it. A missing count is taken as
                // 1.
                refreshLayout.setNoMoreData((data?.pages ?: 1) <= pageNum)
            }

            override fun onFailure(e: Throwable?, errorMsg: String?) {
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                ToastUtils.showToast(errorMsg)
                // A failed load-more keeps the rows shown; a failed first page shows the error
                // state, whose retry reloads page 1.
                if (isLoad) pageNum-- else multiStateContainer.show(ErrorState().apply { retry { getKnowLedgeList(false) } })
            }
        })
    }

    inner class ContentAdapter(context: Context) :
        CommonRecyclerAdapter<KnowLedgeBeanEntity>(context, R.layout.item_layout_knowledge_content) {
        override fun convert(holder: CommonRecyclerHolder?, bean: KnowLedgeBeanEntity?) {
            holder?.setText(com.common.myapplibrary.R.id.tvTitle, bean?.title)
            // dropLast(3) cuts the last three characters, so a "yyyy-MM-dd HH:mm:ss" time shows as
            // "yyyy-MM-dd HH:mm"; a null time shows nothing after the label.
            holder?.setText(R.id.tvTime, "更新时间：${bean?.createTime?.dropLast(3) ?: ""}")
            holder?.setText(R.id.tvSee, (bean?.view ?: 0).toString())
            holder?.getView<View>(R.id.llAll)?.setOnClickListener(object : IClickListener {
                override fun onClickView(view: View?) {
                    val bundle = Bundle()
                    bundle.putString("number", bean?.number)
                    // The place passed to the detail screen matches the one this list was loaded
                    // with.
                    bundle.putString("place", "my")
                    mystartActivity(KnowledgeDetailsActivity::class.java, bundle)
                }
            })
        }
    }
}
