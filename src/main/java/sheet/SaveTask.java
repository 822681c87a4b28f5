/*
 * Saves the sheet under the entered name, then runs the listener's follow-up action when one was
 * given.
 */
package sheet;

class SaveTask implements Runnable {
    final String fname;
    final SaveCommandListener listener;

    SaveTask(SaveCommandListener listener, String fname) {
        this.listener = listener;
        this.fname = fname;
    }

    public void run() {
        SheetShow.saveFile(listener.sheet, fname);
        if (listener.action != null)
            listener.action.run();
    }
}
