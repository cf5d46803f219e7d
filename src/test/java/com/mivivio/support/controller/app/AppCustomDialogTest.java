package com.mivivio.support.controller.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivivio.support.R;
import com.mivivio.support.model.Country;
import com.mivivio.support.model.Region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppCustomDialogTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private List<String> boldPieces(String title, int bold1, int bold2) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        Spanned message = (Spanned) ((TextView) dialog.findViewById(android.R.id.message)).getText();
        List<String> pieces = new ArrayList<>();
        for (StyleSpan span : message.getSpans(0, message.length(), StyleSpan.class)) {
            assertEquals(Typeface.BOLD, span.getStyle());
            pieces.add(message.subSequence(message.getSpanStart(span), message.getSpanEnd(span)).toString());
        }
        assertEquals(List.of(activity.getString(bold1), activity.getString(bold2)), pieces);
        return pieces;
    }

    @Test
    public void policyAndClausesBoldTheirPiecesAndLogOutAsks() {
        AppCustomDialog.showPrivatePolicy(activity);
        AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
        boldPieces(activity.getString(R.string.title_private_policy), R.string.text_private_policy_bold_1, R.string.text_private_policy_bold_2);
        AppCustomDialog.showShippingClauses(activity);
        assertFalse(policy.isShowing());
        boldPieces(activity.getString(R.string.title_shipping_clauses), R.string.text_shipping_clauses_bold_1, R.string.text_shipping_clauses_bold_2);

        boolean[] cancelled = new boolean[1];
        AppCustomDialog.showLogOutMessage(activity, "¿Cerrar sesión?", d -> cancelled[0] = true);
        Dialog logout = ShadowDialog.getLatestDialog();
        assertEquals("¿Cerrar sesión?", ((TextView) logout.findViewById(R.id.messageTV)).getText().toString());
        logout.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
    }

    private ListView chooser(int checked, List<String> names) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialogLV);
        assertEquals(checked, list.getCheckedItemPosition());
        assertEquals(names.size(), list.getAdapter().getCount());
        for (int i = 0; i < names.size(); i++)
            assertEquals(names.get(i), ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.nameTV)).getText().toString());
        return list;
    }

    @Test
    public void choosersListNamesWithTheGivenPositionChecked() {
        int[] clicked = {-1};
        AdapterView.OnItemClickListener listener = (parent, view, position, id) -> clicked[0] = position;
        AppCustomDialog.showGenderChooser(activity, new ArrayList<>(Arrays.asList("Hombre", "Mujer")), 1, listener);
        ListView genders = chooser(1, List.of("Hombre", "Mujer"));
        genders.performItemClick(null, 0, 0);
        assertEquals(0, clicked[0]);

        Country spain = new Country("ES", "España");
        AppCustomDialog.showCountriesChooser(activity, new ArrayList<>(Arrays.asList(new Country("FR", "Francia"), spain)), 1, listener);
        chooser(1, List.of("Francia", "España"));
        AppCustomDialog.showRegionsChooser(activity, new ArrayList<>(Arrays.asList(new Region(28, "Madrid", spain), new Region(8, "Barcelona", spain))), 0, listener);
        chooser(0, List.of("Madrid", "Barcelona"));
    }
}
