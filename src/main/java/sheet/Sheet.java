/*
 * Application entry point: the constructor creates the sheet view, and startApp fetches the
 * Display and hands it, with this object as the quit target, to that view. quit clears the screen
 * and tells the platform the application has ended.
 */
package sheet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The spreadsheets, main class.
 */
public class Sheet extends MIDlet implements Quitable
{
    static final Portable ported = new PortedNo();
    
    /**
     * Set in startApp and used by destroyApp to clear the screen.
     */
    private static Display display;
    
    private SheetShow sheetShow;
    
    public Sheet()
    {
        sheetShow = new SheetShow();
    }
    
    /**
     * Start the application.
     */
    protected void startApp()
    {
        display = Display.getDisplay(this);
        sheetShow.show(display, this);
    }
    
    /**
     * Pause the application.
     */
    protected void pauseApp()
    {
    }
    
    /**
     * Destroy the application.
     */
    protected void destroyApp(boolean unconditional)
    {
        display.setCurrent(null);
        notifyDestroyed();
    }
    
    public void quit()
    {
        destroyApp(true);
    }
}
