/*
 * Shows the spreadsheet on a Canvas and drives it from keys, menus and dialogs, holding the
 * current Table and handing the cursor cell the number keys and menu choices. The static Display
 * and Quitable are set by show(Display, Quitable), and every helper that switches screens reads
 * that Display, so that call must come first. Files are MIDP record stores: saveFile writes a
 * version record and then one record per serialized cell, and loadFile builds a fresh Table from
 * them. New, open and quit go through askSave, which asks about unsaved changes before running the
 * given task.
 */
package sheet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The sheet screen: it draws the table, moves the cursor, takes the number keys into the current
 * cell and runs the menus, the files and the questions before them.
 */
final class SheetShow extends Canvas implements Backable, CommandListener
{
    // menus
    private static final short MENU_MAIN = 0;
    /**
     * The menuIdx values MENU_COLOR and MENU_ALIGN tell menuAction which list a choice came from;
     * any other value is taken as the main menu.
     */
    private static final short MENU_COLOR = 1;
    private static final short MENU_ALIGN = 2;
    
    /**
     * The order matters: menuAction switches on the item's index, so Изменить is 0 and Выход is
     * 11, and inserting an item means renumbering those cases.
     */
    private static final String[] menu = {"Изменить", "Копировать", "Вставить", "Цвет",
        "Выравнивание", "Размер", "Подробно", "Пересчитать", "Новый", "Открыть", "Сохранить", "Выход"};
    
    /**
     * Written as the single byte of record 1 and passed to Cell.serialize; loadFile reads that
     * byte back and passes it to Cell.deserialize.
     */
    private static final int FILE_VERSION = 1;
    
    // shared, as the lists compare them by identity
    private static final Command okCommand = new Command("Ок", Command.OK, 0);
    private static final Command backCommand = new Command("Назад", Command.BACK, 0);
    
    /**
     * Static so that the static file and dialog helpers can reach them; both stay null until
     * show(Display, Quitable) runs.
     */
    private static Display display;
    private static Quitable midlet;
    
    private final Command menuCommand = new Command("Меню", Command.SCREEN, 0);
    
    /**
     * Each sheet starts with an empty Table; setTable swaps it for a loaded or new one.
     */
    private Table table = createTable(this);
    private Cell copied;
    /**
     * Cleared once a digit is typed and set again by a cursor move or a table swap, so "12" builds
     * up digit by digit and a digit after a move starts over.
     */
    private boolean replace = true; // the next number key starts a new value
    
    SheetShow()
    {
        addCommand(menuCommand);
        setCommandListener(this);
    }
    
    static Display getDisplay()
    {
        return display;
    }
    
    static Quitable getMidlet()
    {
        return midlet;
    }
    
    static Command okCommand()
    {
        return okCommand;
    }
    
    static Command backCommand()
    {
        return backCommand;
    }
    
    static Table getTable(SheetShow sheet)
    {
        return sheet.table;
    }
    
    /**
     * Resetting replace means the first digit typed into the new table starts a fresh value
     * instead of appending.
     */
    static void setTable(SheetShow sheet, Table table)
    {
        sheet.table = table;
        sheet.replace = true;
    }
    
    static Table createTable(SheetShow sheet)
    {
        return new Table();
    }
    
    /**
     * Renders the cells at the table's current sizes and shows the sheet.
     */
    static void refresh(SheetShow sheet)
    {
        // Rendering comes first, so cells drawn at old sizes are redone before the repaint.
        sheet.table.render();
        sheet.show();
    }
    
    static void showWaitScreen(SheetShow sheet, String message, Runnable action)
    {
        // The MessageCanvas is given the sheet, the message and the action to run.
        display.setCurrent(new MessageCanvas(sheet, message, action));
    }
    
    /**
     * Asks for the file name to save under, then runs the action, if any.
     */
    static void askFileName(SheetShow sheet, Runnable action)
    {
        // The name box takes at most 32 characters of any kind.
        TextBox nameBox = new TextBox("Имя файла", "", 32, TextField.ANY);
        nameBox.addCommand(okCommand);
        nameBox.addCommand(backCommand);
        // The listener gets the follow-up action; null, as from the Сохранить item, means nothing
        // runs after saving.
        nameBox.setCommandListener(new SaveCommandListener(sheet, action));
        display.setCurrent(nameBox);
    }
    
