/*
 * Checks what MyFirebaseMessagingService does with a new push token: send it to the API server,
 * store it and resubscribe topics, clear the registration when the API no longer knows the device,
 * and retry later when a vendor device provider cannot yet give an sku and device. Tests wait on
 * shared preferences because the token reaches the API off the test thread.
 */
package com.mivivio.support.controller.app.fcm;

import static android.os.Looper.getMainLooper;
import static com.mivivio.support.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.mivivio.support.TestSupport;
import com.mivivio.support.controller._library.util.SharedPreferencesUtil;
import com.mivivio.support.controller.app.AppServiceWork;

import com.mivivio.support.stubs.VendorDeviceProvider;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private final Context context = TestSupport.context();
    @Rule
    public final TestSupport.Api api = new TestSupport.Api();

    private boolean flag(String key) {
        return (Boolean) SharedPreferencesUtil.get(context, key, false);
    }

    @Test
    public void newTokenReachesTheApiAndANotRegisteredAnswerClearsTheDevice() throws Exception {
        new AppServiceWork().sendRegisterToApi();
        await(() -> flag("firebaseTokenSavedInServer"));
        JSONObject device = api.server.devices.get(SharedPreferencesUtil.get(context, "deviceId", "").toString());
        // Dropping the subscriptions and the stored subscribed sku lets the checks below prove
        // that the new token resubscribed them.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("global");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("MV-TAB-10");
        SharedPreferencesUtil.remove(context, "gcm_subscribed");

        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Calls the service directly, as Firebase does when the token changes.
        service.onNewToken("fcm-nuevo");
        await(() -> "fcm-nuevo".equals(SharedPreferencesUtil.get(context, "gcmtoken", "")));
        assertEquals("fcm-nuevo", device.getString("push_token"));
        assertTrue(TestSupport.topics().containsAll(Arrays.asList("global", "MV-TAB-10")));
        assertEquals("MV-TAB-10", SharedPreferencesUtil.get(context, "gcm_subscribed", ""));

        api.server.devices.clear(); // the API no longer knows the device
        // Set true so the check below shows the not-registered answer clears it.
        SharedPreferencesUtil.put(context, "customerSavedInServer", true);
        service.onNewToken("fcm-otro");
        await(() -> !SharedPreferencesUtil.contains(context, "deviceId"));
        assertFalse(flag("firebaseTokenSavedInServer"));
        assertFalse(flag("customerSavedInServer"));
        // The rejected token is not stored; the previous one stays.
        assertEquals("fcm-nuevo", SharedPreferencesUtil.get(context, "gcmtoken", ""));
    }

    @Test
    public void aTokenOnAWorkerThreadIsRetriedUntilTheVendorGivesSkuAndDevice() throws Exception {
        VendorDeviceProvider provider = TestSupport.installVendor();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Throwable[] thrown = new Throwable[1];
        // onNewToken runs on a plain thread, as it may on a Firebase worker thread, and must not
        // throw there; any exception is caught by the handler and reported by the assertion.
        Thread firebase = new Thread(() -> service.onNewToken("fcm-hilo"));
        firebase.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        firebase.start();
        firebase.join();
        // The message is the exception's text, or "null" when nothing was thrown.
        assertNull(String.valueOf(thrown[0]), thrown[0]);

        // Sku and token arrive only after the first attempt, so the token can reach the server
        // only through a retry.
        provider.sku = "MV-TAB-12";
        provider.deviceToken = "VT-0042";
        JSONObject device = new JSONObject();
        // The device exists on the API server under the vendor token before the retry runs.
        api.server.devices.put("VT-0042", device);
        // The retry is driven from the main looper: advancing it one second lets it run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> "fcm-hilo".equals(SharedPreferencesUtil.get(context, "gcmtoken", "")));
        assertEquals("fcm-hilo", device.getString("push_token"));
        assertEquals("MV-TAB-12", SharedPreferencesUtil.get(context, "gcm_subscribed", ""));
    }
}
