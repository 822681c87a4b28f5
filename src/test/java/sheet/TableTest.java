/*
 * Checks recalculation order and cell naming through the running phone. Each test starts from a
 * reset sheet, so cells typed in one test never reach the next.
 */
package sheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static sheet.Phone.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules of the table under the jobs: recalculation passes and cell names.
 */
public class TableTest {
    @Before
    public void newSheet() throws Exception {
        start();
        // The reset runs directly on the sheet, not through the menu.
        new ResetTask(sheet).run();
    }

    @Test
    public void cellsReferringToCellsCalculatedAfterThemGetTheirValueInLaterPasses() throws Exception {
        enter("=B1+1");
        keys(RIGHT);
        enter("=C1*2");
        // A1=B1+1 and B1=C1*2 are entered before C1 holds 3, so B1 gets 6 and A1 gets 7 only in
        // later passes.
        keys(RIGHT, '3');
        assertEquals("Формула: =B1+1\nРезультат: 7", cell("A1").getDetails());

        keys(DOWN);
        // Cursor is now on C2; C2 and C3 refer to each other.
        enter("=C3");
        keys(DOWN);
        enter("=C2");
        assertFalse("a circle ends with no value", cell("C2").isCalculated());
        assertEquals("Формула: =C2\nНет результата", cell("C3").getDetails());
    }

    @Test
    public void namesOutsideA1ToZ99AreNoCells() throws Exception {
        // 120 steps go past the 26 columns and 99 rows, so the cursor ends on Z99, as the next
        // asserts check.
        for (int i = 0; i < 120; i++)
            keys(RIGHT, DOWN);
        keys('1');
        assertSame(table().getCurrentCell(), cell("Z99"));
        // Names match whatever the letter's case.
        assertSame(table().getCurrentCell(), cell("z99"));
        String[] outside = {"A100", "AA1", "A0", "A01", "@1", "[1", "A", "1A", "A1B", ""};
        for (int i = 0; i < outside.length; i++)
            assertNull(outside[i], cell(outside[i]));
        keys(UP);
        // Z99 holds 1 and A100 names no cell, yet the sum still gives 1.
        assertEquals("Результат: 1", value("=Z99+A100"));
    }
}
