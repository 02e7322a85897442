/*
 * Holds boxed zero, one and minus-one constants for six numeric types, plus a hand-written scanner
 * that checks whether text forms a Java-style numeric literal. The scanner reads left to right,
 * with flags that track whether a digit, a '.' or an exponent has been seen. It leaves the last
 * character to a separate check, which also decides type suffixes. "0x" hex takes its own short
 * path before the decimal scan.
 */
package com.cytedex.elementcalculators.util;

import android.text.TextUtils;

/**
 * NumberChecker class inclues functions as follows:
 * 1.判断字符串是否为数字（包含整数，小数，科学计数法和16进制）
 */
public class NumberChecker {

    /**
     * These come from the boxing constructors, so each is a distinct object that must be compared
     * with equals, not ==.
     */
    public static final Long longZero = new Long(0l);
    public static final Long longOne = new Long(1l);
    public static final Long longMinusOne = new Long(-1l);
    public static final Integer intZero = new Integer(0);
    public static final Integer intOne = new Integer(1);
    public static final Integer intMinusOne = new Integer(-1);
    public static final Short shortZero = new Short((short) 0);
    public static final Short shortOne = new Short((short) 1);
    public static final Short shortMinusOne = new Short((short) -1);
    public static final Byte byteZero = new Byte((byte) 0);
    public static final Byte byteOne = new Byte((byte) 1);
    public static final Byte byteMinusOne = new Byte((byte) -1);
    public static final Double doubleZero = new Double(0d);
    public static final Double doubleOne = new Double(1d);
    public static final Double doubleMinusOne = new Double(-1d);
    public static final Float floatZero = new Float(0f);
    public static final Float floatOne = new Float(1f);
    public static final Float floatMinusOne = new Float(-1f);

    /**
     * 判断字符串是否为数字（整数、小数、科学计数法、十六进制）
     */
    public static boolean isNumeric(String str) {
        // Null or empty input gives false. An optional leading ASCII '-' is allowed, but
        // U+2212 is not. After that comes either "0x" hex, or a decimal with an optional '.',
        // exponent and d/f/l suffix.
        if (!TextUtils.isEmpty(str)) {
            char[] chars = str.toCharArray();
            int length = chars.length;
            int index = 0;
            // Only a leading ASCII '-' is skipped, so "+5" reaches the sign branch and fails; a
            // bare "-" skips to the end and gives false.
            if (chars[index] == '-') {
                index = index + 1;
            }
            // Only lowercase 'x' starts hex; "0X1F" takes the decimal path and fails at 'X'.
            if (length > index + 1 && chars[index] == '0'
                    && (chars[index + 1] == 'x')) { // 判断是否是十六进制
                index = index + 2;
                if (index == length) {
                    return false;
                }
                for (int i = index; i < chars.length; i++) {
                    if (!((chars[i] >= '0' && chars[i] <= '9')
                            || (chars[i] >= 'a' && chars[i] <= 'f') || (chars[i] >= 'A' && chars[i] <= 'F'))) {
                        return false;
                    }
                }
                return true;
            }

            {
                // length now points at the last character, which the loop leaves for the suffix
                // check after it.
                length--;
                // 用于判断e及前面是否有数字
                boolean isDecimal = false;
                // 判断.和e出现的次数
                boolean dotNumber = false;
                boolean eNumber = false;
                // e 之后是否允许出现正负号
                boolean eIsNumber = false;
                while (index < length || (index < (length + 1) && eIsNumber && !isDecimal)) {
                    if (chars[index] >= '0' && chars[index] <= '9') {
                        isDecimal = true;
                        eIsNumber = false;
                    } else if (chars[index] == '.') {
                        // A second '.' or a '.' after the exponent fails, as in "1.2.3" and
                        // "1e2.5".
                        if (dotNumber || eNumber) {
                            return false;
                        }
                        dotNumber = true;
                    } else if (chars[index] == 'e' || chars[index] == 'E') {
                        // 'e' needs a digit before it, so "e5" and ".e5" fail.
                        if (eNumber || !isDecimal) {
                            return false;
                        }
                        eNumber = true;
                        eIsNumber = true;
                    } else if (chars[index] == '+' || chars[index] == '-') {
                        // A sign is allowed only right after 'e', and it clears isDecimal so that
                        // a digit must still follow. Example: "1e+5" passes, while "1e+" fails at
                        // the last character.
                        if (!eIsNumber) {
                            return false;
                        }
                        isDecimal = false;
                        eIsNumber = false;
                    } else {
                        return false;
                    }

                    index++;
                }
                // This is false only for a bare "-", where index has already passed the end and
                // the final return gives false.
                if (index < chars.length) {
                    if (chars[index] >= '0' && chars[index] <= '9') {
                        // 如果最后一位是数字，则确定为数字
                        return true;
                    } else if (chars[index] == 'e' || chars[index] == 'E') {
                        // 以 e 结尾，缺少指数
                        return false;
                    } else if (!eIsNumber && (chars[index] == 'd'
                            || chars[index] == 'D' || chars[index] == 'f' || chars[index] == 'F')) {
                        return isDecimal;
                    } else if ((chars[index] == 'l' || chars[index] == 'L')) {
                        return isDecimal && !eNumber;
                    } else {
                        return false;
                    }
                }
                return !eIsNumber && isDecimal;
            }
        }
        else {
            return false;
        }
    }
}
