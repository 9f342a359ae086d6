/*
 * Shows the members of one contract's team in a pull-to-refresh list, fetched by the contract id
 * taken from the launching intent's "id" extra. initData builds the popup and adapter, reads the
 * id and makes the first request. addListener then wires the title bar, the popup choices and
 * pull-to-refresh. getTeamMember switches the multi-state container between loading, success,
 * empty and error. Both add screens are started with request code 101, and onActivityResult
 * reloads the list when 101 comes back as the result. A row's delete action posts a removal and
 * drops that row locally on success.
 */
package com.zennedor.fglawstaff.activity.group

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.entity.TeamMemberBeanEntity
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.utils.IClickListener
import com.zennedor.fglawstaff.view.PopupMemberMore
import com.common.myapplibrary.BaseActivity
import com.common.myapplibrary.adapter.CommonRecyclerAdapter
import com.common.myapplibrary.adapter.CommonRecyclerHolder
import com.common.myapplibrary.gson.GsonUtils
import com.common.myapplibrary.loading.LoadingViewState
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.utils.SharedPreferencesUtils
import com.common.myapplibrary.utils.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.zy.multistatepage.state.EmptyState
import com.zy.multistatepage.state.ErrorState
import com.zy.multistatepage.state.SuccessState
import kotlinx.android.synthetic.main.activity_home_group_member_list.*

/**
 * 团队成员
 */
class MemberListActivity : BaseActivity(), IClickListener {

    private lateinit var adapter: MemberListAdapter
    // Sent as "contractId" on every fetch; stays "" when the intent carries no extras or no "id"
    // key.
    private var id: String = ""
    private lateinit var popupMore : PopupMemberMore

    override fun findViewByLayout(): Int {
        return R.layout.activity_home_group_member_list
    }

    override fun initView() {
        setImmerseLayout(titleBar.layout_title, true)
        refreshLayout.setEnableLoadMore(false)
    }
    override fun initData() {
        popupMore = PopupMemberMore(this)
        adapter = MemberListAdapter(this)
        list.adapter = adapter
        if (intent!=null){
            intent.extras?.let {
                id = it.getString("id","")
            }
        }
        val userType = SharedPreferencesUtils.getParam("userType", "")
        // Attorney users get the right title button hidden, which is the only way to open the
        // add-member popup.
        if ("attorney" == userType) {
            titleBar.setRightLayoutVisibility(View.INVISIBLE)
        }

        getTeamMember()
    }

