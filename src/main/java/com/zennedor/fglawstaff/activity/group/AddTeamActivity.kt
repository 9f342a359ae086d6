/*
 * Lets the user pick one person from a supervisor's team list, give them a job title, and add them
 * to a contract's team on the server. initData reads the contract id and the comma-separated ids
 * of people already on the team from the intent extras, then getTeamMemberList fills
 * MemberListAdapter. Rows whose id is in that list get an invisible checkbox. The picked row index
 * is kept in postion, which the adapter's click handlers, the confirm button in onClickView and
 * each list reload all share. Confirming sends the row through addTeamMember, which on success
 * sets result code 101 and closes the screen.
 */
package com.zennedor.fglawstaff.activity.group

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.CheckedTextView
import android.widget.RelativeLayout
import android.widget.TextView

import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.entity.LegalTeamMemberBeanEntity
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.utils.IClickListener
import com.zennedor.fglawstaff.utils.SelectPickeUtils
import com.common.myapplibrary.BaseActivity
import com.common.myapplibrary.adapter.CommonRecyclerAdapter
import com.common.myapplibrary.adapter.CommonRecyclerHolder
import com.common.myapplibrary.gson.GsonUtils
import com.common.myapplibrary.loading.LoadingViewState
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.utils.LogUtil
import com.common.myapplibrary.utils.SharedPreferencesUtils
import com.common.myapplibrary.utils.ToastUtils
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.zy.multistatepage.state.EmptyState
import com.zy.multistatepage.state.ErrorState
import com.zy.multistatepage.state.SuccessState
import kotlinx.android.synthetic.main.activity_home_group_member_addteam.*

class AddTeamActivity : BaseActivity(),IClickListener {

    // Contract id from the "id" extra, sent as contractId; stays empty when the extra is missing.
    private var id = ""
    //已有成员的 id，用来隐藏已有的人
    private var menberIds = ""
    // Adapter index of the picked row, or -1 when none is picked. Only one row can be checked,
    // because every row compares its own index against this single value.
    var postion=-1
    private lateinit var adapter : MemberListAdapter
    override fun initView() {
        setImmerseLayout(titleBar.layout_title,true)

        // Only pull-to-refresh is used; the whole list arrives in one request.
        refreshLayout.setEnableLoadMore(false)

    }

    override fun initData() {
        // Created before the extras are read, but rows are only bound after the list request
        // returns, and by then menberIds is already set.
        adapter = MemberListAdapter(this)
        list.apply {
            adapter = this@AddTeamActivity.adapter
        }
        intent?.let {
            val bundle = it.extras
            bundle?.let {
                id = bundle.getString("id","")
                menberIds= bundle.getString("menberIds","")
                LogUtil.v("TAG--",menberIds)
            }
        }
        getTeamMemberList()

    }

    override fun addListener() {
        titleBar.setLeftLayoutClickListener(this)
        titleBar.setRightLayoutClickListener2(this)
        // A pull reloads the whole list, which also clears the current pick.
        refreshLayout.setOnRefreshListener{
            getTeamMemberList()
        }

    }

    override fun onClickView(view: View?) {
        when(view?.id){
            R.id.btn_title_left ->finish()

            R.id.btn_title_right2 ->{
                // Guards the lookup below, since adapter.data[-1] would fail when nothing is
                // picked.
                if (-1==postion){
                    ToastUtils.showToast("请选择添加的人员")
                    return
                }
                //获取选择的 item
                val itemData = adapter.data.get(postion)
                //获取选择的position
                if (TextUtils.isEmpty(itemData?.position)
                    ||"选择职位"==itemData?.position){
                    // Rows whose job was never set, or that still hold the placeholder text, are
                    // rejected before any request is sent.
                    ToastUtils.showToast("请选择职位")
                    return
                }
                addTeamMember(itemData)
            }

        }
    }


