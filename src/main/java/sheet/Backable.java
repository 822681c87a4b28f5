package sheet;

/**
 * A screen that a dialog returns to when it is done.
 */
interface Backable {
    /**
     * Called when the dialog finishes, to show this screen again.
     */
    void show();
}
