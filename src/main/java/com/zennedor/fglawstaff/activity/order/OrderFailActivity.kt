/*
 * Lets the user refuse a work order by giving a reason. The order id comes from the launching
 * intent's "id" extra, and the reason comes from the input field. On submit, a non-empty reason is
 * sent with the id through refuseWorkOrder. Success sets result 101 and closes the screen; failure
 * shows the server's message and leaves the screen open so the user can retry.
 */
package com.zennedor.fglawstaff.activity.order

import android.text.TextUtils
import android.view.View
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.utils.IClickListener
import com.common.myapplibrary.BaseActivity
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_home_examine_fail.*

class OrderFailActivity : BaseActivity(),IClickListener {
    // Stays empty when the intent has no extras or no "id" key, and is then sent as an empty
    // workId.
    private var id:String=""
    override fun initView() {
        setImmerseLayout(titleBar.layout_title,true)
        titleBar.setTitle("审核失败")
    }
    override fun initData() {
        if(intent!=null){
            intent.extras?.run {
                id= getString("id","")
            }
        }
    }

    override fun addListener() {
        titleBar.setLeftLayoutClickListener(this)
        btnSubmit.setOnClickListener(this)
    }
    override fun findViewByLayout(): Int {
        return R.layout.activity_home_examine_fail
    }

    override fun onClickView(view: View?) {
        when(view?.id){
            R.id.btn_title_left->{
                finish()
            }
            R.id.btnSubmit->{
                submitData()
            }
        }
    }
    private fun submitData() {
        val remark = etInputReason.text.toString()
        // TextUtils.isEmpty only rejects a zero-length string, so a reason made only of spaces
        // still passes.
        if (TextUtils.isEmpty(remark)) {
            ToastUtils.showToast("请输入退回理由")
            return
        }
        val map = HashMap<String, String>()
        map["workId"] = id
        map["remark"] = remark
        HttpRequest.send(this, RetrofitUtils.getApiServer().refuseWorkOrder(map),
                object : MyObserver<String>(this) {
                    override fun onSuccess(data: String?) {
                        ToastUtils.showToast("提交成功")
                        // Result code 101 tells the launching screen that the refusal succeeded.
                        setResult(101)
                        finish()
                    }

                    override fun onFailure(e: Throwable?, errorMsg: String?) {
                        ToastUtils.showToast(errorMsg)
                    }
                })
    }

}
