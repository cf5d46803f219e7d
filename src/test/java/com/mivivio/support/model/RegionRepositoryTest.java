/*
 * Saves two regions, each tied to a saved country, and checks that they can be listed, found by
 * server id (null for an unknown one), found by their country's row id, and loaded back by their
 * own row id.
 */
package com.mivivio.support.model;

import static org.junit.Assert.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class RegionRepositoryTest {

    @Test
    public void findsRegions() {
        // Countries are saved first because a region's country is stored as that country's Id,
        // which is null before save.
        Country spain = new Country("ES", "España");
        spain.save();
        Country france = new Country("FR", "Francia");
        france.save();
        new Region(28, "Madrid", spain).save();
        Region paris = new Region(75, "París", france);
        paris.save();
        assertEquals(2, RegionRepository.findAll().size());
        assertEquals("Madrid", RegionRepository.findByServerId(28).getName());
        assertNull(RegionRepository.findByServerId(8));
        assertEquals("París", RegionRepository.findByCountry(france.getId().intValue()).getName());
        assertEquals(75, RegionRepository.find(paris.getId().intValue()).getServerId());
    }
}
