/*
 * Collects a title, text content and images picked through SelectedImgAdapter, then submits them
 * with submitDiyAuditBeg. A submit click validates both fields and shows the loading view. If
 * images were picked, it uploads them to Alibaba Cloud OSS through OssUtils and submits only after
 * every upload has reported success, adding their URLs as "imgs". With no images it submits at
 * once. initData must run before any submit, because it creates the lateinit adapter and ossUtils.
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
import kotlinx.android.synthetic.main.activity_home_examine_apply.*
import java.util.HashMap

class ApplyActivity : BaseActivity(), IClickListener {


    private lateinit var adapter: SelectedImgAdapter
    private var ossUtils: OssUtils? = null

    override fun onClick(v: View?) {
        // Explicitly picks the IClickListener implementation of onClick.
        super<IClickListener>.onClick(v)
    }

    override fun initView() {
        setImmerseLayout(titleBar.layout_title, true)
    }

    override fun initData() {
        //初始化阿里云
        ossUtils = OssUtils.getInstance().initAliOss()

        adapter = SelectedImgAdapter(this, rcList, 6)
        rcList.adapter = adapter
    }

    override fun addListener() {
        titleBar.setLeftLayoutClickListener(this)

        btnSubmit.setOnClickListener(this)
    }

    override fun findViewByLayout(): Int = R.layout.activity_home_examine_apply

    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btn_title_left -> finish()
            R.id.btnSubmit -> {
                // Title is checked before content, so only the first empty field is reported, and
                // validation returns before startLoading is called.
                val title = etInputTitle.text.toString()
                val content = etInputContent.text.toString()
                if (TextUtils.isEmpty(title)) {
                    ToastUtils.showToast("请输入标题")
                    return
                }
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast("请输入内容")
                    return
                }
                val parms = HashMap<String, String>()
                parms["title"] = title
                parms["content"] = content
                val imgs = adapter.urlData

                // Loading is started once here; every success or failure path below is responsible
                // for calling stopLoading.
                startLoading()
                if (imgs.size > 0) {
                    //上传图片
                    upLoadImgs(imgs, parms)
                } else {
                    //直接上传数据
                    commitData(parms)
                }
            }
        }

    }

    /**
     * 提交数据
     */
    fun commitData(parms: HashMap<String, String>) {
        // The returned data string is ignored; on success the form closes.
        HttpRequest.send(this, RetrofitUtils.getApiServer().submitDiyAuditBeg(parms), object : MyObserver<String>() {
            override fun onSuccess(data: String?) {
                stopLoading()
                ToastUtils.showToast("提交成功")
                finish()
            }

            // On failure the activity stays open with its inputs intact, so the user can submit
            // again.
            override fun onFailure(e: Throwable?, errorMsg: String?) {
                ToastUtils.showToast(errorMsg)
                stopLoading()
            }

        })
    }

    /**
     * 上传图片
     */
    private fun upLoadImgs(imgs: List<String>, parms: HashMap<String, String>) {
        // Object keys are added in the order the success callbacks arrive. Completion is detected
        // by count, with no per-file bookkeeping.
        val uploadImgs = ArrayList<String>()
        ossUtils?.uploadMultiFile(imgs, object : OssUtils.OssCallbackListener<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                uploadImgs.add(request.objectKey)

                // If any upload fails, this count never reaches imgs.size, so commitData is not
                // called.
                if (uploadImgs.size == imgs.size) {
                    // Joins root+key pairs with commas and no trailing comma. For example, keys a
                    // and b give "<root>a,<root>b".
                    var url = ""
                    for (str in uploadImgs) {
                        if (TextUtils.isEmpty(url)) {
                            url = "${OssUtils.getObjectRoot()}${str}"
                        } else {
                            url += ",${OssUtils.getObjectRoot()}${str}"
                        }
                    }
                    parms["imgs"] = url

                    //接口
                    runOnUiThread {
                        commitData(parms)
                    }
                }
            }

            override fun onProgress(progress: Int) {

            }

            override fun onFailure(request: PutObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
                runOnUiThread {
                    stopLoading()
                    ToastUtils.showToast("图片上传失败")
                }
            }
        })
    }
}
