/*
 * Configures process-wide defaults for the app's UI libraries and web kernel. The init block runs
 * during construction, before onCreate. It installs global SmartRefreshLayout header, footer and
 * initializer factories, which later refresh layouts pick up, and it builds the X5 pre-init
 * callback held in cb. onCreate then sets the nine-grid image loader and debug logging. It
 * registers an OfflineReceiver, and in the main process only, it applies TBS settings and starts
 * the X5 environment with cb. onTerminate unregisters that receiver.
 */
package com.zennedor.fglawstaff

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.graphics.Bitmap
import android.widget.ImageView

import com.zennedor.fglawstaff.jpush.OfflineReceiver
import com.zennedor.fglawstaff.nim.NimApplication
import com.common.myapplibrary.imageload.ImageLoadUtils
import com.common.myapplibrary.utils.LogUtil
import com.lzy.ninegrid.NineGridView
import com.netease.nim.highavailable.LogUtils
import com.netease.nimlib.sdk.util.NIMUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator
import com.scwang.smart.refresh.layout.listener.DefaultRefreshInitializer
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.tencent.smtt.sdk.QbSdk

class MyApplication : NimApplication() {
    /**
     * Has no initializer, so the init block below must assign it. onCreate later hands it to
     * initX5Environment.
     */
    var cb: QbSdk.PreInitCallback

    /**
     * Runs at construction, so the refresh defaults exist before any activity inflates a
     * SmartRefreshLayout.
     */
    init {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(object : DefaultRefreshHeaderCreator {
            override fun createRefreshHeader(context: Context, layout: RefreshLayout): RefreshHeader {
                layout.setPrimaryColorsId(R.color.bgColor, R.color.black_66)//全局设置主题颜色
                return ClassicsHeader(context) //指定为经典Header
            }
        })

        SmartRefreshLayout.setDefaultRefreshFooterCreator(object : DefaultRefreshFooterCreator {
            override fun createRefreshFooter(context: Context, layout: RefreshLayout): RefreshFooter {
                layout.setPrimaryColorsId(R.color.bgColor, R.color.black_66) //全局设置主题颜色

                // The footer is the classic footer with its icon drawable sized to 20.
                return ClassicsFooter(context).setDrawableSize(20f)
            }
        })
        //设置全局初始化器
        SmartRefreshLayout.setDefaultRefreshInitializer(object : DefaultRefreshInitializer {
            override fun initialize(context: Context, layout: RefreshLayout) {
                // Content stays touchable while a load is in progress.
                layout.setDisableContentWhenLoading(false)
                layout.setEnableAutoLoadMore(true)
                //仿苹果越拉阻力越大
                layout
                        .setDragRate(0.3f)
                // Together with the drag rate of 0.3, this makes the content move at 0.3 of the
                // finger distance. It also caps the pull at 3 times the header height, and the
                // next line does the same for the footer.
                layout.setHeaderMaxDragRate(3.0f)
                layout.setFooterMaxDragRate(3.0f)
                // Auto load-more is on, but it will not trigger when the list is too short to fill
                // the layout.
                layout.setEnableLoadMoreWhenContentNotFull(false)
            }
        })

        // Both callbacks only log the X5 kernel's init progress. p0 is whether the view
        // initialization succeeded.
        cb = object : QbSdk.PreInitCallback {
            override fun onViewInitFinished(p0: Boolean) {
                LogUtils.e("APPAplication", " onViewInitFinished is $p0")
            }

            override fun onCoreInitFinished() {
                LogUtils.e("APPAplication", " onCoreInitFinished")
            }
        }

    }


    companion object {
        /**
         * Fixed at true and passed to LogUtil in onCreate, so debug logging is always on.
         */
        val ISDEBUG = true
        var activitsList: ArrayList<Activity> = ArrayList()
    }

    override fun onCreate() {
        super.onCreate()


        NineGridView.setImageLoader(GlideImageLoader())
        LogUtil.setDebugMode(ISDEBUG)
        //广播接收者，监听长连接断开后的其他操作
        receiver = OfflineReceiver()
        // Matches only broadcasts whose action equals this app's package name.
        val filter: IntentFilter = IntentFilter(packageName)
        registerReceiver(receiver, filter)

        // 云信只需要在主进程初始化
        if (NIMUtil.isMainProcess(this)) {
            // These TBS settings are applied before the X5 environment initialization that
            // follows.
            val map: HashMap<String, Any> = HashMap()
            map.put("use_speedy_classloader", true)
            map.put("use_dexloader_service", true)
            QbSdk.initTbsSettings(map)
            //x5內核初始化接口
            QbSdk.initX5Environment(getApplicationContext(), cb)
        }
    }

    override fun onTerminate() {
        super.onTerminate()
        // Releases the receiver registered in onCreate.
        unregisterReceiver(receiver)
    }

    /**
     * The null initializer runs at construction, after the init block. onCreate then replaces it
     * with the registered receiver.
     */
    private var receiver: OfflineReceiver? = null

    /**
     * Adapts NineGridView image requests to ImageLoadUtils, passing R.color.bgColor along with the
     * URL and target view.
     */
    private class GlideImageLoader : NineGridView.ImageLoader {

        override fun onDisplayImage(context: Context, imageView: ImageView, url: String) {
            //在这里实现图片的加载
            ImageLoadUtils.showImageView(context, R.color.bgColor, url, imageView)

        }

        /**
         * Always returns null, so NineGridView never receives a cached bitmap from this loader.
         */
        override fun getCacheImage(url: String): Bitmap? {
            //如果不需要实现预览的图片转场效果，该回调可以返回null
            return null
        }
    }


}
