package sheet;

class ResetTask implements Runnable {
    final SheetShow sheet;

    ResetTask(SheetShow sheet) {
        this.sheet = sheet;
    }

    public void run() {
        // Replaces the table; gc then lets the old one's memory be reclaimed.
        SheetShow.setTable(sheet, SheetShow.createTable(sheet));
        System.gc();
        sheet.show();
    }
}
