/*
 * Shows the staff login screen, or skips straight to MainActivity when shared preferences already
 * hold a non-empty token. The base class drives setup through initView, initData and addListener;
 * initView builds the agreement line with two clickable links, and addListener sends button clicks
 * to onClickView. A login click checks the agreement box, the phone number and the password, then
 * posts the MD5 of the password to the login API. On success the returned account and profile
 * fields go to shared preferences, push tags and alias are set, the NIM login starts, and
 * MainActivity opens.
 */
package com.zennedor.fglawstaff.activity

import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import androidx.core.content.ContextCompat

import cn.jpush.android.api.JPushInterface

import com.zennedor.fglawstaff.Constants
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.entity.LoginBeanEntity
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.nim.DemoCache
import com.zennedor.fglawstaff.nim.preference.Preferences
import com.zennedor.fglawstaff.utils.IClickListener
import com.common.myapplibrary.BaseActivity
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.utils.MD5Utils
import com.common.myapplibrary.utils.SharedPreferencesUtils
import com.common.myapplibrary.utils.ToastUtils
import com.common.myapplibrary.utils.Verify
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.LoginInfo

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(), IClickListener {

    override fun initView() {
        setImmerseLayout(true)
        initLabel()
    }

    override fun initData() {
        // The token is the one that login() writes. The empty default means no saved session, so
        // the screen stays. Any non-empty value counts as logged in, because nothing here checks
        // it with the server.
        val token = SharedPreferencesUtils.getParam("token", "") as String
        if (!TextUtils.isEmpty(token)) {

            // finish() takes this screen off the back stack, so pressing Back in MainActivity does
            // not return here.
            mystartActivity(MainActivity::class.java)
            finish()
        }
    }

    override fun addListener() {
        btnLogin.setOnClickListener(this)
        btnForgetPsw.setOnClickListener(this)
        btnDel.setOnClickListener(this)
        // Only onTextChanged does work. The clear button shows whenever the account field has text
        // and becomes INVISIBLE, keeping its layout space, when the field is empty.
        etInputNum.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                btnDel.visibility = if (TextUtils.isEmpty(s)) View.INVISIBLE else View.VISIBLE
            }

        })
    }

    // Builds a plain prefix, then a clickable service-agreement span, a connector, and a clickable
    // privacy span. Each span covers its whole string, so the full bracketed title is tappable.
    private fun initLabel() {
        val agreement = "我已阅读并同意"
        tvAgreement.text = agreement
        //服务协议
        val agreementText = "《服务协议》"
        val agreementSpan = SpannableString(agreementText)
        //添加点击事件
        agreementSpan.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // A transparent highlight stops a tap from leaving a colored background on the
                // link text.
                tvAgreement.setHighlightColor(ContextCompat.getColor(this@LoginActivity, android.R.color.transparent))
                val bundle = Bundle()
                bundle.putString("title", "服务协议")
                // Both links pass the same type and differ only in title and key. WebActivity
                // receives all three through the bundle.
                bundle.putString("type", "staff_paction")
                bundle.putString("key", "员工端服务协议")
                mystartActivity(WebActivity::class.java, bundle)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Runs after super, so it replaces the default link styling: no underline, and the
                // theme color.
                ds.isUnderlineText = false
                ds.color = ContextCompat.getColor(this@LoginActivity, R.color.theme)
            }
        }, 0, agreementSpan.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvAgreement.append(agreementSpan)
        val link = " 和 "
        tvAgreement.append(link)
        //隐私政策
        val privacyText = "《隐私政策》"
        val privacySpan = SpannableString(privacyText)
        privacySpan.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                tvAgreement.setHighlightColor(ContextCompat.getColor(this@LoginActivity, android.R.color.transparent))
                val bundle = Bundle()
                bundle.putString("title", "隐私政策")
                bundle.putString("type", "staff_paction")
                bundle.putString("key", "员工端隐私政策")
                mystartActivity(WebActivity::class.java, bundle)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = ContextCompat.getColor(this@LoginActivity, R.color.theme)
            }
        }, 0, privacySpan.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvAgreement.append(privacySpan)
        // Without LinkMovementMethod, taps never reach ClickableSpan.onClick. Long-click is turned
        // off so a long press on the links is not handled as a long click.
        tvAgreement.movementMethod = LinkMovementMethod.getInstance()
        tvAgreement.isLongClickable = false

    }

    override fun onClickView(view: View?) {
        // view may be null. A null id matches no branch, so nothing happens.
        when (view?.id) {
            R.id.btnDel -> etInputNum.setText("")
            R.id.btnForgetPsw -> mystartActivity(ForgetPswActivity::class.java)
            R.id.btnLogin -> login()
        }
    }

    /**
     * 账号密码登录
     */
    private fun login() {
        val account = etInputNum.text.toString()
        val psw = etInputPsw.text.toString()
        // The checks run in order and stop at the first failure, so only one toast shows:
        // agreement checkbox, empty account, phone-number format, empty password.
        if (!tvAgreement.isChecked){
            ToastUtils.showToast("请先阅读并同意《用户协议》和《隐私政策》")
            return
        }
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showToast("请输入登录账号")
            return
        }
        if (!Verify.isMobileNum(account)) {
            ToastUtils.showToast("请输入正确的手机号")
            return
        }
        if (TextUtils.isEmpty(psw)) {
            ToastUtils.showToast("请输入密码")
            return
        }
        val params = HashMap<String, String>()
        params["account"] = account
        // Only the MD5 digest of the password goes into params; the plain text is never sent.
        params["password"] = MD5Utils.MD5(psw)
        params["userType"] = "staff"

        // The server's error message is shown unchanged on failure.
        HttpRequest.send(this,RetrofitUtils.getApiServer().login(params), object : MyObserver<LoginBeanEntity>(this) {
            override fun onSuccess(data: LoginBeanEntity?) {
                // A null body skips all storage but still opens MainActivity below. No token is
                // then saved, so the next launch comes back to this screen.
                data?.let {
                    SharedPreferencesUtils.setParam("token", it.token)
                    it.account?.let { account ->
                        SharedPreferencesUtils.setParam("id", account.id)
                        SharedPreferencesUtils.setParam("account", account.account)
                        SharedPreferencesUtils.setParam("state", account.state)
                        // The IM token is the MD5 of the account id, not of the password. The IM
                        // login is asynchronous and is not awaited before MainActivity starts.
                        loginNim(account.id,MD5Utils.MD5(account.id))
                    }
                    it.entity?.let { entity ->
                        SharedPreferencesUtils.setParam("userType", entity.userType)
                        SharedPreferencesUtils.setParam("pmId", entity.pmId)
                        SharedPreferencesUtils.setParam("nickname", entity.nickname)
                        SharedPreferencesUtils.setParam("headImg", entity.headImg)
                        SharedPreferencesUtils.setParam("year", entity.year)
                        SharedPreferencesUtils.setParam("practice", entity.practice)
                        SharedPreferencesUtils.setParam("adept", entity.adept)
                        SharedPreferencesUtils.setParam("awards", entity.awards)
                        SharedPreferencesUtils.setParam("fakeView", entity.fakeView)
                        SharedPreferencesUtils.setParam("realView", entity.realView)
                        SharedPreferencesUtils.setParam("intro", entity.intro)

                        // The tags are always "staff" plus the user's type. For example, a
                        // userType of X gives {staff, X}, and a userType of staff collapses to a
                        // single tag because the set drops the duplicate.
                        val tagSet = HashSet<String>()
                        tagSet.add("staff")
                        tagSet.add(entity.userType)
                        // Each constant is passed as the sequence number that identifies its
                        // request in JPush callbacks.
                        JPushInterface.setTags(this@LoginActivity, Constants.CMD_1000, tagSet)
                        // The alias uses the profile entity's id, not account.id.
                        JPushInterface.setAlias(
                            this@LoginActivity,
                            Constants.CMD_1001,
                            entity.id
                        )
                    }
                }
                // Reached on every successful response, whether or not data, account or entity
                // were present.
                mystartActivity(MainActivity::class.java)
                finish()
            }

            override fun onFailure(e: Throwable?, errorMsg: String?) {
                ToastUtils.showToast(errorMsg)
            }

        })
    }

    /**
     * 登录云信
     */
    private fun loginNim(account: String, token: String) {
        // 登录
        NimUIKit.login(LoginInfo(account, token), object : RequestCallback<LoginInfo> {
            override fun onSuccess(param: LoginInfo?) {
                // The account is registered with the UI kit and DemoCache, and the account and
                // token are persisted through Preferences.
                NimUIKit.loginSuccess(account)
                DemoCache.setAccount(account)
                // 保存登录信息
                Preferences.saveUserAccount(account)
                Preferences.saveUserToken(token)
            }

            override fun onFailed(code: Int) {
                // Codes 302 and 404 get one fixed message. Any other code is shown with its
                // number, so 408 shows "登录失败: 408".
                if (code == 302 || code == 404) {
                    ToastUtils.showToast("即时通讯登录失败")
                } else {
                    ToastUtils.showToast("登录失败: $code")
                }
            }

            // Any thrown error gets a generic toast; the exception itself is neither shown nor
            // logged here.
            override fun onException(exception: Throwable) {
                ToastUtils.showToast("登录异常")
            }
        })
    }

    // The base class inflates this layout id, and the synthetic view properties used above come
    // from it.
    override fun findViewByLayout(): Int {
        return R.layout.activity_login
    }

}
