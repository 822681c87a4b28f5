/*
 * Holds one spreadsheet cell: its position, background and alignment indices, the entered formula,
 * the evaluated result and a pre-rendered image of that result. Edits arrive through edit,
 * appendChar or paste. Each stores the new formula, tells the shared container that data changed
 * and asks it to recalculate. Recalculation runs calculate on cells, which evaluates the formula
 * with the nested evaluator and re-renders the image that paint later draws. serialize and
 * deserialize turn a cell into a compact byte record and back, and the container and evaluator are
 * static, so all cells share them.
 */
package sheet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

final class Cell
{
    // constant part
    
    // colors
    static final String[] colors = {"Белый", "Легко Серый", "Черный"};
    static final int BG_WHITE = 0;
    static final int BG_LGRAY = 1;
    static final int BG_BLACK = 2;
    
    // align
    static final String[] aligns = {"Стандартный", "Право", "Центр", "Левый"};
    static final int AL_DEFAULT = 0;
    static final int AL_RIGHT = 1;
    static final int AL_CENTER = 2;
    static final int AL_LEFT = 3;
    
    // container
    private static CellContainer parent;

    // calculator for cells
    private static Calculate calc = new Calculate();
    
    // variable part
    
    private byte column, row;
    
    /**
     * Indices into colors and aligns; stored as short but written to a single byte by serialize.
     */
    private short colorIdx = BG_WHITE;
    private short alignIdx = AL_DEFAULT;
    
    /**
     * Raw text as typed; the editing and loading paths store null instead of an empty string, so
     * null means the cell has no content.
     */
    private String formula;
    private Operand result;
    /**
     * False after notCalculated, deserialize or a failed evaluation; checkOperand refuses to read
     * a cell in that state.
     */
    private boolean calculated;
    /**
     * When set, render and getDetails show it instead of the result.
     */
    private String errMsg; // = null

    /**
     * Null for cells without data, so paint draws nothing for them.
     */
    private Image image;
        
    /**
     * A fresh cell has no formula to evaluate, so it starts as calculated, and render leaves its
     * image null.
     */
    public Cell(CellContainer aParent, byte aColumn, byte aRow)
    {
        parent = aParent;
        
        column = aColumn;
        row = aRow;
        
        calculated = true;
        
        render();
    }
    
    /**
     * A cell counts as data, and is drawn and saved, when its background is not white or it has a
     * formula; a non-default alignment alone does not count.
     */
    public boolean isData()
    {
        return (colorIdx!=BG_WHITE || formula!=null);
    }
    
    public byte getRow()
    {
        return row;
    }
    
    public byte getColumn()
    {
        return column;
    }
    
    /**
     * Acts only on a real change: marks the sheet changed and redraws, with no recalculation,
     * because the colour does not affect the value.
     */
    public void setColor(short color)
    {
        if (colorIdx != color)
        {
            colorIdx = color;
            
            parent.notifyChanged();
            
            render();
        }
    }
    
    
    public void setAlign(short align)
    {
        if (alignIdx != align)
        {
            alignIdx = align;
            
            parent.notifyChanged();
            
            render();
        }
    }
    
