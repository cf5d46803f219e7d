/*
 * Robolectric tests for the notifications tab: newest-first order, row date, hour and icon,
 * opening a row, the empty state, deletion through a confirmation dialog, and a refresh when a new
 * notification is posted. Rows are written straight to the repository through store. openTab then
 * launches MainActivity and clicks the third menu entry, as a person would.
 */
package com.mivivio.support.controller.content.main;

import static com.mivivio.support.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivivio.support.R;
import com.mivivio.support.TestSupport;
import com.mivivio.support.controller._library.util.NotificationUtil;
import com.mivivio.support.controller.content.notification.NotificationActivity;
import com.mivivio.support.model.Notification;
import com.mivivio.support.model.NotificationRepository;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest {

    @Rule
    public final TestSupport.Api api = new TestSupport.Api();

    /**
     * Day, hour and minute are fixed at 09:05 in March 2024, so the date and hour text can be
     * predicted. Calendar.getInstance keeps the current seconds, which the rows do not show.
     */
    private static Notification store(String message, int day, boolean visited) {
        Notification notification = new Notification(2, message, "Texto", null, null);
        Calendar date = Calendar.getInstance();
        date.set(2024, Calendar.MARCH, day, 9, 5);
        notification.setDate(date);
        notification.setVisited(visited);
        notification.save();
        return notification;
    }

    /** Opens the notification tab as a person does and returns the fragment's view. */
    private static View openTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab bar is the first child of containerLL, and child 2 is the notifications tab.
        LinearLayout tabs = (LinearLayout) ((LinearLayout) main.findViewById(R.id.containerLL)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("main_notification_fragment").getView();
    }

    /**
     * A null convertView makes the adapter build a new row from its current data, without the
     * ListView being laid out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static int iconOf(View row) {
        // The check compares the resource id the visited icon was created from, not a rendered
        // image.
        return shadowOf(((ImageView) row.findViewById(R.id.visitedIV)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listShowsNewestFirstWithDateHourAndIcon() {
        // The older row is stored first, so the newest-first order cannot come from insertion
        // order.
        store("Antiguo", 14, true);
        store("Reciente", 16, false);
        ListView list = openTab().findViewById(R.id.notificationLV);

        assertEquals(2, list.getAdapter().getCount());
        View newest = row(list, 0);
        assertEquals("Reciente", ((TextView) newest.findViewById(R.id.messageTV)).getText().toString());
        assertEquals("16/03/2024", ((TextView) newest.findViewById(R.id.dateTV)).getText().toString());
        assertEquals("09:05", ((TextView) newest.findViewById(R.id.hourTV)).getText().toString());
        // Unvisited rows use notification_new, and visited rows use notification.
        assertEquals(R.drawable.notification_new, iconOf(newest));
        assertEquals(R.drawable.notification, iconOf(row(list, 1)));

        newest.findViewById(R.id.notificationLL).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());
        // The repository's first entry matches the clicked newest row, so getAll uses the same
        // newest-first order.
        assertEquals(NotificationRepository.getAll().get(0).getId().longValue(), open.getLongExtra("id", -1));
        assertEquals("open", open.getStringExtra("status"));
    }

    @Test
    public void emptyListShowsNoNotificationsText() {
        View view = openTab();
        TextView empty = view.findViewById(R.id.noTicketTV);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No tienes avisos", empty.getText().toString());
        // The list container is hidden when the empty text is shown.
        assertEquals(View.GONE, view.findViewById(R.id.listLL).getVisibility());
    }

    @Test
    public void deleteAsksThenCancelsTheShownNotificationAndRemovesTheRow() {
        Notification notification = store("Borrar", 15, false);
        // A system notification is posted first so the test can show that deleting the row also
        // cancels it.
        NotificationUtil.createNotification(context(), notification);
        View view = openTab();
        ListView list = view.findViewById(R.id.notificationLV);

        row(list, 0).findViewById(R.id.deleteIV).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("¿Quieres borrar este aviso?", ((TextView) dialog.findViewById(R.id.messageTV)).getText().toString());
        // Accepting the dialog removes the stored row, cancels the posted notification, empties
        // the adapter, shows the empty text and closes the dialog.
        dialog.findViewById(R.id.acceptTV).performClick();

        assertTrue(NotificationRepository.getAll().isEmpty());
        assertNull(shadowOf(context().getSystemService(NotificationManager.class)).getNotification(2));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, view.findViewById(R.id.noTicketTV).getVisibility());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void listRefreshesWhenANotificationIsPosted() {
        ListView list = openTab().findViewById(R.id.notificationLV);
        // The notification is posted while the tab is already open. Idling the looper lets the
        // fragment react, and the same ListView then shows the new row without the tab being
        // reopened.
        NotificationUtil.createNotification(context(), store("Llega ahora", 17, false));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Llega ahora", ((TextView) row(list, 0).findViewById(R.id.messageTV)).getText().toString());
    }
}
