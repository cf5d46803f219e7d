package com.mivivio.support.model;

import static org.junit.Assert.*;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerTest {

    private final Calendar born = Calendar.getInstance();

    private Customer lucia() {
        Customer c = new Customer();
        c.setServerId(7);
        c.setZendeskId(70L);
        c.setNewsletter(true);
        c.setSex(false);
        c.setName("Lucía");
        c.setLastname("García");
        c.setEmail("lucia.garcia@correo.example");
        c.setNif("12345678Z");
        c.setBirthDate(born);
        c.setAddressId(3);
        c.setA_name("Lucía");
        c.setA_lastname("García");
        c.setA_company("");
        c.setA_address_1("Calle Mayor 1");
        c.setA_address_2("2º B");
        c.setA_address_3("");
        c.setA_address_4("");
        c.setA_city("Madrid");
        c.setA_country_id("ES");
        c.setA_region_id(28);
        c.setA_zip("28013");
        c.setA_phone("600000000");
        c.setA_fax("");
        return c;
    }

    private static boolean address(Customer c, String city, String fax, Integer addressId) {
        return c.isEqualAddress("Calle Mayor 1", "2º B", "", "", city, "", "ES", fax, "García", "Lucía", "600000000", 28, "28013", addressId);
    }

    @Test
    public void comparesProfileAndAddress() {
        Customer c = lucia();
        assertTrue(c.isEqual("Calle Mayor 1", "2º B", "", "", "Madrid", "", "ES", "", "García", "Lucía", "600000000", 28, "28013",
                3, born, "lucia.garcia@correo.example", "García", "Lucía", true, "12345678Z", 7, false, 70L));
        assertFalse(c.isEqual("Calle Mayor 1", "2º B", "", "", "Madrid", "", "ES", "", "García", "Lucía", "600000000", 28, "28013",
                3, born, "lucia.garcia@correo.example", "García", "Lucía", true, "12345678Z", 7, false, 71L));

        assertTrue(address(c, "Madrid", "", 3));
        assertFalse(address(c, "Toledo", "", 3));
        assertFalse(address(c, "Madrid", "", 4));
        assertFalse(address(c, "Madrid", null, 3));
        c.setA_fax(null);
        assertTrue(address(c, "Madrid", null, 3));

        assertTrue(c.isEqualProfile(born, "lucia.garcia@correo.example", "García", "Lucía", true, "12345678Z", 7, false));
        assertFalse(c.isEqualProfile(born, "lucia.garcia@correo.example", "García", "Lucía", false, "12345678Z", 7, false));
        assertFalse(c.isEqualProfile(born, "lucia.garcia@correo.example", "García", "Lucía", true, null, 7, false));
        c.setSex(null);
        assertTrue(c.isEqualProfile(born, "lucia.garcia@correo.example", "García", "Lucía", true, "12345678Z", 7, null));
    }
}
