/*
 * Searches contracts by the text typed into the input field and lists the results, with each row
 * opening a detail screen for that contract. Every load goes through getContractPage: it reads the
 * field, sends the text and a page number, then fills or extends the adapter. The page counter is
 * shared between the request and its failure handler, which rolls it back. A multi-state container
 * switches between loading, success, empty and error views. The adapter is a lateinit that is set
 * in initData and written in onSuccess, so it must exist before any search completes.
 */
package com.zennedor.fglawstaff.activity.group

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.entity.ContractInfoBeanEntity
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.utils.IClickListener
import com.zennedor.fglawstaff.utils.SoftInputUtils
import com.common.myapplibrary.BaseActivity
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
import com.zy.multistatepage.state.EmptyState
import com.zy.multistatepage.state.ErrorState
import com.zy.multistatepage.state.SuccessState

import java.util.HashMap

class GroupSearchActivity : BaseActivity(), IClickListener {
    /**
     * One-based number of the page last requested: set to 1 for a new search, raised by one for
     * load-more, and lowered again when a load-more fails.
     */
    var pageNum = 1
    private lateinit var adapter: ContractListAdapter
    override fun findViewByLayout(): Int {
        return R.layout.activity_home_group_search
    }

    override fun initView() {
        setImmerseLayout(findViewById<FrameLayout>(R.id.layoutTile), true)

        // With load-more turned off, results come from pull-to-refresh or a keyboard search, and
        // both start again at page 1.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
    }

    override fun initData() {
        adapter = ContractListAdapter(this)
        findViewById<MyRecyclerView>(R.id.list).adapter = adapter
    }

    override fun addListener() {
        findViewById<ImageView>(R.id.btnDel).setOnClickListener(this)
        findViewById<ImageView>(R.id.btnBack).setOnClickListener(this)
        findViewById<EditText>(R.id.etInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun afterTextChanged(s: Editable?) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // INVISIBLE keeps the button's space in the layout. Clearing the field through
                // btnDel also hides the button, because setText("") fires this watcher.
                findViewById<ImageView>(R.id.btnDel).visibility =
                    if (TextUtils.isEmpty(s)) View.INVISIBLE else View.VISIBLE
            }
        })
        findViewById<EditText>(R.id.etInput).setOnEditorActionListener { _, actionId, _ ->
            if (EditorInfo.IME_ACTION_SEARCH == actionId) { //搜索操作
                //执行搜索操作
                getContractPage(false)
                //隐藏键盘
                SoftInputUtils.hideSoftInput(this, findViewById<EditText>(R.id.etInput))
                // Returning true consumes the search action. Any other action returns false, so
                // the editor's default handling still runs.
                return@setOnEditorActionListener true
            }
            false
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getContractPage(false)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getContractPage(true)
            }
        })

    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnDel -> {
                findViewById<EditText>(R.id.etInput).setText("")
            }
            R.id.btnBack -> {
                finish()
            }
        }
    }

    /**
     * Holds the raw field text from the latest request, untrimmed. An empty field is still sent as
     * an empty search.
     */
    private var searchContent = ""
    fun getContractPage(isLoad: Boolean) {
        if (isLoad) {
            ++pageNum
        } else {
            pageNum = 1
        }
        // The full-screen loader is shown only when no refresh is running. During a
        // pull-to-refresh, the refresh header already shows progress.
        if (RefreshState.None == findViewById<SmartRefreshLayout>(R.id.refreshLayout).state)
            findViewById<MultiStateContainer>(R.id.multiStateContainer).show(LoadingViewState::class.java, true) { }
        // The field is read on every call, so a load-more would use the text now in the field, not
        // the text of the earlier search.
        searchContent = findViewById<EditText>(R.id.etInput).text.toString()
        val params = HashMap<String, String>()
        params["searchContent"] = searchContent
        params["pageNum"] = pageNum.toString()
        // For example, a search followed by two load-mores sends pageNum "3" with the current
        // text.
        HttpRequest.send(this, RetrofitUtils.getApiServer().getContractPage(params), object : MyObserver<List<ContractInfoBeanEntity>>() {
            override fun onSuccess(data: List<ContractInfoBeanEntity>) {
                findViewById<MultiStateContainer>(R.id.multiStateContainer).show(SuccessState::class.java, true) { }
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                // A load-more appends the page to the list, while a new search replaces the whole
                // list.
                if (isLoad) {
                    adapter.addData(data)
                } else {
                    adapter.data = data
                }
                // This checks the whole list, not only the page just received. An empty later page
                // therefore keeps the existing rows, while an empty first search replaces the
                // success view with the empty view.
                if (adapter.data.isEmpty()) {
                    findViewById<MultiStateContainer>(R.id.multiStateContainer).show(EmptyState::class.java, true) { }
                }
            }

            override fun onFailure(e: Throwable?, errorMsg: String?) {
                ToastUtils.showToast(errorMsg)
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                // If a later page fails, the counter steps back (3 becomes 2), so the next
                // load-more asks for page 3 again and the list stays as it is. Only a first-page
                // failure shows the error view, and its retry starts a new search at page 1.
                if (pageNum != 1) {
                    --pageNum
                } else {
                    findViewById<MultiStateContainer>(R.id.multiStateContainer).show(ErrorState().apply {
                        retry(object : ErrorState.OnRetryClickListener {
                            override fun retry() {
                                getContractPage(false)
                            }
                        })
                    })
                }
            }

        })
    }

    inner class ContractListAdapter(context: Context) :
        CommonRecyclerAdapter<ContractInfoBeanEntity>(context, R.layout.item_layout_group_contract_search) {
        /**
         * Each row's click opens ContractDetailsActivity with the row's id under the key "id". A
         * null bean puts a null id in the bundle.
         */
        override fun convert(holder: CommonRecyclerHolder?, bean: ContractInfoBeanEntity?) {
            holder?.getView<RelativeLayout>(R.id.layoutGroup)?.setOnClickListener(object : IClickListener {
                override fun onClickView(view: View?) {
                    val bundle = Bundle()
                    bundle.putString("id", bean?.id)
                    mystartActivity(ContractDetailsActivity::class.java, bundle)
                }
            })
            bean?.let {
                holder?.setCircularImageByUrl(R.id.iv, it.cover)
                // The title uses teamName and falls back to serName only when teamName is null. An
                // empty teamName is still shown.
                holder?.setText(com.common.myapplibrary.R.id.tvTitle, it.teamName ?: bean.serName)
            }
        }

    }
}
