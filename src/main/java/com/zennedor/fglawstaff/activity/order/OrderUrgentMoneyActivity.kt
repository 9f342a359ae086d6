/*
 * Screen where staff enter an expedite-fee amount for a work order, attach proof images and submit
 * them. initView reads the order id and suggested money from the intent extras and attaches a
 * watcher that shapes the price field as the user types. initData prepares the upload helper and
 * the image adapter, and addListener routes the back and submit clicks to onClickView. On submit,
 * the price and images are checked, the images are uploaded, and their joined URLs go into the
 * form sent by commitData, which closes the screen with result 101.
 */
package com.zennedor.fglawstaff.activity.order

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
import java.util.HashMap

/* 加急费用 */
class OrderUrgentMoneyActivity : BaseActivity(), IClickListener {
    /**
     * Holds the selected images; assigned in initData, which must run before payUrgentExpenses
     * reads urlData.
     */
    private lateinit var adapter: SelectedImgAdapter
    private var ossUtils: OssUtils? = null
    /**
     * Empty until the "id" extra is read; it is sent as the workOrderId parameter.
     */
    private var workOrderId = ""
    /**
     * Only the title-bar back layout and the submit button are registered, so any other id is
     * ignored.
     */
    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btn_title_left -> {
                finish()
            }
            R.id.btnSubmit -> {
                payUrgentExpenses()
            }
        }
    }

    /**
     * Builds only payMoney and workOrderId here; payImgs is added after every image has uploaded.
     */
    private fun payUrgentExpenses() {
        val price = findViewById<EditText>(R.id.etPrice).text.toString()
        val imgs = adapter.urlData
        // The price is only checked for emptiness, because its format is already limited by the
        // watcher from setPricePoint.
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
        parms["workOrderId"] = workOrderId
        upLoadImgs(imgs, parms)
    }

    override fun initView() {
        setImmerseLayout(findViewById<BaseTitleBar>(R.id.titleBar).layout_title, true)
        findViewById<BaseTitleBar>(R.id.titleBar).setTitle("加急费用")
        // Allows at most 8 digits before the decimal point.
        setPricePoint(findViewById(R.id.etPrice), 8)
        // Without extras, workOrderId stays empty and the field stays blank; a missing "money"
        // value falls back to "0".
        intent.extras?.let {
            workOrderId = it.getString("id", "")
            val money = it.getString("money", "0")
            // setText fires the price watcher, so the prefilled amount is also formatted and
            // styled.
            findViewById<EditText>(R.id.etPrice).setText(money)
        }
    }

    override fun initData() {
        ossUtils = OssUtils.getInstance().initAliOss()
        adapter = SelectedImgAdapter(this, findViewById(R.id.recList))
        findViewById<MyRecyclerView>(R.id.recList).setAdapter(adapter)
    }

    override fun addListener() {
        findViewById<BaseTitleBar>(R.id.titleBar).setLeftLayoutClickListener(this)
        findViewById<Button>(R.id.btnSubmit).setOnClickListener(this)
    }

    override fun findViewByLayout(): Int {
        return R.layout.activity_home_order_money
    }

    /*
     * 上传图片
     * */
    private fun upLoadImgs(imgs: MutableList<String>, parms: HashMap<String, String>) {
        startLoading()
        val uploadImgs = mutableListOf<String>()
        // Each successful file adds its object key, and the form is built only once the count of
        // keys equals the number of selected images.
        ossUtils?.uploadMultiFile(imgs, object : OssUtils.OssCallbackListener<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                uploadImgs.add(request.objectKey)
                if (uploadImgs.size == imgs.size) {
                    var imgUrl = ""
                    // Keys are joined in the order their uploads finished, each prefixed with the
                    // object root; for example, root R with keys a and b gives "Ra,Rb".
                    for (item in uploadImgs) {
                        if (TextUtils.isEmpty(imgUrl)) {
                            imgUrl = "${OssUtils.getObjectRoot()}$item"
                        } else {
                            imgUrl += ",${OssUtils.getObjectRoot()}$item"
                        }
                    }
                    parms["payImgs"] = imgUrl
                    // The network call and the UI updates are posted to the main thread.
                    runOnUiThread { commitData(parms) }
                }
            }

            // Any single failed file ends the loading state and shows a toast; the form is not
            // submitted.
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

    /* 提交数据 */
    fun commitData(parms: HashMap<String, String>) {
        // The loading state started in upLoadImgs is stopped in both the success and the failure
        // branch.
        HttpRequest.send(this, RetrofitUtils.getApiServer().payUrgentExpenses(parms), object : MyObserver<String>() {
            override fun onSuccess(data: String?) {
                stopLoading()
                ToastUtils.showToast("提交成功,请耐心等待后台人员审核")
                // Result code 101 tells the calling screen that the fee was submitted.
                setResult(101)
                finish()
            }

            override fun onFailure(e: Throwable?, errorMsg: String?) {
                ToastUtils.showToast(errorMsg)
                stopLoading()
            }
        })
    }

    /*
    * 限制EditText小数点输入
    *
    * @param editText
    * @param maxIntegerValue 整数部分长度
    */
    private fun setPricePoint(editText: EditText, maxIntegerValue: Int) {
        // Calling setText inside onTextChanged runs this watcher again on the corrected text, and
        // it repeats until no rule changes the text.
        editText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(editText.text)) {
                    // Non-empty input is shown large and bold, while an empty field goes back to
                    // 13 and normal style.
                    editText.textSize = 24F
                    editText.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    var s = s
                    if (s.toString().contains(".")) {
                        //小数点后只能输入两位
                        if (s!!.length - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0, s.toString().indexOf(".") + 3)
                            editText.setText(s)
                            editText.setSelection(s.length)
                        }
                        /*限制整数部分长度*/
                        val value = s.split(".")

                        // Example with 8: "123456789.5" becomes "12345678.5".
                        if (value.get(0).length > maxIntegerValue) {
                            editText.setText(s.subSequence(0, maxIntegerValue).toString() + "." + value.get(1))
                            editText.setSelection(minOf(s.length - 1, editText.text.length))
                        }
                    } else {
                        // Example with 8: "123456789" becomes "12345678".
                        if (s!!.length > maxIntegerValue) {
                            editText.setText(s.subSequence(0, maxIntegerValue).toString())
                            editText.setSelection(minOf(s.length - 1, editText.text.length))
                        }
                    }
                    //以小数点开头时前面补0
                    if (s.toString().trim().toString() == ".") {
                        s = "0$s"
                        editText.setText(s)
                        editText.setSelection(2)
                    }
                    // A leading zero followed by anything but a dot is cut back to the zero, so
                    // "05" becomes "0".
                    if (s.toString().startsWith("0")) {
                        if (s.toString().trim().length > 1) {
                            if (s.toString().substring(1, 2) != ".") {
                                editText.setText(s.subSequence(0, 1).toString())
                                editText.setSelection(1)
                            }
                        }
                    }

                } else {
                    editText.textSize = 13F
                    editText.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })
    }
}