    /**
     * The record store holds the file version, then a record for each data cell.
     */
    static void saveFile(SheetShow sheet, String fname)
    {
        try
        {
            try
            {
                // Deleting first means a save replaces a file of the same name entirely; a name
                // with no store yet throws the not-found exception, which is ignored.
                RecordStore.deleteRecordStore(fname);
            }
            catch (RecordStoreNotFoundException e)
            {
            }
            RecordStore store = RecordStore.openRecordStore(fname, true);
            try
            {
                // Record 1 is the version, so the cell records take IDs from 2 on, which is where
                // loadFile starts reading.
                store.addRecord(new byte[] {FILE_VERSION}, 0, 1);
                Cell[] cells = sheet.table.cells;
                for (int i=0; i<cells.length; i++)
                {
                    // Slots never made are skipped, and so is any cell whose serialize returns
                    // null.
                    byte[] record = (cells[i] == null) ? null : cells[i].serialize(FILE_VERSION);
                    if (record != null)
                        store.addRecord(record, 0, record.length);
                }
            }
            finally
            {
                // Closed in finally so that a failed addRecord still releases the store.
                store.closeRecordStore();
            }
            // Cleared only after every record is written; any exception jumps to fileError and
            // leaves changed set, so askSave will still ask.
            sheet.table.changed = false;
            sheet.show();
        }
        catch (Exception e)
        {
            fileError(sheet, e);
        }
    }
    
    static void loadFile(SheetShow sheet, String fname)
    {
        try
        {
            // false means a missing store throws instead of being created, and the error is shown
            // through fileError.
            RecordStore store = RecordStore.openRecordStore(fname, false);
            // Cells load into a new Table, so a failure partway leaves the sheet's current table
            // untouched.
            Table table = createTable(sheet);
            try
            {
                int version = store.getRecord(1)[0];
                // Record IDs run from 2 up to one below getNextRecordID, the IDs saveFile handed
                // out after the version record.
                for (int id=2; id<store.getNextRecordID(); id++)
                    table.put(Cell.deserialize(store.getRecord(id), table, version));
            }
            finally
            {
                store.closeRecordStore();
            }
            // Formulas are evaluated before the table is shown, since references between loaded
            // cells are only resolved by this pass.
            table.calculate();
            setTable(sheet, table);
            sheet.show();
        }
        catch (Exception e)
        {
            fileError(sheet, e);
        }
    }
    
    private static void fileError(SheetShow sheet, Exception e)
    {
        Alert alert = new Alert("Ошибка файла", e.getMessage(), null, AlertType.ERROR);
        // The two-argument setCurrent shows the alert and then returns to the sheet.
        display.setCurrent(alert, sheet);
    }
    
    public void show()
    {
        display.setCurrent(this);
        repaint();
    }
    
    public void show(Display display, Quitable midlet)
    {
        SheetShow.display = display;
        SheetShow.midlet = midlet;
        show();
    }
    
    protected void paint(Graphics g)
    {
        // The background is filled first because Table.paint draws only text, lines and cells, not
        // a background.
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        
        // 2 is the thickness in pixels of the cursor frame.
        table.paint(g, getWidth(), getHeight(), 2);
    }
    
    protected void keyPressed(int keyCode)
    {
        // number keys first: some phones give them game actions too
        if ((keyCode >= '0' && keyCode <= '9') || keyCode == -8)
        {
            // Key code -8 reaches the cell as the backspace character '\b'; a digit reaches it as
            // its own character.
            table.getCurrentCell().appendChar((keyCode == -8) ? '\b' : (char) keyCode, replace);
            replace = false;
        }
        else
        {
            // Arrow moves are read as game actions so they work whichever keys a phone maps to
            // them.
            switch (getGameAction(keyCode))
            {
                case UP:
                    table.moveCursor(0, -1);
                    break;
                case DOWN:
                    table.moveCursor(0, 1);
                    break;
                case LEFT:
                    table.moveCursor(-1, 0);
                    break;
                case RIGHT:
                    table.moveCursor(1, 0);
                    break;
                case FIRE:
                    // FIRE opens the cell's editor and returns without a repaint, as the editor
                    // takes over the display.
                    table.getCurrentCell().edit(null, this, display);
                    return;
                default:
                    // Keys with no game action return before replace is reset, so they do not
                    // break a value being typed.
                    return;
            }
            replace = true;
        }
        
        repaint();
    }
    
