package sheet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Yes goes through SheetShow.askFileName, no runs the action directly, and any other command
 * returns to the sheet.
 */
class ConfirmListener implements CommandListener {
    final Command yesCommand, noCommand;
    final Runnable action;
    final SheetShow sheet;

    ConfirmListener(SheetShow sheet, Command yesCommand, Runnable action, Command noCommand) {
        this.sheet = sheet;
        this.yesCommand = yesCommand;
        this.action = action;
        this.noCommand = noCommand;
    }

    @Override
    public void commandAction(Command c, Displayable d) {
        if (c == yesCommand) {
            SheetShow.askFileName(sheet, action);
        } else if (c == noCommand) {
            // Answering no still runs the action, skipping only the save.
            action.run();
        } else {
            sheet.show();
        }
    }
}
