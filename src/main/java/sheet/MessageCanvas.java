/*
 * Shows a centred message and, after the first paint, queues the pending action on the display's
 * serial queue, so the message is visible before the work begins.
 */
package sheet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class MessageCanvas extends Canvas {
    final String message;
    final Runnable action;
    final SheetShow sheet;
    private boolean queued;

    MessageCanvas(SheetShow sheet, String message, Runnable action) {
        this.sheet = sheet;
        this.message = message;
        this.action = action;
    }

    protected void paint(Graphics g) {
        g.drawString(message, getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
        // Run the pending work once, after the message has first been painted
        if (!queued) {
            // Set before queuing so later repaints don't queue the action again.
            queued = true;
            SheetShow.getDisplay().callSerially(action);
        }
    }
}