    public void commandAction(Command c, Displayable d)
    {
        // Only menuCommand is added to this screen, so every command opens the main menu.
        showMenu("Меню", menu, MENU_MAIN);
    }
    
    private void showMenu(String title, String[] items, short menuIdx)
    {
        List list = new List(title, List.IMPLICIT, items, null);
        // The listener carries menuIdx so that menuAction can tell which list the picked item came
        // from.
        list.setCommandListener(new MenuListener(this, this, menuIdx));
        display.setCurrent(list);
    }
    
    /**
     * Runs the action, first asking whether to save the changes when there are any.
     */
    private void askSave(Runnable action)
    {
        // changed is set by any cell change and cleared by a successful save, so a freshly saved
        // or loaded sheet runs the action at once.
        if (table.changed)
        {
            Command yes = new Command("Да", Command.OK, 0);
            Command no = new Command("Нет", Command.SCREEN, 1);
            Alert question = new Alert(null, "Сохранить изменения?", null, AlertType.CONFIRMATION);
            // Alert.FOREVER keeps the question up until one of its commands is chosen.
            question.setTimeout(Alert.FOREVER);
            question.addCommand(yes);
            question.addCommand(no);
            question.addCommand(new Command("Отмена", Command.CANCEL, 2));
            // The listener is given the yes and no commands to compare against, and the action to
            // run.
            question.setCommandListener(new ConfirmListener(this, yes, action, no));
            display.setCurrent(question);
        }
        else
            action.run();
    }
    
    public void menuAction(short menuIdx, short item)
    {
        // getCurrentCell makes the cell if it was never made, so any menu choice on an empty slot
        // creates one.
        Cell cell = table.getCurrentCell();
        
        if (menuIdx == MENU_COLOR)
        {
            // item is the picked index in Cell.colors, which is the list shown for this menu.
            cell.setColor(item);
            show();
        }
        else if (menuIdx == MENU_ALIGN)
        {
            cell.setAlign(item);
            show();
        }
        else switch (item)
        {
            case 0:
                cell.edit(null, this, display);
                break;
            case 1:
                // The cell itself is kept, not its text, and it is handed to paste later.
                copied = cell;
                show();
                break;
            case 2:
                cell.paste(copied);
                show();
                break;
            case 3:
                showMenu(menu[item], Cell.colors, MENU_COLOR);
                break;
            case 4:
                showMenu(menu[item], Cell.aligns, MENU_ALIGN);
                break;
            case 5:
                display.setCurrent(new CellResize(table, new Backable()
                {
                    public void show()
                    {
                        // Leaving the resize screen renders the cells at the new sizes behind a
                        // wait screen, through RefreshTask.
                        showWaitScreen(SheetShow.this, "Обновление...", new RefreshTask(SheetShow.this));
                    }
                }));
                break;
            case 6:
                // The alert is titled with the cell's name, and its text is the formula plus the
                // result or error.
                Alert details = new Alert(cell.getName(), cell.getDetails(), null, AlertType.INFO);
                details.setTimeout(Alert.FOREVER);
                display.setCurrent(details, this);
                break;
            case 7:
                showWaitScreen(this, "Вычисление...", new CalculateTask(this));
                break;
            case 8:
                askSave(new ResetTask(this));
                break;
            case 9:
                askSave(new OpenFileTask(this, this));
                break;
            case 10:
                // Saving with a null action only saves; the sheet comes back afterwards.
                askFileName(this, null);
                break;
            case 11:
                // Quitting asks about unsaved changes first, as new and open do.
                askSave(new QuitTask(this));
                break;
        }
    }
}
