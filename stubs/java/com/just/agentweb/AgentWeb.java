/*
 * Stand-in for AgentWeb (not served by the registries here): a plain WebView put into the given
 * parent, loading a URL.
 */
package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebView;

public class AgentWeb {
    private final WebView webView;

    public AgentWeb(ViewGroup parent, String url) {
        webView = new WebView(parent.getContext());
        parent.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(url);
    }

    public void destroy() {
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
    }
}
