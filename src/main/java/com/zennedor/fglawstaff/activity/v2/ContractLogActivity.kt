/*
 * Shows the log entries of one contract, named by the "id" extra, in a pull-to-refresh list and
 * lets the user add or delete entries. initData stores the id, attaches the adapter and loads the
 * list through getLogList; pull-to-refresh and the error state's retry call getLogList again. The
 * add button opens ContractLogAddActivity with request code 101, and a result of 101 triggers a
 * reload. Each row's delete button opens a confirmation dialog, and only a confirmed, successful
 * delete removes that row locally without refetching.
 */
package com.zennedor.fglawstaff.activity.v2

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.entity.ContractLogBeanEntity
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.utils.IClickListener
import com.common.myapplibrary.BaseActivity
import com.common.myapplibrary.BaseDialog
import com.common.myapplibrary.BaseTitleBar
import com.common.myapplibrary.adapter.CommonRecyclerAdapter
import com.common.myapplibrary.adapter.CommonRecyclerHolder
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.utils.ToastUtils
import com.common.myapplibrary.view.MyRecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zy.multistatepage.MultiStateContainer
import com.zy.multistatepage.state.EmptyState
import com.zy.multistatepage.state.ErrorState
import com.zy.multistatepage.state.SuccessState

/**
 * @Description:合同日志列表
 */
class ContractLogActivity : BaseActivity() {

    /**
     * Stays empty until initData copies the "id" extra, so a missing extra makes getLogList send
     * an empty contractId.
     */
    private var contractId = ""

    override fun initView() {
        setImmerseLayout(findViewById<BaseTitleBar>(R.id.titleBar).layout_title, true)
        // Only pull-to-refresh is active because getLogList always fetches the whole list in one
        // request.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
    }

    override fun initData() {
        // The "" default means a missing id leaves contractId empty rather than null.
        intent?.extras?.getString("id", "")?.let {
            contractId = it
        }
        // The adapter must be assigned before getLogList runs, since both result callbacks read
        // adapter.data.
        adapter = LoglistAdapter(this)
        findViewById<MyRecyclerView>(R.id.list).adapter = adapter
        getLogList()
    }

    override fun addListener() {
        findViewById<BaseTitleBar>(R.id.titleBar).setLeftLayoutClickListener { finish() }
        // Forwards this screen's own extras so the add screen reads the same "id"; 101 is the
        // request code onActivityResult checks.
        findViewById<Button>(R.id.btnAddlog).setOnClickListener(object : IClickListener {
            override fun onClickView(view: View?) {
                mystartActivityForResult(
                    ContractLogAddActivity::class.java,
                    intent?.extras,
                    101
                )
            }

        })
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            getLogList()
        }
    }

    /**
     * Read by the network callbacks and the delete flow; touching it before initData throws.
     */
    private lateinit var adapter: LoglistAdapter

    inner class LoglistAdapter(context: Context) :
        CommonRecyclerAdapter<ContractLogBeanEntity>(
            context,
            R.layout.item_v2_contract_log
        ) {
        /**
         * Binds one log row; the delete handler reads holder.listPosition when clicked, and a null
         * id or position becomes "" or 0.
         */
        override fun convert(holder: CommonRecyclerHolder?, bean: ContractLogBeanEntity?) {
            val btnDel = holder?.getView<TextView>(R.id.btnDel)
            bean?.let { log ->
                holder?.setText(R.id.tvRemarks, log.content)
                holder?.setText(R.id.tvTime, log.createTime)
                btnDel?.setOnClickListener(object : IClickListener {
                    override fun onClickView(view: View?) {
                        showDelDialog(log.id ?: "", holder?.listPosition ?: 0)
                    }

                })
            }

        }
    }

    /**
     * Only the confirm button calls delLog, after dismissing the dialog; cancel just dismisses it.
     */
    fun showDelDialog(id: String, position: Int) {
        val dialog =
            BaseDialog.creatDialog(this, R.layout.layout_dialog, Gravity.CENTER) as AlertDialog
        val tv_title = dialog.findViewById<TextView>(R.id.tv_dialog_title)
        val btnCancel = dialog.findViewById<Button>(R.id.btn_cancel)
        val btnSure = dialog.findViewById<Button>(R.id.btn_sure)
        tv_title.text = "确认删除当前日志？"

        btnCancel.setOnClickListener {
            // 取消
            dialog.dismiss()
        }
        btnSure.setOnClickListener {
            dialog.dismiss()
            // 删除
            delLog(id, position)
        }
    }

    fun getLogList() {
        val params: HashMap<String, String> = HashMap()
        params["contractId"] = contractId
        HttpRequest.send(
            this,
            RetrofitUtils.getApiServer().getContractLogList(params),
            object : MyObserver<List<ContractLogBeanEntity>>() {
                override fun onSuccess(data: List<ContractLogBeanEntity>?) {
                    // The success state is shown first and replaced by the empty state below when
                    // the list ends up empty.
                    findViewById<MultiStateContainer>(R.id.multiStateContainer).show(
                        SuccessState::class.java,
                        true
                    ) { }
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    // Null data keeps the previous rows, so the empty check then depends on what
                    // was already shown.
                    data?.let {
                        adapter.data = it
                    }
                    if (adapter.data.isEmpty()) {
                        findViewById<MultiStateContainer>(R.id.multiStateContainer).show(
                            EmptyState::class.java,
                            true
                        ) { }
                    }
                }

                override fun onFailure(e: Throwable?, errorMsg: String?) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    ToastUtils.showToast(errorMsg)
                    // The error state replaces the list, and its retry reruns the same request.
                    findViewById<MultiStateContainer>(R.id.multiStateContainer).show(ErrorState().apply {
                        retry(object : ErrorState.OnRetryClickListener {
                            override fun retry() {
                                getLogList()
                            }
                        })
                    })
                }
            })
    }

    /**
     * Deletes one entry by id; on success only the row at the given position is removed, without
     * reloading from the server.
     */
    private fun delLog(id: String, position: Int) {
        val params: HashMap<String, String> = HashMap()
        params["id"] = id

        HttpRequest.send(
            this,
            RetrofitUtils.getApiServer().deleteEntity(params),
            object : MyObserver<String>(this) {
                override fun onSuccess(data: String?) {
                    ToastUtils.showToast("删除成功")
                    adapter.removeData(position)
                }

                override fun onFailure(e: Throwable?, errorMsg: String?) {
                    ToastUtils.showToast(errorMsg)
                }
            })
    }


    override fun findViewByLayout(): Int {
        return R.layout.activity_v2_contract_log;
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The add screen sets 101 only after a successful submit; leaving it any other way gives a
        // different result code, so the list is not reloaded.
        if (101 == requestCode && 101 == resultCode) {
            getLogList()
        }
    }
}