    /**
     * Builds the off-screen image that paint copies. It picks the text, works out the horizontal
     * offset from the alignment, draws the background pattern and then the text; cells without
     * data get no image.
     */
    public void render()
    {
        if (isData())
        {
            short colWidth = parent.getColumnWidth(column);
            short rowHeight = parent.getRowHeight(row);
            Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            
            int shiftX = 1;
            // Text sits at the bottom of the cell, e.g. row height 14 with a 12-pixel font gives y
            // = 2.
            int shiftY = rowHeight - font.getHeight();
            
            // An error message wins over the result, and a missing result shows as empty text.
            String text = (errMsg==null) ? ((result==null) ? "" : Operand.getText(result)) : errMsg;
            
            short loAlign = alignIdx;
            int len = font.stringWidth(text);
            if (len > 0)
            {
                // Width is capped at colWidth-3 so offsets stay inside the cell; longer text is
                // simply cut off at the image edge.
                len = (len > colWidth-3) ? colWidth-3 : len;
                
                // Default alignment puts numbers right and everything else left; with an error
                // message the result is null, so the message goes left.
                if (loAlign == AL_DEFAULT)
                    loAlign = (short) ((result!=null && Operand.isNumber(result)) ? AL_RIGHT : AL_LEFT);
                
                switch(loAlign)
                {
                    case AL_CENTER:
                        // Example with colWidth 40 and text width 20: centre gives (40-20-3)/2 =
                        // 8, right gives 40-20-3 = 17. Empty text skips this switch and keeps
                        // shiftX = 1.
                        shiftX = (colWidth - len - 3) / 2;
                        break;
                    case AL_LEFT:
                        shiftX = 1;
                        break;
                    case AL_RIGHT:
                        shiftX = colWidth - len - 3;
                        break;
                }
            }
            
            // A new image is made on every render because the column width or row height may have
            // changed since the last one.
            image = Image.createImage(colWidth, rowHeight);
                
            Graphics g = image.getGraphics();
                
            g.setColor(0x000000); // black
                
            g.setFont(font);
            
            // A white background needs no drawing, since a new mutable image starts out white.
            switch (colorIdx)
            {
                case BG_BLACK:
                    g.fillRect(0, 0, colWidth, rowHeight);
                    g.setColor(0xFFFFFF); // white
                    break;
                case BG_LGRAY:
                    // draw x
                    int delta = 1 - colWidth%2; // correct line vertices
                    
                    // Hatches the cell with diagonals every second pixel: this loop covers the
                    // triangles at the left and right edges, the next loop fills the width between
                    // them.
                    for (int i=1; i<rowHeight; i=i+2)
                    {
                        g.drawLine(0, i, rowHeight-1-i, rowHeight-1);
                        
                        g.drawLine(colWidth-1, i-delta, colWidth-1-i+delta, 0);
                    }
                    
                    for (int i=1; i<=colWidth-rowHeight; i=i+2)
                    {
                        g.drawLine(i, 0, i+rowHeight-1, rowHeight-1);
                    }
                    
                    // draw shadow
                    g.setColor(0xFFFFFF);
                    // A white copy one pixel down and to the right, under the black text, keeps it
                    // readable over the hatching.
                    g.drawString(text, shiftX+1, shiftY+1, 
                        Graphics.TOP | Graphics.LEFT);
                    g.setColor(0x000000);
                    break;
            }
                
            // Black text on white or gray, white text on black, because the black case switched
            // the colour above.
            g.drawString(text, shiftX, shiftY, 
                Graphics.TOP | Graphics.LEFT);
        }
        else
            image = null;
    }
    
    /**
     * The return value lets the caller draw grid lines that stay visible on a black cell.
     */
    public int paint(Graphics g, int x, int y)
    {
        if (image != null)
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            
        // return last pixel color for correct display grid
        // this value can be only 0 or white
        return (colorIdx==BG_BLACK) ? 0xFFFFFF : 0x000000;
    }
    
    /**
     * One letter for the column and a 1-based row, e.g. column 2, row 4 gives "C5"; columns past
     * 25 give characters after 'Z'.
     */
    public String getName()
    {
        char c1 = (char) ('A' + column);
        return String.valueOf(c1) + String.valueOf(row + 1);
    }
    
    /**
     * Empty for a cell without a formula; otherwise the formula line followed by the error, the
     * result or a no-result note.
     */
    public String getDetails()
    {
        StringBuffer sb = new StringBuffer();
        
        if (formula != null)
        {
            sb.append("Формула: ");
            sb.append(formula);
            sb.append("\n");
            if (errMsg != null)
            {
                sb.append("Ошибка: ");
                sb.append(errMsg);
            }
            else if (result!=null)
            {
                sb.append("Результат: ");
                sb.append(Operand.getText(result));
            }
            else
                sb.append("Нет результата");
        }
        
        return sb.toString();
    }
    
