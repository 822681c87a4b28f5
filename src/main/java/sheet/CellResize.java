/*
 * Full-screen canvas that resizes the current column and row of a Table with the arrow keys: left
 * and right change the column width, up and down the row height. Each change is written to the
 * table at once and followed by a repaint, and FIRE or the device key in default hand control back
 * to winBack without repainting.
 */
package sheet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class CellResize extends Canvas
{
    private Table data;
    
    /**
     * Screen size is read once, at construction.
     */
    private int appWidth, appHeight;
    
    private int curCol, curRow;
    private short curWid, curHei;
        
    private Backable winBack;
    
    public CellResize(Table data, Backable winBack)
    {
        this.data = data;
        this.winBack = winBack;
        
        appWidth  = getWidth();
        appHeight = getHeight();
        
        // The current cell and its sizes are copied once; later key presses adjust these copies
        // and write them back.
        curCol = this.data.getCurrentColumn();
        curRow = this.data.getCurrentRow();
        curWid = this.data.getColumnWidth(curCol);
        curHei = this.data.getRowHeight(curRow);
    }
    
    protected void paint(Graphics g) 
    {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, appWidth, appHeight);
        
        data.paint(g, appWidth, appHeight, 1);
    }
    
    protected void keyPressed(int keyCode) 
    {
        switch(getGameAction(keyCode))
        {
            case UP:
                // Sizes never drop below 1; growing has no limit here.
                if (curHei > 1)
                {
                    curHei--;
                    data.setRowHeight(curRow, curHei);
                }
                break;
            case LEFT:
                if (curWid > 1)
                {
                    curWid--;
                    data.setColumnWidth(curCol, curWid);
                }
                break;
            case RIGHT:
                curWid++;
                data.setColumnWidth(curCol, curWid);
                break;
            case DOWN:
                curHei++;
                data.setRowHeight(curRow, curHei);
                break;
            case FIRE:
                winBack.show();
                return;
            default:
                // device-specific key code
                if (keyCode == -12)
                {
                    winBack.show();
                    return;
                }
                break;
        }

        repaint();
    }
}
