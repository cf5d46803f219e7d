/*
 * Checks sign-in on WelcomeActivity against the test API rule: a valid login starts MainActivity,
 * whose home tab greets the user by first name. The second test covers empty fields, a wrong
 * password, the no-internet dialog whose reload retries the sign-in after the server is restarted,
 * and the registration reminder shown when the activity is launched with a flag extra after
 * logout. Dialog texts are read through TestSupport.dialogText by view id.
 */
package com.mivivio.support.controller.content.start;

import static com.mivivio.support.TestSupport.await;
import static com.mivivio.support.TestSupport.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivio.support.R;
import com.mivivio.support.TestSupport;
import com.mivivio.support.controller.app.AppManager;
import com.mivivio.support.controller.content.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * The second test stops this server and replaces it through the same field.
     */
    @Rule
    public final TestSupport.Api api = new TestSupport.Api();

    @Test
    public void signInOpensMainWithFourTabsGreetingTheCustomer() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ((EditText) welcome.findViewById(R.id.emailET)).setText("lucia.garcia@correo.example");
        ((EditText) welcome.findViewById(R.id.passwordET)).setText("lucia2024");
        welcome.findViewById(R.id.loginB).performClick();

        // Sign-in completes asynchronously, so the test waits until an activity start has been
        // recorded before taking it.
        await(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Launching main with the intent that sign-in produced shows four tabs and a greeting of a
        // space plus the first name.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        LinearLayout tabs = (LinearLayout) ((LinearLayout) main.findViewById(R.id.containerLL)).getChildAt(0);
        assertEquals(4, tabs.getChildCount());
        View home = main.getSupportFragmentManager().findFragmentByTag("main_home_fragment").getView();
        assertEquals(" Lucía", ((TextView) home.findViewById(R.id.nameTV)).getText().toString());
    }

    /**
     * Fills both fields and presses login, so each call is a separate sign-in attempt.
     */
    private static void fill(WelcomeActivity welcome, String email, String password) {
        ((EditText) welcome.findViewById(R.id.emailET)).setText(email);
        ((EditText) welcome.findViewById(R.id.passwordET)).setText(password);
        welcome.findViewById(R.id.loginB).performClick();
    }

    @Test
    public void signInRulesAndRegisterReminder() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        fill(welcome, "lucia.garcia@correo.example", "");
        // The fill-required dialog is read without waiting, so an empty field is refused before
        // any request is sent; this holds for either empty field.
        assertEquals(welcome.getString(R.string.text_fill_required), dialogText(R.id.messageTV));
        fill(welcome, "", "lucia2024");
        assertEquals(welcome.getString(R.string.text_fill_required), dialogText(R.id.messageTV));

        fill(welcome, "lucia.garcia@correo.example", "otra");
        // A wrong password shows the server's refusal message, starts nothing, and leaves the
        // welcome screen open.
        await(() -> "El email o la contraseña no son correctos".equals(dialogText(R.id.messageTV)));
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        assertFalse(welcome.isFinishing());

        // Without a connection the no-internet dialog shows; its reload repeats the sign-in.
        api.server.stop();
        fill(welcome, "lucia.garcia@correo.example", "lucia2024");
        await(() -> welcome.getString(R.string.text_no_internet).equals(dialogText(R.id.messageTV)));
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        // A new server is started before reload is pressed, so the repeated sign-in succeeds and
        // starts MainActivity.
        api.server = TestSupport.startApi();
        ShadowDialog.getLatestDialog().findViewById(R.id.acceptTV).performClick();
        await(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        // After logout, launching with the REGISTERCHANGE extra shows the register dialog's title
        // and message, and by the end of setup the extra has been removed from the activity's
        // intent.
        AppManager.getInstance(welcome).logout();
        Intent reminder = new Intent(welcome, WelcomeActivity.class).putExtra("com.mivivio.support.REGISTERCHANGE", true);
        WelcomeActivity reminded = Robolectric.buildActivity(WelcomeActivity.class, reminder).setup().get();
        assertEquals(reminded.getString(R.string.text_register_title), dialogText(R.id.titleTV));
        assertEquals(reminded.getString(R.string.text_register_message), dialogText(R.id.messageTV));
        assertFalse(reminded.getIntent().hasExtra("com.mivivio.support.REGISTERCHANGE"));
    }
}
