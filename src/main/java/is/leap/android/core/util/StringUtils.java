/*
 * Small string helpers: a check for null or empty and its negation, plus random UUID strings,
 * either in the usual dashed form or with every dash removed.
 */
package is.leap.android.core.util;

import java.util.UUID;

public class StringUtils {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotNullAndNotEmpty(String s) {
        return !isNullOrEmpty(s);
    }

    public static String getRandomUUID() {
        return UUID.randomUUID().toString();
    }

    public static String getRandomUUIDWithoutDash() {
        return getRandomUUID().replace("-", "");
    }
}
