/*
 * Posts stored notifications through NotificationUtil, then taps them by launching
 * NotificationActivity with the intent saved in the content or delete PendingIntent. Each test
 * checks the stored Notification record, what the activity starts or broadcasts, and whether it
 * finishes. The notification type picks the action: type 1 opens its link, and type 3 routes a
 * ticket id to the sign-in screen, a new main screen, or a broadcast to an already open one.
 */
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

import com.mivivio.support.R;
import com.mivivio.support.TestSupport;
import com.mivivio.support.controller._library.util.NotificationUtil;
import com.mivivio.support.controller.content.main.MainActivity;
import com.mivivio.support.controller.content.start.WelcomeActivity;
import com.mivivio.support.model.Notification;
import com.mivivio.support.model.NotificationRepository;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Rule
    public final TestSupport.Api api = new TestSupport.Api();

    /** Stores and posts a notification as the messaging service does; returns the shown one. */
    private static android.app.Notification post(int type, String link) {
        // The link argument carries a URL for type 1 and a ticket id for type 3.
        Notification notification = new Notification(type, "Tu consulta", "Tiene respuesta", link, 9);
        notification.save();
        NotificationUtil.createNotification(context(), notification);
        // The posted notification is looked up under an id equal to its type.
        return shadowOf(context().getSystemService(NotificationManager.class)).getNotification(type);
    }

    private static NotificationActivity tap(android.app.PendingIntent pendingIntent) {
        // The PendingIntent's saved intent is what the system would deliver, so launching the
        // activity with it stands in for a tap.
        return Robolectric.buildActivity(NotificationActivity.class, shadowOf(pendingIntent).getSavedIntent()).setup().get();
    }

    @Test
    public void notificationsPostForAndroid12Targets() {
        // With targetSdkVersion 31 the platform requires PendingIntents to state their mutability;
        // the delete intent must be immutable, and the custom notification must still be posted
        // under 1002.
        context().getApplicationInfo().targetSdkVersion = 31;
        assertTrue(shadowOf(post(2, null).deleteIntent).isImmutable());
        NotificationUtil.createCustomNotification(context(), "Registro", "Completa tus datos", new Intent(context(), MainActivity.class));
        assertNotNull(shadowOf(context().getSystemService(NotificationManager.class)).getNotification(1002));
    }

    @Test
    public void openMarksVisitedRecordsStatusAndShowsIt() {
        NotificationActivity activity = tap(post(2, null).contentIntent);

        assertEquals("Tu consulta", ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
        assertEquals("Tiene respuesta", ((TextView) activity.findViewById(R.id.messageTV)).getText().toString());
        // Opening marks the record visited, sets the open status and leaves it unsynced; the
        // notification is also removed from the manager.
        Notification stored = NotificationRepository.getAll().get(0);
        assertTrue(stored.isVisited());
        assertEquals(Integer.valueOf(NotificationActivity.STATUS_OPEN), stored.getStatus());
        assertFalse(stored.isSynced());
        assertNull(shadowOf(context().getSystemService(NotificationManager.class)).getNotification(2));
    }

    @Test
    public void closeRecordsTheStatusOnlyAndEnds() {
        // Dismissing through the delete intent sets only the close status, leaves visited false,
        // and finishes the activity.
        NotificationActivity activity = tap(post(2, null).deleteIntent);

        assertTrue(activity.isFinishing());
        Notification stored = NotificationRepository.getAll().get(0);
        assertFalse(stored.isVisited());
        assertEquals(Integer.valueOf(NotificationActivity.STATUS_CLOSE), stored.getStatus());
        assertFalse(stored.isSynced());
    }

    @Test
    public void typeOneOpensItsUrl() {
        NotificationActivity activity = tap(post(1, "https://www.mivivio.example/oferta").contentIntent);

        // Type 1 starts an ACTION_VIEW intent for the stored link and then finishes.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.mivivio.example/oferta", view.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void typeThreeOpensItsTicketInANewOrTheOpenMainScreenOrTheSignInWhenSignedOut() {
        // Without a signed-in user, a type 3 tap starts WelcomeActivity instead of opening the
        // ticket.
        NotificationActivity signedOut = tap(post(3, "4141").contentIntent);
        assertEquals(WelcomeActivity.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());

        TestSupport.signIn("lucia.garcia@correo.example", "lucia2024");
        // Signed in but with no main screen built, the tap starts MainActivity carrying the ticket
        // id as requestId.
        NotificationActivity closedApp = tap(post(3, "4242").contentIntent);
        Intent main = shadowOf(closedApp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("4242", main.getStringExtra("requestId"));

        // Once a main screen exists, the tap starts no activity and instead broadcasts the ticket
        // id; idling the looper lets that screen show main_support_fragment.
        MainActivity open = Robolectric.buildActivity(MainActivity.class).setup().get();
        NotificationActivity openApp = tap(post(3, "4343").contentIntent);
        assertNull(shadowOf(openApp).getNextStartedActivity());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("4343", sent.stream().filter(i -> "com.mivivio.support.ZENDESK_TICKET".equals(i.getAction()))
                .findFirst().get().getStringExtra("requestId"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(open.getSupportFragmentManager().findFragmentByTag("main_support_fragment"));
    }
}
