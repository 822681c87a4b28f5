package sheet;

/**
 * What holds the cells: their sizes, their names, and the recalculation of all of them.
 */
interface CellContainer {
    short getColumnWidth(int column);

    short getRowHeight(int row);

    /**
     * Called when a cell changes, so the holder knows there are unsaved changes.
     */
    void notifyChanged();

    void calculate();

    /**
     * The cell of a name such as "B2" or "b2", or null.
     */
    Cell getByName(String name);
}
