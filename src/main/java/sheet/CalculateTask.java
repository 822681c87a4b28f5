/*
 * Recalculates the sheet's table, then shows the sheet so the results appear.
 */
package sheet;

class CalculateTask implements Runnable {
    final SheetShow sheet;

    CalculateTask(SheetShow sheet) {
        this.sheet = sheet;
    }

    public void run() {
        SheetShow.getTable(sheet).calculate();
        sheet.show();
    }
}
