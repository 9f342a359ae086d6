/*
 * Drives the home screen: it sets up a pull-to-refresh header and red-dot badges on three buttons,
 * checks for an app update, asks for storage permissions and logs into NetEase IM when the client
 * is logged out. Each resume and each pull-down calls getHomeInfo, whose response decides which
 * badges show. The badges are created in initView and only read through safe calls in getHomeInfo.
 * On resume the profile header is filled from SharedPreferences, and clicks on the six buttons go
 * to onClickView, which opens the matching activity.
 */
package com.zennedor.fglawstaff.fragment

import android.Manifest
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.activity.home.ExamineActivity
import com.zennedor.fglawstaff.activity.home.KnowledgeActivity
import com.zennedor.fglawstaff.activity.home.NewsCentreActivity
import com.zennedor.fglawstaff.activity.home.PendingActivity
import com.zennedor.fglawstaff.activity.home.SettingActivity
import com.zennedor.fglawstaff.activity.home.StatisticsActivity
import com.zennedor.fglawstaff.entity.HomeInfoBeanEntity
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.HttpUrls
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.nim.DemoCache
import com.zennedor.fglawstaff.nim.preference.Preferences
import com.zennedor.fglawstaff.utils.IClickListener
import com.common.myapplibrary.BaseFrament
import com.common.myapplibrary.badgeview.Badge
import com.common.myapplibrary.badgeview.QBadgeView
import com.common.myapplibrary.imageload.ImageLoadUtils
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.permissions.PermissionListener
import com.common.myapplibrary.permissions.PermissionsUtil
import com.common.myapplibrary.update.UpdataAPP
import com.common.myapplibrary.utils.MD5Utils
import com.common.myapplibrary.utils.SharedPreferencesUtils
import com.common.myapplibrary.utils.ViewHeightUtil
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.auth.LoginInfo
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

//首页
class HomeFragment : BaseFrament(), IClickListener {
    /**
     * Null until initView builds them; getHomeInfo reaches them with safe calls, so a response
     * that lands earlier leaves the dots untouched.
     */
    private var badgeNews: Badge? = null
    private var badgeExamine: Badge? = null
    private var badgePending: Badge? = null

