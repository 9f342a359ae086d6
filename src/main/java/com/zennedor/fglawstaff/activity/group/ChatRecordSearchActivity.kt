/*
 * Searches one contract's chat history for a keyword and shows the matches as a paged list with
 * pull-to-refresh. initData reads the contract id and the starting keyword from the intent and
 * loads the first page. The search key, pull-to-refresh and load-more all go through getChatLog,
 * which shares pageNum, search and contractId and switches the multi-state container between
 * loading, success, empty and error. The inner adapter draws each row by message type, parsing the
 * message's attach JSON. Tapping a row opens ChatRecordActivity at that message, while order-card
 * rows call getOrderInfo, which opens the order details or the order-creation screen.
 */
package com.zennedor.fglawstaff.activity.group

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ImageSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.activity.order.OrderDetailsActivity
import com.zennedor.fglawstaff.entity.ChatRecordBeanEntity
import com.zennedor.fglawstaff.entity.OrderBeanEntity
import com.zennedor.fglawstaff.entity.PageBean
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
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.session.emoji.MoonUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.zy.multistatepage.MultiStateContainer
import com.zy.multistatepage.state.EmptyState
import com.zy.multistatepage.state.ErrorState
import com.zy.multistatepage.state.SuccessState

import cc.shinichi.library.ImagePreview

import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import org.json.JSONObject

