/*
 * Checks Evaluator directly on expression strings, with no UI involved. Each case builds a fresh
 * evaluator with the application context and reads the state code and the value text. State 0
 * means success, and the expression serves as the assertion message. The error cases show codes 1
 * (syntax error), 2 (cancelled before evaluation) and 3 (factorial or sine of a complex value).
 */
package com.cytedex.elementcalculators.calc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EvaluatorTest {

    private static CalcResult eval(String expression) {
        return new Evaluator(expression, RuntimeEnvironment.getApplication()).evaluate();
    }

    private static void assertValue(String expected, String expression) {
        CalcResult result = eval(expression);
        assertEquals(expression, 0, result.getState());
        assertEquals(expression, expected, result.value.toString());
    }

    @Test
    public void precedenceAndAssociativity() {
        assertValue("24", "12+3×4");
        assertValue("1024", "2^10");
        // Powers group to the right: 3^2 = 9, then 2^9 = 512; grouping to the left would give 64.
        assertValue("512", "2^3^2");
        // A power binds tighter than a leading minus: -(2^2) = −4.
        assertValue("\u22124", "-2^2");
        assertValue("2", "10−2×4");
        // 0.1+0.2 prints as 0.3, so results are rounded for display rather than shown as the raw
        // double sum.
        assertValue("0.3", "0.1+0.2");
        assertValue("2.5", "5÷2");
    }

    @Test
    public void prefixAndPostfixOperators() {
        assertValue("120", "5!");
        assertValue("4", "√16");
        assertValue("0.5", "sin(30°)");
        assertValue("0", "sin(180°)");
        assertValue("1", "cos(0)");
        assertValue("3", "lg(1000)");
        assertValue("1", "ln(e)");
        // A factorial of a non-integer yields "nan" with state 0, not an error state.
        assertValue("nan", "2.5!");
    }

    @Test
    public void implicitMultiplication() {
        assertValue("8", "2(1+3)");
        assertValue("1.5", "3sin(30°)");
        // 2π is printed to ten significant digits.
        assertValue("6.283185307", "2π");
    }

    @Test
    public void complexResultsAndInfinity() {
        // The square root of a negative number gives an imaginary result, and squaring it back
        // gives the real −4. Dividing by zero gives infinity, not an error.
        assertValue("2i", "√(−4)");
        assertValue("3\u22122i", "3-√(-4)");
        assertValue("\u22124", "(√(-4))^2");
        assertValue("\u221e", "1÷0");
    }

    @Test
    public void resultsReadBack() {
        // Printed results use "E" notation and the U+2212 minus sign, and the evaluator reads that
        // same form back in.
        assertValue("3E20", "1.5E20×2");
        assertValue("\u22125", "\u22123−2");
        assertValue("0", "1.5E\u22125×0");
        assertValue("2+2i", "2+2i");
    }

    @Test
    public void errorStates() {
        for (String bad : new String[]{"5+×3", "(2+3", "sin()", "2)", "", "2E", "foo(2)"}) {
            CalcResult result = eval(bad);
            assertEquals(bad, 1, result.getState());
            assertEquals(bad, "Syntax error", result.value.toString());
        }
        assertEquals(3, eval("(√(−4))!").getState());
        assertEquals(3, eval("sin(i)").getState());
        Evaluator cancelled = new Evaluator("1+2", RuntimeEnvironment.getApplication());
        // cancel is called before evaluate, so evaluate returns state 2 without computing "1+2".
        cancelled.cancel();
        assertEquals(2, cancelled.evaluate().getState());
    }
}