    /**
     * Clears the result and marks the cell so references to it fail in checkOperand until
     * calculate runs again.
     */
    public void notCalculated()
    {
        result = null;
        calculated = false;
    }
    
    public boolean isCalculated()
    {
        return calculated;
    }
    
    /**
     * Copies formula, colour and alignment but keeps this cell's position; a null source does
     * nothing. The value is rebuilt through the container's recalculation.
     */
    public void paste(Cell cell)
    {
        if (cell != null)
        {
            formula = cell.formula;
            colorIdx = cell.colorIdx;
            alignIdx = cell.alignIdx;
           
            parent.notifyChanged();
           
            parent.calculate();
        }
    }
    
    /**
     * Returns false only when formula evaluation threw; plain text and empty cells always succeed.
     */
    public boolean calculate()
    {
        // Set before evaluating so a successful run leaves the cell readable; the catch resets it
        // on failure.
        calculated = true;
        errMsg = null;

        if (formula != null)
        {
            // The formula is never empty here, because every path that stores one replaces an
            // empty string with null.
            char firstChar = formula.charAt(0);
            
            // A lone "=" is not evaluated and falls through to plain text.
            if (firstChar=='=' && formula.length()>1)
            {
                try
                {
                    // Evaluation starts at index 1, skipping the '='.
                    result = new CellCalc(calc).calculate(formula, (short)1, (short)formula.length());
                }
                catch (RuntimeException ex) // also ArithmeticException of a division by zero
                {
                    // The message can be null when a referenced cell is not yet calculated, since
                    // checkOperand throws without one; the cell then shows empty text.
                    calculated = false;
                    result = null;
                    errMsg = ex.getMessage();
                }
            }
            else
                if (firstChar=='\'')
                    result = new Operand(formula.substring(1), false); // escape preface apostrophe
                else
                    result = new Operand(formula, true); // smart set string or number
        }
        
        render();
        
        return calculated;
    }
    
    /**
     * With initStr null the box opens on the current formula; otherwise initStr is the typed start
     * and replaces it, and a leading digit switches the box to numeric input.
     */
    public void edit(String initStr, final Backable returnTo, final Display display)
    {
        int constraints = TextField.ANY;
        if (initStr == null)
            initStr = formula;
        else
            if (initStr.length()>0 && Character.isDigit(initStr.charAt(0)))
                constraints = TextField.NUMERIC;
            
        final Command okCommand = new Command("Ок", Command.OK, 0);
        Command cancelCommand = new Command("Отмена", Command.CANCEL, 0);
        final Command helpCommand = new Command("Помощь", Command.HELP, 0);
        // The box holds at least 50 characters, and more when typed keys made the formula longer.
        final TextBox inputBox = new TextBox(getName(), initStr,
            Math.max(50, initStr == null ? 0 : initStr.length()), constraints);
        // Help shows the formula help and stays in the box; OK and Cancel both return to returnTo,
        // but only OK stores text and recalculates.
        inputBox.setCommandListener(new CommandListener()
        {
            public void commandAction(Command action, Displayable d)
            {
                TextBox textBox = (TextBox) d;
                if (action == helpCommand)
                {
                    calc.showHelp(textBox, display);
                }
                else
                {
                    if (action == okCommand)
                    {
                        // OK on unchanged text leaves the sheet unchanged.
                        if (!textBox.getString().equals(formula == null ? "" : formula))
                        {
                            // Cleared text stores null, so an emptied cell stops counting as data.
                            formula = textBox.getString();
                            if (formula.length() == 0)
                                formula = null;
                                
                            parent.notifyChanged();
                        }
                        
                        // Cleared even when the text is unchanged, so the recalculation decides
                        // afresh whether there is an error.
                        errMsg = null;
                        
                        parent.calculate();
                    }

                    returnTo.show();
                }
            }
        });
        inputBox.addCommand(okCommand);
        inputBox.addCommand(cancelCommand);
        inputBox.addCommand(helpCommand);
            
        display.setCurrent(inputBox);
    }
    
