/*
 * WebView client that keeps every navigation inside the same view and hides the view when a load
 * fails while the device is offline. The view is made visible again when a page commits and a
 * connection exists. The newer error callback is routed into the older one, so both share the same
 * check.
 */
package com.mivivio.support.controller._library;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivivio.support.controller._library.util.ConnectionUtil;

public class NavigableWebViewClient extends WebViewClient {

    public static String TAG = "NavigableWebViewClient";


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Every URL, including external links, loads in this WebView; returning true tells the
        // WebView the host has handled it.
        view.loadUrl(url);

        return true;
    }


    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        // Errors while online leave the view as it is; only a failure without a connection hides
        // it.
        if (!ConnectionUtil.hasInternet(view.getContext())) {
            view.setVisibility(View.GONE);
        }

    }


    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

        // Unpacks the request-based error into the legacy arguments so the connectivity check
        // lives in one place.
        onReceivedError(
                view,
                error.getErrorCode(),
                error.getDescription().toString(),
                request.getUrl().toString()
        );

    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        super.onPageStarted(view, url, favicon);

    }


    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

        super.onReceivedHttpError(view, request, errorResponse);

    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {

        // Reverses the hide done in onReceivedError once content is drawable and the device is
        // back online.
        if (ConnectionUtil.hasInternet(view.getContext())) {
            view.setVisibility(View.VISIBLE);
        }

        super.onPageCommitVisible(view, url);
    }


    @Override
    public void onPageFinished(WebView view, String url) {

        super.onPageFinished(view, url);

    }

}
