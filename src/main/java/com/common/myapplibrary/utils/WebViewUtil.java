package com.common.myapplibrary.utils;

import android.webkit.WebView;

public class WebViewUtil {
    /**
     * Shows HTML content in the WebView, images scaled to its width; null shows a blank page.
     */
    public static void InitData(WebView webView, String content) {
        if (webView == null) {
            return;
        }
        webView.getSettings().setJavaScriptEnabled(false);
        String html = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>img{max-width:100%;height:auto;}</style></head><body>"
                + (content == null ? "" : content) + "</body></html>";
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