     // Inner so it can read and write the activity's postion and menberIds.
     inner class MemberListAdapter(context: Context)
        : CommonRecyclerAdapter<LegalTeamMemberBeanEntity>(context, R.layout.item_layout_group_merber_addteam){
        override fun convert(holder: CommonRecyclerHolder?, bean: LegalTeamMemberBeanEntity?) {
            val ll_parent = holder?.getView(R.id.ll_parent) as RelativeLayout?
            val tv_job = holder?.getView(R.id.tvJob) as TextView?
            val ctvChoice = holder?.getView(R.id.ctvChoice) as CheckedTextView?
            tv_job?.text =  bean?.position
            // Each rebind works out the check from postion, so after notifyDataSetChanged only the
            // matching row stays checked; for example, picking row 3 and then row 5 unchecks row
            // 3.
            ctvChoice?.isChecked = (holder != null && postion == holder.listPosition)
            ctvChoice?.setOnClickListener{
                // layoutPosition is the row's current place in the list; the value falls back to 0
                // only when holder is null.
                postion = holder?.layoutPosition?:0
                notifyDataSetChanged()
            }
              // The chosen title is written into the bean itself, so it survives scrolling and
              // onClickView reads it back from adapter.data.
              tv_job?.setOnClickListener {
                       jobDialog(bean)
              }

             bean?.let {
                 holder?.setCircularImageByUrl(R.id.iv_head, it.headImg)
                 holder?.setText(R.id.tv_name, it.nickname)
                 val tv_type = holder?.getView(R.id.tv_type) as TextView?
                 when (it.userType) {
                     "agency" -> tv_type?.text = "代理"
                     "pm" -> tv_type?.text = "主管"
                     "legal" -> tv_type?.text = "法务"
                     "attorney" -> tv_type?.text = "律师"
                     "assistant" -> tv_type?.text = "助理"
                     else -> tv_type?.text = "未知"
                 }
                 // Reset first because row views are recycled, and a view last used for an
                 // existing member would otherwise keep its hidden checkbox.
                 ctvChoice?.visibility=View.VISIBLE
                 // INVISIBLE rather than GONE keeps the checkbox's space in the row while making
                 // existing members unpickable.
                 menberIds.split(",").forEach { memberId ->
                     if (memberId== it.id){
                         ctvChoice?.visibility=View.INVISIBLE
                     }
                 }

             }
         }
    }
    // Shows a wheel of fixed job titles; choosing index 2, for example, sets bean.position to "律师"
    // and redraws the list.
    fun jobDialog(
        bean: LegalTeamMemberBeanEntity?
    ){
        //可选的职位
      val jobItems = arrayListOf("法务","质检", "律师",
            "合同专员", "律师函专员",
            "文书专员", "案件专员"
        )
        val pvOptions = SelectPickeUtils.getInstance(this)
            .showPickerView("选择",jobItems){
                    options1: Int, _: Int, _: Int, _: View? ->
                bean?.position = jobItems[options1]
                adapter.notifyDataSetChanged()
            }
        // Pre-selects the bean's current title; indexOf gives -1 when the title is the placeholder
        // or not in the list.
        pvOptions.setSelectOptions( jobItems.indexOf(bean?.position))
    }


    /**
     *获取团队成员
     */
     fun getTeamMemberList() {
        // The loading overlay shows only on first load or retry, not during a pull-to-refresh,
        // which has its own indicator.
        if (RefreshState.None == refreshLayout.state)
            multiStateContainer.show(LoadingViewState::class.java, true) {
            }
        // A "pm" user fetches their own team by their stored id; any other user type uses the
        // stored pmId.
        val pmId =   if(SharedPreferencesUtils.getParam("userType", "") as String=="pm"){
            SharedPreferencesUtils.getParam("id", "") as String
        }else{
            SharedPreferencesUtils.getParam("pmId", "") as String
        }
        val memberMap = hashMapOf<String,String>()
        memberMap["pmId"] = pmId

        HttpRequest.send(this, RetrofitUtils.getApiServer().getTeamMemberList(memberMap),
            object : MyObserver<List<LegalTeamMemberBeanEntity>>() {
                override fun onSuccess(data: List<LegalTeamMemberBeanEntity>) {
                    refreshLayout.finishRefresh()
                    // A new list drops the picked row, whose index may now point elsewhere.
                    postion = -1
                    adapter.data = data
                    multiStateContainer.show(SuccessState::class.java, true) {
                    }
                    // Success is shown first, then replaced by the empty view when the server
                    // returns no members.
                    if (adapter.itemCount <= 0) {
                        multiStateContainer.show(EmptyState::class.java, true) {

                        }
                    }
                }

                // Ends the refresh spinner and shows an error view whose retry calls
                // getTeamMemberList again.
                override fun onFailure(e: Throwable?, errorMsg: String?) {
                    ToastUtils.showToast(errorMsg)
                    refreshLayout?.finishRefresh()
                    // ErrorState的重新加载按钮被点击了
                    multiStateContainer.show(ErrorState().apply {
                        retry {
                            getTeamMemberList()
                        }
                    })

                }
            })
    }

    /**
     * 组建团队 添加成员
     */
    private fun addTeamMember(
        bean: LegalTeamMemberBeanEntity?,
    ) {
        // The request body is a JSON array of member maps, here with exactly one entry; null bean
        // fields are sent as empty strings.
        val members = mutableListOf<MutableMap<String,String>>()
        val memberMap = hashMapOf<String,String>()
        memberMap["contractId"] = id
        memberMap["position"] = bean?.position?:""
        memberMap["userId"] = bean?.id?:""
        members.add(memberMap)
        val upData = GsonUtils.gsonToString(members)
        HttpRequest.send(this, RetrofitUtils.getApiServer().addTeamMember(upData),
            object : MyObserver<String>(this) {
                override fun onSuccess(data: String) {
                    ToastUtils.showToast("添加成功")
                    // Result code 101 tells the caller that a member was added. On failure only a
                    // toast appears and the screen stays open for another try.
                    setResult(101)
                    finish()
                }

                override fun onFailure(e: Throwable?, errorMsg: String?) {
                    ToastUtils.showToast(errorMsg)
                }
            })
    }

    // Layout whose views the synthetic accessors such as titleBar, list and refreshLayout refer
    // to.
    override fun findViewByLayout(): Int {
        return  R.layout.activity_home_group_member_addteam
    }
}
