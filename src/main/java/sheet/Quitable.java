package sheet;

/**
 * The application that can be closed, as QuitTask does through SheetShow.getMidlet().
 */
interface Quitable {
    /**
     * Closes the application; after this the MIDlet does not come back.
     */
    void quit();
}
