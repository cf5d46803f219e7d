/*
 * Checks which text an ImageFragment shows. The first fragment that WelcomeActivity puts up must
 * show the first welcome text, and a fragment built with no arguments and added later must show
 * the second.
 */
package com.mivivio.support.controller._library;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mivivio.support.R;
import com.mivivio.support.controller.content.start.WelcomeActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ImageFragmentTest {

    /**
     * Reads child 1 of the root ViewGroup, so the test relies on the layout placing its TextView
     * second.
     */
    private static String text(Fragment fragment) {
        return ((TextView) ((ViewGroup) fragment.getView()).getChildAt(1)).getText().toString();
    }

    @Test
    public void showsItsLayoutOrTheSecondWelcomePage() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ImageFragment first = (ImageFragment) welcome.getSupportFragmentManager().getFragments().get(0);
        assertEquals(welcome.getString(R.string.text_welcome_1), text(first));
        // Built with the no-argument constructor, as when a fragment is recreated, so it has
        // nothing to say which page it is.
        ImageFragment recreated = new ImageFragment();
        // commitNow() runs the transaction at once, so the view exists when text() reads it.
        welcome.getSupportFragmentManager().beginTransaction().add(recreated, "recreated").commitNow();
        assertEquals(welcome.getString(R.string.text_welcome_2), text(recreated));
    }
}
