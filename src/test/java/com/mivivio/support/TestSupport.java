package com.mivivio.support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.mivivio.support.controller._library.util.SharedPreferencesUtil;
import com.mivivio.support.controller.app.AppCallback;
import com.mivivio.support.controller.app.AppManager;
import com.mivivio.support.stubs.ApiServer;

import java.util.function.BooleanSupplier;

/**
 * Shared test steps: the API stand-in with the app pointed at it, waiting on the main looper, and
 * signing a customer in the way WelcomeActivity does.
 */
public final class TestSupport {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static ApiServer startApi() throws Exception {
        ApiServer api = new ApiServer();
        SharedPreferencesUtil.put(context(), "apiUrl", api.url());
        return api;
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void signIn(String email, String password) {
        AppManager.getInstance(context()).login(email, password, new AppCallback() {
        });
        await(() -> AppManager.getInstance(context()).getLoggedUser() != null);
    }
}
