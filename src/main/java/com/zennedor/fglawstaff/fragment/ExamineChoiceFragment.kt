/*
 * Loads the list of candidate next executors from the server and lets the user check one row.
 * initData reads the tab and form arguments, sets up the adapter and makes the first request.
 * Pull-to-refresh and the error view's retry call the same getNextExecutor. The adapter keeps the
 * checked row index, which getChoiceData reads and each new list resets to -1. The multi-state
 * container moves between loading, success, empty and error views around each request.
 */
package com.zennedor.fglawstaff.fragment

import android.content.Context
import android.view.View
import android.widget.CheckedTextView
import android.widget.RelativeLayout
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.entity.ExecutorBeanEntity
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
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
import java.util.HashMap

class ExamineChoiceFragment : BaseFrament() {
    
    /**
     * The tab label: mapped to the userType query value through userTypeOf, and also shown as
     * every row's type text.
     */
    private var type = ""//类型
    /**
     * Sent as the text "true" only when the form argument equals "处理工单", and "false" for any other
     * or missing form.
     */
    private var isTeam = ""//是否团队
    
    private lateinit var adapter: ExamineListAdapter
    
    override fun findViewByLayout(): Int {
        return R.layout.layout_listview
    }
    
    
    override fun initView() {
        // The whole list comes back in one request with no paging, so only pull-to-refresh is
        // kept.
        refreshLayout.setEnableLoadMore(false)
    }
    
    
    override fun initData() {
        adapter = ExamineListAdapter(requireActivity())
        
        list.adapter = adapter
        
        // Without arguments no request is made here, and the list stays empty until the user pulls
        // to refresh.
        arguments?.let {
            type = it.getString("type", "")
            val form = it.getString("form", "")
            isTeam = if ("处理工单" == form) "true" else "false"
            
            getNextExecutor()
        }
        
    }
    
    override fun addListener() {
        
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getNextExecutor()
            }
        })
        
    }
    
    
    //下一步流转执行人
    fun getNextExecutor() {
        // The full-page loading view shows only on the first load or a retry; during a
        // pull-to-refresh the refresh header already shows progress, so the state is not None.
        if (refreshLayout.state == RefreshState.None)
            multiStateContainer.show(LoadingViewState::class.java, true) {}
        
        val map: HashMap<String, String> = HashMap();
        map.put("userType", userTypeOf(type))
        map.put("isTeam", isTeam)
        
        
        HttpRequest.send(requireActivity(), RetrofitUtils.getApiServer().getNextExecutor(map), object : MyObserver<List<ExecutorBeanEntity>>() {
            override fun onSuccess(data: List<ExecutorBeanEntity>?) {
                refreshLayout.finishRefresh()
                
                data?.let {
                    // A new list drops the picked row, whose index may now point elsewhere.
                    adapter.postion = -1
                    adapter.data = it
                    multiStateContainer.show(SuccessState::class.java, true) {}
                }
                
                // This also runs when data is null, and then the previous list decides. An empty
                // list first shows success and then switches straight to the empty view.
                if (adapter.data.isEmpty()) multiStateContainer.show(EmptyState::class.java, true) {}
                
            }
            
            override fun onFailure(e: Throwable?, errorMsg: String?) {
                ToastUtils.showToast(errorMsg)
                refreshLayout.finishRefresh()
                
                // The retry runs outside a refresh, so the refresh state is None and the loading
                // view shows again.
                val errorState = ErrorState()
                errorState.retry(object : ErrorState.OnRetryClickListener {
                    override fun retry() {
                        getNextExecutor()
                    }
                })
                multiStateContainer.show(errorState)
            }
        })
    }
    
    //选中的执行人
    fun getChoiceData(): ExecutorBeanEntity? {
        // -1 means no row is checked; otherwise the index is read against the list currently in
        // the adapter.
        return if (adapter.postion == -1) {
            null
        } else {
            adapter.data[adapter.postion]
        }
    }
    
    inner class ExamineListAdapter(context: Context) : CommonRecyclerAdapter<ExecutorBeanEntity>(context, R.layout.item_layout_examine_choice_personal) {
        
        /**
         * Index of the checked row, or -1. Every row compares itself to this one value, so at most
         * one row is checked at a time.
         */
        var postion = -1
        
        override fun convert(holder: CommonRecyclerHolder?, item: ExecutorBeanEntity?) {
            
            val rllCheck = holder?.getView(R.id.rllCheck) as RelativeLayout?
            val ctvChoice = holder?.getView(R.id.ctvChoice) as CheckedTextView?
            
            ctvChoice?.let { it.isChecked = postion == holder?.listPosition }
            
            rllCheck?.let {
                it.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The tapped row becomes the choice, with 0 if the holder is null.
                        // Rebinding every row then clears the check on the row picked before.
                        postion = holder?.listPosition ?: 0
                        notifyDataSetChanged()
                    }
                })
            }
            
            
            //基础信息
            item?.let {
                holder?.setCircularImageByUrl(R.id.ivHead, it.headImg)
                holder?.setText(R.id.tvName, it.nickname)
                holder?.setText(R.id.tvInfo, "联系电话：${it.account}")
                // Every row shows the same tab label rather than a value from its own entity.
                holder?.setText(R.id.tvType, type)
            }
            
        }
    }
    
    companion object {
        /** The userType code of a picker tab; a tab other than the three listed gives "". */
        fun userTypeOf(tab: String) = when (tab) { "主管" -> "pm"; "律师" -> "attorney"; "法务" -> "legal"; else -> "" }
    }
    
}
