/*
 * Collects a rejection reason for an audit record and submits it. initView reads the
 * AuditBeanEntity passed by the details screen, and the submit button sends it with state "2"
 * through auditDiyAuditLog. Like its sibling screens, it registers in MyApplication.activitsList
 * and finishes every screen on that list after a successful submit, which closes the details
 * screen too.
 */
package com.zennedor.fglawstaff.activity.home

import android.text.TextUtils
import android.view.View

import com.zennedor.fglawstaff.Constants
import com.zennedor.fglawstaff.MyApplication
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.entity.AuditBeanEntity
import com.zennedor.fglawstaff.entity.EventBusBean
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.utils.IClickListener
import com.common.myapplibrary.BaseActivity
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.utils.ToastUtils

import kotlinx.android.synthetic.main.activity_home_examine_fail.*

import org.greenrobot.eventbus.EventBus

/**
 * 审核失败
 */
class ExamineFailActivity : BaseActivity() , IClickListener{

    /**
     * Set once in initView; without extras it stays null, and every request field built from it
     * becomes an empty string.
     */
    private var bean:AuditBeanEntity?= null

    override fun findViewByLayout(): Int {
        MyApplication.activitsList.add(this)
        return R.layout.activity_home_examine_fail
    }

    override fun initView() {
        setImmerseLayout(titleBar.layout_title,true)
        if (intent != null && intent.extras != null) {
            bean = intent.extras.getSerializable("data") as AuditBeanEntity
        }
    }

    override fun initData() {
    }

    override fun addListener() {
        titleBar.setLeftLayoutClickListener(this)
        btnSubmit.setOnClickListener(this)
    }

    override fun onClickView(view: View?) {
        when(view?.id) {
            R.id.btn_title_left ->finish()
            R.id.btnSubmit ->auditDiyAuditLog()
        }
    }
    /**
     * 提交案件审核结果
     */
    private fun auditDiyAuditLog() {
        // TextUtils.isEmpty only checks for null or zero length, so a reason made of spaces alone
        // still passes and is sent.
        val reason = etInputReason.text.toString()
        if (TextUtils.isEmpty(reason)) {
            ToastUtils.showToast("请输入失败理由")
            return
        }
        val hashMap = HashMap<String,String>()
        // The executor sent is the record's originator (userId), and the id is the audit log id,
        // matching what the approve path sends as "id".
        hashMap["executorId"] = bean?.userId?:""
        hashMap["id"] = bean?.logId?:""
        // State "2" marks a rejection; the approve screen sends "1".
        hashMap["state"] = "2"
        hashMap["userType"] = bean?.userType?: ""
        hashMap["verdict"] = reason // 审核意见
        HttpRequest.send(this,
            RetrofitUtils.getApiServer().auditDiyAuditLog(hashMap),
                object : MyObserver<String> (this) {
                    override fun onSuccess(data: String) {
                        ToastUtils.showToast("提交成功")
                        EventBus.getDefault().post(EventBusBean(Constants.CMD_1001))
                        // Finishing every registered screen takes the user back past the details
                        // screen after a successful rejection.
                        for (activity in MyApplication.activitsList) {
                            activity.finish()
                        }
                    }
                    override fun onFailure(e: Throwable?, errorMsg: String?) {
                        // On failure nothing is finished, so the typed reason stays on screen for
                        // another attempt.
                        ToastUtils.showToast(errorMsg)
                    }
                })
    }

    override fun onDestroy() {
        MyApplication.activitsList.remove(this)
        super.onDestroy()
    }
}
