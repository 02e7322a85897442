/*
 * Evaluates a calculator expression by recursive descent, one method per precedence level.
 * expression (+ −) calls term (× ÷ and implied multiplication), which goes on through unary,
 * power, root and postfix down to primary, all sharing the cursor pos over text. evaluate resets
 * pos, requires the whole text to be consumed, and turns thrown states or malformed numbers into a
 * CalcResult. cancel may be called from another thread; the volatile flag is checked each time an
 * operand is read.
 */
package com.cytedex.elementcalculators.calc;

import android.content.Context;

import com.cytedex.elementcalculators.R;

/**
 * 表达式求值：递归下降解析键盘输入的表达式和显示的结果
 * 状态：0 正常，1 表达式错误，2 被强制停止，3 函数不支持复数
 */
public class Evaluator {
    private final String text;
    private final Context context;
    private int pos;
    private volatile boolean cancelled;

    /**
     * Carries an evaluation state out of any depth of the recursion back to evaluate.
     */
    private static class EvalException extends RuntimeException {
        final int state;

        EvalException(int state) {
            this.state = state;
        }
    }

    public Evaluator(String expression, Context context) {
        this.text = expression;
        this.context = context;
    }

    public void cancel() {
        cancelled = true;
    }

    public CalcResult evaluate() {
        try {
            pos = 0;
            Complex value = expression();
            // Leftover text, such as the ")" in "2)", is a syntax error.
            if (pos < text.length()) {
                throw new EvalException(1);
            }
            return new CalcResult(value);
        } catch (EvalException e) {
            // States 2 and 3 are returned as bare states. State 1 and number format errors fall
            // through to a NaN value whose message is the localized syntax error text.
            if (e.state != 1) {
                return new CalcResult(e.state);
            }
        } catch (NumberFormatException e) {
            // 数字写法不对，按表达式错误处理
        }
        Complex error = new Complex(Double.NaN, Double.NaN);
        error.message = context.getString(R.string.syntax_error);
        return new CalcResult(1).setValue(error);
    }

    /**
     * Consumes one character if it is any of chars; chars lists the ASCII and display forms of the
     * same operator.
     */
    private boolean eat(String chars) {
        if (pos < text.length() && chars.indexOf(text.charAt(pos)) != -1) {
            pos++;
            return true;
        }
        return false;
    }

    // 加减
    private Complex expression() {
        Complex value = term();
        while (true) {
            if (eat("+")) {
                value = value.add(term());
            } else if (eat("-\u2212")) {
                value = value.sub(term());
            } else {
                return value;
            }
        }
    }

    // 乘除，以及省略乘号的相乘（2π、3sin(30°)、2(1+3)）
    private Complex term() {
        Complex value = unary();
        while (true) {
            if (eat("×*")) {
                value = value.mul(unary());
            } else if (eat("÷/")) {
                value = value.div(unary());
            } else if (pos < text.length() && isOperandStart(text.charAt(pos))) {
                value = value.mul(power());
            } else {
                return value;
            }
        }
    }

    private boolean isOperandStart(char ch) {
        return Character.isDigit(ch) || ch == '.' || ch == 'π' || ch == '(' || ch == '√' || (ch >= 'a' && ch <= 'z');
    }

    // 负号
    private Complex unary() {
        if (eat("-\u2212")) {
            // Negation is 0 − x applied after power, so −2^2 is −(2^2) = −4.
            return new Complex(0.0D).sub(unary());
        }
        eat("+");
        return power();
    }

    // 乘方，右结合
    private Complex power() {
        Complex value = root();
        if (eat("^")) {
            // The exponent is parsed by unary, which comes back through power, so 2^3^2 = 2^9 =
            // 512 and 2^−1 needs no brackets.
            return value.pow(unary());
        }
        return value;
    }

    // 前缀 √
    private Complex root() {
        if (eat("√")) {
            return root().sqrt();
        }
        return postfix();
    }

