/*
 * Robolectric tests for MainActivity's bottom menu, its back-button handling, the home page
 * WebView and the prompt for an incomplete profile. Its static helpers open the activity, find
 * tabs, click and wait, and read the action-bar title. The profile, address and password tests in
 * this package reuse them. Each helper waits through TestSupport.await until loading has finished,
 * so the assertions that follow see a settled screen.
 */
package com.mivivio.support.controller.content.main;

import static com.mivivio.support.TestSupport.await;
import static com.mivivio.support.TestSupport.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivio.support.R;
import com.mivivio.support.TestSupport;
import com.mivivio.support.controller._library.util.SharedPreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final TestSupport.Api api = new TestSupport.Api();

    /**
     * A null intent gives a plain launch. The wait for the home WebView to load some URL makes
     * callers start from a home screen that has finished its startup request.
     */
    static MainActivity open(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        WebView homeWV = main.findViewById(R.id.homeWV);
        await(() -> shadowOf(homeWV).getLastLoadedUrl() != null);
        return main;
    }

    /**
     * Menu children are used in order: 0 is home, 1 support, 2 notifications and 3 profile.
     */
    static LinearLayout tab(MainActivity main, int index) {
        return (LinearLayout) main.getMenuLL().getChildAt(index);
    }

    /** Clicks view (a tab or a button) and waits for the screen it opens, tag, to finish loading. */
    static View click(MainActivity main, View view, String tag) {
        view.performClick();
        // Both conditions are needed. A fragment can be present while the loading dialog still
        // shows, and reading its views then would find fields that are not yet filled.
        await(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && !main.getString(R.string.text_loading).equals(dialogText(R.id.messageTV)));
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Opens the profile tab of a new MainActivity. */
    static MainActivity openProfile() {
        MainActivity main = open(null);
        click(main, tab(main, 3), "main_profile_fragment");
        return main;
    }

    static View profile(MainActivity main) {
        // The profile fragment must already be open. Otherwise findFragmentByTag returns null and
        // getView throws a NullPointerException.
        return main.getSupportFragmentManager().findFragmentByTag("main_profile_fragment").getView();
    }

    static String title(MainActivity main) {
        // The title is read from the nameTV inside the action bar's custom view, not from the
        // standard action-bar title.
        return ((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.nameTV)).getText().toString();
    }

    @Test
    public void tabsOpenTheirScreensAndBackAtRootAsksAgain() {
        TestSupport.signIn("lucia.garcia@correo.example", "lucia2024");
        MainActivity main = open(null);
        // This customer's profile is complete, so no dialog title is shown.
        assertNull("a complete profile is not asked for", dialogText(R.id.titleTV));
        assertTrue(tab(main, 0).isSelected());

        String[] tags = {"main_support_fragment", "main_notification_fragment", "main_profile_fragment"};
        int[] titles = {R.string.title_support, R.string.title_notification, R.string.title_profile};
        for (int i = 0; i < 3; i++) {
            tab(main, i + 1).performClick();
            // Idling the main looper lets the fragment transaction commit before the checks run.
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(main.getSupportFragmentManager().findFragmentByTag(tags[i]));
            // Exactly one tab is selected after each click, namely the one just pressed.
            for (int t = 0; t < 4; t++) assertEquals(t == i + 1, tab(main, t).isSelected());
            assertEquals(main.getString(titles[i]), title(main));
        }

        // Back retraces the tabs visited. From profile it returns to notifications, and two more
        // presses pass through support to home.
        main.onBackPressed();
        assertTrue(tab(main, 2).isSelected());
        assertEquals(main.getString(R.string.title_notification), title(main));
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(tab(main, 0).isSelected());
        assertNull(ShadowToast.getLatestToast());
        // At the root, the first back only shows the press-again toast and leaves the activity
        // open. The second back finishes it.
        main.onBackPressed();
        assertEquals(main.getString(R.string.text_press_again), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backThatEmptiesTheStackFinishesAMenuActivityThatIsNotMain() {
        TestSupport.signIn("lucia.garcia@correo.example", "lucia2024");
        MainActivity main = open(null);
        // When the activity is not the main one and the toast is off, a single back at the root
        // empties the back stack and finishes at once.
        main.setMain(false);
        main.setShowBackToast(false);
        main.onBackPressed();
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeLeftBeforeThePreferencesArriveLoadsNoPage() {
        TestSupport.signIn("lucia.garcia@correo.example", "lucia2024");
        ActivityController<MainActivity> app;
        synchronized (api.server) { // the API answers only once home is paused
            app = Robolectric.buildActivity(MainActivity.class).setup().pause();
        }
        WebView homeWV = app.get().findViewById(R.id.homeWV);
        // When the loading dialog closes, the late answer has been handled. Even so, no page was
        // loaded and JavaScript stayed off, because home was paused before the answer arrived.
        await(() -> dialogText(R.id.messageTV) == null);
        assertNull(shadowOf(homeWV).getLastLoadedUrl());
        assertFalse(homeWV.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void homeGreetsAndLoadsTheLandingPageTheApiNames() {
        TestSupport.signIn("lucia.garcia@correo.example", "lucia2024");
        MainActivity main = open(null);
        View home = main.getSupportFragmentManager().findFragmentByTag("main_home_fragment").getView();
        // The greeting is the first name with a leading space.
        assertEquals(" Lucía", ((TextView) home.findViewById(R.id.nameTV)).getText().toString());
        WebView homeWV = home.findViewById(R.id.homeWV);
        String landing = "https://www.mivivio.example/app/inicio";
        await(() -> landing.equals(shadowOf(homeWV).getLastLoadedUrl()));
        // The landing URL from the API is also kept in preferences under landingPage, and the next
        // two launches rely on it.
        assertEquals(landing, SharedPreferencesUtil.get(main, "landingPage", ""));

        // Without an answer the stored page loads, and the default one when none is stored.
        api.server.stop();
        // With the server stopped, a new MainActivity gets no answer and loads the stored URL.
        WebView again = open(null).findViewById(R.id.homeWV);
        await(() -> landing.equals(shadowOf(again).getLastLoadedUrl()));
        SharedPreferencesUtil.remove(main, "landingPage");
        WebView fresh = open(null).findViewById(R.id.homeWV);
        // With nothing stored and no answer, the fixed default landing page loads.
        await(() -> "https://www.landing.example/".equals(shadowOf(fresh).getLastLoadedUrl()));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void incompleteProfileIsAskedOnceOrWhenTheReminderSaysSo() {
        TestSupport.signIn("pablo.ruiz@correo.example", "pablo2024");
        MainActivity main = open(null);
        assertEquals(main.getString(R.string.text_user_data_title), dialogText(R.id.titleTV));
        int width = ShadowDialog.getLatestDialog().findViewById(R.id.messageTV).getWidth();
        // The message view has been laid out wider than zero and narrower than the xhdpi screen.
        assertTrue("the message fits the screen", width > 0 && width < main.getResources().getDisplayMetrics().widthPixels);
        // Accepting the prompt opens the profile tab.
        ShadowDialog.getLatestDialog().findViewById(R.id.acceptTV).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("main_profile_fragment"));

        // A second plain launch does not ask again, so the prompt is shown only once.
        open(null);
        assertNotEquals(main.getString(R.string.text_user_data_title), dialogText(R.id.titleTV));
        // The USERDATACHANGE extra forces the prompt again. It is removed from the activity's
        // intent after being handled.
        Intent reminder = new Intent(main, MainActivity.class).putExtra("com.mivivio.support.USERDATACHANGE", true);
        MainActivity reminded = open(reminder);
        assertEquals(main.getString(R.string.text_user_data_title), dialogText(R.id.titleTV));
        assertFalse(reminded.getIntent().hasExtra("com.mivivio.support.USERDATACHANGE"));
    }
}
