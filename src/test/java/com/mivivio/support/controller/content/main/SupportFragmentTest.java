/*
 * Exercises the support tab's ticket screens on a Robolectric main activity against the test API
 * rule and the Zendesk SDK. Static helpers shared with the help-center tests sign a user in, open
 * the tab, and wait for fragments, rows and dialogs. Tickets are created directly through the
 * SDK's request provider, and because that store outlives each test, subjects carry a nanoTime
 * suffix. The tests cover the list order, the empty-list hint, sending new tickets and answers,
 * status display, broadcasts that open a ticket, late replies after leaving a screen, and the
 * no-internet dialog with its reload.
 */
package com.mivivio.support.controller.content.main;

import static com.mivivio.support.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mivivio.support.R;
import com.mivivio.support.TestSupport;
import com.mivivio.support.controller.app.AppManager;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The support tab's tickets as a customer uses them; the Zendesk store lives for the whole JVM. */
@RunWith(RobolectricTestRunner.class)
public class SupportFragmentTest {

    /**
     * The rule supplies the API server that sign-in and the screens talk to.
     */
    @Rule
    public final TestSupport.Api api = new TestSupport.Api();

    /**
     * Waits for the logged user to get a Zendesk id before building the activity, since ticket
     * requests depend on it. It then taps the second child of the first row in containerLL, which
     * opens the support tab in these tests, and waits for any dialog to close.
     */
    static MainActivity signInAndOpenSupport(String email, String password) {
        TestSupport.signIn(email, password);
        await(() -> AppManager.getInstance(TestSupport.context()).getLoggedUser().getZendeskId() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((LinearLayout) ((LinearLayout) main.findViewById(R.id.containerLL)).getChildAt(0)).getChildAt(1).performClick();
        awaitNoDialog();
        return main;
    }

    /** The view of the fragment on screen. */
    static View top(MainActivity main) {
        // Running pending transactions first means a fragment that was just opened by a click or
        // by openFragment is the one found in mainFL, not the screen before it.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFL).getView();
    }

    /**
     * Answers null when no dialog was shown or the latest one is no longer showing; otherwise it
     * answers the text of that dialog's messageTV.
     */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.messageTV)).getText().toString();
    }

    static void awaitNoDialog() {
        // Returns only once the latest dialog has been dismissed or cancelled, because dialogText
        // answers null in those cases.
        await(() -> dialogText() == null);
    }

    /**
     * The list is looked up again through top on every poll because the screen may be replaced
     * while it loads. The wait ends at count rows or more, so callers assert any exact count
     * themselves.
     */
    static ListView awaitRows(MainActivity main, int id, int count) {
        await(() -> ((ListView) top(main).findViewById(id)).getAdapter().getCount() >= count);
        return top(main).findViewById(id);
    }

    static View row(ListView list, int position) {
        // Passing no recycled view makes the adapter build a fresh row from its current data,
        // independent of what the ListView has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int icon(View view, int id) {
        // Answers the drawable resource id recorded by the shadow, so it compares directly with
        // R.drawable constants.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String title(MainActivity main) {
        // The screen title lives in nameTV inside the action bar's custom view, not in the
        // standard title.
        return text(main.getSupportActionBar().getCustomView(), R.id.nameTV);
    }

    /** Creates a ticket through the SDK, as the app does, and answers its id. */
    private static String createTicket(String subject) {
        CreateRequest request = new CreateRequest();
        request.setSubject(subject);
        request.setDescription("Descripción de " + subject);
        // A one-element array serves as the holder that the anonymous callback can write into.
        String[] id = new String[1];
        ZendeskConfig.INSTANCE.provider().requestProvider().createRequest(request, new ZendeskCallback<CreateRequest>() {
            @Override public void onSuccess(CreateRequest result) { id[0] = result.getId(); }
            // On failure the reason is stored in the same slot, so the wait below still ends and
            // the caller receives the reason text in place of an id.
            @Override public void onError(ErrorResponse error) { id[0] = error.getReason(); }
        });
        await(() -> id[0] != null);
        return id[0];
    }

    private static void setOnline(NetworkInfo info) {
        // Setting a null active network through the shadow makes the device appear offline to the
        // app.
        shadowOf((ConnectivityManager) TestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private static NetworkInfo goOffline() {
        // Keeps the active network before clearing it, so setOnline can restore it later.
        NetworkInfo info = ((ConnectivityManager) TestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        setOnline(null);
        return info;
    }

    @Test
    public void listShowsTicketsNewestFirstWithStatusAndTapOpensOne() throws Exception {
        TestSupport.signIn("lucia.garcia@correo.example", "lucia2024");
        await(() -> AppManager.getInstance(TestSupport.context()).getLoggedUser().getZendeskId() != null);
        // The nanoTime suffix keeps the subject distinct from tickets that other tests left in the
        // shared store.
        String older = "Batería " + System.nanoTime();
        createTicket(older);
        // The pause keeps the two creation times apart, so the newest-first order has a single
        // answer.
        Thread.sleep(5);
        String newer = "Pantalla " + System.nanoTime();
        createTicket(newer);
        // The activity is built only after both tickets exist, so the first list load includes
        // them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((LinearLayout) ((LinearLayout) main.findViewById(R.id.containerLL)).getChildAt(0)).getChildAt(1).performClick();
        awaitNoDialog();

        ListView list = awaitRows(main, R.id.supportLV, 2);
        assertEquals(View.VISIBLE, top(main).findViewById(R.id.listLL).getVisibility());
        assertEquals(View.GONE, top(main).findViewById(R.id.noTicketTV).getVisibility());
        View first = row(list, 0);
        assertEquals(newer, text(first, R.id.subjectTV));
        assertEquals("Nuevo", text(first, R.id.statusTV));
        assertEquals(R.drawable.support_not_solved, icon(first, R.id.statusIV));
        // The date must be today's in dd/MM/yyyy; only the hour's shape is checked, because the
        // minute may have changed since creation.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(first, R.id.dateTV));
        assertTrue(text(first, R.id.hourTV).matches("\\d\\d:\\d\\d"));
        assertEquals(older, text(row(list, 1), R.id.subjectTV));

        // Tapping the second row opens the ticket screen for the older ticket with its subject and
        // status.
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals(older, text(top(main), R.id.subjectTV));
        assertEquals("Nuevo", text(top(main), R.id.statusTV));
    }

    @Test
    public void customerWithoutTicketsSeesTheNewTicketHint() {
        // Nothing in the tests creates tickets for Pablo.
        MainActivity main = signInAndOpenSupport("pablo.ruiz@correo.example", "pablo2024");
        // With no tickets the list container is hidden and the hint is shown instead.
        View support = top(main);
        assertEquals(View.GONE, support.findViewById(R.id.listLL).getVisibility());
        assertEquals(View.VISIBLE, support.findViewById(R.id.noTicketTV).getVisibility());
        Spanned hint = (Spanned) ((TextView) support.findViewById(R.id.noTicketTV)).getText();
        assertTrue(hint.toString().startsWith("No tienes ningún ticket. Si necesitas ayuda, pulsa Nuevo ticket"));
        // The hint must carry exactly one foreground-color span, covering the words Nuevo ticket
        // in the app's red.
        ForegroundColorSpan[] red = hint.getSpans(0, hint.length(), ForegroundColorSpan.class);
        assertEquals(1, red.length);
        assertEquals(ContextCompat.getColor(main, R.color.red), red[0].getForegroundColor());
        assertEquals("Nuevo ticket", hint.subSequence(hint.getSpanStart(red[0]), hint.getSpanEnd(red[0])).toString());
    }

    @Test
    public void newTicketIsSentWithDeviceDetailsAndListedAfterTheSentDialog() {
        MainActivity main = signInAndOpenSupport("lucia.garcia@correo.example", "lucia2024");
        top(main).findViewById(R.id.newTicketB).performClick();
        View form = top(main);
        View send = form.findViewById(R.id.sendTicketB);
        // Send stays disabled until both the subject and the description are filled.
        assertFalse(send.isEnabled());
        String subject = "No carga " + System.nanoTime();
        ((EditText) form.findViewById(R.id.subjectET)).setText(subject);
        assertFalse(send.isEnabled());
        ((EditText) form.findViewById(R.id.descriptionET)).setText("La tableta no carga");
        assertTrue(send.isEnabled());
        send.performClick();

        await(() -> "Mensaje enviado".equals(dialogText()));
        // Cancelling the sent dialog returns to the list, where the new ticket is row 0 because
        // the list is newest first.
        ShadowDialog.getLatestDialog().cancel();
        awaitNoDialog();
        ListView list = awaitRows(main, R.id.supportLV, 1);
        assertEquals(subject, text(row(list, 0), R.id.subjectTV));

        list.performItemClick(row(list, 0), 0, 0);
        String body = text(row(awaitRows(main, R.id.commentLV, 1), 0), R.id.commentTV);
        // The first comment holds the description and then a block of device details set between
        // dashed lines.
        assertTrue(body, body.startsWith("La tableta no carga\n-------\nModel: "));
        assertTrue(body, body.contains("\nApp version: Mivivio Soporte v1.3.24\n-------"));
    }

    @Test
    public void ticketFromExtraShowsOwnCommentsAndAnAnswerIsAdded() {
        TestSupport.signIn("lucia.garcia@correo.example", "lucia2024");
        await(() -> AppManager.getInstance(TestSupport.context()).getLoggedUser().getZendeskId() != null);
        String subject = "Wifi " + System.nanoTime();
        String id = createTicket(subject);
        // Launching main with a requestId extra opens that ticket's comment screen directly
        // instead of the tab list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(TestSupport.context(), MainActivity.class).putExtra("requestId", id)).setup().get();

        ListView comments = awaitRows(main, R.id.commentLV, 1);
        assertEquals(subject, text(top(main), R.id.subjectTV));
        View comment = row(comments, 0);
        assertEquals("Lucía García Pérez", text(comment, R.id.userTV));
        // The user's own comment is shown in black with the user profile icon.
        assertEquals(ContextCompat.getColor(main, R.color.black), ((TextView) comment.findViewById(R.id.userTV)).getCurrentTextColor());
        assertEquals(R.drawable.ticket_profile_user, icon(comment, R.id.userIV));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(comment, R.id.dateTV));
        assertTrue(text(comment, R.id.hourTV).matches("\\d\\d:\\d\\d"));
        assertEquals("Descripción de " + subject, text(comment, R.id.commentTV));

        assertEquals(View.VISIBLE, top(main).findViewById(R.id.answerB).getVisibility());
        top(main).findViewById(R.id.answerB).performClick();
        View form = top(main);
        assertEquals(subject, text(form, R.id.subjectTV));
        // On the answer form the subject is already filled, so only the description enables send.
        assertFalse(form.findViewById(R.id.sendTicketB).isEnabled());
        ((EditText) form.findViewById(R.id.descriptionET)).setText("Sigue sin conectar");
        assertTrue(form.findViewById(R.id.sendTicketB).isEnabled());
        form.findViewById(R.id.sendTicketB).performClick();
        await(() -> "Mensaje enviado".equals(dialogText()));
        ShadowDialog.getLatestDialog().cancel();

        // The answer is appended after the original description, so it becomes row 1.
        comments = awaitRows(main, R.id.commentLV, 2);
        assertEquals(2, comments.getAdapter().getCount());
        assertEquals("Sigue sin conectar", text(row(comments, 1), R.id.commentTV));
    }

    @Test
    public void ticketAndArticleLeftBeforeTheyArriveOpenNothing() {
        MainActivity main = signInAndOpenSupport("lucia.garcia@correo.example", "lucia2024");
        Bundle ticket = new Bundle();
        ticket.putString("requestId", createTicket("Pendiente " + System.nanoTime()));
        Bundle article = new Bundle();
        article.putLong("id", 360001870411L);
        // Each screen is opened and resumed, which starts its Zendesk request, and is then left
        // with back before the reply arrives.
        for (Fragment screen : new Fragment[]{new SupportFragment(), new SupportArticleFragment()}) {
            screen.setArguments(screen instanceof SupportFragment ? ticket : article);
            main.openFragment(screen, "pendiente");
            main.getSupportFragmentManager().executePendingTransactions(); // resumed: it asks Zendesk
            main.onBackPressed();
        }
        // Idling the main looper delivers the pending replies. Afterwards the support list must
        // still be on top with two back-stack entries, so late replies opened nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainFL) instanceof SupportFragment);
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void closedTicketShowsItsStatusWithoutAnswerButton() {
        MainActivity main = signInAndOpenSupport("lucia.garcia@correo.example", "lucia2024");
        Bundle arguments = new Bundle();
        arguments.putString("requestId", createTicket("Cerrado " + System.nanoTime()));
        arguments.putString("requestSubject", "Cerrado");
        // A closed status passed in the arguments gives the Cerrado label and the solved icon, and
        // hides the answer button.
        arguments.putString("requestStatus", "closed");
        SupportTicketFragment ticket = new SupportTicketFragment();
        ticket.setArguments(arguments);
        main.openFragment(ticket, "main_support_ticket_fragment");

        View view = top(main);
        assertEquals("Cerrado", text(view, R.id.statusTV));
        assertEquals(R.drawable.support_solved, icon(view, R.id.statusIV));
        assertEquals(View.GONE, view.findViewById(R.id.answerB).getVisibility());
    }

    @Test
    public void ticketBroadcastOpensTheTicketAndAnUnknownOneShowsTheRefusal() {
        MainActivity main = signInAndOpenSupport("lucia.garcia@correo.example", "lucia2024");
        String subject = "Sonido " + System.nanoTime();
        String id = createTicket(subject);

        // This broadcast with a requestId makes the running main screen open that ticket; its
        // comment list appearing marks the arrival.
        main.sendBroadcast(new Intent("com.mivivio.support.ZENDESK_TICKET").putExtra("requestId", id));
        await(() -> top(main).findViewById(R.id.commentLV) != null);
        assertEquals(subject, text(top(main), R.id.subjectTV));

        // An id the store does not hold ends in the refusal dialog instead of a ticket screen.
        main.sendBroadcast(new Intent("com.mivivio.support.ZENDESK_TICKET").putExtra("requestId", "999999"));
        await(() -> "Solicitud no encontrada".equals(dialogText()));
    }

    @Test
    public void withoutConnectionTheNoInternetDialogReloadsTheList() {
        TestSupport.signIn("lucia.garcia@correo.example", "lucia2024");
        await(() -> AppManager.getInstance(TestSupport.context()).getLoggedUser().getZendeskId() != null);
        createTicket("Red " + System.nanoTime());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Going offline after setup but before the tab tap makes the tab's first load meet no
        // connection.
        NetworkInfo online = goOffline();
        ((LinearLayout) ((LinearLayout) main.findViewById(R.id.containerLL)).getChildAt(0)).getChildAt(1).performClick();
        // top is called here only to run the pending transaction, so the dialog is up before it is
        // read.
        top(main);
        String noInternet = main.getString(R.string.text_no_internet);
        assertEquals(noInternet, dialogText());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.button_reload), ((TextView) dialog.findViewById(R.id.acceptTV)).getText().toString());

        // Reloading while still offline shows a new no-internet dialog instead of reusing the old
        // one.
        dialog.findViewById(R.id.acceptTV).performClick();
        top(main);
        assertEquals(noInternet, dialogText());
        assertTrue(ShadowDialog.getLatestDialog() != dialog);

        setOnline(online);
        // Once the network is restored, reload clears the dialog and fills the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.acceptTV).performClick();
        awaitNoDialog();
        assertTrue(awaitRows(main, R.id.supportLV, 1).getAdapter().getCount() >= 1);
    }

    @Test
    public void networkErrorOnSendShowsNoInternet() {
        MainActivity main = signInAndOpenSupport("lucia.garcia@correo.example", "lucia2024");
        String id = createTicket("Envío " + System.nanoTime());
        top(main).findViewById(R.id.newTicketB).performClick();
        View form = top(main);
        ((EditText) form.findViewById(R.id.subjectET)).setText("Sin red");
        ((EditText) form.findViewById(R.id.descriptionET)).setText("No se envía");
        // Going offline only after filling the form makes the send itself meet the missing
        // connection.
        NetworkInfo online = goOffline();
        form.findViewById(R.id.sendTicketB).performClick();
        String noInternet = main.getString(R.string.text_no_internet);
        await(() -> noInternet.equals(dialogText()));
        // In this dialog welcomeButtonsLL is hidden.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.welcomeButtonsLL).getVisibility());

        ShadowDialog.getLatestDialog().cancel();
        setOnline(online);
        // The ticket created earlier is reopened through the broadcast so the answer path can be
        // sent offline too.
        main.sendBroadcast(new Intent("com.mivivio.support.ZENDESK_TICKET").putExtra("requestId", id));
        await(() -> top(main).findViewById(R.id.answerB) != null);
        top(main).findViewById(R.id.answerB).performClick();
        ((EditText) top(main).findViewById(R.id.descriptionET)).setText("Respuesta");
        goOffline();
        top(main).findViewById(R.id.sendTicketB).performClick();
        await(() -> noInternet.equals(dialogText()));
    }
}
