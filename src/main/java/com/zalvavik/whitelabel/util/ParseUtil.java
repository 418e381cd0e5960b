package com.zalvavik.whitelabel.util;

/**
 * Parse Utility
 */
public class ParseUtil {

    /**
     * The number a text holds, or 0 when it holds none or a negative one.
     */
    public static int parseIntUnsigned(String text) {
        try {
            return Math.max(0, Integer.parseInt(text.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
