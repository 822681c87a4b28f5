/*
 * Walks through the sheet's user-facing jobs by pressing keys and picking menu items: moving the
 * cursor, typing, editing, color and alignment, resizing, copy and paste, details, recalculation,
 * and new, save, open and delete. Before each test every record store is deleted and the table is
 * reset, so file lists start empty. Assertions read the model through table() and cell(), or read
 * painted pixels for drawing.
 */
package sheet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static sheet.Phone.*;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/**
 * The sheet's jobs, each through its keys and menus.
 */
public class JobsTest {
    @Before
    public void newSheet() throws Exception {
        start();
        // listRecordStores returns null when there are none, hence the null check.
        String[] files = RecordStore.listRecordStores();
        for (int i = 0; files != null && i < files.length; i++)
            RecordStore.deleteRecordStore(files[i]);
        new ResetTask(sheet).run();
    }

    /**
     * Where the sheet paints the cursor's frame, or null when it is out of view.
     */
    private static int[] cursorOnScreen() {
        // The whole sheet is painted into an off-screen image of the canvas size, and its pixels
        // are searched.
        int w = sheet.getWidth(), h = sheet.getHeight();
        Image image = Image.createImage(w, h);
        sheet.paint(image.getGraphics());
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        // 0x0000FF is the cursor color; the first match in row order is the frame's top-left
        // corner, given as x and y.
        for (int i = 0; i < rgb.length; i++)
            if ((rgb[i] & 0xFFFFFF) == 0x0000FF)
                return new int[] {i % w, i / w};
        return null;
    }

    @Test
    public void startShowsTheGridWithTheCursorOnA1() throws Exception {
        assertSame(sheet, waitFor(SheetShow.class));
        assertEquals(0, table().getCurrentColumn());
        assertEquals(0, table().getCurrentRow());
        int[] cursor = cursorOnScreen();
        // beside the column letters and the row numbers
        assertTrue(cursor[0] > 0 && cursor[0] < 40 && cursor[1] > 0 && cursor[1] < 30);
    }

    @Test
    public void arrowsMoveTheCursorWithinTheGridAndTheGridFollows() throws Exception {
        // One step left, one up and net one right and one down end at B2.
        keys(RIGHT, DOWN, DOWN, LEFT, RIGHT, UP);
        assertEquals("B2", table().getCurrentCell().getName());
        keys(UP, UP, LEFT, LEFT);
        assertEquals("A1", table().getCurrentCell().getName());
        // 120 steps each way go beyond the 26 columns and 99 rows, so the cursor stops at Z99.
        for (int i = 0; i < 120; i++)
            keys(DOWN, RIGHT);
        assertEquals("Z99", table().getCurrentCell().getName());
        // Table.paint scrolls so the far corner comes into view.
        assertNotNull(cursorOnScreen());
        // Twenty steps up must scroll back so the cursor stays in view.
        keys(UP, UP, UP, UP, UP, UP, UP, UP, UP, UP, UP, UP, UP, UP, UP, UP, UP, UP, UP, UP);
        assertNotNull(cursorOnScreen());
    }

    @Test
    public void numberKeysTypeIntoTheCell() throws Exception {
        // CLEAR removes the last digit, so 1, 2, 3 leaves 12.
        keys('1', '2', '3', CLEAR);
        assertEquals("Формула: 12\nРезультат: 12", cell("A1").getDetails());
        // Moving away and back makes the next digit replace the value instead of appending.
        keys(RIGHT, LEFT, '7');
        assertEquals("Формула: 7\nРезультат: 7", cell("A1").getDetails());
        // Two CLEARs remove both digits and leave the cell with no data.
        keys(CLEAR, CLEAR);
        assertFalse(cell("A1").isData());
    }

