/*
 * Checks Numbers, which holds fixed number slots such as home and work plus at most four labelled
 * extra rows, and copies them into and out of a Bundle.
 */
package net.lanbetix.visicallwidget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NumbersTest {

    @Test
    public void addNonstandardStopsAtFour() {
        Numbers numbers = new Numbers();
        for (int i = 0; i < 4; i++) assertTrue(numbers.addNonstandard("555000" + i, "Label" + i));
        // The fifth add returns false and the count stays at four.
        assertFalse(numbers.addNonstandard("5550004", "Label4"));
        assertEquals(4, numbers.getNonstandardCount());
        assertArrayEquals(new String[] { "5550003", "Label3" }, numbers.nonstandard[3]);
    }

    @Test
    public void saveAndRestoreKeepRowsUpToTheLastNonEmptyOne() {
        Numbers numbers = new Numbers();
        numbers.home = "5550001";
        numbers.addNonstandard("5550002", "Car");
        numbers.addNonstandard("", "");
        numbers.addNonstandard("5550003", "Lab");
        numbers.addNonstandard("", "Empty");
        Bundle state = new Bundle();
        // The rows saved are Car, an empty row, Lab, then a row with only a label; the test
        // expects three rows back, through Lab, so a row with an empty number counts as empty even
        // when it has a label.
        numbers.save(state);

        Numbers restored = new Numbers();
        restored.addNonstandard("stale", "Stale");
        restored.addNonstandard("stale", "Stale");
        restored.addNonstandard("stale", "Stale");
        restored.addNonstandard("stale", "Stale");
        // The four stale rows must not survive: after restore the fourth row reads as two empty
        // strings.
        restored.restore(state);
        assertEquals("5550001", restored.home);
        assertEquals("", restored.work);
        assertEquals(3, restored.getNonstandardCount());
        assertArrayEquals(new String[] { "5550003", "Lab" }, restored.nonstandard[2]);
        assertArrayEquals(new String[] { "", "" }, restored.nonstandard[3]);
    }
}
