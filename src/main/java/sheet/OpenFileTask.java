/*
 * Lists the suite's record stores in a picker with OK, back and delete commands, and
 * OpenListListener handles them. When there are no stores, or listing fails, it shows an alert and
 * returns to the back screen.
 */
package sheet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

class OpenFileTask implements Runnable {
    final Displayable back;
    final SheetShow sheet;

    OpenFileTask(SheetShow sheet, Displayable back) {
        this.sheet = sheet;
        this.back = back;
    }

    public void run() {
        try {
            // Null means the suite has no record stores, which selects the alert branch.
            String[] files = RecordStore.listRecordStores();
            // Built before the check so the listener can hold it, and DeleteTask shows this same
            // alert after the last file is removed.
            Alert errAlert = new Alert("Инфо", "Нет файлов, для открытия", null, AlertType.ERROR);
            if (files != null) {
                List list = new List("Открыть лист", List.IMPLICIT, files, null);
                Command delete = new Command("Удалить", Command.SCREEN, 1);
                list.setCommandListener(new OpenListListener(this, delete, errAlert));
                list.addCommand(SheetShow.okCommand());
                list.addCommand(SheetShow.backCommand());
                list.addCommand(delete);
                SheetShow.getDisplay().setCurrent(list);
            } else {
                SheetShow.getDisplay().setCurrent(errAlert, back);
            }
        } catch (Exception e) {
            Alert alert = new Alert("Ошибка файла", e.getMessage(), null, AlertType.ERROR);
            SheetShow.getDisplay().setCurrent(alert, back);
        }
    }
}