    /**
     * Backspace drops the last character ("=A1" becomes "=A") and a single character becomes null;
     * backspace on an empty cell changes nothing. Any other character replaces the formula when
     * replace is set or the cell is empty, and is appended otherwise. Every call marks the sheet
     * changed and recalculates, and the result says whether any formula is left.
     */
    public boolean appendChar(char c, boolean replace)
    {
        if (c=='\b' && formula!=null)
        {
            int len = formula.length();
            
            if (len>1)
                formula = formula.substring(0, len-1);
            else
                formula = null;
        }
        else if (c!='\b')
        {
            if (replace || formula==null)
                formula = String.valueOf(c); // replace old value
            else
                formula = formula + c; // append value
        }
        
        parent.notifyChanged();
        
        parent.calculate();
        
        return (formula!=null && formula.length()!=0);
    }
    
    /**
     * Version 1 record: column, row, colour index, alignment index, then the formula bytes in the
     * platform default encoding. Empty cells and unknown versions give null.
     */
    public byte[] serialize(int version)
    {
        byte[] content;
        
        if (isData())
        {
            switch (version)
            {
                case 1:
            
                    byte[] formulaArray = (formula==null) ? new byte[0] : formula.getBytes();
            
                    content = new byte[4+formulaArray.length];
            
                    content[0] = column;
                    content[1] = row;
                    content[2] = (byte) colorIdx;
                    content[3] = (byte) alignIdx;
                    System.arraycopy(formulaArray, 0, content, 4, formulaArray.length);
                    
                    break;
                default:
                    content = null;
                    break;
            }
        }
        else
            content = null;
        
        return content;
    }
    
    /**
     * Reverses serialize and expects at least the four header bytes. The constructor renders
     * before the fields are filled, so the image stays null until the cell is calculated. Marking
     * it not calculated makes checkOperand reject references to it until then.
     */
    public static Cell deserialize(byte[] content, CellContainer parent, int version)
    {
        Cell cell;
        
        if (version==1 && content!=null)
        {
            cell = new Cell(parent, content[0], content[1]);
            cell.colorIdx = content[2];
            cell.alignIdx = content[3];
            // Decodes with the platform default encoding, matching getBytes in serialize.
            cell.formula = new String(content, 4, content.length-4);
            if (cell.formula.length() == 0)
                cell.formula = null;
            cell.calculated = false;
        }
        else
            cell = null;
        
        return cell;
    }

    /**
     * Passed to each CellCalc; supplies operator arithmetic, function calls and the formula help
     * screen.
     */
    private static class Calculate implements Calculator
    {
        private Calculate()
        {
        }
        
        /**
         * The alert stays until dismissed, then the display returns to the given screen.
         */
        public void showHelp(Displayable current, Display display)
        {
            StringBuffer sb = new StringBuffer();
            
            sb.append("To enter a formula, start with '=' sign.\n");
            sb.append("Cell reference: A1/a1..Z99/z99\n");
            sb.append("Math operators: +, -, *, /, ()\n");
            sb.append("Force textual value: ', or embrace with \"\"\n");
            sb.append("Built-in functions (case-insensitive):\n");
            sb.append("  abs(x)\n");
            sb.append("  sum(a, b, ...)\n");
            sb.append("  str(n)->string\n");
            sb.append("  num(s)->number");

            Alert alert = new Alert("Помощь по формуле", sb.toString(), null, null);
            alert.setTimeout(Alert.FOREVER);
            display.setCurrent(alert, current);
        }
        
