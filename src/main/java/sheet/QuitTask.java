/*
 * Quits the application through the MIDlet; the stored sheet is not used.
 */
package sheet;

class QuitTask implements Runnable {
    final SheetShow sheet;

    QuitTask(SheetShow sheet) {
        this.sheet = sheet;
    }

    public void run() {
        SheetShow.getMidlet().quit();
    }
}
