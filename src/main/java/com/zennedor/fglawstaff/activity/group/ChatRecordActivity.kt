/*
 * Shows a paged chat log for one contract and renders each record according to its message type.
 * The launching intent supplies the contract id, the starting message id and a page name, and the
 * intent's form value can hide the search bar. getChatLog serves both scroll directions: it uses
 * the id of the first or last loaded record as a cursor, sends "up" on pull-to-refresh and
 * prepends the reply, or sends "down" on load-more and appends it. The reply's site value can then
 * switch off refresh or load-more. Typing a keyword does not filter this list but opens
 * ChatRecordSearchActivity. Custom work-order rows open the order through getOrderInfo, which
 * falls back to creating an order when the server says the order does not exist.
 */
package com.zennedor.fglawstaff.activity.group

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import androidx.recyclerview.widget.LinearLayoutManager
import cc.shinichi.library.ImagePreview
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.activity.FilePreviewActivity
import com.zennedor.fglawstaff.activity.order.OrderDetailsActivity
import com.zennedor.fglawstaff.entity.ChatRecord
import com.zennedor.fglawstaff.entity.ChatRecordBeanEntity
import com.zennedor.fglawstaff.entity.OrderBeanEntity
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.nim.activity.file.FileIcons
import com.zennedor.fglawstaff.utils.FileIoUtils
import com.zennedor.fglawstaff.utils.FileShareUtils
import com.zennedor.fglawstaff.utils.IClickListener
import com.zennedor.fglawstaff.utils.MusicUtils
import com.zennedor.fglawstaff.utils.SoftInputUtils
import com.common.myapplibrary.BaseActivity
import com.common.myapplibrary.adapter.CommonRecyclerAdapter
import com.common.myapplibrary.adapter.CommonRecyclerHolder
import com.common.myapplibrary.gson.GsonUtils
import com.common.myapplibrary.loading.LoadingViewState
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.utils.DataManager
import com.common.myapplibrary.utils.FastDoubleClick
import com.common.myapplibrary.utils.LogUtil
import com.common.myapplibrary.utils.TimeChange
import com.common.myapplibrary.utils.ToastUtils
import com.common.myapplibrary.view.MyRecyclerView
import com.google.gson.reflect.TypeToken
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.session.emoji.MoonUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.zy.multistatepage.MultiStateContainer
import com.zy.multistatepage.OnNotifyListener
import com.zy.multistatepage.state.EmptyState
import com.zy.multistatepage.state.ErrorState
import com.zy.multistatepage.state.SuccessState
import org.json.JSONObject

/**
 * 聊天记录
 */
class ChatRecordActivity : BaseActivity(), IClickListener {

    override fun initView() {
        setImmerseLayout(findViewById<FrameLayout>(R.id.layoutTile), true)
        val etInput = findViewById<EditText>(R.id.etInput)
        etInput.hint = "请输入记录关键词"
        // Load-more can fire even when a few rows leave the screen unfilled, so a short first page
        // can still be extended by pulling up.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMoreWhenContentNotFull(true);
    }


    override fun initData() {
        val manager = LinearLayoutManager(this)
        // Rows are laid out from the bottom of the list, so the latest records sit nearest the
        // bottom, as in a chat.
        manager.stackFromEnd = true
        findViewById<MyRecyclerView>(R.id.list).layoutManager = manager

        val params = findViewById<MyRecyclerView>(R.id.list).layoutParams
        // The list is only as tall as its rows.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        findViewById<MyRecyclerView>(R.id.list).layoutParams = params
        // The adapter has to be assigned before getChatLog runs, because getChatLog reads
        // adapter.getData() to pick its cursor and a lateinit property throws if it is read before
        // assignment.
        adapter = ChatRecordListAdapter(this)
        findViewById<MyRecyclerView>(R.id.list).adapter = adapter

        //获取页面参数
        intent?.let {
            // Without extras, contractId and msgId stay empty, pageName stays "listPage", and the
            // input bar keeps the visibility set in its layout. A form value of "search" hides the
            // bar, so a log opened this way cannot start a new search.
            if (it.extras != null) {
                contractId = it.extras!!.getString("id", "")
                msgId = it.extras!!.getString("msgId", "")
                val form = it.extras!!.getString("form", "")
                pageName = it.extras!!.getString("pageName", "listPage")
                findViewById<RelativeLayout>(R.id.layoutInput).visibility = if ("search" == form) GONE else VISIBLE
            }
        }
        // The first load takes the refresh path. Because the adapter is still empty, the cursor
        // sent is the msgId that came from the intent.
        getChatLog(false)
    }

