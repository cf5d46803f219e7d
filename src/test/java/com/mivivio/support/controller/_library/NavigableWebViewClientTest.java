/*
 * Checks NavigableWebViewClient against a plain WebView. It keeps a followed link inside the same
 * view, and it hides the view after a main-frame error while no network is active. It shows the
 * view again only when a page becomes visible once a network is back.
 */
package com.mivivio.support.controller._library;

import static com.mivivio.support.TestSupport.context;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.*;
import android.view.View;
import android.webkit.*;

import java.util.Map;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class NavigableWebViewClientTest {

    private static final String URL = "https://ayuda.example/articulo";

    @Test
    public void keepsLinksInsideAndHidesWhileOffline() {
        WebView web = new WebView(context());
        NavigableWebViewClient client = new NavigableWebViewClient();
        // Returning true means the client handled the link itself, and the shadow's last loaded
        // URL shows it went into this same WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, URL));
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        // The older string-based error callback, called while Robolectric still reports an active
        // network, leaves the view visible.
        client.onReceivedError(web, -2, "host", URL);
        assertEquals(View.VISIBLE, web.getVisibility());

        ConnectivityManager cm = context().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network info, the following calls see the device as offline; the original
        // info is kept to restore it later.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The newer overload gets a main-frame GET request, and while offline it hides the view.
        client.onReceivedError(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(URL); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        }, new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "host"; }
        });
        assertEquals(View.GONE, web.getVisibility());
        // A page committing while still offline keeps the view hidden; after the network info is
        // restored, the same call shows it.
        client.onPageCommitVisible(web, URL);
        assertEquals(View.GONE, web.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        client.onPageCommitVisible(web, URL);
        assertEquals(View.VISIBLE, web.getVisibility());
    }
}
