package com.cytedex.elementcalculators.calc;

public class NumberConverter {
    public static boolean isBaseMarker(char ch) {
        // The marker at index n of this string stands for base n, so ⑵ is base 2 and ⒃ is base 16.
        // Indexes 0 and 1 hold spaces.
        return "  ⑵⑶⑷⑸⑹⑺⑻⑼⑽⑾⑿⒀⒁⒂⒃".indexOf(ch) > 0;
    }

    /**
     * Only 0–9 and uppercase A–F are accepted. A digit that is not below base throws, e.g. 'A' in
     * base 10.
     */
    private static int digitValue(char ch, int base) {
        int i = 0;
        if ((ch >= '0') && (ch <= '9')) {
            i = ch - '0';
        } else if ((ch >= 'A') && (ch <= 'F')) {
            i = ch - 'A' + 10;
        } else {
            throw new NumberFormatException();
        }
        if (i >= base)
        {
            throw new NumberFormatException();
        }
        return i;
    }

    /**
     * Integer digits before the first '.' are weighted 1, base, base² from the right. Fraction
     * digits are weighted base⁻¹, base⁻² from the left. So "1A.8" in base 16 gives 16 + 10 + 0.5 =
     * 26.5. An empty string gives 0, and a second '.' throws in digitValue.
     */
    private static double parseDigits(String digits, int base) {
        double d1 = 0.0D;
        int j = 0;
        while ((j < digits.length()) && (digits.charAt(j) != '.')) {
            j++;
        }
        double d2 = 1.0D;
        for (int i = j - 1; i >= 0; i--)
        {
            d1 += digitValue(digits.charAt(i), base) * d2;
            d2 *= base;
        }
        d2 = 1.0D / base;
        j++;
        for (int i = j; i < digits.length(); i++)
        {
            d1 += digitValue(digits.charAt(i), base) * d2;
            d2 /= base;
        }
        return d1;
    }

    /**
     * Reads "digits~base", e.g. "101~2" gives 5. The first '~' must have text on both sides, and
     * the base must be 2–10, 12 or 16.
     */
    public static double parseRadixLiteral(String text) {
        int i = text.indexOf('~');
        if ((i <= 0) || (i >= text.length() - 1)) {
            throw new NumberFormatException();
        }
        int k = Integer.parseInt(text.substring(i + 1));
        if (((k < 2) || (k > 10)) && (k != 12) && (k != 16)) {
            throw new NumberFormatException();
        }
        return parseDigits(text.substring(0, i), k);
    }

    // 形如“数字⑵指数”：按标记的进制解析数字并乘以进制的幂；没有标记时按“数字~进制”解析
    public static double parseScaled(String text) {
        int i = 0;
        int k = 0;
        int m;
        // indexOf returns 0 for a space, and i > 0 excludes it, so spaces never count as markers.
        for (m = 0; m < text.length(); m++) {
            i = "  ⑵⑶⑷⑸⑹⑺⑻⑼⑽⑾⑿⒀⒁⒂⒃".indexOf(text.charAt(m));
            if (i > 0) {
                k = 1;

                break;
            }
        }
        // This is also reached for an empty string or a marker in first place.
        if (m == 0) {
            throw new NumberFormatException();
        }
        if (k == 0)
        {
            return parseRadixLiteral(text);
        }
        int n;
        // A trailing marker means exponent 0, so "12⑶" gives 5 and "12⑶2" gives 5 × 3² = 45.
        if (m == text.length() - 1) {
            n = 0;
        } else {
            n = Integer.parseInt(text.substring(m + 1));
        }
        double d = parseDigits(text.substring(0, m), i);
        return d * Math.pow(i, n);
    }

    /**
     * digits[0] is a spare slot for a rounding carry. Positions 1..intDigits hold the integer part
     * and later ones the fraction. Position precision+1 is a guard digit used only for rounding,
     * so precision + 2 must not exceed 100.
     */
    private static String formatDigits(double value, long base, int precision) {
        int[] digits = new int[100];
        // For 255 in base 10 this gives floor(2.41) + 1 = 3. Values below 1 give 0 or less, which
        // is clamped to 0.
        int intDigits = (int) Math.floor(Math.log(value) / Math.log(base)) + 1;
        if (intDigits < 0) {
            intDigits = 0;
        }
        long l1 = (long)Math.floor(value);
        double d1 = value - l1;
        int j;
        for (j = intDigits; j >= 0; j--) {
            digits[j] = (int)(l1 % base);
            l1 /= base;
        }
        for (j = intDigits + 1; j <= precision + 1; j++) {
            double d2 = d1 * base;
            digits[j] = (int)Math.floor(d2);
            d1 = d2 - digits[j];
        }
        // 四舍五入并向前进位
        if (digits[(precision + 1)] * 2 >= base) {
            digits[precision]++;
            for (j = precision; (j > 0) && (digits[j] == base); j--) {
                digits[j] = 0;
                digits[(j - 1)]++;
            }
        }
        // 去掉小数部分末尾的零
        for (; (precision >= 0) && (precision > intDigits) && (digits[precision] <= 0); precision--) ;
        String str = "";
        for (j = 0; j <= precision; j++) {
            // digits[0] is printed only when a carry filled it, or when there is no integer part,
            // so that it supplies the leading "0".
            if ((intDigits <= 0) || (j != 0) || (digits[0] != 0)) {
                str = str + "0123456789ABCDEF".charAt(digits[j]);
            }
            if ((j == intDigits) && (j < precision)) {
                str = str + ".";
            }
        }
        for (j = precision + 1; j <= intDigits; j++) {
            str = str + "0";
        }
        return str;
    }

    /**
     * Values with base^-precision < |value| < base^precision are written plainly. Other values are
     * scaled into [1, base) and written with "E" (base 10), or the base's marker, before the
     * exponent. Plain results in other bases end with the marker, which parseScaled reads back
     * with exponent 0. Zero is written plainly too.
     */
    public static String formatNumber(double value, int base, int precision) {
        String str1;
        if (Double.isNaN(value)) {
            str1 = "nan";
        } else if (value == Double.POSITIVE_INFINITY) {
            str1 = "∞";
        } else if (value == Double.NEGATIVE_INFINITY) {
            str1 = "-∞";
        } else {
            if (value >= 0.0D) {
                str1 = "";
            } else {
                str1 = "-";
            }
            value = Math.abs(value);
            double d1 = Math.pow(base, precision);
            double d2 = Math.pow(base, -precision);
            if ((value < d1) && (value > d2) || (value == 0.0D)) {
                String str3 = (base == 10) ? "" : String.valueOf("  ⑵⑶⑷⑸⑹⑺⑻⑼⑽⑾⑿⒀⒁⒂⒃".charAt(base));
                str1 = str1 + formatDigits(value, base, precision) + str3;
            } else {
                int ex = 0;
                while (value >= base) {
                    value /= base;
                    ex++;
                }
                while (value < 1.0D) {
                    value *= base;
                    ex--;
                }
                String expStr = (base == 10) ? "E" : Character.valueOf("  ⑵⑶⑷⑸⑹⑺⑻⑼⑽⑾⑿⒀⒁⒂⒃".charAt(base)) + "";
                str1 = str1 + formatDigits(value, base, precision) + expStr + ex;
            }
        }
        return str1;
    }
}
