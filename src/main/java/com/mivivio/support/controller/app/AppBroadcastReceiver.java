/*
 * Maps broadcast actions to AppServiceWork runs, each built with a distinct flag. The connectivity
 * branch repeats the transition check of App's runtime receiver and shares the static
 * ConnectionUtil.connexion with it, so an event handled by either receiver updates the state the
 * other compares against. The boot actions start work only when internet is available. The four
 * app-specific actions start it without any check.
 */
package com.mivivio.support.controller.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mivivio.support.controller._library.util.ConnectionUtil;

import java.util.Objects;

public class AppBroadcastReceiver extends BroadcastReceiver {

    private static String TAG = AppBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(TAG,"AppBroadcastReceiver - onReceive - action: " + intent.getAction());

        // A broadcast with no action throws NullPointerException from requireNonNull. Actions not
        // listed here fall through the switch and do nothing.
        switch (Objects.requireNonNull(intent.getAction())) {

            case "android.net.conn.CONNECTIVITY_CHANGE":
            case "android.net.wifi.WIFI_STATE_CHANGED":
            case "android.net.wifi.STATE_CHANGE":

                boolean actual = ConnectionUtil.hasInternet(context);
                boolean old = !actual;

                if (ConnectionUtil.connexion == null) {
                    ConnectionUtil.connexion = old;
                } else {
                    old = ConnectionUtil.connexion;
                }

                // If both receivers handle the same broadcast, the first to run records actual in
                // connexion. The second then sees old equal to actual and does not start the work
                // again.
                if (actual && !old) {
                    new AppServiceWork.Builder()
                            .setFlag(1)
                            .build().execute();
                }

                ConnectionUtil.connexion = actual;

                break;

            case "android.intent.action.QUICKBOOT_POWERON":
            case "android.intent.action.BOOT_COMPLETED":

                // Flag 0 runs only when connected at boot; nothing here retries it, though a later
                // connectivity event can still start flag 1 work.
                if (ConnectionUtil.hasInternet(context)) {
                    new AppServiceWork.Builder()
                            .setFlag(0)
                            .build().execute();
                }
                break;

            case "com.mivivio.support.CYCLEALARM":

                new AppServiceWork.Builder()
                        .setFlag(2)
                        .build().execute();
                break;

            case "com.mivivio.support.REGISTERALARM":

                new AppServiceWork.Builder()
                        .setFlag(4)
                        .build().execute();

                break;

            case "com.mivivio.support.SEND_NOTIFICATION":

                new AppServiceWork.Builder()
                        .setFlag(5)
                        .build().execute();

                break;

            case "com.mivivio.support.USERDATAALARM":

                new AppServiceWork.Builder()
                        .setFlag(3)
                        .build().execute();

                break;

        }
    }
}
