// Stand-in for AgentWeb (com.just.agentweb), which no registry here serves: only the members this app calls.
package com.just.agentweb;

import android.webkit.WebView;

/** Gives access to the WebView an AgentWeb created. */
public final class WebCreator {

    private final WebView webView;

    WebCreator(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }
}
