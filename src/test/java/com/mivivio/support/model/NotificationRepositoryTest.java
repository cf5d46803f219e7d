/*
 * Saves four notifications that differ in date, sync flag and server id. It then checks the order
 * of the full list, which rows count as unsynced, a lookup by row id, and how toString prints a
 * date.
 */
package com.mivivio.support.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class NotificationRepositoryTest {

    /**
     * Dates go in as text; the remaining constructor arguments are the same for every row.
     */
    private static Notification save(String message, Integer serverId, boolean synced, String date) {
        Notification n = new Notification(1, message, "contenido", null, serverId);
        n.setSynced(synced);
        n.setDate(date);
        n.save();
        return n;
    }

    private static List<String> messages(List<Notification> list) {
        List<String> out = new ArrayList<>();
        for (Notification n : list) out.add(n.getMessage());
        return out;
    }

    @Test
    public void listsNewestFirstAndTheUnsyncedWithServerId() {
        save("vieja", 1, false, "2024-01-01");
        Notification synced = save("enviada", 2, true, "2024-03-01");
        save("local", null, false, "2024-04-01");
        save("nueva", 3, false, "2024-02-01");
        // Expected in descending date order, regardless of insertion order.
        assertEquals(List.of("local", "enviada", "nueva", "vieja"), messages(NotificationRepository.getAll()));
        // Only rows that are unsynced and have a server id are expected: local has no server id
        // and enviada is synced.
        assertEquals(List.of("nueva", "vieja"), messages(NotificationRepository.getNotSynced()));
        assertEquals("enviada", NotificationRepository.find(synced.getId().intValue()).getMessage());
        // Passing the text as the message shows the whole string on failure; the stored day is
        // expected to print day first, with midnight as 24:00.
        assertTrue(synced.toString(), synced.toString().contains("date='01/03/2024 24:00"));
    }
}
