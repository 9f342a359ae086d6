/*
 * Shows the list of items waiting for review and lets the user open each one. getWaitForReviewList
 * is the single loading path: initData calls it once, and pull-to-refresh, the error screen's
 * retry button and a CMD_1001 EventBus event call it again. Each result fills the shared adapter
 * and switches multiStateContainer between its loading, success, empty and error views. The
 * EventBus registration made in initData is released in onDestroy.
 */
package com.zennedor.fglawstaff.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.zennedor.fglawstaff.Constants
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.activity.home.ExamineDetailsActivity
import com.zennedor.fglawstaff.activity.home.KnowledgeDetailsActivity
import com.zennedor.fglawstaff.entity.AuditBeanEntity
import com.zennedor.fglawstaff.entity.EventBusBean
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.utils.IClickListener
import com.common.myapplibrary.BaseFrament
import com.common.myapplibrary.adapter.CommonRecyclerAdapter
import com.common.myapplibrary.adapter.CommonRecyclerHolder
import com.common.myapplibrary.loading.LoadingViewState
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.utils.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.zy.multistatepage.state.EmptyState
import com.zy.multistatepage.state.ErrorState
import com.zy.multistatepage.state.SuccessState
import kotlinx.android.synthetic.main.layout_listview.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ExamineWattingFragment:BaseFrament() {

    override fun findViewByLayout(): Int {
        return R.layout.layout_listview;
    }

    override fun initView() {
        // The request below takes no page argument and returns the whole list, so only
        // pull-to-refresh is offered.
        refreshLayout.setEnableLoadMore(false)
    }

    override fun initData() {
        // Without this registration myEvent would never receive CMD_1001; the matching unregister
        // is in onDestroy.
        EventBus.getDefault().register(this)
        adapter = ExamineListAdapter(requireActivity())
        list.adapter = adapter
        getWaitForReviewList()
    }

    override fun addListener() {
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getWaitForReviewList()
            }
        })
    }

    /**
     * Assigned in initData; the request callbacks read it, so a request must not complete before
     * initData has run.
     */
    private lateinit var adapter: ExamineListAdapter;

    fun getWaitForReviewList(){
        // The full-page loading view appears only for loads that did not start from a pull. During
        // a pull the refresh header already shows progress.
        if(refreshLayout.state== RefreshState.None){
            multiStateContainer.show(LoadingViewState::class.java,true){}
        }
        HttpRequest.send(requireActivity(),RetrofitUtils.getApiServer().getWaitForReviewList(),object :MyObserver<List<AuditBeanEntity>>(){
            override fun onSuccess(data: List<AuditBeanEntity>?) {
                refreshLayout.finishRefresh()
                // A null body leaves the adapter's previous rows in place, and the empty check
                // below then looks at those old rows.
                data?.let {
                    adapter.setData(it)
                    multiStateContainer.show(SuccessState::class.java,true){}
                }
                // This runs after setData, so an empty list replaces the success view just shown
                // with the empty view.
                if(adapter.data.isEmpty()){
                    multiStateContainer.show(EmptyState::class.java,true){}
                }
            }

            override fun onFailure(e: Throwable?, errorMsg: String?) {
                refreshLayout.finishRefresh()
                ToastUtils.showToast(errorMsg)
                // The retry button re-runs this same request, which shows the loading view again
                // when no pull is in progress.
                multiStateContainer.show(ErrorState().apply {
                    retry(object : ErrorState.OnRetryClickListener{
                        override fun retry() {
                            getWaitForReviewList()
                        }
                    })
                })
            }
        })
    }


    inner class ExamineListAdapter(context: Context):
        CommonRecyclerAdapter<AuditBeanEntity>(context, R.layout.item_layout_examine_watting){
        /**
         * Binds one row: a click handler chosen by the item's type, plus its title, initiator and
         * creation time.
         */
        override fun convert(holder: CommonRecyclerHolder?, bean: AuditBeanEntity?) {
            holder?.getView<RelativeLayout>(R.id.relativeLayout)?.setOnClickListener(object : IClickListener {
                override fun onClickView(view: View?) {
                    // "know" opens knowledge details with content as the id and place set to
                    // "store". "diy" opens review details with logId as the id and the whole bean
                    // passed as serializable data. Any other type, or a null bean, does nothing.
                    when(bean?.type) {
                        "know" -> {
                            val bundle = Bundle()
                            bundle.putString("id", bean?.content)
                            bundle.putString("place", "store");
                            mystartActivity(KnowledgeDetailsActivity::class.java, bundle)
                        }
                        "diy" -> {
                            val bundle = Bundle()
                            bundle.putString("id", bean?.logId)
                            bundle.putSerializable("data",bean)
                            mystartActivity(ExamineDetailsActivity::class.java, bundle)
                        }

                    }
                }
            })
            bean?.apply {
                holder?.setText(R.id.tvTitle,title)
                // The fixed label is prepended to userName in the same text view.
                holder?.setText(R.id.tvExamineName,"发起人："+userName)
                holder?.setText(R.id.tvExamineTime,createTime)
            }
        }
    }


    /**
     * Runs on the main thread because the reload it triggers touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun myEvent(data:EventBusBean){
        // Only CMD_1001 triggers a reload; other event ids are ignored.
        when(data.id){
            Constants.CMD_1001->{
                getWaitForReviewList()
            }
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
