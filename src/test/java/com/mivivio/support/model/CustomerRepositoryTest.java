package com.mivivio.support.model;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerRepositoryTest {

    private static Customer save(int serverId, String name) {
        Customer c = new Customer();
        c.setServerId(serverId);
        c.setName(name);
        c.setLastname("Ruiz");
        c.setEmail(name + "@correo.example");
        c.setGdprAccepted(true);
        c.save();
        return c;
    }

    @Test
    public void findsCustomers() {
        save(11, "pablo");
        Customer ana = save(12, "ana");
        assertEquals(2, CustomerRepository.findAll().size());
        assertEquals("ana", CustomerRepository.findByServerId(12).getName());
        assertNull(CustomerRepository.findByServerId(13));
        assertEquals(Integer.valueOf(12), CustomerRepository.find(ana.getId().intValue()).getServerId());
    }
}
