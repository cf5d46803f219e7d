/*
 * Robolectric tests for the address form reached from the profile's address button. They cover
 * filling the form from the API, the country and region pickers backed by CountryRepository and
 * RegionRepository, the required-field checks, clearing the region when the country changes, and a
 * failed country load. Navigation comes from MainActivityTest, and form reading, writing and
 * saving come from ProfileFragmentTest.
 */
package com.mivivio.support.controller.content.main;

import static com.mivivio.support.TestSupport.await;
import static com.mivivio.support.TestSupport.choose;
import static com.mivivio.support.TestSupport.dialogText;
import static com.mivivio.support.controller.content.main.ProfileFragmentTest.save;
import static com.mivivio.support.controller.content.main.ProfileFragmentTest.set;
import static com.mivivio.support.controller.content.main.ProfileFragmentTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.mivivio.support.R;
import com.mivivio.support.TestSupport;
import com.mivivio.support.model.CountryRepository;
import com.mivivio.support.model.RegionRepository;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileAddressFragmentTest {

    @Rule
    public final TestSupport.Api api = new TestSupport.Api();

    private static View open(MainActivity main) {
        // The helper waits until the address fragment exists and its loading dialog is gone.
        return MainActivityTest.click(main, MainActivityTest.profile(main).findViewById(R.id.addressB), "main_profile_address_fragment");
    }

    @Test
    public void addressWithCountryAndRegionIsSavedAndShownOnReturn() {
        TestSupport.signIn("lucia.garcia@correo.example", "lucia2024");
        MainActivity main = MainActivityTest.openProfile();
        View form = open(main);
        assertEquals(main.getString(R.string.title_address), MainActivityTest.title(main));
        assertEquals("Calle Mayor 12", text(form, R.id.address1ET));
        assertEquals("España", text(form, R.id.countryTV));
        assertEquals("Madrid", text(form, R.id.regionTV));
        // Opening the form has cached the test server's 2 countries and 6 regions locally.
        assertEquals(2, CountryRepository.findAll().size());
        assertEquals(6, RegionRepository.findAll().size());

        form.findViewById(R.id.countryTV).performClick();
        choose("Portugal");
        // After Portugal is chosen, the region picker offers Oporto, so the region choices follow
        // the chosen country.
        form.findViewById(R.id.regionTV).performClick();
        choose("Oporto");
        set(form, R.id.address1ET, "Rua das Flores 5");
        set(form, R.id.cityET, "Oporto");
        set(form, R.id.zipET, "4050-262");
        assertEquals(main.getString(R.string.text_update_complete), save(form));

        // The result dialog is cancelled before going back. The wait for the loading dialog to
        // close ensures the reopened form shows what the server now holds.
        ShadowDialog.getLatestDialog().cancel();
        main.onBackPressed();
        await(() -> dialogText(R.id.messageTV) == null);
        View again = open(main);
        assertEquals("Rua das Flores 5", text(again, R.id.address1ET));
        assertEquals("Oporto", text(again, R.id.cityET));
        assertEquals("4050-262", text(again, R.id.zipET));
        assertEquals("Portugal", text(again, R.id.countryTV));
        assertEquals("Oporto", text(again, R.id.regionTV));
    }

    @Test
    public void addressAsksForCountryFirstAndForRequiredFields() {
        TestSupport.signIn("pablo.ruiz@correo.example", "pablo2024");
        MainActivity main = MainActivityTest.openProfile();
        View form = open(main);
        form.findViewById(R.id.regionTV).performClick();
        // Opening the region picker before a country is chosen shows an error instead of a list.
        assertEquals(main.getString(R.string.text_error_select_country), dialogText(R.id.messageTV));

        form.findViewById(R.id.countryTV).performClick();
        choose("España");
        form.findViewById(R.id.regionTV).performClick();
        choose("Sevilla");
        set(form, R.id.nameET, "Pablo");
        set(form, R.id.lastNameET, "Ruiz");
        set(form, R.id.phoneET, "600333444");
        set(form, R.id.address1ET, "Calle Feria 3");
        set(form, R.id.cityET, "Sevilla");
        // Every required field except the postal code is filled, and the save is still refused.
        assertEquals(main.getString(R.string.text_fill_required), save(form));

        // Another country clears the region chosen before.
        set(form, R.id.zipET, "41003");
        form.findViewById(R.id.countryTV).performClick();
        choose("Portugal");
        // The region text is empty after the change.
        assertEquals("", text(form, R.id.regionTV));
        // The save now fails because the region is empty, even though the postal code is set.
        assertEquals(main.getString(R.string.text_fill_required), save(form));
    }

    @Test
    public void countriesThatFailToLoadLeaveOnlyTheBlankChoice() {
        // Without countries data on the fake server the load fails, and the picker's only entry is
        // the blank one.
        api.server.data.remove("countries");
        TestSupport.signIn("lucia.garcia@correo.example", "lucia2024");
        View form = open(MainActivityTest.openProfile());
        form.findViewById(R.id.countryTV).performClick();
        assertEquals(1, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogLV)).getAdapter().getCount());
    }
}
