/*
 * Drives the real Sheet MIDlet inside MicroEmulator's headless mode so tests can act like a user
 * on the phone. start launches the emulator once and stores the MIDlet and its sheet screen in
 * static fields that every other helper reads, so it must run before any of them. Each action
 * (keys, command, pick) goes through the emulator's DisplayAccess and then calls settle so its
 * queued events finish first. menu, enter and value chain these steps into whole user tasks,
 * waiting for the expected screen between steps.
 */
package sheet;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator's headless mode and presses its keys and commands as a
 * user does.
 */
class Phone {
    /**
     * Negative codes for keys with no character; keys also takes plain characters such as '3',
     * which press that key.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, CLEAR = -8;

    // the main menu's items
    static final int EDIT = 0, COPY = 1, PASTE = 2, COLOR = 3, ALIGN = 4, SIZE = 5, DETAILS = 6,
        RECALC = 7, NEW = 8, OPEN = 9, SAVE = 10, EXIT = 11;

    static Sheet midlet;
    static SheetShow sheet;

    static void start() throws Exception {
        // The emulator runs once per JVM, so later calls return here and every test shares the
        // same MIDlet and sheet.
        if (midlet != null)
            return;
        Headless.main(new String[] {"--usesystemclassloader", "sheet.Sheet"});
        // Polls every 50 ms, at most 100 times (about 5 seconds), for the Sheet MIDlet to become
        // current.
        for (int i = 0; i < 100 && !(MIDletBridge.getCurrentMIDlet() instanceof Sheet); i++)
            Thread.sleep(50);
        midlet = (Sheet) MIDletBridge.getCurrentMIDlet();
        sheet = waitFor(SheetShow.class);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static Table table() {
        return SheetShow.getTable(sheet);
    }

    static Cell cell(String name) {
        return table().getByName(name);
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Checks every 50 ms, up to 100 times; the final assertTrue fails the test if the
        // condition is still false after about 5 seconds.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    static <T> T waitFor(Class<T> type) throws InterruptedException {
        waitUntil(() -> type.isInstance(current()));
        return type.cast(current());
    }

    /**
     * Waits until the events queued so far, and those that they queue in turn, have run, while the
     * MIDlet runs.
     */
    static void settle() throws InterruptedException {
        // A callSerially marker runs only after events queued before it, so each round waits out
        // one layer of events and up to five rounds let chained events finish; the loop stops once
        // the MIDlet is no longer current.
        for (int i = 0; i < 5 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            CountDownLatch done = new CountDownLatch(1);
            SheetShow.getDisplay().callSerially(done::countDown);
            assertTrue(done.await(5, TimeUnit.SECONDS));
        }
    }

    static void keys(int... codes) throws InterruptedException {
        for (int code : codes)
            display().keyPressed(code);
        settle();
    }

    static void command(String label) throws Exception {
        // getCommands is not public on Displayable, so reflection reads the command list; the
        // first command whose label matches exactly is taken.
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        for (Object c : (Vector<?>) getCommands.invoke(current()))
            if (((Command) c).getLabel().equals(label)) {
                display().commandAction((Command) c, current());
                settle();
                return;
            }
        throw new AssertionError("no command " + label + " on " + current());
    }

    static void pick(int index) throws InterruptedException {
        List list = waitFor(List.class);
        // Selecting the item and then sending SELECT_COMMAND mirrors what a user's choice does.
        list.setSelectedIndex(index, true);
        display().commandAction(List.SELECT_COMMAND, list);
        settle();
    }

    static void menu(int item) throws Exception {
        waitFor(SheetShow.class);
        command("Меню");
        pick(item);
    }

    /**
     * Types the text into the current cell's edit box, takes OK, and gives the cell's details.
     */
    static String enter(String text) throws Exception {
        waitFor(SheetShow.class);
        // FIRE on the sheet opens the edit box for the current cell.
        keys(FIRE);
        waitFor(TextBox.class).setString(text);
        command("Ок");
        waitFor(SheetShow.class);
        return table().getCurrentCell().getDetails();
    }

    /**
     * The result or error that the formula gives in the current cell.
     */
    static String value(String formula) throws Exception {
        String details = enter(formula);
        // The first line holds the formula and the rest the result, so "Формула: =B1+1\nРезультат:
        // 7" gives "Результат: 7"; with no newline, indexOf gives -1 and the whole text comes
        // back.
        return details.substring(details.indexOf('\n') + 1);
    }
}
