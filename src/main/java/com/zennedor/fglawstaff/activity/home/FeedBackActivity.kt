/*
 * Collects feedback text and optional picked images, uploads the images to Alibaba OSS, then posts
 * the feedback to the server. Submitting checks the text, builds a parameter map and shows
 * loading. With images, upLoadImgs uploads them and calls submitFeedback only after every upload
 * succeeds, adding their joined URLs to the map; without images, submitFeedback is called
 * directly. Whichever callback ends the flow stops the loading indicator started in onClickView.
 */
package com.zennedor.fglawstaff.activity.home

import android.text.TextUtils
import android.view.View
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.utils.IClickListener
import com.zennedor.fglawstaff.utils.OssUtils
import com.common.myapplibrary.BaseActivity
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.selectimage.SelectedImgAdapter
import com.common.myapplibrary.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_home_setting_feedback.*

class FeedBackActivity : BaseActivity(), IClickListener {

    // Set in initData from the OSS singleton; the safe call in upLoadImgs skips the upload while
    // it is null.
    private var ossUtils: OssUtils? = null
    // Picker list adapter whose urlData supplies the local images to upload, so it must be created
    // in initData before any submit.
    private lateinit var selectAdapter: SelectedImgAdapter

    override fun findViewByLayout(): Int {
        return R.layout.activity_home_setting_feedback
    }

    override fun initView() {
        setImmerseLayout(titleBar.layout_title, true)
        // The title comes from the launching intent's "title" extra and falls back to an empty
        // string when the extra is missing.
        if (intent != null && intent.extras != null) {
            val bundle = intent.extras
            val title = bundle!!.getString("title", "")
            titleBar.setTitle(title)
        }
    }

    override fun initData() {
        ossUtils = OssUtils.getInstance().initAliOss()
        selectAdapter = SelectedImgAdapter(this, recList)
        recList.adapter = selectAdapter
    }

    override fun addListener() {
        titleBar.setLeftLayoutClickListener(this)
        btnSubmit.setOnClickListener(this)
    }

    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btn_title_left -> {
                finish()
            }
            R.id.btnSubmit -> {
                val content = etInput.text.toString()
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast("请填写反馈内容")
                    return
                }
                // Server parameters are the text and a fixed "staff" port value, with "imgs" added
                // later if images were chosen.
                val parms = HashMap<String, String>()
                parms["content"] = content
                parms["port"] = "staff"
                val urlData = selectAdapter.urlData
                // Loading starts here and is stopped only in submitFeedback's callbacks or on an
                // upload failure.
                startLoading()
                if (urlData.size > 0) {
                    upLoadImgs(urlData, parms)
                } else {
                    submitFeedback(parms)
                }
            }
        }
    }

    // On success it stops loading, shows a toast and closes the screen; on failure the screen
    // stays open with the server's error message, so the user can submit again.
    fun submitFeedback(parms: HashMap<String, String>) {
        HttpRequest.send(
            this,
            RetrofitUtils.getApiServer().submitFeedback(parms),
            object : MyObserver<Any>(this) {
                override fun onSuccess(data: Any?) {
                    stopLoading()
                    ToastUtils.showToast("提交成功")
                    finish()
                }

                override fun onFailure(e: Throwable?, errorMsg: String?) {
                    stopLoading()
                    ToastUtils.showToast(errorMsg)
                }

            })
    }

    private fun upLoadImgs(imgs: List<String>, parms: HashMap<String, String>) {
        // Declared outside the callback so that each per-file success adds to the same list of
        // object keys.
        val uploadImgs = ArrayList<String>()
        ossUtils?.uploadMultiFile(imgs, object : OssUtils.OssCallbackListener<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                uploadImgs.add(request.objectKey)
                // This runs once, when the last upload succeeds; keys are kept in the order the
                // success callbacks arrive, not in selection order.
                if (uploadImgs.size == imgs.size) {
                    // Each key is put behind the OSS object root and the results are joined with
                    // commas, e.g. keys a.jpg and b.jpg with root R give "Ra.jpg,Rb.jpg".
                    var data = ""
                    for (path in uploadImgs) {
                        if (TextUtils.isEmpty(data)) {
                            data = "${OssUtils.getObjectRoot()}$path"
                        } else {
                            data += ",${OssUtils.getObjectRoot()}$path"
                        }
                    }
                    parms["imgs"] = data
                    // The submission drives the loading UI and the toast, so it is posted to the
                    // main thread.
                    runOnUiThread {
                        submitFeedback(parms)
                    }
                }
            }

            // Any failed file stops loading and shows a toast; the success count then can't reach
            // imgs.size, so the feedback is not submitted.
            override fun onFailure(
                request: PutObjectRequest,
                clientException: ClientException?,
                serviceException: ServiceException?
            ) {
                runOnUiThread {
                    stopLoading()
                    ToastUtils.showToast("图片上传失败")
                }
            }

            override fun onProgress(progress: Int) {

            }

        })
    }
}
