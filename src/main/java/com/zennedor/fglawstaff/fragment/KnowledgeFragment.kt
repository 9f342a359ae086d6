/*
 * Shows a paged list of knowledge articles, with a side list of second-level categories that
 * filters the articles. initData reads the first-level id and the category list from the
 * arguments, selects the first category and loads page 1. Category taps, pull-to-refresh,
 * load-more and EventBus search events all go through getKnowLedgeList. That method reads the
 * place and search key from the host KnowledgeActivity, moves pageNum, and fills the content
 * adapter. The fragment registers with EventBus in initData and unregisters in onDestroy.
 */
package com.zennedor.fglawstaff.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.CheckedTextView
import android.widget.LinearLayout
import com.zennedor.fglawstaff.Constants
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.activity.home.KnowledgeActivity
import com.zennedor.fglawstaff.activity.home.KnowledgeDetailsActivity
import com.zennedor.fglawstaff.entity.EventBusBean
import com.zennedor.fglawstaff.entity.KnowLedgeBeanEntity
import com.zennedor.fglawstaff.entity.KnowLedgeTypeBeanEntity
import com.zennedor.fglawstaff.entity.PageBean
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.utils.IClickListener
import com.common.myapplibrary.BaseFrament
import com.common.myapplibrary.adapter.CommonRecyclerAdapter
import com.common.myapplibrary.adapter.CommonRecyclerHolder
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.utils.ToastUtils
import com.common.myapplibrary.view.MyRecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.zy.multistatepage.MultiStateContainer
import com.zy.multistatepage.OnNotifyListener
import com.zy.multistatepage.state.EmptyState
import com.zy.multistatepage.state.ErrorState
import com.zy.multistatepage.state.SuccessState
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class KnowledgeFragment : BaseFrament() {
    lateinit var contentAdapter: ContentAdapter
    private lateinit var typeAdapter: TypeListAdapter

    //访问来源
    var place = "store"

    //搜索词
    private var search = ""

    //一级分类id
    private var tree1Id = ""

    //二级分类id
    var tree2Id = ""
    /**
     * 1-based page index: reset to 1 for a refresh, raised before a load-more request, and lowered
     * again if that load-more fails.
     */
    var pageNum = 1
    /**
     * Page size sent with every request; it stays fixed at 20.
     */
    private var pageSize = 20

    override fun findViewByLayout(): Int {

        return R.layout.fragment_home_knowledge
    }

    override fun initView() {
    }

    override fun initData() {
        // Empty string when the argument is missing; the value is sent unchanged with every list
        // request.
        tree1Id = arguments?.getString("tree1Id", "") ?: ""
        // 使用Serializable
        @Suppress("DEPRECATION")
        val listType = arguments?.getSerializable("type") as ArrayList<KnowLedgeTypeBeanEntity>
        typeAdapter = TypeListAdapter(requireActivity())
        requireView().findViewById<MyRecyclerView>(R.id.rcListType).adapter = typeAdapter
        typeAdapter.data = listType
        contentAdapter = ContentAdapter(requireActivity())
        requireView().findViewById<MyRecyclerView>(R.id.rcListContext).adapter = contentAdapter
        // The guard keeps the fragment from registering twice if initData runs again on the same
        // instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        if (typeAdapter.data.isNotEmpty()) {
            // The first category matches TypeListAdapter's default postion of 0, so the
            // highlighted row and tree2Id agree.
            tree2Id = typeAdapter.data[0].id
            getKnowLedgeList(false)
            requireView().findViewById<MyRecyclerView>(R.id.rcListType).visibility = View.VISIBLE
        } else {
            requireView().findViewById<MyRecyclerView>(R.id.rcListType).visibility = View.GONE
            requireView().findViewById<MultiStateContainer>(R.id.multiStateContainer).show(
                EmptyState::class.java,
                true,
                OnNotifyListener {
                })
        }
        if (typeAdapter.data.isNotEmpty()) {
            if (contentAdapter.itemCount <= 0) {
                tree2Id = typeAdapter.data[0].id
                getKnowLedgeList(false)
                requireView().findViewById<MyRecyclerView>(R.id.rcListType).visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<MyRecyclerView>(R.id.rcListType).visibility = View.GONE
            val container = requireView().findViewById<MultiStateContainer>(R.id.multiStateContainer)
            container.show(
                EmptyState::class.java,
                true,
                OnNotifyListener {
                })
        }
    }

    override fun addListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    getKnowLedgeList(false)
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    getKnowLedgeList(true)
                }

            })
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * With isLoad true it fetches the next page and appends it; with false it fetches page 1 and
     * replaces the list. For example, after page 1 a load-more sends pageNum 2; if that fails,
     * pageNum goes back to 1.
     */
    fun getKnowLedgeList(isLoad: Boolean) {
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        val map = HashMap<String, String>()
        activity?.let {
            // The host must be a KnowledgeActivity. Its place and search key overwrite the fields
            // on every call while the fragment is attached.
            val mActivity = it as KnowledgeActivity
            place = mActivity.getPlace()
            search = mActivity.getSearchKey()
        }

        map["place"] = place
        map["search"] = search
        map["tree1Id"] = tree1Id
        map["tree2Id"] = tree2Id
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        HttpRequest.send(
            requireActivity(),
            RetrofitUtils.getApiServer().getKnowledgeList(map),
            object : MyObserver<PageBean<KnowLedgeBeanEntity>>() {
                override fun onSuccess(data: PageBean<KnowLedgeBeanEntity>?) {
                    // The content state is shown first, and EmptyState below replaces it when
                    // nothing is left to show.
                    val container = requireView().findViewById<MultiStateContainer>(R.id.multiStateContainer)
                    container.show(SuccessState::class.java, true, OnNotifyListener {
                    })
                    // Both spinners are stopped on every response, because one callback serves
                    // both refresh and load-more.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    // A load-more appends the new records; a refresh replaces the list with them.
                    if (isLoad) {
                        contentAdapter.addData(data?.records)
                    } else {
                        contentAdapter.data = data?.records
                    }

                    // 判断数据是否为空，然后更新 EmptyState 状态
                    if (contentAdapter.data.isEmpty()) {
                        // 数据为空，显示 EmptyState
                        val container = requireView().findViewById<MultiStateContainer>(R.id.multiStateContainer)
                        container.show(
                            EmptyState::class.java,
                            true,
                            OnNotifyListener {
                            })
                    }

                    // A missing page count counts as 1. With pages = 3, the footer shows "no more
                    // data" once pageNum reaches 3, but not at pageNum 2.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .setNoMoreData(( data?.pages?:1) <= pageNum)
                }

                override fun onFailure(e: Throwable?, errorMsg: String?) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    ToastUtils.showToast(errorMsg)
                    // After a failed load-more, stepping back lets the next load-more ask for the
                    // same page again. A failure on page 1 replaces the content with an error
                    // view, whose retry reloads page 1.
                    if (pageNum != 1) {
                        pageNum--
                    } else {
                        requireView().findViewById<MultiStateContainer>(R.id.multiStateContainer)
                            .show(ErrorState().apply {
                                retry(object : ErrorState.OnRetryClickListener {
                                    override fun retry() {
                                        getKnowLedgeList(false)
                                    }
                                })

                            })
                    }
                }
            })

    }

    /**
     * postion is the index of the highlighted category. A tap moves it, redraws every row so only
     * one stays highlighted, and reloads page 1 for the tapped category.
     */
    inner class TypeListAdapter internal constructor(context: Context) :
        CommonRecyclerAdapter<KnowLedgeTypeBeanEntity>(context, R.layout.item_layout_knowledge_type) {
        var postion = 0
        override fun convert(holder: CommonRecyclerHolder?, data: KnowLedgeTypeBeanEntity?) {
            val checkedTextView = holder?.getView<CheckedTextView>(R.id.tvTypeName)
            // The label reads as name(num), for example "Contracts(12)". A null field prints as
            // "null".
            checkedTextView?.text = "${data?.name}(${data?.num})"

            // The selected row gets a white background, bold 15sp blue text. The other rows get
            // grey backgrounds and normal 13sp dark text.
            if (postion == holder?.listPosition) {
                checkedTextView?.setBackgroundColor(Color.WHITE)
                checkedTextView?.textSize = 15f
                checkedTextView?.setTextColor(Color.parseColor("#2279FE"))
                checkedTextView?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            } else {
                checkedTextView?.setBackgroundColor(Color.parseColor("#f7f7f7"))
                checkedTextView?.textSize = 13f
                checkedTextView?.setTextColor(Color.parseColor("#333333"))
                checkedTextView?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
            checkedTextView?.setOnClickListener(View.OnClickListener {
                postion = holder?.listPosition ?: 0
                notifyDataSetChanged()
                if (data != null) {
                    tree2Id = data.id
                    getKnowLedgeList(false)
                }
            })
        }
    }

    /**
     * Each row binds title, update time and view count. A tap opens KnowledgeDetailsActivity with
     * the item's number and the current place.
     */
    inner class ContentAdapter(content: Context) :
        CommonRecyclerAdapter<KnowLedgeBeanEntity>(getContext(), R.layout.item_layout_knowledge_content) {
        override fun convert(holder: CommonRecyclerHolder?, bean: KnowLedgeBeanEntity?) {
            holder?.setText(com.common.myapplibrary.R.id.tvTitle, bean?.title)
            // The last three characters of createTime are dropped, so a 19-character value is
            // shown as its first 16.
            holder?.setText(R.id.tvTime, "更新时间：${bean?.createTime?.substring(0, bean.createTime!!.length - 3)}")
            holder?.setText(R.id.tvSee, bean?.view.toString())
            holder?.getView<LinearLayout>(R.id.llAll)?.setOnClickListener(object : IClickListener {
                override fun onClickView(v: View?) {
                    val bundle = Bundle()
                    bundle.putString("number", bean?.number)
                    bundle.putString("place", place)
                    mystartActivity(KnowledgeDetailsActivity::class.java, bundle)
                    if (bean != null) {
                        // The count is raised only on the local copy, with null treated as 0. The
                        // row shows the new count without a refetch.
                        bean.view = (bean.view?:0)  + 1
                        notifyItemChanged(holder.listPosition)
                    }
                }
            })
        }
    }

    /**
     * Runs on the main thread. Only CMD_1000 is handled: its message becomes the search term, and
     * page 1 is reloaded. Any other id is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun myEvent(data: EventBusBean?) {
        when (data?.id) {
            Constants.CMD_1000 -> {
                search = data?.msg ?: ""
                getKnowLedgeList(false)
            }
        }
    }

    /**
     * Replaces the category rows only. postion and tree2Id keep their old values, so the highlight
     * and filter are not reset here.
     */
    fun updataType(listType: java.util.ArrayList<KnowLedgeTypeBeanEntity>) {
        typeAdapter.data = listType
    }
}
