/*
 * Converts a numeric result string into Chinese uppercase currency wording in yuan, jiao and fen.
 * toChineseAmount checks the text, strips a leading U+2212 minus sign and calls
 * formatChineseAmount, adding the minus string resource in front for negatives. Bad or failing
 * input returns a resource message instead of throwing. formatChineseAmount rounds to whole fen,
 * writes the integer part in four-digit groups with 万 and 亿 units and collapsed zeros, then
 * appends jiao and fen or 整. The isSimple flag chooses between identical strings in every branch,
 * so it never changes the output.
 */
package com.cytedex.elementcalculators.util;

import android.content.Context;

import com.cytedex.elementcalculators.R;

import java.math.BigDecimal;

public class AmountFormatter {
    /**
     * 将表达式结果转为大写金额
     *
     * @param context  上下文对象
     * @param num      要转成大写金额的数字串
     * @param isSimple 不影响转换结果
     */
    public static String toChineseAmount(Context context, String num, boolean isSimple) {
        if (num == null) {
            return context.getString(R.string.illegal_result);
        }

        try {
            // isNeg stays true when no minus sign is found and is set false when one is stripped,
            // and the true branch below formats without a prefix.
            boolean isNeg = true;

            // 去除 num 中的空格和负号
            num = num.trim();
            // Only the U+2212 minus is recognised; an ASCII hyphen is left in place and passed on
            // to NumberChecker.isNumeric. An empty string after trim makes charAt throw, which the
            // catch turns into the illegal-result message.
            if (num.charAt(0) == '\u2212') {
                isNeg = false;
                num = num.substring(1);
            }
            if (!NumberChecker.isNumeric(num)) {
                return isSimple ? context.getString(R.string.not_num) : context.getString(R.string.not_num);
            }

            if (isNeg) {
                return formatChineseAmount(Double.valueOf(num), isSimple);
            } else {
                return isSimple ? context.getString(R.string.minus) + formatChineseAmount(Double.valueOf(num), isSimple) :
                        context.getString(R.string.minus) + formatChineseAmount(Double.valueOf(num), isSimple);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return context.getString(R.string.illegal_result);
        }
    }

    /**
     * 将 {@code num} 转为中文大写金额
     *
     * @param num      要转换为中文大写金额的数字
     * @param isSimple 不影响转换结果
     * @return 返回 String
     */
    public static String formatChineseAmount(double num, boolean isSimple) {
        // 中文大写数字和单位
        char[] digit = new char[]{'零', '壹', '贰', '叁', '肆', '伍', '陆', '柒', '捌', '玖'};
        String[] unit = new String[]{"", "拾", "佰", "仟"};
        String[] groupUnit =
                new String[]{"", isSimple ? "万" : "万", isSimple ? "亿" : "亿", isSimple ? "万亿" : "万亿"};

        String strAmount; // 最终的中文金额使用该变量返回
        // Rounding num*100 to a long gives the amount in fen. For example, 1005.5 becomes
        // "100550", whose last two digits are the jiao and fen.
        long tempNum = Math.round(num * 100); // 先乘100
        String tempStr = new BigDecimal(tempNum).toString(); // 利用BigDecimal转换为字符串

        StringBuilder sbIntegral = new StringBuilder(); // 整数部分的中文金额
        StringBuilder sbDecimal = new StringBuilder(); // 小数部分的中文金额

        // Two or fewer digits means less than one yuan: 0 gives 零元零角零分, 7 gives 零元柒分, and 45 gives
        // 零元肆角伍分.
        if (tempStr.length() <= 2) {
            sbIntegral.append(digit[0]);
            sbIntegral.append(isSimple ? "元" : "元");

            if (tempStr.equals("0")) {
                sbDecimal.append(digit[0]);
                sbDecimal.append(isSimple ? "角" : "角"); // 0角
                sbDecimal.append(digit[0]);
                sbDecimal.append(isSimple ? "分" : "分"); // 0分
            } else if (tempStr.length() == 1) {
                sbDecimal.append(digit[tempStr.charAt(0) - '0']);
                sbDecimal.append("分");
            } else {
                sbDecimal.append(digit[tempStr.charAt(0) - '0']);
                sbDecimal.append("角");
                sbDecimal.append(digit[tempStr.charAt(1) - '0']);
                sbDecimal.append("分");
            }
        } else {
            String strInteger = tempStr.substring(0, tempStr.length() - 2);
            String strDecimal = tempStr.substring(tempStr.length() - 2);

            // More than 13 integer digits is refused with a fixed message. Thirteen digits need
            // group index 3, which is the last entry in groupUnit.
            if (strInteger.length() > 13) {
                return isSimple ? "数值太大(最大支持13位整数)，无法处理。" :
                        "数值太大(最大支持13位整数)，无法处理。";
            }

            char[] chDig = strInteger.toCharArray();

            char zero = '0';
            byte zeroSerNum = 0;

            for (int i = 0; i < chDig.length; i++) {
                // idx is the digit's position inside its four-digit group (3 is thousands, 0 is
                // units), and lGroup is the group counted from the right. For an 8-digit integer,
                // the first digit has idx 3 and lGroup 1.
                int idx = (chDig.length - i - 1) % 4; // 取段内位置
                int lGroup = (chDig.length - i - 1) / 4; // 取段位置

                if (chDig[i] == zero) {
                    // 该数字为0时，记录连续0的个数
                    zeroSerNum++;
                } else { // 该数字不为0时
                    // 如果前面有0，且当前数字不在段首（千位），补写一个零；
                    // 不管前面是否为0，都要写该数字对应的单位
                    if (zeroSerNum != 0) {
                        // Example: for 1005, 壹仟 is written, two zeros are counted, and then the 5
                        // at idx 0 writes 零伍, giving 壹仟零伍.
                        if (idx != 3) sbIntegral.append(digit[0]);

                        zeroSerNum = 0;
                    }
                    sbIntegral.append(digit[chDig[i] - '0']); // 转成对应的中文数字
                    sbIntegral.append(unit[idx]);
                }

                // 该数字是段内最后一位且该段不全为0时，写上该段的单位
                if (idx == 0 && zeroSerNum < 4) sbIntegral.append(groupUnit[lGroup]);
            }

            sbIntegral.append(isSimple ? "元" : "元");

            // 小数部分的中文金额
            if (strDecimal.equals("00")) {
                sbDecimal.append(isSimple ? "整" : "整");
            } else if (strDecimal.startsWith("0")) {
                // 如果是0.05 则只需要写 伍分
                sbDecimal.append(digit[strDecimal.charAt(1) - '0']);
                sbDecimal.append(isSimple ? "分" : "分");
            } else {
                // 如果是大于等于 0.10 的
                // 就是需要 xx角xx分
                sbDecimal.append(digit[strDecimal.charAt(0) - '0']);
                sbDecimal.append(isSimple ? "角" : "角");
                sbDecimal.append(digit[strDecimal.charAt(1) - '0']);
                sbDecimal.append(isSimple ? "分" : "分");
            }
        }

        strAmount = isSimple ?
                sbIntegral.append(sbDecimal).toString() :
                sbIntegral.append(sbDecimal).toString();

        return strAmount;
    }
}
