/*
 * Robolectric tests for the profile form, run against the fake API. They cover filling the form
 * from the server, saving and reopening, keeping unsaved edits across a stop and restart,
 * validation messages, and logout. The package-level helpers text, set and save are shared with
 * the address and password tests.
 */
package com.mivivio.support.controller.content.main;

import static com.mivivio.support.TestSupport.await;
import static com.mivivio.support.TestSupport.choose;
import static com.mivivio.support.TestSupport.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivivio.support.R;
import com.mivivio.support.TestSupport;
import com.mivivio.support.controller._library.util.SharedPreferencesUtil;
import com.mivivio.support.controller.content.start.WelcomeActivity;
import com.mivivio.support.model.CustomerRepository;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @Rule
    public final TestSupport.Api api = new TestSupport.Api();

    /**
     * Any TextView works here, EditText included.
     */
    static String text(View form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /**
     * Text is written directly, without key events.
     */
    static void set(View form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    static String save(View form) {
        form.findViewById(R.id.saveB).performClick();
        // The wait ends once a dialog message is present and it is not the "Guardando" saving
        // text. The returned string is therefore the outcome, either success or an error. This
        // depends on that literal saving text.
        await(() -> dialogText(R.id.messageTV) != null && !"Guardando".equals(dialogText(R.id.messageTV)));
        return dialogText(R.id.messageTV);
    }

    @Test
    public void profileIsFilledFromTheApiAndKeepsWhatIsSaved() {
        TestSupport.signIn("lucia.garcia@correo.example", "lucia2024");
        View form = MainActivityTest.profile(MainActivityTest.openProfile());
        assertEquals("Lucía", text(form, R.id.nameET));
        assertEquals("García Pérez", text(form, R.id.lastNameET));
        assertEquals("lucia.garcia@correo.example", text(form, R.id.emailET));
        assertEquals("12/04/1988", text(form, R.id.birthDateTV));
        assertEquals("Mujer", text(form, R.id.sexTV));
        assertEquals("12345678Z", text(form, R.id.nifET));
        assertTrue(((CheckBox) form.findViewById(R.id.newsletterCB)).isChecked());

        set(form, R.id.nameET, "Lucía María");
        set(form, R.id.lastNameET, "García");
        set(form, R.id.emailET, "lucia.maria@correo.example");
        set(form, R.id.nifET, "87654321X");
        // The newsletter box starts checked, so this click unchecks it.
        form.findViewById(R.id.newsletterCB).performClick();
        form.findViewById(R.id.sexTV).performClick();
        choose("Hombre");
        form.findViewById(R.id.birthDateTV).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months start at 0, so this date is 2 January 1990, shown in dd/MM/yyyy form.
        picker.updateDate(1990, 0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The field updates only after the positive button's listener has run.
        await(() -> "02/01/1990".equals(text(form, R.id.birthDateTV)));
        assertEquals(form.getContext().getString(R.string.text_update_complete), save(form));

        // A new MainActivity reloads the profile from the API, so matching values show that the
        // server kept the saved data.
        View again = MainActivityTest.profile(MainActivityTest.openProfile());
        assertEquals("Lucía María", text(again, R.id.nameET));
        assertEquals("García", text(again, R.id.lastNameET));
        assertEquals("lucia.maria@correo.example", text(again, R.id.emailET));
        assertEquals("02/01/1990", text(again, R.id.birthDateTV));
        assertEquals("Hombre", text(again, R.id.sexTV));
        assertEquals("87654321X", text(again, R.id.nifET));
        assertFalse(((CheckBox) again.findViewById(R.id.newsletterCB)).isChecked());
    }

    @Test
    public void editsStayWhenTheAppIsLeftAndResumed() {
        TestSupport.signIn("lucia.garcia@correo.example", "lucia2024");
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        // This repeats MainActivityTest.open but keeps the controller so the lifecycle can be
        // driven afterwards.
        await(() -> shadowOf((WebView) app.get().findViewById(R.id.homeWV)).getLastLoadedUrl() != null);
        View form = MainActivityTest.click(app.get(), MainActivityTest.tab(app.get(), 3), "main_profile_fragment");
        set(form, R.id.nameET, "Lucía María");
        form.findViewById(R.id.sexTV).performClick();
        choose("Hombre");
        app.pause().stop().restart().start().resume(); // the newsletter page, say
        await(() -> dialogText(R.id.messageTV) == null);
        // The same form view still holds the unsaved edits, so coming back does not reload the
        // profile over them.
        assertEquals("Lucía María", text(form, R.id.nameET));
        assertEquals("Hombre", text(form, R.id.sexTV));
    }

    @Test
    public void profileChecksRequiredFieldsAndEmail() {
        TestSupport.signIn("lucia.garcia@correo.example", "lucia2024");
        View form = MainActivityTest.profile(MainActivityTest.openProfile());
        set(form, R.id.lastNameET, "");
        // An empty last name fails the required-field check before the email is looked at.
        assertEquals(form.getContext().getString(R.string.text_fill_required), save(form));
        set(form, R.id.lastNameET, "García");
        set(form, R.id.emailET, "lucia.correo.example");
        assertEquals(form.getContext().getString(R.string.text_magento_register_validation_email), save(form));
        set(form, R.id.emailET, "pablo.ruiz@correo.example");
        // An email that belongs to another customer gets the server's message verbatim.
        assertEquals("El email ya está registrado", save(form));
    }

    @Test
    public void logoutForgetsTheCustomerAndShowsWelcome() {
        TestSupport.signIn("lucia.garcia@correo.example", "lucia2024");
        View form = MainActivityTest.profile(MainActivityTest.openProfile());
        form.findViewById(R.id.logoutB).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // Logout removes the loggedId preference, empties the customer table and leaves no dialog
        // open.
        assertFalse(SharedPreferencesUtil.contains(form.getContext(), "loggedId"));
        assertTrue(CustomerRepository.findAll().isEmpty());
        assertNull(dialogText(R.id.messageTV));
    }
}
