/*
 * Deletes the record store named by the selected list entry and removes that entry, then returns
 * to the list, or to the open dialog's origin screen once the list is empty.
 */
package sheet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

class DeleteTask implements Runnable {
    final List list;
    final int idx;
    final OpenListListener listener;

    DeleteTask(OpenListListener listener, List list, int idx) {
        this.listener = listener;
        this.list = list;
        this.idx = idx;
    }

    public void run() {
        try {
            RecordStore.deleteRecordStore(list.getString(idx));
            // This is reached only if the deletion succeeded; on failure the entry stays and an
            // error alert returns to the list.
            list.delete(idx);
            if (list.size() > 0) {
                SheetShow.getDisplay().setCurrent(list);
            } else {
                SheetShow.getDisplay().setCurrent(listener.errAlert, listener.openTask.back);
            }
        } catch (Exception e) {
            Alert alert = new Alert("Ошибка файла", e.getMessage(), null, AlertType.ERROR);
            SheetShow.getDisplay().setCurrent(alert, list);
        }
    }
}
