/*
 * Drives AppServiceWork end to end against the API server run by the TestSupport.Api rule:
 * registration, per-cycle tracing, reminder notifications and the hand-over to a vendor device
 * provider. Tests start it either by broadcasting its alarm actions or by calling its send methods
 * directly. They then wait with await() on the shared preferences it writes, because the requests
 * finish off the test thread. Alarm checks read the shadow AlarmManager's scheduled PendingIntents
 * and measure their trigger time against SystemClock.elapsedRealtime(), which under Robolectric
 * does not move with real time, so exact equalities hold.
 */
package com.mivivio.support.controller.app;

import static android.os.Looper.getMainLooper;
import static com.mivivio.support.TestSupport.await;
import static com.mivivio.support.TestSupport.topics;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.messaging.FirebaseMessaging;
import com.mivivio.support.R;
import com.mivivio.support.TestSupport;
import com.mivivio.support.controller._library.util.ConnectionUtil;
import com.mivivio.support.controller._library.util.DateUtil;
import com.mivivio.support.controller._library.util.SharedPreferencesUtil;
import com.mivivio.support.controller.content.main.MainActivity;
import com.mivivio.support.controller.content.main.SupportTicketNewFragment;
import com.mivivio.support.controller.content.start.WelcomeActivity;
import com.mivivio.support.stubs.VendorDeviceProvider;
import com.zendesk.sdk.model.request.Request;
import com.zendesk.sdk.network.impl.ZendeskService;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppServiceWorkTest {

    private static final String CYCLE = "com.mivivio.support.CYCLEALARM";
    private static final String REGISTER = "com.mivivio.support.REGISTERALARM";
    private static final String USER_DATA = "com.mivivio.support.USERDATAALARM";

    private final Context context = TestSupport.context();
    @Rule
    public final TestSupport.Api api = new TestSupport.Api();

    @Before
    public void setUp() {
        TestSupport.startWorkManagerScheduled();
        ConnectionUtil.connexion = null;
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopWorkManager();
    }

    private String pref(String key) {
        // Absent keys read as "", and any stored value is turned into its string form before
        // comparing.
        return String.valueOf(SharedPreferencesUtil.get(context, key, ""));
    }

    private boolean flag(String key) {
        // Absent flags read as false; a stored value that is not a Boolean would fail the cast.
        return (Boolean) SharedPreferencesUtil.get(context, key, false);
    }

    private void broadcast(String action) {
        context.sendBroadcast(new Intent(action));
        // Receivers run from the main looper, so it is idled to let the broadcast be handled
        // before any assertion.
        shadowOf(getMainLooper()).idle();
    }

    private ScheduledAlarm alarm(String action) {
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Alarms are told apart by the action of the intent wrapped in their PendingIntent;
            // the first match wins, and null means none is scheduled.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) return alarm;
        }
        return null;
    }

    /** ms from now until the alarm for the action goes off, -1 when none is armed. */
    private long alarmIn(String action) {
        ScheduledAlarm alarm = alarm(action);
        // Example: an alarm set 5000 ms past the current elapsed time gives 5000.
        return alarm == null ? -1 : alarm.triggerAtTime - SystemClock.elapsedRealtime();
    }

    private void register() {
        new AppServiceWork().sendRegisterToApi();
        // Registration is treated as done once the push token is marked as saved on the server.
        await(() -> flag("firebaseTokenSavedInServer"));
    }

    @Test
    public void registrationStoresTheDeviceSendsItsPushTokenAndArmsTheCycle() throws Exception {
        // Port 1 on the loopback address is not expected to accept a connection, so this first
        // register attempt fails with a connection error.
        SharedPreferencesUtil.put(context, "apiUrl", "http://127.0.0.1:1/");
        new AppServiceWork().sendRegisterToApi();
        await(() -> alarm(CYCLE) != null);
        // After the failed attempt the next try waits a full cycle, and no device id is kept.
        assertEquals(AppParameters.CYCLE_ALARM_FRECUENCY, alarmIn(CYCLE)); // connection error: a full cycle
        assertFalse(SharedPreferencesUtil.contains(context, "deviceId"));

        SharedPreferencesUtil.put(context, "apiUrl", api.server.url());
        ShadowSystemProperties.override("ro.serialno", ""); // no serial: each register call the
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", ""); // API gets makes a new device
        // Dropping both subscriptions first means the topic check at the end proves this
        // registration subscribed them again.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("global");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("MV-TAB-10");
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // comes online
        // Two syncs start close together; the single device on the server below shows the
        // overlapping run did not register a second one.
        context.sendBroadcast(new Intent(CYCLE)); // a second sync while the register is under way
        await(() -> SharedPreferencesUtil.contains(context, "deviceId"));
        // After a successful register the cycle alarm is set just 5000 ms out rather than a full
        // cycle.
        assertEquals(5000, alarmIn(CYCLE));
        assertEquals(Collections.singleton(pref("deviceId")), api.server.devices.keySet());
        JSONObject device = api.server.devices.get(pref("deviceId"));
        assertEquals(device.getString("register_date"), pref("registerDate"));
        assertEquals(api.server.data.getString("landing_page"), pref("landingPage"));
        assertEquals("MV-TAB-10", pref("sku"));

        await(() -> flag("firebaseTokenSavedInServer"));
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The same token must be both stored locally and sent as the device's push_token.
        assertEquals(token, device.getString("push_token"));
        assertEquals(token, pref("gcmtoken"));
        assertTrue(topics().containsAll(Arrays.asList("global", "MV-TAB-10")));
    }

    @Test
    public void tracingGoesOnceACycleSwitchesTheSkuTopicAndTheCustomerGoesOnce() throws Exception {
        TestSupport.signIn("lucia.garcia@correo.example", "lucia2024");
        register();
        JSONObject device = api.server.devices.get(pref("deviceId"));
        broadcast(CYCLE);
        // One cycle broadcast must both send the customer and record a tracing date.
        await(() -> flag("customerSavedInServer") && SharedPreferencesUtil.contains(context, "lastTracingDate"));
        assertEquals(1, device.getInt("tracing"));
        assertEquals(101, device.getInt("customer_id"));
        assertEquals(AppParameters.CYCLE_ALARM_FRECUENCY, alarmIn(CYCLE));

        // Removing the field lets the later check show whether the customer is sent again.
        device.remove("customer_id");
        broadcast(CYCLE); // same cycle: the alarm waits for the rest of it
        // Within the same cycle the alarm is armed only for what is left of it, which must still
        // be within a minute of a full cycle since little time has passed.
        assertTrue(alarmIn(CYCLE) > AppParameters.CYCLE_ALARM_FRECUENCY - 60000);

        // The server now answers with a new sku and landing page, which the next tracing must
        // adopt.
        api.server.data.put("sku", "MV-TAB-12").put("landing_page", "https://www.mivivio.example/app/nueva");
        // Backdating the last tracing by 25 hours makes the direct sendTracingToApi call below
        // count as a new cycle.
        cycleLater();
        new AppServiceWork().sendTracingToApi();
        await(() -> pref("gcm_subscribed").equals("MV-TAB-12"));
        assertEquals(2, device.getInt("tracing"));
        // The customer was already saved, so it is not sent again with the second tracing.
        assertFalse(device.has("customer_id"));
        assertEquals("MV-TAB-12", pref("sku"));
        assertEquals("https://www.mivivio.example/app/nueva", pref("landingPage"));
        // The topic follows the sku: the new one is subscribed and the old one dropped.
        assertTrue(topics().contains("MV-TAB-12"));
        assertFalse(topics().contains("MV-TAB-10"));

        api.server.devices.clear(); // the API lost the device: tracing registers it again and asks for both
        cycleLater();
        new AppServiceWork().sendTracingToApi();
        // Both flags going false shows the device was registered anew, so the customer and token
        // must be sent again.
        await(() -> !flag("customerSavedInServer") && !flag("firebaseTokenSavedInServer"));
        // The new device starts its tracing count at 1.
        assertEquals(1, api.server.devices.get(pref("deviceId")).getInt("tracing"));
    }

    private void cycleLater() {
        Calendar lastCycle = Calendar.getInstance();
        lastCycle.add(Calendar.HOUR, -25);
        // Stored in the "yyyy-MM-dd HH:mm:ss" form that the send-date and tracing-date preferences
        // use throughout these tests.
        SharedPreferencesUtil.put(context, "lastTracingDate", DateUtil.dateToString(lastCycle, "yyyy-MM-dd HH:mm:ss"));
    }

    @Test
    public void remindersOpenTheirScreenAndReArmTheirAlarm() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the reminder must still be shown and its alarm re-armed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        broadcast(REGISTER);
        // Both reminders use notification id 1002, so the user-data one below replaces the
        // register one.
        Notification notification = shadowOf(notifications).getNotification(1002);
        assertEquals(context.getString(R.string.text_register_title), shadowOf(notification).getContentTitle());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WelcomeActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("com.mivivio.support.REGISTERCHANGE", false));
        // Handling the alarm arms it again a full register interval ahead.
        assertEquals(AppParameters.REGISTER_ALARM_FRECUENCY, alarmIn(REGISTER));

        // The network is restored only for the sign-in and removed again afterwards, so the next
        // reminder also runs offline.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        TestSupport.signIn("pablo.ruiz@correo.example", "pablo2024");
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(getMainLooper()).idleFor(Duration.ofHours(1));
        // fireAlarm sends the alarm's PendingIntent at once; idling the looper lets the receiver
        // handle it.
        shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm(USER_DATA));
        shadowOf(getMainLooper()).idle();
        notification = shadowOf(notifications).getNotification(1002);
        assertEquals(context.getString(R.string.text_user_data_title), shadowOf(notification).getContentTitle());
        open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("com.mivivio.support.USERDATACHANGE", false));
        assertEquals(AppParameters.USER_DATA_ALARM_FRECUENCY, alarmIn(USER_DATA));

        // Clearing notifications first means a null below can only mean no new register reminder
        // was posted.
        notifications.cancelAll();
        shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm(REGISTER));
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(1002)); // signed in: no register reminder
        // The register alarm is re-armed even when no reminder is shown.
        assertEquals(AppParameters.REGISTER_ALARM_FRECUENCY, alarmIn(REGISTER));
    }

    @Test
    public void vendorProviderHandsOverTheDeviceAndGivesItsTokenSkuAndSerial() throws Exception {
        TestSupport.signIn("lucia.garcia@correo.example", "lucia2024");
        register();
        String oldId = pref("deviceId");
        // The provider's fields are the answers the vendor gives; a field left unset acts as an
        // answer the vendor does not have yet, as the token below shows.
        VendorDeviceProvider provider = TestSupport.installVendor();
        provider.sku = "MV-TAB-12";
        provider.serialNumber = "SN-0042";

        broadcast(CYCLE); // the vendor has no token yet: the hand-over retries every second
        // Without a vendor token the old device is left in place on the server.
        assertTrue(api.server.devices.containsKey(oldId));
        provider.deviceToken = "VT-0042";
        // Advancing the clock one second lets the retry run now that the token is set.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> !SharedPreferencesUtil.contains(context, "deviceId"));
        // After the hand-over the stored id is gone and the server keeps only the device under the
        // vendor token.
        assertEquals(Collections.singleton("VT-0042"), api.server.devices.keySet());

        broadcast(CYCLE);
        await(() -> flag("customerSavedInServer") && flag("firebaseTokenSavedInServer")
                && pref("gcm_subscribed").equals("MV-TAB-12"));
        JSONObject device = api.server.devices.get("VT-0042");
        assertEquals(101, device.getInt("customer_id"));
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), device.getString("push_token"));
        // Zero tracings on the vendor device shows this path sends the customer and token without
        // any tracing.
        assertEquals(0, device.getInt("tracing")); // no tracing on this path

        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = app.get();
        // The vendor serial is expected in the first comment body of the request this ticket
        // creates.
        sendNewTicket(main, "Número de serie del fabricante");
        await(() -> ZendeskService.requests().stream().anyMatch(r -> r.getSubject().equals("Número de serie del fabricante")));
        for (Request request : ZendeskService.requests()) {
            if (request.getSubject().equals("Número de serie del fabricante")) {
                assertTrue(ZendeskService.comments(request.getId()).getComments().get(0).getBody().contains("Serial number: SN-0042"));
            }
        }

        ShadowDialog.getLatestDialog().cancel(); // closing the sent dialog goes back
        shadowOf(getMainLooper()).idle();
        // With no serial the ticket send waits; destroying the activity while it waits must end
        // the wait without sending.
        provider.serialNumber = null; // the next ticket waits for it, and the app is closed meanwhile
        sendNewTicket(main, "Sin número de serie");
        app.pause().stop().destroy();
        provider.serialNumber = "SN-0042";
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Even after the serial returns and two seconds pass, no request with this subject exists.
        assertTrue(ZendeskService.requests().stream().noneMatch(r -> r.getSubject().equals("Sin número de serie")));
    }

    private static void sendNewTicket(MainActivity main, String subject) {
        // The fragment is looked up by the same tag it was opened with, after idling the looper so
        // the transaction has run and its view exists.
        main.openFragment(new SupportTicketNewFragment(), "main_support_ticket_new_fragment");
        shadowOf(getMainLooper()).idle();
        View form = main.getSupportFragmentManager().findFragmentByTag("main_support_ticket_new_fragment").getView();
        ((EditText) form.findViewById(R.id.subjectET)).setText(subject);
        ((EditText) form.findViewById(R.id.descriptionET)).setText("No carga");
        form.findViewById(R.id.sendTicketB).performClick();
    }
}
