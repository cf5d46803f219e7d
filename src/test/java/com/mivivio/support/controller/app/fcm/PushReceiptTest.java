/*
 * Robolectric tests that hand FCM data messages to MyFirebaseMessagingService and check whether
 * each one passes the device, customer and activation-date rules. The test judges a message
 * accepted when the NotificationRepository row count grows. The first test also inspects the
 * system notification that is posted and the open and close intents it carries. A new service is
 * set up before each test, while the repository, preferences and signed-in customer come from the
 * TestSupport.Api rule and whatever each test sets.
 */
package com.mivivio.support.controller.app.fcm;

import static com.mivivio.support.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.mivivio.support.R;
import com.mivivio.support.TestSupport;
import com.mivivio.support.controller._library.util.DateUtil;
import com.mivivio.support.controller._library.util.SharedPreferencesUtil;
import com.mivivio.support.controller._library.util.SystemPropertiesUtil;
import com.mivivio.support.controller.app.AppManager;
import com.mivivio.support.controller.app.AppUtil;
import com.mivivio.support.controller.content.notification.NotificationActivity;
import com.mivivio.support.model.Notification;
import com.mivivio.support.model.NotificationRepository;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushReceiptTest {

    @Rule
    public final TestSupport.Api api = new TestSupport.Api();
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        // setupService creates the service and runs onCreate, so every test starts with a service
        // that has not yet received a message.
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    /** Delivers a push with the base fields plus the given pairs; true when it was stored. */
    private boolean push(String... pairs) {
        // The base payload is type 2 with a message and content. Later pairs overwrite these keys
        // through put, so push("type", "1") sends type 1.
        Map<String, String> data = new HashMap<>();
        data.put("type", "2");
        data.put("message", "Aviso");
        data.put("content", "Texto");
        // Arguments are read as key and value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        int before = NotificationRepository.getAll().size();
        service.onMessageReceived(new RemoteMessage("/topics/global", data));
        // A rejected message leaves the count unchanged, so false covers every rule that fails.
        return NotificationRepository.getAll().size() > before;
    }

    @Test
    public void pushIsStoredAndShownWithOpenAndCloseIntents() {
        assertTrue(push("type", "1", "message", "Nueva versión", "content", "Actualiza ya",
                "url", "https://www.mivivio.example/v2", "server_id", "77"));

        // Only one push has been sent in this test, so the first row is the message just stored.
        Notification stored = NotificationRepository.getAll().get(0);
        assertEquals("Nueva versión", stored.getMessage());
        assertEquals("https://www.mivivio.example/v2", stored.getExtra());
        assertEquals(Integer.valueOf(77), stored.getServerId());
        assertFalse(stored.isVisited());

        NotificationManager manager = context().getSystemService(NotificationManager.class);
        android.app.Notification shown = shadowOf(manager).getNotification(1);
        assertEquals("mivivio_support", shown.getChannelId());
        assertEquals(R.drawable.ic_notification, shown.getSmallIcon().getResId());
        assertEquals("Nueva versión", shadowOf(shown).getContentTitle().toString());
        // The open and close intents are read back from the notification's tap and dismiss
        // PendingIntents. Both carry the stored row id and differ only in their status extra.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        Intent close = shadowOf(shown.deleteIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(stored.getId().longValue(), open.getLongExtra("id", -1));
        assertEquals("open", open.getStringExtra("status"));
        assertEquals(stored.getId().longValue(), close.getLongExtra("id", -1));
        assertEquals("close", close.getStringExtra("status"));
    }

    @Test
    public void deviceRulesTakeListsHeldInStrings() {
        // The rules are checked against the same values the app reads, so the test passes on any
        // emulated release and firmware.
        String release = SystemPropertiesUtil.getSystemProp(context(), "ro.build.version.release", "");
        String firmware = AppUtil.getProductFirmware(context());
        // Rule values arrive as list text inside a string. A match needs the device's value to be
        // one of the items, so the extra "1" does no harm.
        assertTrue(push("build_version", "[\"1\", \"" + release + "\"]", "firmwares", "[\"" + firmware + "\"]"));
        // Appending ".0" fails, so versions are compared as exact strings rather than as numbers
        // or prefixes.
        assertFalse(push("build_version", "[\"" + release + ".0\"]"));
        assertFalse(push("firmwares", "[\"otro\"]"));
        // A bare value that is not in list form is rejected.
        assertFalse(push("build_version", release));
    }

    @Test
    public void customerRulesMatchTheSignedInCustomer() {
        TestSupport.signIn("lucia.garcia@correo.example", "lucia2024");
        // The age is computed with the same DateUtil.getYears the service is expected to use. With
        // a minimum and maximum both equal to it, the push shows that the bounds are inclusive,
        // while age + 1 as a minimum and age − 1 as a maximum each fail.
        int age = DateUtil.getYears(AppManager.getInstance(context()).getLoggedUser().getBirthDate());
        assertTrue(push("minimum_age", "" + age, "maximum_age", "" + age, "gender", "2",
                "provinces", "[8, 28]", "postal_code", "28013"));
        assertFalse(push("minimum_age", "" + (age + 1)));
        assertFalse(push("maximum_age", "" + (age - 1)));
        assertFalse(push("gender", "1"));
        // [8, 28] passes and [8, 41] fails, so 28 is the province that matches this customer.
        assertFalse(push("provinces", "[8, 41]"));
        assertFalse(push("postal_code", "28014"));
    }

    @Test
    public void customerRulesFailWithNobodySignedIn() {
        // With no rules at all, a push is stored even when nobody is signed in.
        assertTrue(push());
        for (String key : new String[]{"minimum_age", "maximum_age", "gender", "provinces", "postal_code"}) {
            // Each customer rule on its own rejects the push with no customer. The key is passed
            // as the assertion message so a failure names the rule, and provinces needs list form
            // to be read.
            assertFalse(key, push(key, key.equals("provinces") ? "[28]" : "1"));
        }
    }

    @Test
    public void activationDatesBoundTheRegisterDate() {
        // Before a registerDate preference exists, any start date rejects the push.
        assertFalse(push("activation_date_start", "01/01/2020 00:00:00"));
        SharedPreferencesUtil.put(context(), "registerDate", "15/03/2024 10:00:00");
        // Dates use the dd/MM/yyyy HH:mm:ss form, and both bounds are inclusive. A start one
        // second after the register date fails, and so does an end one second before it.
        assertTrue(push("activation_date_start", "15/03/2024 10:00:00", "activation_date_end", "15/03/2024 10:00:00"));
        assertFalse(push("activation_date_start", "15/03/2024 10:00:01"));
        assertFalse(push("activation_date_end", "15/03/2024 09:59:59"));
    }
}
