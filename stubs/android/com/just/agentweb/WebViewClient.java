// Stand-in for AgentWeb's WebViewClient: the client the app subclasses, a plain android.webkit.WebViewClient.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
