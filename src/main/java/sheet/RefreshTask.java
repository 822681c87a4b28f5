/*
 * When run, calls SheetShow.refresh for the stored sheet.
 */
package sheet;

class RefreshTask implements Runnable {
    final SheetShow sheet;

    RefreshTask(SheetShow sheet) {
        this.sheet = sheet;
    }

    public void run() {
        SheetShow.refresh(sheet);
    }
}
