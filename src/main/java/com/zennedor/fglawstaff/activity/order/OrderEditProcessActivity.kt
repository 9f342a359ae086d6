/*
 * Adds a flow-log entry to the work order whose "id" extra opened this screen. The user picks one
 * of two flow types with a picker. The general type collects attachments: each one is uploaded to
 * OSS as soon as it is picked and then listed in FileListAdapter. The charge type needs an amount
 * and payment images from SelectedImgAdapter. On submit the fields are checked and put into a
 * string map. For a charge, the images are uploaded first and their addresses are added to the
 * map. commitData then posts the map through addOrderFlowLog and closes the screen with result
 * code 101.
 */
package com.zennedor.fglawstaff.activity.order

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.entity.AffixBean
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.utils.FileIoUtils
import com.zennedor.fglawstaff.utils.FileUtils
import com.zennedor.fglawstaff.utils.IClickListener
import com.zennedor.fglawstaff.utils.OssUtils
import com.zennedor.fglawstaff.utils.SelectPickeUtils
import com.common.myapplibrary.BaseActivity
import com.common.myapplibrary.BaseTitleBar
import com.common.myapplibrary.adapter.CommonRecyclerAdapter
import com.common.myapplibrary.adapter.CommonRecyclerHolder
import com.common.myapplibrary.adapter.ListenerWithPosition
import com.common.myapplibrary.gson.GsonUtils
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.selectimage.SelectedImgAdapter
import com.common.myapplibrary.utils.DataManager
import com.common.myapplibrary.utils.LogUtil
import com.common.myapplibrary.utils.ToastUtils
import com.common.myapplibrary.view.MyRecyclerView
import kotlinx.android.synthetic.main.activity_home_order_editprocess.*

class OrderEditProcessActivity : BaseActivity() ,IClickListener{
    // Stays empty when no extras arrive, and is still sent as workId.
    private var id:String ="";
    private lateinit var ossUtils: OssUtils
    private lateinit var fileAdapter: FileListAdapter
    private lateinit var selectAdapter: SelectedImgAdapter

    override fun findViewByLayout(): Int = R.layout.activity_home_order_editprocess

    override fun initView() {
        setImmerseLayout(titleBar.layout_title,true);
    }

    override fun initData() {
        // Both upload paths (upLoadImgs and onActivityResult) use this client, so initData must
        // run before any click can start an upload.
        ossUtils = OssUtils.getInstance().initAliOss();
        fileAdapter = FileListAdapter(this);
        rcListFile.adapter = fileAdapter;

        selectAdapter = SelectedImgAdapter(this,recList)
        recList.adapter = selectAdapter;

        if (intent!=null){
            // Returning here leaves id empty, but both adapters are already attached above.
            val bundle:Bundle = intent.extras?:return;
            id = bundle.getString("id","");
        }
    }

    override fun addListener() {
        titleBar.setLeftLayoutClickListener(this)
        btnChoice.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
        btnType.setOnClickListener(this)
    }


    override fun onClickView(v: View?) {
        when(v?.id){
            R.id.btn_title_left -> finish();
            // Request code 101 is matched in onActivityResult to pick up the chosen file.
            R.id.btnChoice -> FileUtils.openFileManager(this,101);
            com.common.myapplibrary.R.id.btnSubmit -> submitData();
            R.id.btnType -> typeDialog();
        }
    }

    private fun submitData() {
        val name:String = etInputName.text.toString().trim();
        val remarks:String = etInputRemarks.text.toString().trim();
        // The type is read back from the button label that typeDialog writes, so it is compared
        // against the exact picker strings below.
        val type:String = btnType.text.toString().trim();
        val money:String = etInputMoney.text.toString().trim();

        if (TextUtils.isEmpty(name)){
            ToastUtils.showToast("请输入流程名称");
            return;
        }
        if ("收款流程" == type && TextUtils.isEmpty(money)){
            ToastUtils.showToast("请输入收款金额");
            return;
        }
        var imgs = selectAdapter.urlData
        if ("收款流程" == type && imgs.isEmpty()){
            ToastUtils.showToast("请上传支付凭证");
            return;
        }

        val parms:HashMap<String,String> = HashMap();
        parms.put("title",name)
        parms.put("remark",remarks)
        parms.put("workId",id)

        // The amount is added whenever it is non-empty, whatever the type.
        if (!TextUtils.isEmpty(money)){
            parms.put("payMoney",money)
        }

        if ("普通流程" == type){
            parms.put("type","general")
            if (fileAdapter.itemCount>0){
                // Attachments are sent as one JSON string, and only when at least one file is
                // listed.
                var affixList:String = GsonUtils.gsonToString(fileAdapter.data);
                parms.put("affixList",affixList)
            }
            commitData(parms);
        }else if ("收款流程" == type){
            parms.put("type","charge")
            // The charge path does not commit here, because upLoadImgs calls commitData once every
            // image is stored.
            upLoadImgs(imgs,parms);
        }
    }

