/*
 * Uploads local files to one Alibaba Cloud OSS bucket using short-lived STS credentials. A lazily
 * built singleton holds a static OSSClient that stays null until initAliOss() has fetched
 * credentials from the app's API and its asynchronous success callback has built the client. Until
 * then, uploads and existence checks return at once. Each upload gets a fresh object key under
 * android/, made from an MD5 of the name and the current time. It also carries file MD5 metadata
 * and a progress callback that reports whole percentages.
 */
package com.zennedor.fglawstaff.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zennedor.fglawstaff.MyApplication;
import com.zennedor.fglawstaff.entity.OssKeyEntity;
import com.zennedor.fglawstaff.http.HttpRequest;
import com.zennedor.fglawstaff.http.HttpUrls;
import com.zennedor.fglawstaff.http.RetrofitUtils;
import com.common.myapplibrary.network.MyObserver;
import com.common.myapplibrary.utils.MD5Utils;
import com.common.myapplibrary.utils.ToastUtils;

import java.io.IOException;
import java.util.List;

/**
 *@describe oss上传类
 */
public class OssUtils {
    private static final String endpoint = "https://oss-cn-chengdu.aliyuncs.com";
    private static final String bucketName = "law-abiding";
    private static OSSClient ossClient;
    private static OssUtils ossUtils;
    private static Context mContext;

    /**
     * The endpoint: the fixed one, or scheme://host:port of the setting fglaw.api (the API root,
     * RetrofitUtils.getBaseUrl), whose object store serves the bucket path-style.
     */
    public static String getEndpoint() {
        String api = System.getProperty("fglaw.api");
        if (api == null) {
            return endpoint;
        }
        Uri uri = Uri.parse(api);
        return uri.getScheme() + "://" + uri.getEncodedAuthority();
    }

    /**
     * Root of an uploaded object's URL (root + object key): HttpUrls.OSS_HOST, or under the setting
     * fglaw.api the API root, which there equals endpoint/bucket/.
     */
    public static String getObjectRoot() {
        return System.getProperty("fglaw.api", HttpUrls.OSS_HOST);
    }

    private OssUtils(Context context){
        mContext = context;
    }

    /**
     * Not synchronized. The singleton is created on the first call with the application context,
     * which also fills the static mContext used for the credential request and the client.
     */
    public static OssUtils getInstance() {
        if (ossUtils==null){
            ossUtils = new OssUtils(MyApplication.getContext());
        }
        return ossUtils;
    }

    /**
     * Returns the singleton immediately while the credential request is still in flight. ossClient
     * is assigned later, and only on success, so callers cannot assume it is ready when this
     * returns. On failure nothing changes: the client stays null on a first attempt, or the
     * previous client is kept.
     */
    public OssUtils initAliOss(){
        HttpRequest.INSTANCE.send(mContext, RetrofitUtils.getApiServer().getOss(), new MyObserver<OssKeyEntity>() {
            @Override
            public void onSuccess(OssKeyEntity data) {
                initAliOss(data.getCredentials().getAccessKeyId(),data.getCredentials().getAccessKeySecret(),data.getCredentials().getSecurityToken());
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {

            }
        });
        return ossUtils;
    }

    /**
     * 初始化阿里云对象存储
     */
    private void initAliOss(String accessKeyId, String accessKeySecret, String securityToken) {
        // The STS triple (key id, secret and token) authenticates each request. Timeouts are 3 s
        // to connect and 30 s per socket read, with up to 10 parallel requests and 3 retries for
        // each failed call.
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(3000);
        conf.setSocketTimeout(30000); // 30秒
        conf.setMaxConcurrentRequest(10);
        conf.setMaxErrorRetry(3);
        ossClient = new OSSClient(mContext, getEndpoint(), credentialProvider, conf);
    }

    /**
     * 判断文件是否存在
     */
    public boolean doesObjectExist(String objectKey){
        // A false result covers three cases: the client is not yet built, the object is absent, or
        // a client or service exception occurred, which is only printed.
        if (ossClient==null) {
            return false;
        }
        try {
            return ossClient.doesObjectExist(bucketName, objectKey);
        } catch (ClientException e) {
            e.printStackTrace();
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Adds a percentage progress hook to the SDK's completion callback, so one object receives
     * both onSuccess/onFailure and onProgress.
     */
    public interface OssCallbackListener<T1 extends OSSRequest, T2 extends OSSResult> extends OSSCompletedCallback<T1, T2> {
        void onProgress(int progress);
    }

    public void uploadFile(String uploadFilePath, final OssCallbackListener<PutObjectRequest, PutObjectResult> callback){
        if (ossClient==null) {
            ToastUtils.showToast("oss初始化失败");
            return;
        }
        //构造上传请求。
        String filePath = com.common.myapplibrary.utils.FileUtils.getFileNameWithSuffix(uploadFilePath);
        // Example: photo.jpg gives MD5("photo" + millis) + ".jpg", stored as android/<hash>.jpg.
        // Only the piece after the first dot is kept as the suffix, and an empty name is left
        // empty.
        if (!TextUtils.isEmpty(filePath)){
            String[] files = filePath.split("\\.");
            filePath = MD5Utils.MD5(files[0]+System.currentTimeMillis());
            if (files.length>1){
                filePath = filePath+"."+files[1];
            }
        }

        PutObjectRequest put = new PutObjectRequest(bucketName, String.format("android/%s",filePath), uploadFilePath);
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType("application/octet-stream");
        try {
            // If the file cannot be read for hashing, the Content-MD5 header is left unset and the
            // upload still proceeds.
            metadata.setContentMD5(BinaryUtil.calculateBase64Md5(uploadFilePath));
        } catch (IOException e) {
            e.printStackTrace();
        }
        put.setMetadata(metadata);

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Float division avoids integer truncation to 0 before scaling. For example, 512
                // of 2048 bytes gives 0.25 * 100, reported as 25.
                callback.onProgress((int) ((currentSize/(float)totalSize)*100));
            }
        });
        // Runs in the background; the same callback object receives the SDK's success or failure
        // result.
        ossClient.asyncPutObject(put, callback);
    }

    public void uploadMultiFile(List<String> uploadFilePaths, final OssCallbackListener<PutObjectRequest, PutObjectResult> callback){
        if (ossClient==null) {
            ToastUtils.showToast("oss初始化失败");
            return;
        }
        //构造上传请求。
        for (String uploadFilePath : uploadFilePaths) {
            String filePath = com.common.myapplibrary.utils.FileUtils.getFileNameWithSuffix(uploadFilePath);
            if (!TextUtils.isEmpty(filePath)){
                String[] files = filePath.split("\\.");
                // The whole path goes into the hash, so same-named files from different folders
                // sent within one millisecond still get different keys.
                filePath = MD5Utils.MD5(uploadFilePath+System.currentTimeMillis());
                if (files.length>1){
                    filePath = filePath+"."+files[1];
                }
            }
            PutObjectRequest put = new PutObjectRequest(bucketName, String.format("android/%s",filePath), uploadFilePath);
            ObjectMetadata metadata = new ObjectMetadata();
            metadata.setContentType("application/octet-stream");
            try {
                metadata.setContentMD5(BinaryUtil.calculateBase64Md5(uploadFilePath));
            } catch (IOException e) {
                e.printStackTrace();
            }
            put.setMetadata(metadata);

            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    callback.onProgress((int) ((currentSize/(float)totalSize)*100));
                }
            });
            ossClient.asyncPutObject(put, callback);
        }
    }

}
