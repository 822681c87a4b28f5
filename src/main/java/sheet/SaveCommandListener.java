/*
 * Handles the file-name text box. OK saves under the entered name behind a wait screen; any other
 * command returns to the sheet without saving or running the follow-up action.
 */
package sheet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

class SaveCommandListener implements CommandListener {
    final Runnable action;
    final SheetShow sheet;

    SaveCommandListener(SheetShow sheet, Runnable action) {
        this.sheet = sheet;
        this.action = action;
    }

    @Override
    public void commandAction(Command c, Displayable d) {
        if (c == SheetShow.okCommand()) {
            SheetShow.showWaitScreen(sheet, "Сохранение...", new SaveTask(this, ((TextBox) d).getString()));
        } else {
            sheet.show();
        }
    }
}
