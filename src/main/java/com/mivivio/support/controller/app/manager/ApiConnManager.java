/*
 * Builds each API call from a path under the base address and a map of params, adds device fields,
 * and hands the request to the queue held by ConnManager. POST calls add the device token,
 * firmware, Android release and app version, while GET calls add only the token. The two differ in
 * precedence: in a POST the caller's params are put last and win, in a GET the device token is put
 * last and wins.
 */
package com.mivivio.support.controller.app.manager;

import android.content.Context;
import android.os.Build;

import com.mivivio.support.BuildConfig;
import com.mivivio.support.controller._library.connection.ConnCallback;
import com.mivivio.support.controller._library.connection.ConnManager;
import com.mivivio.support.controller._library.util.ContentProviderUtil;
import com.mivivio.support.controller._library.util.SharedPreferencesUtil;
import com.mivivio.support.controller.app.AppParameters;
import com.mivivio.support.controller.app.AppUtil;
import com.mivivio.support.model.Notification;

import java.util.HashMap;

/**
 * Calls of the app's own API. Every call carries the device token, taken from the device vendor's
 * content provider when it is installed and from the stored "deviceId" otherwise.
 */
public class ApiConnManager extends ConnManager {

    public ApiConnManager(Context context) {
        super(context);
    }

    /**
     * The "apiUrl" preference overrides the default API address.
     */
    private String getUrl(String path) {
        // The path is appended as it is, so the base address has to end with "/", as the default
        // does; for example, "login" gives that address followed by login.
        return SharedPreferencesUtil.get(context, "apiUrl", AppParameters.API_URL) + path;
    }

    public String getDeviceToken() {
        if (ContentProviderUtil.isContentProviderInstalled(context)) {
            String token = ContentProviderUtil.getDeviceToken(context);
            // A provider that returns no token gives "", the same as having no stored id, which
            // postGoogleCloudMessagingToken treats as no token.
            return token == null ? "" : token;
        }
        return SharedPreferencesUtil.get(context, "deviceId", "").toString();
    }

    private HashMap<String, String> getDeviceParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_token", getDeviceToken());
        params.put("firmware", AppUtil.getProductFirmware(context));
        params.put("build_version", Build.VERSION.RELEASE);
        params.put("app_version", BuildConfig.VERSION_NAME);
        return params;
    }

    public void post(String path, HashMap<String, String> params, ConnCallback connCallback) {
        HashMap<String, String> allParams = getDeviceParams();
        // A caller key with the same name as a device field, such as device_token, replaces that
        // device value.
        allParams.putAll(params);
        connSingleton.addToRequestQueue(postRequest(getUrl(path), allParams, connCallback));
    }

    public void get(String path, HashMap<String, String> params, ConnCallback connCallback) {
        HashMap<String, String> allParams = new HashMap<>(params);
        // The caller's map is copied, not changed, and any device_token it held is overwritten
        // here.
        allParams.put("device_token", getDeviceToken());
        connSingleton.addToRequestQueue(getRequest(getUrl(path), allParams, connCallback));
    }

    public void postRegister(ConnCallback connCallback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("serial_number", AppUtil.getSerialNumber(context));
        // For example, brand "Acme" and model "X1" give "Acme X1".
        params.put("model", Build.BRAND + " " + Build.MODEL);
        post("register", params, connCallback);
    }

    public void postTracing(ConnCallback connCallback) {
        post("tracing", new HashMap<String, String>(), connCallback);
    }

    public void postNotificationStatus(Notification notification, ConnCallback connCallback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("notification_id", String.valueOf(notification.getServerId()));
        // status is the number NotificationActivity stores, 1 for open or 2 for close.
        params.put("status", String.valueOf(notification.getStatus()));
        params.put("visited", notification.isVisited() ? "1" : "0");
        post("notification/status", params, connCallback);
    }

    /**
     * Returns false, without posting, while the device has no token to post it with.
     */
    public boolean postGoogleCloudMessagingToken(String token, ConnCallback connCallback) {
        if (getDeviceToken().isEmpty()) {
            return false;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        post("token", params, connCallback);
        return true;
    }
}