    @Test
    public void editBoxStoresOnOkOnly() throws Exception {
        assertEquals("Формула: =2*3\nРезультат: 6", enter("=2*3"));
        keys(FIRE);
        // The text is changed, but Отмена must keep the stored formula.
        waitFor(TextBox.class).setString("5");
        command("Отмена");
        waitFor(SheetShow.class);
        assertEquals("Формула: =2*3\nРезультат: 6", cell("A1").getDetails());

        table().changed = false;
        enter("=2*3");
        assertFalse("OK on the same text changes nothing", table().changed);

        // Fifty-one ones are typed with number keys, then the edit box opened on them must show
        // all 51.
        int[] ones = new int[51];
        Arrays.fill(ones, '1');
        keys(DOWN);
        keys(ones);
        keys(FIRE);
        assertEquals("a formula typed longer than the box", 51, waitFor(TextBox.class).getString().length());
        command("Отмена");

        keys(FIRE);
        // The help from the edit box lists the functions, sum among them.
        command("Помощь");
        assertTrue(waitFor(Alert.class).getString().contains("sum(a, b, ...)"));
    }

    @Test
    public void colorAndAlignmentOfTheCell() throws Exception {
        keys('5');
        menu(COLOR);
        pick(Cell.BG_BLACK);
        menu(ALIGN);
        pick(Cell.AL_CENTER);
        waitFor(SheetShow.class);
        // Bytes 2 and 3 of the serialized cell hold the color and the alignment.
        byte[] saved = cell("A1").serialize(1);
        assertEquals(Cell.BG_BLACK, saved[2]);
        assertEquals(Cell.AL_CENTER, saved[3]);
    }

