/*
 * Follows notification statuses from delivery to upload: pushes go through
 * MyFirebaseMessagingService, opening one records its status, and a later cycle run of
 * AppServiceWork sends the statuses to the API server and marks them synced. The upload is held
 * back until the time stored as sendNotificationDate, with the cycle alarm armed to fire by then.
 * The tests backdate that time with sendDateInThePast() and fire the alarm by hand. The second
 * test checks that an answer saying the device is not registered clears the stored registration
 * but leaves statuses unsynced.
 */
package com.mivivio.support.controller.app;

import static com.mivivio.support.TestSupport.await;
import static com.mivivio.support.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;

import com.google.firebase.messaging.RemoteMessage;
import com.mivivio.support.TestSupport;
import com.mivivio.support.controller._library.util.DateUtil;
import com.mivivio.support.controller._library.util.SharedPreferencesUtil;
import com.mivivio.support.controller.app.fcm.MyFirebaseMessagingService;
import com.mivivio.support.controller.content.notification.NotificationActivity;
import com.mivivio.support.model.Notification;
import com.mivivio.support.model.NotificationRepository;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationStatusUploadTest {

    @Rule
    public final TestSupport.Api api = new TestSupport.Api();

    @Before
    public void setUp() {
        TestSupport.startWorkManagerScheduled();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopWorkManager();
    }

    private static String deviceId() {
        return SharedPreferencesUtil.get(context(), "deviceId", "").toString();
    }

    private static void sendDateInThePast() {
        // A fixed past date makes the delayed upload due as soon as the next cycle runs.
        SharedPreferencesUtil.put(context(), "sendNotificationDate", "2024-01-01 00:00:00");
    }

    /** The pending cycle alarm, which runs AppServiceWork when it fires. */
    private static ShadowAlarmManager.ScheduledAlarm cycleAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(context().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if ("com.mivivio.support.CYCLEALARM".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) return alarm;
        }
        // Failing here, rather than returning null, makes a missing alarm the reported error.
        throw new AssertionError("no cycle alarm");
    }

    private static void push(String type, String serverId) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("message", "Aviso " + serverId);
        data.put("content", "Texto");
        data.put("server_id", serverId);
        // A new service instance handles each push, as if it came on the global topic.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("/topics/global", data));
    }

    @Test
    public void statusesGoUpAfterARandomWaitAndAreMarkedSynced() throws Exception {
        context().sendBroadcast(new Intent("com.mivivio.support.CYCLEALARM"));
        // The broadcast registers the device first, so the statuses have a device to go to.
        await(() -> !deviceId().isEmpty());

        push("2", "11");
        push("4", "12");
        // Opens NotificationActivity with the intent of the notification posted under id 2, which
        // the checks below show marks push 11 as opened.
        Robolectric.buildActivity(NotificationActivity.class, shadowOf(shadowOf(context().getSystemService(NotificationManager.class))
                .getNotification(2).contentIntent).getSavedIntent()).setup();
        // Waiting for the send date shows an upload has been scheduled.
        await(() -> SharedPreferencesUtil.contains(context(), "sendNotificationDate"));

        long wait = DateUtil.getCalendarFromString(SharedPreferencesUtil.get(context(), "sendNotificationDate", "").toString(),
                "yyyy-MM-dd HH:mm:ss").getTimeInMillis() - System.currentTimeMillis();
        // The stored format drops milliseconds, so the date can fall up to a second before now;
        // hence the lower bound of -1000 rather than 0.
        assertTrue(wait > -1000 && wait < AppParameters.NOTIFICATION_DELAY_MAX);
        long alarmIn = cycleAlarm().triggerAtTime - SystemClock.elapsedRealtime();
        // The cycle alarm is armed no later than the longest possible wait, so it fires by the
        // time the upload is due.
        assertTrue(alarmIn >= 0 && alarmIn <= AppParameters.NOTIFICATION_DELAY_MAX);
        // Nothing is uploaded before the send date.
        assertTrue(api.server.devices.get(deviceId()).getJSONObject("statuses").length() == 0);

        sendDateInThePast();
        shadowOf(context().getSystemService(AlarmManager.class)).fireAlarm(cycleAlarm());
        await(() -> NotificationRepository.getNotSynced().isEmpty());

        JSONObject statuses = api.server.devices.get(deviceId()).getJSONObject("statuses");
        assertEquals(NotificationActivity.STATUS_OPEN, statuses.getJSONObject("11").getInt("status"));
        assertTrue(statuses.getJSONObject("11").getBoolean("visited"));
        // The push that was never opened goes up with status 0 and visited false.
        assertEquals(0, statuses.getJSONObject("12").getInt("status"));
        assertFalse(statuses.getJSONObject("12").getBoolean("visited"));
        // A completed upload removes the send date, so no further upload is pending.
        assertFalse(SharedPreferencesUtil.contains(context(), "sendNotificationDate"));
    }

    @Test
    public void notRegisteredAnswerClearsTheRegistration() {
        // The API server holds no device under this id, so it answers that the device is not
        // registered.
        SharedPreferencesUtil.put(context(), "deviceId", "olvidado");
        SharedPreferencesUtil.put(context(), "firebaseTokenSavedInServer", true);
        SharedPreferencesUtil.put(context(), "customerSavedInServer", true);
        // These flags and a current tracing date make the device look fully set up before the run.
        SharedPreferencesUtil.put(context(), "forceGoogleCloudAndUserUpdateDone", true);
        SharedPreferencesUtil.put(context(), "lastTracingDate", DateUtil.dateToString(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss"));
        Notification notification = new Notification(2, "Aviso", "Texto", null, 21);
        // An unsynced status is saved so the test can check it survives the rejected upload.
        notification.save();
        sendDateInThePast();

        context().sendBroadcast(new Intent("com.mivivio.support.CYCLEALARM"));
        await(() -> !SharedPreferencesUtil.contains(context(), "deviceId"));

        assertFalse((Boolean) SharedPreferencesUtil.get(context(), "customerSavedInServer", true));
        assertFalse((Boolean) SharedPreferencesUtil.get(context(), "firebaseTokenSavedInServer", true));
        // The status stays unsynced after the registration is cleared.
        assertEquals(1, NotificationRepository.getNotSynced().size());
    }
}
