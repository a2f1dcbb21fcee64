/*
 * Checks a mobile number's form with one regular expression.
 */
package cn.galtadex.cupid.android.utils;

public class PhoneUtils {

    /**
     * 11位数字，以1开头
     */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }
}
