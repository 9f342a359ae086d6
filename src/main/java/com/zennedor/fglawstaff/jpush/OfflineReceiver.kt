package com.zennedor.fglawstaff.jpush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.JPushInterface
import com.common.myapplibrary.selectimage.SelectPicUtils
import com.common.myapplibrary.utils.ActivityCollector
import com.common.myapplibrary.utils.SharedPreferencesUtils
import com.common.myapplibrary.utils.ToastUtils
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.auth.AuthService
import com.zennedor.fglawstaff.Constants
import com.zennedor.fglawstaff.activity.LoginActivity

/**
 * Receives the "logged in on another device" broadcast (action = package name, sent by the HTTP
 * layer on code 401) and logs out locally the way SettingActivity's logout does, then opens the
 * login page.
 */
class OfflineReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        //用户登出网易云
        NimUIKit.logout()
        NIMClient.getService(AuthService::class.java).logout()
        //清除图片压缩之后的缓存
        SelectPicUtils.getInstance(context).deleteAllCacheDirFile()
        //设置极光推送别名为空
        JPushInterface.deleteAlias(context, Constants.CMD_1001)
        //清除极光推送标签
        JPushInterface.cleanTags(context, Constants.CMD_1000)
        //清除存储在本地的所有信息
        SharedPreferencesUtils.ClearData()
        //销毁已打开的所有Activity
        ActivityCollector.finishAll()
        ToastUtils.showToast("您的账号已在其他设备登录，请重新登录")
        // The receiver is registered on the application context, so a new task is needed.
        val login = Intent(context, LoginActivity::class.java)
        login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(login)
    }
}
