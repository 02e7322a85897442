/*
 * Converts between doubles and digit strings in bases up to 16, using the numerals ⑵ to ⒃ as base
 * markers: each marker's index in the marker string equals its base. Parsing enters at
 * parseScaled, which handles "digits⑵exponent" itself or passes "digits~base" to
 * parseRadixLiteral. Both forms end in parseDigits and digitValue. formatNumber chooses between
 * plain and exponent form and leaves digit generation and rounding to formatDigits, so its plain
 * output in other bases can be read back by parseScaled.
 */
package com.cytedex.elementcalculators.calc;

public class NumberConverter {
    /**
     * A space always gets index 0 and any other non-marker gets -1, so only ⑵ to ⒃ return true.
     */
    public static boolean isBaseMarker(char ch) {
        return "  ⑵⑶⑷⑸⑹⑺⑻⑼⑽⑾⑿⒀⒁⒂⒃".indexOf(ch) > 0;
    }

    /**
     * Lowercase letters, other characters and digits not below the base (such as '8' in base 8)
     * throw NumberFormatException.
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
     * Finds the first '.', then sums the integer digits right to left with weights 1, base, base²
     * and so on, and the fraction digits with base⁻¹, base⁻² and so on. Example: "1A.8" in base 16
     * gives 10 + 16 + 8/16 = 26.5. An empty string gives 0.
     */
    private static double parseDigits(String digits, int base) {
        double value = 0.0D;
        int point = 0;
        while ((point < digits.length()) && (digits.charAt(point) != '.')) {
            point++;
        }
        double weight = 1.0D;
        for (int i = point - 1; i >= 0; i--)
        {
            value += digitValue(digits.charAt(i), base) * weight;
            weight *= base;
        }
        weight = 1.0D / base;
        // Steps past the '.'; with no '.', point becomes length+1 and the fraction loop is
        // skipped, while a second '.' reaches digitValue and throws.
        point++;
        for (int i = point; i < digits.length(); i++)
        {
            value += digitValue(digits.charAt(i), base) * weight;
            weight /= base;
        }
        return value;
    }

    /**
     * Needs at least one character on each side of the first '~', and the base after it must be
     * 2–10, 12 or 16; otherwise it throws NumberFormatException. Example: "101~2" gives 5.0.
     */
    public static double parseRadixLiteral(String text) {
        int tilde = text.indexOf('~');
        if ((tilde <= 0) || (tilde >= text.length() - 1)) {
            throw new NumberFormatException();
        }
        int base = Integer.parseInt(text.substring(tilde + 1));
        if (((base < 2) || (base > 10)) && (base != 12) && (base != 16)) {
            throw new NumberFormatException();
        }
        return parseDigits(text.substring(0, tilde), base);
    }

    // 形如“数字⑵指数”：按标记的进制解析数字并乘以进制的幂；没有标记时按“数字~进制”解析
    public static double parseScaled(String text) {
        int base = 0;
        int k = 0;
        int markerPos;
        // indexOf returns 0 for a space, and base > 0 excludes it, so spaces never count as markers.
        for (markerPos = 0; markerPos < text.length(); markerPos++) {
            base = "  ⑵⑶⑷⑸⑹⑺⑻⑼⑽⑾⑿⒀⒁⒂⒃".indexOf(text.charAt(markerPos));
            if (base > 0) {
                k = 1;

                break;
            }
        }
        // markerPos is 0 both for empty text and for a marker in first place, and both are
        // rejected.
        if (markerPos == 0) {
            throw new NumberFormatException();
        }
        if (k == 0)
        {
            return parseRadixLiteral(text);
        }
        int exponent;
        // A trailing marker means exponent 0, so "101⑵" gives 5.0 and "101⑵3" gives 5·2³ = 40; the
        // exponent may be negative.
        if (markerPos == text.length() - 1) {
            exponent = 0;
        } else {
            exponent = Integer.parseInt(text.substring(markerPos + 1));
        }
        double value = parseDigits(text.substring(0, markerPos), base);
        return value * Math.pow(base, exponent);
    }

    /**
     * value must be non-negative. Slots 1 to intDigits hold the integer digits, and slot 0 is a
     * spare that only a rounding carry can fill. Fraction digits follow up to slot precision+1,
     * which is used only for rounding, so precision counts all positions, not only decimals.
     * intDigits and precision+1 must stay below 100. Example: 26.5 in base 10 gives intDigits =
     * floor(1.42)+1 = 2. For 0, the cast of −∞ is clamped to 0 here.
     */
    private static String formatDigits(double value, long base, int precision) {
        int[] digits = new int[100];
        int intDigits = (int) Math.floor(Math.log(value) / Math.log(base)) + 1;
        if (intDigits < 0) {
            intDigits = 0;
        }
        long intPart = (long)Math.floor(value);
        double fraction = value - intPart;
        int j;
        for (j = intDigits; j >= 0; j--) {
            digits[j] = (int)(intPart % base);
            intPart /= base;
        }
        for (j = intDigits + 1; j <= precision + 1; j++) {
            double shifted = fraction * base;
            digits[j] = (int)Math.floor(shifted);
            fraction = shifted - digits[j];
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
            // Slot 0 is printed only when it holds a carry, or when there is no integer part, so
            // that a lone 0 leads, as in "0.05".
            if ((intDigits <= 0) || (j != 0) || (digits[0] != 0)) {
                str = str + "0123456789ABCDEF".charAt(digits[j]);
            }
            if ((j == intDigits) && (j < precision)) {
                str = str + ".";
            }
        }
        // Pads integer positions that lie past precision with '0'.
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
        String result;
        if (Double.isNaN(value)) {
            result = "nan";
        } else if (value == Double.POSITIVE_INFINITY) {
            result = "∞";
        } else if (value == Double.NEGATIVE_INFINITY) {
            result = "-∞";
        } else {
            if (value >= 0.0D) {
                result = "";
            } else {
                result = "-";
            }
            value = Math.abs(value);
            double upper = Math.pow(base, precision);
            double lower = Math.pow(base, -precision);
            // The bounds are strict, so exactly base^-precision goes to exponent form. Example: at
            // base 10 and precision 10, 123.45 is written plainly and 1e12 as "1E12".
            if ((value < upper) && (value > lower) || (value == 0.0D)) {
                String marker = (base == 10) ? "" : String.valueOf("  ⑵⑶⑷⑸⑹⑺⑻⑼⑽⑾⑿⒀⒁⒂⒃".charAt(base));
                result = result + formatDigits(value, base, precision) + marker;
            } else {
                int ex = 0;
                // Normalises into [1, base) so that formatDigits sees exactly one integer digit.
                // Example: 1/32 in base 2 at precision 4 becomes 1 with ex = −5, written as
                // "1⑵-5".
                while (value >= base) {
                    value /= base;
                    ex++;
                }
                while (value < 1.0D) {
                    value *= base;
                    ex--;
                }
                String expStr = (base == 10) ? "E" : Character.valueOf("  ⑵⑶⑷⑸⑹⑺⑻⑼⑽⑾⑿⒀⒁⒂⒃".charAt(base)) + "";
                result = result + formatDigits(value, base, precision) + expStr + ex;
            }
        }
        return result;
    }
}
