/*
 * Formula value of one of four kinds: empty, text, number, or a cell name awaiting resolution.
 * Values come from an int, from an expression token (quoted text, integer or name) or from cell
 * input with optional number detection. The static helpers read them and treat null like an empty
 * value, so null reads as number 0 and text "".
 */
package sheet;

class Operand
{
    private static final byte EMPTY = 0;
    private static final byte TEXT = 1;
    private static final byte NUMBER = 2;
    /**
     * Replaced by the referenced cell's result in checkOperand before any arithmetic.
     */
    private static final byte NAME = 3; // only as temporary state
    
    private byte type;
    private String text;
    /**
     * Meaningful only when type is NUMBER.
     */
    private int number;
    
    Operand(int value)
    {
        number = value;
        type = NUMBER;
        
        text = String.valueOf(value);
    }
    
    /**
     * Parses a token: "\"ab\"" gives text ab, "-5" gives number -5, "A1" gives a name. A lone
     * quote matches as both first and last character and gives empty text.
     */
    Operand(String strValue)
    {
        int len = strValue.length();
        if (len==0)
        {
            text = "";
            type = EMPTY;
        }
        else
        {
            if (strValue.charAt(0)=='"' && strValue.charAt(len-1)=='"')
            {
                text = len>1 ? strValue.substring(1, len-1) : "";
                type = TEXT;
            }
            else
            {
                text = strValue;
                
                try
                {
                    number = Integer.parseInt(text);
                    
                    type = NUMBER;
                }
                catch (NumberFormatException nfe)
                {
                    type = NAME;
                }
            }
        }
    }
    
    /**
     * With smartNumber, "42" becomes a number and "4a" text; without it, even digits stay text.
     * Empty input is EMPTY either way.
     */
    Operand(String strValue, boolean smartNumber)
    {
        if (strValue.length()==0)
        {
            text = strValue;
            type = EMPTY;
        }
        else
        {
            text = strValue;
            
            if (smartNumber)
            {
                try
                {
                    number = Integer.parseInt(text);
                    
                    type = NUMBER;
                }
                catch (NumberFormatException nfe)
                {
                    type = TEXT;
                }
            }
            else
                type = TEXT;
        }
    }
    
    /**
     * Null and empty count as numbers so blank operands join arithmetic as 0.
     */
    static final boolean isNumber(Operand op)
    {
        return (op==null) || (op.type==EMPTY) || (op.type==NUMBER);
    }
    
    static final boolean isName(Operand op)
    {
        return (op!=null) && (op.type==NAME);
    }
    
    static final int getNumber(Operand op) throws NumberFormatException
    {
        if (op == null)
            return 0;
            
        switch(op.type)
        {
            case EMPTY:
                return 0;
            case NUMBER:
                return op.number;
            default:
                throw new NumberFormatException("Not a number: '"+op.text+"'");
        }
    }
    
    /**
     * Numbers return their decimal text; only names are refused.
     */
    static final String getText(Operand op) throws NumberFormatException
    {
        if (op == null)
            return "";
            
        if (op.type != NAME)
            return op.text;
        
        throw new NumberFormatException("Not a text: '"+op.text+"'");
    }
    
    static final String getName(Operand op) throws NumberFormatException
    {
        if (op == null)
            throw new NumberFormatException("Нет данных");
            
        if (op.type==NAME)
            return op.text;
        
        throw new NumberFormatException("Not a name: '"+op.text+"'");
    }
}
