/*
 * Shows one audit record passed in by the caller and lets the staff member act on it. initData
 * fills the views from the AuditBeanEntity in the "data" extra. Based on the record's nextState,
 * it shows either the approve/reject buttons or a single finish button. Reject hands the whole
 * record to ExamineFailActivity and approve hands only logId to ExamineSuccessActivity, while
 * finish asks for confirmation and then calls affirmDiyExecute directly. The activity joins
 * MyApplication.activitsList when its layout is requested and leaves it in onDestroy, so the
 * follow-up screens can close it along with themselves.
 */
package com.zennedor.fglawstaff.activity.home

import android.app.AlertDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.zennedor.fglawstaff.Constants
import com.zennedor.fglawstaff.MyApplication
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.entity.AuditBeanEntity
import com.zennedor.fglawstaff.entity.EventBusBean
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.utils.IClickListener
import com.common.myapplibrary.BaseActivity
import com.common.myapplibrary.BaseDialog
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.utils.ToastUtils
import com.lzy.ninegrid.ImageInfo
import com.lzy.ninegrid.preview.NineGridViewClickAdapter

import kotlinx.android.synthetic.main.activity_home_examine_details.*

import org.greenrobot.eventbus.EventBus

/**
 * 审核详情
 */
class ExamineDetailsActivity : BaseActivity() , IClickListener {

    /**
     * Record shown on screen. It stays null when the activity starts without extras, and then the
     * views keep their layout defaults.
     */
    private var bean: AuditBeanEntity? = null

    override fun findViewByLayout(): Int {
        // Registering here, before the layout is inflated, puts this screen on the shared list
        // that the fail and success screens finish in bulk after a submit.
        MyApplication.activitsList.add(this)
        return R.layout.activity_home_examine_details
    }

    override fun initView() {
        setImmerseLayout(titleBar.layout_title,true)
    }

    override fun initData() {
        if (intent != null && intent.extras != null) {
            // Expects the "data" extra to hold an AuditBeanEntity; the rest of the screen is
            // filled only from this object.
            bean = intent.extras.getSerializable("data") as AuditBeanEntity
            bean?.let {
                tvNickName.text = "发起人：" + it.userName
                tvTime.text =  "发起时间：" + it.createTime
                // Maps the sender's role code to a display label; any code outside the five
                // listed, including null, shows the unknown label.
                when (it.userType) {
                    "agency" ->tvRole.text =  "代理"
                    "pm" ->tvRole.text =  "主管"
                    "legal" ->tvRole.text =  "法务"
                    "attorney" ->tvRole.text =  "律师"
                    "assistant" ->tvRole.text =  "助理"
                    else ->tvRole.text = "未知"
                }
                tvTitle.text = it.title
                tvContent.text = it.content
                // Images arrive as one comma-joined string, so for "a.jpg,b.jpg" the grid gets two
                // entries. A null or empty string leaves the grid with no adapter.
                if (!TextUtils.isEmpty(it.imgs)) {
                    nineGridView.setAdapter(NineGridViewClickAdapter(this, initImgs((it.imgs ?: "").split(","))))
                }
                // A record whose next state is "execute" only needs confirming as done, so
                // approve/reject is hidden; any other value, including null, offers approve and
                // reject instead.
                if ("execute" == bean?.nextState) {
                    layoutExamine.visibility = View.GONE
                    btnFinish.visibility = View.VISIBLE
                } else {
                    layoutExamine.visibility = View.VISIBLE
                    btnFinish.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Builds one ImageInfo per URL and uses the same URL for the thumbnail and the full-size
     * preview.
     */
    private fun initImgs(imgs: List<String>): ArrayList<ImageInfo> {

        val imageInfo = ArrayList<ImageInfo>()
        for (i in imgs.indices) {
            val info = ImageInfo()
            info.thumbnailUrl = imgs[i]
            info.bigImageUrl = imgs[i]
            imageInfo.add(info)
        }
        return imageInfo
    }

    override fun addListener() {
        titleBar.setLeftLayoutClickListener(this)
        btnFail.setOnClickListener(this)
        btnSuccess.setOnClickListener(this)
        btnFinish.setOnClickListener(this)
    }

    override fun onClickView(view: View?) {
        when(view?.id) {
            R.id.btn_title_left ->finish()
            R.id.btnFail -> {
                val bundle = Bundle()
                bundle.putSerializable("data",bean)
                // The fail screen receives the whole record because it needs userId, logId and
                // userType for its request.
                mystartActivity(ExamineFailActivity::class.java,bundle)
            }
            R.id.btnSuccess -> {
                val bundle = Bundle()
                // The success screen only gets logId and picks the executor and role itself.
                bundle.putString("id",bean?.logId)
                mystartActivity(ExamineSuccessActivity::class.java,bundle)
            }
            R.id.btnFinish->{
                showTipsDialog()
            }
        }
    }

    /**
     * 展示提示框
     */
    private fun showTipsDialog() {
        // Cancel only closes the dialog; submit closes it before sending the request.
        val dialog  = BaseDialog.creatDialog(this,R.layout.layout_dialog, Gravity.CENTER) as AlertDialog
        val tvTitle = dialog.findViewById<TextView>(R.id.tv_dialog_title)
        val tvCancel = dialog.findViewById<TextView>(R.id.btn_cancel)
        val tvSubmit = dialog.findViewById<TextView>(R.id.btn_submit)
        tvTitle.text = "确认执行完成？"
        tvCancel.setOnClickListener {
            dialog.dismiss()
        }
        tvSubmit.setOnClickListener {
            dialog.dismiss()
            affirmDiyExecute()
        }
    }

    /**
     * 确认执行案件完成
     */
    private fun affirmDiyExecute() {
        val hashMap = HashMap<String,String>()
        // Uses the record's id, not logId as the audit screens do; a null bean or id sends an
        // empty string.
        hashMap["id"] = bean?.id?:""
        HttpRequest.send(this,
            RetrofitUtils.getApiServer().affirmDiyExecute(hashMap),
            object : MyObserver<Any>(this){
                override fun onSuccess(data: Any) {
                    // Posts CMD_1001 on the default EventBus for any subscriber to react, then
                    // closes only this screen, leaving other screens on the shared list open.
                    EventBus.getDefault().post(EventBusBean(Constants.CMD_1001))
                    finish()
                }

                override fun onFailure(e: Throwable?, errorMsg: String?) {
                    // On failure the server message is toasted and the screen stays open, so the
                    // user can tap finish again.
                    ToastUtils.showToast(errorMsg)
                }
            })
    }

    override fun onDestroy() {
        // Unregistering here keeps the shared list from holding this screen after it is destroyed.
        MyApplication.activitsList.remove(this)
        super.onDestroy()
    }
}
