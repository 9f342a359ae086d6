/*
 * Lets the user pick a group from a searchable, server-fetched list and send a local file into
 * that group's chat through the NIM SDK. initData works out which file to share, creates the list
 * adapter and loads the first page. The search box, pull-to-refresh and the error-state retry all
 * go back through getContractPage, which shares pageNum and search with its callbacks. Tapping a
 * row opens showShareDialog. If the file exists, it sends a team file message and opens that
 * team's chat. getSessionList fills the same adapter from NIM recent contacts instead of the
 * server.
 */
package com.zennedor.fglawstaff.activity

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.entity.ContractInfoBeanEntity
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.nim.activity.MyTeamMessageActivity
import com.zennedor.fglawstaff.utils.FileShareUtils
import com.zennedor.fglawstaff.utils.FileUtils
import com.zennedor.fglawstaff.utils.IClickListener
import com.zennedor.fglawstaff.utils.SoftInputUtils
import com.common.myapplibrary.BaseActivity
import com.common.myapplibrary.BaseDialog
import com.common.myapplibrary.adapter.CommonRecyclerAdapter
import com.common.myapplibrary.adapter.CommonRecyclerHolder
import com.common.myapplibrary.imageload.ImageLoadUtils
import com.common.myapplibrary.loading.LoadingViewState
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.permissions.PermissionListener
import com.common.myapplibrary.permissions.PermissionsUtil
import com.common.myapplibrary.utils.ToastUtils
import com.common.myapplibrary.view.MyRecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.team.model.Team
import com.netease.nimlib.sdk.uinfo.model.UserInfo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.zy.multistatepage.MultiStateContainer
import com.zy.multistatepage.state.EmptyState
import com.zy.multistatepage.state.ErrorState
import com.zy.multistatepage.state.SuccessState
import java.io.File

/**
 * Implements IClickListener itself, so the back and clear-text buttons registered in addListener
 * are handled by onClickView.
 */
class ShareFileToolsActivity : BaseActivity(), IClickListener {
    
    /**
     * Path of the file being shared. It is empty until initData sets it, and showShareDialog reads
     * it both for the displayed name and for the File that is sent.
     */
    private var filePath = ""
    /**
     * One-based page index sent to the server. getContractPage sets it before each request, and
     * onFailure steps it back after a failed next-page load.
     */
    private var pageNum = 1
    /**
     * Text sent as searchContent. It is re-read from the input box at the start of every
     * getContractPage call.
     */
    private var search = ""
    /**
     * Created in initData. The request callbacks and getSessionList all use it, so initData must
     * run before any list load.
     */
    private lateinit var adapter: ContractListAdapter

    override fun findViewByLayout(): Int {
        return R.layout.activity_share_file_tools
    }

    override fun initView() {
        this.setImmerseLayout(findViewById(R.id.layoutTile),true)
        // Load-more is switched off here, so the pull gesture only reaches onRefresh unless it is
        // enabled again later.
        this.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
    }

