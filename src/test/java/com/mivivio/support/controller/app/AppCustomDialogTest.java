/*
 * Exercises the static dialog helpers on a Robolectric activity: the policy and clauses alert
 * dialogs, the log-out dialog and the list choosers. shows() and chooser() fetch whatever dialog
 * was shown last and check its visible content, so each must be called right after the helper it
 * checks. shows() also returns the dialog so a later step can test whether it is still showing.
 */
package com.mivivio.support.controller.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.text.style.StyleSpan;
import android.widget.*;

import com.mivivio.support.R;
import com.mivivio.support.model.*;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AppCustomDialogTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private AlertDialog shows(int title, int bold1, int bold2) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(title), shadowOf(dialog).getTitle().toString());
        Spanned message = (Spanned) ((TextView) dialog.findViewById(android.R.id.message)).getText();
        List<String> bold = new ArrayList<>();
        // Collects the text under every StyleSpan; the expected list has exactly two entries, so
        // an extra or missing bold piece fails the check.
        for (StyleSpan span : message.getSpans(0, message.length(), StyleSpan.class))
            bold.add(message.subSequence(message.getSpanStart(span), message.getSpanEnd(span)).toString());
        assertEquals(List.of(activity.getString(bold1), activity.getString(bold2)), bold);
        return dialog;
    }

    @Test
    public void policyAndClausesBoldTheirPiecesAndLogOutAsks() {
        AppCustomDialog.showPrivatePolicy(activity);
        AlertDialog policy = shows(R.string.title_private_policy, R.string.text_private_policy_bold_1, R.string.text_private_policy_bold_2);
        AppCustomDialog.showShippingClauses(activity);
        // Opening the clauses dialog is expected to dismiss the policy one rather than stack on
        // top of it.
        assertFalse(policy.isShowing());
        shows(R.string.title_shipping_clauses, R.string.text_shipping_clauses_bold_1, R.string.text_shipping_clauses_bold_2);

        boolean[] cancelled = new boolean[1];
        AppCustomDialog.showLogOutMessage(activity, "¿Cerrar sesión?", d -> cancelled[0] = true);
        Dialog logout = ShadowDialog.getLatestDialog();
        assertEquals("¿Cerrar sesión?", ((TextView) logout.findViewById(R.id.messageTV)).getText().toString());
        // Dialog.cancel() delivers its cancel callback through a message on the main looper, so
        // the looper has to be idled before the flag is checked.
        logout.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dialogWidthIsTheDimensionOnDenseScreens() {
        // A null cancel listener must be accepted here.
        AppCustomDialog.showLogOutMessage(activity, "¿Cerrar sesión?", null);
        View root = ShadowDialog.getLatestDialog().findViewById(R.id.messageTV).getRootView();
        // Under the xhdpi qualifier the dialog's root view takes the dialog_width dimension as its
        // width, compared in pixels.
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.dialog_width), root.getLayoutParams().width);
    }

    private ListView chooser(int checked, String... names) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialogLV);
        assertEquals(checked, list.getCheckedItemPosition());
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], ((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        return list;
    }

    @Test
    public void choosersListNamesWithTheGivenPositionChecked() {
        int[] clicked = {-1};
        AdapterView.OnItemClickListener listener = (parent, view, position, id) -> clicked[0] = position;
        AppCustomDialog.showGenderChooser(activity, new ArrayList<>(List.of("Hombre", "Mujer")), 1, listener);
        // The click at position 0 must reach the given listener with that position, even though
        // position 1 started checked.
        chooser(1, "Hombre", "Mujer").performItemClick(null, 0, 0);
        assertEquals(0, clicked[0]);

        Country spain = new Country("ES", "España");
        AppCustomDialog.showCountriesChooser(activity, new ArrayList<>(List.of(new Country("FR", "Francia"), spain)), 1, listener);
        // The row text is exactly the country name; the code plays no part in it.
        chooser(1, "Francia", "España");
        AppCustomDialog.showRegionsChooser(activity, new ArrayList<>(List.of(new Region(28, "Madrid", spain), new Region(8, "Barcelona", spain))), 0, listener);
        chooser(0, "Madrid", "Barcelona");
    }
}
