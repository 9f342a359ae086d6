/*
 * Shows either a web page or a fragment of rich text in a titled screen, taking its source from
 * the launching intent or from a system-code lookup on the server. A code key in the extras wins
 * over inline content, and the content goes either into an AgentWeb view built inside layoutWeb or
 * into the layout's own webView, as chosen by the webType extra. Which of the two views is visible
 * decides which one's history both back handling and finish() step through. AgentWeb is also told
 * of pause, resume and destroy.
 */
package com.zennedor.fglawstaff.activity

import android.graphics.Color
import android.net.http.SslError
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.widget.LinearLayout
import com.zennedor.fglawstaff.R
import com.zennedor.fglawstaff.entity.SysCodeBeanEntity
import com.zennedor.fglawstaff.http.HttpRequest
import com.zennedor.fglawstaff.http.RetrofitUtils
import com.zennedor.fglawstaff.utils.IClickListener
import com.common.myapplibrary.BaseActivity
import com.common.myapplibrary.network.MyObserver
import com.common.myapplibrary.utils.ToastUtils
import com.common.myapplibrary.utils.WebViewUtil
import com.just.agentweb.AgentWeb
import com.just.agentweb.WebViewClient
import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseActivity(), IClickListener {

    // Stays null unless webX5Lade has run, so the null-safe calls in back handling and the
    // lifecycle methods do nothing on the plain webView path or when the code lookup returns
    // nothing.
    private var mAgentWeb: AgentWeb? = null

    // True once a real URL (not inline HTML) has been loaded, so page titles are shown
    private var isUrl: Boolean = false

    // Client handed to AgentWeb; it replaces the title with the page's own title, skipping empty
    // and "about:blank" titles.
    var webViewClient: com.just.agentweb.WebViewClient = object : WebViewClient() {

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)

            // Inline HTML has no useful title, so the one set from the extras or the fallback is
            // kept.
            if (!isUrl) return

            if (!TextUtils.isEmpty(view.title) && "about:blank" != view.title) {
                titleBar.setTitle(view.title)
            } else {
                titleBar.setTitle("详情")
            }
        }
    }

    override fun findViewByLayout(): Int {
        return R.layout.activity_web
    }

    override fun initView() {
        setImmerseLayout(titleBar.layout_title, true)
    }

    // With no extras nothing is loaded and the title is left unchanged.
    override fun initData() {
        when {
            intent.extras != null -> {
                intent.extras?.let {
                    var title = it.getString("title")
                    if (!TextUtils.isEmpty(title)) {
                        titleBar.setTitle(title)
                    } else {
                        titleBar.setTitle("详情")
                    }
                    var type = it.getString("type", "")
                    var key = it.getString("key", "")
                    var content = it.getString("content", "这是一段关于后台来的图文详情...")
                    var webType = it.getString("webType", "webX5")
                    // A key takes priority: extras holding both a key and content fetch the key's
                    // value and never use the content.
                    if (!TextUtils.isEmpty(key)) {
                        getCodeValue(key)
                    } else if (!TextUtils.isEmpty(content)) {
                        // webType defaults to "webX5", so AgentWeb is used unless the caller
                        // passes some other value.
                        if ("webX5" == webType) {
                            // The layout's webView is hidden so that the AgentWeb view added to
                            // layoutWeb shows; this visibility also routes onBackPressed and
                            // finish() to AgentWeb.
                            webView.visibility = View.GONE
                            webX5Lade(content)
                        } else {
                            webView.visibility = View.VISIBLE
                            WebViewUtil.InitData(webView, content)
                        }
                    }
                }
            }
        }
    }

    override fun addListener() {
        titleBar.setLeftLayoutClickListener(this)
        webView.webViewClient = object : android.webkit.WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Loads links inside this same view rather than handing them to another app.
                view.loadUrl(url)
                return false
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // Reject pages with invalid certificates
                super.onReceivedSslError(view, handler, error)
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)

                if (!isUrl) return

                if (!TextUtils.isEmpty(webView.title)) {
                    titleBar.setTitle(webView.title)
                } else {
                    titleBar.setTitle("详情")
                }
            }
        }
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btn_title_left ->
                finish()
        }
    }

    // Builds a new AgentWeb filling layoutWeb with a coloured progress indicator, then enables
    // wide viewport and overview mode so pages fit the screen width.
    private fun webX5Lade(content: String) {
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(layoutWeb, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(Color.parseColor("#4082FB"))
                .setWebViewClient(webViewClient)
                .createAgentWeb()
                .ready()
                .get()

        mAgentWeb?.agentWebSettings?.webSettings?.setUseWideViewPort(true)
        mAgentWeb?.agentWebSettings?.webSettings?.setLoadWithOverviewMode(true)

        if (content.indexOf("http://") == 0 || content.indexOf("https://") == 0) {
            isUrl = true
            mAgentWeb?.urlLoader?.loadUrl(content)
        } else {
            mAgentWeb?.urlLoader?.loadDataWithBaseURL("", getHtmlData(content), "text/html", "UTF-8", "")
        }
    }

    // Wraps the fragment in a full page whose viewport matches the device width and whose images
    // are scaled to that width.
    private fun getHtmlData(bodyHTML: String): String {
        var head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:100%; height:auto;}</style></head>"
        return "<html>$head<body style=\"margin: 0; padding: 15; word-wrap:break-word; word-break:break-all;\">$bodyHTML</body></html>"
    }

    // Steps back through the visible view's history first and closes only once there is nothing to
    // go back to.
    override fun onBackPressed() {
        if (webView.visibility == View.VISIBLE) {
            if (webView.canGoBack()) {
                webView.goBack()
                return
            }
        } else {
            if (mAgentWeb?.back() == true) {
                return
            }
        }
        finish()
    }

    // Because finish() also consumes history, the title-bar back button and any other finish()
    // call go back a page before the screen actually closes.
    override fun finish() {
        if (webView.visibility == View.VISIBLE) {
            if (webView.canGoBack()) {
                webView.goBack()
                return
            }
        } else {
            if (mAgentWeb?.back() == true) {
                return
            }
        }
        super.finish()
    }

    // AgentWeb is paused before the activity itself pauses; resume and destroy are forwarded the
    // same way.
    override fun onPause() {
        mAgentWeb?.let {
            it.webLifeCycle?.onPause()
        }
        super.onPause()

    }

    override fun onResume() {
        mAgentWeb?.let {
            it.webLifeCycle?.onResume()
        }
        super.onResume()

    }

    override fun onDestroy() {
        mAgentWeb?.let {
            it.webLifeCycle?.onDestroy()
        }
        super.onDestroy()

    }

    // Looks up the value under a fixed type and the given key; the value found is fed to webX5Lade
    // as either a URL or HTML.
    private fun getCodeValue(codeKey: String) {

        val map: HashMap<String, String> = HashMap()
        map["type"] = "staff_paction"
        map["codeKey"] = codeKey

        HttpRequest.send(this, RetrofitUtils.getApiServer().getSysCode(map),
                object : MyObserver<List<SysCodeBeanEntity>>() {
                    override fun onSuccess(data: List<SysCodeBeanEntity>?) {
                        // A null or empty result loads nothing and shows no message, leaving the
                        // page blank.
                        if (data != null && !data.isEmpty()) {
                            // Only the first entry is used; a null codeValue falls back to a fixed
                            // message rendered as HTML.
                            webX5Lade(data[0].codeValue ?: "暂无数据")
                        }
                    }

                    override fun onFailure(e: Throwable?, errorMsg: String?) {
                        // On failure the server's message is toasted and no page is loaded.
                        ToastUtils.showToast(errorMsg)
                    }
                })
    }

}
