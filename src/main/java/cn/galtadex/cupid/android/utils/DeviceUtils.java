/*
 * Returns a fixed channel name that does not depend on the build or the device.
 */
package cn.galtadex.cupid.android.utils;

public class DeviceUtils {
    private static final String CHANNEL = "official";

    /**
     * 应用的渠道名
     */
    public static String getFrom() {
        return CHANNEL;
    }
}