    override fun addListener() {
        titleBar.setLeftLayoutClickListener(this)
        titleBar.setRightLayoutClickListener(this)

        // popupMore is lateinit and assigned in initData, so reaching this line before initData
        // would throw rather than fail the check.
        if (popupMore != null) {
            popupMore.setOnSelectCallback(object : PopupMemberMore.OnSelectCallback {
                override fun onClick(str: String) {
                    popupMore.dismiss()
                    // Matches the popup's label text, so these strings must equal the labels
                    // PopupMemberMore passes to onClick exactly.
                    when (str) {
                        "添加队员" -> {
                            // Passes on this screen's own extras, including "id", plus the ids of
                            // the members listed now ("a,b,"). Without incoming extras the bundle
                            // is null and no ids are passed.
                            var bundle = intent?.extras
                            bundle?.putString("menberIds",adapter.data.joinToString("") { "${it.userId}," })
                            mystartActivityForResult(AddTeamActivity::class.java,bundle,101)
                        }
                        "添加客户" -> mystartActivityForResult(AddClientActivity::class.java,intent?.extras,101)
                    }
                }
            })
        }

        refreshLayout.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getTeamMember()
            }
        })

    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btn_title_left -> finish()
            R.id.btn_title_right -> {
                // Toggles the popup: a second tap on the right button closes it instead of opening
                // another.
                if (popupMore != null && popupMore.isShowing){
                    popupMore.dismiss()
                }else{
                    popupMore.showPopupWindow(titleBar.layout_title)
                }
            }
        }
    }

    /**
     * 获取某联合办案中群聊的成员
     */
    private fun getTeamMember() {
        // The full-screen loading view appears only when no pull-to-refresh is running, as on the
        // first load or a retry. During a pull the refresh header shows progress instead.
        if (RefreshState.None == refreshLayout.state)
            multiStateContainer.show<LoadingViewState> { }
        val map = HashMap<String, String>()
        map["contractId"] = id
        HttpRequest.send(this, RetrofitUtils.getApiServer().getTeamMember(map),
            object : MyObserver<List<TeamMemberBeanEntity>>() {
                override fun onSuccess(data: List<TeamMemberBeanEntity>) {
                    refreshLayout.finishRefresh()
                    adapter.setData(data)
                    // Success is shown first and then replaced by the empty view when the server
                    // returned no rows.
                    multiStateContainer.show<SuccessState>{}
                    if (adapter.itemCount <= 0)
                        multiStateContainer.show<EmptyState>{}
                }

                override fun onFailure(e: Throwable?, errorMsg: String?) {
                    refreshLayout.finishRefresh()
                    // Retry calls getTeamMember again, which shows the loading view because no
                    // refresh is in progress.
                    multiStateContainer.show(ErrorState().apply {
                        retry(object : ErrorState.OnRetryClickListener {
                            override fun retry() {
                                getTeamMember()
                            }
                        })
                    })
                }
            })
    }

    /**
     * 移除群队员
     */
    private fun removeTeamMember(bean:TeamMemberBeanEntity?) {

        // The body is a JSON array holding one object, e.g. [{"contractId":"c1","userId":"u1"}]. A
        // null bean sends empty strings for both fields.
        val listJson = ArrayList<HashMap<String, String>>()
        listJson.add(HashMap<String, String>().apply {
            put("contractId",bean?.contractId ?:"")
            put("userId",bean?.userId?:"")
        })
        val json = GsonUtils.gsonToString(listJson)
        HttpRequest.send(this, RetrofitUtils.getApiServer().removeTeamMember(json),
            object : MyObserver<String>() {
                override fun onSuccess(data: String) {
                    // The row is removed from the local list without refetching, matched against
                    // the same bean instance the adapter bound.
                    adapter.data.remove(bean)
                    adapter.notifyDataSetChanged()
                    ToastUtils.showToast("移除成功")
                }

                override fun onFailure(e: Throwable?, errorMsg: String?) {
                    ToastUtils.showToast(errorMsg)
                }
            })
    }

    // Inner class so that each row's delete click can call the activity's removeTeamMember.
    private inner class MemberListAdapter(context: Context) : CommonRecyclerAdapter<TeamMemberBeanEntity>(context, R.layout.item_layout_group_merber) {
        override fun convert(holder: CommonRecyclerHolder?, bean: TeamMemberBeanEntity?) {
            if (bean != null) {

                holder?.setCircularImageByUrl(R.id.iv_image, bean.headImg)
                holder?.setText(R.id.tv_name, bean.nickname)
                val tv_type = holder?.getView(R.id.tv_type) as TextView?
                tv_type?.text = bean.position
                val tv_delete = holder?.getView(R.id.tv_delete) as TextView?
                val userType = SharedPreferencesUtils.getParam("userType", "")
                // Delete shows only for "pm" users, and only on rows at position 2 or later, so
                // the first two rows (0 and 1) never offer it. A null holder counts as position 0
                // and stays hidden.
                tv_delete?.visibility = if (userType == "pm" && (holder?.listPosition ?: 0) >= 2) View.VISIBLE else View.GONE
                // A new listener is set on each bind, so a recycled row always removes the bean it
                // currently shows.
                tv_delete?.setOnClickListener(object :IClickListener{
                    override fun onClickView(view: View?) {
                        removeTeamMember(bean)
                    }
                })
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both codes must be 101: the add screen has to return 101 itself, so a standard RESULT_OK
        // (-1) does not trigger a reload.
        if (101 == requestCode && 101 == resultCode){
            getTeamMember()
        }
    }
}
