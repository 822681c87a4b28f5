package sheet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The grid of cells A1..Z99 with its cursor and its column and row sizes. A cell is made when it is
 * first needed; a cell never made reads as empty.
 */
final class Table implements CellContainer
{
    static final int COLUMNS = 26;
    static final int ROWS = 99;
    
    private static final short COLUMN_WIDTH = 40;
    private static final int CURSOR_COLOR = 0x0000FF;
    
    /**
     * Indexed by column * ROWS + row; null where no cell was made.
     */
    final Cell[] cells = new Cell[COLUMNS * ROWS];
    
    /**
     * Set by any change of a cell, cleared by saving.
     */
    boolean changed;
    
    private short[] columnWidths = new short[COLUMNS];
    private short[] rowHeights = new short[ROWS];
    
    private int curCol, curRow;
    private int firstCol, firstRow; // the top left visible cell
    
    private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    
    Table()
    {
        for (int i=0; i<COLUMNS; i++)
            columnWidths[i] = COLUMN_WIDTH;
        for (int i=0; i<ROWS; i++)
            rowHeights[i] = (short) (font.getHeight() + 2);
    }
    
    public int getCurrentColumn()
    {
        return curCol;
    }
    
    public int getCurrentRow()
    {
        return curRow;
    }
    
    /**
     * Moves the cursor by the given steps, staying within the grid.
     */
    public void moveCursor(int columns, int rows)
    {
        // Clamped to the grid, so moving right from column Z keeps the cursor at Z.
        curCol = Math.max(0, Math.min(COLUMNS-1, curCol + columns));
        curRow = Math.max(0, Math.min(ROWS-1, curRow + rows));
    }
    
    public Cell getCurrentCell()
    {
        int idx = curCol*ROWS + curRow;
        if (cells[idx] == null)
            cells[idx] = new Cell(this, (byte) curCol, (byte) curRow);
        return cells[idx];
    }
    
    /**
     * Puts a loaded cell at its place; null is left out.
     */
    public void put(Cell cell)
    {
        if (cell != null)
            cells[cell.getColumn()*ROWS + cell.getRow()] = cell;
    }
    
    public short getColumnWidth(int column)
    {
        return columnWidths[column];
    }
    
    public short getRowHeight(int row)
    {
        return rowHeights[row];
    }
    
    public void setColumnWidth(int column, short width)
    {
        columnWidths[column] = width;
    }
    
    public void setRowHeight(int row, short height)
    {
        rowHeights[row] = height;
    }
    
    public void notifyChanged()
    {
        changed = true;
    }
    
    public Cell getByName(String name)
    {
        // The second character must be 1 to 9, so "A0" and "A01" get null and the row is never
        // negative. A name like "A1x" fails parseInt and also gets null.
        if (name.length() < 2 || name.charAt(1) < '1' || name.charAt(1) > '9')
            return null;
        
        int column = Character.toUpperCase(name.charAt(0)) - 'A';
        int row;
        try
        {
            row = Integer.parseInt(name.substring(1)) - 1;
        }
        catch (NumberFormatException e)
        {
            return null;
        }
        
        if (column < 0 || column >= COLUMNS || row >= ROWS)
            return null;
        // A name that is valid but whose cell was never made gives null, just as a bad name does.
        return cells[column*ROWS + row];
    }
    
    /**
     * A cell whose reference is not calculated yet fails and is tried again in the next pass, until
     * a pass calculates no more cells.
     */
    public void calculate()
    {
        // Every cell is marked first, so this pass recalculates all of them.
        for (int i=0; i<cells.length; i++)
            if (cells[i] != null)
                cells[i].notCalculated();
        
        boolean more = true;
        // This repeats while a pass has any calculate() that returns true, so a cell whose
        // references are calculated later in the same pass is tried again.
        while (more)
        {
            more = false;
            for (int i=0; i<cells.length; i++)
                if (cells[i] != null && !cells[i].isCalculated() && cells[i].calculate())
                    more = true;
        }
    }
    
    /**
     * Renders every cell again, as after a change of sizes.
     */
    public void render()
    {
        for (int i=0; i<cells.length; i++)
            if (cells[i] != null)
                cells[i].render();
    }
    
    /**
     * Draws the column letters, the row numbers, the visible cells with their grid, and the cursor
     * as a frame of the given thickness, scrolled so that the cursor is in view.
     */
    public void paint(Graphics g, int width, int height, int frame)
    {
        int headWidth = font.stringWidth("99") + 4;
        int headHeight = font.getHeight() + 2;
        
        // Scrolls back if the cursor moved above or left of the view. The view then moves forward
        // until columns firstCol..curCol fit. Example: with a head 16 wide, a screen 130 wide and
        // columns 40 wide, only 2 columns fit (16+80 = 96, while 16+120 = 136), so cursor column 3
        // makes firstCol 2.
        firstCol = Math.min(firstCol, curCol);
        while (firstCol < curCol && headWidth + sum(columnWidths, firstCol, curCol) > width)
            firstCol++;
        firstRow = Math.min(firstRow, curRow);
        while (firstRow < curRow && headHeight + sum(rowHeights, firstRow, curRow) > height)
            firstRow++;
        
        g.setFont(font);
        g.setColor(0x000000);
        // The loops stop at the last column or row, or at the screen edge, whichever comes first.
        for (int col=firstCol, x=headWidth; col<COLUMNS && x<width; x+=columnWidths[col++])
        {
            g.drawString(String.valueOf((char) ('A' + col)), x + columnWidths[col]/2, 1,
                Graphics.TOP | Graphics.HCENTER);
            g.drawLine(x + columnWidths[col] - 1, 0, x + columnWidths[col] - 1, headHeight - 1);
        }
        for (int row=firstRow, y=headHeight; row<ROWS && y<height; y+=rowHeights[row++])
        {
            g.drawString(String.valueOf(row + 1), headWidth - 2, y + 1, Graphics.TOP | Graphics.RIGHT);
            g.drawLine(0, y + rowHeights[row] - 1, headWidth - 1, y + rowHeights[row] - 1);
        }
        g.drawLine(headWidth - 1, 0, headWidth - 1, height);
        g.drawLine(0, headHeight - 1, width, headHeight - 1);
        
        for (int row=firstRow, y=headHeight; row<ROWS && y<height; y+=rowHeights[row++])
            for (int col=firstCol, x=headWidth; col<COLUMNS && x<width; x+=columnWidths[col++])
            {
                int w = columnWidths[col], h = rowHeights[row];
                Cell cell = cells[col*ROWS + row];
                // A grid line takes the color that cell.paint returns, or black where no cell was
                // made. Each cell draws only its own right and bottom edges.
                g.setColor((cell == null) ? 0x000000 : cell.paint(g, x, y));
                g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
                g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
                
                if (col == curCol && row == curRow)
                {
                    g.setColor(CURSOR_COLOR);
                    for (int i=0; i<frame; i++)
                        g.drawRect(x + i, y + i, w - 1 - 2*i, h - 1 - 2*i);
                }
            }
    }
    
    private static int sum(short[] sizes, int from, int to)
    {
        int sum = 0;
        // Both ends are included.
        for (int i=from; i<=to; i++)
            sum += sizes[i];
        return sum;
    }
}
