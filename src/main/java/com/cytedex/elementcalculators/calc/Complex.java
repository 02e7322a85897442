/*
 * Complex numbers for the calculator. parse reads a displayed number into this object, the
 * arithmetic methods return new values, and toString formats a value for display using the radix
 * and digit settings of CalcResult. Real operands take real-only shortcuts so that infinities and
 * negative bases stay real where possible. When message is set, it replaces the formatted number.
 */
package com.cytedex.elementcalculators.calc;

/**
 * 复数：计算器的数值类型，虚部为 0 时就是实数
 */
public class Complex {
    public double re;
    public double im;
    public int state;   //状态（0 正常）
    String message;     //出错时显示的文字

    public Complex(double re) {
        this(re, 0.0D);
    }

    public Complex(double re, double im) {
        this.re = re;
        this.im = im;
    }

    /**
     * 按 NumberConverter 的规则读取一个数，如 "1.5E20"、"−3"、"2i"、"101~2"
     */
    public Complex parse(String text) {
        boolean negative = text.startsWith("\u2212") || text.startsWith("-");
        String digits = negative ? text.substring(1) : text;
        boolean imaginary = digits.endsWith("i");
        if (imaginary) {
            digits = digits.substring(0, digits.length() - 1);
        }
        // A '~' or any NumberConverter base marker sends the digits to parseScaled; plain decimals
        // such as "1.5E20" go to Double.parseDouble.
        boolean scaled = digits.indexOf('~') != -1;
        for (char ch : digits.toCharArray()) {
            scaled |= NumberConverter.isBaseMarker(ch);
        }
        double d = scaled ? NumberConverter.parseScaled(digits) : Double.parseDouble(digits);
        if (negative) {
            d = -d;
        }
        // A trailing 'i' makes the value purely imaginary, e.g. "−2i" gives re 0 and im −2.
        re = imaginary ? 0.0D : d;
        im = imaginary ? d : 0.0D;
        return this;
    }

    boolean isReal() {
        return im == 0.0D;
    }

    Complex add(Complex c) {
        return new Complex(re + c.re, im + c.im);
    }

    Complex sub(Complex c) {
        return new Complex(re - c.re, im - c.im);
    }

    Complex mul(Complex c) {
        // With the general formula, Infinity×2 would give im = Infinity×0 + 0×2 = NaN; this
        // shortcut keeps the result Infinity.
        if (isReal() && c.isReal()) {
            return new Complex(re * c.re);
        }
        return new Complex(re * c.re - im * c.im, re * c.im + im * c.re);
    }

    Complex div(Complex c) {
        // Keeps 1/0 as Infinity; the general formula would divide by d = 0 and give NaN.
        if (isReal() && c.isReal()) {
            return new Complex(re / c.re);
        }
        double d = c.re * c.re + c.im * c.im;
        return new Complex((re * c.re + im * c.im) / d, (im * c.re - re * c.im) / d);
    }

    Complex ln() {
        if (isReal() && re >= 0.0D) {
            return new Complex(Math.log(re));
        }
        return new Complex(Math.log(Math.hypot(re, im)), Math.atan2(im, re));
    }

    Complex pow(Complex c) {
        // Math.pow is used unless the base is negative and the exponent fractional. (−8)^(1/3)
        // instead takes the exp(c·ln z) path and gives about 1+1.732i.
        if (isReal() && c.isReal() && (re >= 0.0D || c.re == Math.rint(c.re))) {
            return new Complex(Math.pow(re, c.re));
        }
        // A zero base with a complex exponent would need ln 0, so the result is set to 0.
        if (re == 0.0D && im == 0.0D) {
            return new Complex(0.0D);
        }
        Complex w = c.mul(ln());
        double r = Math.exp(w.re);
        return new Complex(r * Math.cos(w.im), r * Math.sin(w.im));
    }

    Complex sqrt() {
        if (isReal()) {
            // Negative reals give an imaginary root, e.g. √(−4) = 2i.
            return re >= 0.0D ? new Complex(Math.sqrt(re)) : new Complex(0.0D, Math.sqrt(-re));
        }
        return pow(new Complex(0.5D));
    }

    /**
     * 按显示的格式输出：虚部为 0 时只写实部，否则写成 a+bi；负号用 U+2212
     */
    @Override
    public String toString() {
        if (message != null) {
            return message;
        }
        double r = clean(re);
        double m = clean(im);
        // A NaN real part is shown alone. A zero real part prints only the imaginary part followed
        // by "i".
        if (m == 0.0D || Double.isNaN(r)) {
            return format(r);
        }
        if (r == 0.0D) {
            return format(m) + "i";
        }
        return format(r) + (m < 0.0D ? "\u2212" : "+") + format(Math.abs(m)) + "i";
    }

    // 小于 radix^−mantissaDigits 的部分按 0 处理
    private static double clean(double d) {
        return Math.abs(d) < Math.pow(CalcResult.radix, -CalcResult.mantissaDigits) ? 0.0D : d;
    }

    private static String format(double d) {
        String str = NumberConverter.formatNumber(d, CalcResult.radix, CalcResult.smallDigits);
        // Only the leading sign is swapped for U+2212, the same minus that parse and Evaluator
        // accept.
        return str.startsWith("-") ? "\u2212" + str.substring(1) : str;
    }
}