    override fun initData() {
        this.adapter = ContractListAdapter(this)
        this.findViewById<MyRecyclerView>(R.id.list).adapter = this.adapter
        this.filePath = FileShareUtils.getFileUrl(this)
        // A "path" extra, when the intent carries one, replaces the path from FileShareUtils.
        this.intent?.let {
            it.extras?.let {  bundle ->
                this.filePath = bundle.getString("path",this.filePath)
            }
        }
        // The first page is requested before the storage permission dialog is answered. Both
        // permission callbacks are empty, so the list loads whether or not access is granted.
        this.getContractPage(false)
        PermissionsUtil.requestPermission(this, object : PermissionListener {
            override fun permissionGranted(permissions: Array<String>) {}
            override fun permissionDenied(permissions: Array<String>) {}
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    override fun addListener() {
        this.findViewById<ImageView>(R.id.btnBack).setOnClickListener(this)
        this.findViewById<ImageView>(R.id.btnDel).setOnClickListener(this)
        this.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A refresh always reloads page 1 using whatever text is in the search box.
                this@ShareFileToolsActivity.search = this@ShareFileToolsActivity.findViewById<EditText>(R.id.etInput).text.toString()
                this@ShareFileToolsActivity.getContractPage(false)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                this@ShareFileToolsActivity.getContractPage(true)
            }
        })
        this.findViewById<EditText>(R.id.etInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // The clear button shows only while the box has text. INVISIBLE keeps its layout
                // space, so the input does not shift.
                this@ShareFileToolsActivity.findViewById<ImageView>(R.id.btnDel).visibility = if (TextUtils.isEmpty(s)) View.INVISIBLE else View.VISIBLE
            }
            override fun afterTextChanged(p0: Editable?) {}
        })
        this.findViewById<EditText>(R.id.etInput).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's search action reloads page 1 and hides the keyboard. Other
                // actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    this@ShareFileToolsActivity.getContractPage(false)
                    SoftInputUtils.hideSoftInput(this@ShareFileToolsActivity, this@ShareFileToolsActivity.findViewById(R.id.etInput))
                    return true
                }
                return false
            }
        })
    }

    override fun onClickView(view: View?) {
        when(view?.id){
            R.id.btnBack -> { finish() }
            // Emptying the box hides the clear button through the text watcher but does not
            // reload, so the old results stay until the next search or refresh.
            R.id.btnDel -> this.findViewById<EditText>(R.id.etInput).setText("")
        }
    }

    /**
     * 分享Dialog
     */
    fun showShareDialog(bean : ContractInfoBeanEntity?){
        // The code falls back to an empty string for a null bean. It is used as the team session
        // id both for the message and for opening the chat.
        val code = bean?.code ?: ""
        val dialog = BaseDialog.creatDialog(this, R.layout.dialog_layout_share_file, Gravity.CENTER) as AlertDialog
        val ivHeader = dialog.findViewById<RoundedImageView>(R.id.ivHeader)
        val tvTitle = dialog.findViewById<TextView>(R.id.tvTitle)
        val tvFileName = dialog.findViewById<TextView>(R.id.tvFileName)
        val btnCancel = dialog.findViewById<Button>(R.id.btnCancel)
        val btnShare  = dialog.findViewById<Button>(R.id.btnShare)
        // The dialog header shows the group cover when one is set and the NIM group avatar
        // otherwise.
        if(!TextUtils.isEmpty(bean?.cover)){
            ImageLoadUtils.showImageViewCircle(this,bean?.cover,ivHeader)
        }else{
            ivHeader?.setImageResource(com.netease.nim.uikit.R.drawable.nim_avatar_group)
        }
        tvTitle.text = bean?.teamName ?:"暂无名称"

        // Only the name part of filePath is shown, after a fixed file tag.
        val fileName = FileUtils.getName(this.filePath)
        tvFileName.text = "[文件]${fileName}"
        btnCancel.setOnClickListener {
            dialog?.dismiss()
        }
        btnShare.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val file = File(this@ShareFileToolsActivity.filePath)
                // isFile is false both for a missing path and for a directory. Either case shows a
                // toast and leaves the dialog open.
                if(!file.isFile){
                    ToastUtils.showToast("分享文件不存在")
                    return
                }
                // The session type is fixed to Team, so code has to be a team id. The attachment's
                // display name is taken from the file itself.
                val message = MessageBuilder.createFileMessage(code, SessionTypeEnum.Team, file, file.name)
                // The send result is reported only through toasts and does not affect the
                // navigation below.
                NIMClient.getService(MsgService::class.java).sendMessage(message, false).setCallback(object : RequestCallback<Void> {
                    override fun onSuccess(param: Void?) {
                        ToastUtils.showToast("发送成功")
                    }
                    override fun onFailed(code: Int) {
                        ToastUtils.showToast("发送失败")
                    }
                    override fun onException(exception: Throwable?) {
                        ToastUtils.showToast("发送失败")
                    }
                })
                // The team chat opens and the dialog closes straight after sending starts, without
                // waiting for the callback, so the result toast appears over the chat.
                MyTeamMessageActivity.start(this@ShareFileToolsActivity,code,
                    NimUIKit.getCommonTeamSessionCustomization(),null,null)
                dialog?.dismiss()
            }

        })
        dialog?.show()
    }

    /**
     * 合同列表
     */
    fun getContractPage(isLoad : Boolean){
        // Examples: the first load or any refresh sets pageNum to 1, and a load-more from page 2
        // requests page 3.
        if(isLoad){
            pageNum++
        }else{
            pageNum = 1
        }
        // The full-screen loading view appears only when no pull gesture is running, so a
        // pull-to-refresh keeps the current rows on screen.
        if(RefreshState.None == this@ShareFileToolsActivity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).state){
            this@ShareFileToolsActivity.findViewById<MultiStateContainer>(R.id.multiStateContainer).show(LoadingViewState::class.java){}
        }
        // Refresh, keyboard search and retry all end up here, so each one sends the current box
        // text.
        this.search = this.findViewById<EditText>(R.id.etInput).text.toString()
        val query = HashMap<String,String>()
        query["searchContent"] = this@ShareFileToolsActivity.search
        query["pageNum"] = "${this@ShareFileToolsActivity.pageNum}"
        HttpRequest.send(this@ShareFileToolsActivity,RetrofitUtils.getApiServer().getContractPage(query),object : MyObserver<List<ContractInfoBeanEntity>>(){
            override fun onSuccess(data: List<ContractInfoBeanEntity>?) {
                this@ShareFileToolsActivity.findViewById<MultiStateContainer>(R.id.multiStateContainer).show(SuccessState::class.java){}
                this@ShareFileToolsActivity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                this@ShareFileToolsActivity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                // A next page is appended to the existing rows. Any other load replaces them.
                if(isLoad){
                    this@ShareFileToolsActivity.adapter.addData(data)
                }else{
                    this@ShareFileToolsActivity.adapter.setData(data)
                }
                // Emptiness is checked on the adapter's merged data, so an empty later page still
                // leaves the earlier rows visible.
                if(this@ShareFileToolsActivity.adapter.data.isEmpty()){
                    this@ShareFileToolsActivity.findViewById<MultiStateContainer>(R.id.multiStateContainer).show(EmptyState::class.java){}
                }
            }

            override fun onFailure(e: Throwable?, errorMsg: String?) {
                ToastUtils.showToast(errorMsg)
                this@ShareFileToolsActivity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                this@ShareFileToolsActivity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                // Example: a load-more raises pageNum from 2 to 3 and then fails. It drops back to
                // 2, so the next attempt asks for page 3 again and the shown rows stay. A failure
                // on page 1 shows an error view whose retry reloads the first page.
                if(this@ShareFileToolsActivity.pageNum != 1){
                    this@ShareFileToolsActivity.pageNum--
                }else{
                    this@ShareFileToolsActivity.findViewById<MultiStateContainer>(R.id.multiStateContainer).show(
                        ErrorState().apply {
                            retry(object : ErrorState.OnRetryClickListener {
                                override fun retry() {
                                    this@ShareFileToolsActivity.getContractPage(false)
                                }
                            })
                        })
                }
            }
        })
    }

    /**
     * Builds rows from NIM recent contacts instead of the server. Team and super-team sessions map
     * to the team's name, icon and id, and one-to-one sessions map to the user's name, avatar and
     * account.
     */
    private fun getSessionList() {
        if(RefreshState.None == this@ShareFileToolsActivity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).state){
            this@ShareFileToolsActivity.findViewById<MultiStateContainer>(R.id.multiStateContainer).show(LoadingViewState::class.java){}
        }
        NIMClient.getService(MsgService::class.java).queryRecentContacts().setCallback(object : RequestCallbackWrapper<List<RecentContact>>() {
            override fun onResult(code: Int, recents: List<RecentContact>?, exception: Throwable?) {
                // The success state and the gesture-finishing calls run before the checks, so
                // every branch leaves the spinner stopped.
                this@ShareFileToolsActivity.findViewById<MultiStateContainer>(R.id.multiStateContainer).show(SuccessState::class.java){}
                this@ShareFileToolsActivity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                this@ShareFileToolsActivity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                // Any result code other than 200, or a null list, shows the empty state and leaves
                // the adapter unchanged.
                if(code != 200 || recents == null){
                    this@ShareFileToolsActivity.findViewById<MultiStateContainer>(R.id.multiStateContainer).show(EmptyState::class.java){}
                    return
                }
                val list = ArrayList<ContractInfoBeanEntity>()
                for (contact in recents) {
                    if(contact == null) continue
                    val bean = ContractInfoBeanEntity()
                    when (contact.sessionType) {
                        SessionTypeEnum.Team, SessionTypeEnum.SUPER_TEAM -> {
                            val team: Team = NimUIKit.getTeamProvider().getTeamById(contact.contactId)
                            // Skips teams the current account is not a member of.
                            if(!team.isMyTeam) continue
                            bean.teamName = team.name
                            bean.cover = team.icon
                            bean.code = team.id
                        }
                        SessionTypeEnum.P2P -> {
                            val user: UserInfo = NimUIKit.getUserInfoProvider().getUserInfo(contact.contactId)
                            bean.teamName = user.name
                            bean.cover = user.avatar
                            bean.code = user.account
                        }
                        else -> {}
                    }
                    list.add(bean)
                }
                // The built list replaces the adapter data in one step. There is no paging here,
                // so pageNum is left alone.
                this@ShareFileToolsActivity.adapter.setData(list)
                if(this@ShareFileToolsActivity.adapter.data.isEmpty()){
                    this@ShareFileToolsActivity.findViewById<MultiStateContainer>(R.id.multiStateContainer).show(EmptyState::class.java){}
                }
            }
        })
    }

    /**
     * An inner class, so each row can call showShareDialog on the enclosing activity.
     */
    inner class ContractListAdapter(context: Context) : CommonRecyclerAdapter<ContractInfoBeanEntity>(context, R.layout.item_layout_group_contract_search) {
        override fun convert(holder: CommonRecyclerHolder?, bean: ContractInfoBeanEntity?) {
            // The listener is set again on every bind, so a recycled row opens the dialog for the
            // bean it now shows.
            holder?.getView<RelativeLayout>(R.id.layoutTeam)?.setOnClickListener(object : IClickListener {
                override fun onClickView(view: View?) {
                    this@ShareFileToolsActivity.showShareDialog(bean)
                }
            })
            bean?.let {
                if(!TextUtils.isEmpty(bean.cover)){
                    holder?.setCircularImageByUrl(R.id.ivHeader,bean.cover)
                }else{
                    holder?.setImageResource(R.id.ivHeader,com.netease.nim.uikit.R.drawable.nim_avatar_group)
                }
                // The title uses teamName first, then serName, then a fixed placeholder.
                holder?.setText(R.id.tvTitle, bean.teamName ?: bean.serName  ?:"暂无名称")
            }
        }

    }
}