    @Test
    public void resizeThenRedrawAtTheNewSize() throws Exception {
        short height = table().getRowHeight(0);
        keys('5');
        menu(COLOR);
        pick(Cell.BG_BLACK);
        menu(SIZE);
        waitFor(CellResize.class);
        // Net two steps right and one up: the width goes from 40 to 42 and the height drops by
        // one.
        keys(RIGHT, RIGHT, UP, LEFT, RIGHT, FIRE);
        waitFor(SheetShow.class);
        assertEquals(42, table().getColumnWidth(0));
        assertEquals(height - 1, table().getRowHeight(0));

        Image image = Image.createImage(60, 30);
        Graphics g = image.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 60, 30);
        cell("A1").paint(g, 0, 0);
        int[] rgb = new int[60];
        image.getRGB(rgb, 0, 60, 0, 0, 60, 1);
        // With a black background, pixel 41 is still filled and pixel 42 is not, so the cell is
        // drawn exactly 42 wide.
        assertEquals("drawn 42 wide", 0, rgb[41] & 0xFFFFFF);
        assertEquals(0xFFFFFF, rgb[42] & 0xFFFFFF);
    }

    @Test
    public void copyAndPaste() throws Exception {
        enter("=1+1");
        menu(COPY);
        keys(RIGHT);
        menu(PASTE);
        waitFor(SheetShow.class);
        // B1 gets A1's formula and the same result.
        assertEquals("Формула: =1+1\nРезультат: 2", cell("B1").getDetails());
    }

    @Test
    public void detailsOfTheCell() throws Exception {
        keys(DOWN);
        enter("=1/0");
        menu(DETAILS);
        Alert details = waitFor(Alert.class);
        assertEquals("A2", details.getTitle());
        assertEquals("Формула: =1/0\nОшибка: / by zero", details.getString());
    }

    @Test
    public void recalculateTheWholeSheet() throws Exception {
        enter("=2+2");
        // The cell is marked not calculated so the recalculation has work to show.
        cell("A1").notCalculated();
        menu(RECALC);
        waitUntil(() -> cell("A1").isCalculated());
        waitFor(SheetShow.class);
        assertEquals("Формула: =2+2\nРезультат: 4", cell("A1").getDetails());
    }

    @Test
    public void newSheetAsksAboutUnsavedChanges() throws Exception {
        Table first = table();
        menu(NEW);
        // With no changes the new sheet comes at once, without a question.
        waitUntil(() -> table() != first);

        keys('5');
        Table changed = table();
        menu(NEW);
        waitFor(Alert.class);
        command("Отмена");
        waitFor(SheetShow.class);
        // Отмена keeps the changed table.
        assertSame(changed, table());

        menu(NEW);
        waitFor(Alert.class);
        // Да asks for a file name, saves under it, then starts the new sheet.
        command("Да");
        waitFor(TextBox.class).setString("kept");
        command("Ок");
        waitUntil(() -> table() != changed);
        assertArrayEquals(new String[] {"kept"}, RecordStore.listRecordStores());

        keys('6');
        menu(NEW);
        waitFor(Alert.class);
        command("Нет");
        // Нет starts a new sheet without saving; A1 there was never made, so it reads as null.
        waitUntil(() -> cell("A1") == null);
        assertArrayEquals(new String[] {"kept"}, RecordStore.listRecordStores());
    }

    @Test
    public void saveAndOpenKeepFormulasColorsAndAlignments() throws Exception {
        keys('5');
        menu(COLOR);
        pick(Cell.BG_LGRAY);
        menu(ALIGN);
        pick(Cell.AL_LEFT);
        keys(DOWN, RIGHT);
        enter("=A1*2");
        menu(SAVE);
        waitFor(TextBox.class).setString("s1");
        command("Ок");
        // changed is cleared only when the save has finished.
        waitUntil(() -> !table().changed);
        waitFor(SheetShow.class);
        assertArrayEquals(new String[] {"s1"}, RecordStore.listRecordStores());

        Table saved = table();
        // The sheet is cleared before opening, so everything checked afterwards comes from the
        // file.
        new ResetTask(sheet).run();
        menu(OPEN);
        List files = waitFor(List.class);
        assertEquals("s1", files.getString(0));
        pick(0);
        waitUntil(() -> cell("B2") != null);
        waitFor(SheetShow.class);
        // A1 comes back with its light gray color, left alignment and formula 5.
        assertArrayEquals(new byte[] {0, 0, Cell.BG_LGRAY, Cell.AL_LEFT, '5'}, cell("A1").serialize(1));
        // B2's reference is recalculated on loading: 5*2 = 10.
        assertEquals("Формула: =A1*2\nРезультат: 10", cell("B2").getDetails());
        assertFalse(table().changed);
        // Opening builds a new Table instead of reusing the old one.
        assertFalse(table() == saved);
    }

    @Test
    public void openWithNoFilesSaysSo() throws Exception {
        menu(OPEN);
        assertEquals("Нет файлов, для открытия", waitFor(Alert.class).getString());
    }

    @Test
    public void deleteASavedSheet() throws Exception {
        RecordStore.openRecordStore("a", true).closeRecordStore();
        RecordStore.openRecordStore("b", true).closeRecordStore();
        menu(OPEN);
        // The list order follows listRecordStores, so the index of "a" is looked up there.
        waitFor(List.class).setSelectedIndex(Arrays.asList(RecordStore.listRecordStores()).indexOf("a"), true);
        command("Удалить");
        waitUntil(() -> RecordStore.listRecordStores().length == 1);
        assertEquals("b", waitFor(List.class).getString(0));
        // Deleting the last file leaves nothing to open, so the no-files alert appears.
        command("Удалить");
        assertEquals("Нет файлов, для открытия", waitFor(Alert.class).getString());
        assertNull(RecordStore.listRecordStores());
    }

    @Test
    public void openingAFileThatIsGoneShowsTheError() throws Exception {
        RecordStore.openRecordStore("gone", true).closeRecordStore();
        menu(OPEN);
        waitFor(List.class);
        // The file disappears after the list is shown, so opening it fails in loadFile and
        // fileError shows its alert.
        RecordStore.deleteRecordStore("gone");
        pick(0);
        assertEquals("Ошибка файла", waitFor(Alert.class).getTitle());
    }
}
