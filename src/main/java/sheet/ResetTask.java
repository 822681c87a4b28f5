package sheet;

class ResetTask implements Runnable {
    final SheetShow sheet;

    ResetTask(SheetShow sheet) {
        this.sheet = sheet;
    }

    public void run() {
        // Replaces the calculator; gc then lets the old one's memory be reclaimed.
        SheetShow.setCalculator(sheet, SheetShow.createCalculator(sheet));
        System.gc();
        sheet.show();
    }
}
