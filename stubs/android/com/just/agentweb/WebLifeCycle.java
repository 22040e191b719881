// Stand-in for AgentWeb (com.just.agentweb), which no registry here serves: only the members this app calls.
package com.just.agentweb;

import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

/** Passes the host's lifecycle on to the WebView. */
public final class WebLifeCycle {

    private final WebView webView;

    WebLifeCycle(WebView webView) {
        this.webView = webView;
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    /** Takes the WebView off the screen and frees it; it cannot be used afterwards. */
    public void onDestroy() {
        ViewParent parent = webView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.destroy();
    }
}
