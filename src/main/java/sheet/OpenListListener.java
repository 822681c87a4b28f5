/*
 * Handles commands on the file list. OK or a direct selection loads the chosen file and delete
 * removes it, each behind a wait screen; any other command returns to the sheet.
 */
package sheet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

class OpenListListener implements CommandListener {
    final Command deleteCommand;
    final Alert errAlert;
    final OpenFileTask openTask;

    OpenListListener(OpenFileTask openTask, Command deleteCommand, Alert errAlert) {
        this.openTask = openTask;
        this.deleteCommand = deleteCommand;
        this.errAlert = errAlert;
    }

    public void commandAction(Command c, Displayable d) {
        List list = (List) d;
        // Captured here and handed to the task, which runs only after the wait screen has been
        // painted.
        int idx = list.getSelectedIndex();
        if (c == SheetShow.okCommand() || c == List.SELECT_COMMAND) {
            SheetShow.showWaitScreen(openTask.sheet, "Загрузка...", new LoadTask(this, list, idx));
        } else if (c == deleteCommand) {
            SheetShow.showWaitScreen(openTask.sheet, "Удаление...", new DeleteTask(this, list, idx));
        } else {
            openTask.sheet.show();
        }
    }
}
