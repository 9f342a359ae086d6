/*
 * Collects the text of a new contract log entry and submits it for the contract named by the
 * launching "id" extra. The submit button calls addLogList, which stops with a toast on empty
 * input and otherwise sends the content and contractId. On success it sets result code 101 and
 * finishes, the signal the list screen waits for before reloading; on failure the screen stays
 * open with the error shown.
 */
package com.zennedor.fglawstaff.activity.v2

import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.common.myapplibrary.BaseActivity
import com.common.myapplibrary.BaseTitleBar
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.utils.ToastUtils

/**
 * @Description:合同日志添加
 */
class ContractLogAddActivity : BaseActivity() {
    override fun initView() {
        setImmerseLayout(findViewById<BaseTitleBar>(R.id.titleBar).layout_title, true)
    }

    override fun initData() {

    }

    override fun addListener() {
        findViewById<BaseTitleBar>(R.id.titleBar).setLeftLayoutClickListener { finish() }
        findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            addLogList()
        }
    }

    private fun addLogList() {
        // Read at submit time; a missing extra is sent as an empty contractId.
        val contractId = intent?.extras?.getString("id", "")
        val content: String = findViewById<EditText>(R.id.etInputLog).text.toString()
        // Only zero-length text is rejected; whitespace-only input is sent.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast("请输入日志内容")
            return
        }
        val params: HashMap<String, String> = HashMap()
        params["content"] = content
        params["contractId"] = contractId ?: ""

        HttpRequest.send(
            this,
            RetrofitUtils.getApiServer().getContractAddLog(params),
            object : MyObserver<String>(this) {
                override fun onSuccess(data: String?) {
                    ToastUtils.showToast("添加成功")
                    // This code must equal the 101 that ContractLogActivity checks in
                    // onActivityResult.
                    setResult(101)
                    finish()
                }

                override fun onFailure(e: Throwable?, errorMsg: String?) {
                    ToastUtils.showToast(errorMsg)
                }
            })
    }

    override fun findViewByLayout(): Int {
        return R.layout.activity_v2_contract_log_add
    }
}
