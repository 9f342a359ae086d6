/*
 * Lets the user enter a payment amount and attach proof images for an order flow, uploads the
 * images to Aliyun OSS, then sends the amount, flow id and image URLs to the server. initView
 * reads the flow id and preset money from the intent extras and attaches an input limiter to the
 * price field. initData builds the OSS client and the image adapter, which submit later reads.
 * Submit checks the input, uploads every image, and sends the request on the UI thread only after
 * the last upload succeeds.
 */
package com.zennedor.fglawstaff.activity.order

import android.graphics.Typeface
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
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
import kotlinx.android.synthetic.main.activity_home_order_money.*

class OrderMoneyActivity : BaseActivity(), IClickListener {
    private var ossUtils: OssUtils? = null
    // Stays empty when the extras lack "id", and is then sent as is.
    private var flowLogId="";
    private lateinit var adapter: SelectedImgAdapter
    override fun initView() {
        setImmerseLayout(titleBar.layout_title, true)
        val etPrice = findViewById<EditText>(R.id.etPrice)
        // Caps the integer part at 8 digits; the decimal limit is fixed at two inside
        // setPricePoint.
        setPricePoint(etPrice, 8)
        intent.extras?.let {
            flowLogId=it.getString("id","")
            val allFees=it.getString("money","0")
            findViewById<EditText>(R.id.etPrice).setText(allFees)
        }


    }

    override fun initData() {
        ossUtils = OssUtils.getInstance().initAliOss()
        adapter = SelectedImgAdapter(this, recList)
        recList.adapter = adapter
    }

    override fun addListener() {
        titleBar.setLeftLayoutClickListener(this)

        btnSubmit.setOnClickListener(this)
    }

    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btn_title_left -> finish()
            // The submit id comes from the library's R class, not the app's.
            com.common.myapplibrary.R.id.btnSubmit -> payFlowExpenses()
        }
    }

    // Checks the amount first, then the images; either failure shows a toast and sends nothing.
    private fun payFlowExpenses() {
        val price = etPrice.text.toString()
        val imgs = adapter.urlData
        if (TextUtils.isEmpty(price)) {
            ToastUtils.showToast("支付费用不能为空")
            return
        }
        if (imgs.isEmpty()) {
            ToastUtils.showToast("支付凭证不能为空")
            return
        }
        val parms = HashMap<String, String>()
        parms["payMoney"] = price
        parms["flowLogId"] = flowLogId

        upLoadImgs(imgs, parms)
    }

    private fun upLoadImgs(imgs: MutableList<String>, parms: HashMap<String, String>) {
        startLoading()
        // Collects object keys in the order the success callbacks arrive, so the URL order follows
        // upload completion.
        val uploadImgs = ArrayList<String>()
        ossUtils?.uploadMultiFile(imgs, object : OssUtils.OssCallbackListener<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                uploadImgs.add(request.objectKey)
                // With 3 images, only the third success builds the URL list and submits; if any
                // upload fails, the count never matches and nothing is sent.
                if (uploadImgs.size == imgs.size) {
                    var urls = ""
                    for (img: String in uploadImgs) {
                        // Joins with commas, each key prefixed by the object root, e.g. root+a
                        // then root+a,root+b.
                        urls = if (TextUtils.isEmpty(urls)) {
                            OssUtils.getObjectRoot() + img;
                        } else {
                            urls + "," + OssUtils.getObjectRoot() + img;
                        }
                    }
                    parms["payImgs"] = urls
                    // Upload callbacks are switched to the UI thread; the loading view stays up
                    // until commitData ends.
                    runOnUiThread { commitData(parms) }
                }
            }

            override fun onFailure(request: PutObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
                runOnUiThread {
                    stopLoading()
                    ToastUtils.showToast("图片上传失败")
                }
            }

            override fun onProgress(progress: Int) {

            }
        })
    }

    internal fun commitData(parms: HashMap<String, String>) {
        // On success the screen closes; on failure the server message is shown and the screen
        // stays open for another try.
        HttpRequest.send(this, RetrofitUtils.getApiServer().payFlowExpenses(parms), object : MyObserver<String>() {
            override fun onSuccess(data: String) {
                stopLoading()
                ToastUtils.showToast("提交成功,请耐心等待后台人员审核")
                finish()
            }

            override fun onFailure(e: Throwable?, errorMsg: String?) {
                ToastUtils.showToast(errorMsg)
                stopLoading()
            }
        })
    }

    // Keeps at most two decimals and at most max integer digits; each setText fires this listener
    // again, and the trimmed text then passes every check, so the loop stops.
    private fun setPricePoint(editText: EditText, max: Int) {//设置可以输入的小数位数为最多两位
        editText.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(str: CharSequence?, start: Int, before: Int, count: Int) {
                var s = str
                // A non-empty field is drawn large and bold; an empty one goes back to small
                // normal text and skips all checks.
                if (!TextUtils.isEmpty(editText.text.toString())) {
                    editText.textSize = 24.0f
                    editText.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                } else {
                    editText.textSize = 13.0f
                    editText.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    return
                }
                if (s?.toString()?.contains(".")!!) {
                    // For "12.345": 6 - 1 - 2 = 3 > 2, so it is cut to "12.34".
                    if (s!!.length - 1 - s!!.toString().indexOf(".") > 2) {
                        s = s!!.toString().subSequence(0, s!!.toString().indexOf(".") + 3)
                        editText.setText(s)
                        editText.setSelection(s!!.length)
                    }

                    val split = s!!.split(".").toTypedArray()
                    // With max 8, "123456789.5" becomes "12345678.5".
                    if (split[0].length > max) {
                        editText.setText(s.subSequence(0, max).toString() + "." + split[1])
                        editText.setSelection(editText.text.length)
                    }
                } else {
                    if (s!!.length > max) {
                        editText.setText(s?.subSequence(0, max).toString())
                        editText.setSelection(editText.text.length)
                    }
                }

                // A lone "." becomes "0." with the cursor after the dot.
                if (s?.toString()?.trim()?.substring(0) == ".") {
                    s = "0" + s
                    editText.setText(s)
                    editText.setSelection(2)
                }

                // A leading zero not followed by a dot is cut back to "0", so "05" becomes "0".
                if (s?.toString()!!.startsWith("0") && s?.toString()?.trim()?.length!! > 1) {
                    if (s?.toString()?.substring(1, 2) != ".") {
                        editText.setText(s?.subSequence(0, 1).toString())
                        editText.setSelection(1)
                        return
                    }

                }

            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

    }

    override fun findViewByLayout(): Int {
        return R.layout.activity_home_order_money
    }
}
