/*
 * Blank checks for any object, judged by its toString text.
 */
package cn.galtadex.cupid.android.utils;

public class StringUtils {

    /**
     * null或空白文本
     */
    public static boolean isEmpty(Object value) {
        // trim drops leading and trailing spaces and control characters, so "  " counts as empty.
        return value == null || value.toString().trim().length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }
}
