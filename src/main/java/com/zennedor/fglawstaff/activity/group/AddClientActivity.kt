/*
 * Screen that adds a client account to a contract team. initData reads the contract id from the
 * launching intent. The title bar's left button closes the screen, and its second right button
 * submits. Submitting reads the typed account, refuses an empty field with a toast, then sends the
 * account and contract id through HttpRequest. On success it sets result code 101 and finishes; on
 * failure it shows the error message.
 */
package com.zennedor.fglawstaff.activity.group

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.utils.IClickListener
import com.common.myapplibrary.BaseActivity
import com.common.myapplibrary.BaseTitleBar
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.utils.ToastUtils

class AddClientActivity: BaseActivity(), IClickListener {
    /**
     * Filled from the "id" extra; stays empty when the intent has no extras, and is then sent
     * empty.
     */
    private var contractId = ""
    override fun findViewByLayout(): Int {
        return R.layout.activity_home_group_member_addclient
    }

    override fun initView() {
        setImmerseLayout(findViewById<BaseTitleBar>(R.id.titleBar).layout_title, true)
        findViewById<BaseTitleBar>(R.id.titleBar).setTitle("添加客户")
    }

    override fun initData() {
        intent?.extras?.also {
            contractId = it.getString("id","")
        }
    }

    override fun addListener() {
        findViewById<BaseTitleBar>(R.id.titleBar).apply {
            setLeftLayoutClickListener(this@AddClientActivity)
            setRightLayoutClickListener2(this@AddClientActivity)
        }
    }

    override fun onClickView(view: View?) {
        when(view?.getId()){
            R.id.btn_title_left -> finish()
            R.id.btn_title_right2 ->addTeamClient()
        }
    }

    /**
     * 添加客户
     */
    private fun addTeamClient() {
        val etInput = findViewById<EditText>(R.id.etInput)
        val userName = etInput.text.toString()
        // Only an empty field is rejected; whitespace-only input passes and is sent as typed.
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.showToast("请输入客户账号")
            return
        }
        val parms = hashMapOf(
            Pair("account" , userName),
            Pair("contractId" , contractId),
        )
        HttpRequest.send(this , RetrofitUtils.getApiServer().addTeamClient(parms),object : MyObserver<String>(this){
            override fun onSuccess(data: String?) {
                ToastUtils.showToast("添加成功")
                // Result code 101 is set only on success, so leaving through the left button or
                // after a failure keeps the default result.
                setResult(101)
                finish()
            }

            override fun onFailure(e: Throwable?, errorMsg: String?) {
                ToastUtils.showToast(errorMsg)
            }

        })
    }
}
