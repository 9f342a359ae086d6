/*
 * Renewal screen for an individual or enterprise contract. It fills its labels from the intent's
 * "data" contract and its "id" and "money" extras. The user can pick a server-supplied version and
 * a term of 1 to 5 years, and either pick rewrites the payment field as unit price times years.
 * Submitting checks the payment and proof images, uploads every image through OssUtils, and posts
 * the renewal only after all uploads succeed. contractId, newContractId and newYear carry the
 * choices from the pickers into the request.
 */
package com.zennedor.fglawstaff.activity.v2

import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.entity.ContractInfoBeanEntity
import com.zennedor.fglawstaff.entity.ContractVersionBeanEntity
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.utils.IClickListener
import com.zennedor.fglawstaff.utils.OssUtils
import com.zennedor.fglawstaff.utils.SelectPickeUtils
import com.common.myapplibrary.BaseActivity
import com.common.myapplibrary.BaseTitleBar
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.selectimage.SelectedImgAdapter
import com.common.myapplibrary.utils.StringUtils
import com.common.myapplibrary.utils.ToastUtils
import com.common.myapplibrary.view.MyRecyclerView
import java.math.BigDecimal

// 个人&法人 续费
class ContractMoneyV2Activity: BaseActivity(),IClickListener {
    override fun findViewByLayout() = R.layout.activity_home_group_contract_renewal

    private lateinit var adapter: SelectedImgAdapter
    /**
     * Index of the last chosen version, passed to setSelectOptions so the picker reopens on it.
     */
    var option = 0
    /**
     * Index of the last chosen year, reused the same way by the year picker.
     */
    var option2 = 0
    private var ossUtils: OssUtils? = null
    private var contractId = ""
    /**
     * Starts as the current contract's contractId and is replaced by the picked version's id; sent
     * as "newContractId".
     */
    private var newContractId = ""
    /**
     * Kept as a plain digit string so it can be fed straight to BigDecimal and into the request
     * map.
     */
    private var newYear = "1"

    override fun initView() {
        setImmerseLayout(findViewById<BaseTitleBar>(R.id.titleBar).layout_title, true)
        // Limits the payment field to 8 integer digits and 2 decimals.
        setPricePoint(findViewById(R.id.etPrice), 8)
        intent?.apply {
            extras?.apply {
                contractId = getString("id", "")
                val price = getString("money", "0")
                // The extras must carry a ContractInfoBeanEntity under "data"; a missing value
                // fails this non-null cast.
                val contract = getSerializable("data") as ContractInfoBeanEntity
                newContractId = contract.contractId ?: ""
                // Any type other than "individual" is shown as enterprise.
                val typeSR = if ("individual" == contract.type) "个人" else "企业"
                // The ranges 0..2 and 0..4 passed here match the lengths of the labels "类型",
                // "联系方式" and "名称", so only the label part is recoloured.
                findViewById<TextView>(R.id.tvType).text = StringUtils.changePartTextColor(this@ContractMoneyV2Activity, "类型  $typeSR", Color.parseColor("#333333"), 0, 2)
                findViewById<TextView>(R.id.tvTel).text = StringUtils.changePartTextColor(this@ContractMoneyV2Activity, String.format("联系方式  %s", contract.linkPhone ?: ""), Color.parseColor("#333333"), 0, 4)
                findViewById<TextView>(R.id.tvName).text = StringUtils.changePartTextColor(this@ContractMoneyV2Activity, String.format("名称  %s", contract.serName ?: ""), Color.parseColor("#333333"), 0, 2)
                findViewById<TextView>(R.id.btnSelectBanben).text = contract.conName
                findViewById<TextView>(R.id.tvPrice).text = contract.price
                findViewById<TextView>(R.id.btnSelectYear).text = newYear
                // The field starts from the "money" extra, not from price times year; it is only
                // recomputed once a picker is used.
                findViewById<EditText>(R.id.etPrice).setText(price)
            }
        }
    }

    override fun initData() {
        ossUtils = OssUtils.getInstance().initAliOss()
        //初始化上传图片
        adapter = SelectedImgAdapter(this, findViewById(R.id.recList))
        findViewById<MyRecyclerView>(R.id.recList).setAdapter(adapter)
    }

