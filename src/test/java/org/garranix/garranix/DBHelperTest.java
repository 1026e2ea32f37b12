/*
 * Checks DBHelper under Robolectric. An id starts with a count of 0, and insertTapsell stores "2"
 * until updateTapsell replaces it. Inserting the same id again gives getTapselisfound a count of
 * 2.
 */
package org.garranix.garranix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    @Test
    public void insertedIdReadsTwoUntilUpdatedAndEveryDuplicateCounts() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        assertEquals(0, db.getTapselisfound("7"));
        db.insertTapsell("7");
        assertEquals("2", db.getTapsell("7"));
        db.updateTapsell("7", "1");
        assertEquals("1", db.getTapsell("7"));
        db.insertTapsell("7");
        assertEquals(2, db.getTapselisfound("7"));
    }
}
