/*
 * Resets a staff account's password through a phone verification code. getCode checks the number,
 * requests a code and starts a 60-second countdown that keeps the code button disabled. The server
 * reply has the form "time_code", and its first part is kept in the time field. submitDate checks
 * the form fields, hashes the password with MD5 and sends the stored time joined to the typed
 * code. The two requests are linked only by time, which stays empty until a getCode reply contains
 * an underscore.
 */
package com.zennedor.fglawstaff.activity

import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.zennedor.fglawstaff.MyApplication
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.utils.IClickListener
import com.common.myapplibrary.BaseActivity
import com.common.myapplibrary.BaseTitleBar
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.utils.MD5Utils
import com.common.myapplibrary.utils.ToastUtils
import com.common.myapplibrary.utils.Verify

class ForgetPswActivity : BaseActivity(), IClickListener {

    /**
     * Created in initData and cancelled in onDestroy, so initData must run first.
     */
    private lateinit var timeCount: TimeCount
    /**
     * The first part of the last code reply, prepended to the typed code on submit.
     */
    private var time: String = ""

    override fun findViewByLayout(): Int = R.layout.activity_forgetpsw

    override fun initView() {
        setImmerseLayout(findViewById<BaseTitleBar>(R.id.titleBar).layout_title, true)
    }

    override fun initData() {
        // 60000 ms in total with a tick every 1000 ms.
        timeCount = TimeCount(this, 60 * 1000, 1 * 1000)
    }

    override fun addListener() {
        findViewById<BaseTitleBar>(R.id.titleBar).setLeftLayoutClickListener(this)
        findViewById<TextView>(R.id.btnCode).setOnClickListener(this)
        findViewById<Button>(R.id.btnSubmit).setOnClickListener(this)
    }

    /**
     * Dispatches clicks from the title-bar back button, the code button and the submit button.
     */
    override fun onClickView(view: View?) {
        when(view?.id) {
            R.id.btn_title_left -> {
                finish()
            }
            R.id.btnCode -> {
                getCode()
            }
            R.id.btnSubmit -> {
                submitDate()
            }
        }
    }
    /**
     * 类描述:倒计时类
     */
    class TimeCount(private val activity: ForgetPswActivity, millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * Restores the original label and re-enables the button when the countdown ends.
         */
        override fun onFinish() {
            activity.findViewById<TextView>(R.id.btnCode).text = "获取验证码"
            activity.findViewById<TextView>(R.id.btnCode).isEnabled = true
        }

        /**
         * The seconds use integer division, so 42500 ms left shows "42秒". The button is disabled
         * again on each tick.
         */
        override fun onTick(millisUntilFinished: Long) {
            activity.findViewById<TextView>(R.id.btnCode).isEnabled = false
            activity.findViewById<TextView>(R.id.btnCode).text = "${millisUntilFinished / 1000}秒"
        }
    }

    private fun getCode() {
        val phone = findViewById<EditText>(R.id.etInputNum).text.toString()
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("请输入手机号")
            return
        } else if (!Verify.isMobileNum(phone)) {
            ToastUtils.showToast("请输入正确的手机号")
            return
        }
        // Sends the phone as account with hasAccount "true" and userType "staff".
        val data: HashMap<String, String> = HashMap()
        data["account"] = phone
        data["hasAccount"] = "true";
        data["userType"] = "staff"

        HttpRequest.send(this, RetrofitUtils.getApiServer().getCode(data), object : MyObserver<String>(this) {
            override fun onSuccess(data: String?) {
                // A reply such as "T_1234" sets time to "T". In debug builds, "1234" is also
                // filled into the code box. A reply without "_" leaves time unchanged, yet the
                // countdown still starts.
                val splitResult = data?.split("_")
                if (splitResult != null && splitResult.size > 1) {
                    time = splitResult[0]
                    if (MyApplication.ISDEBUG) {
                        findViewById<EditText>(R.id.etInputCode).setText(splitResult[1])
                    }
                }
                timeCount.start()
            }

            override fun onFailure(e: Throwable?, errorMsg: String?) {
                ToastUtils.showToast(errorMsg)
            }
        })
    }
    /**
     * The checks run in order, and the first failing one shows its toast and stops the submit.
     */
    private fun submitDate() {
        val account = findViewById<EditText>(R.id.etInputNum).text.toString()
        val code = findViewById<EditText>(R.id.etInputCode).text.toString()
        val psw1 = findViewById<EditText>(R.id.etInputPsw).text.toString()
        val psw2 = findViewById<EditText>(R.id.etInputPsw2).text.toString()

        if (TextUtils.isEmpty(account)) {
            ToastUtils.showToast("请输入账号")
            return
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast("请输入验证码")
            return
        } else if (TextUtils.isEmpty(psw1)) {
            ToastUtils.showToast("请输入密码")
            return
        } else if (TextUtils.isEmpty(psw2)) {
            ToastUtils.showToast("请输入确认密码")
            return
        } else if (psw1 != psw2) {
            ToastUtils.showToast("两次输入密码不一致")
            return
        } else if (!Verify.checkPassword(psw1)) {
            ToastUtils.showToast("密码为6-18位数字及字母组合")
            return
        }

        val data: HashMap<String, String> = HashMap()

        data["account"] = account
        // Only the MD5 hash of the password is sent.
        val md5Pwd = MD5Utils.MD5(psw1)
        data["password"] = md5Pwd
        data["userType"] = "staff"
        // With time "T" and code "1234", the value becomes "T_1234".
        data["securityCode"] = "${time}_${code}"

        HttpRequest.send(this, RetrofitUtils.getApiServer().changePassword(data), object : MyObserver<Any>(this) {
            override fun onSuccess(data: Any?) {
                ToastUtils.showToast("密码修改成功")
                finish()
            }

            override fun onFailure(e: Throwable?, errorMsg: String?) {
                ToastUtils.showToast(errorMsg)
            }
        })
    }

    override fun onDestroy() {
        // Cancelling first stops onTick and onFinish from touching the button after the activity
        // is destroyed.
        timeCount.cancel()
        super.onDestroy()
    }
}
