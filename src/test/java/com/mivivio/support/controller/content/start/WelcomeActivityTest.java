package com.mivivio.support.controller.content.start;

import static com.mivivio.support.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivio.support.R;
import com.mivivio.support.TestSupport;
import com.mivivio.support.controller.content.main.MainActivity;
import com.mivivio.support.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private ApiServer api;

    @Before
    public void setUp() throws Exception {
        api = TestSupport.startApi();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void signInOpensMainWithFourTabsGreetingTheCustomer() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ((EditText) welcome.findViewById(R.id.emailET)).setText("lucia.garcia@correo.example");
        ((EditText) welcome.findViewById(R.id.passwordET)).setText("lucia2024");
        welcome.findViewById(R.id.loginB).performClick();

        await(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        LinearLayout tabs = (LinearLayout) ((LinearLayout) main.findViewById(R.id.containerLL)).getChildAt(0);
        assertEquals(4, tabs.getChildCount());
        View home = main.getSupportFragmentManager().findFragmentByTag("main_home_fragment").getView();
        assertEquals(" Lucía", ((TextView) home.findViewById(R.id.nameTV)).getText().toString());
    }
}
