/*
 * Holds one complex result with an integer state, plus static digit counts shared by every
 * instance that setRadix recomputes from the number base. A result is built from a state alone,
 * which makes the value NaN+NaN·i, or from a Complex whose state it copies. That Complex is stored
 * itself, not copied, so evaluate, which hands the text to the value's parse method, also changes
 * the caller's object.
 */
package com.cytedex.elementcalculators.calc;

public class CalcResult {

    public static int smallDigits = 10;  //小数位数
    public static int radix = 10;    //进位基数（默认是10）
    public static int mantissaDigits = 15;   //小数位数
    public Complex value = new Complex(0.0);   //计算值value
    private int state;    //状态

    public CalcResult(int state) {
        this.value = new Complex(Double.NaN, Double.NaN);
        this.state = state;
    }

    public CalcResult(Complex v) {
        this.value = v;
        this.state = v.state;
    }

    public CalcResult evaluate(String pre) {
        this.value.parse(pre);
        return this;
    }

    public CalcResult setExpression(String pre) {
        return this;
    }

    public CalcResult setValue(Complex v) {
        this.value = v;
        return this;
    }

    /**
     * 设置进位基数（默认10）
     */
    public static void setRadix(int base) {
        radix = base;
        // This picks digit counts where base^digits is about 2^35 and 2^52. Base 10 gives
        // floor(10.5) = 10 and floor(15.6) = 15, matching the defaults.
        smallDigits = (int) Math.floor(35.0D * Math.log(2.0D) / Math.log(base));
        mantissaDigits = (int) Math.floor(52.0D * Math.log(2.0D) / Math.log(base));
    }

    /**
     * Only a state above zero counts as valid, so a state of zero or below makes this false.
     */
    public boolean isValid() {
        return state > 0;
    }

    public int getState() {
        return this.state;
    }
}