    override fun findViewByLayout(): Int {
        return R.layout.fragment_home
    }
    override fun initView() {
        rootView.findViewById<SmartRefreshLayout?>(R.id.refresh)
            .setPrimaryColorsId(R.color.blue, R.color.white)
        rootView.findViewById<SmartRefreshLayout?>(R.id.refresh)
            .setEnableHeaderTranslationContent(false)
        val header=MaterialHeader(activity)
        rootView.findViewById<SmartRefreshLayout?>(R.id.refresh)
            .setRefreshHeader(header)
        ViewHeightUtil.setViewHeight(requireActivity(), rootView.findViewById(R.id.layout), 0, 1, 375, 235)
        //设置沉浸式
        setImmerseLayout(rootView.findViewById(R.id.titleLayout), false)
        //初始化右上角角标
        badgeNews = QBadgeView(activity)
            .bindTarget(rootView.findViewById(R.id.btnNews))
            .setBadgeBackgroundColor(Color.parseColor("#F25542"))
            .setBadgeGravity(Gravity.END or Gravity.CENTER_VERTICAL)
            .setGravityOffset(30f, 0f, true)
            .setShowShadow(false)
            .setBadgeTextSize(9f, true)
        // Built the same way as badgeNews; getHomeInfo shows each badge by setting its text and
        // removes it with hide(true).
        badgeExamine = QBadgeView(activity)
            .bindTarget(rootView.findViewById(R.id.btnExamine))
            .setBadgeBackgroundColor(Color.parseColor("#F25542"))
            .setBadgeGravity(Gravity.END or Gravity.CENTER_VERTICAL)
            .setGravityOffset(30f, 0f, true)
            .setShowShadow(false)
            .setBadgeTextSize(9f, true)
        badgePending = QBadgeView(activity)
            .bindTarget(rootView.findViewById(R.id.btnPending))
            .setBadgeBackgroundColor(Color.parseColor("#F25542"))
            .setBadgeGravity(Gravity.END or Gravity.CENTER_VERTICAL)
            .setGravityOffset(30f, 0f, true)
            .setShowShadow(false)
            .setBadgeTextSize(9f, true)
    }
    /**
     * The system property "fglaw.api" overrides HttpUrls.API_HOST as the host, and the path is
     * joined by plain concatenation, so the host value has to end with a slash.
     */
    override fun initData() {
        //检测软件更新
        UpdataAPP.checkUpdata(requireActivity(), System.getProperty("fglaw.api", HttpUrls.API_HOST) + "app/version/getLatestVersion")
        //申请权限
        PermissionsUtil.requestPermission(requireActivity(), object  : PermissionListener{
            override fun permissionGranted(permission: Array<out String>) {
                //同意授权
            }
            override fun permissionDenied(permission: Array<out String>) {
                //拒绝授权
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        //云信未登录时登录
        if (NIMClient.getStatus()== StatusCode.UNLOGIN) {
            // A missing "id" yields an empty account; the token is the MD5 of the same id string,
            // so account and token always come from one stored value. Login is tried only in the
            // UNLOGIN state, so any other client status skips it.
            SharedPreferencesUtils.getParam("id", "").toString().let {
                loginNim(it, MD5Utils.MD5(it))
            }
        }
    }
    // 登录网易云信
    private fun loginNim(account: String, token: String) {
        // On success the account goes to the UIKit, to DemoCache and, with its token, to
        // Preferences.
        NimUIKit.login(LoginInfo(account, token), object : RequestCallback<LoginInfo?> {
            override fun onSuccess(param: LoginInfo?) {
                NimUIKit.loginSuccess(account)
                DemoCache.setAccount(account)
                Preferences.saveUserAccount(account)
                Preferences.saveUserToken(token)
            }
            override fun onFailed(code: Int) {

            }
            override fun onException(exception: Throwable) {

            }

        })
    }
    /**
     * All six buttons share this fragment as their listener and are told apart by view id in
     * onClickView; a pull-down re-runs getHomeInfo, whose callbacks end the spinner.
     */
    override fun addListener() {
        rootView.findViewById<TextView>(R.id.btnKnowledge).setOnClickListener(this)//法律知识库
        rootView.findViewById<TextView>(R.id.btnPending).setOnClickListener(this)//待处理
        rootView.findViewById<TextView>(R.id.btnNews).setOnClickListener(this)//消息中心
        rootView.findViewById<TextView>(R.id.btnExamine).setOnClickListener(this)//审核
        rootView.findViewById<ImageView>(R.id.btnData).setOnClickListener(this)//数据统计
        rootView.findViewById<ImageView>(R.id.btnSetting).setOnClickListener(this)//设置
        rootView.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener(object :
            OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getHomeInfo()
            }
        })
    }

    /**
     * Runs on every resume, so the badge counts and the profile header refresh after returning
     * from any activity this screen opened.
     */
    override fun onResume() {
        super.onResume()
        //获取首页数据
        getHomeInfo()
        // Missing keys fall back to an empty string, which gives an empty name and the role label
        // "暂无". A stored value that is not a String makes the cast throw.
        val head = SharedPreferencesUtils.getParam("headImg", "") as String
        val nickname = SharedPreferencesUtils.getParam("nickname", "") as String
        val userType = SharedPreferencesUtils.getParam("userType", "") as String //用户类型
        ImageLoadUtils.showImageViewNomer(requireActivity(), head, rootView.findViewById(R.id.rivHead))
        rootView.findViewById<TextView>(R.id.tvName).text = nickname
        // Maps the stored role code to its label, for example "legal" to "法务"; an empty or unknown
        // code takes the else branch. After this, attorneys get an INVISIBLE statistics button,
        // which keeps its space in the layout.
        when (userType) {
            "pm" -> {
                rootView.findViewById<TextView>(R.id.tvRole).text = "主管"
            }
            "agency" -> {
                rootView.findViewById<TextView>(R.id.tvRole).text = "代理"
            }
            "legal" -> {
                rootView.findViewById<TextView>(R.id.tvRole).text = "法务"
            }
            "attorney" -> {
                rootView.findViewById<TextView>(R.id.tvRole).text = "律师"
            }
            "assistant" -> {
                rootView.findViewById<TextView>(R.id.tvRole).text = "助理"
            }
            else->{
                rootView.findViewById<TextView>(R.id.tvRole).text = "暂无"
            }
        }
        //律师不显示数据统计
        rootView.findViewById<ImageView>(R.id.btnData).visibility =
            if ("attorney" == userType) View.INVISIBLE else View.VISIBLE
    }
    /**
     * Switching fragments with hide and show does not call onResume, so the immersive status bar
     * is set again here; the badge counts are not reloaded on this path.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        //显示Fragment时更改沉浸式状态栏颜色
        if (!hidden) {
            setImmerseLayout(rootView.findViewById(R.id.titleLayout), false)
        }
    }
    override fun onClickView(v: View?) {
        // A null view gives a null id, which matches no branch, so the click does nothing.
        when (v?.id) {
            R.id.btnKnowledge -> {
                //法律知识库
                this@HomeFragment.mystartActivity(KnowledgeActivity::class.java)
            }
            R.id.btnPending -> {
                //待处理
                this@HomeFragment.mystartActivity(PendingActivity::class.java)
            }
            R.id.btnNews -> {
                //消息
                this@HomeFragment.mystartActivity(NewsCentreActivity::class.java)
            }
            R.id.btnExamine -> {
                //审核
                this@HomeFragment.mystartActivity(ExamineActivity::class.java)
            }
            R.id.btnData -> {
                //统计
                this@HomeFragment.mystartActivity(StatisticsActivity::class.java)
            }
            R.id.btnSetting -> {
                //设置
                this@HomeFragment.mystartActivity(SettingActivity::class.java)
            }
        }
    }
    //获取首页数据
    private fun getHomeInfo() {
        // Both callbacks end the pull-to-refresh first, whether the call was started by onResume
        // or by a pull-down.
        HttpRequest.send(requireActivity(), RetrofitUtils.getApiServer().getHomeInfo(), object  : MyObserver<HomeInfoBeanEntity>() {
            override fun onSuccess(data: HomeInfoBeanEntity?) {
                rootView.findViewById<SmartRefreshLayout?>(R.id.refresh)?.finishRefresh()
                // A null body leaves all three badges as they were.
                if (data != null) {
                    //右上角红点是否显示   //新消息
                    if ((data.notice?:0)+(data.service?:0)+(data.sys?:0)>0){
                        badgeNews?.setBadgeText("")
                    }else{
                        badgeNews?.hide(true)
                    }
                    //审核红点
                    if ((data.auditDiy?:0)>0){
                        badgeExamine?.setBadgeText("")
                    }else{
                        badgeExamine?.hide(true)
                    }
                    //待处理红点
                    if (data.pending!=0){
                        badgePending?.setBadgeText("")
                    }else{
                        badgePending?.hide(true)
                    }
                }
            }

            // A failed call only stops the spinner; the badges and header stay as they were, and
            // no message is shown.
            override fun onFailure(e: Throwable?, errorMsg: String?) {
                rootView.findViewById<SmartRefreshLayout?>(R.id.refresh)?.finishRefresh()
            }

        })
    }

}