    override fun addListener() {
        findViewById<BaseTitleBar>(R.id.titleBar).setLeftLayoutClickListener(this)
        findViewById<TextView>(R.id.btnSubmit).setOnClickListener(this)
        findViewById<TextView>(R.id.btnSelectBanben).setOnClickListener(this)
        findViewById<TextView>(R.id.btnSelectYear).setOnClickListener(this)
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btn_title_left -> {
                finish()
            }
            R.id.btnSubmit -> { // 提交
                staffContractRenew()
            }
            R.id.btnSelectBanben -> { // 版本
                getVersionList()
            }
            R.id.btnSelectYear -> { // 年份
                selecetYearsDialog()
            }
        }
    }

    private fun selecetVersionDialog(datas: List<ContractVersionBeanEntity.VersionsBean>) {
        SelectPickeUtils.getInstance(this).showPickerView("选择", datas,
            object : OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                    // Remember the index so the next opening starts on this version.
                    option = options1
                    findViewById<TextView>(R.id.btnSelectBanben)?.apply {
                        text = datas[options1].nickname ?: ""
                    }
                    findViewById<TextView>(R.id.tvPrice)?.apply {
                        text = datas[options1]?.price
                    }
                    newContractId = datas[options1].id ?: ""
                    // 计算总价
                    val yearBigD = BigDecimal(newYear)
                    val priceBigD = BigDecimal(datas[options1].price ?: "0")
                    // The picked version's price becomes the new unit price and is multiplied by
                    // the current year count. For example, price "1999.5" with newYear "3" writes
                    // "5998.5".
                    findViewById<EditText>(R.id.etPrice).setText(priceBigD.multiply(yearBigD).toString())
                }
            }).setSelectOptions(option)
    }

    private fun selecetYearsDialog() {
        // Picker positions 0..4 map to the terms "1".."5", and the chosen string becomes newYear.
        val years = arrayListOf("1","2","3","4","5")
        SelectPickeUtils.getInstance(this).showPickerView("选择", years,
            object : OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                    option2 = options1
                    newYear = years[options1]
                    findViewById<TextView>(R.id.btnSelectYear)?.apply {
                        text = "${years[options1]}年"
                    }
                    val yearBigD = BigDecimal(newYear)
                    // The unit price is read back from tvPrice, so it uses whichever version is
                    // currently shown; an empty label counts as 0.
                    val priceBigD = BigDecimal(findViewById<TextView>(R.id.tvPrice)?.text?.toString()?.ifEmpty { "0" } ?: "0")
                    // This overwrites any amount the user typed by hand. For example, tvPrice
                    // "300" with year "2" writes "600".
                    findViewById<EditText>(R.id.etPrice).setText(priceBigD.multiply(yearBigD).toString())
                }
            }).setSelectOptions(option2)
    }

    private fun getVersionList() {
        val paramMap: HashMap<String, String> = HashMap()
        paramMap["city"] = "all"
        HttpRequest.send(
            this,
            RetrofitUtils.getApiServer().getContractVersionsList(paramMap),
            object : MyObserver<ContractVersionBeanEntity>(this) {
                override fun onSuccess(data: ContractVersionBeanEntity?) {
                    stopLoading()
                    // The picker opens only when the response has a version list; otherwise only
                    // the loading state is cleared.
                    if (data != null && data.contractVersionsList != null) {
                        data.contractVersionsList?.let {
                            selecetVersionDialog(it)
                        }
                    }
                }
                override fun onFailure(e: Throwable?, errorMsg: String?) {
                    ToastUtils.showToast(errorMsg)
                    stopLoading()
                }
            })
    }

    private fun staffContractRenew() {
        val price = findViewById<EditText>(R.id.etPrice).text.toString()
        val urlData = adapter.urlData
        // The checks run before any upload, so an empty amount or no images never starts loading.
        if (TextUtils.isEmpty(price)) {
            ToastUtils.showToast("支付费用不能为空")
            return
        }
        if (urlData.isEmpty()) {
            ToastUtils.showToast("支付凭证不能为空")
            return
        }
        val paramMap = HashMap<String, String>()
        paramMap["payMoney"] = price
        paramMap["id"] = contractId
        paramMap["newContractId"] = newContractId
        paramMap["newYear"] = newYear
        // The images go up first; the renewal request is built only from the upload callbacks.
        upLoadImgs(urlData, paramMap)
    }

    private fun upLoadImgs(imgs: List<String>, parms: HashMap<String, String>) {
        startLoading()
        val uploadImgs = ArrayList<String>()
        //上传支付凭证
        ossUtils?.uploadMultiFile(imgs, object :
            OssUtils.OssCallbackListener<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                // Keys are appended in the order success callbacks arrive. The request fires only
                // when their count reaches the number of images, so a single failed upload means
                // no commit.
                uploadImgs.add(request.objectKey)
                if (uploadImgs.size == imgs.size) {
                    //图片上传完毕
                    var objectKeys = ""
                    for (objectKey in uploadImgs) {
                        // Each key is prefixed with the object root and joined with commas. For
                        // example, keys a.jpg and b.jpg give "<root>a.jpg,<root>b.jpg".
                        objectKeys = if (TextUtils.isEmpty(objectKeys))
                            "${OssUtils.getObjectRoot()}$objectKey"
                        else "$objectKeys,${OssUtils.getObjectRoot()}$objectKey"
                    }
                    parms["payImgs"] = objectKeys
                    // The upload callback hands the request over to the UI thread.
                    runOnUiThread { commitData(parms) }
                }
            }
            override fun onFailure(
                    request: PutObjectRequest,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    // Callbacks can come off the main thread, so the loading view and the toast
                    // are handled on the UI thread.
                    runOnUiThread {
                        stopLoading()
                        ToastUtils.showToast("图片上传失败")
                    }
                }
                override fun onProgress(progress: Int) {}
            })
    }

    /**
     * Sends the finished parameter map. On success it closes the screen, and on failure it stays
     * so the user can retry.
     */
    fun commitData(parms: HashMap<String, String>) {
        HttpRequest.send(
            this,
            RetrofitUtils.getApiServer().staffContractRenew(parms),
            object : MyObserver<String>() {
                override fun onSuccess(data: String?) {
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

    private fun setPricePoint(editText: EditText, max: Int) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Each setText below fires this callback again, and the second pass finds nothing left
            // to change, which ends the loop.
            override fun onTextChanged(
                sequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                var mSequence = sequence
                // An empty field shows its hint in small normal text; any content switches to
                // large bold.
                if (!TextUtils.isEmpty(editText.text)) {
                    editText.textSize = 24f
                    editText.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                } else {
                    editText.textSize = 13f
                    editText.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                }
                if (mSequence.toString().contains(".")) {
                    // More than two digits after the dot get cut off. For example, "12.345" has
                    // its dot at 2, 6-1-2=3 > 2, so the text becomes "12.34".
                    if (mSequence.length - 1 - mSequence.toString().indexOf(".") > 2) {
                        mSequence = mSequence.toString()
                            .subSequence(0, mSequence.toString().indexOf(".") + 3)
                        editText.setText(mSequence)
                        editText.setSelection(mSequence.length)
                    }

                    val arr: List<String> = mSequence.split(".")
                    // An integer part longer than max is cut to max characters and the fraction is
                    // kept. For example, "123456789.5" with max 8 becomes "12345678.5".
                    if (arr[0].length > max) {
                        editText.setText("${mSequence.subSequence(0, max)}.${arr[1]}")
                        editText.setSelection(editText.text.length)
                    }
                } else if (mSequence.length > max) {
                    editText.setText(mSequence.subSequence(0, max).toString())
                    editText.setSelection(editText.text.length)
                }
                // A lone "." is turned into "0." with the caret after it.
                if (mSequence.toString().trim().substring(0) == ".") {
                    mSequence = "0$mSequence"
                    editText.setText(mSequence)
                    editText.setSelection(2)
                }
                // A leading zero may only be followed by a dot. For example, "05" collapses to "0"
                // while "0.5" is left alone.
                if (mSequence.toString().startsWith("0") && mSequence.toString().trim().length > 1) {
                    if ("." != mSequence.toString().substring(1, 2)) {
                        editText.setText(mSequence.subSequence(0, 1).toString())
                        editText.setSelection(1)
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

}
