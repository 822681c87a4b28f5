/*
 * Loads the record store named by the chosen list entry into the sheet that opened the file list.
 */
package sheet;

import javax.microedition.lcdui.List;

class LoadTask implements Runnable {
    final List list;
    final int idx;
    final OpenListListener listener;

    LoadTask(OpenListListener listener, List list, int idx) {
        this.listener = listener;
        this.list = list;
        this.idx = idx;
    }

    public void run() {
        SheetShow.loadFile(listener.openTask.sheet, list.getString(idx));
    }
}
