package sheet;

import static sheet.Phone.*;

import javax.microedition.lcdui.Alert;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Leaving the MIDlet; in a JVM of its own, since the MIDlet does not come back.
 */
public class ExitTest {
    @Test
    public void exitAsksAboutUnsavedChangesThenQuits() throws Exception {
        start();
        keys('5');
        menu(EXIT);
        waitFor(Alert.class);
        // Answering no quits without saving. The MIDlet is then no longer the current one.
        command("Нет");
        waitUntil(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
