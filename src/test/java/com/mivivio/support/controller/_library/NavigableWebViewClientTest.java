package com.mivivio.support.controller._library;

import static com.mivivio.support.TestSupport.context;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigableWebViewClientTest {

    @Test
    public void keepsLinksInsideAndHidesWhileOffline() {
        WebView web = new WebView(context());
        NavigableWebViewClient client = new NavigableWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "https://ayuda.example/articulo"));
        assertEquals("https://ayuda.example/articulo", shadowOf(web).getLastLoadedUrl());

        client.onReceivedError(web, -2, "host", "https://ayuda.example/articulo");
        assertEquals(View.VISIBLE, web.getVisibility());

        ConnectivityManager cm = context().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://ayuda.example/articulo"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
        client.onReceivedError(web, request, new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "host"; }
        });
        assertEquals(View.GONE, web.getVisibility());
        client.onPageCommitVisible(web, "https://ayuda.example/articulo");
        assertEquals(View.GONE, web.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        client.onPageCommitVisible(web, "https://ayuda.example/articulo");
        assertEquals(View.VISIBLE, web.getVisibility());
    }
}
