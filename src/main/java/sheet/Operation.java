/*
 * Describes one operator the formula parser can meet: its kind (an OP_ constant), its notation (an
 * OT_ constant), its priority and its character. OPNAME gives a printable name for each kind.
 */
package sheet;

final class Operation
{
    // kinds of operations
    static final short OP_UNPLUS = 0; // +
    static final short OP_UNMINUS = 1; // -
    static final short OP_PLUS = 2; // +
    static final short OP_MINUS = 3; // -
    static final short OP_MULT = 4; // *
    static final short OP_DIV = 5; // /
    static final short OP_FUNC = 6;  // func(
    static final short OP_OPEN_BR = 7; // (
    static final short OP_CLOSE_BR = 8; // )
    
    /**
     * Indexed by the OP_ value, so its order must follow those constants.
     */
    static final String OPNAME[] = {"'+'", "'-'", "'+'", "'-'", "'*'", "'/'", "func", "'('", "')'"};

    // types of operations
    static final short OT_PREFIX = 0;
    static final short OT_POSTFIX = 1;
    static final short OT_INFIX = 2;
    static final short OT_FCALL = 3;
    
    short oper; // kind
    short type; // prefix, postfix, infix or function call
    
    short priority;
    
    char symbol; // char in expression
    
    Operation(short anOper, short aType, int priority, char symbol)
    {
        this.oper = anOper;
        this.type = aType;
        this.priority = (short) priority;
        this.symbol = symbol;
    }
    
    /**
     * The same character can appear twice, e.g. '-' as unary and as binary minus. With prefix set
     * only OT_PREFIX entries match, otherwise only the other types; the result is the index in ops
     * or -1.
     */
    static short find(Operation[] ops, char c, boolean prefix)
    {
        for (short i=0; i<ops.length; i++)
        {
            Operation o = ops[i];
            if (o.symbol==c &&
                 prefix^(o.type!=OT_PREFIX))
                return i;
        }
        return -1;
    }
}
