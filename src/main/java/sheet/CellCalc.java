package sheet;

import java.util.Stack;

/**
 * Evaluates a formula: operands go on a value stack, operators on an IntegerStack of indexes into
 * ops (which follow the OP_* order), and each operator is applied through the Calculator once the
 * priorities allow. A malformed formula throws IllegalArgumentException with a message.
 */
final class CellCalc
{
    /**
     * The entries must stay in OP_* order, because Operation.find gives an index and ops[op] reads
     * the same index back. Priority 0 marks brackets and calls, which reduce(1) never applies.
     */
    private static final Operation[] ops = {
        new Operation(Operation.OP_UNPLUS, Operation.OT_PREFIX, 3, '+'),
        new Operation(Operation.OP_UNMINUS, Operation.OT_PREFIX, 3, '-'),
        new Operation(Operation.OP_PLUS, Operation.OT_INFIX, 1, '+'),
        new Operation(Operation.OP_MINUS, Operation.OT_INFIX, 1, '-'),
        new Operation(Operation.OP_MULT, Operation.OT_INFIX, 2, '*'),
        new Operation(Operation.OP_DIV, Operation.OT_INFIX, 2, '/'),
        new Operation(Operation.OP_FUNC, Operation.OT_FCALL, 0, '('),
        new Operation(Operation.OP_OPEN_BR, Operation.OT_PREFIX, 0, '('),
        new Operation(Operation.OP_CLOSE_BR, Operation.OT_POSTFIX, 0, ')')
    };
    
    private Calculator calc;
    
    private IntegerStack operators = new IntegerStack();
    /**
     * Holds Operand tokens. Quoted text keeps its quotes, and names are digits or letters, so a
     * number, a cell and a function name are all the same kind of token here.
     */
    private Stack values = new Stack();
    // for each open function call, the index of its name on the value stack
    private IntegerStack calls = new IntegerStack();
    
    CellCalc(Calculator calc)
    {
        this.calc = calc;
    }
    
    /**
     * Evaluates formula from index from up to index to; a cell name in the result is resolved.
     */
    Operand calculate(String formula, short from, short to) throws IllegalArgumentException
    {
        boolean operand = true; // an operand is expected, so + and - are unary
        boolean opened = false; // just after name(, where ) ends a call with no arguments
        int i = from;
        while (i < to)
        {
            char c = formula.charAt(i);
            int end = i + 1;
            
            if (c == ' ')
            {
                i++;
                continue;
            }
            // Spaces skip this step, so "sum( )" still counts as just after "name(".
            boolean called = opened;
            opened = false;
            
            if (operand && c == '"')
            {
                // When indexOf finds no quote it gives -1, so end becomes 0 and the check below
                // catches it.
                end = formula.indexOf('"', end) + 1;
                if (end <= 0 || end > to)
                    throw new IllegalArgumentException("Нет закрывающей кавычки");
                values.push(new Operand(formula.substring(i, end)));
                operand = false;
            }
            else if (operand && isNameChar(c))
            {
                while (end < to && isNameChar(formula.charAt(end)))
                    end++;
                values.push(new Operand(formula.substring(i, end)));
                operand = false;
            }
            else if (c == ')' && (!operand || called))
            {
                // This stops at the nearest "(" or call, and returns -1 if there is none, as in
                // "=1+2)".
                short op = reduce(1);
                if (op < 0)
                    throw new IllegalArgumentException("Непарные скобки");
                // Removes the bracket or call that reduce left on the stack.
                operators.pop();
                if (op == Operation.OP_FUNC)
                    callFunction();
                operand = false;
            }
            else if (c == ',' && !operand)
            {
                // A comma ends one argument. Only a call may stop the reduce here, so "=(1,2)" is
                // refused.
                if (reduce(1) != Operation.OP_FUNC)
                    throw new IllegalArgumentException("',' вне функции");
                operand = true;
            }
            else
            {
                short op = Operation.find(ops, c, operand);
                if (op < 0)
                    throw new IllegalArgumentException(operand && "*/),".indexOf(c) >= 0
                        ? "Нет операнда" : "Неверный символ '" + c + "'");
                
                if (op == Operation.OP_FUNC)
                {
                    // name( is a function call: its name stays under its arguments
                    if (!Operand.isName((Operand) values.peek()))
                        throw new IllegalArgumentException("Неверный символ '('");
                    // Records the index of the name on the value stack. callFunction counts the
                    // arguments above it.
                    calls.push((short) (values.size() - 1));
                    operand = true;
                    opened = true;
                }
                else if (ops[op].type == Operation.OT_INFIX)
                {
                    // Reducing equal priorities before the push makes infix operators
                    // left-associative. For example, 10-4-3 gives (10-4)-3 = 3. Prefix operators
                    // are pushed without this step, and their priority of 3 applies them before
                    // the next infix operator.
                    reduce(ops[op].priority);
                    operand = true;
                }
                operators.push(op);
            }
            i = end;
        }
        
        if (operand)
            throw new IllegalArgumentException("Нет операнда");
        // Any "(" still on the stack here is unclosed, as in "=(1+2".
        if (reduce(1) >= 0)
            throw new IllegalArgumentException("Непарные скобки");
        
        // A unary plus is applied to the last value so that a bare name or cell reference is
        // resolved too.
        return calc.oper(Operation.OP_UNPLUS, (Operand) values.pop(), null);
    }
    
    private static boolean isNameChar(char c)
    {
        return Character.isDigit(c) || Character.isLowerCase(c) || Character.isUpperCase(c);
    }
    
    /**
     * Applies the stacked operators of at least the given priority; returns the bracket or function
     * call that stopped it, left on the stack, or -1 when the stack is empty.
     */
    private short reduce(int priority)
    {
        while (!operators.isEmpty())
        {
            short op = operators.pop();
            if (ops[op].priority < priority)
            {
                operators.push(op);
                return op;
            }
            
            Operand op2 = (Operand) values.pop();
            if (ops[op].type == Operation.OT_PREFIX)
                values.push(calc.oper(op, op2, null));
            else
                values.push(calc.oper(op, (Operand) values.pop(), op2));
        }
        return -1;
    }
    
    /**
     * Example: if the name of sum(1,2,3) sits at index k, the value stack has size k+4, so there
     * are 3 arguments. They are filled from the end to keep their order.
     */
    private void callFunction()
    {
        int nameIdx = calls.pop();
        Operand[] args = new Operand[values.size() - nameIdx - 1];
        for (int i = args.length - 1; i >= 0; i--)
            args[i] = (Operand) values.pop();
        values.push(calc.call(Operand.getName((Operand) values.pop()), args));
    }
}
