/*
 * Application subclass that, on start, ensures three INTEGER columns exist on the Notification
 * table, publishes itself as a static instance, initializes AppManager and logs memory figures. It
 * then registers a runtime receiver for three connectivity actions. That receiver shares
 * ConnectionUtil.connexion with AppBroadcastReceiver and starts AppServiceWork with flag 1 when
 * the connection goes from absent to present. onTerminate unregisters that receiver and disposes
 * ActiveAndroid.
 */
package com.mivivio.support.controller.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.app.Application;
import com.mivivio.support.controller._library.util.ActiveAndroidUtil;
import com.mivivio.support.controller._library.util.ConnectionUtil;
import com.mivivio.support.model.Notification;

import java.util.Objects;

public class App extends Application {

    private static final String TAG = App.class.getSimpleName();
    private BroadcastReceiver wifiReceiver;
    private static App instance;

    /**
     * Null until onCreate reaches the assignment that follows the column checks.
     */
    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //Add columns to data base if missing
        ActiveAndroidUtil.createIfNeedColumn(Notification.class, "synced", "INTEGER");
        ActiveAndroidUtil.createIfNeedColumn(Notification.class, "serverId", "INTEGER");
        ActiveAndroidUtil.createIfNeedColumn(Notification.class, "status", "INTEGER");

        instance = this;

        AppManager.getInstance(getApplicationContext());

        Log.d(TAG, "Total Memory:" + AppUtil.getRAM() + " MB");
        Log.d(TAG, "Total Space: " + AppUtil.getMemory() + " GB");

        //Add wifi broadcast listener
        wifiReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                Log.i(TAG,"App BroadcastReceiver - onReceive - action: " + intent.getAction());

                switch (Objects.requireNonNull(intent.getAction())) {

                    case "android.net.conn.CONNECTIVITY_CHANGE":
                    case "android.net.wifi.WIFI_STATE_CHANGED":
                    case "android.net.wifi.STATE_CHANGE":

                        boolean actual = ConnectionUtil.hasInternet(context);
                        // old defaults to the opposite of actual, so the first event after start,
                        // while connexion is still null, counts as a change. With internet
                        // present, actual is true and old is false, so the work starts; with no
                        // internet, nothing starts.
                        boolean old = !actual;

                        if (ConnectionUtil.connexion == null) {
                            ConnectionUtil.connexion = old;
                        } else {
                            old = ConnectionUtil.connexion;
                        }

                        // Only a false-to-true transition starts the work. For example, three
                        // broadcasts in a row that all report internet start it once at most.
                        if (actual && !old) {
                            new AppServiceWork.Builder()
                                    .setFlag(1)
                                    .build().execute();
                        }

                        // Stored after the check so the next event compares against this one.
                        ConnectionUtil.connexion = actual;

                        break;
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        registerReceiver(wifiReceiver, filter);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so classes in secondary dex files can be loaded
        // by the time onCreate uses them.
        MultiDex.install(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterReceiver(wifiReceiver);
        ActiveAndroid.dispose();
    }
}
