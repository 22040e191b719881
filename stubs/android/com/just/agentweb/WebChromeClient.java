// Stand-in for AgentWeb (com.just.agentweb), which no registry here serves: only the members this app calls.
package com.just.agentweb;

import android.webkit.WebView;

/**
 * The chrome client an AgentWeb installs on its WebView (the app's subclass, or this class when
 * none is given). It moves the progress indicator; subclasses overriding onProgressChanged must
 * call super.
 */
public class WebChromeClient extends android.webkit.WebChromeClient {

    private AgentWeb agentWeb;

    void bind(AgentWeb agentWeb) {
        this.agentWeb = agentWeb;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (agentWeb != null) {
            agentWeb.onProgress(newProgress);
        }
    }
}
