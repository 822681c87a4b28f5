package sheet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * The operators and functions that CellCalc applies to operands, and the formula help.
 */
interface Calculator {
    /**
     * Shows the formula help over current, coming back to current afterwards.
     */
    void showHelp(Displayable current, Display display);

    /**
     * Applies one of the Operation.OP_* operators; a unary one gets op2 null.
     */
    Operand oper(short oper, Operand op1, Operand op2) throws IllegalArgumentException;

    /**
     * Calls the function of that name with the evaluated arguments, which may be none.
     */
    Operand call(String name, Operand[] args) throws IllegalArgumentException;
}