class ChatRecordSearchActivity : BaseActivity(),
    IClickListener {

    override fun findViewByLayout(): Int {
        return R.layout.activity_home_group_search
    }

    /**
     * Makes the title bar immersive and sets the search hint. It also lets load-more fire when the
     * list does not fill the screen, so a short first page can still page further.
     */
    override fun initView() {
        setImmerseLayout(findViewById<FrameLayout>(R.id.layoutTile), true)
        val etInput = findViewById<EditText>(R.id.etInput)
        etInput.hint = "请输入记录关键词"
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMoreWhenContentNotFull(true)
    }

    /**
     * Assigned in initData before the first getChatLog call. The network callbacks and row
     * rendering depend on it being set by then.
     */
    private lateinit var adapter: ChatRecordListAdapter
    override fun initData() {
        adapter = ChatRecordListAdapter(this)
        findViewById<MyRecyclerView>(R.id.list).adapter = adapter
        // Without extras, contractId and search stay empty and the first query is still sent with
        // those empty values.
        intent?.extras?.let {
            contractId = it.getString("id", "")
            search = it.getString("key", "")

            findViewById<EditText>(R.id.etInput).setText(search)
        }
        // The first load always starts from page 1.
        getChatLog(false)
    }

    override fun addListener() {
        findViewById<ImageView>(R.id.btnDel).setOnClickListener(this)
        findViewById<ImageView>(R.id.btnBack).setOnClickListener(this)
        // This watcher only toggles the clear button. It never starts a search.
        findViewById<EditText>(R.id.etInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // INVISIBLE rather than GONE keeps the button's space, so the input field does not
                // shift while the user types.
                findViewById<ImageView>(
                    R.id.btnDel
                ).visibility = if (TextUtils.isEmpty(s)) View.INVISIBLE else View.VISIBLE
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        // Only the keyboard's search action is handled. Returning true consumes it; any other
        // action returns false and keeps its default handling.
        findViewById<EditText>(R.id.etInput).setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event -> //搜索功能
            if (actionId == EditorInfo.IME_ACTION_SEARCH) { //隐藏软键盘
                // search is updated only here, not on each keystroke. Clearing the field with
                // btnDel does not re-query until search is pressed again.
                search = findViewById<EditText>(R.id.etInput).text.toString()
                getChatLog(false)
                SoftInputUtils.hideSoftInput(
                    this@ChatRecordSearchActivity,
                    findViewById<EditText>(R.id.etInput)
                )
                return@OnEditorActionListener true
            }
            false
        })
        // Refresh reloads from page 1; load-more asks for the next page. Both go through
        // getChatLog so paging state stays in one place.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getChatLog(false)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getChatLog(true)
            }
        })
    }

    /**
     * Back closes the screen. The clear button empties the field, and the watcher then hides the
     * button again.
     */
    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> finish()
            R.id.btnDel -> findViewById<EditText>(R.id.etInput).setText("")
        }
    }

    /**
     * Passed to the search request and to every screen opened from a row. Empty if the intent
     * carried no id.
     */
    var contractId = ""
    /**
     * Page currently shown. getChatLog moves it, and onFailure rolls it back after a failed
     * load-more.
     */
    var pageNum = 1
    private var pageSize = 20
    private var search: String = ""

    /**
     * Builds the search request for the current keyword and page and fills or extends the list
     * from the result. isLoad true appends the next page; false replaces the list with page 1.
     */
    fun getChatLog(isLoad: Boolean) {
        // The full-page loading view appears only when no pull gesture is in progress. During
        // pull-to-refresh or load-more, the refresh layout's own indicator is left to show
        // progress.
        if (RefreshState.None == findViewById<SmartRefreshLayout>(R.id.refreshLayout).state) {
            findViewById<MultiStateContainer>(R.id.multiStateContainer)
                .show(LoadingViewState::class.java, true) {}
        }

        // For example, with pageNum 3 a load-more asks for page 4, while a refresh or a new search
        // resets it to 1.
        if (isLoad) {
            pageNum += 1;
        } else {
            pageNum = 1;
        }
        // All parameters, including the page numbers, are sent as strings.
        val map = HashMap<String, String>()
        map["contractId"] = contractId
        map["search"] = search
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        HttpRequest.send(this, RetrofitUtils.getApiServer().getSearchChattingLogListPage(map),
            object : MyObserver<PageBean<ChatRecordBeanEntity>>() {
                // Both finish calls run because the request may have come from either gesture.
                // Finishing both ends whichever one is active.
                override fun onSuccess(data: PageBean<ChatRecordBeanEntity>?) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()

                    // Success is shown first and then replaced with the empty state when nothing
                    // is in the list.
                    findViewById<MultiStateContainer>(R.id.multiStateContainer)
                        .show(SuccessState::class.java, true) {}
                    // Load-more appends to the existing rows, and a refresh or search replaces
                    // them.
                    if (isLoad) {
                        adapter.addData(data?.records)
                    } else {
                        adapter.setData(data?.records)
                    }
                    // This checks the adapter's whole list, not just this response. An empty extra
                    // page after earlier results keeps the list visible.
                    if (adapter.data.isEmpty()) {
                        findViewById<MultiStateContainer>(R.id.multiStateContainer)
                            .show(EmptyState::class.java, true) {}
                    }
                    // More data is allowed only while the server's page count is above pageNum.
                    // For example, with pages 3 and pageNum 2 loading continues, but with pageNum
                    // 3 it stops. A null response counts as 1 page, so page 1 ends the paging.
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(
                        if ((data?.pages
                                ?: 1) > pageNum
                        ) false else true
                    )
                }

                override fun onFailure(e: Throwable?, errorMsg: String?) {
                    ToastUtils.showToast(errorMsg)
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    // Undoes the increment from a failed load-more, so the next attempt asks for
                    // the same page. For example, a failed page 4 puts pageNum back to 3. A failed
                    // refresh is already at 1 and stays there.
                    if (pageNum != 1) {
                        pageNum--
                    }

                    // The error view replaces the list even when only a load-more failed. Its
                    // retry button reloads from page 1.
                    findViewById<MultiStateContainer>(R.id.multiStateContainer).show(
                        ErrorState().apply {
                            retry(
                                ErrorState.OnRetryClickListener {
                                    getChatLog(false)
                                })
                        }
                    )
                }

            })

    }

    /**
     * Inner class so that rows can reach contractId, mystartActivity and getOrderInfo on the
     * activity.
     */
    inner class ChatRecordListAdapter(context: Context) :
        CommonRecyclerAdapter<ChatRecordBeanEntity>(context, R.layout.item_layout_group_chatrecord) {
        override fun convert(holder: CommonRecyclerHolder?, bean: ChatRecordBeanEntity?) {
            // Looks up every optional content block up front. A null holder leaves all of them
            // null, so the later calls do nothing.
            val layout = holder?.getView(R.id.layout) as LinearLayout?
            val tvTxt = holder?.getView(R.id.tvTxt) as TextView?
            val ivImg = holder?.getView(R.id.ivImg) as ImageView?
            val layoutFile = holder?.getView(R.id.layoutFile) as RelativeLayout?
            val layoutAudio = holder?.getView(R.id.layoutAudio) as LinearLayout?
            val layoutCreatOrder = holder?.getView(R.id.layoutCreatOrder) as LinearLayout?
            val layoutFinishOrder = holder?.getView(R.id.layoutFinishOrder) as LinearLayout?
            tvTxt?.visibility = View.GONE
            // Recycled rows keep their last visibility settings, so every block is hidden first
            // and each message type turns on only its own block.
            ivImg?.visibility = View.GONE
            layoutFile?.visibility = View.GONE
            layoutAudio?.visibility = View.GONE
            layoutCreatOrder?.visibility = View.GONE
            layoutFinishOrder?.visibility = View.GONE

            // Default tap opens the chat record at this message. The CUSTOM branch replaces this
            // listener once its attach JSON has parsed.
            layout?.setOnClickListener(object : IClickListener {
                override fun onClickView(view: View?) {
                    val bundle = Bundle()
                    bundle.putString("id", contractId)
                    bundle.putString("msgId", bean?.id)
                    bundle.putString("form", "search")
                    bundle.putString("pageName", "")
                    mystartActivity(ChatRecordActivity::class.java, bundle)
                }

            })
            // A null bean leaves every content block hidden and keeps only the default tap
            // listener.
            bean?.let {
                holder?.setCircularImageByUrl(R.id.ivHead, bean.sendHead)
                holder?.setText(R.id.tvName, bean.sendName)
                holder?.setText(R.id.tvTime, bean.createTime)
                // A null type becomes an empty string and falls to the unknown-message branch.
                when (bean.type ?: "") {
                    "TEXT" -> {
                        tvTxt?.visibility = View.VISIBLE
                        // bodyJson is shown as the message text, with emoji codes turned into
                        // image spans aligned to the text bottom.
                        MoonUtil.identifyFaceExpression(
                            NimUIKit.getContext(), tvTxt, bean.bodyJson, ImageSpan.ALIGN_BOTTOM
                        );
                    }
                    "PICTURE" -> {
                        ivImg?.visibility = View.VISIBLE
                        // A TypeToken is needed so Gson can parse into a generic map of strings.
                        val type: Type = object : TypeToken<HashMap<String?, String?>?>() {}.type
                        // A null attach is passed as an empty string. The image URL is read from
                        // the "url" key.
                        val map = GsonUtils.gsonJson(bean.attach ?: "", type) as HashMap<String, String>
                        holder?.setImageByUrl(R.id.ivImg, map.get("url"))
                        ivImg?.setOnClickListener(object : IClickListener {
                            override fun onClickView(view: View?) {
                                var urls = ArrayList<String>()
                                // The preview gets a one-image list and opens at index 0. A
                                // missing URL becomes an empty string.
                                urls.add(map.get("url") ?: "")
                                ImagePreview
                                    .getInstance()
                                    .setContext(this@ChatRecordSearchActivity)
                                    .setIndex(0)
                                    .setImageList(urls)
                                    .setEnableUpDragClose(true)
                                    .setEnableDragClose(true)
                                    .start()
                            }

                        })
                    }
                    "FILE" -> {
                        val type: Type = object : TypeToken<HashMap<String?, String?>?>() {}.type
                        val map = GsonUtils.gsonJson(bean.attach ?: "", type) as HashMap<String, String>
                        // Name and size come from attach. A missing size is treated as "0" before
                        // it is formatted as a file size.
                        holder?.setText(R.id.tvFileName, map.get("name"))
                        holder?.setText(
                            R.id.tvFileSize,
                            DataManager.getFormatSize((map.get("size") ?: "0").toLong())
                        )
                        // The icon is chosen from the file name.
                        val smallIcon = FileIcons.smallIcon(map.get("name"))
                        holder?.setImageResource(R.id.ivIcon, smallIcon)
                        val btnShare = holder?.getView(R.id.btnShare) as TextView?
                        val btnDownload = holder?.getView(R.id.btnDownload) as TextView?
                        layoutFile?.visibility = View.VISIBLE
                        // Share first downloads the file and then shares the local path that the
                        // download callback returns.
                        btnShare?.setOnClickListener(object : IClickListener {
                            override fun onClickView(view: View?) {
                                FileIoUtils.fileDownload(
                                    this@ChatRecordSearchActivity,
                                    map.get("url") ?: "",
                                    map.get("name") ?: "",
                                    object : FileIoUtils.OnSuccessListener {
                                        override fun onSuccess(path: String) {
                                            FileShareUtils.shearFile(
                                                this@ChatRecordSearchActivity,
                                                path
                                            )
                                        }
                                    })
                            }

                        })

                        // Download saves the file, shows a toast with the saved path, and then
                        // offers to open the folder.
                        btnDownload?.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                FileIoUtils.fileDownload(
                                    this@ChatRecordSearchActivity,
                                    map.get("url") ?: "",
                                    map.get("name") ?: "",
                                    object : FileIoUtils.OnSuccessListener {
                                        override fun onSuccess(path: String) {
                                            ToastUtils.showToast("文件成功下载$path")
                                            FileIoUtils.showOpenFolder(this@ChatRecordSearchActivity)
                                        }
                                    })
                            }
                        })
                    }
                    "AUDIO" -> {
                        val type: Type = object : TypeToken<HashMap<String?, String?>?>() {}.type
                        val map = GsonUtils.gsonJson(bean.attach ?: "", type) as HashMap<String, String>
                        // The "dur" value is turned into display text by TimeChange.setTime. A
                        // missing duration counts as 0.
                        holder?.setText(
                            R.id.tvDuration,
                            TimeChange.setTime((map.get("dur") ?: "0").toLong())
                        )
                        layoutAudio?.visibility = View.VISIBLE
                        val ivPlayingAnimation =
                            holder?.getView(R.id.ivPlayingAnimation) as ImageView?
                        ivPlayingAnimation?.setBackgroundResource(R.drawable.nim_audio_animation_list_left_3)
                        // The whole audio block is the tap target, and it plays the attach URL.
                        layoutAudio?.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                play(ivPlayingAnimation, map.get("url") ?: "")
                            }
                        })
                    }
                    "CUSTOM" -> {
                        // CUSTOM attach must be a JSON object with a string "type" and an object
                        // "data". A missing key or bad JSON throws and lands in the catch below.
                        try {
                            val attachJson = JSONObject(bean.attach)
                            val type = attachJson.getString("type")
                            val data = attachJson.getJSONObject("data")
                            when (type) {
                                "21" -> {
                                    // Type "21" is shown as plain text from data.content.
                                    val content = data.getString("content")
                                    tvTxt?.text = content
                                    tvTxt?.visibility = View.VISIBLE
                                }
                                "20" -> {
                                    // Type "20" fills the create-order card with content, name and
                                    // creation time. Its title view comes from the shared
                                    // library's resources.
                                    val tvTitle =
                                        layoutCreatOrder?.findViewById<TextView>(com.common.myapplibrary.R.id.tvTitle)
                                    val tvName = layoutCreatOrder?.findViewById<TextView>(R.id.tvName)
                                    val tvTime = layoutCreatOrder?.findViewById<TextView>(R.id.tvTime)
                                    val content = data.getString("content")
                                    val name = data.getString("name")
                                    val createTime = data.getString("createTime")
                                    tvTitle?.text = content
                                    tvName?.text = "处理法务：$name"
                                    tvTime?.text = "创建时间：$createTime"
                                    layoutCreatOrder?.visibility = View.VISIBLE
                                }
                                "workEnd" -> {
                                    // "workEnd" fills the finished-order card with message, sort,
                                    // remark and operator.
                                    val tvTitle =
                                        layoutFinishOrder?.findViewById<TextView>(com.common.myapplibrary.R.id.tvTitle)
                                    val tvContractName =
                                        layoutFinishOrder?.findViewById<TextView>(R.id.tvContractName)
                                    val tvRemark =
                                        layoutFinishOrder?.findViewById<TextView>(R.id.tvRemark)
                                    val tvLawyerName =
                                        layoutFinishOrder?.findViewById<TextView>(R.id.tvLawyerName)
                                    val message = data.getString("message")
                                    val sort = data.getString("sort")
                                    val remark = data.getString("remark")
                                    val operator = data.getString("operator")
                                    tvTitle?.text = message
                                    tvContractName?.text = sort
                                    tvRemark?.text = remark
                                    tvLawyerName?.text = "审核律师：$operator"
                                    layoutFinishOrder?.visibility = View.VISIBLE
                                }
                                else -> {
                                    // Any other custom type shows the fallback label.
                                    tvTxt?.visibility = View.VISIBLE
                                    tvTxt?.text = "[未知消息类型]"
                                }
                            }
                            // Order messages open the work order instead of the chat record
                            layout?.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    LogUtil.v("TAG", bean.attach)
                                    // Only the two order-card types react to a tap. For every
                                    // other custom type, replacing the default listener makes the
                                    // row do nothing. optString gives an empty id when workId is
                                    // missing.
                                    if ("20" == type || "workEnd" == type) {
                                        val id = data.optString("workId")
                                        // The message's receiveId is passed as the team id that
                                        // getOrderInfo looks up if the order cannot be found.
                                        getOrderInfo(id, bean.receiveId ?: "")
                                    }
                                }
                            })
                        } catch (e: Exception) {
                            // If parsing fails before the listener is replaced, the row keeps the
                            // default tap that opens the chat record.
                            LogUtil.v("TAG", "异常=" + e.message + bean.attach)
                            tvTxt?.visibility = View.VISIBLE
                            tvTxt?.text = "[未知消息类型]"
                        }

                    }
                    else -> {
                        tvTxt?.visibility = View.VISIBLE
                        tvTxt?.text = "[未知消息类型]"
                    }
                }
            }
        }

        /**
         * Ignores rapid repeat taps, then switches the view to the animated audio drawable. The
         * URL and the drawable are handed to a new MusicUtils only when that drawable is an
         * AnimationDrawable.
         */
        fun play(animationView: ImageView?, url: String) {
            if (FastDoubleClick.isFastDoubleClick()) {
                return
            }
            animationView?.setBackgroundResource(R.drawable.nim_audio_animation_list_left)

            val background = animationView?.background
            if (background is AnimationDrawable) {
                MusicUtils(this@ChatRecordSearchActivity).addMusic(url, background)
            }
        }

        /**
         * Stops the running animation and restores the static frame used in convert.
         */
        private fun stop(animationView: ImageView?) {
            val background = animationView?.background
            if (background is AnimationDrawable) {
                background.stop()
            }
            animationView?.setBackgroundResource(R.drawable.nim_audio_animation_list_left_3)
        }
    }

    /**
     * Fetches the work order by id. On success it opens OrderDetailsActivity with just the id, and
     * the returned data is not read.
     */
    fun getOrderInfo(id: String, sessionId: String) {
        val map: HashMap<String, String> = HashMap()
        map["id"] = id
        HttpRequest.send(this,
            RetrofitUtils.getApiServer().getStaffWorkInfo(map), object : MyObserver<OrderBeanEntity>() {
                override fun onSuccess(data: OrderBeanEntity?) {
                    val bundle = Bundle()
                    bundle.putString("id", id)
                    mystartActivity(OrderDetailsActivity::class.java, bundle)
                }

                override fun onFailure(e: Throwable?, errorMsg: String) {
                    // When the error message contains the fixed phrase checked here, the
                    // order-creation screen opens instead of showing a toast.
                    if (errorMsg.contains("工单不存在")) {
                        val bundle = Bundle()
                        bundle.putString("id", id)
                        // The contract id comes from the team's extServer JSON. If the team is
                        // missing, or its JSON lacks contractId, the exception is caught and an
                        // empty contractId is passed on.
                        val teamById = NimUIKit.getTeamProvider().getTeamById(sessionId)
                        var contractId = ""
                        try {
                            val extServer: String = teamById.extServer
                            contractId = JSONObject(extServer).getString("contractId")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        bundle.putString("contractId", contractId)
                        mystartActivity(CreatOrderActivity::class.java, bundle)
                        return
                    }
                    // Every other failure only shows the server message.
                    ToastUtils.showToast(errorMsg)
                }
            })
    }
}