    override fun addListener() {
        findViewById<ImageView>(R.id.btnDel).setOnClickListener(this)
        findViewById<ImageView>(R.id.btnBack).setOnClickListener(this)
        // Only onTextChanged does anything here: it shows the clear button while there is text.
        // INVISIBLE, unlike GONE, keeps the button's space in the layout.
        findViewById<EditText>(R.id.etInput).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //修改清空按钮的显示状态
                findViewById<ImageView>(R.id.btnDel).visibility = if (TextUtils.isEmpty(s)) View.INVISIBLE else View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        findViewById<EditText>(R.id.etInput).setOnEditorActionListener(OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The keyword is kept in the search field as well as passed on. Every later
                // getChatLog request from this screen therefore also sends it in map["search"].
                search = findViewById<EditText>(R.id.etInput).text.toString()
                val bundle = Bundle()
                bundle.putString("key", search)
                bundle.putString("id", contractId)
                mystartActivity(ChatRecordSearchActivity::class.java, bundle)
                SoftInputUtils.hideSoftInput(this, findViewById<EditText>(R.id.etInput))
                // Returning true consumes the search action. Any other IME action returns false
                // and keeps its default handling.
                return@OnEditorActionListener true
            }
            return@OnEditorActionListener false
        })
        // Pull-down fetches records before the first loaded row, and pull-up fetches records after
        // the last one.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getChatLog(false)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getChatLog(true)
            }
        })
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> finish()
            // Clearing the text fires the TextWatcher above, and that hides the clear button
            // again.
            R.id.btnDel -> findViewById<EditText>(R.id.etInput).setText("")
        }
    }

    override fun findViewByLayout(): Int {
        return R.layout.activity_home_group_search
    }

    /**
     * The adapter is created in initData. getChatLog depends on its list order: index 0 is the
     * earliest loaded record and the last index is the latest.
     */
    lateinit var adapter: ChatRecordListAdapter
    private var search = ""
    private var contractId = ""
    /**
     * This is sent as the requested page size and is also the threshold for deciding that
     * load-more has reached the end.
     */
    private var pageSize = 20
    /**
     * This is the paging cursor. It starts as the intent's msgId and is overwritten on every
     * request with the id that was sent, so an empty list reuses the last cursor.
     */
    private var msgId: String = ""
    /**
     * This is sent with each request but reset to "listPage" after the first success, so only the
     * first successful load carries the value from the intent.
     */
    var pageName = "listPage"//排序字段，默认listPage

    //获取聊天记录
    fun getChatLog(isLoad: Boolean) {
        //第一次加载
        if (RefreshState.None == findViewById<SmartRefreshLayout>(R.id.refreshLayout).state) {
            // A state of None means no pull gesture is running, which is the case on the initial
            // call and on a retry from the error page. Only then does the full-screen loading view
            // appear; otherwise the refresh header or footer shows progress.
            findViewById<MultiStateContainer>(R.id.multiStateContainer).show(LoadingViewState::class.java, true) {}
        }

        var action = ""
        // With loaded ids [a, b, c], load-more sends action "down" with msgId c, and refresh sends
        // action "up" with msgId a. A null id is sent as "". With no rows, the previous msgId is
        // sent again.
        msgId = if (isLoad) {
            //上拉加载
            action = "down"
            if (adapter.getData().size > 0) adapter.getData()[adapter.getData().size - 1].id
                    ?: "" else msgId
        } else {
            //下拉刷新
            action = "up"
            if (adapter.getData().size > 0) adapter.getData()[0].id ?: "" else msgId
        }
        val map = HashMap<String, String>()
        map["action"] = action
        map["contractId"] = contractId
        map["search"] = search
        map["pageSize"] = pageSize.toString()
        map["msgId"] = msgId
        map["pageName"] = pageName
        // Every parameter travels as a string, including pageSize, which is sent as "20".
        HttpRequest.send(this, RetrofitUtils.getApiServer().getChattingLogListPage(map), object : MyObserver<ChatRecord>() {
            override fun onSuccess(data: ChatRecord?) {
                pageName = "listPage"//重置排序字段
                // One callback serves both gestures, so both indicators are finished no matter
                // which one started the request.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                findViewById<MultiStateContainer>(R.id.multiStateContainer).show(SuccessState::class.java, true) {}
                // Load-more appends the page to the end and redraws the whole list. The
                // no-more-data check runs only on this path.
                if (isLoad) {
                    if (data != null) {
                        data.list?.let {
                            adapter.addData(it)
                            adapter.notifyDataSetChanged()
                            // Fewer rows than a full page means the end was reached, so a reply of
                            // 13 rows stops further load-more.
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(it.isEmpty() || it.size < pageSize);
                        }
                    }
                } else {
                    if (data != null) {
                        data.list?.let {
                            // Refresh inserts the page ahead of the existing rows. For example,
                            // with 5 rows loaded and 20 returned, the new rows take positions 0 to
                            // 19 and the old rows move to 20 to 24. A null data or null list
                            // leaves the rows unchanged.
                            adapter.getData().addAll(0, it)
                            adapter.notifyItemRangeInserted(0, it.size)
                        }
                    }
                }
                //显示空页面
                if (adapter.getData().isEmpty()) findViewById<MultiStateContainer>(R.id.multiStateContainer).show(EmptyState::class.java, true) {}

                // This runs after the page-size check, so "bottom" ends load-more even when the
                // page was full. "top" turns off pull-to-refresh because nothing earlier remains.
                // A null or other value changes nothing.
                when (data?.site) {
                    "top" -> findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
                    "bottom" -> findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
                }
            }

            // The error page replaces the list even when rows were already loaded, and its retry
            // reloads through the refresh path.
            override fun onFailure(e: Throwable?, errorMsg: String?) {
                ToastUtils.showToast(errorMsg);
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                findViewById<MultiStateContainer>(R.id.multiStateContainer).show(ErrorState().apply {
                    this.retry(ErrorState.OnRetryClickListener {
                        getChatLog(false)
                    })
                })
            }
        })
    }

    //获取工单信息
    fun getOrderInfo(id: String, sessionId: String){
        // The request serves only to check that the order exists. On success the returned data is
        // not read, and order details open using the same id.
        val map = HashMap<String, String>()
        map["id"] = id
        HttpRequest.send(this, RetrofitUtils.getApiServer().getStaffWorkInfo(map), object : MyObserver<OrderBeanEntity>() {
            override fun onSuccess(data: OrderBeanEntity?) {
                val bundle: Bundle = Bundle()
                bundle.putString("id", id)
                mystartActivity(OrderDetailsActivity::class.java, bundle)
            }
            // A failure whose message says the order does not exist leads to the order-creation
            // screen instead of a toast. Any other failure only shows its message.
            override fun onFailure(e: Throwable?, errorMsg: String) {
                //工单不存在
                if (errorMsg.contains("工单不存在")){
                    //获取群扩展字段
                    val bundle: Bundle = Bundle()
                    bundle.putString("id", id)
                    // sessionId is the record's receiveId. The contract id is read from that
                    // team's server-side extension JSON.
                    val team = NimUIKit.getTeamProvider().getTeamById(sessionId)
                    var contractId: String
                    // Any exception while reading it, such as unparsable text or a missing
                    // "contractId" key, is caught, and order creation then opens with an empty
                    // contract id.
                    contractId = try {
                        JSONObject(team.extServer).getString("contractId")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ""
                    }
                    bundle.putString("contractId", contractId)
                    mystartActivity(CreatOrderActivity::class.java, bundle)
                    // Returning here skips the error toast below.
                    return;
                }
                ToastUtils.showToast(errorMsg);
            }
        })
    }

    /**
     * This is an inner class, so rows can call activity members such as mystartActivity,
     * getOrderInfo and the activity context for downloads, previews and audio.
     */
    inner class ChatRecordListAdapter(context: Context) : CommonRecyclerAdapter<ChatRecordBeanEntity>(context, R.layout.item_layout_group_chatrecord) {
        override fun convert(holder: CommonRecyclerHolder?, bean: ChatRecordBeanEntity?) {
            // holder and bean are nullable in this signature. Every view lookup and update
            // therefore uses a safe call, and a null holder leaves the row untouched.
            val layout = holder?.getView(R.id.layout) as LinearLayout?
            val tvTxt = holder?.getView(R.id.tvTxt) as TextView?
            val ivImg = holder?.getView(R.id.ivImg) as ImageView?
            val layoutFile = holder?.getView(R.id.layoutFile) as RelativeLayout?
            val layoutAudio = holder?.getView(R.id.layoutAudio) as LinearLayout?
            val layoutCreatOrder = holder?.getView(R.id.layoutCreatOrder) as LinearLayout?
            val layoutFinishOrder = holder?.getView(R.id.layoutFinishOrder) as LinearLayout?

            tvTxt?.visibility = GONE
            // Every content view is hidden first because recycled rows keep their state from
            // earlier bindings. Each type branch below then shows only the view it fills.
            ivImg?.visibility = GONE
            layoutFile?.visibility = GONE
            layoutAudio?.visibility = GONE
            layoutCreatOrder?.visibility = GONE
            layoutFinishOrder?.visibility = GONE
            // The row-level click is cleared so that only FILE and CUSTOM rows, which set it
            // again, respond to taps on the whole row.
            layout?.setOnClickListener(null)

            bean?.let {
                holder?.setCircularImageByUrl(R.id.ivHead, it.sendHead)
                holder?.setText(R.id.tvUserName, it.sendName)
                holder?.setText(R.id.tvTime, it.createTime)
                // A null type counts as "", which falls through to the unknown-type text.
                when (it.type ?: "") {
                    "TEXT" -> {//文字
                        tvTxt?.visibility = VISIBLE
                        // The text is read from bodyJson, and emoji are drawn as image spans
                        // aligned to the bottom of the line.
                        MoonUtil.identifyFaceExpression(NimUIKit.getContext(), tvTxt, it.bodyJson, ImageSpan.ALIGN_BOTTOM)
                    }
                    "PICTURE" -> {//图片
                        ivImg?.visibility = VISIBLE
                        // attach is parsed as a flat string map; this branch uses only its "url"
                        // entry for both the thumbnail and the preview.
                        val map: HashMap<String, String> = GsonUtils.gsonJson(it.attach ?: "",
                                object : TypeToken<HashMap<String, String>>() {}.type)
                        holder?.setImageByUrl(R.id.ivImg, map["url"])
                        ivImg?.setOnClickListener(object : IClickListener {
                            override fun onClickView(view: View?) {
                                val urls = ArrayList<String>()
                                urls.add(map["url"] ?: "")
                                // The preview gets a one-element list, so index 0 is always the
                                // tapped image, and it can be closed by dragging up or down.
                                ImagePreview
                                        .getInstance()
                                        // 上下文
                                        .setContext(this@ChatRecordActivity)
                                        // 设置从第几张开始看（索引从0开始）
                                        .setIndex(0)
                                        // 图片url地址的集合
                                        .setImageList(urls)
                                        // 开启预览图片是否可以上拉关闭的功能
                                        .setEnableUpDragClose(true)
                                        // 开启预览图片是否可以下拉关闭的功能
                                        .setEnableDragClose(true)
                                        .start()
                            }
                        })
                    }
                    "AUDIO" -> {//语音
                        // "dur" is read as a string and turned into a Long; a missing value shows
                        // as 0 after TimeChange.setTime formats it.
                        val map: HashMap<String, String> = GsonUtils.gsonJson(it.attach ?: "",
                                object : TypeToken<HashMap<String, String>>() {}.type)
                        holder?.setText(R.id.tvDuration, TimeChange.setTime((map["dur"] ?: "0").toLong()))
                        layoutAudio?.visibility = VISIBLE
                        val ivPlayingAnimation = holder?.getView(R.id.ivPlayingAnimation) as ImageView?
                        ivPlayingAnimation?.setBackgroundResource(R.drawable.nim_audio_animation_list_left_3)
                        layoutAudio?.setOnClickListener {
                            play(ivPlayingAnimation,map["url"] ?: "")
                        }

                    }
                    "FILE" -> {//文件
                        val map: HashMap<String, String> = GsonUtils.gsonJson(it.attach ?: "",
                                object : TypeToken<HashMap<String, String>>() {}.type)
                        holder?.setText(R.id.tvFileName, map["name"])
                        // "size" is taken as a byte count and formatted for display; a missing
                        // size shows as 0.
                        holder?.setText(R.id.tvFileSize, DataManager.getFormatSize((map["size"] ?: "0").toLong()))
                        val smallIcon = FileIcons.smallIcon(map["name"])
                        holder?.setImageResource(R.id.ivIcon, smallIcon)
                        val btnShare = holder?.getView(R.id.btnShare) as TextView?
                        val btnDownload = holder?.getView(R.id.btnDownload) as TextView?
                        layoutFile?.visibility = VISIBLE
                        // Share first downloads the file and then passes the local path to
                        // FileShareUtils.shearFile. Nothing is shared unless the download reports
                        // success.
                        btnShare?.setOnClickListener(object : IClickListener {
                            override fun onClickView(view: View?) {
                                FileIoUtils.fileDownload(this@ChatRecordActivity, map["url"] ?: "", map["name"] ?: "",
                                        object : FileIoUtils.OnSuccessListener {
                                            override fun onSuccess(path: String) {
                                                FileShareUtils.shearFile(this@ChatRecordActivity, path);
                                            }
                                        })
                            }
                        })
                        // Download saves the same file, shows a toast with its path, then asks
                        // FileIoUtils to show the folder.
                        btnDownload?.setOnClickListener {
                            FileIoUtils.fileDownload(this@ChatRecordActivity, map["url"] ?: "", map["name"] ?: "",
                                    object : FileIoUtils.OnSuccessListener {
                                        override fun onSuccess(path: String) {
                                            ToastUtils.showToast("文件成功下载${path}");
                                            FileIoUtils.showOpenFolder(this@ChatRecordActivity)
                                        }
                                    })
                        }
                        // Tapping elsewhere on the row opens the in-app preview with the remote
                        // url and name; nothing is downloaded first.
                        layout?.setOnClickListener(object : IClickListener {
                            override fun onClickView(view: View?) {
                                val bundle = Bundle()
                                bundle.putString("url", map["url"] ?: "")
                                bundle.putString("name", map["name"] ?: "")
                                mystartActivity(FilePreviewActivity::class.java, bundle)
                            }
                        })
                    }
                    "CUSTOM" -> {//自定义
                        // attach must be a JSON object with a string "type" and an object "data".
                        // If either is missing or malformed, an exception is thrown and the catch
                        // below shows the unknown-type text.
                        try {
                            var dataJson: JSONObject? = null
                            var type: String? = ""
                            val jsonObject = JSONObject(bean.attach)
                            type = jsonObject.getString("type")
                            dataJson = jsonObject.getJSONObject("data")
                            // "20" fills the order-created card, "workEnd" fills the
                            // order-finished card, and "21" and "quote" show plain text taken from
                            // different keys. Any other type shows the unknown-type text.
                            when (type) {
                                "20" -> {//创建工单
                                    val title = layoutCreatOrder?.findViewById<TextView>(com.common.myapplibrary.R.id.tvTitle)
                                    val tvLawyerName = layoutCreatOrder?.findViewById<TextView>(R.id.tvUserName)
                                    val tvCreatTime = layoutCreatOrder?.findViewById<TextView>(R.id.tvTime)

                                    val content = dataJson.getString("content")
                                    val name = dataJson.getString("name")
                                    val createTime = dataJson.getString("createTime")
                                    title?.text = content
                                    tvLawyerName?.text = "处理法务：$name"
                                    tvCreatTime?.text = "创建时间：$createTime"
                                    layoutCreatOrder?.visibility = VISIBLE
                                }
                                "21" -> {
                                    dataJson.getString("content")?.let {
                                        tvTxt?.text = it
                                        tvTxt?.visibility = VISIBLE
                                    }
                                }
                                "workEnd" -> {//工单完成
                                    val title = layoutFinishOrder?.findViewById<TextView>(com.common.myapplibrary.R.id.tvTitle)

                                    val tvContractName = layoutFinishOrder?.findViewById<TextView>(R.id.tvContractName)

                                    val tvRemark = layoutFinishOrder?.findViewById<TextView>(R.id.tvRemark)
                                    val tvLawyerName = layoutFinishOrder?.findViewById<TextView>(R.id.tvLawyerName)

                                    val message = dataJson.getString("message")
                                    val sort = dataJson.getString("sort")
                                    val remark = dataJson.getString("remark")
                                    val operator = dataJson.getString("operator")
                                    title?.text = message
                                    tvContractName?.text = sort
                                    tvRemark?.text = remark
                                    tvLawyerName?.text = "审核律师：$operator"
                                    layoutFinishOrder?.visibility = VISIBLE
                                }
                                "quote" -> {//引用消息
                                    val content = dataJson.getString("message")
                                    tvTxt?.text = content
                                    tvTxt?.visibility = VISIBLE
                                }
                                else -> {
                                    tvTxt?.visibility = VISIBLE
                                    tvTxt?.text = "[未知消息类型]"
                                }
                            }
                            // Every custom row that parsed gets this click, but only "20" and
                            // "workEnd" rows navigate. optString gives "" when "workId" is
                            // missing, and a null receiveId becomes "".
                            layout?.setOnClickListener {
                                val msg = bean.attach
                                LogUtil.v("TAG", msg)
                                //跳转工单信息
                                if ("20" == type || "workEnd" == type) {
                                    getOrderInfo(dataJson.optString("workId"),(bean.receiveId ?: ""))
                                }
                            }
                        } catch (e: Exception) {
                            // A failure anywhere in this branch, including a missing key inside
                            // data, is logged with the raw attach and shown as the unknown-type
                            // text.
                            LogUtil.v("TAG", "异常=" + e.message + bean.attach)
                            tvTxt?.visibility = VISIBLE
                            tvTxt?.text = "[未知消息类型]"
                        }
                    }
                    else -> {
                        tvTxt?.visibility = VISIBLE
                        tvTxt?.text = "[未知消息类型]"
                    }
                }
            }
        }



        /**
         * The audio bubble calls this with the row's icon view and the "url" from attach.
         */
        fun play(animationView: ImageView?,url: String) {
            // 防止过于频繁的点击
            if (FastDoubleClick.isFastDoubleClick()) {
                // A tap that FastDoubleClick reports as too close to the previous one is ignored,
                // so no second player is set up.
                return
            }
            // The animated list replaces the static frame. A new MusicUtils is then created and
            // given the url and the animation drawable, but only when the background really is an
            // AnimationDrawable.
            animationView?.setBackgroundResource(R.drawable.nim_audio_animation_list_left)
            val animationDrawable = animationView?.background
            if (animationDrawable is AnimationDrawable) {
                MusicUtils(this@ChatRecordActivity).addMusic(url, animationDrawable)
            }
        }

        /**
         * This stops the running frame animation and puts back the static idle frame that convert
         * sets for audio rows.
         */
        private fun stop(animationView: ImageView?) {
            val animationDrawable: Drawable? = animationView?.background
            if (animationDrawable is AnimationDrawable) {
                animationDrawable.stop()
            }
            animationView?.setBackgroundResource(R.drawable.nim_audio_animation_list_left_3)
        }
    }

}
