package com.mivivio.support.controller.content.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.mivivio.support.R;
import com.mivivio.support.controller._library.NavigableWebViewClient;
import com.mivivio.support.controller._library.connection.ConnCallback;
import com.mivivio.support.controller._library.connection.ConnManager;
import com.mivivio.support.controller._library.menu.MenuFragment;
import com.mivivio.support.controller._library.util.ConnectionUtil;
import com.mivivio.support.controller._library.util.SharedPreferencesUtil;
import com.mivivio.support.controller.app.AppCustomDialog;
import com.mivivio.support.model.Customer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home tab that shows the customer's name and a WebView loading the landing page stored in
 * preferences, reloading it when connectivity returns.
 */
public class HomeFragment extends MenuFragment {
    private WebView homeWV;
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            //Get the theme view
            view = this.getThemedView(inflater, container, R.style.MainCustomThemeFitted, R.layout.fragment_main_home);
            //Memorize the views and fill the customer name
            Customer customer = appManager.getLoggedUser();
            if (customer != null) {
                TextView nameTV = view.findViewById(R.id.nameTV);
                nameTV.setText(" " + customer.getName());
            }
            homeWV = (WebView) view.findViewById(R.id.homeWV);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), getString(R.string.web_view_error), Toast.LENGTH_LONG).show();
            // Creating the themed view or finding the WebView failed, so the whole task is closed
            // rather than showing a screen without its WebView; the method may then return null.
            getActivity().finishAffinity();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showActionBar(false);
        // The loading dialog stays up until the preferences callback runs; the finally block hides
        // it and, while the fragment is still resumed, loads the page whether the request
        // succeeded, failed or threw on JSON. A dialog already up (MainActivity's profile prompt)
        // is left alone, as the loading one would replace it.
        final boolean loading = !AppCustomDialog.isShowing();
        if (loading) AppCustomDialog.showLoadingMessage(getActivity());
        //Get the app preferences to prepare the webview
        appManager.getAppPreferences(new ConnCallback() {
            @Override
            public void callback(int code, HashMap<String, String> params, JSONObject responseJSON_In) {
                try {
                    if (code == ConnManager.API_OK && isAdded()) {
                        if (responseJSON_In.has("landing_page")) {
                            // Only a successful response (API_OK) that carries landing_page
                            // overwrites the stored URL; otherwise the previously stored page, or
                            // the default, is loaded.
                            SharedPreferencesUtil.put(getContext(),"landingPage", responseJSON_In.get("landing_page"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (loading) AppCustomDialog.hide();
                    if (isResumed()) initHomeWV();
                }
            }
        });
        // JavaScript is switched back on here because onPause turns it off; initHomeWV enables it
        // again once the callback runs.
        homeWV.getSettings().setJavaScriptEnabled(true);
        // Registered on every resume and unregistered in onPause, so each registration has exactly
        // one matching unregister.
        getActivity().registerReceiver(receiver, receiverIntentFilter());
    }

    @Override
    public void onPause() {
        super.onPause();
        homeWV.getSettings().setJavaScriptEnabled(false);
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Runs from the preferences callback on every resume, so the clients, key listener and
     * settings are reapplied each time and the page is loaded again.
     */
    private void initHomeWV() {
        homeWV.setVisibility(View.VISIBLE);
        homeWV.setWebViewClient( new NavigableWebViewClient());
        homeWV.setWebChromeClient(new WebChromeClient());
        homeWV.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back first walks the WebView history; only when there is none is the activity's
                // back handling used. The event is consumed either way.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (homeWV.canGoBack()) {
                        homeWV.goBack();
                    } else {
                        getActivity().onBackPressed();
                    }
                    return true;
                }
                // Every other key, including back key-up, is passed to the activity's onKeyDown.
                return getActivity().onKeyDown(keyCode, event);
            }
        });

        // Scale 1 together with overview mode and wide viewport makes the page start fully zoomed
        // out to fit the width.
        homeWV.setInitialScale(1);
        WebSettings webSettings = homeWV.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAppCacheEnabled(true); // Enable the app cache
        webSettings.setAppCachePath("");
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setSaveFormData(false); // Disable save form data
        webSettings.setDisplayZoomControls(false); // Disable zoom control
        webSettings.setLoadWithOverviewMode(true); // Enable zoom out at start
        webSettings.setUseWideViewPort(true); // Enable zoom out at start
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // Falls back to the built-in default URL when no landing page has been stored yet.
        String landingPage = (String) SharedPreferencesUtil.get(this.getContext(),"landingPage","https://www.landing.example/");
        homeWV.loadUrl(landingPage);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {  //broadcast receiver
        @Override
        public void onReceive(Context context, Intent intent) {
            switch(intent.getAction())
            {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    // A connectivity broadcast also fires on loss of connection, so the page
                    // reloads only once internet is reported available.
                    if (ConnectionUtil.hasInternet( view.getContext())) {
                        homeWV.reload();
                    }
                    break;
            }
        }
    };

    //receiver intent filter, defines which action is being listened
    private static IntentFilter receiverIntentFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        return  filter;
    }
}
