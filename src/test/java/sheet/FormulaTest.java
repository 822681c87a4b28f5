/*
 * Checks formula evaluation end to end: each test types a formula into the current cell and
 * compares the result or error line, covering references, precedence, text joining, functions and
 * malformed input.
 */
package sheet;

import static org.junit.Assert.assertEquals;
import static sheet.Phone.*;

import org.junit.Before;
import org.junit.Test;

/**
 * Formulas typed into the edit box, evaluated by CellCalc through Cell's calculator.
 */
public class FormulaTest {
    @Before
    public void newSheet() throws Exception {
        start();
        // A new table for each test, so cells typed by one test do not carry over into the next.
        new ResetTask(sheet).run();
    }

    @Test
    public void formulasShowTheirResultsAndFollowTheirReferences() throws Exception {
        keys('3', RIGHT);
        // A1 is 3 and C1 was never made, so it reads as 0: 3*(2+-0) gives 6, and the lowercase a1
        // still resolves.
        assertEquals("Результат: 6", value("=a1*(2+-C1)"));
        keys(LEFT, '4');
        // Changing A1 to 4 recalculates B1 to 4*(2-0) = 8.
        assertEquals("Формула: =a1*(2+-C1)\nРезультат: 8", cell("B1").getDetails());
        keys(DOWN);
        assertEquals("Результат: n=6", value("=\"n=\"+str(sum(1,2,3))"));
        assertEquals("Ошибка: / by zero", value("=1/0"));
        // A leading quote makes the rest plain text, so the "=" is not evaluated.
        assertEquals("Результат: =1", value("'=1"));
    }

    @Test
    public void precedenceBracketsAndUnaryMinus() throws Exception {
        assertEquals("Результат: 14", value("=2+3*4"));
        assertEquals("Результат: 20", value("=(2+3)*4"));
        assertEquals("Результат: 6", value("=-2*-3"));
        // Left to right: the second minus first applies 10-4 at equal priority, then 6-3 gives 3.
        assertEquals("Результат: 3", value("=10-4-3"));
        // Division of whole numbers drops the fraction: 7/2 is 3.
        assertEquals("Результат: 3", value("=7/2"));
        // Spaces are skipped, and the unary minus (priority 3) applies to 3 before the
        // multiplication, giving -3*2 = -6.
        assertEquals("Результат: -6", value("= -( 1 + 2 ) * 2 "));
        assertEquals("Результат: 5", value("=+5"));
    }

    @Test
    public void plusJoinsText() throws Exception {
        assertEquals("Результат: ab", value("=\"a\"+\"b\""));
        // Evaluation runs left to right, so 1+2 becomes 3 before "x" is joined.
        assertEquals("Результат: 3x", value("=1+2+\"x\""));
        keys(DOWN);
        value("'abc");
        keys(UP);
        assertEquals("Результат: abc!", value("=A2+\"!\""));
        assertEquals("Ошибка: Not a number: 'abc'", value("=A2*2"));
    }

    @Test
    public void functions() throws Exception {
        assertEquals("Результат: 5", value("=abs(-5)"));
        assertEquals("Результат: 6", value("=SUM(1,2,3)"));
        // The flag set right after "sum(" lets ")" close a call that has no arguments.
        assertEquals("Результат: 0", value("=sum()"));
        assertEquals("Результат: 3", value("=abs(sum(-1,-2))"));
        assertEquals("Результат: 123", value("=str(12)+3"));
        assertEquals("Результат: 8", value("=num(\"7\")+1"));
    }

    @Test
    public void malformedFormulasShowTheirError() throws Exception {
        assertEquals("Ошибка: foo() не существует", value("=foo(1)"));
        assertEquals("Ошибка: abs() имеет 1 аргумент", value("=abs(1,2)"));
        assertEquals("Ошибка: num(): 'x' is not a number", value("=num(\"x\")"));
        assertEquals("Ошибка: Непарные скобки", value("=(1+2"));
        assertEquals("Ошибка: Непарные скобки", value("=1+2)"));
        assertEquals("Ошибка: Нет операнда", value("=1+"));
        // After the comma an operand is expected, so ")" is taken as a missing operand.
        assertEquals("Ошибка: Нет операнда", value("=sum(1,)"));
        assertEquals("Ошибка: ',' вне функции", value("=(1,2)"));
        // After 1 no operand is expected, so a second number is an invalid symbol.
        assertEquals("Ошибка: Неверный символ '2'", value("=1 2"));
        assertEquals("Ошибка: Неверный символ '$'", value("=1$"));
        assertEquals("Ошибка: Нет закрывающей кавычки", value("=\"abc"));
        assertEquals("Ошибка: Нет закрывающей кавычки", value("=\""));
        // Eleven nested brackets fail with this message.
        assertEquals("Ошибка: Также сложное выражение", value("=(((((((((((1)))))))))))"));
    }

    @Test
    public void aReferenceToACellWithAnErrorIsAnError() throws Exception {
        enter("=1/0");
        keys(RIGHT);
        assertEquals("Ошибка: 'A1' doesn't have a value", value("=A1+1"));
    }
}
