/*
 * Shows a pull-to-refresh list of contracts fetched page by page from the API server. A
 * multi-state container switches between loading, content, empty and error views. initData builds
 * the adapter and loads page 1, and the listeners set in addListener call getContractPage for
 * later loads. getContractPage shares pageNum with its own network callbacks. Load-more is
 * switched off in initView, so the onLoadMore branch runs only if that setting changes.
 */
package com.zennedor.fglawstaff.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.activity.group.ContractDetailsActivity
import com.zennedor.fglawstaff.entity.ContractInfoBeanEntity
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.utils.IClickListener
import com.common.myapplibrary.BaseFrament
import com.common.myapplibrary.adapter.CommonRecyclerAdapter
import com.common.myapplibrary.adapter.CommonRecyclerHolder
import com.common.myapplibrary.loading.LoadingViewState
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.utils.DateUtils
import com.common.myapplibrary.utils.StringUtils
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

class ContractFragment : BaseFrament() {
    private lateinit var adapter: ContractListAdapter
    /**
     * Page index sent to the server. It is reset to 1 on refresh, raised by one on load-more, and
     * lowered again when a later page fails, so the next load-more asks for the same page.
     */
    var pageNum = 1

    override fun initView() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
    }

    override fun initData() {
        adapter= ContractListAdapter(requireActivity())
        requireView().findViewById<MyRecyclerView>(R.id.list).setAdapter(adapter)
        getContractPage(false)
    }

    override fun addListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getContractPage(false)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getContractPage(true)
            }

        })

    }

    /**
     * isLoad picks between fetching the next page and appending it, or fetching page 1 and
     * replacing the whole list.
     */
    fun getContractPage(isLoad: Boolean) {
        if (isLoad) {
            pageNum += 1
        } else {
            pageNum = 1
        }
        // The full-screen loading state appears only while the refresh layout is idle, as on the
        // first load or an error retry. A pull-to-refresh keeps its own header animation instead.
        if (RefreshState.None == requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).getState()) {
            requireView().findViewById<MultiStateContainer>(R.id.multiStateContainer)
                .show(LoadingViewState::class.java, true) { view -> }
        }

        val map = HashMap<String, String>()
        map.put("searchContent", "")
        map.put("pageNum", pageNum.toString())
        HttpRequest.send(requireActivity(), RetrofitUtils.getApiServer().getContractPage(map),
            object : MyObserver<List<ContractInfoBeanEntity>>() {
                // Both the refresh and the load-more indicators are finished here, whichever of
                // them started the request.
                override fun onSuccess(data: List<ContractInfoBeanEntity>?) {
                    requireView().findViewById<MultiStateContainer>(R.id.multiStateContainer)
                        .show(SuccessState::class.java, true) { view -> }
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishLoadMore()

                    // For example, page 1 with 10 items followed by page 2 with 10 items leaves 20
                    // rows.
                    if (isLoad) {
                        adapter.addData(data)
                    } else {
                        adapter.setData(data)
                    }

                    // The check runs after the merge, so an empty later page keeps the rows
                    // already shown. Only an empty total list switches to the empty state.
                    if (adapter.getData().isEmpty()) {
                        requireView().findViewById<MultiStateContainer>(R.id.multiStateContainer)
                            .show(EmptyState::class.java, true
                            ) { view -> }
                    }
                }

                override fun onFailure(e: Throwable?, errorMsg: String?) {
                    ToastUtils.showToast(errorMsg)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishLoadMore()

                    // When a later page fails, pageNum steps back, for example from 3 to 2, and
                    // the current rows stay on screen. Only a page-1 failure replaces the screen
                    // with the error state, and its retry reloads from page 1.
                    if (pageNum != 1) {
                        pageNum -= 1
                        return
                    }
                    requireView().findViewById<MultiStateContainer>(R.id.multiStateContainer)
                        .show(ErrorState().apply {
                            retry(object : ErrorState.OnRetryClickListener {
                                override fun retry() {
                                    getContractPage(false)
                                }
                            })
                        })

                }
            })
    }

    override fun findViewByLayout(): Int {
        return R.layout.layout_listview
    }

    inner class ContractListAdapter(context: Context) :
        CommonRecyclerAdapter<ContractInfoBeanEntity>(context, R.layout.item_layout_group_contract) {
        /**
         * Every binding sets all of the row's views, and the visibility of tvNewTag is set in both
         * branches. This matters because recycled rows would otherwise keep values from an earlier
         * contract.
         */
        override fun convert(holder: CommonRecyclerHolder?, bean: ContractInfoBeanEntity?) {
            val tvNewTag = holder?.getView(R.id.tvNewTag) as TextView?
            val tv = holder?.getView(R.id.tvRemParyon) as TextView?
            val rel = holder?.getView(R.id.rel) as RelativeLayout?

            rel?.setOnClickListener(object : IClickListener {
                // The bean is captured for each binding, so the tapped row opens details for its
                // own contract id under the key "id".
                override fun onClickView(view: View?) {
                    val bundle = Bundle()
                    bundle.putString("id", bean?.id)
                    mystartActivity(ContractDetailsActivity::class.java, bundle)
                }
            })
            if (bean != null) {
                // A null surplus is treated as 0 days remaining.
                val surplus = bean.surplus ?: 0
                // A count of 90 or less is coloured differently from a larger one. For example, 90
                // takes the first branch and 91 takes the second.
                if (surplus <= 90) {
                    StringUtils.setHtml(tv, "剩余 <font color = '#FB5844'><big>" + surplus + "</big></font> 天");
                } else {
                    StringUtils.setHtml(tv, "剩余 <font color = '#2279FE'><big>" + surplus + "</big></font> 天");
                }

                holder?.setCircularImageByUrl(R.id.ciavatar,bean.cover)
                // A missing team name is shown as fixed placeholder text.
                holder?.setText(R.id.tvTitle, if(bean.teamName!=null)bean.teamName!!  else "暂无群名称")
                holder?.setText(R.id.tvEdition, bean.serName)
                // When createTime is null, "0" is passed in its place.
                val days = DateUtils.timeSubtract(
                    bean.createTime ?: "0",
                    System.currentTimeMillis()
                )
                // The new tag shows while the day difference is 7 or less and hides from 8 on.
                if (days > 7){
                    tvNewTag?.setVisibility(View.GONE)
                }else{
                    tvNewTag?.setVisibility(View.VISIBLE)
                }
            }
        }
    }
}
