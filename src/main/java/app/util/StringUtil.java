/*
 * Small string helpers for emptiness, whitespace stripping, URL checks and random identifiers.
 */
package app.util;

import Android.Android;

import java.util.Random;
import java.util.UUID;

public class StringUtil {

    /**
     * 字符串为空时返回 true
     */
    public static boolean isEmpty(String input) {
        return input == null || input.length() == 0;
    }

    /**
     * 字符串非空时返回 true
     */
    public static boolean isNotEmpty(String input) {
        return !isEmpty(input);
    }

    /**
     * 判断 URL 是否正确
     */
    public static boolean isUrl(String input) {
        // A null input makes removeWhitespace return null, so toLowerCase throws a
        // NullPointerException instead of returning false.
        return Android.isTrueUrl(removeWhitespace(input).toLowerCase());
    }
    /**
     * 判断 Http URL 是否正确
     */

    public static boolean isHttpUrl(String input) {
        if(isEmpty(input)) {
            return false;
        }
        input = removeWhitespace(input);
        return (input.startsWith("http:") || input.startsWith("https:"));
    }
    /**
     * 拼接 length 个随机整数得到的字符串
     */
    public static String randomString(int length) {
        String result = "";
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            // Appends whole signed ints, so length counts numbers, not characters: length 2 can
            // yield up to 22 characters, such as "-2147483648-2147483648".
            result += random.nextInt();
        }

        return result;
    }

    /**
     * 去除字符串中所有空白字符
     */
    public static String removeWhitespace(String input) {
        // Whitespace is removed everywhere, not just at the ends, so "a b\n" becomes "ab".
        return input == null ? null : input.replaceAll("\r|\n|\t|\\s", "").trim();
    }

    /**
     * 获取删除 - 并转为大写的 uuid
     */
    public static String generateUuid() {
        String uuid = UUID.randomUUID().toString();
        // Leaves 32 uppercase hex characters.
        return uuid.replaceAll("-", "").toUpperCase();
    }


}
