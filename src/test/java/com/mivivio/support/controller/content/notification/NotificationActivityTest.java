package com.mivivio.support.controller.content.notification;

import static com.mivivio.support.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.mivivio.support.R;
import com.mivivio.support.TestSupport;
import com.mivivio.support.controller.app.fcm.MyFirebaseMessagingService;
import com.mivivio.support.controller.content.main.MainActivity;
import com.mivivio.support.model.Notification;
import com.mivivio.support.model.NotificationRepository;
import com.mivivio.support.stubs.ApiServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    private ApiServer api;

    @Before
    public void setUp() throws Exception {
        api = TestSupport.startApi();
        TestSupport.startWorkManager();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopWorkManager();
        api.stop();
    }

    /** Delivers a push and returns the shown notification. */
    private static android.app.Notification push(String type, String key, String value) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("message", "Tu consulta");
        data.put("content", "Tiene respuesta");
        data.put("server_id", "9");
        data.put(key, value);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("/topics/global", data));
        return shadowOf(context().getSystemService(NotificationManager.class)).getNotification(Integer.parseInt(type));
    }

    private static NotificationActivity tap(android.app.PendingIntent pendingIntent) {
        return Robolectric.buildActivity(NotificationActivity.class, shadowOf(pendingIntent).getSavedIntent()).setup().get();
    }

    @Test
    public void openMarksVisitedRecordsStatusAndShowsIt() {
        NotificationActivity activity = tap(push("2", "x", "").contentIntent);

        assertEquals("Tu consulta", ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
        assertEquals("Tiene respuesta", ((TextView) activity.findViewById(R.id.messageTV)).getText().toString());
        Notification stored = NotificationRepository.getAll().get(0);
        assertTrue(stored.isVisited());
        assertEquals(Integer.valueOf(NotificationActivity.STATUS_OPEN), stored.getStatus());
        assertFalse(stored.isSynced());
        assertNull(shadowOf(context().getSystemService(NotificationManager.class)).getNotification(2));
    }

    @Test
    public void closeRecordsTheStatusOnlyAndEnds() {
        NotificationActivity activity = tap(push("2", "x", "").deleteIntent);

        assertTrue(activity.isFinishing());
        Notification stored = NotificationRepository.getAll().get(0);
        assertFalse(stored.isVisited());
        assertEquals(Integer.valueOf(NotificationActivity.STATUS_CLOSE), stored.getStatus());
        assertFalse(stored.isSynced());
    }

    @Test
    public void typeOneOpensItsUrl() {
        NotificationActivity activity = tap(push("1", "url", "https://www.mivivio.example/oferta").contentIntent);

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.mivivio.example/oferta", view.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void typeThreeOpensItsTicketInANewOrTheOpenMainScreen() {
        NotificationActivity closedApp = tap(push("3", "ticket_id", "4242").contentIntent);
        Intent main = shadowOf(closedApp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("4242", main.getStringExtra("requestId"));

        MainActivity open = Robolectric.buildActivity(MainActivity.class).setup().get();
        NotificationActivity openApp = tap(push("3", "ticket_id", "4343").contentIntent);
        assertNull(shadowOf(openApp).getNextStartedActivity());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("4343", sent.stream().filter(i -> "com.mivivio.support.ZENDESK_TICKET".equals(i.getAction()))
                .findFirst().get().getStringExtra("requestId"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(open.getSupportFragmentManager().findFragmentByTag("main_support_fragment"));
    }
}
