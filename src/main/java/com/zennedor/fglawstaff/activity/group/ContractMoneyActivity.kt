/*
 * Screen for submitting a contract's payment with proof images. The amount field is prefilled from
 * the intent and reshaped as the user types, and images are picked through SelectedImgAdapter.
 * Submitting requires an amount and at least one image, then uploads every image through OssUtils.
 * It joins the returned object keys into one comma-separated URL string, and only then posts the
 * amount, contract id and that string as a renewal request. The loading indicator starts before
 * the upload and stops on upload failure or when the final request returns.
 */
package com.zennedor.fglawstaff.activity.group

import android.graphics.Typeface
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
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
import com.common.myapplibrary.BaseTitleBar
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.selectimage.SelectedImgAdapter
import com.common.myapplibrary.utils.ToastUtils
import com.common.myapplibrary.view.MyRecyclerView

class ContractMoneyActivity: BaseActivity() , IClickListener {
    /**
     * Set in initData; upLoadImgs calls it with ?., so nothing is uploaded while it is null.
     */
    private var ossUtils: OssUtils?=null
    private lateinit var adapter : SelectedImgAdapter
    private var contractId = ""
    override fun findViewByLayout(): Int {
        return R.layout.activity_home_order_money
    }

    override fun initView() {
        setImmerseLayout(findViewById<BaseTitleBar>(R.id.titleBar).layout_title, true)
        findViewById<BaseTitleBar>(R.id.titleBar).setTitle("合同费用")

        val price = findViewById<EditText>(R.id.etPrice)
        // 8 is the most digits allowed before the decimal point; the watcher also caps decimals at
        // two.
        setPricePoint(price,8)
        intent?.extras?.let {
            contractId = it.getString("id","")
            // The watcher is attached before this setText, so the prefilled amount is trimmed by
            // the same rules as typed input; "0" is used only when the extra is absent.
            val money = it.getString("money","0")
            findViewById<EditText>(R.id.etPrice).setText(money)
        }
    }

    override fun initData() {
        ossUtils = OssUtils.getInstance().initAliOss()

        adapter = SelectedImgAdapter(this , findViewById(R.id.recList))
        with(findViewById<MyRecyclerView>(R.id.recList)){
            adapter = this@ContractMoneyActivity.adapter
        }
    }

    override fun addListener() {
        findViewById<BaseTitleBar>(R.id.titleBar).setLeftLayoutClickListener(this)
        findViewById<Button>(R.id.btnSubmit).setOnClickListener(this)
    }

    override fun onClickView(view: View?) {
        when(view?.id){
            R.id.btn_title_left -> finish()
            com.common.myapplibrary.R.id.btnSubmit -> staffContractRenew()
        }
    }

    private fun staffContractRenew() {
        val payMoney = findViewById<EditText>(R.id.etPrice).text.toString()
        // The image entries held by the adapter are read at submit time and passed unchanged to
        // the uploader.
        val imgs = adapter.urlData
        if (TextUtils.isEmpty(payMoney)){
            ToastUtils.showToast("支付费用不能为空")
            return
        }
        if (imgs.isEmpty()){
            ToastUtils.showToast("支付凭证不能为空")
            return
        }

        val parms = hashMapOf(
            Pair("payMoney" , payMoney),
            Pair("id" , contractId)
        )
        upLoadImgs(imgs, parms)
    }
    private fun upLoadImgs(
        imgs: MutableList<String>,
        parms: HashMap<String, String>
    ) {
        startLoading()
        // Collects object keys as uploads succeed; completion is detected when its size reaches
        // imgs.size, so keys follow callback order, not selection order.
        var uploadImgs = mutableListOf<String>()
        ossUtils?.uploadMultiFile(imgs , object : OssUtils.OssCallbackListener<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                uploadImgs.add(request.objectKey)
                if (uploadImgs.size==imgs.size){
                    //图片上传成功
                    var imgUrl = ""
                    // With keys a.jpg and b.jpg and root R, imgUrl becomes "Ra.jpg,Rb.jpg"; the
                    // empty check only tells the first entry apart.
                    for (uploadImg: String? in uploadImgs){
                        if (TextUtils.isEmpty(imgUrl)){
                            imgUrl ="${OssUtils.getObjectRoot()}$uploadImg"
                        }else{
                            imgUrl ="$imgUrl,${OssUtils.getObjectRoot()}$uploadImg"
                        }
                    }
                    parms["payImgs"] = imgUrl
                    // commitData goes through runOnUiThread, so the request and its toasts start
                    // on the UI thread whichever thread delivers the callback.
                    runOnUiThread { commitData(parms) }
                }
            }

            override fun onProgress(progress: Int) {
            }

            override fun onFailure(
                request: PutObjectRequest,
                clientException: ClientException?,
                serviceException: ServiceException?
            ) {
                // Each failed image posts its own toast; with one failure the success count can no
                // longer reach imgs.size, so nothing is submitted.
                runOnUiThread {
                    stopLoading()
                    ToastUtils.showToast("图片上传失败")
                }
            }
        })
    }

    private fun commitData(parms: HashMap<String, String>){
        HttpRequest.send(this , RetrofitUtils.getApiServer().staffContractRenew(parms),object : MyObserver<String>(){
            override fun onSuccess(data: String?) {
                // Ends the indicator started in upLoadImgs; the screen closes only on success.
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

    /**
     * 限制输入框小数点后两位
     */
     private fun setPricePoint(editText: EditText, max: Int) {
        // Every setText below re-enters onTextChanged, which then checks the shortened text again.
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                // An empty field shows small normal text, and any content shows large bold text.
                if (TextUtils.isEmpty(editText.text)) {
                    editText.textSize = 13f
                    editText.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    return
                } else {
                    editText.textSize = 24f
                    editText.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                }
                var s: CharSequence = charSequence!!
                if (s.toString().contains(".")) {
                    // For "12.345" the dot is at index 2 and 6-1-2=3 > 2, so the text is cut to
                    // index 5, giving "12.34".
                    if (s.length - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3)
                        editText.setText(s)
                        editText.setSelection(s.length)
                    }
                    val split = s.split(".")
                    // With max 8, "123456789.5" becomes "12345678.5"; the decimal part is kept.
                    if (split[0].length > max) {
                        editText.setText(s.subSequence(0, max).toString()+"."+split[1])
                        editText.setSelection(editText.text.length)
                    }
                } else {
                    if (s.length>max) {
                        editText.setText(s.subSequence(0, max).toString())
                        editText.setSelection(editText.text.length)
                    }
                }
                // A lone "." becomes "0." with the cursor after it.
                if (s.toString().trim().substring(0)
                        .equals(".")
                ) {
                    s = "0$s"
                    editText.setText(s)
                    editText.setSelection(2)
                }
                // A leading 0 followed by anything but "." is cut back to "0", e.g. "05" becomes
                // "0".
                if (s.toString().startsWith("0")
                    && s.toString().trim().length > 1
                ) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        editText.setText(s.subSequence(0, 1).toString())
                        editText.setSelection(1)
                        return
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

}