    // 后缀 !（阶乘）和 °（角度）
    private Complex postfix() {
        Complex value = primary();
        while (true) {
            if (eat("!")) {
                value = factorial(value);
            } else if (eat("°")) {
                // ° multiplies by π/180, turning degrees into radians for the trigonometric
                // functions.
                value = value.mul(new Complex(Math.PI / 180.0D));
            } else {
                return value;
            }
        }
    }

    private Complex primary() {
        // Checked at every operand, so cancel() stops a long evaluation with state 2.
        if (cancelled) {
            throw new EvalException(2);
        }
        if (pos >= text.length()) {
            throw new EvalException(1);
        }
        char ch = text.charAt(pos);
        if (Character.isDigit(ch) || ch == '.') {
            return number();
        }
        if (eat("(")) {
            Complex value = expression();
            if (!eat(")")) {
                throw new EvalException(1);
            }
            return value;
        }
        if (eat("π")) {
            return new Complex(Math.PI);
        }
        FunctionTable.FunctionEntry function = null;
        for (FunctionTable.FunctionEntry entry : FunctionTable.functions) {
            // Picks the longest table name followed by "(" at pos, so a name that is a prefix of
            // another name does not win.
            if (text.startsWith(entry.name + "(", pos) && (function == null || entry.name.length() > function.name.length())) {
                function = entry;
            }
        }
        if (function != null) {
            pos += function.name.length();
            // Only the name is skipped; the recursive primary() then reads the bracketed argument,
            // e.g. for "sin(30°)" it evaluates (30°) first.
            return call(function.code, primary());
        }
        // The constants e and i are tried after the function lookup, so a function name starting
        // with these letters is matched first.
        if (eat("e")) {
            return new Complex(Math.E);
        }
        if (eat("i")) {
            return new Complex(0.0D, 1.0D);
        }
        throw new EvalException(1);
    }

    // 数字：小数点和 E 指数，如 1.5E20、2E−5
    private Complex number() {
        int start = pos;
        while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'
                || NumberConverter.isBaseMarker(text.charAt(pos)))) {
            pos++;
        }
        String literal = text.substring(start, pos);
        // Only uppercase E starts an exponent; a lowercase e after digits is the constant,
        // multiplied in by term. The exponent sign may be ASCII or U+2212 and is normalized for
        // parsing, e.g. "2E−5" becomes "2E-5".
        if (eat("E")) {
            int expStart = pos;
            eat("+-\u2212");
            while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                pos++;
            }
            literal += "E" + text.substring(expStart, pos).replace('\u2212', '-');
        }
        return new Complex(0.0D).parse(literal);
    }

    private Complex call(int code, Complex arg) {
        switch (code) {
            case 0x14:  // ln
                return arg.ln();
            case 0x14a: // lg
                // lg uses log10 for non-negative reals and ln(z)/ln 10 otherwise, so lg(−100)
                // comes out complex.
                return arg.isReal() && arg.re >= 0.0D ? new Complex(Math.log10(arg.re)) : arg.ln().div(new Complex(Math.log(10.0D)));
            case 0x5a:  // sin
                // The trigonometric functions take radians, and real() rejects complex arguments
                // with state 3. For example, sin(30°) = sin(0.5236) = 0.5.
                return new Complex(Math.sin(real(arg)));
            case 0x64:  // cos
                return new Complex(Math.cos(real(arg)));
            case 0x6e:  // tan
                return new Complex(Math.tan(real(arg)));
            default:
                throw new EvalException(1);
        }
    }

    private double real(Complex value) {
        if (!value.isReal()) {
            throw new EvalException(3);
        }
        return value.re;
    }

    private Complex factorial(Complex value) {
        double n = real(value);
        // Negative or non-integer values give NaN rather than an error state.
        if (n < 0 || n != Math.rint(n)) {
            return new Complex(Double.NaN);
        }
        double result = 1.0D;
        // Stops multiplying once the product reaches Infinity, which happens from 171! on. For 5!,
        // k runs from 2 to 5 and the result is 120.
        for (int k = 2; k <= n && result != Double.POSITIVE_INFINITY; k++) {
            result *= k;
        }
        return new Complex(result);
    }
}
