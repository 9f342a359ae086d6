/*
 * Shows a paged, searchable list of work orders with three drop-down filters: state, a two-level
 * work type and sort order. "pm" users also get a solo/team toggle. Every filter lives in fragment
 * fields (order, state, tree1Id, tree2Id, scene), and the highlighted rows live in the postion
 * fields. Adapter click handlers change these fields and then call getStaffWorkPage. That method
 * rebuilds all request parameters from the current fields on every call, so each filter stays in
 * effect until it is changed or reset. Results fill ListAdapter, and multiStateContainer switches
 * between loading, success, empty and error views.
 */
package com.zennedor.fglawstaff.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.activity.order.OrderDetailsActivity
import com.zennedor.fglawstaff.entity.OrderBeanEntity
import com.zennedor.fglawstaff.entity.PageBean
import com.zennedor.fglawstaff.entity.TypeBeanEntity
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.utils.IClickListener
import com.zennedor.fglawstaff.utils.SoftInputUtils
import com.common.myapplibrary.BaseFrament
import com.common.myapplibrary.adapter.CommonRecyclerAdapter
import com.common.myapplibrary.adapter.CommonRecyclerHolder
import com.common.myapplibrary.loading.LoadingViewState
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.utils.DateUtils
import com.common.myapplibrary.utils.SharedPreferencesUtils
import com.common.myapplibrary.utils.ToastUtils
import com.common.myapplibrary.view.MyRecyclerView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.sss.simpleDropMenu.SimpleDropMenu
import com.sss.simpleDropMenu.bean.TabMenuBean
import com.zy.multistatepage.state.EmptyState
import com.zy.multistatepage.state.ErrorState
import com.zy.multistatepage.state.SuccessState
import kotlinx.android.synthetic.main.fragment_order.*
import java.text.SimpleDateFormat

class OrderFragment : BaseFrament(), IClickListener {
    /**
     * Holds the list content view that initDropMenu hands to dropDownMenu as the content shown
     * beneath the filter tabs, so it must be inflated before initDropMenu runs.
     */
    private lateinit var layout: View

    override fun findViewByLayout(): Int {
        // Inflated with a null parent so the drop menu can attach it itself; the fragment's own
        // layout id is what gets returned.
        layout = layoutInflater.inflate(R.layout.layout_listview, null)
        return R.layout.fragment_order
    }

    override fun initView() {
        setImmerseLayout(layoutTitle, true)
        // Non-"pm" users are left with only 全部, 待支付 and 待处理, so postion1 and the tab label index
        // into this shortened list; it must be trimmed before initDropMenu hands it to
        // stateAdapter.
        val userType = SharedPreferencesUtils.getParam("userType", "") as String
        if ("pm" != userType) {
            states.remove("进行中")
            states.remove("待发送")
            states.remove("已结束")
        }
        // The solo/team scene toggle exists only for "pm" users, so for everyone else scene stays
        // "solo".
        btnType.visibility = if ("pm" == userType) View.VISIBLE else View.GONE
        initDropMenu()
    }

    override fun initData() {
        // The adapter has to exist before the first request, because onSuccess reads and fills it.
        adapter = ListAdapter(requireActivity())
        list.adapter = adapter

        getStaffWorkPage(false)
    }

