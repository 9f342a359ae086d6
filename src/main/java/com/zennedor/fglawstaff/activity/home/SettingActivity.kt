/*
 * Settings screen that sends each tap to feedback, to one of three WebActivity pages, or to a
 * logout flow. Every listener set in addListener arrives in onClickView, which dispatches on the
 * view id. The exit button opens a confirmation dialog, and confirming calls exitApp. exitApp
 * sends the server logout request. On success and on failure alike, it runs the same local
 * teardown: IM logout, image cache deletion, push alias and tag removal, a preference wipe,
 * closing open activities, and opening LoginActivity.
 */
package com.zennedor.fglawstaff.activity.home

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.zennedor.fglawstaff.Constants
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.activity.LoginActivity
import com.zennedor.fglawstaff.activity.WebActivity
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.nim.session.SessionHelper
import com.zennedor.fglawstaff.utils.IClickListener
import com.common.myapplibrary.BaseActivity
import com.common.myapplibrary.BaseDialog
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.selectimage.SelectPicUtils
import com.common.myapplibrary.utils.ActivityCollector
import com.common.myapplibrary.utils.SharedPreferencesUtils
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.auth.AuthService
import kotlinx.android.synthetic.main.activity_home_setting.*
import java.util.HashMap

class SettingActivity : BaseActivity(),IClickListener {

    override fun findViewByLayout(): Int {
        return R.layout.activity_home_setting
    }

    override fun initView() {
        setImmerseLayout(titleBar.layout_title, true)
    }

    override fun initData() {
    }

    override fun addListener() {
        //        实线设置监听
        titleBar.setLeftLayoutClickListener(this)
        btnFeedBack.setOnClickListener(this)
        btnAbout.setOnClickListener(this)
        btnAgreement.setOnClickListener(this)
        btnPrivacy.setOnClickListener(this)
        btnExit.setOnClickListener(this)
    }

    /**
     * Dispatches on the view id. A null view, or an id not listed below, matches no branch and
     * does nothing.
     */
    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btn_title_left -> {
                finish()
            }
            R.id.btnFeedBack -> {
                mystartActivity(FeedBackActivity::class.java)
            }
            R.id.btnAbout -> {
                // The three web entries all put the same type value into the bundle and differ
                // only in their title and key strings.
                val bundle = Bundle()
                bundle.putString("title", "关于我们")
                bundle.putString("type", "staff_paction")
                bundle.putString("key", "员工端关于我们")
                mystartActivity(WebActivity::class.java, bundle)
            }
            R.id.btnAgreement -> {
                val bundle = Bundle()
                bundle.putString("title", "用户协议")
                bundle.putString("type", "staff_paction")
                bundle.putString("key", "员工端用户协议")
                mystartActivity(WebActivity::class.java, bundle)
            }
            R.id.btnPrivacy -> {
                val bundle = Bundle()
                bundle.putString("title", "隐私政策")
                bundle.putString("type", "staff_paction")
                bundle.putString("key", "员工端隐私政策")
                mystartActivity(WebActivity::class.java, bundle)
            }
            R.id.btnExit -> {
                showDilog()
            }
        }
    }

    /**
     * 提示退出窗口
     */
    @SuppressLint("SetTextI18n")
    private fun showDilog() {
        // The dialog is built from a shared layout. Only its title text is set here, and the
        // cancel and ok buttons are looked up by id inside it.
        val dialog = BaseDialog.creatDialog(this, R.layout.layout_dialog, Gravity.CENTER)
        val tv_dialog_title = dialog.findViewById<TextView>(R.id.tv_dialog_title)
        val btn_cancel = dialog.findViewById<TextView>(R.id.btn_cancel)
        val btn_sure = dialog.findViewById<TextView>(R.id.btn_ok)
        tv_dialog_title.text = "确认退出登录？"
        btn_cancel.setOnClickListener {
            dialog.dismiss()
        }
        // exitApp only starts the request, so the dialog is dismissed at once rather than after
        // the logout callbacks run.
        btn_sure.setOnClickListener {
            exitApp()
            dialog.dismiss()
        }
    }

    /**
     * 退出账号数据
     */
    private fun exitApp() {
        // The logout request is sent with an empty parameter map.
        val map = HashMap<String,String>()
        HttpRequest.send(this, RetrofitUtils.getApiServer().exitLogin(map),
                object : MyObserver<Any>() {
                    // The response body is ignored, because the local teardown does not depend on
                    // it.
                    override fun onSuccess(data: Any?) {
                        //用户登出网易云
                        NimUIKit.logout()
                        // Logs out through both the UI kit layer and the core SDK auth service.
                        NIMClient.getService(AuthService::class.java).logout()
                        //清除图片压缩之后的缓存
                        SelectPicUtils.getInstance(this@SettingActivity).deleteAllCacheDirFile()
                        //设置极光推送别名为空
                        JPushInterface.deleteAlias(this@SettingActivity, Constants.CMD_1001)
                        //清除极光推送标签
                        JPushInterface.cleanTags(this@SettingActivity, Constants.CMD_1000)
                        //清除存储在本地的所有信息
                        SharedPreferencesUtils.ClearData()
                        //销毁已打开的所有Activity
                        ActivityCollector.finishAll()
                        //跳转到登陆页面
                        mystartActivity(LoginActivity::class.java)
                        SessionHelper.initCustomization()

                    }

                    // Failure runs exactly the same steps as success, so a network or server error
                    // still logs the user out on this device. Any change to the teardown has to be
                    // made in both callbacks.
                    override fun onFailure(e: Throwable?, errorMsg: String?) {
                        //用户登出网易云
                        NimUIKit.logout()
                        NIMClient.getService(AuthService::class.java).logout()
                        //清除图片压缩之后的缓存
                        SelectPicUtils.getInstance(this@SettingActivity).deleteAllCacheDirFile()
                        //设置极光推送别名为空
                        JPushInterface.deleteAlias(this@SettingActivity, Constants.CMD_1001)
                        //清除极光推送标签
                        JPushInterface.cleanTags(this@SettingActivity, Constants.CMD_1000)
                        //清除存储在本地的所有信息
                        SharedPreferencesUtils.ClearData()
                        //销毁已打开的所有Activity
                        ActivityCollector.finishAll()
                        //跳转到登陆页面
                        mystartActivity(LoginActivity::class.java)
                        SessionHelper.initCustomization()

                    }
                })
    }
}
