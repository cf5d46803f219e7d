// Stand-in for the Zendesk SDK: runs one call against the Zendesk service and posts its outcome to the main looper.
package com.zendesk.sdk.network.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.concurrent.Callable;

public final class ServiceCall {

    /**
     * Fails without init, or with a network error when the device has no connection; otherwise an
     * exception from the operation becomes an error with its message as the reason.
     */
    public static <T> void run(ZendeskCallback<T> callback, Callable<T> operation) {
        Context context = ZendeskConfig.INSTANCE.context;
        T result = null;
        ErrorResponse error = null;
        if (context == null) {
            error = error("Zendesk no está inicializado", false);
        } else if (!isOnline(context)) {
            error = error("Sin conexión a internet", true);
        } else {
            try {
                // This runs on the caller's thread, so the provider call blocks until it finishes;
                // the SDK's providers return at once and do the work in the background.
                result = operation.call();
            } catch (Exception e) {
                error = error(e.getMessage(), false);
            }
        }
        if (callback == null) {
            return;
        }
        final T success = result;
        final ErrorResponse failure = error;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failure != null) {
                callback.onError(failure);
            } else {
                callback.onSuccess(success);
            }
        });
    }

    private static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static ErrorResponse error(String reason, boolean networkError) {
        return new ErrorResponse() {
            @Override public String getReason() { return reason; }
            @Override public boolean isNetworkError() { return networkError; }
        };
    }
}
