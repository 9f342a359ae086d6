/*
 * Shows unread counts for two message kinds and opens the list screen for each kind. The counts
 * come from getMsgUnreadNum in onResume rather than initData, and showCount writes each number to
 * its badge view.
 */
package com.zennedor.fglawstaff.activity.home

import android.view.View

import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.entity.MsgUnreadNumBeanEntity
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.utils.IClickListener
import com.common.myapplibrary.BaseActivity
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.utils.ToastUtils

import kotlinx.android.synthetic.main.activity_home_news_centre.*

/**
 * 消息中心：公告、系统通知两类消息及其未读数
 */
class NewsCentreActivity : BaseActivity(), IClickListener {

    override fun findViewByLayout(): Int = R.layout.activity_home_news_centre

    override fun initView() {
        setImmerseLayout(titleBar.layout_title, true)
    }

    override fun initData() {
    }

    // The counts are read again each time the screen shows, as the lists mark what they show read.
    override fun onResume() {
        super.onResume()
        // The request takes an empty parameter map. On failure only a toast shows, and the badges
        // keep their last values.
        HttpRequest.send(this, RetrofitUtils.getApiServer().getMsgUnreadNum(HashMap()), object : MyObserver<MsgUnreadNumBeanEntity>() {
            override fun onSuccess(data: MsgUnreadNumBeanEntity?) {
                // A missing reply or field counts as 0, which hides that badge.
                showCount(tvNoticeNum, data?.notice ?: 0)
                showCount(tvSysNum, data?.sys ?: 0)
            }

            override fun onFailure(e: Throwable?, errorMsg: String?) {
                ToastUtils.showToast(errorMsg)
            }
        })
    }

    private fun showCount(view: android.widget.TextView, count: Int) {
        // Counts above 99 show as "99+", for example 150. A count of 0 or less hides the badge
        // with INVISIBLE, so it still takes its space and the layout does not shift.
        view.text = if (count > 99) "99+" else count.toString()
        view.visibility = if (count > 0) View.VISIBLE else View.INVISIBLE
    }

    override fun addListener() {
        titleBar.setLeftLayoutClickListener(this)
        btnNotice.setOnClickListener(this)
        btnSys.setOnClickListener(this)
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btn_title_left -> finish()
            R.id.btnNotice -> mystartActivity(MessageggaoActivity::class.java)
            R.id.btnSys -> mystartActivity(MessagenNoticeActivity::class.java)
        }
    }
}
