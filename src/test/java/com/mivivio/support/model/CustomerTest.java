/*
 * Fills one Customer with a known profile and address, then checks its comparison methods. It
 * expects a match for the same values and a mismatch when one value differs, with special cases
 * for a null field against an empty string, both sides null, and a cloned birth date.
 */
package com.mivivio.support.model;

import static org.junit.Assert.*;

import java.util.Calendar;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class CustomerTest {

    /**
     * One Calendar serves as the stored birth date and as the argument in every helper, so those
     * calls compare an object with itself.
     */
    private final Calendar born = Calendar.getInstance();
    private final Customer c = new Customer();

    /**
     * Only city, fax and address id vary; every other argument equals what the test stores.
     */
    private boolean address(String city, String fax, Integer addressId) {
        return c.isEqualAddress("Mayor 1", "2B", "", "", city, "", "ES", fax, "García", "Lucía", "600", 28, "28013", addressId);
    }

    /**
     * Passes every stored value, so with the fax still empty only the Zendesk id decides the
     * result.
     */
    private boolean all(Long zendeskId) {
        return c.isEqual("Mayor 1", "2B", "", "", "Madrid", "", "ES", "", "García", "Lucía", "600", 28, "28013",
                3, born, "lucia@correo.example", "García", "Lucía", true, "1Z", 7, false, zendeskId);
    }

    /**
     * Only the newsletter flag, NIF and sex vary; the other arguments match the stored profile.
     */
    private boolean profile(Boolean newsletter, String nif, Boolean sex) {
        return c.isEqualProfile(born, "lucia@correo.example", "García", "Lucía", newsletter, nif, 7, sex);
    }

    @Test
    public void comparesProfileAndAddress() {
        c.setServerId(7); c.setZendeskId(70L); c.setNewsletter(true); c.setSex(false); c.setName("Lucía");
        c.setLastname("García"); c.setEmail("lucia@correo.example"); c.setNif("1Z"); c.setBirthDate(born);
        c.setAddressId(3); c.setA_name("Lucía"); c.setA_lastname("García"); c.setA_company(""); c.setA_address_1("Mayor 1");
        c.setA_address_2("2B"); c.setA_address_3(""); c.setA_address_4(""); c.setA_city("Madrid"); c.setA_country_id("ES");
        c.setA_region_id(28); c.setA_zip("28013"); c.setA_phone("600"); c.setA_fax("");
        assertTrue(all(70L));
        assertFalse(all(71L));

        assertTrue(address("Madrid", "", 3));
        assertFalse(address("Toledo", "", 3));
        assertFalse(address("Madrid", "", 4));
        // A stored empty fax and a null argument are expected to differ.
        assertFalse(address("Madrid", null, 3));
        c.setA_fax(null);
        // With the fax null on both sides, the addresses are expected to match again.
        assertTrue(address("Madrid", null, 3));
        assertFalse(all(70L)); // unset fax against ""

        assertTrue(profile(true, "1Z", false));
        // The clone holds the same instant in a different object, so the birth date is expected to
        // compare by value, not by reference.
        assertTrue(c.isEqualProfile((Calendar) born.clone(), "lucia@correo.example", "García", "Lucía", true, "1Z", 7, false));
        assertFalse(profile(false, "1Z", false));
        assertFalse(profile(true, null, false));
        // With the stored sex null, a null argument is expected to match.
        c.setSex(null);
        assertTrue(profile(true, "1Z", null));
    }
}
