/*
 * Approves an audit record and hands it on to a chosen person. initData takes the log id passed by
 * the details screen. The choose button or the account field opens ChoicePersonalActivity, and
 * onActivityResult stores the picked person's id and role. auditDiyAuditLog then submits state "1"
 * with that executor, a remark and the next node chosen by the radio button. The picker must be
 * used before submitting, since an empty executorId blocks the request, and on success every
 * screen in MyApplication.activitsList is finished.
 */
package com.zennedor.fglawstaff.activity.home

import android.content.Intent
import android.text.TextUtils
import android.view.View

import com.zennedor.fglawstaff.Constants
import com.zennedor.fglawstaff.MyApplication
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.entity.EventBusBean
import com.zennedor.fglawstaff.entity.ExecutorBeanEntity
import com.zennedor.fglawstaff.fragment.ExamineChoiceFragment
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.utils.IClickListener
import com.common.myapplibrary.BaseActivity
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.utils.ToastUtils

import kotlinx.android.synthetic.main.activity_home_examine_success.*

import org.greenrobot.eventbus.EventBus

/**
 * 审核成功
 */
class ExamineSuccessActivity : BaseActivity() , IClickListener {

    /**
     * Audit log id from the "id" extra; stays empty when the activity is started without extras.
     */
    private var logId = ""
    /**
     * Filled only by a picker result and empty until then, which stops submission.
     */
    private var executorId = ""
    /**
     * Role code for the picked person, derived from the role label the picker returns.
     */
    private var userType = ""


    override fun findViewByLayout(): Int {

        MyApplication.activitsList.add(this)
        return R.layout.activity_home_examine_success
    }

    override fun initView() {
        setImmerseLayout(titleBar.layout_title,true)
    }

    override fun initData() {
        if (intent != null && intent.extras != null) {
            logId = intent.extras.getString("id","")
        }
    }

    override fun addListener() {
        titleBar.setLeftLayoutClickListener(this)
        btnSubmit.setOnClickListener(this)
        btnChoice.setOnClickListener(this)
        etInput.setOnClickListener(this)
    }

    override fun onClickView(view: View?) {
        when(view?.id) {
            R.id.btn_title_left ->finish()
            R.id.btnSubmit ->auditDiyAuditLog()
            // Both the button and the account field open the picker with request code 101, which
            // onActivityResult matches.
            R.id.btnChoice,R.id.etInput ->mystartActivityForResult(ChoicePersonalActivity::class.java,101)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a reply to request 101 with result code 102 is used; a cancel or any other code
        // leaves the current selection as it was.
        if (101 == requestCode && 102 == resultCode) {
            if (data != null) {
                val bundle = data.extras
                if (bundle != null) {
                    val entity = bundle.getSerializable("data")
                    // The "type" string is the role's display label; it is shown as is and
                    // converted to a code for the request.
                    val type =  bundle.getString("type","")
                    if (entity != null) {
                        val bean = entity as ExecutorBeanEntity
                        executorId = bean.id ?: ""
                        // The role sent with the result is the picked person's, from the picker's tab.
                        userType = ExamineChoiceFragment.userTypeOf(type)
                        tvName.text = bean.nickname
                        tvRole.text = type
                        etInput.text = bean.account
                        layoutUser.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * 提交案件审核结果
     */
    private fun auditDiyAuditLog() {
        // Remarks are optional but an executor is not, so without one no request is sent.
        if (TextUtils.isEmpty(executorId)) {
            ToastUtils.showToast("请选择执行人")
            return
        }
        // Checking the audit option sends the case on to another audit step; otherwise it goes to
        // execution.
        val nextNode = if (rbShenhe.isChecked) {"audit" } else { "execute" } //映射到下一节点
        val remarks = etInputRemarks.text.toString()
        val hashMap = HashMap<String,String>()
        hashMap["executorId"] = executorId
        hashMap["id"] = logId
        hashMap["state"] = "1" // 1执行成功  2驳回
        hashMap["userType"] = userType
        hashMap["verdict"] = remarks // 审核意见
        hashMap["next"] = nextNode
        HttpRequest.send(this,
            RetrofitUtils.getApiServer().auditDiyAuditLog(hashMap),
                object : MyObserver<String> (this) {
                    override fun onSuccess(data: String) {
                        ToastUtils.showToast("提交成功")
                        EventBus.getDefault().post(EventBusBean(Constants.CMD_1001))
                        // Closes the details screen and this one together after a successful
                        // approval.
                        for (activity in MyApplication.activitsList) {
                            activity.finish()
                        }
                    }
                    override fun onFailure(e: Throwable?, errorMsg: String?) {
                        ToastUtils.showToast(errorMsg)
                    }
                })
    }

    override fun onDestroy() {
        MyApplication.activitsList.remove(this)
        super.onDestroy()
    }

}
