/*
 * Forwards any command on a menu list to the target sheet's menuAction, passing this menu's index
 * and the selected entry's index.
 */
package sheet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

class MenuListener implements CommandListener {
    final SheetShow target;
    final short menuIdx;
    final SheetShow sheet;

    MenuListener(SheetShow sheet, SheetShow target, short menuIdx) {
        this.sheet = sheet;
        this.target = target;
        this.menuIdx = menuIdx;
    }

    public void commandAction(Command command, Displayable displayable) {
        // The displayable is cast to List, so attach this listener only to List screens.
        target.menuAction(menuIdx, (short) ((List) displayable).getSelectedIndex());
    }
}
