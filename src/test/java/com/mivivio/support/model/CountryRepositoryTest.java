/*
 * Checks, against a SQLite database under Robolectric, that saved countries can be listed, looked
 * up by server code (null when none matches) and loaded back by row id.
 */
package com.mivivio.support.model;

import static org.junit.Assert.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class CountryRepositoryTest {

    @Test
    public void findsCountries() {
        assertTrue(CountryRepository.findAll().isEmpty());
        Country spain = new Country("ES", "España");
        spain.save();
        new Country("FR", "Francia").save();
        assertEquals(2, CountryRepository.findAll().size());
        assertEquals("Francia", CountryRepository.findByServerId("FR").getName());
        assertNull(CountryRepository.findByServerId("PT"));
        // getId() returns the Long row id from save, while find is called with an int.
        assertEquals("ES", CountryRepository.find(spain.getId().intValue()).getServerId());
    }
}
