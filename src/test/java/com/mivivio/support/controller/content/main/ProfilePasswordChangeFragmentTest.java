/*
 * Robolectric tests for the change-password form reached from the profile's password button. One
 * test saves a new password and then signs in with it through AppManager. The other checks the
 * validation messages in turn and shows that the form stays open after each error. open must run
 * first in each test because it signs in and sets main.
 */
package com.mivivio.support.controller.content.main;

import static com.mivivio.support.TestSupport.await;
import static com.mivivio.support.TestSupport.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mivivio.support.R;
import com.mivivio.support.TestSupport;
import com.mivivio.support.controller.app.AppCallback;
import com.mivivio.support.controller.app.AppManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfilePasswordChangeFragmentTest {

    @Rule
    public final TestSupport.Api api = new TestSupport.Api();
    private MainActivity main;

    /**
     * The helper fills main as a side effect, and the assertions and the login call that follow
     * use it.
     */
    private View open() {
        TestSupport.signIn("lucia.garcia@correo.example", "lucia2024");
        main = MainActivityTest.openProfile();
        View form = MainActivityTest.click(main, MainActivityTest.profile(main).findViewById(R.id.passwordB), "main_profile_change_password_fragment");
        assertEquals(main.getString(R.string.title_change_password), MainActivityTest.title(main));
        return form;
    }

    /**
     * The three fields are filled in order and the save's outcome message is returned.
     */
    private static String save(View form, String password, String newPassword, String repeat) {
        ProfileFragmentTest.set(form, R.id.passwordET, password);
        ProfileFragmentTest.set(form, R.id.newPasswordET, newPassword);
        ProfileFragmentTest.set(form, R.id.repeatPasswordET, repeat);
        return ProfileFragmentTest.save(form);
    }

    @Test
    public void passwordChangeIsSavedAndSignsInAfterwards() {
        View form = open();
        assertEquals(main.getString(R.string.text_password_updated), save(form, "lucia2024", "nueva2025", "nueva2025"));
        ShadowDialog.getLatestDialog().cancel();
        // After a successful change, cancelling the dialog leads back to a resumed profile
        // fragment.
        await(() -> main.getSupportFragmentManager().findFragmentByTag("main_profile_fragment").isResumed());

        AtomicBoolean signedIn = new AtomicBoolean();
        // Only ok is overridden, so the wait below ends only if the new password signs in.
        AppManager.getInstance(main).login("lucia.garcia@correo.example", "nueva2025", new AppCallback() {
            @Override
            public void ok() {
                signedIn.set(true);
            }
        });
        await(signedIn::get);
    }

    @Test
    public void passwordChecksLengthRepeatAndCurrentPassword() {
        View form = open();
        // Each line relies on the one before it passing. An empty repeat fails the required check,
        // "corta" is too short, mismatched new passwords fail next, and a wrong current password
        // gets the server's message.
        assertEquals(main.getString(R.string.text_fill_required), save(form, "lucia2024", "nueva2025", ""));
        assertEquals(main.getString(R.string.text_magento_register_validation_password_length), save(form, "lucia2024", "corta", "corta"));
        assertEquals(main.getString(R.string.text_magento_register_validation_password_equal), save(form, "lucia2024", "nueva2025", "nueva2026"));
        assertEquals("La contraseña actual no es correcta", save(form, "otra", "nueva2025", "nueva2025"));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("main_profile_change_password_fragment").isResumed());
    }
}
