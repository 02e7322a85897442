/*
 * Spells a number string out in English words. toLocalizedWords strips a leading U+2212 minus,
 * validates the text with NumberChecker and cuts exponent forms and fractions to at most two
 * decimals. toEnglishWords then splits off the fraction. It spells the integer part in groups of
 * three through appendThousands and wordsBelowHundred, and reads up to two fraction digits one at
 * a time through appendDecimals. Errors return localized resource strings, while too many digits
 * return the literal "Overflow".
 */
package com.cytedex.elementcalculators.util;

import android.content.Context;
import android.text.TextUtils;

import com.cytedex.elementcalculators.R;

import java.math.BigDecimal;

public class NumberWords {

    /**
     * Read directly for 0–20 and for the tens 30 to 90; wordsBelowHundred splits other values
     * above 20 into tens and units, so the filler slots are not read.
     */
    public static final String[] ONES = {
            "zero", "one", "two", "three", "four",
            "five", "six", "seven", "eight", "nine",
            "ten", "eleven", "twelve", "thirteen", "fourteen",
            "fifteen", "sixteen", "seventeen", "eighteen", "nineteen",
            "twenty", "-", "-", "-", "-", "-", "-", "-", "-", "-",
            "thirty", "-", "-", "-", "-", "-", "-", "-", "-", "-",
            "forty", "-", "-", "-", "-", "-", "-", "-", "-", "-",
            "fifty", "-", "-", "-", "-", "-", "-", "-", "-", "-",
            "sixty", "-", "-", "-", "-", "-", "-", "-", "-", "-",
            "seventy", "", "-", "-", "-", "-", "-", "-", "-", "-",
            "eighty", "-", "-", "-", "-", "-", "-", "-", "-", "-",
            "ninety"};

    /**
     * SCALES[0] names the hundreds inside a group, and SCALES[k] names the k-th group of three
     * from the right. With the 13-digit cap in toEnglishWords there are at most five groups, so
     * "trillion" is the highest scale reached.
     */
    public static final String[] SCALES = {
            "hundred", "thousand", "million", "billion",
            "trillion", "quintillion"
    };

