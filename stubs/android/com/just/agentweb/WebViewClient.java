// Stand-in for AgentWeb (com.just.agentweb), which no registry here serves: only the members this app calls.
package com.just.agentweb;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/**
 * The web view client an AgentWeb installs on its WebView (the app's subclass, or this class when
 * none is given). It shows the error view when the main frame fails and hides it after the next
 * successful load; subclasses overriding these methods must call super.
 */
public class WebViewClient extends android.webkit.WebViewClient {

    private AgentWeb agentWeb;

    void bind(AgentWeb agentWeb) {
        this.agentWeb = agentWeb;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (agentWeb != null) {
            agentWeb.onPageStarted();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (agentWeb != null) {
            agentWeb.onPageFinished();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // The framework's version only forwards to the deprecated overload, which nothing here uses.
        if (agentWeb != null && request != null && request.isForMainFrame()) {
            agentWeb.onMainFrameError();
        }
    }
}