    //照片上传
    private fun upLoadImgs(imgs: MutableList<String>, parms: HashMap<String, String>) {
        // Loading is stopped either by commitData's callbacks or by the upload failure handler.
        startLoading();
        var uploadImgs:MutableList<String> = ArrayList();
        ossUtils.uploadMultiFile(imgs, object : OssUtils.OssCallbackListener<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                // Keys are collected in the order the success callbacks arrive. Because the
                // handlers below switch to the UI thread, these callbacks can arrive off the main
                // thread.
                uploadImgs.add(request.objectKey);

                // The string is built only when the count of successes equals the number of
                // images. If any upload fails, this count is never reached and nothing is
                // submitted. Example: keys a.jpg and b.jpg become "rootA.jpg,rootB.jpg", where
                // root is getObjectRoot().
                if (uploadImgs.size == imgs.size){
                    var payImgs:String ="";
                    for (url in uploadImgs){
                        if (TextUtils.isEmpty(payImgs )){
                            payImgs = OssUtils.getObjectRoot() + url
                        }else{
                            payImgs = payImgs + "," + OssUtils.getObjectRoot() + url
                        }
                    }

                    parms.put("payImgs", payImgs)
                    runOnUiThread {
                        commitData(parms)
                    }

                }
            }

            override fun onProgress(progress: Int) {

            }

            // A toast is shown for each failed image, and loading stops on the first failure.
            override fun onFailure(request: PutObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
                runOnUiThread {
                    stopLoading();
                    ToastUtils.showToast("图片上传失败")
                }

            }

        })


    }

    // This is shared by both flow types. On success it returns result code 101 so the caller can
    // tell an entry was added. Loading stops on success and on failure.
    private fun commitData(parms: HashMap<String, String>) {
        HttpRequest.send(this,RetrofitUtils.getApiServer().addOrderFlowLog(parms), object : MyObserver<String> (this){
            override fun onSuccess(data: String?) {
                stopLoading();
                ToastUtils.showToast("添加成功")
                setResult(101);
                finish();
            }

            override fun onFailure(e: Throwable?, errorMsg: String?) {
                ToastUtils.showToast(errorMsg)
                stopLoading();
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            101 -> {
                // A cancelled picker returns no data, so nothing happens.
                val uri:Uri = data?.data?:return;
                var filePath:String = ""
                filePath = FileUtils.getPath(this,uri);
                LogUtil.v("TAG","filePath="+filePath)
                if (TextUtils.isEmpty(filePath))
                    // The toast call is returned as the function's Unit result, which ends the
                    // handler.
                    return  ToastUtils.showToast("文件路径获取失败")

                // The file is uploaded straight away. Its entry appears in the list only after the
                // upload succeeds, with the address formed as object root plus returned path. The
                // template is left empty until the user picks one.
                FileIoUtils.fileUpload(this,filePath,ossUtils,object : FileIoUtils.OnSuccessListener{
                    override fun onSuccess(path: String) {
                        ToastUtils.showToast("上传成功")
                        var bean:AffixBean =AffixBean();
                        bean.size = DataManager.getFileSizeByFormat(filePath);
                        bean.address = OssUtils.getObjectRoot()+path;
                        bean.nickname = FileUtils.getName(filePath)
                        bean.template = ""
                        fileAdapter.data.add(bean);
                        fileAdapter.notifyDataSetChanged();
                    }

                });
            }
        }
    }

    // Choosing a type also switches which input section is shown.
    private fun typeDialog() {
        var  types:List<String> = arrayListOf("普通流程","收款流程")
        var  pvCustomTypeOptions = SelectPickeUtils.getInstance(this).showPickerView("选择",types, OnOptionsSelectListener { options1, option2, options3, v ->
            btnType.setText(types.get(options1));
            // INVISIBLE hides the section but keeps its layout space, so the form does not shift
            // when the type changes.
            if ("普通流程" == btnType.text){
                layoutUploadFile.visibility = View.VISIBLE;
                layoutMoney.visibility = View.INVISIBLE;
            }else{
                layoutUploadFile.visibility = View.INVISIBLE;
                layoutMoney.visibility = View.VISIBLE;
            }
        })
        // Any label other than the general one preselects the second option, including the
        // button's initial text.
        val index:Int = if ("普通流程" == btnType.text) 0 else 1;
        pvCustomTypeOptions.setSelectOptions(index)
    }



    // This is an inner class so it can open pickers with the activity as context. Its data list is
    // what submitData serialises into affixList.
    inner class FileListAdapter(context: Context): CommonRecyclerAdapter<AffixBean> (context,R.layout.item_layout_knowledge_file){
        override fun convert(holder: CommonRecyclerHolder?, bean: AffixBean?) {
            var tvFileName:TextView? = holder?.getView(R.id.tvFileName);
            tvFileName?.text = bean?.nickname;
            // File names are painted in a fixed blue.
            tvFileName?.paint?.setColor(Color.parseColor("#2279FE"));
            var btnMobanType:TextView? = holder?.getView(R.id.btnMobanType);
            btnMobanType?.visibility = View.VISIBLE;
            // One listener handles both the delete icon and the template button, and uses the
            // adapter position to tell rows apart.
            holder?.setOnClickListener(object : ListenerWithPosition.OnClickWithPositionListener<Any>{
                override fun onClick(v: View?, position: Int, holder: Any?) {
                    when(v?.id){
                        R.id.ivDel -> {
                            removeData(position);
                        }
                        R.id.btnMobanType -> {
                            templateTypeDialog(btnMobanType,bean);
                        }
                    }
                }

            },R.id.ivDel,R.id.btnMobanType)
        }

         /**
          * The button shows the chosen label followed by ">", while the bean stores the plain
          * label that gets serialised on submit. indexOf gives -1 for an empty or unknown
          * template, and coerceAtLeast(0) turns that into the first option.
          */
         fun templateTypeDialog(btnMobanType: TextView?,bean: AffixBean?) {

             var  types:List<String> = arrayListOf("公司模板","网络模板","客户模板");
             SelectPickeUtils.getInstance(this@OrderEditProcessActivity).showPickerView("选择",types, OnOptionsSelectListener { options1, option2, options3, v ->
                 btnMobanType?.text = types.get(options1)+">"
                 bean?.template = types.get(options1)
             }).setSelectOptions(types.indexOf(bean?.template).coerceAtLeast(0));
        }
    }
}