    /**
     * convert number to English words
     */
    public static String toLocalizedWords(Context context, String number) {
        String result = "";
        try {
            if (number == null) {
                result = context.getString(R.string.illegal_result);
            } else {
                boolean isPlus = true;
                // number must be non-empty; charAt(0) on "" throws, and the outer catch turns that
                // into illegal_result.
                if (number.charAt(0) == '\u2212') {
                    number = number.substring(1);
                    isPlus = false;
                }
                if (!NumberChecker.isNumeric(number)) {
                    result = context.getString(R.string.not_num);
                } else {
                    if (number.contains("e")) {
                        // Only lowercase "e" is caught here; values are truncated, not rounded, so
                        // "1.5e3" becomes "1500.00".
                        number = BigDecimal.valueOf(Double.parseDouble(number)).setScale(2, BigDecimal.ROUND_DOWN).toString();

                    } else if (number.contains(".")) {
                        // scale counts the '.' too, so it is one more than the number of fraction
                        // digits. Below 3 the text is kept; otherwise it is cut to two decimals,
                        // e.g. "3.14159" becomes "3.14".
                        int scale = number.length() - number.indexOf(".");
                        try {
                            if (scale < 3) {
                                number = number.substring(0, number.length());
                            } else {
                                number = number.substring(0, number.indexOf(".") + 2 + 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (isPlus) {
                        result = toEnglishWords(number);
                    } else {
                        result = context.getString(R.string.minus) + " " + toEnglishWords(number);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = context.getString(R.string.illegal_result);
        }
        return result;
    }

    /**
     * Only the text before the first '.' is the integer part; the fraction part is the text
     * between the first and second '.'.
     */
    public static String toEnglishWords(String number) {
        String decimal = null;
        if (number.contains(".")) {
            String[] arr = number.split("\\.");
            number = arr[0];
            decimal = arr[1];
        }

        if (number.length() > 13) return "Overflow";

        StringBuilder words = new StringBuilder();
        StringBuilder decWords = new StringBuilder();
        // An empty integer part, as in ".5", reads "zero", giving "zero point five ".
        if (TextUtils.isEmpty(number)) {
            words.append("zero");
        } else {
            // A single digit is read straight from ONES; longer strings, including ones with
            // leading zeros such as "05", go through appendThousands.
            if (number.length() == 1) {
                words.append(ONES[Integer.valueOf(number)]);
            } else {
                words = appendThousands(number, words);
            }
        }
        if (decimal != null) {
            int maxDecimal = 2;
            try {
                maxDecimal = decimal.length() <= 2 ? decimal.length() : maxDecimal;
                decimal = decimal.substring(0, maxDecimal);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A fraction that reads as zero, such as "00", adds no words at all.
            if (Integer.valueOf(decimal) != 0) {
                words.append(" point");
                decWords = appendDecimals(decimal, decWords);
            }
        }
        // A space and the fraction words are always appended, so every result ends in whitespace.
        words.append(" ").append(decWords);

        return words.toString();
    }


    private static StringBuilder appendThousands(String thousands, StringBuilder words) {
        int thCount;
        // thCount is ceil(length/3), e.g. 3 for seven digits.
        if (thousands.length() % 3 == 0) {
            thCount = thousands.length() / 3;
        } else {
            thCount = thousands.length() / 3;
            thCount = thCount + 1;
        }

        if (thCount > SCALES.length) return new StringBuilder("Overflow");

        // 从右向左每三位分为一组
        String[] segments = new String[thCount];

        int segmentEnd = thousands.length();
        // Filled from the right, so only the first group can be short: "1234567" becomes "1",
        // "234" and "567", read as "one million two hundred and thirty-four thousand five hundred
        // and sixty-seven ".
        for (int i = segments.length - 1; i >= 0; i--) {
            segments[i] = thousands.substring(Math.max(segmentEnd - 3, 0), segmentEnd);
            segmentEnd = segmentEnd - 3;
        }

        int segment;
        for (int i = 0; i < thCount; i++) {
            segment = Integer.valueOf(segments[i]);
            // An all-zero group adds nothing, not even its scale word, so "1000000" reads "one
            // million ".
            boolean isZero = 0 == segment;
            if (segment >= 100) {
                words.append(ONES[segment / 100]).append(" ").append(SCALES[0]).append(" ");
                segment = segment % 100;
                if (segment != 0) {
                    words.append("and ");
                }
            }
            if (!isZero) {
                // segment is 0 here for an exact hundred such as 300, so "300000" reads "three
                // hundred thousand ".
                if (segment != 0) words.append(wordsBelowHundred(segment));
                if (i != thCount - 1) {
                    words.append(SCALES[thCount - 1 - i]).append(" ");
                }
            }
        }
        return words;
    }

    /**
     * Reads the digits one at a time, not as a number: "25" gives "two five ". A second digit of 0
     * is dropped, so "50" gives "five ".
     */
    private static StringBuilder appendDecimals(String decimals, StringBuilder words) {
        int length = 2;
        char[] chars = decimals.toCharArray();
        length = chars.length >= 2 ? 2 : chars.length;
        for (int i = 0; i < length; i++) {
            if (i == 1 && Integer.valueOf(String.valueOf(chars[i])) == 0) break;
            words.append(ONES[Integer.valueOf(String.valueOf(chars[i]))]);
            words.append(" ");
        }
        return words;
    }

    /**
     * Returns an empty buffer for 0. Below 20 and whole tens use one ONES entry; other values join
     * tens and units with a hyphen, e.g. 42 gives "forty-two ".
     */
    public static StringBuffer wordsBelowHundred(int number) {
        StringBuffer words = new StringBuffer();
        if (number != 0) {
            if (number < 20 || number % 10 == 0) {
                words.append(ONES[number]).append(" ");
            } else {
                words.append(ONES[number - number % 10]).append("-");
                words.append(ONES[number % 10]).append(" ");
            }
        }
        return words;
    }

}