    override fun addListener() {
        btnDel.setOnClickListener(this)
        btnType.setOnClickListener(this)

        // Load-more asks for the next page and appends it, while pull-to-refresh goes back to page
        // 1 and replaces the rows.
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                getStaffWorkPage(true)
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                getStaffWorkPage(false)
            }
        })
        etInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The clear button shows only while there is text, and it is hidden again when the
                // text is set to "".
                btnDel.visibility = if (TextUtils.isEmpty(s)) View.INVISIBLE else View.VISIBLE
            }
        })

        // getStaffWorkPage reads etInput every time it is called, so the search key simply reloads
        // page 1 with the current text; returning true consumes the action.
        etInput.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                getStaffWorkPage(false)
                SoftInputUtils.hideSoftInput(requireActivity(), etInput)
                return@setOnEditorActionListener true
            }
            // Other editor actions are not consumed, so the default handling still applies.
            false
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Applies the immersive title padding again whenever the fragment becomes visible after
        // being hidden.
        if (!hidden) setImmerseLayout(layoutTitle, true)
    }

    private lateinit var adapter: ListAdapter
    /**
     * The state and sort labels must match the strings in the when blocks of StateListAdapter and
     * SortListAdapter exactly, or they map to no filter.
     */
    var states = arrayListOf("全部", "待支付", "待处理", "进行中", "待发送", "已结束")
    var sorts = arrayListOf("默认", "加急优先", "到期时间", "创建时间")
    /**
     * types1 holds the first-level work types and types2 the children of the selected first-level
     * type; once loaded, both start with a shared "全部" entry whose id is "".
     */
    var types1 = arrayListOf<TypeBeanEntity>()
    var types2 = arrayListOf<TypeBeanEntity>()
    private lateinit var stateAdapter: StateListAdapter
    private lateinit var sortAdapter: SortListAdapter
    private lateinit var typeAdapter: TypeListAdapter
    private lateinit var typeAdapter2: TypeListAdapter2
    /**
     * pageNum is 1-based and holds the last page requested; a failed load-more rolls it back.
     */
    private var pageNum = 1
    /**
     * An empty string here and in the fields below means "no filter" but is still sent as a
     * parameter.
     */
    private var order = ""
    private var state = ""
    private var tree1Id = ""
    private var tree2Id = ""

    private var scene = "solo"

    private fun initDropMenu() {
        // The tab order (0 state, 1 type, 2 sort) must match the order of views and the positions
        // handled in onTabMenuStatusChanged.
        val tabs = arrayListOf(
            TabMenuBean("全部状态", true),
            TabMenuBean("工单类型", true),
            TabMenuBean("排序方式", true),
        )
        // The state and sort panels inflate the same layout, each with its own adapter, while the
        // type panel has two lists side by side.
        val stateView = layoutInflater.inflate(R.layout.layout_screen_order, null)
        stateAdapter = StateListAdapter(requireActivity())
        stateView.findViewById<MyRecyclerView>(R.id.list).adapter = stateAdapter
        stateAdapter.setData(states)
        val typeView = layoutInflater.inflate(R.layout.layout_screen_order2, null)
        typeView.findViewById<MyRecyclerView>(R.id.list).run {
            // The type adapters start empty; getWorkType fills them the first time tab 1 is
            // opened.
            adapter = TypeListAdapter(requireActivity()).also { typeAdapter = it }
        }
        typeView.findViewById<MyRecyclerView>(R.id.recList2).run {
            adapter = TypeListAdapter2(requireActivity()).also { typeAdapter2 = it }
        }
        val sortView = layoutInflater.inflate(R.layout.layout_screen_order, null)
        sortAdapter = SortListAdapter(requireActivity())
        sortView.findViewById<MyRecyclerView>(R.id.list).adapter = sortAdapter
        sortAdapter.setData(sorts)

        val views = arrayListOf(
            stateView, typeView,sortView,
        )

        dropDownMenu.setDropDownMenu(tabs, views, layout)
        dropDownMenu.setOnDropDownMenuCallBack(object : SimpleDropMenu.OnDropDownMenuCallBack {
            // Runs when a tab opens or closes and relabels it from the current selection; index 0
            // of each list means "all/default", so that case shows the generic title.
            override fun onTabMenuStatusChanged(position: Int, isMenuOpen: Boolean) {
                when(position){
                    0->{
                        if (postion1==0){
                            dropDownMenu.setMenuTabText(position,"全部状态")
                        }else{
                            dropDownMenu.setMenuTabText(position,states[postion1])
                        }
                    }
                    1->{
                        // A combined label needs a real first-level type (postion2 != 0) and a
                        // picked second-level row (postion2_2 != -1); for example, postion2 = 2
                        // and postion2_2 = 0 gives "<types1[2].name>/全部".
                        if (!types1.isNullOrEmpty() && postion2 !=0 && postion2_2 != -1){
                            dropDownMenu.setMenuTabText(position,types1[postion2].name+"/"+ types2[postion2_2].name)
                        }else{
                            dropDownMenu.setMenuTabText(position,"工单类型")
                            // load the work types the first time the menu is opened
                            if (isMenuOpen &&types1.size<=1 ) getWorkType()
                        }
                    }
                    2->{
                        if (postion3==0){
                            dropDownMenu.setMenuTabText(position,"排序方式")
                        }else{
                            dropDownMenu.setMenuTabText(position,sorts[postion3])
                        }
                    }
                }
            }
            override fun onTabClick(position: Int, title: String?) {
            }
        })
    }

    /**
     * These are the highlighted row indices for state, first-level type, second-level type (-1
     * means none picked) and sort; the adapters compare them with holder.listPosition to colour
     * rows.
     */
    var postion1 = 0
    var postion2 = 0
    var postion2_2 = -1
    var postion3 = 0

    /**
     * 请求网络数据
     */
    fun getStaffWorkPage(isLoad: Boolean) {
        // The full-page loading view appears only when no pull gesture is running, so refresh and
        // load-more keep their own indicators.
        if (refreshLayout.state == RefreshState.None) {
            multiStateContainer.show(LoadingViewState::class.java) { }
        }
        // For example, with page 3 shown, load-more asks for page 4, while refresh, search or any
        // filter change asks for page 1.
        pageNum = if (isLoad) {
            pageNum + 1
        } else {
            1
        }
        val input = etInput.text.toString()

        val params = hashMapOf<String, String>().also {
            it["order"] = order
            it["place"] = "work"
            it["search"] = input
            it["workState"] = state
            it["tree1Id"] = tree1Id
            it["tree2Id"] = tree2Id
            it["pageNum"] = "$pageNum"
            it["scene"] = scene
        }
        HttpRequest.send(
            requireActivity(),
            RetrofitUtils.getApiServer().getStaffWorkPage(params),
            object : MyObserver<PageBean<OrderBeanEntity>>() {
                // Both finish calls run on every response, because either gesture may have started
                // the request.
                override fun onSuccess(bean: PageBean<OrderBeanEntity>?) {
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    // A null body leaves the rows untouched, but the empty check below still runs.
                    if (bean != null) {
                        if (isLoad) {
                            adapter.addData(bean.records)
                        } else {
                            adapter.setData(bean.records)
                        }
                        multiStateContainer.show(SuccessState::class.java) {}
                    }
                    // Checked after SuccessState, so an empty result ends on the empty view
                    // instead.
                    if (adapter.data.isEmpty()) {
                        multiStateContainer.show(EmptyState::class.java) {}
                    }
                    // Load-more stops once the total page count reaches the current page; for
                    // example, pages = 3 and pageNum = 3 gives no more data, and a null body
                    // counts as 1 page.
                    refreshLayout.setNoMoreData((bean?.pages ?: 1) <= pageNum)
                }

                override fun onFailure(e: Throwable?, errorMsg: String?) {
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    ToastUtils.showToast(errorMsg)
                    // A failed load-more steps pageNum back so the next pull asks for the same
                    // page again; a failure on page 1 shows the error view, whose retry reloads
                    // page 1.
                    if (pageNum != 1) {
                        pageNum--
                    } else {
                        multiStateContainer.show(ErrorState().apply {
                            retry(object : ErrorState.OnRetryClickListener {
                                override fun retry() {
                                    getStaffWorkPage(false)
                                }
                            })
                        })
                    }
                }

            }
        )
    }

    /**
     * Fetches the work-type tree, first-level entries with their children in treeInfoVoList, and
     * rebuilds both type lists from it.
     */
    private fun getWorkType() {
        val params = hashMapOf<String, String>().also {
            it["type"] = "工单类型"
        }
        HttpRequest.send(
            requireActivity(),
            RetrofitUtils.getApiServer().getStaffWorkType(params),
            object : MyObserver<List<TypeBeanEntity>>(requireActivity()) {
                override fun onSuccess(bean: List<TypeBeanEntity>?) {
                    bean?.let { beans ->
                        types1.clear()
                        types2.clear()
                        // The same "全部" object heads both lists; its empty id clears tree1Id or
                        // tree2Id when picked, and types2 holds only it until a first-level type
                        // is chosen.
                        TypeBeanEntity().run {
                            name = "全部"
                            id=""
                            types1.add(this)
                            types1.addAll(beans)
                            typeAdapter.setData(types1)
                            types2.add(this)
                            typeAdapter2.setData(types2)
                        }
                    }
                }

                override fun onFailure(e: Throwable?, errorMsg: String?) {
                    ToastUtils.showToast(errorMsg)
                }

            }
        )
    }

    /**
     * Sends an urge request for one order; success only shows a toast and does not reload the
     * list.
     */
    fun pmSendUrge(workId: String) {
        val params = hashMapOf<String, String>().also {
            it["workId"] = workId
        }
        HttpRequest.send(
            requireActivity(),
            RetrofitUtils.getApiServer().pmSendUrge(params),
            object : MyObserver<String>(requireActivity()) {
                override fun onSuccess(bean: String?) {
                    ToastUtils.showToast("催单成功")
                }

                override fun onFailure(e: Throwable?, errorMsg: String?) {
                    ToastUtils.showToast(errorMsg)
                }

            }
        )
    }

    override fun onClickView(v: View?) {
        when (v?.id) {
            // Only clears the box; the list is not reloaded until a search or another filter
            // change.
            R.id.btnDel -> etInput.setText("")

            R.id.btnType -> {
                // Switching between "solo" and "team" clears every filter, its highlighted rows, the
                // search text and the tab labels before reloading page 1.
                if ("solo" == scene) {
                    btnType.setImageResource(R.drawable.btn_order_geren)
                    scene = "team"
                } else {
                    btnType.setImageResource(R.drawable.btn_order_tuandui)
                    scene = "solo"
                }
                order = ""
                etInput.setText("")
                state = ""
                tree1Id = ""
                tree2Id = ""
                postion1 = 0
                postion2 = 0
                postion2_2 = -1
                postion3 = 0
                // Redraws the panels so the highlights follow the reset positions.
                stateAdapter.notifyDataSetChanged()
                typeAdapter.notifyDataSetChanged()
                typeAdapter2.notifyDataSetChanged()
                sortAdapter.notifyDataSetChanged()
                dropDownMenu.setMenuTabText(0, "全部状态")
                dropDownMenu.setMenuTabText(1, "工单类型")
                dropDownMenu.setMenuTabText(2, "排序方式")
                getStaffWorkPage(false)
            }
        }

    }

    inner class StateListAdapter(context: Context) :
        CommonRecyclerAdapter<String>(context, R.layout.item_layout_group_order_type) {
        override fun convert(holder: CommonRecyclerHolder?, t: String?) {
            val root = holder?.getView<LinearLayout>(R.id.root)
            val tv = holder?.getView<TextView>(R.id.tvTitle)
            tv?.text = t
            tv?.gravity = Gravity.CENTER
            // The row matching postion1 is drawn blue and the others grey; the same pattern
            // repeats in the other filter adapters.
            if (holder != null && postion1 == holder.listPosition) {
                tv?.setTextColor(Color.parseColor("#2279FE"))
            } else {
                tv?.setTextColor(Color.parseColor("#333333"))
            }
            root?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Records the pick and maps its label to the workState code sent to the
                    // server; an unknown label falls back to "" (all states).
                    postion1 = holder?.listPosition ?: 0
                    notifyDataSetChanged()
                    when (t) {
                        "全部" -> state = ""
                        "已结束" -> state = "end"
                        "待发送" -> state = "send"
                        "待处理" -> state = "pending"
                        "待支付" -> state = "unpaid"
                        "进行中" -> state = "ing"
                        else -> state = ""
                    }
                    // Reloads page 1 with the new state and then closes the panel.
                    getStaffWorkPage(false)
                    dropDownMenu.closeAllMenu()
                }

            })
        }

    }

    inner class TypeListAdapter(context: Context) :
        CommonRecyclerAdapter<TypeBeanEntity>(context, R.layout.item_layout_group_order_type) {
        override fun convert(holder: CommonRecyclerHolder?, bean: TypeBeanEntity?) {

            val root = holder?.getView<LinearLayout>(R.id.root)
            val tv = holder?.getView<TextView>(R.id.tvTitle)
            tv?.text = bean?.name
            tv?.gravity = Gravity.CENTER
            if (holder != null && postion2 == holder.listPosition) {
                tv?.setTextColor(Color.parseColor("#2279FE"))
            } else {
                tv?.setTextColor(Color.parseColor("#333333"))
            }
            root?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Picking a first-level type sets tree1Id and clears tree2Id, but does not
                    // reload or close the panel; the request waits until a second-level row is
                    // picked.
                    postion2 = holder?.listPosition ?: 0
                    notifyDataSetChanged()
                    tree1Id = bean?.id?:""
                    tree2Id = ""
                    types2.clear()
                    TypeBeanEntity().run {
                        name = "全部"
                        id=""
                        // A type with no children leaves types2 holding only the "全部" entry.
                        val data = bean?.treeInfoVoList?: arrayListOf()
                        types2.add(0,this)
                        types2.addAll(data)
                        typeAdapter2.setData(types2)
                        // Clears the second-level highlight so that no child row shows as picked
                        // and the tab label falls back to 工单类型.
                        postion2_2 = -1
                        typeAdapter2.notifyDataSetChanged()
                    }
                }
            })
        }

    }
    inner class TypeListAdapter2(context: Context) :
        CommonRecyclerAdapter<TypeBeanEntity>(context, R.layout.item_layout_group_order_type) {
        override fun convert(holder: CommonRecyclerHolder?, bean: TypeBeanEntity?) {

            val root = holder?.getView<LinearLayout>(R.id.root)
            val tv = holder?.getView<TextView>(R.id.tvTitle)
            tv?.text = bean?.name
            tv?.gravity = Gravity.CENTER
            if (holder != null && postion2_2 == holder.listPosition) {
                tv?.setTextColor(Color.parseColor("#2279FE"))
            } else {
                tv?.setTextColor(Color.parseColor("#333333"))
            }
            root?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Index 0 is "全部" with id "", so picking it filters by tree1Id alone.
                    postion2_2 = holder?.listPosition ?: 0
                    notifyDataSetChanged()
                    dropDownMenu.closeAllMenu()
                    tree2Id = bean?.id?:""
                    getStaffWorkPage(false)
                }
            })
        }

    }

    inner class SortListAdapter(context: Context) :
        CommonRecyclerAdapter<String>(context, R.layout.item_layout_group_order_type) {
        override fun convert(holder: CommonRecyclerHolder?, t: String?) {
            val root = holder?.getView<LinearLayout>(R.id.root)
            val tv = holder?.getView<TextView>(R.id.tvTitle)
            tv?.text = t
            tv?.gravity = Gravity.CENTER
            if (holder != null && postion3 == holder.listPosition) {
                tv?.setTextColor(Color.parseColor("#2279FE"))
            } else {
                tv?.setTextColor(Color.parseColor("#333333"))
            }
            root?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    postion3 = holder?.listPosition ?: 0
                    notifyDataSetChanged()
                    // The labels map to order codes; an unmatched label leaves the previous order
                    // in place.
                    when (t) {
                        "默认" -> order = ""
                        "创建时间" -> order = "create"
                        "到期时间" -> order = "expire"
                        "加急优先" -> order = "urgent"
                    }
                    getStaffWorkPage(false)
                    dropDownMenu.closeAllMenu()
                }

            })
        }

    }

    /**
     * list适配器处理
     */
    inner class ListAdapter(context: Context) :
        CommonRecyclerAdapter<OrderBeanEntity>(context, R.layout.item_layout_pending) {
        /**
         * Binds one order row: title, service target, state text, a time line, the urgent tag and
         * a "pm"-only urge button, plus click handlers for opening details and urging.
         */
        override fun convert(holder: CommonRecyclerHolder?, bean: OrderBeanEntity?) {
            val tvRrgentTag = holder?.getView<TextView>(R.id.tvRrgentTag)
            val tvSend = holder?.getView<TextView>(R.id.tvSend)
            bean?.let {
                holder?.setText(R.id.tvTitle, bean.treeName.toString())
                holder?.setText(R.id.tvSeverObj, "服务对象：${bean.serName}")
                // Only state codes "0" to "3" have a label; any other value, or null, shows blank.
                when (bean.state ?: "") {
                    "0" -> holder?.setText(R.id.tvStateValue, "待处理")
                    "1" -> holder?.setText(R.id.tvStateValue, "已结束")
                    "2" -> holder?.setText(R.id.tvStateValue, "进行中")
                    "3" -> holder?.setText(R.id.tvStateValue, "待发送")
                    else -> holder?.setText(R.id.tvStateValue, "")
                }

                // Ended (1) and to-send (3) orders show their finish time; all others compare
                // estimateTime, parsed as "yyyy-MM-dd HH:mm:ss", with the current time.
                if ("1" == bean.state || "3" == bean.state) {
                    holder?.setText(R.id.tvTime, "完成：${bean.finishTime}")
                } else {
                    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val dueDate = format.parse(bean.estimateTime)
                    val now = System.currentTimeMillis()
                    // A due time still ahead gets the "剩余：" prefix and one already passed gets
                    // "逾期："; both show the gap computed by DateUtils.timeSubtractToString.
                    if (dueDate.time > now) {
                        holder?.setText(
                            R.id.tvTime,
                            "剩余：" + DateUtils.timeSubtractToString(bean.estimateTime, now)
                        )
                    } else {
                        holder?.setText(
                            R.id.tvTime,
                            "逾期：" + DateUtils.timeSubtractToString(bean.estimateTime, now)
                        )
                    }
                }
                // The urgent tag appears only when the order carries a non-empty urgentMoneyId.
                tvRrgentTag?.visibility = if (!TextUtils.isEmpty(bean.urgentMoneyId)) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                // The urge button appears only for "pm" users and only on orders that are not
                // ended (1) or to-send (3).
                tvSend?.visibility =
                    if ("pm" == SharedPreferencesUtils.getParam(
                            "userType",
                            ""
                        ) && "1" != bean.state && "3" != bean.state
                    ) View.VISIBLE else View.GONE

            }
            holder?.getView<RelativeLayout>(R.id.root)
                ?.setOnClickListener(object : IClickListener {
                    override fun onClickView(view: View?) {
                        val bundle = Bundle()
                        bundle.putString("id", bean?.id)
                        // Request code 101 ties this launch to the reload in onActivityResult.
                        mystartActivityForResult(OrderDetailsActivity::class.java, bundle, 101)
                    }
                })
            holder?.getView<TextView>(R.id.tvSend)
                ?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // A missing order id is sent as an empty workId.
                        pmSendUrge(bean?.id ?: "")
                    }
                })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the request code and the result code must be 101; the list then reloads page 1 with
        // the current filters.
        if (101 == requestCode&&101==resultCode) {
            getStaffWorkPage(false)
        }
    }
}