        /**
         * Replaces a name operand with the referenced cell's result. An unknown name gives null,
         * which the Operand helpers read as 0 or "". A referenced cell with an error gives a
         * message, and one not yet calculated gives an exception without one.
         */
        private Operand checkOperand(Operand o) throws IllegalArgumentException
        {
            if (Operand.isName(o))
            {
                Cell c = Cell.parent.getByName(Operand.getName(o));
                
                if (c != null)
                {
                    if (c.errMsg != null)
                        throw new IllegalArgumentException("'"+Operand.getName(o)+"' doesn't have a value");
                    if (!c.isCalculated())
                        throw new IllegalArgumentException();
                        
                    o = c.result;
                }
                else
                    o = null;
            }
            
            return o;
        }
        
        /**
         * Both operands are resolved before the operator is applied, so references behave like
         * their values.
         */
        public Operand oper(short oper, Operand op1, Operand op2) throws IllegalArgumentException
        {
            op1 = checkOperand(op1);
            op2 = checkOperand(op2);
            
            switch (oper)
            {
                case Operation.OP_PLUS:
                    // Two numbers add ("2"+"3" gives 5); otherwise the texts are joined ("a"+1
                    // gives "a1"). Empty or unknown references count as numbers, so blank + 5
                    // gives 5.
                    if (Operand.isNumber(op1) && Operand.isNumber(op2))
                        return new Operand(Operand.getNumber(op1) + Operand.getNumber(op2));
                    return new Operand(Operand.getText(op1) + Operand.getText(op2), false);
                    
                case Operation.OP_MINUS:
                    // getNumber throws NumberFormatException for text, which calculate catches and
                    // shows as the cell's error.
                    return new Operand(Operand.getNumber(op1) - Operand.getNumber(op2));
                case Operation.OP_MULT:
                    return new Operand(Operand.getNumber(op1) * Operand.getNumber(op2));
                case Operation.OP_DIV:
                    // Integer division; a zero divisor throws ArithmeticException, which
                    // calculate() shows as the cell's error.
                    return new Operand(Operand.getNumber(op1) / Operand.getNumber(op2));
                // Unary plus, like any kind not listed, falls out of the switch and returns op1
                // unchanged.
                case Operation.OP_UNPLUS:
                    break;
                case Operation.OP_UNMINUS:
                    // Unary minus uses only op1.
                    return new Operand(-Operand.getNumber(op1));
            }
            
            return op1;
        }
        
        /**
         * Function names are case-insensitive. abs, str and num need exactly one argument; sum
         * takes any count, and zero arguments gives 0. Every failure throws with the name, "()"
         * and a reason.
         */
        public Operand call(String name, Operand[] args) throws IllegalArgumentException
        {
	    String funcName = name.toLowerCase();
            int sum;
            
            StringBuffer errMsg = new StringBuffer("()");
            
            if (funcName.equals("abs"))
            {
                if (args.length == 1)
                    return new Operand(Math.abs(Operand.getNumber(checkOperand(args[0]))));
                
                errMsg.append(" имеет 1 аргумент");
            }
            else if (funcName.equals("str"))
            {
                if (args.length == 1)
                    return new Operand(Operand.getText(checkOperand(args[0])), false);
                
                errMsg.append(" имеет 1 аргумент");
            }
            else if (funcName.equals("num"))
            {
                if (args.length == 1)
                {
                    // Parses the argument's text, e.g. "12" gives 12 and "x" gives an error.
                    Operand o = new Operand(Operand.getText(checkOperand(args[0])), true);
                    
                    if (Operand.isNumber(o))
                        return o;
                        
                    errMsg.append(": '").append(Operand.getText(o)).append("' is not a number");
                }
                else
                    errMsg.append(" имеет 1 аргумент");
            }
            else if (funcName.equals("sum"))
            {
                sum = 0;
                for (int i=0; i<args.length; i++)
                    sum += Operand.getNumber(checkOperand(args[i]));
                    
                return new Operand(sum);
            }
            else
                errMsg.append(" не существует");
                
            throw new IllegalArgumentException(name+errMsg.toString());
        }
    }
}
