/*
 * Checks and reshapes text: it tests for all-digit strings and for 11-digit numbers whose first
 * three digits fall in a fixed set, splits such a number into 3-4-4 groups, and rewrites Chinese
 * numerals in a route name as Arabic digits. getPhoneFormatString relies on isNumeric, and none of
 * the methods keep state.
 */
package com.zalnobex.common.utils.format;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * description : 字符串工具类
 */
public class StringFormatUtils {

    /**
     * The pattern allows zero digits, so an empty string counts as numeric, and only ASCII 0 to 9
     * match.
     */
    public static boolean isNumeric(String str) {
        if (!Pattern.compile("[0-9]*").matcher(str).matches()) {
            return false;
        }
        return true;
    }

    /**
     * 判断该字符串是否为手机号码,若为手机号码，则返回true,反之，则为false
     */
    public static boolean isPhoneNumber(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        } else if (str.length() == 11) {
            for (int i = 0; i < 11; i++) {
                if (!PhoneNumberUtils.isISODigit(str.charAt(i))) {
                    return false;
                }
            }
            //所有手机号头的正则表达式
            String s = "((13[0-9])|(14[5,7])|(15[0-9])|(17[0,3,6-8])|(19[0-9])|(18[0-9]))\\d{8}$";
            // After 13, 15, 18 or 19 any third digit is allowed, after 14 only 5 or 7, and after
            // 17 only 0, 3, 6, 7 or 8, followed by exactly 8 more digits; a number starting 146
            // fails and one starting 147 passes.
            return Pattern.compile(s).matcher(str).matches();
        }
        return false;
    }

    public static String getPhoneFormatString(String phoneString) {
        if (isNumeric(phoneString)) {
            if (phoneString.length() == 11) {
                // Splits as 3, 4 and 4 characters, so 12345678901 becomes 123 4567 8901; any other
                // length or a string with a non-digit comes back as given.
                return phoneString.substring(0, 3) + " " + phoneString.substring(3, 7) + " " + phoneString.substring(7, 11);
            }
        }
        return phoneString;
    }

    /**
     * Turns Chinese numerals into digits: 十三路 gives 13路, 二十路 gives 20路, 二十三路 gives 23路,
     * 一百路 gives 100路. Text
     * before the first numeral stays in front, and text after it goes behind.
     */
    public static String getNumRouteName(String route) {
        StringBuilder firstName = new StringBuilder();
        // pos holds the value of the latest numeral 一 to 九; a later one overwrites it, and 十 moves
        // it into tens.
        int pos = 0;
        // shinum and baxnum become 1 once 十 or 百 is seen, and they act as 0/1 multipliers in the
        // final sum.
        int shinum = 0;
        int baxnum = 0;
        StringBuilder lastName = new StringBuilder();
        // shiPos becomes 1 at the first digit or numeral; from then on, any other character goes
        // to lastName instead of firstName.
        int shiPos = 0;
        // "十"前面没有数字，如"十三"
        int startsWithShi = 0;
        // "十"前面的数字，如"二十三"的2
        int tens = 0;
        // ASCII digits are copied here as they come, and the computed Chinese value is appended
        // after them.
        StringBuilder num = new StringBuilder();
        for (int i = 0; i < route.length(); i++) {
            char c = route.charAt(i);
            switch (c) {
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    num.append(c);
                    break;
                case '一':
                    pos = 1;
                    break;
                case '二':
                    pos = 2;
                    break;
                case '三':
                    pos = 3;
                    break;
                case '四':
                    pos = 4;
                    break;
                case '五':
                    pos = 5;
                    break;
                case '六':
                    pos = 6;
                    break;
                case '七':
                    pos = 7;
                    break;
                case '八':
                    pos = 8;
                    break;
                case '九':
                    pos = 9;
                    break;
                case '十':
                    if (pos == 0) {
                        startsWithShi = 1;
                    }
                    // A digit after 十 is the unit digit.
                    tens = pos;
                    pos = 0;
                    shiPos = 1;
                    shinum = 1;
                    continue;
                case '百':
                    shiPos = 1;
                    baxnum = 1;
                    continue;
                default:
                    if (shiPos == 0 && baxnum == 0) {
                        firstName.append(c);
                    } else {
                        lastName.append(c);
                    }
                    continue;
            }
            // Reached only after an ASCII digit or 一 to 九, since every other case ends in
            // continue.
            shiPos = 1;
        }
        // A lone numeral with no 十 or 百 is appended as is, so 三路 gives 3路, while 十路 gives 0 + 10,
        // which is 10路.
        if (pos != 0 || shinum != 0 || baxnum != 0) {
            if (startsWithShi != 0) {
                pos += 10;
            } else if (shinum != 0 || baxnum != 0) {
                // The flags zero out unused terms: for 二十三, pos 3, tens 2, shinum 1 and baxnum 0
                // give 0 + 20 + 3 = 23.
                pos = pos * 100 * baxnum + tens * 10 * shinum + pos * shinum;
            }
            num.append(pos);
        }
        return firstName.toString() + num.toString() + lastName.toString();
    }

}
