/*
 * Shows a paged list of staff notices from the server, with pull-to-refresh and load-more.
 * initData attaches the adapter and requests the first page, and the refresh layout's listener
 * calls getGonggaoList with false to restart or true to fetch the next page. pageNum is shared
 * state between requests: it moves before each request and steps back when a load-more fails.
 * Results replace or extend the adapter's rows, and the multi-state container switches among
 * loading, error, empty and success views. Tapping a row opens the detail screen with that row's
 * entity in a Bundle.
 */
package com.zennedor.fglawstaff.activity.home

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.entity.GaogaoBeanEntity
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
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.zy.multistatepage.state.EmptyState
import com.zy.multistatepage.state.ErrorState
import com.zy.multistatepage.state.SuccessState
import kotlinx.android.synthetic.main.activity_home_msg_ggao.*

//消息公告
class MessageggaoActivity : BaseActivity(), IClickListener {
    private lateinit var adapter: GgaoListAdapter
    // One-based number of the last requested page, sent with a fixed page size of 10.
    private var pageNum = 1
    private var pageSize = 10

    override fun initView() {
        setImmerseLayout(titleBar.layout_title, true)
    }

    override fun initData() {
        adapter = GgaoListAdapter(this)
        list.adapter = adapter
        getGonggaoList(false)
    }

    override fun addListener() {
        titleBar.setLeftLayoutClickListener(this)
        refreshLayout.setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getGonggaoList(false)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getGonggaoList(true)
            }
        })
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btn_title_left -> {
                finish()
            }
            else -> {
            }
        }
    }

    //    获取公告列表
    fun getGonggaoList(isLoad:Boolean){
        // The full-screen loading view appears only when no pull gesture is running, as on first
        // open or after the error view's retry; during refresh or load-more the layout's own
        // indicator is shown instead.
        if (refreshLayout.state == RefreshState.None) {
            multiStateContainer.show(LoadingViewState::class.java, true) {}
        }
        // On page 2, load-more requests page 3, while a refresh always goes back to page 1.
        if (isLoad) {
            pageNum++
        } else {
            pageNum =1
        }
        var args: HashMap<String, String> = HashMap()
        args.put("port", "staff")
        args.put("type", "notice")

        args.put("pageNum", pageNum.toString())
        args.put("pageSize", pageSize.toString())

        HttpRequest.send(this, RetrofitUtils.getApiServer().getMsgList(args), object : MyObserver<PageBean<GaogaoBeanEntity>>() {
            override fun onFailure(e: Throwable?, errorMsg: String?) {
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                ToastUtils.showToast(errorMsg)
                // A failed load-more moves pageNum back, so a failure on page 3 leaves it at 2 and
                // keeps the rows already shown. Only a failure on page one shows the error view,
                // whose retry restarts from page one.
                if (pageNum != 1) {
                    pageNum = pageNum - 1
                    return
                }
                multiStateContainer.show(ErrorState().apply {
                    retry(object :
                        ErrorState.OnRetryClickListener {
                        override fun retry() {
                            getGonggaoList(false)
                        }
                    })
                })
            }

            override fun onSuccess(data: PageBean<GaogaoBeanEntity>?) {
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                // Null data leaves the adapter's rows unchanged.
                if (null != data) {
                    if (isLoad) {
                        adapter.addData(data.records)
                    } else {
                        adapter.setData(data.records)
                    }
                    multiStateContainer.show(SuccessState::class.java, true) {}

                }
                // Checked after the success view is shown, so an empty first page ends on the
                // empty view instead.
                if (adapter.data.isEmpty()) {
                    multiStateContainer.show(EmptyState::class.java, true) {}
                }
                // With 3 total pages and pageNum 3, 3 <= 3 stops further load-more, while pageNum
                // 2 keeps it enabled. Null data counts as one page.
                refreshLayout.setNoMoreData((data?.pages
                    ?: 1) <= pageNum)

            }
        })
    }

    override fun findViewByLayout(): Int {
        return R.layout.activity_home_msg_ggao
    }

    inner class GgaoListAdapter(context: Context) :
        CommonRecyclerAdapter<GaogaoBeanEntity>(context, R.layout.item_layout_msg_ggao) {
        override fun convert(holder: CommonRecyclerHolder?, bean: GaogaoBeanEntity?) {
            if (null != bean) {
                holder?.apply {
                    setImageByUrl(R.id.rivCover, bean.cover)
                }
                holder?.setText(com.common.myapplibrary.R.id.tvTitle, bean.title)
            }
            // The listener is set on each bind and replaces the previous one, so a recycled row
            // opens the entity it currently shows.
            holder?.getView<LinearLayout>(R.id.ly_unitem)?.setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View) {
                    val bundle = Bundle()
                    bundle.putSerializable("data", bean)
                    mystartActivity(MessageGgaoDetailsActivity::class.java, bundle)
                }

            })

        }
    }

}
